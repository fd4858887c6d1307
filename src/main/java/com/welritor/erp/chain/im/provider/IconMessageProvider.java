/*
 * Renders ArticleSummary items as IconMessageCell rows in a multitype RecyclerView list, following
 * the same create-then-bind pattern as the conversation rows. onCreateViewHolder builds the cell,
 * and onBindViewHolder casts the item and fills it through bindIcon. Tapping any row opens the
 * company article screen.
 */
package com.welritor.erp.chain.im.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.Holder;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.im.article.ArticleSummary;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.IconMessageCell;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class IconMessageProvider extends ItemViewProvider {
    private Context context;

    public IconMessageProvider(Context context) {
        this.context = context;
    }

    protected Holder createCell(LayoutInflater inflater, ViewGroup parent) {
        IconMessageCell cell = new IconMessageCell(parent.getContext());
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This grey background is replaced by list_selector every time bindIcon runs.
        cell.setBackgroundColor(0xfff0f0f0);
        return new Holder(cell);
    }

    protected void bindIcon(final Holder holder, final ArticleSummary article) {
        IconMessageCell cell = (IconMessageCell) holder.itemView;
        cell.setBackgroundResource(R.drawable.list_selector);
        // The tag goes into the slot that conversation rows use for an avatar URL, and
        // articleCount goes into the unread-count slot.
        cell.setValue(article.tag, article.title, article.summary, article.time, article.articleCount);
        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Every row opens the same screen, and no data from the tapped article is passed
                // along.
                ActivityNavigator.openCompanyArticle(context);
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindIcon((Holder) holder, (ArticleSummary) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createCell(inflater, parent);
    }
}
