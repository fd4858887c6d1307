package com.welritor.erp.library.utils;

/**
 * Responsible for extracting text out of an object.
 */
public interface TextExtractor<T> {
    /**
     * Must not return null, because PinyinHelper.toInitials reads the text's length before
     * anything else.
     */
    String getText(T t);
}
