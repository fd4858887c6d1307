// Stand-in for the AMap search SDK (not served): answers from the points set by setPois (a setting or a test's own
// call): those whose title or snippet holds the keyword, up to the page size, with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static volatile List<PoiItem> pois = new ArrayList<PoiItem>();
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;

        /**
         * type and city are ignored here, whereas the SDK uses them to narrow the search.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * The page number is ignored, so every search returns the first page.
         */
        public void setPageNum(int pageNum) {
        }
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radius) {
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public static void setPois(List<PoiItem> items) {
        pois = new ArrayList<PoiItem>(items);
    }

    /**
     * The bound is ignored, so results are not limited by area as they are in the SDK.
     */
    public void setBound(SearchBound bound) {
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem item : pois) {
            if (found.size() < query.pageSize && (contains(item.getTitle()) || contains(item.getSnippet()))) {
                found.add(item);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(found), 1000);
                }
            }
        });
    }

    private boolean contains(String text) {
        return query.keyword == null || query.keyword.isEmpty() || (text != null && text.contains(query.keyword));
    }
}
