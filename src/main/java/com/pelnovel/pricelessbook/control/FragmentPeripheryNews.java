/*
 * Shows a paged, pull-to-refresh list of news items inside the main activity, and opens a tapped
 * item's link in a web page activity. The JSON serializer is injected in onCreate. onCreateView
 * builds and caches the view and adapter once, and data loads only when initializingData finds the
 * list empty. The adapter asks for a page through loadingPageData, which runs MyAsyncTask. The
 * task fetches and deserializes the page off the main thread, then reports success or failure back
 * to the adapter, which shares listData with the fragment.
 */
package com.pelnovel.pricelessbook.control;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.activity.ActivityWebPage;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestNews;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentPeripheryNews extends Fragment {
	public static final String TAG = "FragmentPeripheryNews";

	/**
	 * Cast from getActivity in onCreate, so the fragment must be hosted by ActivityMain; calls for
	 * tasks, image loading, text spans, dates and navigation go through it.
	 */
	ActivityMain activity;
	FragmentPeriphery fragmentPeriphery;

	View rootView;

	MyViewFrameLayoutPullRefreshListView mPullRefreshListView;

	ListView mListView;

	MyAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter and read by the click listener and getView; it belongs to
	 * the fragment, so it survives view recreation together with the cached rootView.
	 */
	List<News> listData = new ArrayList<News>();

	/**
	 * Factory that attaches the given arguments to a new fragment before it is added.
	 */
	public static FragmentPeripheryNews instance(Bundle param) {
		FragmentPeripheryNews fragment = new FragmentPeripheryNews();
		fragment.setArguments(param);
		return fragment;
	}

	String searchKey;

	@Inject
	JSONSerializer mJSONSerializer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// Fills the @Inject fields, including mJSONSerializer, which MyAsyncTask needs before any
		// page is parsed.
		activity.getAppComponent().injectComponent(this);

		fragmentPeriphery = (FragmentPeriphery) activity.getSupportFragmentManager().findFragmentByTag("FragmentPeriphery");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view, list view and adapter are created only once per fragment instance; later calls
		// reuse them, so loaded rows and adapter state are kept.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.page_periphery_book, container, false);

			mPullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);

			mListView = mPullRefreshListView.getRefreshableView();
			mListView.setDividerHeight(0);

			mAdapter = new MyAdapter(mPullRefreshListView, listData);
			mPullRefreshListView.setPullRefreshAdapter(mAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes listData directly; items without a url ignore the tap
					// rather than opening an empty page.
					News news = listData.get(position);
					if (news.url == null)
						return;

					Bundle bundle = new Bundle();
					bundle.putString("com.dalvoro.framework.common.URL", news.url);
					bundle.putString("com.dalvoro.framework.common.TITLE", news.title);
					activity.startActivity(ActivityWebPage.class, bundle);

				}
			});

		}
		// The cached view may still be attached to a previous container
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Loads the first page only when nothing is loaded yet, so returning to the page does not
	 * reload it. mAdapter is assigned in onCreateView, so this must run after the view exists.
	 */
	public void initializingData() {
		if (listData.isEmpty()) {
			mAdapter.initializingData();
		}
	}

	@JSONEntity
	public static class News {
		@JSONField("bookListId")
		String id;

		@JSONField("title")
		String title;

		@JSONField("image")
		String image;

		@JSONField("url")
		String url;

		@JSONField("remark")
		String description;

		@JSONField(name = "createTime", type = 2)
		Long date;

	}

	class MyAdapter extends PullRefreshAdapter<News> {
		public MyAdapter(ViewFrameLayoutPullRefresh mViewPullRefresh, List<News> listData) {
			super(mViewPullRefresh, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			View result;
			ViewHolder viewHolder;

			// Holder reuse: a new row is inflated, Injector binds the holder fields from their
			// @InjectId ids, and the holder is kept as the row's tag so recycled rows skip the
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				View view = LayoutInflater.from(activity).inflate(R.layout.item_fragment_periphery_news, parent, false);

				Injector.injecting(viewHolder, view);

				view.setTag(viewHolder);

				result = view;

			} else {

				result = convertView;
				viewHolder = (ViewHolder) convertView.getTag();

			}

			News item = (News) getItem(position);

			// Stored under a separate key so it does not replace the ViewHolder kept in the plain
			// tag.
			result.setTag(R.id.id_value, item);

			viewHolder.textTitle.setText(activity.getUtilTextSpan().genStyleSpan(item.title, Typeface.BOLD));
			// In Formatter syntax the pattern prints a two-digit month, then the day from the same
			// argument, e.g. 5 March gives 03月05日.
			viewHolder.textDate.setText(activity.getUtilDateTime().formatDate("%1$tm月%<td日", item.date));
			activity.getUtilImageLoader().displayImageWrapName(item.image, viewHolder.imageView, R.drawable.shape_color_image_loading);
			viewHolder.textDescription.setText(item.description);

			// Only the last item shows the bottom spacer
			viewHolder.bottomHolder.setVisibility(position < listData.size() - 1? View.GONE: View.VISIBLE);

			return result;
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			MyFontTextView textTitle;
			@InjectId(id = R.id.id_1)
			MyFontTextView textDate;
			@InjectId(id = R.id.id_2)
			ImageView imageView;
			@InjectId(id = R.id.id_3)
			MyFontTextView textDescription;
			@InjectId(id = R.id.id_5)
			View bottomHolder;

		}

		class MyAsyncTask extends RequestAsyncTask {
			int currentPage;
			int pageSize;

			/**
			 * Written in doInBackground and read in onPostExecute; it stays null unless the
			 * response succeeded.
			 */
			List<News> news;

			public MyAsyncTask(int currentPage, int pageSize) {
				this.currentPage = currentPage;
				this.pageSize = pageSize;
			}

			/**
			 * Runs off the main thread. Any exception, including one from deserialization, is
			 * wrapped in a response instead of thrown, so onPostExecute always receives a response
			 * to act on.
			 */
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestNews request = new RequestNews(activity);
				try {
					HttpResponse response = request.getBookNews(currentPage, pageSize);
					if (response.isSuccess()) {
						news = mJSONSerializer.deSerialize(response.getJsonDataList("list"), News.class);
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				if (response.isSuccess()) {
					mAdapter.onLoadingSuccess(news);
				}else {
					activity.sendTop(response);
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}

	}

}
