/*
 * Base text formatter that grid cells call; date and number subclasses override format.
 */
package com.welritor.extend.chart.format;

/**
 * Text of a grid cell. The plain format shows the value as it is; a pattern with "{0}" places the
 * value in it (e.g. "{0} 盒").
 */
public class DataFormat {

    protected final String pattern;

    public DataFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(Object value) {
        String text = value == null ? "" : value.toString();
        // Every "{0}" is replaced, and a pattern without "{0}" is ignored: pattern "kg" with 5
        // gives "5".
        return pattern != null && pattern.contains("{0}") ? pattern.replace("{0}", text) : text;
    }
}
