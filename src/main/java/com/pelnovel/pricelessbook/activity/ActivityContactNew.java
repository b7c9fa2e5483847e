/*
 * Shows the friend applications sent to the current account in a pull-to-refresh swipe list, with
 * buttons on each row to accept, reject or delete. Loading runs from initializingData through the
 * adapter's loadingPageData into MyAsyncTask, whose result replaces the contents of listData. The
 * activity, its click listener and the adapter all share that one listData. Accepting or rejecting
 * runs behind a dialog and reloads the whole list on success. Returning with RESULT_OK from the
 * add screen or a friend's profile also reloads it.
 */
package com.pelnovel.pricelessbook.activity;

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
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Friend;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.util.ArrayList;
import java.util.List;

public class ActivityContactNew extends BaseActivity{
    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshSwipeListView pullRefreshListView;
    SwipeListView mSwipeListView;
    /**
     * One list instance that both the adapter and the front-view click listener index into, so it
     * is refilled in place and never reassigned.
     */
    List<Friend> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_contact_new);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.PullRefresh);
        mSwipeListView = pullRefreshListView.getRefreshableView();
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // loadingPageData ignores both paging arguments and fetches every application at once, so
        // the page size is the largest int rather than a real page length.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // The title header added below takes list position 0, so one is subtracted.
                // Tapping the first application arrives as position 1 and reads listData index 0.
                Friend friend = listData.get(position-1);
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", friend.getFriendId());
                // The same request code as onClickAdd, so onActivityResult reloads the list after
                // either screen returns OK.
                startActivity(ActivityFriendInformationBase.class, 17446, bundle);
            }
        });

        // Inflated without a parent and added as a list header. It gets a gray search icon as its
        // left drawable.
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_contact_title, null);
        MyFontTextView textView = (MyFontTextView) titleView.findViewById(R.id.id_0);
        getUtilBitmap().setLeftCompoundDrawable(textView, R.drawable.ic_search_black_24dp, R.color.color_text_gray);
        mSwipeListView.addHeaderView(titleView);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    public void onClickAdd(View view) {
        postEnable(view);
        startActivity(ActivityContactAdd.class, 17446);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancel, leaves the list as it is.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 17446:
                // Scrolls back to the top before the list is refetched.
                pullRefreshListView.getRefreshableView().setSelection(0);
                mAdapter.initializingData();
                break;
        }
    }

    class MyAdapter extends PullRefreshAdapter<Friend> {
        // single placeholder entry handed to the base adapter; the real rows live in listData
        List<Friend> holderData = new ArrayList<>();
        List<Friend> listData;
        boolean isLoadingData;
        /**
         * Screen metrics, whose pixel width is used to compute the swipe offset in getView.
         */
        DisplayMetrics dm;

        public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshView, List<Friend> listData) {
            // The base class gets its own empty list. Row count and items come from listData
            // through the getCount and getItem overrides.
            super(pullRefreshView, new ArrayList<Friend>());
            dm = getResources().getDisplayMetrics();
            this.listData = listData;
            holderData.add(null);
        }

        @Override
        public void loadingPageData(int loadingStartIndex, int pageSize) {
            executeAsyncTask(new MyAsyncTask());
        }

        @Override
        public void onLoadingSuccess(List<Friend> data) {
            // Contents are replaced in place because the activity holds the same list reference.
            // Null data leaves the list empty.
            if (!listData.isEmpty()) listData.clear();
            if (data != null) listData.addAll(data);
            // The base class is handed only the one-element placeholder, never the fetched rows.
            super.onLoadingSuccess(holderData);
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_contact_new, parent, false);
                Injector.injecting(holder, convertView);

                holder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new DeleteAsyncTask(getActivity(), friend));
                    }
                });

                holder.textReject.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new RejectAsyncTask(getActivity(), friend));
                    }
                });

                holder.textPositive.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        mSwipeListView.closeOpenedItems();
                        Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                        executeAsyncTask(new PositiveAsyncTask(getActivity(), friend));
                    }
                });

                // Sets the swipe offset so a left swipe stops with the reject and delete buttons
                // exposed: offset = screen width minus their combined width. For example, a 1080
                // px screen with two 200 px buttons gives 680. It runs whenever the combined width
                // differs from the width field.
                holder.textDelete.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<ViewHolder>(holder) {

                    int width;

                    @Override
                    public void onGlobalLayout() {
                        int widthButton = (getInitParams(0).textReject.getWidth() + getInitParams(0).textDelete.getWidth());
                        if (widthButton != width) mSwipeListView.setOffsetLeft(dm.widthPixels - widthButton);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Friend friend = (Friend) getItem(position);
            convertView.setTag(R.id.id_value, friend);
            // Clears the old image first, so a recycled row does not show the previous face. When
            // the friend has no header, any pending load on that view is cancelled.
            holder.imageFace.setImageDrawable(null);
            if (friend.getFriendHeader() != null) getImageLoader().displayImage(Util.wrapImageUrl(friend.getFriendHeader()), holder.imageFace);
            else getImageLoader().cancelDisplayTask(holder.imageFace);
            // A null name or note is shown as empty text rather than passed to setText.
            holder.textName.setText(friend.getFriendName() == null ? "" : friend.getFriendName());
            holder.textInfo.setText(friend.getNode() == null ? "" : friend.getNode());
            return convertView;
        }

        /**
         * The annotated ids are bound to these fields by Injector.injecting when a row is first
         * inflated.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_2) ImageView imageFace;
            @InjectId(id = R.id.id_3) MyFontTextView textName;
            @InjectId(id = R.id.id_4) MyFontTextView textInfo;
            @InjectId(id = R.id.id_0) MyFontTextView textDelete;
            @InjectId(id = R.id.id_1) MyFontTextView textReject;
            @InjectId(id = R.id.id_5) MyFontTextView textPositive;
        }
    }

    class MyAsyncTask extends RequestAsyncTask {
        List<Friend> friends;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestFriend requestFriend = new RequestFriend(getActivity());
            try {
                // Fetches the applications for the logged-in account's id. The list is parsed from
                // "myFriendApplyList" only on success. Any exception becomes an exception
                // response, so onPostExecute always receives a response.
                HttpResponse response = requestFriend.getRequestAddFriend(getAccount().getId());
                if (response.isSuccess()) {
                    friends = getJSONSerializer().deSerialize(response.getJsonDataList("myFriendApplyList"), Friend.class);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // On failure, the adapter gets the response's exception instead of data.
            if (response.isSuccess()) mAdapter.onLoadingSuccess(friends);
            else mAdapter.onLoadingFail(response.getException());
        }
    }

    /**
     * Accepts one application using the friend's id, with the dialog handled by
     * RequestAsyncTaskDialog. Only HttpNetworkException is turned into an exception response.
     */
    class PositiveAsyncTask extends RequestAsyncTaskDialog {
        Friend friend;

        public PositiveAsyncTask(BaseActivity activity, Friend friend) {
            super(activity);
            this.friend = friend;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestFriend requestFriend = new RequestFriend(getActivity());
            try {
                HttpResponse response = requestFriend.consentAddFriend(friend.getId());
                return response;
            } catch (HttpNetworkException e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // The dialog base class handles the response first; success then triggers a full
            // reload.
            super.onPostExecute(response);
            if (response.isSuccess()) initializingData();
        }
    }

    /**
     * Holds the friend chosen with the delete button. Its background work is the inherited
     * doInBackground, called with the same params.
     */
    class DeleteAsyncTask extends RequestAsyncTaskDialog {
        Friend friend;

        public DeleteAsyncTask(BaseActivity activity, Friend friend) {
            super(activity);
            this.friend = friend;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            return super.doInBackground(params);
        }
    }

    /**
     * Rejects one application by the friend's id. After the server accepts the reject, it clears
     * the local chat history stored under the friend's phone.
     */
    class RejectAsyncTask extends RequestAsyncTaskDialog {
        Friend friend;

        public RejectAsyncTask(BaseActivity activity, Friend friend) {
            super(activity);
            this.friend = friend;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestFriend requestFriend = new RequestFriend(getActivity());
            try {
                HttpResponse response = requestFriend.rejectAddFriend(friend.getId());
                if (response.isSuccess()) {
                    // Passing true asks the chat SDK to create the conversation if none exists.
                    // The null check still guards the clear.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(friend.getPhone(),
                            EaseCommonUtils.getConversationType(1), true);
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                }
                return response;
            } catch (HttpNetworkException e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
            // As with accepting, a successful reject reloads the whole list from the server.
            if (response.isSuccess()) initializingData();
        }
    }
}
