// Stand-in for the AMap search SDK (not served): input tips from the place list
// (com.amap.api.services.core.PlaceList) whose name or address holds the keyword; an empty keyword
// gives none. Limited to the query's city only when city limit is on. Posted to the main thread
// with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<>();
                String keyword = query.getKeyword();
                if (keyword != null && !keyword.trim().isEmpty()) {
                    String city = query.getCityLimit() ? query.getCity() : null;
                    for (PlaceList.Place place : PlaceList.search(keyword.trim(), city, null, 0)) {
                        tips.add(new Tip(place.name, place.city + place.district, place.address,
                                new LatLonPoint(place.latitude, place.longitude)));
                    }
                }
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
