/*
 * Selects the input class GridPasswordView.setPasswordType gives its hidden field.
 */
package com.welritor.xsupport.gridpasswordview;

/**
 * The keyboard a GridPasswordView asks for: digits only, or any text.
 */
public enum PasswordType {
    NUMBER, TEXT
}
