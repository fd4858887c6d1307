/*
 * Implemented by the owner of a CollectionView. New views are created only when no recycled view
 * with the matching tag is available, and the bind methods are called every time a row is shown.
 */
package com.welritor.erp.extend.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the views of a CollectionView: group headers, and the items of a group (by its
 * group id).
 */
public interface CollectionViewCallbacks {

    View newCollectionHeaderView(Context context, ViewGroup parent);

    void bindCollectionHeaderView(Context context, View view, int groupId, String headerLabel);

    /**
     * Called displayCols times when a new row is built. Each view then becomes one column cell of
     * that row.
     */
    View newCollectionItemView(Context context, int groupId, ViewGroup parent);

    /**
     * indexInGroup: the item's place in its group; dataIndex: the group's first data index plus
     * indexInGroup.
     */
    void bindCollectionItemView(Context context, View view, int groupId, int indexInGroup, int dataIndex, Object tag);
}
