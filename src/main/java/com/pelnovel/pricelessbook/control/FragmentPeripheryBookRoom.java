/*
 * Shows a pull-to-refresh list of nearby book rooms, paged from the server by the device's
 * location. initializingData runs only while the list is empty, and it gates loading in turn:
 * location service on, location permission held, then the adapter's own load. Each paged load goes
 * through MyAdapter.loadingPageData, which gets one location fix and then runs MyAsyncTask to
 * fetch and deserialize a page. The fields location, mUtilBaidu, searchKey and listData are shared
 * between the fragment, the adapter and its task.
 */
package com.pelnovel.pricelessbook.control;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityBookRoom;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomSearch;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookRoomSearch;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentPeripheryBookRoom extends Fragment implements PermissionManager.PermissionListener {
	public static final String TAG = "FragmentPeripheryBookRoom";
	/**
	 * Builds the fragment and attaches the given bundle as its arguments.
	 */
	public static FragmentPeripheryBookRoom instance(Bundle arg){
		FragmentPeripheryBookRoom fragment = new FragmentPeripheryBookRoom();
		fragment.setArguments(arg);
		return fragment;
	}
	FragmentPeriphery fragmentPeriphery;
	ActivityMain activity;
	MyViewFrameLayoutPullRefreshListView mPullRefreshListView;
	MyAdapter mAdapter;
	View rootView;
	ListView mListView;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	UtilBus utilBus;
	/**
	 * Stays null until a fix arrives, so every page load before that tries to get a location
	 * first.
	 */
	BDLocation location;
	/**
	 * Is non-null only while a location request is pending, and loadingPageData uses it to refuse
	 * to start a second one.
	 */
	UtilBaidu mUtilBaidu;
	String searchKey;
	/**
	 * The same list backs the adapter and the click handler, so a click position indexes straight
	 * into it.
	 */
	List<BookRoomSearch> listData = new ArrayList<BookRoomSearch>();
	PermissionManager permissionManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionManager = PermissionManager.getInstance();
		activity = (ActivityMain) getActivity();
		// Injection must come before utilBus.register, because utilBus is an injected field and
		// would still be null without it.
		activity.getAppComponent().injectComponent(this);
		fragmentPeriphery = (FragmentPeriphery) activity.getSupportFragmentManager().findFragmentByTag("FragmentPeriphery");
		utilBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the adapter and list are built only
		// once per fragment instance.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.page_periphery_book, container, false);
			mPullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
			mListView = mPullRefreshListView.getRefreshableView();
			mAdapter = new MyAdapter(mPullRefreshListView, listData);
			mPullRefreshListView.setPullRefreshAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BookRoomSearch bookRoom = listData.get(position);
					// A null book count counts as an empty room, so the alert is shown instead of
					// opening the room.
					if(bookRoom.getCountBook() != null && bookRoom.getCountBook() >=1){
						Bundle arg = new Bundle();
						arg.putString("com.dalvoro.framework.common.ID", bookRoom.getUserId());
						activity.startActivity(ActivityBookRoom.class, arg);
					}else {
						activity.alert("他的书房还没有藏书" );
					}
				}
			});
		}
		// The cached view may still be attached to an earlier container, and a view cannot be
		// added to a second parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	public void initializingData(){
		if(listData.isEmpty()){
			UtilBaidu utilBaidu = new UtilBaidu(getActivity());
			if(!utilBaidu.isLocationEnabled()){
				activity.confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
					@Override
					public boolean onClickConfirmNegative(View view) {
						// Choosing not to enable location still loads the list, but without
						// coordinates, since loadingPageData will find the service off.
						activity.postDelay(new Runnable() {
							@Override
							public void run() {
								mAdapter.initializingData();
							}
						});
						return true;
					}
					@Override
					public boolean onClickConfirmPositive(View view) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// the result comes back through myOnActivityResult with request code 5
						activity.startActivityForResult(intent, 5);
						return true;
					}
				});
			}else if(!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)){
				// The answer returns through onRequestPermissionsResult; granted then calls
				// initializingData again to recheck everything.
				permissionManager.requestPermission(1,getActivity(), Constants.PERMISSION_LOCATION);
			}else {
				mAdapter.initializingData();
			}
		}
	}
	/**
	 * 搜索
	 */
	public void onClickSearch(View v){
		activity.startActivity(ActivityBookRoomSearch.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public  void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so initializingData reruns its checks and shows the dialog
		// again if location is still off.
		if(requestCode == 5){
			activity.postDelay(new Runnable() {
				@Override
				public void run() {
					initializingData();
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The manager decides the outcome and calls back granted, denied or alwaysDenied on this
		// fragment.
		permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
	}

	@Override
	public void granted(int requestCode) {
		initializingData();
	}

	@Override
	public void denied(int requestCode) {
		Toast.makeText(getActivity(),"应用已被拒绝授权",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void alwaysDenied(int requestCode) {
		Toast.makeText(getActivity(),"应用已被拒绝授权",Toast.LENGTH_SHORT).show();
	}

	class MyAdapter extends PullRefreshAdapter<BookRoomSearch> {

		public MyAdapter(ViewFrameLayoutPullRefresh viewPullListview, List<BookRoomSearch> list) {
			super(viewPullListview, list);
		}
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Once a fix is known, every later page goes straight to the request.
			if(location != null){
				activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
			}else {
				// A page load made while a fix is pending returns here without fetching anything.
				if(mUtilBaidu != null){
					return;
				}
				mUtilBaidu = new UtilBaidu(getActivity());
				if(!mUtilBaidu.isLocationEnabled()){
					// Clearing the guard lets a later load try again, and this page is fetched
					// without coordinates.
					mUtilBaidu = null;
					activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
					MyToast.send(activity, "当前位置不可用 获取附近图书失败");
					return;
				}
				mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu){
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						// The listener stops after the first callback. Even a null fix still
						// triggers the fetch, and location stays null, so the next page retries.
						super.stop();
						mUtilBaidu = null;
						if(bdLocation == null){
							//如果定位不可用没有权限
							MyToast.send(activity, "当前位置不可用 获取附近图书失败");
						}
						location = bdLocation;
						activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
					}
				});
			}
		}
		class MyAsyncTask extends RequestAsyncTask {
			int currentPage;
			int pageSize;
			List<BookRoomSearch> rooms;
			public MyAsyncTask(int currentPage,int pageSize) {
				this.currentPage = currentPage;
				this.pageSize = pageSize;
			}
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBookRoom request = new RequestBookRoom(activity);
				try{
					// With no fix, longitude and latitude are sent as null.
					HttpResponse response = request.getBookRoomNearby((location == null ? null : location.getLongitude())
							, location == null ? null : location.getLatitude(), currentPage, pageSize, searchKey);
					if(response.isSuccess()){
						// rooms is set only on success; any thrown exception becomes an exception
						// response instead.
						rooms = mJSONSerializer.deSerialize(response.getJsonDataList("PeripheryBookHomeList")
								, BookRoomSearch.class);
					}
					return response;
				}catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
			@Override
			protected void onPostExecute(HttpResponse response) {
				// Runs on the UI thread and hands either the page or the error to the pull-refresh
				// adapter.
				if(response.isSuccess()){
					mAdapter.onLoadingSuccess(rooms);
				}else{
					activity.sendTop(response);
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_periphery_bookroom , parent ,false);
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BookRoomSearch item = (BookRoomSearch) getItem(position);
			// The item is kept under its own tag key, while the plain tag holds the view holder.
			convertView.setTag(R.id.id_value, item);
			// The placeholder is set first so a recycled row never shows the previous face. When
			// there is no image, the old load is cancelled so it cannot land later.
			holder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
			if(item.getFaceImage() != null){
				activity.getImageLoader().displayImage(Util.wrapImageUrl(item.getFaceImage()), holder.imageFace);
			}else {
				activity.getImageLoader().cancelDisplayTask(holder.imageFace);
			}
			holder.textName.setText(getTitle(item));
			holder.textCount.setText(String.format("藏书量 %1$d", item.getCountBook() == null ? 0 : item.getCountBook()));
			holder.textDistance.setText(item.getDistanceName());
			return convertView;
		}
		/**
		 * Its fields are filled by Injector.injecting from the view ids in their InjectId
		 * annotations.
		 */
		class ViewHolder{
			@InjectId(id = R.id.id_1)
			ImageView imageFace;
			@InjectId(id = R.id.id_2)
			MyFontTextView textName;
			@InjectId(id = R.id.id_3)
			MyFontTextView textCount;
			@InjectId(id = R.id.id_5)
			MyFontTextView textDistance;
		}
		/**
		 * Joins the name and the node and greys the node part. For example, name "Ann" and node
		 * "East" give "Ann - East", with grey from index 3 to 10. With no name the text is " -
		 * East", grey from 0.
		 */
		CharSequence getTitle(BookRoomSearch item){
			StringBuffer title  = new StringBuffer();
			if(item.getName() != null){
				title.append(item.getName());
			}
			if(item.getNode() != null){
				title.append(" - ").append(item.getNode());
			}
			SpannableString str = new SpannableString(title.toString());
			if(item.getNode() != null){
				str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)),
						item.getName() == null ? 0 : item.getName().length()
						, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return str;
		}
	}
}
