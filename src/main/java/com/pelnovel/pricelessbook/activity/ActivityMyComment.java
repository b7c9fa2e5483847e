/*
 * Shows a paged, pull-to-refresh list of book comments, each one an always-expanded group whose
 * children are its replies, and lets the user support, reply to and delete them. The activity
 * reads an optional id from its intent extras, builds MyAdapter over the shared listData list, and
 * asks the adapter to load. MyAdapter.loadingPageData runs MyAsyncTask, which fetches a page
 * through RequestBookCommunity and passes the parsed comments back through onLoadingSuccess. Row
 * clicks open dialogs whose callbacks start one of the request tasks. Each task makes its network
 * call in doInBackground and, on success, edits the affected Comment in place and calls
 * notifyDataSetChanged; comment deletion instead reloads through the adapter's initializingData.
 * Recycled row views carry the Comment or CommentSub they currently show as view tags, and every
 * listener reads those tags at click time.
 */
package com.pelnovel.pricelessbook.activity;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.CommentSub;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookCommunity;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshExpandableListView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyComment extends BaseActivity{
    /**
     * Id read from the intent extras in onCreate and sent with every page request; it stays null
     * when the activity is started without extras.
     */
    String bookTopCommentId;
    MyViewFrameLayoutPullRefreshExpandableListView mPullRefreshLayout;
    ExpandableListView expandableListView;
    /**
     * One object serves as both the pull-refresh adapter and the ExpandableListView adapter, so
     * paging and row drawing share the same listData.
     */
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is taken from extras before the views are built so that the first page request
        // made by initializingData already carries it.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            bookTopCommentId = bundle.getString("com.dalvoro.framework.common.ID");
        }

        // Order matters: initializingView creates mAdapter, and initializingData dereferences it,
        // so swapping these two calls would throw a NullPointerException.
        initializingView();
        initializingData();
    }

    /**
     * initializing view, must set content view
     */
    @Override
    protected void initializingView() {
        // The content view has to be set before findViewById, otherwise the pull-refresh layout
        // lookup returns null.
        this.setContentView(R.layout.activity_mycomment);
        mPullRefreshLayout = (MyViewFrameLayoutPullRefreshExpandableListView) findViewById(R.id.PullRefresh);
        // listData is a field initializer, so it already exists when this runs even though it is
        // declared further down. The adapter receives this list and also reads it directly through
        // ActivityMyComment.this.listData, so both always see the same entries.
        mAdapter = new MyAdapter(mPullRefreshLayout, listData);
        // Each page request asks for 20 comments; this value reaches MyAsyncTask as pageSize.
        mAdapter.setPageSize(20);

        mPullRefreshLayout.setPullRefreshAdapter(mAdapter);
        expandableListView = (ExpandableListView) mPullRefreshLayout.getRefreshableView();
        expandableListView.setAdapter((ExpandableListAdapter) mAdapter);
        // Passing null removes the expand/collapse arrow, which suits groups that getGroupView
        // keeps expanded anyway.
        expandableListView.setGroupIndicator(null);
    }

    /**
     * Backing list of top-level comments; group positions index straight into it.
     */
    List<Comment> listData = new ArrayList<Comment>();

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Extends the pull-refresh paging base and also implements ExpandableListAdapter itself, so it
     * supplies its own observer list, group/child counts and combined ids, with a single view type
     * for groups and a single one for children.
     */
    class MyAdapter extends PullRefreshAdapter<Comment> implements ExpandableListAdapter,HeterogeneousExpandableList{

        /**
         * Observers registered by the ExpandableListView are kept here, so the notify overrides
         * below must go through this object for the list to redraw.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh, List<Comment> listData) {
            super(viewFrameLayoutPullRefresh, listData);
        }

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

        /**
         * Every task that edits a Comment calls this after changing it. It forwards to
         * mDataSetObservable, which holds the observers the ExpandableListView registered through
         * registerDataSetObserver.
         */
        @Override
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        /**
         * Empty means there are no groups; a comment with no replies still counts as content.
         */
        @Override
        public boolean isEmpty() {
            return getGroupCount() == 0;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            return ActivityMyComment.this.listData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Comment mComment = ActivityMyComment.this.listData.get(groupPosition);
            // A null entry in listData is treated as a group with no replies instead of throwing.
            // Otherwise the count is the size of the comment's reply list, which the other methods
            // expect to be non-null.
            return mComment == null ? 0 : mComment.getListComment().size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions come straight from the list view. The caller must pass in-range indexes,
            // or List.get throws IndexOutOfBoundsException.
            return ActivityMyComment.this.listData.get(groupPosition).getListComment().get(childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return ActivityMyComment.this.listData.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds returns false, so an id says nothing about
            // which comment sits in a row after the list changes.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup viewHolder;
            // Only newly inflated rows get their listeners. A recycled row keeps the listeners it
            // was given at creation, and those listeners find the current comment through the view
            // tag set further down.
            if (convertView == null) {
                viewHolder = new ViewHolderGroup();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_my_comment, parent, false);
                // Fills the ViewHolderGroup fields by matching their InjectId annotations against
                // the views of the inflated layout.
                Injector.injecting(viewHolder, convertView);

                // The comment icon stays the same whatever the comment's state, so it is set once
                // per inflated row. The support icon changes with state and is set on every bind
                // instead.
                viewHolder.textComment.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmapComment), null, null);

                final View finalConvertView = convertView;
                // MyOnClickListener is given the row view, and getInitParams(0) returns it, so
                // each click reads whichever Comment is tagged on the row at that moment and not
                // the one shown when the row was created.
                viewHolder.textSupport.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                    public void onClick(View v) {
                        final Comment mComment = (Comment) getInitParams(0).getTag(R.id.id_value);
                        // A comment already supported is not sent again; the user gets a toast and
                        // no request goes out.
                        if(mComment.isSupported()){
                            MyToast.send(getActivity(), "你已经赞过了");
                        }else{
                            executeAsyncTask(new SupportAsyncTask(getActivity(),mComment));
                        }
                    }
                });

                viewHolder.textComment.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                    public void onClick(View v) {
                        DialogGenerator.DialogListenerInput dialogListenerInput = new DialogGenerator.DialogListenerInput() {
                            @Override
                            public boolean onClickInputPositive(DialogCustom dialog, final Object... input) {
                                String str = (String) input[0];
                                // Input made only of whitespace is refused with a toast, and the
                                // callback returns false. Other input is trimmed before it is
                                // sent.
                                if(null != str && str.trim().equals("")){
                                    MyToast.send(getActivity(),"回复内容不能为空");
                                    return false;
                                }else{
                                    // The row view and the trimmed text are stored as init params
                                    // of the runnable, which rereads the row's Comment tag when it
                                    // runs through postDelay and then starts CommitSubComment.
                                    postDelay(new MyRunnable<Object>(getInitParams(0),str.trim()){
                                        @Override
                                        public void run() {
                                            Comment mComment = (Comment) ((View)getInitParams(0)).getTag(R.id.id_value);
                                            executeAsyncTask(new CommitSubComment(getActivity(), mComment, (String) getInitParams(1)));
                                        }
                                    });
                                }
                                return true;
                            }

                            @Override
                            public boolean onClickInputNegative(DialogCustom view) {
                                return true;
                            }
                        };
                        inputText("回复TA的书评", dialogListenerInput);
                    }
                });

                // The delete action is only visible on the user's own comments (see the
                // isMyComment check below), and it asks for confirmation before anything is sent.
                viewHolder.textDelete.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                                public void onClick(View v) {
                        confirmDialog("确定要删除该书评吗?", new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmPositive(View view) {
                                // This anonymous runnable closes over the enclosing
                                // MyOnClickListener, so getInitParams(0) here is the row view the
                                // delete listener was given.
                                postDelay(new Runnable(){
                                    @Override
                                    public void run() {
                                        Comment mComment = (Comment) getInitParams(0).getTag(R.id.id_value);
                                        executeAsyncTask(new DeleteComment(getActivity(),mComment));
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

                // The holder goes in the untagged slot, while the bound Comment goes under
                // R.id.id_value. The two keys keep the holder and the data from overwriting each
                // other.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderGroup) convertView.getTag();
            }

            Comment mComment = (Comment) getGroup(groupPosition);

            // Rebound on every call so the listeners attached at inflation act on the comment this
            // row shows now.
            convertView.setTag(R.id.id_value, mComment);

            getUtilImageLoader().displayImageWrapName(mComment.getBookFace(), viewHolder.imageFace, R.color.color_background_loading);
            viewHolder.textName.setText(mComment.getBookName() == null ? "" : mComment.getBookName());
            viewHolder.textContent.setText(mComment.getContent() == null ? "" : mComment.getContent());
            // Dates are formatted only when present; a null date shows as empty text.
            viewHolder.textDate.setText(mComment.getDate() == null ? "" : getUtilDateTime().formatCommentDate(mComment.getDate()));

            // Only the author of a comment can see its delete action; isMyComment returns false
            // when no account is available.
            viewHolder.textDelete.setVisibility(isMyComment(mComment) ? View.VISIBLE : View.GONE);
            // A null support count shows as "0". SupportAsyncTask applies the same null-to-zero
            // rule when it increments.
            viewHolder.textSupport.setText(mComment.getSupportCount() == null ? "0" : mComment.getSupportCount().toString());
            // The icon bitmaps are built once per adapter, and each bind only wraps them in a new
            // BitmapDrawable with the colour that matches the supported state.
            if(mComment.isSupported()) {
                viewHolder.textSupport.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmapSupported), null, null);
                viewHolder.textSupport.setTextColor(getResources().getColor(R.color.color_text_blue));
            } else {
                viewHolder.textSupport.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmapUnSupport), null, null);
                viewHolder.textSupport.setTextColor(getResources().getColor(R.color.color_text_gray));
            }
            viewHolder.textComment.setText(mComment.getCommentCount() == null ? "0" : mComment.getCommentCount().toString());

            // Expanding during every bind keeps every group open, so all replies are always listed
            // and the user cannot collapse a comment.
            expandableListView.expandGroup(groupPosition);

            // The view with id id_d shows only while the comment has no replies. In child rows the
            // same id is bound to lastDividerView and shown only on the last reply.
            convertView.findViewById(R.id.id_d).setVisibility(getChildrenCount(groupPosition)>0 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * Compares the logged-in account id with the comment's user id. When getAccount throws
         * ExceptionAccount, for example with no account, the result is false, so the delete action
         * stays hidden.
         */
        boolean isMyComment(Comment mComment){
            try {
                return getAccount().getId().equals(mComment.getUserId());
            } catch (ExceptionAccount exceptionAccount) {
            }
            return false;
        }

        /**
         * Views of one comment row, filled by Injector.injecting from the InjectId ids in
         * item_activity_my_comment.
         */
        class ViewHolderGroup{
            @InjectId(id = R.id.id_0)
            ImageView imageFace;

            @InjectId(id = R.id.id_1)
            MyFontTextView textName;

            @InjectId(id = R.id.id_2)
            MyFontTextView textDelete;

            @InjectId(id = R.id.id_3)
            MyFontTextView textContent;

            @InjectId(id = R.id.id_4)
            MyFontTextView textDate;

            @InjectId(id = R.id.id_5)
            MyFontTextView textSupport;

            @InjectId(id = R.id.id_6)
            MyFontTextView textComment;
        }

        class ViewHolderTitle{
            @InjectId(id = R.id.id_0)
            MyFontTextView textName;

            @InjectId(id = R.id.id_1)
            MyFontTextView textDescription;

            @InjectId(id = R.id.id_2)
            ImageView imageFace;

            @InjectId(id = R.id.id_3)
            MyFontTextView textISBN;

            @InjectId(id = R.id.id_4)
            MyFontTextView textAuthor;

            @InjectId(id = R.id.id_5)
            MyFontTextView textPrice;

            @InjectId(id = R.id.id_6)
            MyFontTextView textWord;

            @InjectId(id = R.id.id_7)
            MyFontTextView textPublisher;

            @InjectId(id = R.id.id_8)
            MyFontTextView textPublishDate;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChildView viewHolder;
            // As with groups, listeners are attached only at inflation and find their data through
            // the row tags R.id.id_value (the reply) and R.id.id_0 (its parent comment).
            if (convertView == null) {
                viewHolder = new ViewHolderChildView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_my_comment_sub, parent, false);
                Injector.injecting(viewHolder, convertView);

                final View finalConvertView = convertView;
                convertView.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                    public void onClick(View v) {
                        // Clicking a reply has two outcomes. If the logged-in user wrote it, the
                        // user is asked to confirm deleting it; for anyone else's reply, a reply
                        // dialog opens.
                        final CommentSub mCommentSub = (CommentSub) getInitParams(0).getTag(R.id.id_value);
                        try {
                            if(mCommentSub.getSubUserId().equals(getAccount().getId())){
                                confirmDialog("确定要删除该书评吗?", new DialogGenerator.DialogListenerConfirm() {
                                    @Override
                                    public boolean onClickConfirmPositive(View view) {
                                        postDelay(new MyRunnable<Object>(getInitParams(0)){
                                            @Override
                                            public void run() {
                                                // The parent comment is read from the id_0 tag set
                                                // during bind, because DeleteReplyComment has to
                                                // remove the reply from that comment's list.
                                                Comment mComment = (Comment) ((View)getInitParams(0)).getTag(R.id.id_0);
                                                CommentSub mCommentSub = (CommentSub) ((View)getInitParams(0)).getTag(R.id.id_value);
                                                executeAsyncTask(new DeleteReplyComment(getActivity(),mComment,mCommentSub));
                                            }
                                        });
                                        return true;
                                    }

                                    @Override
                                    public boolean onClickConfirmNegative(View view) {
                                        return true;
                                    }
                                });
                            }else{
                                DialogGenerator.DialogListenerInput dialogListenerInput = new DialogGenerator.DialogListenerInput() {
                                    @Override
                                    public boolean onClickInputPositive(DialogCustom dialog, final Object... input) {
                                        String str = (String) input[0];
                                        if(null != str && str.trim().equals("")){
                                            MyToast.send(getActivity(),"回复内容不能为空");
                                            return false;
                                        }else{
                                            // Both tags are reread when the runnable runs, so the
                                            // reply targets whatever the row is bound to at that
                                            // moment.
                                            postDelay(new MyRunnable<Object>(getInitParams(0),str.trim()){
                                                @Override
                                                public void run() {
                                                    Comment mComment = (Comment) ((View)getInitParams(0)).getTag(R.id.id_0);
                                                    CommentSub mCommentSub = (CommentSub) ((View)getInitParams(0)).getTag(R.id.id_value);
                                                    executeAsyncTask(new CommitSubReplyComment(getActivity(), mComment,mCommentSub, (String) getInitParams(1)));
                                                }
                                            });
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onClickInputNegative(DialogCustom view) {
                                        return true;
                                    }
                                };

                                // The dialog title includes the reply author's name, or "TA" when
                                // the name is null.
                                String sub = String.format("回复%1$s的书评",
                                        mCommentSub.getSubUserName()==null?
                                                "TA"
                                                : mCommentSub.getSubUserName());
                                inputText(sub, dialogListenerInput);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping the author name opens ActivityFriendInformation for the reply's sub user
                // id, passed under the same extra key this activity reads in onCreate.
                viewHolder.textNameFrom.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                    public void onClick(View v) {
                        CommentSub mCommentSub = (CommentSub) getInitParams(0).getTag(R.id.id_value);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("com.dalvoro.framework.common.ID", mCommentSub.getSubUserId());
                        startActivity(ActivityFriendInformation.class, mBundle);
                    }
                });

                // Tapping the target name opens the same screen for the reply's user id.
                viewHolder.textNameTo.setOnClickListener(new MyOnClickListener<View>(finalConvertView) {
                    @Override
                    public void onClick(View v) {
                        CommentSub mCommentSub = (CommentSub) getInitParams(0).getTag(R.id.id_value);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("com.dalvoro.framework.common.ID", mCommentSub.getUserId());
                        startActivity(ActivityFriendInformation.class, mBundle);
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderChildView) convertView.getTag();
            }

            CommentSub mCommentSub = (CommentSub) getChild(groupPosition, childPosition);

            // Both the reply and its parent comment are tagged, because the delete and reply tasks
            // need both.
            convertView.setTag(R.id.id_value, mCommentSub);
            convertView.setTag(R.id.id_0, getGroup(groupPosition));

            // A missing author name shows the anonymous placeholder text.
            viewHolder.textNameFrom.setText(mCommentSub.getSubUserName() == null ? "匿名" : String.format("%1$s", mCommentSub.getSubUserName()));
            // The separator and target name are hidden when the reply has no target user, or when
            // author and target are the same user. For example, subUserId "7" with userId "7"
            // hides them, while "7" with "3" shows the target name.
            if(mCommentSub.getUserId() == null || isTopComment(mCommentSub)){
                viewHolder.textNameSplit.setVisibility(View.GONE);
                viewHolder.textNameTo.setVisibility(View.GONE);
            } else {
                viewHolder.textNameSplit.setVisibility(View.VISIBLE);
                viewHolder.textNameTo.setVisibility(View.VISIBLE);
                viewHolder.textNameTo.setText(mCommentSub.getUserName() == null ? "匿名" : String.format("%1$s", mCommentSub.getUserName()));
            }
            viewHolder.textContent.setText(mCommentSub.getContent()==null?"":mCommentSub.getContent());
            viewHolder.lastDividerView.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * Returns true only when both ids are present and equal. If either is null the result is
         * false, so equals is never called on null.
         */
        boolean isTopComment(CommentSub commentSub){
            if(null == commentSub.getSubUserId() || null == commentSub.getUserId()){
                return false;
            }else{
                return commentSub.getSubUserId().equals(commentSub.getUserId());
            }
        }

        /**
         * The pull-refresh base calls this override with the page to load. Results come back
         * asynchronously through onLoadingSuccess or onLoadingFail in MyAsyncTask.onPostExecute.
         */
        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        /**
         * Builds the flat id the ExpandableListView uses for a child. Bit 63 marks it as a child,
         * the group id sits in bits 32 to 62, and the non-negative child position fills the low
         * bits. Group 2, child 5 gives 0x8000000200000005.
         */
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            // Group ids use the same layout with bit 63 clear and the low bits zero, so group 2
            // becomes 0x0000000200000000. That value can never equal a child's combined id.
            return (groupId & 0x7FFFFFFF) << 32;
        }

        /**
         * Field initializers of this inner class run when MyAdapter is constructed in
         * initializingView, so the tinted icons are rendered once and shared by every row.
         */
        Bitmap bitmapUnSupport = getUtilBitmap().genRenderingIcon(R.drawable.ic_favorite_border_black_18dp, getResources().getColor(R.color.color_text_gray));
        Bitmap bitmapSupported = getUtilBitmap().genRenderingIcon(R.drawable.ic_favorite_black_18dp, getResources().getColor(R.color.color_text_blue));
        Bitmap bitmapComment = getUtilBitmap().genRenderingIcon(R.drawable.ic_sms_black_18dp, getResources().getColor(R.color.color_text_gray));

        MyOnClickListener onClickListenerUser = new MyOnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        /**
         * 支持者
         */
        class SupportAsyncTask extends RequestAsyncTaskDialog {
            Comment mComment;

            public SupportAsyncTask(BaseActivity activity, Comment mComment) {
                super(activity);
                this.mComment = mComment;
            }

            /**
             * Runs off the main thread. A failure in the request is turned into an exception
             * HttpResponse, so onPostExecute always gets a response to check.
             */
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    return mRequest.supportBookBaseComment(mComment.getId());
                } catch (Exception exception){
                    exception.printStackTrace();
                    return HttpResponse.createException(exception);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                super.onPostExecute(mResponse);
                if(mResponse.isSuccess()){
                    // The local count is updated only after the server reports success; a null
                    // count becomes 1, and any other value is incremented by one.
                    mComment.setSupportCount(mComment.getSupportCount() == null ? 1 : mComment.getSupportCount() + 1);
                    // Support type 1 is stored on the comment, and the redraw that follows takes
                    // its icon and colour from isSupported.
                    mComment.setSupportType(1);

                    MyAdapter.this.notifyDataSetChanged();
                }
            }
        }

        class CommitSubComment extends RequestAsyncTaskDialog{
            String text;
            Comment mComment;
            CommentSub mCommentSub;

            public CommitSubComment(BaseActivity mActivity, Comment mComment, String text) {
                super(mActivity);
                this.text = text;
                this.mComment = mComment;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    // Sends the reply with the logged-in account id and the top comment's id and
                    // book ISBN, as type COMMENT_TYPE_COMMENT_SUB.
                    HttpResponse mResponse = mRequest.sendBookBaseComment(mComment.getBookIsbn(),text,RequestBookCommunity.COMMENT_TYPE_COMMENT_SUB, getAccount().getId(),mComment.getId());
                    if(mResponse.isSuccess()){
                        // The local copy of the new reply is built from the account and the typed
                        // text. Its id is the "replyId" field of the response, so a success
                        // response without that field throws and becomes an exception response.
                        mCommentSub = new CommentSub();
                        mCommentSub.setSubUserId(getAccount().getId());
                        mCommentSub.setSubUserName(getAccount().getName());
                        mCommentSub.setSubUserHeader(getAccount().getHeader());
                        mCommentSub.setContent(text);
                        // The date is the device's current time in milliseconds, not a time sent
                        // back by the server.
                        mCommentSub.setDate(System.currentTimeMillis());
                        mCommentSub.setId(mResponse.getJsonData().getString("replyId"));
                    }
                    return mResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                super.onPostExecute(mResponse);
                if(mResponse.isSuccess()){
                    // A reply to the top comment is inserted before the current last reply
                    // rather than appended, so whatever entry is last stays last; the first
                    // reply goes at 0. The comment count starts at 1 when the server gave none.
                    mComment.getListComment().add(Math.max(mComment.getListComment().size()-1, 0), mCommentSub);
                    mComment.setCommentCount(mComment.getCommentCount()!=null ? mComment.getCommentCount()+1:1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        class CommitSubReplyComment extends RequestAsyncTaskDialog{
            String text;
            Comment mComment;
            CommentSub mCommentSub;
            CommentSub mNewCommentSub;

            public CommitSubReplyComment(BaseActivity mActivity, Comment mComment, CommentSub mCommentSub, String text) {
                super(mActivity);
                this.text = text;
                this.mComment = mComment;
                this.mCommentSub = mCommentSub;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    // For a reply to a reply, the target passed to the server is the replied
                    // reply's author id and its comment id, not the logged-in user.
                    HttpResponse mResponse = mRequest.sendBookBaseComment(mComment.getBookIsbn(),text,RequestBookCommunity.COMMENT_TYPE_COMMENT_SUB, mCommentSub.getSubUserId(),mCommentSub.getCommentId());
                    if(mResponse.isSuccess()){
                        mNewCommentSub = new CommentSub();
                        mNewCommentSub.setSubUserId(getAccount().getId());
                        mNewCommentSub.setSubUserName(getAccount().getName());
                        mNewCommentSub.setSubUserHeader(getAccount().getHeader());
                        // The new reply's target fields are copied from the author of the reply
                        // being answered, so getChildView shows the new reply as "author to that
                        // user".
                        mNewCommentSub.setUserId(mCommentSub.getSubUserId());
                        mNewCommentSub.setUserName(mCommentSub.getSubUserName());
                        mNewCommentSub.setUserHeader(mCommentSub.getSubUserHeader());
                        mNewCommentSub.setContent(text);
                        mNewCommentSub.setDate(System.currentTimeMillis());
                        mNewCommentSub.setId(mResponse.getJsonData().getString("replyId"));
                    }
                    return mResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                super.onPostExecute(mResponse);
                if(mResponse.isSuccess()){
                    // A reply to a reply is appended at the end, unlike a direct reply to the
                    // comment, which CommitSubComment inserts before the last entry.
                    mComment.getListComment().add(mNewCommentSub);
                    mComment.setCommentCount(mComment.getCommentCount()!=null ? mComment.getCommentCount()+1:1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        class DeleteComment extends RequestAsyncTaskDialog{
            Comment comment;

            public DeleteComment(BaseActivity activity, Comment comment) {
                super(activity);
                this.comment = comment;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    return mRequest.deleteBookComment(comment.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                super.onPostExecute(mResponse);
                if(mResponse.isSuccess()){
                    // After a successful delete the whole list is reloaded through the adapter's
                    // initializingData, not edited locally.
                    MyAdapter.this.initializingData();
                }
            }
        }

        /**
         * 删除子书评
         */
        class DeleteReplyComment extends RequestAsyncTaskDialog{
            Comment comment;
            CommentSub commentSub;
            public DeleteReplyComment(BaseActivity activity, Comment comment, CommentSub commentSub) {
                super(activity);
                this.comment = comment;
                this.commentSub = commentSub;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    // Only the reply's own id is sent. The parent comment is used afterwards to
                    // update the local list.
                    HttpResponse mHttpResponse = mRequest.deleteBookCommentReply(commentSub.getId());
                    return mHttpResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                super.onPostExecute(mResponse);
                if(mResponse.isSuccess()){
                    // List.remove(Object) removes the first entry that equals this reply; a reply
                    // already gone from the list leaves it unchanged.
                    comment.getListComment().remove(commentSub);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }


        /**
         * Views of one reply row, filled from item_activity_my_comment_sub. lastDividerView is
         * shown only on a group's last child.
         */
        class ViewHolderChildView{
            @InjectId(id = R.id.id_0)
            MyFontTextView textNameFrom;

            @InjectId(id = R.id.id_1)
            MyFontTextView textNameSplit;

            @InjectId(id = R.id.id_2)
            MyFontTextView textNameTo;

            @InjectId(id = R.id.id_3)
            MyFontTextView textContent;

            @InjectId(id = R.id.id_d)
            View lastDividerView;
        }

        /**
         * Loads one page of the user's comments together with their replies and hands the result
         * to the pull-refresh adapter.
         */
        class MyAsyncTask extends RequestAsyncTask{
            int currentPage;
            int pageSize;
            /**
             * Filled in the background thread and read in onPostExecute; the task starts a new
             * list each time it runs.
             */
            List<Comment> comments = new ArrayList<Comment>();

            public MyAsyncTask(int currentPage, int pageSize) {
                this.currentPage = currentPage;
                this.pageSize = pageSize;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity mRequest = new RequestBookCommunity(getActivity());
                try {
                    // Sends the account id, page number, page size and the optional
                    // bookTopCommentId, which may be null.
                    HttpResponse mResponse = mRequest.getMyAttentionCommunity(getAccount().getId(), currentPage, pageSize, bookTopCommentId);
                    if(mResponse.isSuccess()){
                        JSONArray array = mResponse.getJsonDataList("mainCommentList");

                        // A missing "mainCommentList" array yields an empty page rather than an
                        // error.
                        for(int x=0; array!=null&&x<array.length(); x++){
                            JSONObject json = array.getJSONObject(x);
                            Comment mComment = getJSONSerializer().deSerialize(json, Comment.class);

                            // Replies arrive nested under "replyList" and are appended to the
                            // comment's own reply list. A missing or null reply list leaves the
                            // comment with no children.
                            if(json.has("replyList")){
                                List<CommentSub> temp = getJSONSerializer().deSerialize(json.getJSONArray("replyList"), CommentSub.class);
                                if(null != temp){
                                    mComment.getListComment().addAll(temp);
                                }
                            }

                            comments.add(mComment);
                        }
                    }
                    return mResponse;
                } catch (Exception exception){
                    exception.printStackTrace();
                    return HttpResponse.createException(exception);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mResponse) {
                if(mResponse.isSuccess()){
                    // On success the parsed page goes to onLoadingSuccess. On failure a toast is
                    // shown and the exception is passed to onLoadingFail, so the pull-refresh view
                    // can finish its loading state either way.
                    mAdapter.onLoadingSuccess(comments);
                }else{
                    MyToast.sendTop(getActivity(), mResponse);
                    mAdapter.onLoadingFail(mResponse.getException());
                }
            }
        }
    }

}
