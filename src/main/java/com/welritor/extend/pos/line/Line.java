/*
 * Base of printable lines: carries one immutable string value.
 */
package com.welritor.extend.pos.line;

public abstract class Line {
    public final String value;

    public Line(String value) {
        this.value = value;
    }
}
