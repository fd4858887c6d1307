/*
 * Wraps an Android DownloadManager to read one download's row by its id: either the status alone,
 * or the bytes so far, total size and status together. Each read opens a cursor filtered to that
 * id, reads the first row if there is one, and closes the cursor in a finally block.
 */
package com.welritor.erp.library.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadHelper {

    public final static Uri myDownloadsUri = Uri.parse("content://downloads/my_downloads");
    private static boolean pauseChecked = false;
    private static boolean resumeChecked = false;
    private static Method pauseDownloadMethod = null;
    private static Method resumeDownloadMethod = null;
    private DownloadManager downloadManager;

    public DownloadHelper(DownloadManager mng) {
        downloadManager = mng;
    }

    /**
     * Returns -1 when the query gives no cursor or no row for this id.
     */
    private int queryColumn(long downloadId, String queryColumn) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cur = null;
        int result = -1;
        try {
            cur = downloadManager.query(query);
            if (null != cur && cur.moveToFirst()) {
                result = cur.getInt(cur.getColumnIndex(queryColumn));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (null != cur)
                cur.close();
        }
        return result;
    }

    public int getDownloadStatus(long downloadId) {
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }

    public int[] getDownloadProgress(long downloadId) {
        // The defaults {-1, -1, 0} stand for no row found; the slots hold bytes downloaded, total
        // bytes and status, in that order.
        int[] values = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cur = null;
        try {
            cur = downloadManager.query(query);
            if (null != cur && cur.moveToFirst()) {
                // getColumnIndexOrThrow fails loudly if a size column is missing, where
                // getColumnIndex would return -1.
                values[0] = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                values[1] = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                values[2] = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (null != cur)
                cur.close();
        }
        return values;
    }
}
