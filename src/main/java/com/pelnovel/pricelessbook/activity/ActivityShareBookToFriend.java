/*
 * Lists the signed-in account's friends in a pull-to-refresh list. Tapping a row fetches the book
 * named by the incoming extras and sends it to that friend as a chat message. onCreate reads the
 * book id and the share type from the intent, builds the view, then asks the adapter to load data.
 * The adapter's page request starts MyAsyncTask, which hands its result back to the adapter. Each
 * row stores its MyFriend as a view tag, and the click handler reads that tag to start
 * ShareAsyncTask. When the share request succeeds, the activity shows a toast and closes.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilEMMessage;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityShareBookToFriend extends BaseActivity {
    /**
     * Share-type codes read from the TYPE extra; they choose which message builder ShareAsyncTask
     * uses, and any other value sends no message.
     */
    public static final int USER_BOOK = 1;
    public static final int FLOAT_BOOK = 2;
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;
    /**
     * The same list object is handed to MyAdapter when it is built in initializingView, so the
     * adapter's loads work on it.
     */
    List<MyFriend> listData = new ArrayList<>();
    String bookId;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mBundle = getIntent().getExtras();
        // Without extras, bookId stays null and type stays 0, which matches neither share case.
        if (mBundle != null) {
            this.bookId = mBundle.getString("com.dalvoro.framework.common.ID");
            this.type = mBundle.getInt("com.dalvoro.framework.common.TYPE");
        }
        // The view must be built first, because initializingData calls into mAdapter, which
        // initializingView creates.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_share_book_to_friend);

        this.pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        this.mAdapter = new MyAdapter(this.pullRefreshListView, this.listData);
        this.pullRefreshListView.setPullRefreshAdapter(this.mAdapter);
    }

    @Override
    protected void initializingData() {
        this.mAdapter.initializingData();
    }

    /**
     * Friend row mapped from the server's JSON by the annotated names; of these fields, this file
     * reads only header, name and phone.
     */
    @JSONEntity
    public static class MyFriend {
        @JSONField(name = "id")
        private String id;

        @JSONField(name = "friendHeadImg")
        private String header;

        @JSONField(name = "friendUserPhone")
        private String phone;

        @JSONField(name = "friendId")
        private String friendId;

        @JSONField(name = "friendName")
        private String name;

        @JSONField(name = "remark")
        private String remark;
    }

    /**
     * Background load of the account's friend list; friends is set only on a successful response
     * and is read in onPostExecute.
     */
    class MyAsyncTask extends RequestAsyncTask {
        List<MyFriend> friends;

        @Override
        protected HttpResponse doInBackground(String... args) {
            RequestFriend mRequest = new RequestFriend(getActivity());
            HttpResponse mResponse;
            try {
                mResponse = mRequest.getAllFriend(getAccount().getId());
                if (mResponse.isSuccess()) {
                    // The friend array is taken from the myFriendList key of the response data.
                    this.friends = getJSONSerializer().deSerialize(mResponse.getJsonDataList("myFriendList"), MyFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is wrapped in the response, so onPostExecute can pass it to
                // onLoadingFail through getException.
                mResponse = HttpResponse.createException(e);
            }

            return mResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(this.friends);
            } else {
                mAdapter.onLoadingFail(result.getException());
            }
        }
    }

    /**
     * Runs on the dialog-showing task base: it fetches the book by bookId, then sends a share
     * message to the friend's phone through the chat client.
     */
    class ShareAsyncTask extends RequestAsyncTaskDialog {
        MyFriend friend;

        public ShareAsyncTask(BaseActivity mActivity, MyFriend friend) {
            super(mActivity);
            this.friend = friend;
        }

        @Override
        protected HttpResponse doInBackground(String... args) {
            RequestBookRoom mRequest = new RequestBookRoom(ActivityShareBookToFriend.this.getActivity());
            HttpResponse mResponse;
            try {
                mResponse = mRequest.getBookById(bookId);
                if (mResponse.isSuccess()) {
                    JSONObject jObject = mResponse.getJsonData();

                    FloatBook mFloatBook = getJSONSerializer().deSerialize(jObject, FloatBook.class);
                    // No message is sent when the book can't be parsed or the friend has no phone,
                    // and the book response is still returned unchanged.
                    if (mFloatBook != null && this.friend.phone != null) {
                        // The id is set from bookId, so the message carries the id that was
                        // requested.
                        mFloatBook.setId(bookId);
                        switch (type) {
                            case USER_BOOK:
                                EMMessage mEMMessage = UtilEMMessage.genEMMessageShareUserBook(mFloatBook, this.friend.phone);
                                // Both cases mark the message as a one-to-one chat before sending
                                // it.
                                mEMMessage.setChatType(EMMessage.ChatType.Chat);
                                EMClient.getInstance().chatManager().sendMessage(mEMMessage);
                                break;
                            case FLOAT_BOOK:
                                mEMMessage = UtilEMMessage.genEMMessageShareFloatBook(mFloatBook, this.friend.phone);
                                mEMMessage.setChatType(EMMessage.ChatType.Chat);
                                EMClient.getInstance().chatManager().sendMessage(mEMMessage);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponse = HttpResponse.createException(e);
            }

            return mResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // super runs first, so the base class's own handling happens before the toast and
            // finish.
            super.onPostExecute(result);

            if (result.isSuccess()) {
                // On success the response is shown as a toast and the screen closes; on failure
                // this method does nothing more.
                MyToast.sendTop(ActivityShareBookToFriend.this.getActivity(), result);
                finish();
            }
        }
    }

    class MyAdapter extends PullRefreshAdapter<MyFriend> {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshListView, List<MyFriend> listData) {
            super(pullRefreshListView, listData);
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            // Page index and size are ignored, so every page request reloads the full friend list.
            executeAsyncTask(new MyAsyncTask());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder fields injected and a click listener once; a recycled row
            // reuses both through its view tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_share_book_to_friend, parent, false);
                Injector.injecting(holder, convertView);
                // The listener is bound to the row view rather than a position, so at click time
                // it reads whichever friend the row currently holds in its id_value tag.
                convertView.findViewById(R.id.id_f).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View mView) {
                        postEnable(mView);


                        MyFriend mFriend = (MyFriend) getInitParams(0).getTag(R.id.id_value);

                        executeAsyncTask(new ShareAsyncTask(getActivity(), mFriend));
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyFriend mFriend = (MyFriend) getItem(position);

            // This is set on every bind, so a recycled row's listener shares the friend now shown,
            // not the one the row was created for.
            convertView.setTag(R.id.id_value, mFriend);

            // The image is cleared first so a recycled row doesn't show the previous friend's
            // picture; when there is no header, any pending load into this view is also cancelled.
            holder.imageFace.setImageDrawable(null);
            if (mFriend.header != null) {
                getImageLoader().displayImage(Util.wrapImageUrl(mFriend.header), holder.imageFace);
            } else {
                getImageLoader().cancelDisplayTask(holder.imageFace);
            }
            // A null name is shown as empty text.
            holder.textName.setText(mFriend.name == null ? "" : mFriend.name);

            return convertView;
        }

        /**
         * Views bound by Injector from the row layout; getView sets only imageFace and textName.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_1)
            ImageView imageFace;

            @InjectId(id = R.id.id_0)
            MyFontTextView textDelete;

            @InjectId(id = R.id.id_2)
            MyFontTextView textName;

            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;
        }
    }
}
