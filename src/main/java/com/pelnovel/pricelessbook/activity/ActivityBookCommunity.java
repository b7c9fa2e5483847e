/*
 * Shows one book's details above its paged, threaded comments in a pull-to-refresh expandable
 * list, and lets the user post a comment on the book, reply, like, and delete their own entries.
 * onCreate reads the ISBN extra, builds the views and adapter, and then starts loading; each page
 * load runs MyAsyncTask, which fetches the book once into floatBook and then one page of main
 * comments with their replies nested inside. Group 0 is the book header, every later group is a
 * Comment, and each Comment's replies are its children. Row views keep their current Comment or
 * CommentSub in a view tag, so click listeners made once per inflated view act on whatever item
 * the view shows when clicked. Write actions run as dialog tasks that either patch listData in
 * place and notify observers, or reload everything from the first page.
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
import android.widget.FrameLayout;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.CommentSub;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookCommunity;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshExpandableListView;
import com.pelnovel.pricelessbook.view.MyViewProgressBar;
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

public class ActivityBookCommunity extends BaseActivity {

    /**
     * ISBN taken from the launching intent; it stays null when there are no extras, and every
     * request below sends whatever value it holds.
     */
    String isbn;

    @InjectId(id = R.id.PullRefresh)
    MyViewFrameLayoutPullRefreshExpandableListView pullRefreshView;

    /**
     * Taken from pullRefreshView in initializingView; getGroupView calls expandGroup on it, so it
     * must be set before any row is drawn.
     */
    ExpandableListView expandableListView;

    @InjectId(id = R.id.id_0)
    MyFontEditText editText;

    @InjectId(id = R.id.id_1)
    FrameLayout groupSending;

    @InjectId(id = R.id.id_2)
    MyFontTextView textSending;

    @InjectId(id = R.id.id_3)
    MyViewProgressBar progressBar;

    /**
     * Null until the first successful load. MyAsyncTask fetches the book only while this is null,
     * so later pages and reloads reuse the first copy. The header row reads it without a null
     * check; it can do so because row 0 only exists after a page-1 load that has already filled
     * it.
     */
    FloatBook floatBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras may be absent, so the ISBN is read only when a bundle exists.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isbn = bundle.getString(Constants.EXTRA_PARAM.ISBN);
        }

        // Order matters: initializingView creates mAdapter, and initializingData uses it right
        // away.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_floating_comment);
        Injector.injecting(this);

        // The adapter gets the same listData instance the activity owns, and the expandable-list
        // methods below read listData directly, so both views of the data stay in step.
        mAdapter = new MyAdapter(pullRefreshView, listData);
        // Twenty comments are requested per page; the header placeholder is added on top of the
        // first page's list.
        mAdapter.setPageSize(20);
        pullRefreshView.setPullRefreshAdapter(mAdapter);
        // The pull-refresh wrapper hosts the real ExpandableListView; its reference is kept for
        // expandGroup calls during binding.
        expandableListView = (ExpandableListView) pullRefreshView.getRefreshableView();
        expandableListView.setAdapter((ExpandableListAdapter) mAdapter);
        // The default expand arrow is removed because groups are force-expanded on every bind and
        // never collapse by user action.
        expandableListView.setGroupIndicator(null);
    }

    @Override
    protected void initializingData() {
        // Delegates to the adapter's paging start, which leads to loadingPageData;
        // CommentAsyncTask calls this again after a successful post to reload the list.
        mAdapter.initializingData();
    }

    MyAdapter mAdapter;

    /**
     * Backing list for all groups: index 0 holds the header placeholder after a first-page load,
     * and later indices hold Comment objects.
     */
    List<Comment> listData = new ArrayList<>();

    /**
     * Combines the pull-refresh paging base class with a hand-written ExpandableListAdapter;
     * HeterogeneousExpandableList lets the list recycle header and comment rows separately.
     */
    class MyAdapter extends PullRefreshAdapter<Comment> implements ExpandableListAdapter, HeterogeneousExpandableList {

        /**
         * Observers registered by the ExpandableListView are kept here, so notifyDataSetChanged
         * below is what refreshes the list after local edits.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public MyAdapter(ViewFrameLayoutPullRefresh viewPull, List<Comment> listData) {
            super(viewPull, listData);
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

        @Override
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        @Override
        public boolean isEmpty() {
            // Counts groups, including the header placeholder, so after a first-page load the
            // adapter never reports empty even when the book has no comments.
            return getGroupCount() == 0;
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // Sets the top bit to mark a child, puts the group id's low 31 bits in bits 32 to 62,
            // and the child id in the low bits; for example group 3, child 5 gives
            // 0x8000000300000005.
            return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            // Top bit stays clear for groups, so group ids never collide with child ids; group 3
            // gives 0x0000000300000000.
            return (groupId & 0x7FFFFFFF) << 32;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        MyOnClickListener onClickListenerUser = new MyOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        /**
         * 外观视图
         */
        class ViewHolderTitle {
            /**
             * Filled by Injector.injecting from the inflated header layout, matched by view id.
             */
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

        /**
         * 组视图
         */
        class ViewHolderGroup {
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

        /**
         * 子视图
         */
        class ViewHolderChildView {
            /**
             * Filled from the reply-row layout; lastDividerView is shown only on a group's last
             * child.
             */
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
         * 2 种组类型
         * 外观,主评论
         */
        @Override
        public int getGroupType(int groupPosition) {
            // Position 0 is the book-info header. The first page's loading task puts a null placeholder
            // at index 0 of its result list, so this row renders from floatBook instead of a Comment.
            if (groupPosition == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getGroupTypeCount() {
            // Must match the values getGroupType returns (0 and 1), so a recycled convertView
            // always comes from the same layout and the view-holder cast in getGroupView holds.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Every reply uses the same layout, so one child type is enough.
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        /**
         * Tinted icons are built once per adapter as field initializers and shared by all rows;
         * each row wraps them in its own BitmapDrawable.
         */
        Bitmap bitmapUnSupport = getUtilBitmap().genRenderingIcon(R.drawable.ic_favorite_border_black_18dp, getResources().getColor(R
                .color.color_text_gray));
        Bitmap bitmapSupported = getUtilBitmap().genRenderingIcon(R.drawable.ic_favorite_black_18dp, getResources().getColor(R.color
                .color_text_blue));
        Bitmap bitmapComment = getUtilBitmap().genRenderingIcon(R.drawable.ic_sms_black_18dp, getResources().getColor(R.color.color_text_gray));

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The type picks both the layout and the holder class; a wrong pairing here would make
            // the getTag cast fail on recycled views.
            int type = getGroupType(groupPosition);
            View view;
            switch (type) {
                case 0: {
                    //评论外观
                    final ViewHolderTitle viewHolderTitle;
                    // A new view is inflated only when there is nothing to recycle; otherwise the
                    // holder comes back from the view's plain tag.
                    if (convertView == null) {
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_floating_comment_title, parent, false);
                        viewHolderTitle = new ViewHolderTitle();
                        Injector.injecting(viewHolderTitle, view);
                        view.setTag(viewHolderTitle);
                    } else {
                        view = convertView;
                        viewHolderTitle = (ViewHolderTitle) view.getTag();
                    }

                    //数据
                    getUtilImageLoader().displayImageWrapName(floatBook.getImageFace(), viewHolderTitle.imageFace, R.color.color_background_loading);
                    // Every header field falls back to an empty string when the book value is
                    // null, so a recycled header never shows stale text.
                    viewHolderTitle.textName.setText(floatBook.getName() == null ? "" : floatBook.getName());
                    viewHolderTitle.textDescription.setText(floatBook.getDescription() == null ? "" : floatBook.getDescription());
                    viewHolderTitle.textAuthor.setText(floatBook.getAuthor() == null ? "" : floatBook.getAuthor());
                    viewHolderTitle.textISBN.setText(floatBook.getIsbn() == null ? "" : floatBook.getIsbn());
                    // Price is shown with two decimals plus a unit suffix; for example 12.5
                    // becomes 12.50 followed by the suffix.
                    viewHolderTitle.textPrice.setText(floatBook.getPrice() == null ? "" : String.format("%1$.2f元", floatBook.getPrice()));
                    viewHolderTitle.textWord.setText(floatBook.getWords() == null ? "" : Util.formatWord(floatBook.getWords()));
                    viewHolderTitle.textPublisher.setText(floatBook.getPublisher() == null ? "" : floatBook.getPublisher());
                    viewHolderTitle.textPublishDate.setText(floatBook.getPublishDate() == null ? "" : getUtilDateTime().formatPublicDate(floatBook.getPublishDate()));
                }
                break;
                default: {
                    final ViewHolderGroup viewHolder;
                    // Listeners are attached only when the view is inflated. Each one stores the
                    // row view as init param 0 and reads the bound Comment from its id_value tag
                    // at click time, so they stay correct after recycling.
                    if (convertView == null) {
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_floating_comment_group, parent, false);
                        viewHolder = new ViewHolderGroup();
                        Injector.injecting(viewHolder, view);
                        view.setTag(viewHolder);

                        // The reply icon never changes, so it is set once; the like icon depends
                        // on state and is set on every bind below.
                        viewHolder.textComment.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmapComment), null, null);
                        viewHolder.textSupport.setOnClickListener(new MyOnClickListener<View>(view) {
                            @Override
                            public void onClick(View v) {
                                // Reads the comment bound to this row now, not the one bound when
                                // the listener was created.
                                Comment comment = (Comment) getInitParams(0).getTag(R.id.id_value);
                                // An already-liked comment only gets a toast; no request is sent,
                                // so the count cannot go up twice from this screen.
                                if (comment.isSupported()) {
                                    MyToast.send(getActivity(), "你已经赞过了");
                                } else {
                                    executeAsyncTask(new SupportAsyncTask(getActivity(), comment));
                                }
                            }
                        });

                        viewHolder.textComment.setOnClickListener(new MyOnClickListener<View>(view) {
                            @Override
                            public void onClick(View v) {
                                // Opens a text-input dialog to reply to the main comment; input
                                // that is blank after trimming shows a toast and returns false
                                // instead of posting.
                                inputText("回复TA的书评", new DialogGenerator.DialogListenerInput[]{
                                        new DialogGenerator.DialogListenerInput() {
                                            @Override
                                            public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
                                                String content = (String) params[0];
                                                if ("".equals(content.trim())) {
                                                    MyToast.send(getActivity(), "回复内容不能为空");
                                                    return false;
                                                }

                                                // The runnable carries the row view and the trimmed
                                                // text; the Comment is read from the row's tag
                                                // inside run, when the request is actually started.
                                                postDelay(new MyRunnable<Object>(getInitParams(0), content.trim()) {
                                                    @Override
                                                    public void run() {
                                                        View viewInitParam0 = (View) getInitParams(0);
                                                        Comment initParam0 = (Comment) viewInitParam0.getTag(R.id.id_value);
                                                        executeAsyncTask(new CommitSubComment(getActivity(), initParam0, (String) getInitParams(1)));
                                                    }
                                                });

                                                return true;
                                            }

                                            @Override
                                            public boolean onClickInputNegative(DialogCustom dialog) {
                                                return true;
                                            }
                                        }
                                });
                            }
                        });

                        viewHolder.textDelete.setOnClickListener(new MyOnClickListener<View>(view) {
                            @Override
                            public void onClick(View v) {
                                // Deleting a main comment asks for confirmation first; on success
                                // DeleteComment reloads the whole list.
                                confirmDialog("确定要删除该书评吗?", new DialogGenerator.DialogListenerConfirm() {
                                    @Override
                                    public boolean onClickConfirmPositive(View viewInitParam0) {
                                        postDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                View initParam0 = getInitParams(0);
                                                executeAsyncTask(new DeleteComment(getActivity(), (Comment) initParam0.getTag(R.id.id_value)));
                                            }
                                        });
                                        return true;
                                    }

                                    @Override
                                    public boolean onClickConfirmNegative(View viewInitParam0) {
                                        return true;
                                    }
                                });
                            }
                        });

                        // One listener is shared by the avatar and the name; it opens the profile
                        // of the comment's author, keyed by user id.
                        MyOnClickListener onClickUserInfo = new MyOnClickListener<View>(view) {
                            @Override
                            public void onClick(View v) {
                                View viewInitParam0 = getInitParams(0);
                                Comment initParam0 = (Comment) viewInitParam0.getTag(R.id.id_value);

                                Bundle bundle = new Bundle();
                                bundle.putString("com.dalvoro.framework.common.ID", initParam0.getUserId());
                                startActivity(ActivityFriendInformation.class, bundle);
                            }
                        };
                        viewHolder.imageFace.setOnClickListener(onClickUserInfo);
                        viewHolder.textName.setOnClickListener(onClickUserInfo);
                    } else {
                        view = convertView;
                        viewHolder = (ViewHolderGroup) view.getTag();
                    }
                    // The id_value tag must be refreshed on every bind, because the listeners
                    // created at inflation read the item from it.
                    final Comment comment = (Comment) getGroup(groupPosition);
                    view.setTag(R.id.id_value, comment);

                    //开始赋值数据
                    getUtilImageLoader().displayImageRoundWrapName(comment.getUserHeader(), viewHolder.imageFace, R.dimen.dimen_header_small,
                            R.color.color_background_loading);
                    viewHolder.textName.setText(comment.getUserName() == null ? "" : comment.getUserName());
                    viewHolder.textContent.setText(comment.getContent() == null ? "" : comment.getContent());
                    viewHolder.textDate.setText(comment.getDate() == null ? "" : getUtilDateTime().formatCommentDate(comment.getDate()));
                    // The delete action is shown only on the current user's own comments;
                    // isMyComment returns false when there is no account.
                    viewHolder.textDelete.setVisibility(isMyComment(comment) ? View.VISIBLE : View.GONE);

                    //赞--------------------
                    viewHolder.textSupport.setText(comment.getSupportCount() == null ? "0" : comment.getSupportCount().toString());
                    // The icon and text colour switch between the liked and not-liked versions, so
                    // recycled rows don't keep another comment's state.
                    if (comment.isSupported()) {
                        viewHolder.textSupport.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),
                                bitmapSupported), null, null);
                        viewHolder.textSupport.setTextColor(getResources().getColor(R.color.color_text_blue));
                    } else {
                        viewHolder.textSupport.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),
                                bitmapUnSupport), null, null);
                        viewHolder.textSupport.setTextColor(getResources().getColor(R.color.color_text_gray));
                    }

                    //评论-----------------------
                    viewHolder.textComment.setText(comment.getCommentCount() == null ? "0" : comment.getCommentCount().toString());

                    // Every comment group is expanded whenever it is bound, so replies always show
                    // and the user never has to expand a group.
                    expandableListView.expandGroup(groupPosition);
                    // The group's own bottom divider shows only when the comment has no replies;
                    // otherwise the last reply row draws the divider.
                    view.findViewById(R.id.id_d).setVisibility(getChildrenCount(groupPosition) > 0 ? View.GONE : View.VISIBLE);
                }
                break;
            }
            return view;
        }

        /**
         * Compares the signed-in user's id with the comment author's id; an ExceptionAccount from
         * getAccount, such as when no account exists, counts as not mine.
         */
        boolean isMyComment(Comment comment) {
            try {
                return getAccount().getId().equals(comment.getUserId());
            } catch (ExceptionAccount e) {
                return false;
            }
        }


        /**
         * 是否是置顶的评论
         */
        boolean isTopComment(CommentSub commentSub) {
            // True only when both ids are present and equal, meaning the reply's author and its
            // target are the same user; for example "u1" and "u1" give true, and a null on either
            // side gives false.
            return !(commentSub.getSubUserId() == null || commentSub.getUserId() == null) && commentSub.getSubUserId().equals(commentSub
                    .getUserId());
        }

        /**
         * Binds one reply row. Listeners are built once per inflated view and read the parent
         * Comment (id_0 tag) and the CommentSub (id_value tag), which are set on every bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            final ViewHolderChildView viewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_floating_comment_sub, parent, false);
                viewHolder = new ViewHolderChildView();
                Injector.injecting(viewHolder, view);
                // Tapping a reply either offers to delete it, when the current user wrote it, or
                // opens a reply dialog aimed at its author. Any exception, such as no account or a
                // null author id, is caught and only printed.
                view.setOnClickListener(new MyOnClickListener<View>(view) {
                    @Override
                    public void onClick(View v) {
                        try {
                            View initParam0 = getInitParams(0);
                            CommentSub tag = (CommentSub) initParam0.getTag(R.id.id_value);
                            // The reply's author (subUserId) is compared with the current account
                            // to choose delete or reply.
                            if (tag.getSubUserId().equals(getAccount().getId())) {
                                confirmDialog("确定要删除该书评吗?", new DialogGenerator.DialogListenerConfirm() {
                                    @Override
                                    public boolean onClickConfirmPositive(View viewInitParam0) {
                                        postDelay(new MyRunnable<View>(getInitParams(0)) {
                                            @Override
                                            public void run() {
                                                View viewInitParam0 = getInitParams(0);
                                                // Both tags come from the same row view: id_0 holds
                                                // the parent Comment and id_value the reply, so
                                                // DeleteReplyComment can drop the reply from that
                                                // comment's list.
                                                Comment comment = (Comment) viewInitParam0.getTag(R.id.id_0);
                                                CommentSub commentSub = (CommentSub) viewInitParam0.getTag(R.id.id_value);
                                                executeAsyncTask(new DeleteReplyComment(getActivity(), comment, commentSub));
                                            }
                                        });
                                        return true;
                                    }

                                    @Override
                                    public boolean onClickConfirmNegative(View viewInitParam0) {
                                        return true;
                                    }
                                });

                            } else {
                                // The dialog title uses the reply author's name, with a fixed
                                // fallback when the name is null.
                                String title = String.format("回复%1$s的书评", tag.getSubUserName() == null ? "TA" : tag.getSubUserName());
                                inputText(title, new DialogGenerator.DialogListenerInput[]{
                                        new DialogGenerator.DialogListenerInput() {
                                            @Override
                                            public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
                                                String content = (String) params[0];
                                                if ("".equals(content.trim())) {
                                                    MyToast.send(getActivity(), "回复内容不能为空");
                                                    return false;
                                                }
                                                // As with main-comment replies, text that is blank
                                                // after trimming is refused; otherwise the row view
                                                // and trimmed text go to CommitSubReplyComment via
                                                // the row's tags.
                                                postDelay(new MyRunnable<Object>(getInitParams(0), content.trim()) {
                                                    @Override
                                                    public void run() {
                                                        View viewInitParam0 = (View) getInitParams(0);
                                                        executeAsyncTask(new CommitSubReplyComment(getActivity(), (Comment) viewInitParam0.getTag
                                                                (R.id.id_0), (CommentSub) viewInitParam0.getTag(R.id.id_value), (String)
                                                                getInitParams(1)));
                                                    }
                                                });
                                                return true;
                                            }

                                            @Override
                                            public boolean onClickInputNegative(DialogCustom dialog) {
                                                return true;
                                            }
                                        }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The "from" name opens the reply author's profile (subUserId).
                viewHolder.textNameFrom.setOnClickListener(new MyOnClickListener<View>(view) {
                    @Override
                    public void onClick(View v) {
                        CommentSub tag = (CommentSub) getInitParams(0).getTag(R.id.id_value);
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID", tag.getSubUserId());
                        startActivity(ActivityFriendInformation.class, bundle);
                    }
                });
                // The "to" name opens the profile of the user being replied to (userId).
                viewHolder.textNameTo.setOnClickListener(new MyOnClickListener<View>(view) {
                    @Override
                    public void onClick(View v) {
                        CommentSub tag = (CommentSub) getInitParams(0).getTag(R.id.id_value);
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID", tag.getUserId());
                        startActivity(ActivityFriendInformation.class, bundle);
                    }
                });

                // The holder goes in the plain tag; the per-item data uses keyed tags (id_value,
                // id_0), so binding never overwrites the holder.
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolderChildView) view.getTag();
            }


            // Each bind stores the reply and its parent Comment on the row so the click handlers
            // always see the current pair.
            CommentSub commentSub = (CommentSub) getChild(groupPosition, childPosition);
            view.setTag(R.id.id_value, commentSub);
            view.setTag(R.id.id_0, getGroup(groupPosition));

            //from
            viewHolder.textNameFrom.setText(commentSub.getSubUserName() == null ? "匿名" : String.format("%1$s", commentSub
                    .getSubUserName()));

            //split
            //to
            //置顶的评论或者回复TA,都不显示这一部分
            if (commentSub.getUserId() == null || isTopComment(commentSub)) {
                // The separator and target name are hidden when there is no target user or the
                // author is replying to themselves; replies made by CommitSubComment have no
                // target user, so they take this branch.
                viewHolder.textNameSplit.setVisibility(View.GONE);
                viewHolder.textNameTo.setVisibility(View.GONE);
            } else {
                viewHolder.textNameSplit.setVisibility(View.VISIBLE);
                viewHolder.textNameTo.setVisibility(View.VISIBLE);
                viewHolder.textNameTo.setText(commentSub.getUserName() == null ? "匿名" : String.format("%1$s", commentSub
                        .getUserName()));
            }

            //content
            viewHolder.textContent.setText(commentSub.getContent() == null ? "" : commentSub.getContent());

            //last view
            viewHolder.lastDividerView.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
            // The divider at the end of the replies is shown only on the last child, which pairs
            // with the group divider rule in getGroupView.
            return view;
        }

        @Override
        public int getGroupCount() {
            // Includes the header placeholder, so the count is one more than the number of loaded
            // comments once page 1 has loaded.
            return listData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The null header placeholder has no children; a real Comment reports its reply list
            // size.
            Comment comment = listData.get(groupPosition);
            return comment == null ? 0 : comment.getListComment().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // No null check is needed: the list asks for children only of groups with a non-zero
            // child count, and the placeholder has none.
            return listData.get(groupPosition).getListComment().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and change when rows shift, which is why hasStableIds
            // returns false.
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
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        /**
         * Background page load: it fetches the book if it is still missing, then fetches one page
         * of main comments and their replies, building Comment objects in comments.
         */
        class MyAsyncTask extends RequestAsyncTask {
            int currentPage;
            int pageSize;

            public MyAsyncTask(int currentPage, int pageSize) {
                this.currentPage = currentPage;
                this.pageSize = pageSize;
            }

            /**
             * Filled on the background thread and handed to the adapter only in onPostExecute,
             * after a successful response.
             */
            List<Comment> comments = new ArrayList<>();

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());
                try {
                    // The book is fetched only while floatBook is null; if that fetch fails, its
                    // response is returned and no comments are requested.
                    if (floatBook == null) {
                        HttpResponse httpResponse = client.getBookById(isbn);
                        if (!httpResponse.isSuccess()) {
                            return httpResponse;
                        }
                        floatBook = getJSONSerializer().deSerialize(httpResponse.getJsonData(), FloatBook.class);
                    }

                    // The page number and size come straight from the paging base class.
                    HttpResponse response = client.getBookBaseComment(isbn, currentPage, pageSize);
                    if (!response.isSuccess()) {
                        return response;
                    }

                    // A missing comment array gives null, and the loop condition then runs zero
                    // times, so the page comes back empty instead of failing.
                    JSONArray jsonArray = response.getJsonDataList("mainCommentList");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Comment comment = getJSONSerializer().deSerialize(jsonObject, Comment.class);
                        // Replies are appended to the Comment's own reply list, which becomes that
                        // group's children.
                        if (jsonObject.has("replyList")) {
                            List<CommentSub> commentSubList = getJSONSerializer().deSerialize(jsonObject.getJSONArray("replyList"),
                                    CommentSub.class);
                            if (commentSubList != null) {
                                comment.getListComment().addAll(commentSubList);
                            }
                        }
                        comments.add(comment);
                    }

                    if (comments == null) {
                        comments = new ArrayList<>();
                    }
                    // 用来占位
                    // Page 1 replaces the list (PullRefreshAdapter.onLoadingSuccess), so only it
                    // carries the header placeholder.
                    if (currentPage <= 1) {
                        comments.add(0, null);
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including JSON parsing errors, becomes a failed response, so
                    // onPostExecute always reports the failure to the paging adapter.
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                // On success the built list goes to the adapter; on failure the user sees a toast
                // and the adapter gets the exception for its failure handling.
                if (response.isSuccess()) {
                    mAdapter.onLoadingSuccess(comments);
                } else {
                    //提示错误
                    MyToast.sendTop(getActivity(), response);
                    mAdapter.onLoadingFail(response.getException());
                }
            }
        }

        /**
         * Deletes one reply on the server and, on success, removes it from its parent Comment
         * locally without reloading.
         */
        class DeleteReplyComment extends RequestAsyncTaskDialog {
            Comment comment;
            CommentSub commentSub;

            public DeleteReplyComment(BaseActivity baseActivity, Comment comment, CommentSub commentSub) {
                super(baseActivity);
                this.comment = comment;
                this.commentSub = commentSub;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());

                try {
                    HttpResponse response = client.deleteBookCommentReply(commentSub.getId());
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);

                if (response.isSuccess()) {
                    // Removes the same CommentSub object that was bound to the tapped row, then
                    // refreshes the list through the adapter's observers.
                    comment.getListComment().remove(commentSub);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Deletes a main comment; on success the whole list is reloaded from the first page
         * instead of patched.
         */
        class DeleteComment extends RequestAsyncTaskDialog {
            Comment comment;

            public DeleteComment(BaseActivity baseActivity, Comment comment) {
                super(baseActivity);
                this.comment = comment;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());

                try {
                    return client.deleteBookComment(comment.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);

                if (response.isSuccess()) {
                    mAdapter.initializingData();
                }
            }
        }

        /**
         * Posts a reply to an existing reply. The target user is that reply's author, and the
         * parent comment id is taken from the reply. On success a local CommentSub is built so the
         * new reply appears without a reload.
         */
        class CommitSubReplyComment extends RequestAsyncTaskDialog {
            String text;
            Comment comment;
            CommentSub commentSub;
            CommentSub temp;

            public CommitSubReplyComment(BaseActivity baseActivity, Comment comment, CommentSub commentSub, String text) {
                super(baseActivity);
                this.text = text;
                this.comment = comment;
                this.commentSub = commentSub;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());

                try {
                    //2代表回复一个人
                    HttpResponse response = client.sendBookBaseComment(isbn, text, RequestBookCommunity.COMMENT_TYPE_COMMENT_SUB, commentSub.getSubUserId(), commentSub.getCommentId());
                    // The local copy is built only after the server accepts the reply; its author
                    // is the current account and its target is the author of the reply being
                    // answered.
                    if (response.isSuccess()) {
                        temp = new CommentSub();
                        //发评论人的信息
                        temp.setSubUserId(getAccount().getId());
                        temp.setSubUserName(getAccount().getName());
                        temp.setSubUserHeader(getAccount().getHeader());

                        //被评论人的信息
                        temp.setUserId(commentSub.getSubUserId());
                        temp.setUserName(commentSub.getSubUserName());
                        temp.setUserHeader(commentSub.getSubUserHeader());

                        //评论的其他信息
                        temp.setContent(text);
                        // The time shown is the device's current time, not a server timestamp.
                        temp.setDate(System.currentTimeMillis());
                        // getString throws if replyId is absent; the catch then turns the call
                        // into a failed response, so nothing is added locally.
                        temp.setId(response.getJsonData().getString("replyId"));
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);

                if (response.isSuccess()) {
                    comment.getListComment().add(temp);
                    // A null count becomes 1, otherwise it goes up by one; for example 4 becomes
                    // 5.
                    comment.setCommentCount(comment.getCommentCount() == null ? 1 : comment.getCommentCount() + 1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Posts a direct reply to a main comment, passing the current user's id and the comment
         * id. The local CommentSub has no target user, so its row shows only the author name.
         */
        class CommitSubComment extends RequestAsyncTaskDialog {
            String text;
            Comment comment;
            CommentSub temp;

            public CommitSubComment(BaseActivity baseActivity, Comment comment, String text) {
                super(baseActivity);
                this.text = text;
                this.comment = comment;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());

                try {
                    //2代表回复一个人
                    HttpResponse response = client.sendBookBaseComment(isbn, text, RequestBookCommunity.COMMENT_TYPE_COMMENT_SUB, getAccount().getId(), comment.getId());
                    // Only author, content, time and server id are filled in; the target-user
                    // fields stay unset.
                    if (response.isSuccess()) {
                        temp = new CommentSub();
                        //发评论人的信息
                        temp.setSubUserId(getAccount().getId());
                        temp.setSubUserName(getAccount().getName());
                        temp.setSubUserHeader(getAccount().getHeader());

                        //评论的其他信息
                        temp.setContent(text);
                        temp.setDate(System.currentTimeMillis());
                        temp.setId(response.getJsonData().getString("replyId"));
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);

                if (response.isSuccess()) {
                    comment.getListComment().add(temp);
                    comment.setCommentCount(comment.getCommentCount() == null ? 1 : comment.getCommentCount() + 1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Likes a main comment; on success it raises the local like count and updates the support
         * type, then redraws.
         */
        class SupportAsyncTask extends RequestAsyncTaskDialog {
            Comment comment;

            public SupportAsyncTask(BaseActivity baseActivity, Comment comment) {
                super(baseActivity);
                this.comment = comment;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookCommunity client = new RequestBookCommunity(getActivity());
                try {
                    return client.supportBookBaseComment(comment.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);

                if (response.isSuccess()) {
                    // A null like count becomes 1, otherwise it goes up by one.
                    comment.setSupportCount(comment.getSupportCount() == null ? 1 : comment.getSupportCount() + 1);
                    comment.setSupportType(1);
                    // Notifies through the adapter's own observable so the like icon and count are
                    // redrawn.
                    MyAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Trims the editor text; empty text shows an alert, and anything else is passed to
     * CommentAsyncTask as its first parameter.
     */
    public void onClickCommentPositive(View view) {
        String message = editText.getText().toString().trim();
        if ("".equals(message)) {
            alert("评论的内容不能为空");
        } else {
            executeAsyncTask(new CommentAsyncTask(), message);
        }
    }

    /**
     * Posts a top-level comment on the book. onPreExecute disables the send area and shows the
     * spinner; onPostExecute restores them whatever the result.
     */
    class CommentAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookCommunity client = new RequestBookCommunity(getActivity());
            // A top-level comment uses the comment type with no target user and no parent comment,
            // so both ids are null.
            try {
                //1 代表评论一本书
                return client.sendBookBaseComment(isbn, params[0], RequestBookCommunity.COMMENT_TYPE_COMMENT, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // The send controls are restored before the result is checked, so a failed post leaves
            // the editor text in place and ready to send again.
            groupSending.setEnabled(true);
            textSending.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            MyToast.sendTop(getActivity(), response);
            // On success the keyboard is hidden, the editor is cleared and the list is reloaded
            // from the first page so the new comment shows.
            if (response.isSuccess()) {
                getUtilEditText().hideSoftKeyboard(editText);
                editText.setText("");
                initializingData();
            }
        }


        /**
         * Runs before the request: it blocks a second send and swaps the send label for the
         * progress bar.
         */
        @Override
        protected void onPreExecute() {
            groupSending.setEnabled(false);
            textSending.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
