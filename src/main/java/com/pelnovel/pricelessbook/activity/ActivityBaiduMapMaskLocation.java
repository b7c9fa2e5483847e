/*
 * Shows a Baidu map for a target location passed in the launching intent and marks it there, or
 * centers on the device's own position when no coordinates are passed. When the route flag is set,
 * it also draws a walking route from the device's position to the target. onCreate reads the
 * extras and builds the view. It then runs initializingData only after location services are on,
 * through a confirm dialog and the settings screen (request code 5), and only after the location
 * permission is held, through PermissionManager (request code 1, answered by granted). In route
 * mode, a one-shot location fix starts a walking RoutePlanSearch. Its result draws the overlay and
 * then starts a LocationClient that feeds MyLocationListenner every 60000 ms. onDestroy nulls
 * mMapView, which every location callback checks before touching the map, and stops both location
 * sources.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;

public class ActivityBaiduMapMaskLocation extends BaseActivity implements PermissionManager.PermissionListener {

    /**
     * Helper behind the one-shot location requests; initializingData or requestBaiduLocation
     * assign it so that onDestroy can stop the pending request.
     */
    UtilBaidu mUtilBaidu;
    BaiduMap mBaiduMap;
    MapView mMapView;

    /**
     * False when the extras are missing or lack the key, because getBoolean defaults to false;
     * only true enables the walking route.
     */
    boolean showRouteOverlay;
    /**
     * Boxed so that null can mean no target was passed; both coordinates must be non-null before
     * any target is shown.
     */
    Double latitude;
    Double longitude;
    String address;
    MyFontTextView textTopRight;

// 位置
    LocationClient mLocClient;
    /**
     * Registered on mLocClient only after a walking route result has arrived, to keep the location
     * layer updated.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Taken first so that onRequestPermissionsResult can forward answers to it.
        permissionManager = PermissionManager.getInstance();

        // With no extras, address and both coordinates stay null and showRouteOverlay stays false,
        // so initializingData falls through to requestBaiduLocation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            address = bundle.getString(Constants.EXTRA_PARAM.BAIDU_ADDRESS);// 接收传递的值
            // latitude and longitude stay null when their keys are missing, so extras without
            // coordinates fall back to the current location.
            latitude = bundle.containsKey("com.dalvoro.framework.common.PARAM_0") ? bundle.getDouble("com.dalvoro.framework.common.PARAM_0") : null;
            longitude = bundle.containsKey("com.dalvoro.framework.common.PARAM_1") ? bundle.getDouble("com.dalvoro.framework.common.PARAM_1") : null;
            showRouteOverlay = bundle.getBoolean(Constants.EXTRA_PARAM.BAIDU_ROUTE_OVERLAY);
        }

        // Must run before initializingData, which relies on mMapView and mBaiduMap being set here.
        initializingView();

        // This local helper is only used to ask whether location services are on.
        UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
        if (!mUtilBaidu.isLocationEnabled())
            confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNegative(View v) {

                    // Declining still loads the map, running initializingData through postDelay
                    // instead of directly inside the dialog callback.
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            initializingData();
                        }
                    });
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View v) {
                    // Request code 5 is the one onActivityResult waits for; the result code is
                    // never read, so data loads whether or not the user turned location on.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
                    return true;
                }
            });
        else {
            // With no permission, nothing loads until PermissionManager reports back; only granted
            // calls initializingData, while both denial callbacks just toast.
            if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)) {
                permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
            } else
                initializingData();
        }
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_baidumap_mask_localtion);

        textTopRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);

        mMapView = (MapView) findViewById(R.id.MapView);
        // Every later map call goes through this BaiduMap taken from the view.
        mBaiduMap = mMapView.getMap();
    }

    @Override
    protected void initializingData() {

        /*取得传递值*/
        if (latitude != null && longitude != null) {
            // The target is shown at zoom 14 with a fixed accuracy of 1000 and direction 100, then
            // animated to the center and pinned with the icon_gcoding marker.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(1000)
                    .direction(100)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
            mBaiduMap.setMyLocationData(locData);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            mBaiduMap.animateMapStatus(u);

            LatLng point = new LatLng(latitude, longitude);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            MarkerOptions options = new MarkerOptions().position(point).icon(bd);
            // On a successful route, mBaiduMap.clear() removes this marker, and the overlay's own
            // end markers take its place.
            mBaiduMap.addOverlay(options);

            // The title is only replaced when an address was passed; a single line keeps a long
            // address from wrapping the toolbar.
            if (address != null) {
                MyFontTextView title = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
                title.setSingleLine(true);
                title.setText(address);
            }

            // Without the route flag, the screen stays a static pin on the target.
            if (!showRouteOverlay)
                return;


            // Stored in the field so that onDestroy can stop this request if the activity closes
            // first.
            mUtilBaidu = new UtilBaidu(getApplicationContext());
            mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    super.onReceiveLocation(location);
                    // mMapView is null once onDestroy has run, so a late fix is ignored; a null
                    // fix shows the location error instead.
                    if (location != null && mMapView != null) {

                        // Kept in a field because the walking result callback reads it again for
                        // the location layer after the search returns.
                        myLocation = location;
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));

                        /* 路径规划 */
                        final RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
                        // Only walkingSearch is ever issued on mSearch, so onGetWalkingRouteResult
                        // is the one callback with a body.
                        OnGetRoutePlanResultListener listener = new MyOnGetRoutePlanResultListener(mSearch) {

                            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                                //获取步行线路规划结果
                                if (mMapView == null) {
                                    // The activity is gone, so the search is released without
                                    // touching the map.
                                    mSearch.destroy();
                                    return;
                                }
                                // This toast fires for a null result and for every error code;
                                // only the ambiguous-address case below stops here.
                                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                                    toast("抱歉，未找到路线结果.");
                                }
                                // An ambiguous address has already shown the first toast; the search
                                // is destroyed and this return skips keeping the screen on and
                                // enabling the location layer.
                                if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                                    toast("抱歉，无法获取路线.");
                                    mSearch.destroy();
                                    return;
                                } else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                                    // Clears the target marker, then draws the first returned
                                    // route line, lets the overlay take marker clicks and zooms
                                    // the map so the whole route fits.
                                    mBaiduMap.clear();
                                    WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
                                    mBaiduMap.setOnMarkerClickListener(overlay);
                                    overlay.setData(result.getRouteLines().get(0));
                                    overlay.addToMap();
                                    overlay.zoomToSpan();
                                }


                                // Reached after success and after any error other than an
                                // ambiguous address, so the location layer starts even when no
                                // route was drawn.
                                mSearch.destroy();
                                // Keeps the screen awake while the map follows the user along the
                                // route.
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                // 开启定位图层
                                MyLocationData locData = new MyLocationData.Builder()
                                        .accuracy(myLocation.getRadius())
                                        .direction(100)
                                                // 此处设置开发者获取到的方向信息，顺时针0-360
                                        .latitude(myLocation.getLatitude())
                                        .longitude(myLocation.getLongitude())
                                        .build();

                                // The layer is enabled before data and configuration are set;
                                // FOLLOWING mode with direction on and a null custom marker keeps
                                // the map centered on the user using the default icon.
                                mBaiduMap.setMyLocationEnabled(true);
                                mBaiduMap.setMyLocationData(locData);
                                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
                                mBaiduMap.setMyLocationConfigeration(config);
                                // A new client is made for each walking result, and the field
                                // keeps the latest one for onDestroy to stop.
                                mLocClient = new LocationClient(getActivity());
                                mLocClient.registerLocationListener(myListener);
                                LocationClientOption option = new LocationClientOption();
                                option.setOpenGps(true);// 打开gps
                                option.setCoorType("bd09ll"); // 设置坐标类型
                                // Sets a 60000 ms span, so myListener receives a new fix about
                                // once a minute.
                                option.setScanSpan(60000);

                                mLocClient.setLocOption(option);
                                mLocClient.start();
                            }

                            public void onGetTransitRouteResult(TransitRouteResult result) {
                                // 获取公交换乘路径规划结果
                            }

                            @Override
                            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                            }

                            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                                //获取驾车线路规划结果
                            }

                            public void onGetIndoorRouteResult(IndoorRouteResult result) {
                                //获取室内线路规划结果
                            }

                            public void onGetBikingRouteResult(BikingRouteResult result) {
                            }

                        };

                        mSearch.setOnGetRoutePlanResultListener(listener);
                        // The start node is the fix just received, and the end node is the passed
                        // target; the search answers asynchronously in onGetWalkingRouteResult.
                        PlanNode stNode = PlanNode.withLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                        PlanNode enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));

                    } else
                        sendBroadcastToast(getString(R.string.string_error_request_location));
                }
            });

        } else
            requestBaiduLocation();
    }

    /**
     * 标题重新设置位置
     *
     * @param v
     */
    @Override
    public void toolbarTitleOnclick(View v) {

        // Tapping the title recenters on the target with the same zoom and location data as the
        // first display, without adding another marker; it does nothing when no target was passed.
        if (latitude != null && longitude != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(1000)
                    .direction(100)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
            mBaiduMap.setMyLocationData(locData);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            mBaiduMap.animateMapStatus(u);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the location settings screen (code 5) reloads data; any other
        // request code is ignored.
        if (requestCode == 5)
            postDelay(new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity and resumed before it as well, keeping the
        // map's lifecycle in step.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager decides the outcome and calls granted, denied or alwaysDenied on this
        // activity.
        permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, ActivityBaiduMapMaskLocation.this);
    }

    @Override
    public void granted(int requestCode) {
        // The only permission request here uses code 1, so requestCode is not checked.
        initializingData();
    }

    @Override
    public void denied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alwaysDenied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is nulled right after being destroyed, and the location callbacks test this
        // null before using the map.
        mMapView.onDestroy();
        mMapView = null;

        // Stays null when initializingData never ran.
        if (mUtilBaidu != null)
            mUtilBaidu.stopRequest();

        // Only set once a walking route result has arrived.
        if (mLocClient != null)
            mLocClient.stop();
        super.onDestroy();
    }

    /**
     * Used when no target was passed: one fix centers the map at zoom 14, with accuracy taken from
     * the fix's radius.
     */
    void requestBaiduLocation() {

        mUtilBaidu = new UtilBaidu(getApplicationContext());
        mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {

            @Override
            public void onReceiveLocation(BDLocation location) {
                super.onReceiveLocation(location);
                if (location != null && mMapView != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(100)
                                    // 此处设置开发者获取到的方向信息，顺时针0-360
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .build();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
                    mBaiduMap.setMyLocationData(locData);

                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    mBaiduMap.animateMapStatus(u);
                } else
                    sendBroadcastToast(getString(R.string.string_error_request_location));
            }
        });
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            // Only the location data is updated, with no recentering; the FOLLOWING configuration
            // moves the map.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Holds the search it belongs to; subclasses supply the result callbacks.
     */
    abstract class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {
        RoutePlanSearch routePlanSearch;

        public MyOnGetRoutePlanResultListener(RoutePlanSearch routePlanSearch) {
            this.routePlanSearch = routePlanSearch;
        }
    }

    /**
     * Swaps the route's start and end markers for the icon_st and icon_en drawables.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }

    /**
     * Last fix from the route-mode request; it stays null until that request returns a location.
     */
    BDLocation myLocation;
}
