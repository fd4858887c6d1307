/*
 * Shows five member cards in a horizontally scrolling list on a grey background under a darker
 * action bar. onCreate builds the action bar and a RecyclerListView and attaches a
 * CardSpacingDecoration. It also attaches a CardAdapter, which makes each card 80% of the screen
 * width and binds every card to the same fixed text. The back action closes the activity.
 */
package com.welritor.erp.chain.ui.member;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.RecyclerListView;
import com.welritor.android.ui.support.widget.LinearLayoutManager;
import com.welritor.android.ui.support.widget.RecyclerView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.member.cell.MemberCardCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public class MemberCardActivity extends LibDarkActionBarActivity {

    private CardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setBackgroundResource(R.color.md_grey_600);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("测试");
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);
        actionBar.setBackgroundResource(R.color.md_grey_800);
        // Only id -1 is handled, and it finishes the activity.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        RecyclerListView recyclerView = new RecyclerListView(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal scrolling with cards narrower than the screen lets part of the next card show
        // at the edge.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new CardSpacingDecoration(AndroidUtilities.dp(16)));
        contentView.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);
    }

    class CardSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public CardSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing;
            }
        }
    }

    public class CardAdapter extends RecyclerView.Adapter {

        public CardViewHolder createCardHolder(ViewGroup parent, int type) {
            MemberCardCell cell = new MemberCardCell(MemberCardActivity.this);
            // Width is 80% of the display width in pixels, truncated by intValue; on a 1080 px
            // wide display that gives 864 px.
            int width = new Double(AndroidUtilities.displayMetrics.widthPixels * 0.8).intValue();
            // Height matches the parent, so the card height follows the list's height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            cell.setLayoutParams(layoutParams);
            return new CardViewHolder(cell);
        }

        public void bindCard(CardViewHolder holder, int position) {
            MemberCardCell cell = (MemberCardCell) holder.itemView;
            // position is ignored, so all cards show the same text.
            cell.setValue("测试测试策划四");
        }

        @Override
        public int getItemCount() {
            // Fixed count of five; no data list backs this adapter.
            return 5;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardHolder(parent, viewType);
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
