/*
 * Shows a pull-to-refresh expandable list in which each group is a book community entry (cover,
 * name, summary, praise and comment counts) and its children are up to five of that entry's
 * comments. listData is one list shared by the fragment and MyAdapter, so whatever the adapter
 * loads is what getGroupCount and getGroup read. initializingData starts a load only while the
 * list is empty. loadingPageData runs MyAsyncTask, which fetches one page of hot communities in
 * the background and turns each JSON object and its "commentList" into BookCommunity and
 * MyComment. On the UI thread the task then passes the result to onLoadingSuccess, or shows a
 * toast and calls onLoadingFail. onCreate must run before onCreateView, because the adapter's
 * field initializers use activity.
 */
package com.pelnovel.pricelessbook.control;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityBookCommunity;
import com.pelnovel.pricelessbook.activity.ActivityFriendInformationBase;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookCommunity;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshExpandableListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPeripheryBookCommunity extends Fragment{
	public final static String TAG = "FragmentPeripheryBookCommunity";
	
	/**
	 * Cast from getActivity() in onCreate, so the host must be an ActivityMain or onCreate throws
	 * ClassCastException.
	 */
	ActivityMain activity;
	FragmentPeriphery fragmentPeriphery;
	
	/**
	 * Set during onCreate through the activity's component; MyAsyncTask reads it on its background
	 * thread.
	 */
	@Inject JSONSerializer mJSONSerializer;

	/**
	 * Kept across onCreateView calls, so the view hierarchy, adapter and loaded rows outlive the
	 * fragment's view being destroyed.
	 */
	View rootView;
	/**
	 * The same list instance is handed to MyAdapter, so the adapter and getGroupCount always see
	 * the same data.
	 */
	List<BookCommunity> listData = new ArrayList<BookCommunity>();
	MyViewFrameLayoutPullRefreshExpandableListView mPullRefreshLayout;
	ExpandableListView expandableListView;
	MyAdapter mAdapter;
	
	public static FragmentPeripheryBookCommunity instance(Bundle bundle) {
		FragmentPeripheryBookCommunity fragment = new FragmentPeripheryBookCommunity();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActivityMain)getActivity();
		// Injection must come before any load, since deserialization in MyAsyncTask uses
		// mJSONSerializer.
		activity.getAppComponent().injectComponent(this);
		fragmentPeriphery = (FragmentPeriphery) activity.getSupportFragmentManager().findFragmentByTag("FragmentPeriphery");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the adapter; later calls return the cached
		// rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.page_periphery_book_community, container, false);
			mPullRefreshLayout = (MyViewFrameLayoutPullRefreshExpandableListView) rootView.findViewById(R.id.PullRefresh);
			mAdapter =  new MyAdapter(mPullRefreshLayout,listData);
			// Each loadingPageData call receives this page size of 20.
			mAdapter.setPageSize(20);
			mPullRefreshLayout.setPullRefreshAdapter(mAdapter);
			expandableListView = (ExpandableListView)mPullRefreshLayout.getRefreshableView();
			expandableListView.setAdapter((ExpandableListAdapter) mAdapter);
			// Passing null removes the default expand arrow; groups are expanded in code anyway.
			expandableListView.setGroupIndicator(null);
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
	        parent.removeView(rootView);
	    }
	    return rootView;
	}
	/**
	 * Needs onCreateView to have run first, because mAdapter is created there; when rows are
	 * already present it does nothing, so repeated calls don't reload.
	 */
	public void initializingData() {
		if (listData.isEmpty())mAdapter.initializingData();
	}
	
	@JSONEntity
	public static class BookCommunity {
		@JSONField("bookIsbn") String bookISBN;
		
		@JSONField("bookCover") String bookCover;
		@JSONField("bookName") String bookName;
		@JSONField("bookSummary") String bookDescription;
		
		@JSONField(name="praiseNum",type=5) Integer supportCount;
		@JSONField(name="commentNum",type=5) Integer commentCount;
		@JSONField(name="commentNum",type=5) Integer commentNumber;
		
		/**
		 * Not mapped from JSON; MyAsyncTask fills it separately from the object's "commentList"
		 * array.
		 */
		List<MyComment> listComment;
		/**
		 * Creates the list on first use and returns that same list afterwards, so callers never
		 * get null.
		 */
		public List<MyComment> getListComment() {
			if (listComment != null)return listComment;
			else return listComment = new ArrayList<MyComment>();
		}
	}
	@JSONEntity
	public static class  MyComment {
		@JSONField("commentUserId") String userId;
		
		@JSONField("headImg") String userHeader;
		@JSONField("commentContent")String content;
		
		@JSONField(name="commentNum",type=5) Integer commentCount;
	}
	/**
	 * Pairs PullRefreshAdapter paging with ExpandableListAdapter; it keeps its own
	 * DataSetObservable, so the notify methods reach the observers that ExpandableListView
	 * registers.
	 */
	class MyAdapter extends PullRefreshAdapter<BookCommunity> implements ExpandableListAdapter,HeterogeneousExpandableList{
		
		/**
		 * Both tinted icons are built once per adapter and then reused for every row.
		 */
		Bitmap bitmapSupport = activity.getUtilBitmap().genRenderingIcon(R.drawable.ic_favorite_border_black_18dp, getResources().getColor(R.color.color_text_blue));
		Bitmap bitmapComment = activity.getUtilBitmap().genRenderingIcon(R.drawable.ic_sms_black_18dp, getResources().getColor(R.color.color_text_blue));
		
		public MyAdapter(ViewFrameLayoutPullRefresh<?, ?, ?, ? extends BookCommunity> viewPullFrameLayout, List<BookCommunity> listLoadedData) {
			super(viewPullFrameLayout, listLoadedData);
		}
		final DataSetObservable mDataSetObservable = new DataSetObservable();
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}
		@Override
		public void notifyDataSetInvalidated() {
			mDataSetObservable.notifyInvalidated();
		}
		@Override
		public void notifyDataSetChanged() {
			mDataSetObservable.notifyChanged();
		}
		
		/**
		 * Injector.injecting fills these fields from the row view by the ids in each annotation.
		 */
		class ViewHolderGroup {
			/**书本封面*/@InjectId(id = R.id.id_0) ImageView imageFace;
			/**名称*/@InjectId(id = R.id.id_1) MyFontTextView textName;
			/**内容*/@InjectId(id = R.id.id_3) MyFontTextView textContent;
			/**删除*/@InjectId(id = R.id.id_2) MyFontTextView textDelete;
			/**时间*/@InjectId(id = R.id.id_4) MyFontTextView textDate;
			/**赞*/  @InjectId(id = R.id.id_5) MyFontTextView textSupport;
			/**评论*/@InjectId(id = R.id.id_6) MyFontTextView textComment;
		}
		
		@Override
		public boolean isEmpty() {
			return getGroupCount() == 0;
		}
		@Override
		public int getGroupCount() {
			return listData.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			BookCommunity community = listData.get(groupPosition);
			if (community == null)return 0;
			else return community.getListComment().size() < 6 ? community.getListComment().size() : 5;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listData.get(groupPosition).getListComment().get(childPosition);
		}
		@Override
		public Object getGroup(int groupPosition) {
			return listData.get(groupPosition);
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Passes the group position to the base adapter's getView and discards what it
			// returns.
			super.getView(groupPosition, convertView, parent);
			ViewHolderGroup holder;
			if (convertView == null) {
				holder = new ViewHolderGroup();
				convertView =  LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_periphery_book_community, parent, false);
		        Injector.injecting(holder, convertView);
		        // The comment icon is set only when a row is inflated, while the support icon is
		        // set again on every bind.
		        holder.textComment.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),bitmapComment),null, null);
		        
		        // The listener reads the book from the view's tag when clicked, so a recycled row
		        // opens whichever book it currently shows.
		        convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						BookCommunity item = (BookCommunity)getInitParams(0).getTag(R.id.id_value);
						if (item == null) return;
						Bundle bundle = new Bundle();
						bundle.putString(Constants.EXTRA_PARAM.ISBN, item.bookISBN);
						activity.startActivity(ActivityBookCommunity.class, 17446, new Bundle[]{bundle});
					}
				});
			    convertView.setTag(holder);
			}else holder = (ViewHolderGroup) convertView.getTag();
			
			BookCommunity item = (BookCommunity) getGroup(groupPosition);
			// Refreshed on every bind so the click listener above sees the current item.
			convertView.setTag(R.id.id_value, item);
			
			activity.getUtilImageLoader().displayImageWrapName(item.bookCover, holder.imageFace,R.color.color_background_loading);
			holder.textName.setText(item.bookName == null ? "" : item.bookName);
			holder.textContent.setText(item.bookDescription);
			holder.textDate.setText("");
			holder.textSupport.setText(item.supportCount == null ? "0" : String.valueOf(item.supportCount));
			holder.textComment.setText(item.commentCount == null ? "0" : String.valueOf(item.commentCount));
			holder.textSupport.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),bitmapSupport),null, null);
			// Expands each group as it is drawn, so comments appear without a tap.
			expandableListView.expandGroup(groupPosition);//打开显示list
			// The view with id id_d is shown only for a book with no comments.
			convertView.findViewById(R.id.id_d).setVisibility(getChildrenCount(groupPosition) > 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final View view;
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_periphery_book_community_sub, parent, false);
				view.setOnClickListener(new MyOnClickListener<View>(view) {
					@Override
					public void onClick(View v) {
						BookCommunity item = (BookCommunity)getInitParams(0).getTag(R.id.id_0);
						if (item == null) return;
						Bundle bundle = new Bundle();
						bundle.putString(Constants.EXTRA_PARAM.ISBN, item.bookISBN);
						activity.startActivity(ActivityBookCommunity.class, 17446, new Bundle[]{bundle});
					}
				});
				view.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<View>(view) {
					@Override
					public void onClick(View v) {
						MyComment  item = (MyComment)getInitParams(0).getTag(R.id.id_value);
						if (item == null || item.userId == null) return;
						Bundle bundle = new Bundle();
						bundle.putString("com.dalvoro.framework.common.ID", item.userId);
						activity.startActivity(ActivityFriendInformationBase.class, new Bundle[]{bundle});
					}
				});
			}else view =convertView;
			
			MyComment item = (MyComment) getChild(groupPosition, childPosition);
			view.setTag(R.id.id_value, item);
			// The parent book is stored under the id_0 key for the row's click listener.
			view.setTag(R.id.id_0, getGroup(groupPosition));
			
			activity.getUtilImageLoader().displayImageRoundWrapName(item.userHeader, (ImageView)view.findViewById(R.id.id_0),R.dimen.dimen_25,R.color.color_background_loading);
			((MyFontTextView)view.findViewById(R.id.id_1)).setText(formatContent(item));
			// Shown only when the fifth child is also the last one: a group capped at 5 shows it
			// on child 4, but a group with 3 comments never does.
			view.findViewById(R.id.id_2).setVisibility((isLastChild && childPosition == 4) ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.id_d).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
			
			return view;
		}
		/**
		 * Builds content plus "(N个回复)" with only the suffix grey: content "Nice" with 3 replies
		 * gives "Nice(3个回复)", grey from index 4 to 10; null content makes the whole text grey.
		 */
		CharSequence formatContent(MyComment item) {
			StringBuffer buffer = new StringBuffer();
			if (item.content != null)buffer.append(item.content);
			int start = buffer.length();
			buffer.append("(").append(item.commentCount == null ? "0" : item.commentCount).append("个回复)");
			ForegroundColorSpan gray = new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray)); 
			SpannableString spannable = new SpannableString(buffer.toString()); 
			// SPAN_EXCLUSIVE_INCLUSIVE lets the grey colour extend to text inserted at the span's
			// end.
			spannable.setSpan(gray, start, buffer.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
			return spannable;
		}
		@Override
		public void onGroupExpanded(int groupPosition) {}
		@Override
		public void onGroupCollapsed(int groupPosition) {}
		@Override
		public long getCombinedChildId(long groupId, long childId) {
			// Sets the top bit to mark a child, puts the group id in bits 32–62 and the child id
			// in the low bits: group 2, child 3 gives 0x8000000200000003.
			return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFF);
		}
		@Override
		public long getCombinedGroupId(long groupId) {
			// The top bit stays clear for groups: group 2 gives 0x0000000200000000, which cannot
			// equal any child id.
			return (groupId & 0x7FFFFFFFL) << 32;
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which fits hasStableIds returning false.
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Groups and children each use a single layout, so type 0 of a count of 1.
			return 0;
		}
		@Override
		public int getChildTypeCount() {
			return 1;
		}
		@Override
		public int getGroupType(int groupPosition) {
			return 0;
		}
		@Override
		public int getGroupTypeCount() {
			return 1;
		}
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Runs on the activity's executor; the result returns through onLoadingSuccess or
			// onLoadingFail.
			activity.executeAsyncTask(new MyAsyncTask(currentPage,pageSize));
		}
		class MyAsyncTask extends RequestAsyncTask{
			int currentPage;
			int pageSize;
			/**
			 * Filled on the background thread and read only in onPostExecute, after doInBackground
			 * has finished.
			 */
			List<BookCommunity> books = new ArrayList<BookCommunity>();
			public MyAsyncTask(int currentPage,int pageSize) {
				this.currentPage = currentPage;
				this.pageSize = pageSize;
			}
			@Override
			protected HttpResponse doInBackground(String... arg0) {
				RequestBookCommunity request = new RequestBookCommunity(activity);
				try {
					HttpResponse httpResponse = request.getHotCommunity(currentPage, pageSize);
					// A failed response is returned as is, so onPostExecute shows it and reports
					// the failure.
					if (!httpResponse.isSuccess())return httpResponse;
					JSONArray jsonArray = httpResponse.getJsonDataList("list");
					// A missing "list" array leaves books empty but still counts as success.
					for (int i = 0; jsonArray!=null && i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						BookCommunity item = mJSONSerializer.deSerialize(jsonObject, BookCommunity.class);
						// getJSONArray throws when "commentList" is absent, and the catch below
						// then turns the whole page into a failure.
						List<MyComment> listComment = mJSONSerializer.deSerialize(jsonObject.getJSONArray("commentList"), MyComment.class);
						if (listComment!=null)item.getListComment().addAll(listComment);
						books.add(item);
					}
					return httpResponse;
				}catch (Exception e) {
					e.printStackTrace();
					// Any parse or network exception is wrapped in a response so onPostExecute
					// handles every outcome the same way.
					return HttpResponse.createException(e);
				}
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				// Success passes the parsed page to the adapter; failure shows a toast at the top
				// of the screen, then passes the exception to onLoadingFail.
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(books);
				}else {
					MyToast.sendTop(getActivity(),result);
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}
		
		
	}
}
