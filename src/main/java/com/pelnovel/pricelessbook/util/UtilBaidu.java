package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates the device with Baidu's location client, in Baidu's coordinates (bd09ll), as the
 * Baidu maps expect them.
 */
public class UtilBaidu {
    Context mContext;
    LocationClient mLocationClient;

    public UtilBaidu(Context context) {
        this.mContext = context;
    }

    /**
     * True when the system may locate at all, by GPS or by network. When false, callers send the
     * user to the location settings. Without a context (a screen already gone) nothing can locate.
     */
    public boolean isLocationEnabled() {
        LocationManager manager = mContext == null ? null : (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts locating; the listener gets each fix, or null when none could be had. A request
     * still running is stopped first.
     */
    public void requestLocation(BDLocationListener listener) {
        stopRequest();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(listener);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public void stopRequest() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * A listener of one UtilBaidu; subclasses call stop() once they have the fix they need.
     */
    public static class MyBDLocationListener implements BDLocationListener {
        UtilBaidu mUtilBaidu;

        public MyBDLocationListener(UtilBaidu utilBaidu) {
            this.mUtilBaidu = utilBaidu;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
        }

        /**
         * Stops the location request this listener was given to.
         */
        public void stop() {
            mUtilBaidu.stopRequest();
        }
    }
}
