/*
 * Shows a count line and a horizontal strip of picked images from local file paths. The strip ends
 * with an "add photo" tile while there is room under the maximum. The cell keeps its own copy of
 * the path list. ImageAdapter reads that list and maxImageCount through its owner reference to
 * size and type the rows. Taps on tiles, and long presses on images, go to an ImageListDelegate.
 * The cell never edits the list itself: the caller reacts to the delegate and pushes a new list
 * back through setImagePaths.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.images.ui.CloudImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选取图片的cell
 */
public class ImageSelectCell extends LinearLayout {

    /**
     * Created once in the constructor and refreshed with notifyDataSetChanged whenever the paths
     * or the maximum change.
     */
    private ImageAdapter adapter;
    private TextView countText;

    /**
     * Owned by the cell; setImagePaths copies into it and does not keep the caller's list.
     */
    private List<String> imagePaths;
    private ImageListDelegate delegate;

    /**
     * Starts at 0, so until setMaxImageCount is called getItemCount returns 0 and the strip shows
     * nothing, not even the add tile.
     */
    private int maxImageCount;

    protected ImageSelectCell() {
        super(null);
    }

    public ImageSelectCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        imagePaths = new ArrayList<>();
        countText = new TextView(context);
        addView(countText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageAdapter(this);
        listView.setAdapter(adapter);
        addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));
    }

    /**
     * The ordinal is used as the RecyclerView view type: IMAGE is 0 and ADD_BUTTON is 1.
     */
    private enum ItemType {
        IMAGE,
        ADD_BUTTON
    }

    private class ImageAdapter extends RecyclerView.Adapter {

        /**
         * All adapter state comes from this cell, so the adapter holds no list of its own.
         */
        private ImageSelectCell owner;

        private ImageAdapter(ImageSelectCell ownerCell) {
            owner = ownerCell;
        }

        /**
         * Builds a fixed 96x120dp tile: a grey text view for the add tile, or a center-cropped
         * CloudImageView with a 1-pixel padding border for an image.
         */
        public ImageViewHolder createItemHolder(ViewGroup parent, int type) {
            ImageViewHolder viewHolder;

            if (type == ItemType.ADD_BUTTON.ordinal()) {
                TextView textView = new TextView(owner.getContext());
                textView.setBackgroundResource(R.drawable.backgroud_grey);
                textView.setTextColor(ThemeColors.backgroundColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER);

                textView.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(96), AndroidUtilities.dp(120)));

                viewHolder = owner.new ImageViewHolder(textView);
            } else {
                CloudImageView imageView = CloudImageView.create(owner.getContext());
                imageView.setPadding(1, 1, 1, 1);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(96), AndroidUtilities.dp(120)));

                viewHolder = owner.new ImageViewHolder(imageView);
            }

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            //末尾补一个添加按钮
            return owner.imagePaths.size() < owner.maxImageCount ? owner.imagePaths.size() + 1 : owner.maxImageCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The add tile sits at the index equal to the path count, so it only exists when
            // getItemCount reaches that index. Every lower index is an image.
            return position == owner.imagePaths.size() ? ItemType.ADD_BUTTON.ordinal() : (position < owner.imagePaths.size() ? ItemType.IMAGE.ordinal() : -1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = getItemViewType(position);

            if (type == ItemType.ADD_BUTTON.ordinal()) {
                TextView imageView = (TextView) holder.itemView;
                // The add tile's label is set on every bind because holders are recycled between
                // positions.
                imageView.setText("添加照片");

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.delegate != null) {
                            owner.delegate.onAddClick();
                        }
                    }
                });
            } else {
                CloudImageView imageView = (CloudImageView) holder.itemView;
                // Each path string is wrapped in a File, so entries are expected to be local file
                // paths.
                imageView.setImagePath(new File(owner.imagePaths.get(position)));

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.delegate != null) {
                            // The position is captured when the holder is bound, so the delegate
                            // gets the index into imagePaths as it stood at that bind.
                            owner.delegate.onImageClick(position);
                        }
                    }
                });
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (owner.delegate != null) {
                            owner.delegate.onImageLongClick(position);
                        }
                        // Returning true consumes the long press, so a plain click is not fired
                        // after it.
                        return true;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View creation goes through createItemHolder, keyed by the ItemType ordinal that
            // getItemViewType returns.
            return createItemHolder(parent, viewType);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }


    private void updateCount() {
        // Only setImagePaths calls this, so the text reflects the list size at the last
        // setImagePaths call.
        countText.setText(String.format("已选择%d张", imagePaths.size()));
    }

    public interface ImageListDelegate {
        void onAddClick();

        void onImageClick(int position);

        void onImageLongClick(int position);
    }

    public void setImageListDelegate(ImageListDelegate listener) {
        delegate = listener;
    }

    /**
     * Rebuilds the strip so the add tile appears or hides under the new limit. The count text is
     * not touched.
     */
    public void setMaxImageCount(int count) {
        maxImageCount = count;
        adapter.notifyDataSetChanged();
    }


    /**
     * A null argument clears the strip, just like an empty list, and resets the count to zero.
     */
    public void setImagePaths(List<String> paths) {
        imagePaths.clear();

        if (paths != null) {
            imagePaths.addAll(paths);
        }
        adapter.notifyDataSetChanged();

        updateCount();
    }
}
