/*
 * Lists the six key operations a number pad distinguishes when handling a key press.
 */
package com.welritor.erp.library.ui.components.numberkey;

/**
 * What a key of the number pad does: enter a digit, add or subtract, delete, enter the decimal
 * point, or reset to zero.
 */
public enum NumberAction {
    NUMBER, ADD, SUB, DELETE, POINT, RESET
}
