package com.pelnovel.pricelessbook.common;

import android.Manifest;

/**
 * Keys of the extras the screens pass to each other, and the permission groups they ask for.
 * The database names are in model.Constants, the server in net.Constants.
 */
public class Constants {
    /**
     * Fine and coarse location, asked for together before every location request.
     */
    public static final String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Bundle and Intent extra keys.
     */
    public static class EXTRA_PARAM {
        /** String: the ISBN of a book. */
        public static final String ISBN = "com.pelnovel.pricelessbook.common.ISBN";
        /** String: a label name or a city name. */
        public static final String NAME = "com.pelnovel.pricelessbook.common.NAME";
        /** Parcelable: a com.baidu.mapapi.model.LatLng (a BDLocation when only shown). */
        public static final String BAIDU_LOCATION = "com.pelnovel.pricelessbook.common.BAIDU_LOCATION";
        /** String: the address text of BAIDU_LOCATION. */
        public static final String BAIDU_ADDRESS = "com.pelnovel.pricelessbook.common.BAIDU_ADDRESS";
        /** boolean: draw the walking route from the device to the shown place. */
        public static final String BAIDU_ROUTE_OVERLAY = "com.pelnovel.pricelessbook.common.BAIDU_ROUTE_OVERLAY";
    }
}
