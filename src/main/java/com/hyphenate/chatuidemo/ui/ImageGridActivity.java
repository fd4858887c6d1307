/*
 * Queries the media store's videos, newest modified first, and shows their names in a three-column
 * grid. A tap returns that row's file path and duration. The cursor is kept as a field because the
 * click handler reads the tapped row from it and onDestroy closes it.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import com.welritor.android.log.FileLog;

/**
 * Picks a video from the device's media store; the result carries its "path" and its duration
 * "dur" (milliseconds).
 */
public class ImageGridActivity extends BaseActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择视频");
        try {
            // _ID is in the projection because a cursor adapter needs an _id column.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        } catch (SecurityException e) {
            // Without permission the cursor stays null, so the grid shows nothing to tap.
            FileLog.e(e);
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match cursor rows, so the third cell reads the third newest
                // video; both columns read below are in the projection.
                cursor.moveToPosition(position);
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("path", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)))
                        .putExtra("dur", cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
                finish();
            }
        });
        setContentView(gridView);
    }

    @Override
    protected void onDestroy() {
        // Null when the query was refused.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
