/*
 * Shows nearby floating book rooms of the education type in a pull-to-refresh list, loaded page by
 * page with the device location and an optional category filter. Loading starts in
 * initializingData. If location services are off, a dialog either opens the location settings,
 * which rerun the check on return through request code 5, or loads anyway. Otherwise a missing
 * location permission is requested first, and granted() starts the load. The list adapter caches
 * the first location fix in the shared location field, and its request task reads the category and
 * subCategory fields that the filter dialog writes.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.FloatBookSearch;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取教育类型的漂流书房
 */
public class ActivityBookFloatingEducation extends BaseActivity implements PermissionManager.PermissionListener {
	/**
	 * Backs MyAdapter and is indexed directly by the item click handler, so it must stay the same
	 * list instance the adapter shows.
	 */
	List<FloatBookSearch> listData;
	/**
	 * Shared by every filter dialog's adapter; it is created once here and refilled by each
	 * category load.
	 */
	List<BookCategory> listCategory;
	MyAdapter mAdapter;
	MyViewFrameLayoutPullRefreshListView pullRefresh;
	/**
	 * Chosen top-level category; null means no category filter.
	 */
	BookCategory category;
	/**
	 * Chosen sub-category of category; getCategoryId prefers it over category.
	 */
	BookCategory subCategory;
	/**
	 * Stays null until a fix arrives; while it is null, each page load asks for the location
	 * again.
	 */
	BDLocation location;

	/**
	 * The lists are allocated here so the adapters built in initializingView never receive null.
	 */
	public ActivityBookFloatingEducation() {
		listData = new ArrayList<>();
		listCategory = new ArrayList<>();
	}

	PermissionManager permissionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initializingData, which uses it for the permission check.
		permissionManager = PermissionManager.getInstance();
		// The view goes first because initializingData and the permission callbacks call mAdapter,
		// which is created there.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_floating_education);
		MyFontTextView id1 = (MyFontTextView) findViewById(R.id.id_1);
		pullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		getUtilBitmap().setRightCompoundDrawable(id1, R.drawable.ic_search_black_24dp, R.color.color_text_white);
		mAdapter = new MyAdapter(pullRefresh, listData);
		pullRefresh.setPullRefreshAdapter(mAdapter);
		pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen with the book id stored under the framework's ID key.
				FloatBookSearch book = listData.get(position);
				if (null == book) return;
				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", book.getBookId());
				startActivity(ActivityBookFloatingDetail.class, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		final UtilBaidu baidu = new UtilBaidu(getActivity());
		if (!baidu.isLocationEnabled()) {
			confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
				@Override
				public boolean onClickConfirmNegative(View view) {
					// Declining still loads the list: with location services off,
					// MyAdapter.loadingPageData sends the request without coordinates and shows a
					// toast.
					postDelay(new Runnable() {
						@Override
						public void run() {
							mAdapter.initializingData();
						}
					});
					return true;
				}

				@Override
				public boolean onClickConfirmPositive(View view) {
					// Request code 5 is matched in onActivityResult, which reruns this whole check
					// when the settings screen returns.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
					return true;
				}
			});
		} else {
			if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)) {
				// Request code 1; the answer comes back through onRequestPermissionsResult to
				// granted, denied or alwaysDenied.
				permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
			} else {
				mAdapter.initializingData();
			}
		}
	}

	public void onClickSearch(View view) {
		startActivity(ActivityBookFloatingSearch.class);
	}

	public void onClickFilter(View view) {
		final DialogCustom mDialog = new DialogCustom(getActivity(), R.style.style_dialog_theme_dalvoro);
		// A new dialog and adapter are built on each call, but both read and write the shared
		// listCategory.
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_selector_category, new LinearLayout(getActivity()), true);
		MyViewFrameLayoutPullRefreshListView pullRefresh = (MyViewFrameLayoutPullRefreshListView) convertView.findViewById(R.id.ViewListViewPullRefresh);

		MyCategoryAdapter adapter = new MyCategoryAdapter(pullRefresh, listCategory);
		adapter.setPageSize(Integer.MAX_VALUE);
		pullRefresh.setPullRefreshAdapter(adapter);
		pullRefresh.getRefreshableView().setOnItemClickListener(new MyOnItemClickListener(adapter, mDialog) {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 1 means the dialog is showing sub-categories of the top-level category
				// already chosen.
				if (adapter.type == 1) {
					BookCategory category = (BookCategory) adapter.getItem(position);
					// The "全部" row is the placeholder the category task inserts at index 0 and it
					// has no id. Here it clears only subCategory, so the list stays filtered by
					// the top-level category.
					if (category.getName().equals("全部")) {
						subCategory = null;
						// postDelay defers the runnable, so the check-mark update below runs
						// before the dialog closes and the list reloads.
						postDelay(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
								mAdapter.initializingData();
							}
						});
					} else {
						subCategory = category;
						postDelay(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
								mAdapter.initializingData();
							}
						});
					}
					adapter.category = category;
					adapter.notifyDataSetChanged();
				} else {
					BookCategory category = (BookCategory) adapter.getItem(position);
					// At the top level, the "全部" row clears both filters, which lists every
					// education book room.
					if (category.getName().equals("全部")) {
						ActivityBookFloatingEducation.this.category = null;
						subCategory = null;
						postDelay(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
								mAdapter.initializingData();
							}
						});
					} else {
						// Picking a top-level category keeps the dialog open and reloads this same
						// adapter, whose task then fetches that category's sub-categories because
						// type is now 1.
						adapter.type = 1;
						ActivityBookFloatingEducation.this.category = category;
						postDelay(new Runnable() {
							@Override
							public void run() {
								adapter.initializingData();
							}
						});
					}
					// getView checks a row's radio button by reference equality with this field.
					adapter.category = category;
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Each dialog opens on the top-level list.
		adapter.type = 0;
		adapter.initializingData();

		TextView textPositive = (TextView) convertView.findViewById(R.id.id_positive);
		textPositive.setOnClickListener(new MyOnClickListener<Object>(mDialog, adapter) {
			@Override
			public void onClick(View view) {
				// The button's dialog comes from the listener's init params. Confirming drops only
				// the sub-category, keeps the top-level choice and reloads the list.
				DialogCustom mDialog = (DialogCustom) getInitParams(0);
				subCategory = null;
				mAdapter.initializingData();
				mDialog.dismiss();
			}
		});
		TextView textNagetive = (TextView) convertView.findViewById(R.id.id_nagetive);
		textNagetive.setOnClickListener(new MyOnClickListener<DialogCustom>(mDialog) {
			@Override
			public void onClick(View view) {
				getInitParams(0).dismiss();
			}
		});

		mDialog.setContentView(convertView);
		// The dialog is sized from the screen: on a 1080x1920 display it is 864 wide and 1152
		// high.
		mDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 8f / 10f));
		mDialog.setHeight((int) (getResources().getDisplayMetrics().heightPixels * 6f / 10f));
		DialogFragment mFragment = DialogGeneratorFragment.newInstance(mDialog);
		// Not cancelable, so it closes only through its buttons or a final choice.
		mFragment.setCancelable(false);
		showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", mFragment);
	}

	/**
	 * Holds the category adapter and dialog as fields, so the anonymous click handler reads
	 * adapter.type and adapter.category through them.
	 */
	abstract class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		MyCategoryAdapter adapter;
		DialogCustom mDialog;

		public MyOnItemClickListener(MyCategoryAdapter adapter, DialogCustom mDialog) {
			this.adapter = adapter;
			this.mDialog = mDialog;
		}
	}

	/**
	 * Category list for the filter dialog. type 0 loads top-level education categories and type 1
	 * loads the sub-categories of category, which also marks the checked row.
	 */
	class MyCategoryAdapter extends PullRefreshAdapter<BookCategory> {
		int type;
		BookCategory category;

		public MyCategoryAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh, List<BookCategory> items) {
			super(viewFrameLayoutPullRefresh, items);
			type = 0;
		}

		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			// The page index and size are ignored, and each load fetches the whole category list
			// in one request.
			executeAsyncTask(new MyAsyncTask(), new String[]{});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_periphery_float_category, parent, false);
			}
			BookCategory mInfo = (BookCategory) getItem(position);
			MyFontTextView id0 = (MyFontTextView) convertView.findViewById(R.id.id_0);
			RadioButton id1 = (RadioButton) convertView.findViewById(R.id.id_1);

			id0.setText(mInfo.getName());
			// Disabled so the radio button only mirrors the selection; taps go to the list row.
			id1.setEnabled(false);
			id1.setChecked(mInfo == category);
			return convertView;
		}

		class MyAsyncTask extends RequestAsyncTask {
			/**
			 * Shadows the activity's listCategory. It is filled on the background thread and
			 * handed to onLoadingSuccess on completion.
			 */
			List<BookCategory> listCategory;

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBookRoom request = new RequestBookRoom(getActivity());
				try {
					// type and category are the adapter's fields as they stand when the task runs.
					// With type 1 but no category, the top-level list is fetched.
					if (type != 0 && category != null) {
						HttpResponse response = request.getSubCategory(category.getId());
						if (response.isSuccess()) {
							listCategory = getJSONSerializer().deSerialize(response.getJsonDataList("listBookCategory"), BookCategory.class);
							if (listCategory != null) {
								// A nameless-id "全部" placeholder goes first, which the click
								// handler uses to clear the filter at either level.
								BookCategory info = new BookCategory();
								info.setName("全部");
								listCategory.add(0, info);
							}
						}
						// A failed response is returned too, so onPostExecute can report the
						// error.
						return response;
					} else {
						HttpResponse response = request.getCategoryEducation();
						if (response.isSuccess()) {
							listCategory = getJSONSerializer().deSerialize(response.getJsonDataList("listEducationBookCategory"), BookCategory.class);
							if (listCategory != null) {
								BookCategory info = new BookCategory();
								info.setName("全部");
								listCategory.add(0, info);
							}
						}
						return response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions become a failed response instead of escaping the background
					// thread.
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					onLoadingSuccess(listCategory);
				} else {
					toastError(result);
					onLoadingFail(result.getException());
				}
			}
		}
	}

	class MyAdapter extends PullRefreshAdapter<FloatBookSearch> {
		public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh, List<FloatBookSearch> items) {
			super(viewFrameLayoutPullRefresh, items);
		}

		/**
		 * Three paths: a cached location loads at once, enabled location services first wait for a
		 * fix, and disabled services load without coordinates.
		 */
		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			if (location != null) {
				executeAsyncTask(new MyAsyncTask(pageIndex, pageSize), new String[]{});
			} else {
				UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
				if (mUtilBaidu.isLocationEnabled()) {
					mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// Stops the listener on its first callback, so each request yields at
							// most one fix.
							super.stop();
							// A null fix restarts the whole load, which requests a location again;
							// this repeats until a fix arrives.
							if (location == null) {
								postDelay(new Runnable() {
									@Override
									public void run() {
										MyAdapter.this.initializingData();
									}
								});
							} else {
								// Cached, so later pages and reloads skip the location request.
								ActivityBookFloatingEducation.this.location = location;
								executeAsyncTask(new MyAsyncTask(pageIndex, pageSize), new String[]{});
							}
						}
					});
				} else {
					executeAsyncTask(new MyAsyncTask(pageIndex, pageSize), new String[]{});
					MyToast.send(getActivity(), "当前位置不可用 获取附近书房失败");
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_periphery_float, parent, false);
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FloatBookSearch mInfo = (FloatBookSearch) getItem(position);

			// A recycled row may still show the previous book's image, so the placeholder is set
			// before the asynchronous load.
			holder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
			getUtilImageLoader().displayImageWrapName(mInfo.getImageFace(), holder.imageFace, R.drawable.shape_color_image_loading);
			holder.textTitle.setText(getTitle(mInfo));
			// A null count shows as 0, giving "数量 0".
			holder.textCount.setText(String.format("数量 %1$d", mInfo.getCountBook() == null ? 0 : mInfo.getCountBook()));
			holder.textDistance.setText(mInfo.getDistanceName());
			return convertView;
		}

		/**
		 * Builds "name - node" with the node part in gray. With name "A" and node "B", the text is
		 * "A - B" and the gray span runs from index 1 to 5, covering " - B". With a null name, the
		 * span starts at 0 and the whole " - B" is gray.
		 */
		CharSequence getTitle(FloatBookSearch info) {
			StringBuffer buffer = new StringBuffer();
			if (info.getName() != null) {
				buffer.append(info.getName());
			}
			if (info.getNode() != null) {
				buffer.append(" - ");
				buffer.append(info.getNode());
			}
			SpannableString mSpan = new SpannableString(buffer.toString());
			if (info.getNode() != null) {
				mSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), info.getName() == null ? 0 : info.getName().length(), mSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return mSpan;
		}

		/**
		 * Injector.injecting fills each field from the view with the annotated id, and the holder
		 * is kept as the row's tag for reuse.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_1)
			ImageView imageFace;
			@InjectId(id = R.id.id_2)
			MyFontTextView textTitle;
			@InjectId(id = R.id.id_3)
			MyFontTextView textCount;
			@InjectId(id = R.id.id_5)
			MyFontTextView textDistance;
		}

		/**
		 * One page request: page and pageSize come from the adapter, and books holds the parsed
		 * result for onPostExecute.
		 */
		class MyAsyncTask extends RequestAsyncTask {
			int page;
			int pageSize;
			List<FloatBookSearch> books;

			public MyAsyncTask(int page, int pageSize) {
				this.page = page;
				this.pageSize = pageSize;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBookFloating mRequestBookFloating = new RequestBookFloating(getActivity());
				try {
					// Longitude goes before latitude, and both are null when no fix was cached, so
					// the request carries no position.
					HttpResponse response = mRequestBookFloating.getFloatingEducationBookNearby(location == null ? null : location.getLongitude(),
							location == null ? null : location.getLatitude(), page, pageSize, getCategoryId(), null);
					if (response.isSuccess()) {
						books = getJSONSerializer().deSerialize(response.getJsonDataList("list"), FloatBookSearch.class);
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			/**
			 * The chosen sub-category's id, else the top-level one's; null when neither is chosen,
			 * so the request carries no category id.
			 */
			Integer getCategoryId() {
				if (subCategory != null) {
					return subCategory.getId();
				} else if (category != null) {
					return category.getId();
				}
				return null;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					// Reports to the activity's list adapter held in mAdapter.
					mAdapter.onLoadingSuccess(books);
				} else {
					MyToast.sendTop(getActivity(), result);
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionManager matches the result and calls back granted, denied or alwaysDenied on
		// this activity.
		permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
	}

	@Override
	public void granted(int requestCode) {
		// Any granted request code starts the list load.
		mAdapter.initializingData();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 5, the location settings screen, is handled, whatever the result code.
		switch (requestCode) {
			case 5:
				// Deferred, and initializingData rechecks whether location services are now on
				// rather than trusting the result.
				postDelay(new Runnable() {
					@Override
					public void run() {
						initializingData();
					}
				});
				break;
		}
	}
}
