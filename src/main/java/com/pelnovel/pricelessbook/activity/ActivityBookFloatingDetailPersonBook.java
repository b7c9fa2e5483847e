/*
 * Shows the books that one user has floated, fetched together with the device's Baidu location. On
 * create, the activity reads the user id from the intent extras and builds the pull-refresh list.
 * It then asks for location services to be switched on, requests the location permission, or loads
 * at once. Loading gets a location once and caches it, then asks the adapter to load. The
 * adapter's background task sends longitude, latitude and user id, deserializes the
 * "userDriftBookList" array and hands the books back on the UI thread. Tapping a row opens a book
 * screen, and an OK result from that screen reloads the list.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.PersonBookFloating;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookFloatingDetailPersonBook extends BaseActivity implements PermissionManager.PermissionListener {

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;

	MyAdapter mAdapter;

	/**
	 * Shared by the adapter, which fills it, and by the row click listener, which indexes it by
	 * list position.
	 */
	List<MyBook> listData = new ArrayList<MyBook>();

	PermissionManager permissionManager;

	String userId;

	/**
	 * Filled by the first location callback and reused by every later load, so the device is asked
	 * for a location only once.
	 */
	BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		permissionManager = PermissionManager.getInstance();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null when the intent has no extras, and is then sent unchanged with the
			// request.
			userId = bundle.getString("com.dalvoro.framework.common.ID");
		}

		initializingView();

		UtilBaidu utilBaidu = new UtilBaidu(getActivity());
		if (!utilBaidu.isLocationEnabled()) {
			// The positive button opens the system location settings under request code 5, and the
			// reload for that code happens in onActivityResult. The negative button loads anyway,
			// after a post delay.
			confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {

				@Override
				public boolean onClickConfirmPositive(View v) {
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);

					return true;
				}

				@Override
				public boolean onClickConfirmNegative(View v) {
					postDelay(new Runnable() {

						@Override
						public void run() {
							initializingData();
						}
					});

					return true;
				}
			});
		} else {
			if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)) {
				// Request code 1; the answer comes back through onRequestPermissionsResult to
				// granted, denied or alwaysDenied.
				permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
			} else {
				initializingData();
			}
		}
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_floating_detail_person_book);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// A page size of Integer.MAX_VALUE makes the adapter treat the whole result as a single
		// page.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyBook data = listData.get(position);

				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", data.getBookId());
				// Request code 17446 is matched in onActivityResult, where only an OK result
				// triggers a reload.
				startActivity(ActivityBookRoomBookSearchInfo.class, 17446, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		if (location == null) {
			// Kept in a field so onDestroy can stop the location request.
			mUtilBaidu = new UtilBaidu(getActivity());
			mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {

				@Override
				public void onReceiveLocation(BDLocation location) {
					super.onReceiveLocation(location);

					ActivityBookFloatingDetailPersonBook.this.location = location;

					// The adapter load starts only after a location arrives, so the list stays
					// empty until the first fix.
					mAdapter.initializingData();
				}
			});
		} else {
			mAdapter.initializingData();
		}
	}

	class MyAdapter extends PullRefreshAdapter<MyBook> {

		class MyAsyncTask extends RequestAsyncTask {

			// 返回数据
			HttpResponse response;
			List<MyBook> books;

			int page;
			int pageSize;

			public MyAsyncTask(int page, int pageSize) {
				this.page = page;
				this.pageSize = pageSize;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBookFloating requestBookFloating = new RequestBookFloating(getActivity());

				try {
					// With no location, null coordinates are sent and the user id alone drives the
					// request.
					Double longitude = location == null ? null : location.getLongitude();
					Double latitude = location == null ? null : location.getLatitude();

					response = requestBookFloating.getUserBookFloating(longitude, latitude, userId);
					// books is set only on success, and onPostExecute reads it only on that
					// branch.
					if (response.isSuccess()) {
						books = getJSONSerializer().deSerialize(response.getJsonDataList("userDriftBookList"),
								MyBook.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the request or the parsing is wrapped in a response, so
					// the error is reported through the same onPostExecute path.
					response = HttpResponse.createException(e);
				}

				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(books);
				} else {
					MyToast.sendTop(getActivity(), result);
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}

		public MyAdapter(ViewFrameLayoutPullRefresh view, List<MyBook> data) {
			super(view, data);
		}

		@Override
		public void loadingPageData(int currentPageIndex, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPageIndex, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			ViewHolder mViewHolder;
			View view = convertView;
			if (view == null) {
				mViewHolder = new ViewHolder();

				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_floating_detail, parent, false);

				Injector.injecting(mViewHolder, view);

				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			MyBook data = (MyBook) getItem(position);
			// The placeholder is set before loading so a recycled row never keeps the previous
			// book's cover. When there is no cover, the pending load for this view is cancelled so
			// an older request cannot fill it later.
			mViewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
			if (data.bookFace != null) {
				getImageLoader().displayImage(Util.wrapImageUrl(data.bookFace), mViewHolder.imageFace);
			} else {
				getImageLoader().cancelDisplayTask(mViewHolder.imageFace);
			}
			mViewHolder.textName.setText(getTitle(data));
			mViewHolder.textInfo.setText(getInfo(data));
			mViewHolder.textDistance.setText(data.getDistanceName());
			mViewHolder.textStatus.setText(data.getFloatStatusName());

			// The purchase label appears only for a positive price; a null or zero price hides it
			// with GONE.
			if (data.getSalePrice() != null && data.getSalePrice() > 0) {
				mViewHolder.textSale.setVisibility(View.VISIBLE);
				mViewHolder.textSale.setText(String.format("¥%1$s购买", getUtilString().formatPriceZero(data.getSalePrice())));
			} else {
				mViewHolder.textSale.setVisibility(View.GONE);
			}

			return view;
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageFace;

			@InjectId(id = R.id.id_1)
			MyFontTextView textName;

			@InjectId(id = R.id.id_2)
			MyFontTextView textInfo;

			@InjectId(id = R.id.id_3)
			MyFontTextView textDistance;

			@InjectId(id = R.id.id_4)
			MyFontTextView textSale;

			@InjectId(id = R.id.id_5)
			MyFontTextView textStatus;
		}

		CharSequence getTitle(MyBook data) {
			StringBuffer value = new StringBuffer();

			if (data.bookName != null) {
				value.append(data.bookName);
			}

			return value;
		}

		/**
		 * A separator is appended whenever the text so far is non-empty, even if the next field is
		 * null. For example, rent 0, rent days 30, deposit null and sex null give "免费", then "免费 |
		 * 期限 30天", then " | " twice more.
		 */
		CharSequence getInfo(PersonBookFloating data) {
			StringBuffer value = new StringBuffer();

			if (data.getRentPrice() != null) {
				value.append(data.getRentPrice() > 0 ? String.format("借阅 ¥%1$s", getUtilString().formatPriceZero(data.getRentPrice()))
						: "免费");
			}
			value.append(value.length() > 0 ? " | " : "");
			if (data.getBookRentDay() != null) {
				value.append(data.getBookRentDay() > 0 ? String.format("期限 %1$d天", data.getBookRentDay()) : "无限期");
			}
			value.append(value.length() > 0 ? " | " : "");
			if (data.getRentDeposit() != null) {
				value.append(data.getRentDeposit() > 0 ? String.format("押金 ¥%1$s", getUtilString().formatPriceZero(data.getRentDeposit()))
						: "无押金");
			}
			value.append(value.length() > 0 ? " | " : "");
			if (data.getRenterSex() != null) {
				// A non-null value other than the male or female constant shows as unrestricted.
				value.append(data.getRenterSex().equals(PersonBookFloating.RENT_SEX_MALE) ? "限男性" : (data.getRenterSex().equals(PersonBookFloating.RENT_SEX_FEMALE) ? "限女性" : "不限"));
			}

			return value.toString();
		}
	}

	@JSONEntity
	public static class MyBook extends PersonBookFloating {
		/**
		 * Field names map the server's JSON keys onto this subclass; bookFace and bookName are
		 * read directly by the adapter.
		 */
		@JSONField(name = "bookCover")
		String bookFace;

		/**
		 * 描述
		 */
		@JSONField(name = "bookSynopsis")
		private String description;

		@JSONField(name = "status", type = 5)
		private Integer bookFloatStatus;

		@JSONField(name = "bookName")
		String bookName;

		@Override
		public String getFloatStatusName() {
			// Status 1 and status 2 have labels; null and any other value give the unknown label.
			if (bookFloatStatus == null) {
				return "未知";
			} else {
				switch (bookFloatStatus) {
					case 1:
						return "可借";
					case 2:
						return "在读";
					default:
						return "未知";
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 17446:
				// Cancelling or backing out of the book screen leaves the list as it is.
				if (resultCode != RESULT_OK) {
					return;
				}

				// Passes OK on to this activity's own caller, then reloads using the cached
				// location.
				setResult(RESULT_OK);

				initializingData();

				break;

			case 5:
				// Reloads after returning from settings whether or not location was switched on,
				// because initializingData asks for a location itself.
				postDelay(new Runnable() {

					@Override
					public void run() {
						initializingData();
					}
				});

				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The manager decides which listener method to call from the grant results, passing this
		// activity as the listener.
		permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
	}

	@Override
	public void granted(int requestCode) {
		initializingData();
	}

	@Override
	public void denied(int requestCode) {
		// When permission is refused nothing is loaded, so the list stays empty.
		Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void alwaysDenied(int requestCode) {
		Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// mUtilBaidu is null unless initializingData started a location request.
		if (mUtilBaidu != null) {
			mUtilBaidu.stopRequest();
		}
	}

	UtilBaidu mUtilBaidu;

}
