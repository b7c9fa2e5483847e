/*
 * Searches for nearby drifting books by keyword and shows the results in a pull-to-refresh list.
 * onCreate builds the view, then either asks the user to turn on location services, requests the
 * location permission, or goes straight to initializingData, which stores a location fix in the
 * shared location field. onClickSearch saves the keyword in searchKey, and the adapter's
 * loadingPageData starts a SearchAsyncTask that sends the location, page and key to the
 * nearby-books request. On success the deserialized list goes back to the adapter, and tapping a
 * row opens the detail screen for that book.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.FloatBookSearch;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 书图：搜索附近漂流书
 * 
 */
public class ActivityBookFloatingSearch extends BaseActivity implements PermissionManager.PermissionListener
{
	/**
	 * Shared by the adapter and the item click handler, which indexes it by list position to find
	 * the tapped book.
	 */
	List<FloatBookSearch> listData = new ArrayList<FloatBookSearch>();
	/**
	 * Null until a location callback delivers a fix; while it is null, searches send null
	 * coordinates.
	 */
	BDLocation location;
	JSONSerializer mJSONSerializer;
	PermissionManager permissionManager;
	UtilTextSpan utilTextSpan;
	MyUtilBitmap utilBitmap;
	
	MyFontEditText editSearch;
	MyViewFrameLayoutPullRefreshListView pullRefresh;
	MyAdapter mAdapter;
	String userId;
	/**
	 * Read by loadingPageData each time a page is requested, so later pages reuse the last
	 * searched keyword.
	 */
	String searchKey;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		permissionManager = PermissionManager.getInstance();
		utilBitmap = new MyUtilBitmap(this);
		utilTextSpan = new UtilTextSpan(this);
		mJSONSerializer = new JSONSerializer();
		
		// 用户标识
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			userId = bundle.getString("com.dalvoro.framework.common.ID");
		
		// 界面设置
		initializingView();
		
		UtilBaidu utilBaidu = new UtilBaidu(getActivity());
		
		// With location services off, the positive button opens the system location settings with
		// request code 5, which onActivityResult matches to resume loading; the negative button
		// goes on without location through a delayed initializingData.
		if (!utilBaidu.isLocationEnabled())
		{
			confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm()
			{
				public boolean onClickConfirmPositive(View view)
				{
					startActivityForResult(
							new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
					return true;
				}

				public boolean onClickConfirmNegative(View view)
				{
					postDelay(new Runnable()
					{
						public void run()
						{
							initializingData();
						}
					});
					return true;
				}
			});
		}
		else
		{
			// Loading waits for the permission result unless the permission is already held;
			// request code 1 comes back through granted, denied or alwaysDenied.
			if (!permissionManager.isHavePermission(getActivity(),
					Constants.PERMISSION_LOCATION))
			{
				permissionManager.requestPermission(1, getActivity(),
						Constants.PERMISSION_LOCATION);
			}
			else
				initializingData();
		}
	}
	
	protected void initializingView()
	{
		/**
		 * 设置软键盘可见
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_book_floating_search);
		utilBitmap.setRightCompoundDrawable((TextView)findViewById(R.id.id_2), 
				R.drawable.ic_search_black_24dp, R.color.color_text_white);
		editSearch = (MyFontEditText)findViewById(R.id.id_1);
		
		pullRefresh = (MyViewFrameLayoutPullRefreshListView)
				findViewById(R.id.PullRefresh);
		
		mAdapter = new MyAdapter(pullRefresh, listData);
		pullRefresh.setPullRefreshAdapter(mAdapter);
		
		pullRefresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						FloatBookSearch search = listData.get(position);
						
						Bundle bundle = new Bundle();
						// The detail screen gets the book id under the same extras key this
						// activity reads its user id from.
						bundle.putString("com.dalvoro.framework.common.ID", search.getBookId());

						startActivity(ActivityBookFloatingDetail.class, bundle);
					}
				});
		
		// 显示键盘
		getHandler().post(new Runnable()
		{
			// Showing the keyboard is posted to the handler instead of being called during view
			// setup.
			public void run()
			{
				getUtilEditText().showSoftKeyboard(editSearch);
			}
		});
	}
	
	protected void initializingData()
	{
		// Reports a finished load with no data before any search has run.
		mAdapter.onLoadingSuccess(null);
		
		new UtilBaidu(getActivity()).requestLocation(new BDLocationListener()
		{
			public void onReceiveLocation(BDLocation loc)
			{
				// A null fix is ignored, so any earlier location is kept.
				if (loc != null)
					location = loc;
			}
		});
	}
	
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// PermissionManager reports the outcome back to this activity through the listener methods
		// below.
		permissionManager.onRequestPermissionsResult(getActivity(), requestCode,
				permissions, grantResults, this);
	}
	
	public void granted(int requestCode)
	{
		initializingData();
	}

	public void denied(int requestCode)
	{
		Toast.makeText(getActivity(), "应用已被拒绝授权", 
				Toast.LENGTH_SHORT).show();
	}

	public void alwaysDenied(int requestCode)
	{
		// A permanent denial shows the same message as a one-time denial, and neither case
		// requests a location.
		Toast.makeText(getActivity(), "应用已被拒绝授权", 
				Toast.LENGTH_SHORT).show();
	}
	
	public void onClickSearch(View view)
	{
		searchKey = editSearch.getText().toString().trim();
		// The keyword is trimmed first, so input made only of spaces is rejected like empty input.
		if (searchKey.equals(""))
		{
			MyToast.send(getActivity(), "请输入要搜索的关键字");
			return;
		}
		
		// 忙的时候不重复
		if (mAdapter.isLoadingData())
			return;
		
		// 隐藏软键盘
		getUtilEditText().hideSoftKeyboard(editSearch);
		
		// 开始搜索
		if (this.location != null)
		{
			/*
			 * 已经定位过，则直接开始搜索
			 */
			mAdapter.initializingData();
		}
		
		/*
		 * 再定位一次，以取得最新位置信息
		 */
		new UtilBaidu(getActivity()).requestLocation(new BDLocationListener()
		{
			// Every search also asks for a fresh fix and reloads the list when it arrives; with an
			// earlier fix the list is therefore loaded once before and once after this callback.
			public void onReceiveLocation(BDLocation loc)
			{
				if (loc == null)
					MyToast.send(getActivity(), "获取定位失败");
				
				// Unlike initializingData, a null fix here overwrites location, so the reload goes
				// out without coordinates.
				location = loc;
				
				mAdapter.initializingData();
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 5 is the settings screen opened from onCreate; loading resumes after a delay
		// whatever result comes back.
		if (requestCode == 5)
		{
			postDelay(new Runnable()
			{
				public void run()
				{
					initializingData();
				}
			});
		}
	}
	
	/**
	 * 附近漂流书列表适配器
	 */
	class MyAdapter extends PullRefreshAdapter<FloatBookSearch>
	{
		public MyAdapter(ViewFrameLayoutPullRefresh refresh, 
				List<FloatBookSearch> listData)
		{
			super(refresh, listData);
		}
		
		public void loadingPageData(int page, int pageSize)
		{
			// The task copies searchKey when it is created, so a later search does not change a
			// request that is already running.
			executeAsyncTask(new SearchAsyncTask(page, pageSize, searchKey));
		}
		
		public View getView(int position, View view, ViewGroup parent)
		{
			super.getView(position, view, parent);
			
			ViewHolder viewHolder;
			// Rows are recycled: the layout is inflated and the ViewHolder fields injected only
			// once per view, then reused through the view tag.
			if (view == null)
			{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
								R.layout.item_fragment_periphery_float, parent, false);
				Injector.injecting(viewHolder, view);
				view.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder)view.getTag();
			
			FloatBookSearch item = (FloatBookSearch)getItem(position);
			
			// The placeholder is set first so a recycled row never shows the previous item's
			// cover; with no cover URL, any pending load into this view is cancelled.
			viewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
			if (item.getImageFace() != null)
				getImageLoader().displayImage(Util.wrapImageUrl(item.getImageFace()), 
						viewHolder.imageFace);
			else
				getImageLoader().cancelDisplayTask(viewHolder.imageFace);
			
			viewHolder.textTitle.setText(getTitle(item));
			// A null count is shown as 0, giving "数量 0".
			viewHolder.textCount.setText(String.format("数量 %1$d", 
					item.getCountBook() == null ? 0 : item.getCountBook()));
			viewHolder.textDistance.setText(item.getDistanceName());
			
			return view;
		}
		
		/**
		 * Builds "name - node" with a bold name and a gray " - node" part. Name "Ana" and node
		 * "Park" give "Ana - Park", bold over 0–3 and gray over 3–10; with no name the text is " -
		 * Park" and gray starts at 0.
		 */
		CharSequence getTitle(FloatBookSearch floatBookSearch)
		{
			StringBuffer strBuffer = new StringBuffer();
			if (floatBookSearch.getName() != null)
				strBuffer.append(floatBookSearch.getName());
			if (floatBookSearch.getNode() != null)
			{
				strBuffer.append(" - ");
				strBuffer.append(floatBookSearch.getNode());
			}
			
			SpannableString spannableString = new SpannableString(strBuffer.toString());
			if (floatBookSearch.getName() != null)
				spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 
						floatBookSearch.getName().length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (floatBookSearch.getNode() != null)
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 
						floatBookSearch.getName() == null ? 0 : floatBookSearch.getName().length(), 
						spannableString.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return spannableString;
		}
		
		class SearchAsyncTask extends RequestAsyncTask
		{
			int page;
			int pageSize;
			String key;
			/**
			 * Filled in doInBackground on the worker thread and read in onPostExecute.
			 */
			List<FloatBookSearch> books;
			
			public SearchAsyncTask(int page, int pageSize, String key)
			{
				this.key = key;
				this.page = page;
				this.pageSize = pageSize;
			}
			
			protected HttpResponse doInBackground(String... params)
			{
				RequestBookFloating requestBookFloating = new RequestBookFloating(getActivity());
				try
				{
					// With no fix, longitude and latitude are sent as null.
					HttpResponse response = requestBookFloating.getFloatingBookNearby(
							location == null ? null : location.getLongitude(),
							location == null ? null : location.getLatitude(), 
							page, pageSize, null, key);
					// Books are only deserialized on success; on failure they stay null, but
					// onPostExecute then takes the failure branch.
					if (response.isSuccess())
						this.books = getJSONSerializer().deSerialize(
								response.getJsonDataList("PeripheryDriftBookList"), FloatBookSearch.class);
					
					return response;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception, including network and parse errors, becomes an exception
					// response, so onPostExecute still runs its failure branch.
					return HttpResponse.createException(e);
				}
			}
			
			protected void onPostExecute(HttpResponse response)
			{
				if (response.isSuccess())
					mAdapter.onLoadingSuccess(this.books);
				else
				{
					// On failure the response is shown as a toast and its exception is passed to
					// the adapter.
					MyToast.sendTop(getActivity(), response);
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}
		
		/**
		 * 项目UI控件资源类
		 */
		class ViewHolder
		{
			/**
			 * These ids refer to views in the row layout, which is inflated in getView, not to the
			 * activity's own views with the same ids.
			 */
			@InjectId(id=R.id.id_1)ImageView imageFace; // 封面
			@InjectId(id=R.id.id_2)MyFontTextView textTitle; // 标题
			@InjectId(id=R.id.id_3)MyFontTextView textCount; // 数量
			@InjectId(id=R.id.id_5)MyFontTextView textDistance; // 距离
		}
	}
}
