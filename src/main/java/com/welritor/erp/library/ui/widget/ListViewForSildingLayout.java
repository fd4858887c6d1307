/*
 * A ListView that, while its first row is at the top, reports a downward drag to a SlidingListener
 * and consumes that move instead of scrolling.
 */
package com.welritor.erp.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewForSildingLayout extends ListView implements AbsListView.OnScrollListener {

    //滑动的监听
    private SlidingListener slidingListener;

    /**
     * Starts at -1, so no drag is reported until the first onScroll callback.
     */
    private int firstVisibleItem = -1;
    private int touchStartY;
    /**
     * Set after a move is consumed as a slide. While set, onInterceptTouchEvent returns false, so
     * touches are not taken from child views.
     */
    private boolean intercepting = false;


    public ListViewForSildingLayout(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public ListViewForSildingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public ListViewForSildingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    private void notifySliding(boolean sliding) {
        if (slidingListener != null) {
            slidingListener.onSlide(sliding);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (intercepting) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Acts only at the top; elsewhere events go straight to normal list handling. ACTION_UP is
        // not handled, so the flag keeps its value.
        if (firstVisibleItem == 0) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) event.getY();
                    intercepting = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                Log.e("ERP","d"+(y - touchStartY));
                    // A move below the down point with the flag clear sets it, notifies true and
                    // consumes the event. Any other move clears the flag and scrolls normally, so
                    // successive downward moves alternate between the two.
                    if (y - touchStartY > 0 && !intercepting) {
                        intercepting = true;
                        notifySliding(true);
                        return true;
                    }
                    intercepting = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }




    public void setListViewForSildingListener(SlidingListener listener) {
        this.slidingListener = listener;
    }


    /**
     * onSlide receives true each time a drag is consumed; this class never passes false.
     */
    public interface SlidingListener {
        void onSlide(boolean sliding);
    }
}
