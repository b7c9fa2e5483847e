package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device: there is no positioning here).
 * After {@link #start()} it reports, on the main thread, the position given by the system
 * properties {@code stub.location.lat} and {@code stub.location.lng}, or null (no fix) when they
 * are unset or unreadable; it repeats every scan span when that is at least one second, until
 * {@link #stop()}.
 */
public class LocationClient {

    private static final String PROPERTY_LATITUDE = "stub.location.lat";
    private static final String PROPERTY_LONGITUDE = "stub.location.lng";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners))
                listener.onReceiveLocation(location);
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static BDLocation readLocation() {
        String lat = System.getProperty(PROPERTY_LATITUDE);
        String lng = System.getProperty(PROPERTY_LONGITUDE);
        if (lat == null || lng == null)
            return null;
        try {
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lng.trim()));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
