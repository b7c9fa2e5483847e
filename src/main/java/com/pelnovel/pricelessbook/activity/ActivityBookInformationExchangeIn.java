/*
 * Shows the details of one book opened from an exchange order and offers actions on that order.
 * onCreate reads the book id, order id and order type from the intent extras. It then builds the
 * views and starts MyAsyncTask, which fetches the book, its snapshot images, its labels and its
 * last commenter off the main thread; onPostExecute stores the result in the shared book field and
 * fills the views from it. The toolbar menu, the image grid and the comment entry all read that
 * book field and do nothing useful until it is set. A cancel or re-float request runs in its own
 * task, and a return from a child screen triggers a reload through the resume code.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookImage;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * orderId and orderType come only from the extras; bookId is the key for every book request; book
 * stays null until the first successful load.
 */
public class ActivityBookInformationExchangeIn extends BaseActivity {

    /**
     * 入参ID
     */
    String orderId;

    /**
     * 订单类型
     */
    int orderType;

    /**
     * 要查询的图书ID
     */
    String bookId;

    /**
     * 要查询的图书
     */
    FloatBook book;

    /**
     * Scrolled back to the top shortly after each successful load.
     */
    @InjectId(id = R.id.id_root)
    ViewFrameLayoutStretch frameLayoutStretch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before initializingData, because MyAsyncTask reads bookId.
        // Without extras, orderType stays 0, which takes the default branch in the menu switch, so
        // the cancel item is shown.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            bookId = mBundle.getString("com.dalvoro.framework.common.ID");
            orderId = mBundle.getString("com.dalvoro.framework.common.PARAM_0");
            orderType = mBundle.getInt("com.dalvoro.framework.common.PARAM_1");
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_information_exchange_in);
        // Runs after setContentView, so the @InjectId fields are filled from this layout.
        Injector.injecting(this);

        getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp, R.color.color_text_white);

        // The adapter is created here but attached to the grid only in onPostExecute, once there
        // is data to show.
        mAdapterImage = new MyAdapterImageView();
        gridBookFaceTa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL list is rebuilt from the current book on each tap, so position indexes
                // the same list the adapter draws from.
                ArrayList<String> list = new ArrayList<String>();
                for (BookImage bookImage : book.getListFaceMyBook()) {
                    list.add(Util.wrapImageUrl(bookImage.getName()));
                }

                Bundle mBundle = new Bundle();
                mBundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", list);
                mBundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);

                startActivity(ActivityFullScreenImageViewer.class, mBundle);
            }
        });
    }

    @Override
    protected void initializingData() {
        // A new task is created on every call because an AsyncTask can run only once; onPostResume
        // calls this again to reload.
        executeAsyncTask(new MyAsyncTask(getActivity()),
                new String[]{});
    }

    /**
     * Loads the book and its extras in doInBackground and binds them in onPostExecute. Only the
     * book-by-id request decides success; the comment request may fail without affecting it.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {

        /**
         * Written on the background thread and read in onPostExecute only when the response
         * succeeded, so it is never read while still null.
         */
        FloatBook loadedBook;

        public MyAsyncTask(BaseActivity pContext) {
            super(pContext);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {

            RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
            RequestBookFloating requestBookFloating = new RequestBookFloating(getActivity());

            try {
                // A failed response skips all the merging and is returned as is. Any exception
                // thrown outside the inner try becomes an exception response, and no view is
                // touched.
                HttpResponse response = requestBookRoom.getBookById(bookId);
                if (response.isSuccess()) {
                    JSONObject mJsonObjectBook = response.getJsonData();
                    // The book is filled here in a local and assigned to the field in
                    // onPostExecute only after success.
                    FloatBook book = getJSONSerializer().deSerialize(mJsonObjectBook, FloatBook.class);
                    //快照
                    if (mJsonObjectBook.has("snapshot")) {
                        // Snapshot images are appended to the book's face list, which backs both
                        // the grid adapter and the full-screen viewer.
                        List<BookImage> list = getJSONSerializer().deSerialize(mJsonObjectBook.getJSONArray("snapshot"),
                                BookImage.class);
                        if (list != null) {
                            book.getListFaceMyBook().addAll(list);
                        }
                    }
                    // 标签
                    if (mJsonObjectBook.has("label")) {
                        List<BookLabel> list = getJSONSerializer().deSerialize(mJsonObjectBook.getJSONArray("label"),
                                BookLabel.class);
                        if (list != null) {
                            book.getListLabel().addAll(list);
                        }
                    }

                    // 最后一个评论人
                    try {
                        // The inner handler catches any failure of this second request, so the
                        // book still loads, just without a last commenter.
                        HttpResponse responseLastCommentUser = requestBookFloating.getLastCommentUser(book.getIsbn());
                        if (responseLastCommentUser.isSuccess()) {
                            MyComment lastCommentUser = getJSONSerializer().deSerialize(responseLastCommentUser.getJsonData(),
                                    MyComment.class);
                            // A commenter without a user id is dropped, so onPostExecute only sees
                            // entries it can show an avatar for.
                            if (lastCommentUser != null && lastCommentUser.commentUserId != null) {
                                book.getListComment().add(lastCommentUser);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadedBook = book;
                }
                // The response is returned whether it succeeded or failed; onPostExecute branches
                // on isSuccess.
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            // On failure the previous book and views stay as they were, which matters when this is
            // a reload.
            if (httpResponse.isSuccess()) {
                // The book is replaced here, on the main thread, before the adapter, menu and
                // comment handlers read it again.
                book = loadedBook;
                if (book.getName() != null) {
                    textName.setText(book.getName());
                }

                // A floating book shows its rent terms from getFloatingInfo; otherwise the
                // floating block is hidden.
                if (book.isFloatingStatus()) {
                    if (textFloating != null) {
                        textFloating.setText("取消租借");
                    }
                    if (linearFloating != null) {
                        linearFloating.setVisibility(View.VISIBLE);
                    }
                    textInfoFloating.setText(getFloatingInfo(book));

                } else {
                    if (textFloating != null) {
                        textFloating.setText("立即分享");
                    }
                    if (linearFloating != null) {
                        linearFloating.setVisibility(View.GONE);
                    }

                }

                if (book.getIsbn() != null) {
                    textISBN.setText(book.getIsbn());
                }
                if (book.getAuthor() != null) {
                    textAuthor.setText(book.getAuthor());
                }
                if (book.getPrice() != null) {
                    // Two decimals and the yuan sign, for example 12.5 becomes "12.50元".
                    textPrice.setText(String.format("%1$.2f元", book.getPrice()));
                }
                if (book.getWords() != null) {
                    textWords.setText(String.valueOf(book.getWords()));
                }
                if (book.getPublisher() != null) {
                    textPublisher.setText(book.getPublisher());
                }
                if (book.getPublishDate() != null) {
                    textPublishDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
                }
                if (book.getCountMindRead() != null) {
                    textWantReader.setText(String.valueOf(book.getCountMindRead()));
                }
                if (book.getCountCollect() != null) {
                    textCollect.setText(String.valueOf(book.getCountCollect()));
                }
                if (book.getCountCity() != null) {
                    textCollectCity.setText(String.valueOf(book.getCountCity()));
                }
                if (book.getCountNearby() != null) {
                    textCollectNearby.setText(String.valueOf(book.getCountNearby()));
                }
                if (book.getDescription() != null) {
                    textDescription.setText(book.getDescription());
                }
                if (book.getCategory() != null) {
                    textCateory.setText(book.getCategory());
                }

                // This is always set and may be an empty string when the room has no name.
                textFrom.setText(getInfoFromBookRoom(book));

                if (book.getOwnerBookRoomAddress() != null) {
                    textAddress.setText(book.getOwnerBookRoomAddress());
                }


                // The grid is attached the first time images exist. On later reloads it is only
                // notified, because the adapter reads the replaced book field directly. With no
                // images and no adapter, the grid is left untouched.
                if (!book.getListFaceMyBook().isEmpty() || gridBookFaceTa.getAdapter() != null) {
                    if (gridBookFaceTa.getAdapter() == null) {
                        gridBookFaceTa.setAdapter(mAdapterImage);
                    } else {
                        mAdapterImage.notifyDataSetChanged();
                    }
                }

                // The placeholder is set first so that a reload without a cover never keeps the
                // previous image.
                imageBookFace.setImageResource(R.drawable.shape_color_image_loading);
                if (book.getImageFace() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()),
                            imageBookFace);
                }


                // Only the first comment is used; its user avatar fills the comment icon and the
                // sibling red dot is shown.
                if (!book.getListComment().isEmpty()) {
                    MyComment comment = (MyComment) book.getListComment().get(0);
                    getUtilImageLoader().displayImageRoundWrapName(comment.commentUserHeader,
                            imageComment, R.dimen.dimen_header_small);
                    ((View) imageComment.getParent()).findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
                }

                // Only order type 5 shows the re-float button; ReFloatAsyncTask later sets the
                // type to 8 and hides the button again.
                if (orderType == 5) {
                    btReFloating.setVisibility(View.VISIBLE);
                }

                // The 200 ms delay lets the newly bound content lay out before the scroll.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameLayoutStretch.scrollToTop();
                    }
                }, 200);
            }
        }

        /**
         * Returns the owner room name, or an empty string when it is null.
         */
        String getInfoFromBookRoom(FloatBook bookFloat) {
            StringBuffer stringBuffer = new StringBuffer();

            if (bookFloat.getOwnerBookRoomName() != null) {
                stringBuffer.append(bookFloat.getOwnerBookRoomName());
            }

            return stringBuffer.toString();
        }

        /**
         * Builds the segments price, term, deposit and renter sex, joined by "|". For example,
         * rent 3, 7 days, deposit 0 and no sex gives "3元|期限7天|无需押金". A null or non-positive price
         * gives "免费".
         */
        String getFloatingInfo(FloatBook floatBook) {
            StringBuffer stringBuffer = new StringBuffer();

            if (floatBook.getRentPrice() != null) {
                stringBuffer.append(floatBook.getRentPrice() > 0 ?
                        String.format("%1$.0f元", floatBook.getRentPrice()) :
                        "免费");
            } else {
                stringBuffer.append("免费");
            }
            if (floatBook.getRentDay() != null) {
                stringBuffer.append(String.format("|期限%1$d天", floatBook.getRentDay()));
            }
            if (floatBook.getRentDeposit() != null) {
                stringBuffer.append(floatBook.getRentDeposit() > 0 ?
                        String.format("|押金%1$.0f元", floatBook.getRentDeposit()) :
                        "|无需押金");
            } else {
                stringBuffer.append("|无需押金");
            }

            // The sex segment is added only when a renter sex is set, and its text comes from
            // getRenterSexName.
            if (floatBook.getRenterSex() != null) {
                stringBuffer.append("|");
                stringBuffer.append(floatBook.getRenterSexName());
            }

            return stringBuffer.toString();
        }
    }

    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView textTitle;

    @InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
    MyFontTextView textRightButton;

    //封面
    @InjectId(id = R.id.id_2)
    ImageView imageBookFace;
    //书名
    @InjectId(id = R.id.id_0)
    MyFontTextView textName;
    //租借
    LinearLayout linearFloating;

    //重新漂流
    @InjectId(id = R.id.id_22)
    MyFontTextView btReFloating;

    /**
     * Built once, on the first toolbar tap, and reused. The items it offers are fixed by the
     * orderType at that moment.
     */
    PopupWindow rightMenuWindow;

    /**
     * A comment as returned by the last-commenter request, with the user fields mapped from the
     * JSON keys userId, userName and headImg.
     */
    @JSONEntity
    public static class MyComment extends Comment {

        @JSONField(name = "userId")
        String commentUserId;
        @JSONField(name = "userName")
        String commentUserName;
        @JSONField(name = "headImg")
        String commentUserHeader;
    }

    //租借类型
    MyFontTextView textFloating;
    //租借信息
    @InjectId(id = R.id.id_1)
    MyFontTextView textInfoFloating;
    //最后一条评论
    @InjectId(id = R.id.id_17)
    MyFontTextView textCommentLabel;
    @InjectId(id = R.id.id_18)
    ImageView imageComment;

    //ISBN
    @InjectId(id = R.id.id_3)
    MyFontTextView textISBN;
    //作者
    @InjectId(id = R.id.id_4)
    MyFontTextView textAuthor;
    //价格
    @InjectId(id = R.id.id_5)
    MyFontTextView textPrice;
    //字数
    @InjectId(id = R.id.id_6)
    MyFontTextView textWords;
    //出版社
    @InjectId(id = R.id.id_7)
    MyFontTextView textPublisher;
    //出版日期
    @InjectId(id = R.id.id_8)
    MyFontTextView textPublishDate;

    //有意阅读次数
    @InjectId(id = R.id.id_9)
    MyFontTextView textWantReader;
    //收藏次数
    @InjectId(id = R.id.id_10)
    MyFontTextView textCollect;
    //同城收藏次数
    @InjectId(id = R.id.id_11)
    MyFontTextView textCollectCity;
    //附近收藏次数
    @InjectId(id = R.id.id_12)
    MyFontTextView textCollectNearby;

    //摘要
    @InjectId(id = R.id.id_15)
    MyFontTextView textDescription;
    //类别
    @InjectId(id = R.id.id_16)
    MyFontTextView textCateory;

    //来自
    @InjectId(id = R.id.id_19)
    MyFontTextView textFrom;
    //地址
    @InjectId(id = R.id.id_20)
    MyFontTextView textAddress;
    //图片
    @InjectId(id = R.id.id_21)
    ViewGridViewExpandHeight gridBookFaceTa;

    /**
     * Shared by the grid and by onPostExecute, which decides whether to attach it or notify it.
     */
    MyAdapterImageView mAdapterImage;

    /**
     * Reads the activity's book field on every call, so a replaced book shows up after
     * notifyDataSetChanged.
     */
    class MyAdapterImageView extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no items while book is still null.
            return book == null ? 0 : book.getListFaceMyBook().size();
        }

        @Override
        public Object getItem(int i) {
            return book.getListFaceMyBook().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled view is reused; a new one is inflated only when none is given.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bookface_image, viewGroup, false);
            }

            BookImage bookImage = (BookImage) getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
            // A recycled view may still hold another image, so the placeholder is reset before
            // loading.
            imageView.setImageResource(R.drawable.shape_color_image_loading);
            if (bookImage.getName() != null) {
                getImageLoader().displayImage(Util.wrapImageUrl(bookImage.getName()),
                        imageView);
            }

            return convertView;
        }
    }

    /**
     * The menu ignores taps until a book has loaded; after that each tap toggles the popup.
     */
    @Override
    public void toolbarForwardOnclick(View view) {

        if (book == null) {
            return;
        }

        if (rightMenuWindow == null) {
            View viewMore = LayoutInflater.from(this).inflate(R.layout.dialog_book_information_exchange_in,
                    new LinearLayout(this), false);

            // The width is 45% of the screen width, for example 486 px on a 1080 px wide display.
            rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
            rightMenuWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.45));
            rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightMenuWindow.setContentView(viewMore);

            // Focusable lets the popup take focus and key events such as back.
            rightMenuWindow.setFocusable(true);

            viewMore.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("com.dalvoro.framework.common.ID", bookId);
                    mBundle.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);
                    // Request code 17446 is handled in onActivityResult to trigger a reload.
                    startActivity(ActivityShareBookToFriend.class, 17446, mBundle);

                    rightMenuWindow.dismiss();
                }
            });

            //分享到朋友圈
            MyFontTextView textFriend = (MyFontTextView) viewMore.findViewById(R.id.id_1);
            textFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postEnable(v);
                    shareBookToMyFriends(bookId);
                    rightMenuWindow.dismiss();
                }
            });

            View viewLine = viewMore.findViewById(R.id.id_2);
            MyFontTextView textCancel = (MyFontTextView) viewMore.findViewById(R.id.id_3);

            // 这些订单类型不可取消
            switch (orderType) {
                case 5:
                case 6:
                case 7:
                case 8:
                    viewLine.setVisibility(View.GONE);
                    textCancel.setVisibility(View.GONE);
                    textFriend.setBackgroundResource(R.drawable.selector_bt_dialog_bottom);
                    break;
                default:
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postEnable(v);
                            // The menu is dismissed right away while the cancel request runs with
                            // its own dialog.
                            executeAsyncTask(new CancelAsyncTask(getActivity()),
                                    new String[]{});
                            rightMenuWindow.dismiss();
                        }
                    });
                    break;
            }

            rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
            rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        }

        // A second tap on the toolbar button closes an open menu instead of showing it again.
        if (rightMenuWindow.isShowing()) {
            rightMenuWindow.dismiss();
        } else {
            // The keyboard is hidden first because the popup is set not to need input.
            hideKeyboard(getCurrentFocus());
            rightMenuWindow.showAsDropDown(textRightButton);
        }
    }

    /**
     * Does nothing until a book is loaded, since the community screen needs its ISBN.
     */
    public void onClickComment(View v) {

        postEnable(v);

        if (book == null) {
            return;
        }

        Bundle mBundle = new Bundle();
        mBundle.putString(Constants.EXTRA_PARAM.ISBN, book.getIsbn());
        // This uses the same request code as sharing, so a RESULT_OK from the community screen
        // also reloads this page.
        startActivity(ActivityBookCommunity.class, 17446, mBundle);
    }

    /**
     * Sends only this screen's orderId; the button is visible only for order type 5.
     */
    public void onClickReFloating(View v) {
        executeAsyncTask(new ReFloatAsyncTask(getActivity()),
                new String[]{});
    }

    /**
     * Sends the current account id, the order id and the constant 2 to confirmDealOrderExchange.
     * On success it ends the screen with RESULT_OK.
     */
    class CancelAsyncTask extends RequestAsyncTaskDialog {

        public CancelAsyncTask(BaseActivity pContext) {
            super(pContext);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {

            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                return requestOrder.confirmDealOrderExchange(getAccount().getId(),
                        orderId, 2);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            if (httpResponse.isSuccess()) {
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Re-floats the single current order by wrapping its id in a one-element list.
     */
    class ReFloatAsyncTask extends RequestAsyncTaskDialog {

        public ReFloatAsyncTask(BaseActivity pContext) {
            super(pContext);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {

            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                List<String> ids = new ArrayList<String>();
                ids.add(orderId);
                return requestOrder.reFloatFloatingBooks(ids);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            if (httpResponse.isSuccess()) {
                // The result is set but the screen stays open. The local type becomes 8 so that a
                // later reload no longer shows the button.
                setResult(RESULT_OK);

                orderType = 8;
                btReFloating.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-OK results are ignored. For request code 17446 the caller is told something changed, and
     * resume code 17427 is stored for onPostResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 17446:
                setResult(RESULT_OK);
                setResumeUpdateTypeCode(17427);
                break;
        }
    }

    /**
     * When resume code 17427 is set, the book is reloaded here, after the screen is visible again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        switch (resumeUpdateTypeCode()) {
            case 17427:
                initializingData();
                break;
        }
    }
}
