package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontEditText;

/**
 * Picks a place on a Baidu map and hands it back: the point tapped on the map (at first the one
 * passed in BAIDU_LOCATION, a LatLng or a BDLocation, else the device's position) and the address
 * typed for it (at first BAIDU_ADDRESS). The toolbar's right button returns both, the point as a
 * LatLng, with RESULT_OK.
 */
public class ActivityBaiduMapChoseLocation extends BaseActivity {

	MapView mMapView;
	BaiduMap mBaiduMap;
	MyFontEditText editAddress;
	UtilBaidu mUtilBaidu;

	/** The point chosen, null until there is one. */
	LatLng location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Parcelable parcelable = bundle.getParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION);
			if (parcelable instanceof LatLng) {
				location = (LatLng) parcelable;
			} else if (parcelable instanceof BDLocation) {
				location = new LatLng(((BDLocation) parcelable).getLatitude(), ((BDLocation) parcelable).getLongitude());
			}
			String address = bundle.getString(Constants.EXTRA_PARAM.BAIDU_ADDRESS);
			if (address != null) {
				editAddress.setText(address);
			}
		}

		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_baidumap_chose_location);

		editAddress = (MyFontEditText) findViewById(R.id.id_0);
		mMapView = (MapView) findViewById(R.id.MapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				location = point;
				showLocation();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// A named place also gives its name as the address.
				location = poi.getPosition();
				editAddress.setText(poi.getName());
				showLocation();
				return true;
			}
		});
	}

	@Override
	protected void initializingData() {
		if (location != null) {
			showLocation();
		} else {
			requestLocation();
		}
	}

	/**
	 * Moves the choice to the device's position.
	 */
	public void onClickLocation(View view) {
		postEnable(view);
		requestLocation();
	}

	void requestLocation() {
		if (mUtilBaidu == null) {
			mUtilBaidu = new UtilBaidu(getApplicationContext());
		}
		mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				super.onReceiveLocation(bdLocation);
				// One fix is enough.
				stop();
				// mMapView is null once the activity is destroyed.
				if (mMapView == null) {
					return;
				}
				if (bdLocation == null) {
					sendBroadcastToast(getString(R.string.string_error_request_location));
					return;
				}
				location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				showLocation();
			}
		});
	}

	/**
	 * Marks the chosen point and centres the map on it.
	 */
	void showLocation() {
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(location));
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		postEnable(v);
		if (location == null) {
			alert("请在地图上选择位置");
			return;
		}
		Intent data = new Intent();
		data.putExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
		data.putExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS, editAddress.getText().toString().trim());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mUtilBaidu != null) {
			mUtilBaidu.stopRequest();
		}
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
