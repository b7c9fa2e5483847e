package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * Stand-in for the Baidu map demo's WalkingRouteOverlay: puts the start and end markers of a
 * walking route on a map and centres the map between them. Subclasses choose the marker icons.
 */
public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        if (routeLine == null)
            return;
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting()).icon(getStartMarker()));
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal()).icon(getTerminalMarker()));
    }

    public void zoomToSpan() {
        if (routeLine == null)
            return;
        LatLng start = routeLine.getStarting();
        LatLng end = routeLine.getTerminal();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2)));
    }

    /**
     * @return the icon of the start marker, null for the default one
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * @return the icon of the end marker, null for the default one
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public boolean onMarkerClick(MarkerOptions marker) {
        return false;
    }
}
