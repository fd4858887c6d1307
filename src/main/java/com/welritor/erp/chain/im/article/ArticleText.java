/*
 * Immutable holder for one piece of article text.
 */
package com.welritor.erp.chain.im.article;

public class ArticleText {
    public final CharSequence text;


    public ArticleText(CharSequence text) {
        this.text = text;
    }

}
