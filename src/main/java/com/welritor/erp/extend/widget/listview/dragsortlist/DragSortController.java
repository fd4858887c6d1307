/*
 * Creates the float view by drawing the row currently on screen at the lifted position into a
 * bitmap and showing it in an ImageView. onDestroyFloatView clears that image when the drag ends.
 */
package com.welritor.erp.extend.widget.listview.dragsortlist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * The float view of a DragSortListView: a picture of the lifted row on the given background
 * colour.
 */
public class DragSortController implements DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private int backgroundColor;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public View onCreateFloatView(int position) {
        // The list position is converted to a child index, because getChildAt counts only the
        // visible rows.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // Returning null for a row that is off screen or not yet laid out makes the list cancel
        // the drag before it starts.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        // Clears the pressed state first, so the snapshot shows the row without its touch
        // highlight.
        row.setPressed(false);
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView imageView = new ImageView(listView.getContext());
        imageView.setBackgroundColor(backgroundColor);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Removes the bitmap from the ImageView so the float view no longer holds the snapshot after
     * the drag.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
    }
}
