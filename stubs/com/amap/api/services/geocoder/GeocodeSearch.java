// Stand-in for the AMap search SDK (not served): reverse geocoding over the place list
// (com.amap.api.services.core.PlaceList). The result, with code 1000, is posted to the main
// thread and goes to the listener set by then.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = new RegeocodeAddress(PlaceList.toPoiItems(
                        PlaceList.search(null, null, query.getPoint(), query.getRadius())));
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
                }
            }
        });
    }
}
