/*
 * A bottom sheet that shows a grid of menu entries, four per row, under a title bar and above a
 * bar with a close button. Picking an entry passes it to the Delegate and closes the sheet. The
 * sheet's visible top edge, topOffset, follows the first grid row as the list scrolls. onMeasure
 * decides how much top padding the list gets from the entry count and screen height, and
 * updateScrollOffset moves the title, the top shadow and the drawn background to match. Touches
 * above that edge close the sheet. The sheet also acts as a connect client and removes itself from
 * the connect manager on dismiss.
 */
package com.welritor.erp.chain.ui.pos.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.RecyclerListView;
import com.welritor.android.ui.base.AnimatorListenerAdapterProxy;
import com.welritor.android.ui.support.widget.GridLayoutManager;
import com.welritor.android.ui.support.widget.RecyclerView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.im.activity.ConnectBottomSheet;
import com.welritor.erp.chain.model.MenuEntity;
import com.welritor.erp.chain.ui.cells.GridMenuCell;
import com.welritor.erp.library.ui.components.PickerBottomLayout;

import java.util.ArrayList;
import java.util.List;

public class POSAttachAlert extends BottomSheet implements SimpleRxConnectManager.IConnectClient {
    private PickerBottomLayout bottomLayout;

    private CharSequence title;
    private TextView titleView;
    /**
     * Index 0 is the shadow under the title and index 1 is the shadow above the bottom bar. The
     * tag on each shadow records whether it is hidden.
     */
    private View[] headerShadows = new View[2];

    private RecyclerListView recyclerView;
    private GridLayoutManager layoutManager;
    private GridAdapter adapter;

    private FrameLayout emptyView;

    private RecyclerListView.OnItemClickListener itemClickListener;
    private Drawable shadowDrawable;
    /**
     * This is set while onMeasure changes paddings. The requestLayout overrides on the container,
     * the list and the empty view then ignore the calls those setPadding calls trigger, so
     * measuring does not schedule another layout pass.
     */
    private boolean layoutBlocked;
    /**
     * This is the y position inside the container of the sheet's visible top edge. The background
     * is drawn from it, the title and top shadow are translated to it, and a touch above it
     * dismisses the sheet.
     */
    private int topOffset;

    /**
     * Each slot holds the fade animation running for the shadow with the same index, or null when
     * that shadow has none.
     */
    private AnimatorSet[] animators = new AnimatorSet[2];

    /**
     * This is the sheet's own copy of the entries. The grid size, the height calculation and click
     * handling all read this list.
     */
    private final List<MenuEntity> menuEntities = new ArrayList<>();
    private Delegate delegate;

    public interface Delegate {

        void onMoreSelected(MenuEntity entity);
    }

    public POSAttachAlert(Context context, CharSequence title, List<MenuEntity> entities, Delegate delegate) {
        super(context, false);
        this.title = title;
        // A null or empty list leaves the grid empty, so the empty view with its progress bar is
        // shown.
        if (entities != null && entities.size() > 0) {
            menuEntities.addAll(entities);
        }
        this.delegate = delegate;

        shadowDrawable = context.getResources().getDrawable(R.drawable.sheet_shadow);

        containerView = new FrameLayout(context) {

            @Override
            protected void onDraw(Canvas canvas) {
                // The background starts backgroundPaddingTop above topOffset, so the drawable's
                // own top padding sits above the visible edge and the background moves with the
                // list.
                shadowDrawable.setBounds(0, topOffset - backgroundPaddingTop, getMeasuredWidth(), getMeasuredHeight());
                shadowDrawable.draw(canvas);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Only a down event above the edge dismisses the sheet, and it is consumed. While
                // topOffset is 0 nothing lies above the edge, so this never fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN && topOffset != 0 && event.getY() < topOffset) {
                    dismiss();
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // Any layout may move the list's padding or children, so the edge is recomputed
                // after each one.
                updateScrollOffset();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21) {
                    height -= AndroidUtilities.statusBarHeight;
                }
                // Each row of four entries needs 82dp, with at least three rows counted, plus 96dp
                // for title and bars. For example, 5 entries give ceil(1.25) = 2 rows, which is
                // raised to 3, so paddingTop = dp(96) + 3 × dp(82) = dp(342).
                int paddingTop = AndroidUtilities.dp(96) + AndroidUtilities.dp(82) * Math.max(3, menuEntities == null ? 0 : (int) Math.ceil(menuEntities.size() / 4.0));
                int padding = backgroundPaddingTop + paddingTop;
                int top;
                // height / 4 is integer division before the multiply. For example, with height
                // 1000 the limit is 250 × 3.2 = 800. A padding of 700 is below it, so top ends up
                // as backgroundPaddingTop. A padding of 900 starts at top = 500 and then drops by
                // 1000 - 900 to 400. A padding of 1200 keeps top at 500.
                if (padding < height / 4 * 3.2) {
                    top = 0;
                } else {
                    top = height / 4 * 2;
                }
                if (top != 0 && padding < height) {
                    top -= height - padding;
                }
                if (top == 0) {
                    top = backgroundPaddingTop;
                }
                // The paddings change only when the computed top differs, and they change under
                // layoutBlocked, so the list and empty view start their content at the same
                // height.
                if (recyclerView.getPaddingTop() != top) {
                    layoutBlocked = true;
                    recyclerView.setPadding(AndroidUtilities.dp(10), top, AndroidUtilities.dp(10), 0);
                    emptyView.setPadding(0, top, 0, 0);
                    layoutBlocked = false;
                }
                // The sheet is exactly padding tall, capped at the available height. It is 900 in
                // the second example above and 1000 in the third.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(padding, height), MeasureSpec.EXACTLY));
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (isDismissed()) {
                    return false;
                }
                // Once the sheet is dismissed, touches are no longer handled.
                return super.onTouchEvent(e);
            }

            @Override
            public void requestLayout() {
                if (layoutBlocked) {
                    return;
                }
                super.requestLayout();
            }
        };
        containerView.setWillNotDraw(false);
        containerView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);

        titleView = new TextView(context);
        titleView.setLines(1);
        titleView.setSingleLine(true);
        titleView.setTextColor(0xFF212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        containerView.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        // The title consumes every touch, so taps on it never reach the list or container below
        // it.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        headerShadows[0] = new View(context);
        headerShadows[0].setBackgroundResource(R.drawable.header_shadow);
        headerShadows[0].setAlpha(0.0f);
        headerShadows[0].setVisibility(View.INVISIBLE);
        // Tag 1 marks the shadow as hidden at start, which matches its zero alpha and INVISIBLE
        // state.
        headerShadows[0].setTag(1);
        containerView.addView(headerShadows[0], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3.0f, Gravity.LEFT | Gravity.TOP, 0, 48, 0, 0));

        recyclerView = new RecyclerListView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return super.onInterceptTouchEvent(event);
            }

            @Override
            public void requestLayout() {
                if (layoutBlocked) {
                    return;
                }
                super.requestLayout();
            }
        };
        recyclerView.setTag(14);
        // Four columns match the division by 4.0 in onMeasure.
        layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new GridAdapter(context));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }
        });
        // The top padding is set to 0 here and replaced with the computed value in onMeasure.
        recyclerView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        // With clipping to padding off, rows are still drawn inside the top padding while the list
        // scrolls.
        recyclerView.setClipToPadding(false);
        recyclerView.setEnabled(true);
        recyclerView.setGlowColor(0xfff5f6f7);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll can move the first row, so the visible edge is recomputed.
                updateScrollOffset();
            }
        });
        itemClickListener = new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the list are ignored. For a valid tap the delegate is
                // optional, and the sheet closes either way.
                if (menuEntities != null && position >= 0 && position < menuEntities.size()) {
                    if (delegate != null) {
                        delegate.onMoreSelected(menuEntities.get(position));
                    }
                    dismiss();
                }
            }
        };
        recyclerView.setOnItemClickListener(itemClickListener);
        // The list fills the space between the 48dp title row and the 48dp bottom bar.
        containerView.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 48, 0, 48));

        emptyView = new FrameLayout(context) {
            @Override
            public void requestLayout() {
                if (layoutBlocked) {
                    return;
                }
                super.requestLayout();
            }
        };
        containerView.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 48));
        // The list shows this view, which holds only a progress bar, while the adapter has no
        // items.
        recyclerView.setEmptyView(emptyView);
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ProgressBar progressBar = new ProgressBar(context);
        emptyView.addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        headerShadows[1] = new View(context);
        headerShadows[1].setBackgroundResource(R.drawable.header_shadow_reverse);
        containerView.addView(headerShadows[1], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3.0f, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 48));

        bottomLayout = new PickerBottomLayout(context, false);
        containerView.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.BOTTOM));
        bottomLayout.cancelButton.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        bottomLayout.cancelButton.setTextColor(ThemeColors.backgroundColor);
        bottomLayout.cancelButton.setText("关闭");
        bottomLayout.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bottomLayout.doneButton.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);

        // This runs after the adapter exists, because updateTitle also notifies it.
        updateTitle();
    }

    /**
     * Fades the shadow at index num in or out over 150 ms. It is made VISIBLE before a fade-in and
     * INVISIBLE only after a fade-out completes.
     */
    private void setHeaderShadowVisible(final int num, boolean value) {
        // a null tag marks the shadow as shown; only animate on a change of state
        if (!(value && headerShadows[num].getTag() != null || !value && headerShadows[num].getTag() == null)) {
            return;
        }
        headerShadows[num].setTag(value ? null : 1);
        if (value) {
            headerShadows[num].setVisibility(View.VISIBLE);
        }
        // Cancelling the running fade keeps two animations from fighting over the same alpha.
        if (animators[num] != null) {
            animators[num].cancel();
        }
        animators[num] = new AnimatorSet();
        animators[num].playTogether(ObjectAnimator.ofFloat(headerShadows[num], "alpha", value ? 1.0f : 0.0f));
        animators[num].setDuration(150);
        animators[num].addListener(new AnimatorListenerAdapterProxy() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // The identity check means a cancelled older animation does not clear the slot
                // that now holds its replacement.
                if (animators[num] != null && animators[num].equals(animation)) {
                    animators[num] = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animators[num] != null && animators[num].equals(animation)) {
                    // Only a fade-out that finishes hides the view. A cancelled one leaves it
                    // visible for the animation that replaced it.
                    if (!value) {
                        headerShadows[num].setVisibility(View.INVISIBLE);
                    }
                    animators[num] = null;
                }
            }
        });
        animators[num].start();
    }

    /**
     * A null text hides the done button, and showBadge alone decides the badge in both branches.
     * Color, upper-cased text and listener are applied only when the button is shown.
     */
    private void setDoneButton(View.OnClickListener listener, String text, int color, boolean showBadge) {
        if (text == null) {
            bottomLayout.doneButton.setVisibility(View.GONE);
            if (showBadge) {
                bottomLayout.doneButtonBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.doneButtonBadgeTextView.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.doneButton.setVisibility(View.VISIBLE);
            if (showBadge) {
                bottomLayout.doneButtonBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.doneButtonBadgeTextView.setVisibility(View.GONE);
            }
            bottomLayout.doneButtonTextView.setTextColor(color);
            bottomLayout.doneButtonTextView.setText(text.toUpperCase());
            bottomLayout.doneButton.setOnClickListener(listener);
        }
    }

    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(title);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NewApi")
    private void updateScrollOffset() {
        if (recyclerView.getChildCount() <= 0) {
            topOffset = recyclerView.getPaddingTop();
            recyclerView.setTopGlowOffset(topOffset);
            titleView.setTranslationY(topOffset);
            headerShadows[0].setTranslationY(topOffset);
            containerView.invalidate();
            return;
        }

        View view = recyclerView.getChildAt(0);
        GridAdapter.Holder holder = (GridAdapter.Holder) recyclerView.findContainingViewHolder(view);
        int top = view.getTop();
        int newOffset = 0;
        if (top >= 0 && holder != null && holder.getAdapterPosition() == 0) {
            newOffset = top;
            setHeaderShadowVisible(0, false);
        } else {
            setHeaderShadowVisible(0, true);
        }
        // Translations and a redraw happen only when the edge actually moves.
        if (topOffset != newOffset) {
            topOffset = newOffset;
            recyclerView.setTopGlowOffset(topOffset);
            titleView.setTranslationY(topOffset);
            headerShadows[0].setTranslationY(topOffset);
            containerView.invalidate();
        }
    }

    @Override
    protected boolean canDismissWithSwipe() {
        // Swiping does not close this sheet. It closes through a tap above the edge, the close
        // button or picking an entry.
        return false;
    }

    @Override
    public void dismiss() {
        // The sheet unregisters itself from the connect manager before the sheet closes.
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.dismiss();
    }

    @Override
    public Context getClientContext() {
        return getContext();
    }

    @Override
    public Class<?> getClientInitiator() {
        return ConnectBottomSheet.class;
    }

    public void hideRightButton() {
        // Passing null text hides the done button and its badge.
        setDoneButton(null, null, 0, false);
    }

    private class GridAdapter extends RecyclerView.Adapter {
        Context context;

        private class Holder extends RecyclerView.ViewHolder {

            public Holder(View itemView) {
                super(itemView);
            }
        }

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return menuEntities.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder's view comes from onCreateViewHolder as a GridMenuCell, so the cast
            // holds. The final 0 argument is passed to setTextAndIcon as it is.
            MenuEntity entity = menuEntities.get(position);
            ((GridMenuCell) holder.itemView).setTextAndIcon(entity.name, entity.backgroundResId, entity.iconResId, 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = new GridMenuCell(context);
            // The fixed 82dp cell height is the per-row figure that onMeasure uses to size the
            // sheet.
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(82)));
            cell.setBackgroundResource(R.drawable.list_selector);
            return new Holder(cell);
        }
    }
}
