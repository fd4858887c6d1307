/*
 * Shows a bottom sheet with a titled, scrollable list fed by a caller's SelectAdapter, a spinner
 * while the list is empty, and a bottom bar with a close button and an optional right-hand action
 * button. The container sizes itself to the adapter's reported height plus fixed header and footer
 * space, capped at the available height. Whenever the list lays out or scrolls, updateScrollOffset
 * recomputes topOffset. The container then draws its background from that offset, treats taps
 * above it as dismissal, and shifts the title and top shadow to it. The top shadow fades in once
 * the first item has scrolled away from its resting place.
 */
package com.welritor.erp.library.ui.components;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.RecyclerListView;
import com.welritor.android.ui.base.AnimatorListenerAdapterProxy;
import com.welritor.android.ui.support.widget.LinearLayoutManager;
import com.welritor.android.ui.support.widget.RecyclerView;
import com.welritor.erp.library.R;

public class SelectAttachAlert extends BottomSheet {

    /**
     * Text shown in the header; updateTitle copies it into titleView.
     */
    private CharSequence title;
    /**
     * Sheet background, drawn by the container from just above topOffset down to its bottom.
     */
    private Drawable shadowDrawable;
    private TextView titleView;
    private SelectAdapter adapter;

    /**
     * Y position of the top of the first list item while that item is at rest, and 0 once it has
     * scrolled away. Drawing, tap dismissal and the title's translation all read it.
     */
    private int topOffset;
    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    private PickerBottomLayout bottomLayout;
    private FrameLayout progressContainer;
    /**
     * Set only while onMeasure changes paddings, so that the overridden requestLayout methods of
     * the container, the list and the progress view return without asking for a new layout during
     * measurement.
     */
    private boolean suppressLayout;

    /**
     * Index 0 is the shadow under the title and index 1 is the shadow above the bottom bar. On
     * index 0, a non-null tag means hidden, which matches its starting alpha of 0.
     */
    private View[] shadowViews = new View[2];
    /**
     * Running fade animation for each shadow, at the same index as shadowViews; null when idle.
     */
    private AnimatorSet[] animators = new AnimatorSet[2];

    /**
     * Adapter that must report the total pixel height of its content, so the sheet can size itself
     * before any rows exist.
     */
    public static abstract class SelectAdapter extends RecyclerView.Adapter<Holder> {
        public abstract int getAdapterHeight();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the view tree in drawing order: title, top shadow, list, empty-state spinner, bottom
     * shadow and bottom bar. It then shows the title.
     */
    public SelectAttachAlert(Context context,CharSequence title,SelectAdapter adapter){
        super(context,false);

        this.title=title;
        this.adapter=adapter;

        shadowDrawable = context.getResources().getDrawable(R.drawable.sheet_shadow);
        containerView = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The top is moved up by backgroundPaddingTop so the drawable's padded edge lines
                // up with topOffset and the background follows the first item.
                shadowDrawable.setBounds(0, topOffset - backgroundPaddingTop, getMeasuredWidth(), getMeasuredHeight());
                shadowDrawable.draw(canvas);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Only a press that starts above the visible sheet top dismisses it. With
                // topOffset at 0 this never fires, so a scrolled list cannot be closed this way.
                if (event.getAction() == MotionEvent.ACTION_DOWN && topOffset != 0 && event.getY() < topOffset) {
                    dismiss();
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // Layout can move the first child, so the offset is refreshed after every pass,
                // not only on scroll.
                updateScrollOffset();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21) {
                    height -= AndroidUtilities.statusBarHeight;
                }
                int padding;
                int currentPaddingTop;
                // 48dp * 2 covers the 48dp title and the 48dp bottom bar that frame the list. A
                // null adapter counts as 0 content height.
                int contentSize = AndroidUtilities.dp(48 * 2) + (SelectAttachAlert.this.adapter!=null?SelectAttachAlert.this.adapter.getAdapterHeight():0);
                padding = contentSize + backgroundPaddingTop;
                currentPaddingTop = backgroundPaddingTop;
                // Only when the top padding differs is it replaced, and the flag stops the three
                // requestLayout overrides from queuing another layout during this measurement.
                // This also drops the list's initial 8dp top and bottom padding.
                if (recyclerView.getPaddingTop() != currentPaddingTop) {
                    suppressLayout = true;
                    recyclerView.setPadding(0, currentPaddingTop, 0, 0);
                    progressContainer.setPadding(0, currentPaddingTop, 0, 0);
                    suppressLayout = false;
                }
                // Exact height is the smaller of content and space. At density 1 with an adapter
                // height of 300 and backgroundPaddingTop of 10, the content height is 406: on an
                // 800px screen the sheet is 406 tall, and on a 300px one it is 300 and the list
                // scrolls.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(padding, height), MeasureSpec.EXACTLY));
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Once dismissal has begun, touches on the container are ignored.
                return !isDismissed() && super.onTouchEvent(event);
            }

            @Override
            public void requestLayout() {
                if (suppressLayout) {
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
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        containerView.addView(titleView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 48));
        // Consumes every touch so presses on the title do not reach the views or container beneath
        // it.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        shadowViews[0] = new View(context);
        shadowViews[0].setBackgroundResource(R.drawable.header_shadow);
        shadowViews[0].setAlpha(0.0f);
        shadowViews[0].setVisibility(View.INVISIBLE);
        shadowViews[0].setTag(1);
        containerView.addView(shadowViews[0], LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 3.0f, Gravity.LEFT | Gravity.TOP, 0.0f, 48.0f, 0.0f, 0.0f));

        recyclerView = new RecyclerListView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                return super.onInterceptTouchEvent(e);
            }

            @Override
            public void requestLayout() {
                if (suppressLayout) {
                    return;
                }
                super.requestLayout();
            }
        };
        recyclerView.setTag(14);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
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
        recyclerView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        recyclerView.setClipToPadding(false);
        recyclerView.setEnabled(true);
        recyclerView.setGlowColor(0xfff5f6f7);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateScrollOffset();
            }
        });
        // The 48dp top and bottom margins keep the list between the title and the bottom bar.
        containerView.addView(recyclerView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 48, 0, 48));

        progressContainer = new FrameLayout(context) {
            @Override
            public void requestLayout() {
                if (suppressLayout) {
                    return;
                }
                super.requestLayout();
            }
        };
        containerView.addView(progressContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 48));
        // The list shows progressContainer in its place while the adapter has no items, so the
        // spinner doubles as the empty view.
        recyclerView.setEmptyView(progressContainer);
        // Swallows touches so the empty state behaves as a solid surface.
        progressContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressContainer.addView(new ProgressBar(context), LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        shadowViews[1] = new View(context);
        shadowViews[1].setBackgroundResource(R.drawable.header_shadow_reverse);
        containerView.addView(shadowViews[1], LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 3.0f, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 48));

        bottomLayout = new PickerBottomLayout(context, false);
        containerView.addView(bottomLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 48, Gravity.LEFT | Gravity.BOTTOM));
        bottomLayout.cancelButton.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        bottomLayout.cancelButton.setTextColor(0xff212121);
        bottomLayout.cancelButton.setText("关闭");
        bottomLayout.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAttachAlert.this.dismiss();
            }
        });
        bottomLayout.doneButton.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);

        // Must run after titleView exists; it also calls notifyDataSetChanged, so the adapter must
        // not be null here.
        updateTitle();
    }

    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void hideRightButton() {
        setRightButton(null, null, 0, false);
    }

    public void setRightButton(View.OnClickListener onClickListener, String text, int textColor) {
        setRightButton(onClickListener, text, textColor, false);
    }

    /**
     * A null text hides the action button. The badge follows showBadge either way. A non-null text
     * is shown upper-cased in textColor, with onClickListener attached.
     */
    public void setRightButton(View.OnClickListener onClickListener, String text, int textColor, boolean showBadge) {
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
            bottomLayout.doneButtonTextView.setTextColor(textColor);
            bottomLayout.doneButtonTextView.setText(text.toUpperCase());
            bottomLayout.doneButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Runs only on a real state change. Asking to show an already shown shadow, or hide a hidden
     * one, does nothing. The tag flips at once, so calls made during a running fade already see
     * the new state.
     */
    private void animateHeaderShadow(final int num, final boolean show) {
        if (show && shadowViews[num].getTag() != null || !show && shadowViews[num].getTag() == null) {
            shadowViews[num].setTag(show ? null : 1);
            if (show) {
                // Becomes visible before fading in. When hiding, it stays visible until the fade
                // ends.
                shadowViews[num].setVisibility(View.VISIBLE);
            }
            if (animators[num] != null) {
                // Cancels a fade still running in the other direction, so two animations never
                // fight over alpha.
                animators[num].cancel();
            }
            animators[num] = new AnimatorSet();
            animators[num].playTogether(ObjectAnimator.ofFloat(shadowViews[num], "alpha", show ? 1.0f : 0.0f));
            animators[num].setDuration(150);
            animators[num].addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // The identity check ignores callbacks from an animator that a newer one has
                    // already replaced, so they cannot clear the newer slot.
                    if (animators[num] != null && animators[num].equals(animation)) {
                        animators[num] = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animators[num] != null && animators[num].equals(animation)) {
                        if (!show) {
                            shadowViews[num].setVisibility(View.INVISIBLE);
                        }
                        animators[num] = null;
                    }
                }
            });
            animators[num].start();
        }
    }

    /**
     * Copies title into the header and makes the adapter rebind its rows.
     */
    private void updateTitle() {
        if (titleView!=null) {
            titleView.setText(title);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NewApi")
    private void updateScrollOffset() {
        // With no rows laid out, the offset falls back to the list's top padding, which places the
        // title at the sheet's top padding.
        if (recyclerView.getChildCount() <= 0) {
            topOffset=recyclerView.getPaddingTop();
            recyclerView.setTopGlowOffset(topOffset);
            titleView.setTranslationY(topOffset);
            shadowViews[0].setTranslationY(topOffset);
            containerView.invalidate();
            return;
        }
        View child = recyclerView.getChildAt(0);
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
        int top=child.getTop();
        int newOffset=0;
        // The first item counts as at rest only if it is adapter position 0 and its top is at or
        // below the list's top. For example, a top of 12 puts the title at 12 with no shadow. Once
        // scrolled to -5, the offset becomes 0 and the shadow fades in.
        if (top >= 0 && holder != null && holder.getAdapterPosition() == 0) {
            newOffset = top;
            animateHeaderShadow(0, false);
        } else {
            animateHeaderShadow(0, true);
        }
        // Repositioning and redrawing happen only when the offset changes, keeping scroll
        // callbacks cheap.
        if (topOffset != newOffset) {
            topOffset = newOffset;
            recyclerView.setTopGlowOffset(topOffset);
            titleView.setTranslationY(topOffset);
            shadowViews[0].setTranslationY(topOffset);
            containerView.invalidate();
        }
    }
}
