/*
 * Shows ArticleText items as TextInfoPrivacyCell rows holding only the item's text, with no click
 * handling.
 */
package com.welritor.erp.chain.im.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.Holder;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.erp.chain.im.article.ArticleText;

import me.drakeet.multitype.ItemViewProvider;

public class TextInfoProvider extends ItemViewProvider {

    protected Holder createCell(LayoutInflater inflater, ViewGroup parent) {
        TextInfoPrivacyCell cell = new TextInfoPrivacyCell(parent.getContext());
        // Full width with wrap-content height, so each row's height follows the length of its
        // text.
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell);
    }

    protected void bindText(final Holder holder, final ArticleText articleText) {
        TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
        cell.setText(articleText.text);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast assumes this provider is registered only for ArticleText items.
        bindText((Holder) holder, (ArticleText) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createCell(inflater, parent);
    }
}
