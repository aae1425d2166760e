// Stand-in for the AMap location SDK (not served). The position comes from a setting: the
// SharedPreferences file "amap_location" with the strings "latitude" and "longitude"; without
// them, the device's last known location from LocationManager. With neither, the fix carries
// error code 12 (no location available). The address parts are those of the nearest entry of
// the place list in com.amap.api.services.core.PlaceList. Fixes are posted to the main thread,
// once or every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    public static final String PREFS = "amap_location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private AMapLocation locate() {
        Location source = fromSetting();
        if (source == null) {
            source = lastKnown();
        }
        AMapLocation location = new AMapLocation(source != null ? source.getProvider() : "none");
        if (source == null) {
            // AMap uses code 12 for a missing location permission; this stub also gives it when
            // neither the setting nor a last known fix exists.
            location.setErrorCode(12);
            location.setErrorInfo("no location: set latitude/longitude in " + PREFS + " or enable a location provider");
            return location;
        }
        location.setLatitude(source.getLatitude());
        location.setLongitude(source.getLongitude());
        location.setAccuracy(source.hasAccuracy() ? source.getAccuracy() : 0);
        // The time is set to now even for a cached last known fix, which a real AMap fix does not
        // do, so an old position looks fresh.
        location.setTime(System.currentTimeMillis());
        if (option.isNeedAddress()) {
            // Unlike AMap, no radius limits this match, so any point, however far it is from every
            // listed place, gets the address of the nearest one.
            PlaceList.Place place = PlaceList.nearest(source.getLatitude(), source.getLongitude());
            if (place != null) {
                location.setAddress(place.province, place.city, place.district, place.address);
            }
        }
        return location;
    }

    private Location fromSetting() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String latitude = prefs.getString("latitude", null);
        String longitude = prefs.getString("longitude", null);
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            Location location = new Location("setting");
            location.setLatitude(Double.parseDouble(latitude.trim()));
            location.setLongitude(Double.parseDouble(longitude.trim()));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // no location permission: reported as error 12
        }
        return null;
    }
}
