package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the state set on the map (zoom, centre, the
 * location layer and its data, the overlays), which nothing renders, and turns the taps on its
 * {@link MapView} into points for the map click listener.
 */
public class BaiduMap {

    private float zoom = 12;
    private LatLng center;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null)
            zoom = update.zoom;
        if (update.target != null)
            center = update.target;
    }

    /** No animation here: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (myLocationEnabled && myLocationConfiguration != null
                && myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL && data != null)
            center = new LatLng(data.latitude, data.longitude);
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap on the map, dx and dy pixels from its centre, reaches the map click listener as the
     * point there (at 256 pixels for the world's width at zoom 0, doubling with each level). Nothing
     * happens while the map has no centre yet.
     */
    void tap(float dx, float dy) {
        if (onMapClickListener == null || center == null)
            return;
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        double latitude = center.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(center.latitude));
        onMapClickListener.onMapClick(new LatLng(Math.max(-85, Math.min(85, latitude)), center.longitude + dx * degreesPerPixel));
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);

        /**
         * @return true when the click was handled
         */
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {

        /**
         * @return true when the click was handled
         */
        boolean onMarkerClick(MarkerOptions marker);
    }
}
