/*
 * A keypad key made of a fixed action and a mutable integer value. getText shows the value only
 * for NUMBER, a fixed label for each other listed action, and an empty string for any action it
 * does not list.
 */
package com.welritor.erp.library.ui.components.numberkey;

public class NumberEntity {

    public int value;
    public final NumberAction action;

    public NumberEntity(int value, NumberAction action) {
        this.value = value;
        this.action = action;
    }

    public NumberEntity(NumberAction action) {
        this(0, action);
    }


    public CharSequence getText() {
        return action == NumberAction.NUMBER ? "" + value
                : action == NumberAction.ADD ? "+?"
                : action == NumberAction.SUB ? "-?"
                : action == NumberAction.DELETE ? "退格"
                : action == NumberAction.POINT ? "."
                : action == NumberAction.RESET ? "置零" : "";
    }
}
