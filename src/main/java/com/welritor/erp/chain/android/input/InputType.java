/*
 * Names the input kinds; addCells matches them by name to JSON "type" strings.
 */
package com.welritor.erp.chain.android.input;

public enum InputType {
    TEXT,
    TEXT_DIMEN,
    TEXT_IMAGE,
    TEXT_WORDCARD,
    TEXT_RANGE,
    TEXT_CHOICE;
}
