// Stand-in for the AMap search SDK (not served): POI search over the place list
// (com.amap.api.services.core.PlaceList). With a bound, the places within its radius, nearest
// first; without one, those in the query's city. Keyword matches name or address. Pages count
// from 0. The page is posted to the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        /**
         * The type is kept but never filters results, unlike AMap, where it limits the POI
         * categories.
         */
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        /**
         * Ignored here: with a bound, results always come nearest first, while AMap sorts by
         * distance only when this is true.
         */
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> all = PlaceList.toPoiItems(bound != null
                        ? PlaceList.search(query.keyword, null, bound.center, bound.radius)
                        : PlaceList.search(query.keyword, query.city, null, 0));
                int from = Math.min(all.size(), query.pageNum * query.pageSize);
                int to = Math.min(all.size(), from + query.pageSize);
                int pageCount = (all.size() + query.pageSize - 1) / query.pageSize;
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<>(all.subList(from, to)), pageCount), 1000);
                }
            }
        });
    }
}
