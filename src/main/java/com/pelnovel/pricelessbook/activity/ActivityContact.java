/*
 * Shows the signed-in account's friends in a pull-to-refresh swipe list. Tapping a row opens that
 * friend's profile, and swiping a row open shows a delete button that asks for confirmation before
 * deleting. Loading runs through the adapter: initializingData leads to loadingPageData, which
 * starts MyAsyncTask, and its onPostExecute passes the parsed friends to the adapter's success or
 * fail callback. Request code 17446 is used for both the profile screen and the new-contact
 * screen. A RESULT_OK coming back with that code, or a successful delete, scrolls to the top and
 * reloads the whole list.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Friend;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityContact extends BaseActivity {

	MyAdapter mAdapter;
	/**
	 * The list handed to the adapter at construction; the front-view click handler reads friends
	 * from it by row position.
	 */
	List<Friend> listData = new ArrayList<Friend>();
	MyViewFrameLayoutPullRefreshSwipeListView pullRefreshListView;
	SwipeListView mSwipeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {

		setContentView(R.layout.activity_contact);
		
		pullRefreshListView = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.PullRefresh);
		
		mSwipeListView = pullRefreshListView.getRefreshableView();
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// With an unbounded page size the whole friend list is treated as one page, which matches
		// loadingPageData ignoring its paging arguments.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
            	Friend friend = listData.get(position);
            	Bundle bundle = new Bundle();
            	// The friend id travels under this bundle key to the profile screen.
            	bundle.putString("com.dalvoro.framework.common.ID", friend.getFriendId());
            	// The request code must match the one checked in onActivityResult for a returning
            	// profile screen to trigger a reload.
            	ActivityContact.this.startActivity(ActivityFriendInformation.class, 17446, bundle);
            }
        });

		
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		postEnable(v);
		// Uses the same request code as the profile screen, so a RESULT_OK from the new-contact
		// screen also reloads the list.
		startActivity(ActivityContactNew.class, 17446);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results never reload the list.
		if(resultCode != Activity.RESULT_OK)
			return;
		
		if(requestCode == 17446){
			// Jumps back to the first row before refetching, so the view is not left scrolled past
			// the end of a shorter reloaded list.
			pullRefreshListView.getRefreshableView().setSelection(0);
			mAdapter.initializingData();
		}
	}
	
	class MyAdapter extends PullRefreshAdapter<Friend>{

		DisplayMetrics dm;
		
		public MyAdapter(ViewFrameLayoutPullRefresh viewFramePullRefresh, List<Friend> listData) {
			super(viewFramePullRefresh, listData);
			
			// Screen metrics are cached once; the layout listener uses their width to compute the
			// swipe offset.
			dm = getResources().getDisplayMetrics();
		}

		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			// Each call fetches the full friend list regardless of pageIndex and pageSize.
			executeAsyncTask(new MyAsyncTask());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Listeners are attached only when a row view is first inflated. They resolve the
			// current friend through view tags, so they stay correct when the view is recycled for
			// another position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_contact, parent, false);
				Injector.injecting(holder, convertView);
				
				// The listener captures convertView. getInitParams(0) later returns that row, and
				// its id_value tag is rewritten on every bind, so a recycled row deletes the
				// friend it currently displays.
				holder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View view) {
						confirmDialog("请问确定要删除吗?", new DialogGenerator.DialogListenerConfirm() {
							@Override
							public boolean onClickConfirmPositive(final View view) {
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										// Reads the friend at click time rather than at creation
										// time, for the recycling reason above.
										Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
										executeAsyncTask(new DeleteAsyncTask(getActivity(), friend));
									}
								});
								return true;
							}
							@Override
							public boolean onClickConfirmNegative(View view) {
								return true;
							}
						});
						}
				});
				
				
				// Recomputes the swipe offset from the delete button's measured width, which is
				// only known after layout.
				holder.textDelete.getViewTreeObserver().addOnGlobalLayoutListener(
						new MyOnGlobalLayoutListener<ViewHolder>(holder) {

					int width = 0;
							
							@Override
							public void onGlobalLayout() {
								
								ViewHolder holder = getInitParams(0);
								int widthTextDelete = holder.textDelete.getWidth();
								if(widthTextDelete == width)
									return;
								
								// For example, with a 1080 px wide screen and a 200 px delete
								// button, the offset is 880, so a swiped row slides to reveal
								// exactly 200 px.
								int widthPixels = dm.widthPixels;
								
								// leave exactly the delete button uncovered when an item is swiped open
								mSwipeListView.setOffsetLeft(widthPixels - widthTextDelete);
							}
						});
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Friend item = (Friend) getItem(position);
			// Tagging the row with its bound friend is what the delete handler reads back.
			convertView.setTag(R.id.id_value, item);
			
			// Clearing the face first keeps a recycled row from showing the previous friend's
			// picture while the new one loads.
			holder.imageFace.setImageDrawable(null);
			getUtilImageLoader().displayImageRoundWrapName(item.getFriendHeader(), holder.imageFace, R.dimen.dimen_header_small, R.drawable.shape_header_default);
			holder.textName.setText(item.getFriendName() == null ? "" : item.getFriendName());
			
			return convertView;
		}

		/**
		 * Fields are filled by Injector from the id annotations when a row is inflated; textInfo
		 * is injected but not set in getView.
		 */
		class ViewHolder {
			@InjectId(id = R.id.id_1)
			ImageView imageFace;
			@InjectId(id = R.id.id_2)
			MyFontTextView textName;
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_0)
			MyFontTextView textDelete;
		}
	}

	class MyAsyncTask extends RequestAsyncTask {
		/**
		 * Set only when the response succeeds, and read in onPostExecute on the UI thread.
		 */
		List<Friend> friends;
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFriend requestFriend = new RequestFriend(getActivity());
	        try {
				HttpResponse response = requestFriend.getAllFriend(getAccount().getId());
				if(response.isSuccess())
					friends = getJSONSerializer().deSerialize(response.getJsonDataList("myFriendList"), Friend.class);
				return response;
			} catch (Exception exception) {
				exception.printStackTrace();
				// Any exception is turned into a failed response, so onPostExecute always gets a
				// response and reports failure through onLoadingFail.
				return HttpResponse.createException(exception);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			
			if(response.isSuccess()){
				mAdapter.onLoadingSuccess(friends);
			}else{
				mAdapter.onLoadingFail(response.getException());
			}
		}
	}
	
	
	
	class DeleteAsyncTask extends RequestAsyncTaskDialog {
		Friend friend;
		 public DeleteAsyncTask(BaseActivity activity, Friend friend) {
			 super(activity);
			 this.friend = friend;
		 }
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFriend requestFriend = new RequestFriend(getActivity());
	        try {
	        	HttpResponse response = requestFriend.deleteFriend(
	        			getAccount().getId(), friend.getId());
	        	// 说明删除成功
	        	if(response.isSuccess()){
	        		// After the server-side delete succeeds, the local chat history is cleared for
	        		// the conversation keyed by the friend's phone number.
	        		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(friend.getPhone(), EaseCommonUtils.getConversationType(1), true);
	        		if(conversation != null)
	        			conversation.clearAllMessages();
	        	}
				return response;
			} catch (Exception exception) {
				exception.printStackTrace();
				return HttpResponse.createException(exception);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			
			// A toast is shown for both success and failure.
			MyToast.sendTop(getActivity(), response);
			if(response.isSuccess()){
				// Open rows are closed before reloading so that no row is left swiped open over
				// different data.
				mSwipeListView.closeOpenedItems();
				mSwipeListView.setSelection(0);
				initializingData();
			}
		}
	}
}
