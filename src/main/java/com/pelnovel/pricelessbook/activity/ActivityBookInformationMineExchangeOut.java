/*
 * Shows the details of one of the signed-in user's own books, identified by the ID in the launch
 * extras, and lets the user change its read state or floating (sharing) state. MyAsyncTask loads
 * the book and its snapshots, labels and latest commenter, and stores the result in the shared
 * book field on the main thread, where it fills the views. The two adapters, the toolbar popup
 * menu and the click handlers all read that one field and do nothing until it is set. Screens
 * started with request code 17446 that return RESULT_OK flag a reload, which onPostResume runs by
 * starting the load again.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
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
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.widget.CheckBox;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Follows the BaseActivity pattern of initializingView then initializingData, and adds its own
 * async tasks, popup menu and adapters on top of the inherited helpers.
 */
public class ActivityBookInformationMineExchangeOut extends BaseActivity {

    @InjectId(id = R.id.id_root)
    ViewFrameLayoutStretch frameLayoutStretch;

    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView textTitle;

    @InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
    MyFontTextView textRightButton;

    /**
     * Both adapters are created once and never rebuilt; they read book on every call, so a reload
     * only needs notifyDataSetChanged.
     */
    MyAdapterLabel mAdapterLabel;
    MyAdapterImageView mAdapterImage;

    @InjectId(id = R.id.id_0)
    MyFontTextView textName;

    @InjectId(id = R.id.id_18)
    MyFontTextView textNode;

    @InjectId(id = R.id.id_1)
    MyFontTextView textInfoFloating;

    @InjectId(id = R.id.id_19)
    ViewGridViewExpandHeight gridLabel;

    @InjectId(id = R.id.id_2)
    ImageView imageBookFace;

    @InjectId(id = R.id.id_17)
    ImageView imageComment;

    @InjectId(id = R.id.id_13)
    CheckBox checkHasRead;

    @InjectId(id = R.id.id_14)
    CheckBox checkHasCharge;

    @InjectId(id = R.id.id_16)
    MyFontTextView textCateory;

    @InjectId(id = R.id.id_15)
    MyFontTextView textDescription;

    @InjectId(id = R.id.id_12)
    MyFontTextView textCollectNearby;

    @InjectId(id = R.id.id_11)
    MyFontTextView textCollectCity;

    @InjectId(id = R.id.id_10)
    MyFontTextView textCollect;

    @InjectId(id = R.id.id_9)
    MyFontTextView textWantReader;

    @InjectId(id = R.id.id_8)
    MyFontTextView textPublishDate;

    @InjectId(id = R.id.id_7)
    MyFontTextView textPublisher;

    @InjectId(id = R.id.id_6)
    MyFontTextView textWords;

    @InjectId(id = R.id.id_5)
    MyFontTextView textPrice;

    @InjectId(id = R.id.id_4)
    MyFontTextView textAuthor;

    @InjectId(id = R.id.id_3)
    MyFontTextView textISBN;

    @InjectId(id = R.id.id_20)
    ViewGridViewExpandHeight gridBookFaceMine;

    /**
     * Read from the launch extras in onCreate; it stays null when the intent carries no extras,
     * and every request and started screen then receives null.
     */
    String bookId;

    /**
     * Null until the first successful load, which is why the menu, checkbox and comment handlers
     * return early while it is unset.
     */
    FloatBook book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.bookId = b.getString("com.dalvoro.framework.common.ID");
        }
        // The view setup must come first, because the load task writes into the injected views and
        // adapters that initializingView creates.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        this.setContentView(R.layout.activity_book_information_mine_exchange_out);
        // Injection has to follow setContentView so that the annotated ids resolve against the
        // inflated layout.
        Injector.injecting(this);
        getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp,
                R.color.color_text_white);
        this.mAdapterLabel = new MyAdapterLabel();
        this.mAdapterImage = new MyAdapterImageView();
        // The checkboxes ignore direct taps; their state changes only through the onClick handlers
        // below and through loaded data.
        this.checkHasRead.setClickable(false);
        this.checkHasCharge.setClickable(false);
        // Opens the full-screen viewer over every snapshot URL with the tapped index; book is set
        // here because this grid gets an adapter only after a successful load.
        gridBookFaceMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> items = new ArrayList<String>();
                for (BookImage image : book.getListFaceMyBook()) {
                    items.add(Util.wrapImageUrl(image.getName()));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", items);
                bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);
                startActivity(ActivityFullScreenImageViewer.class, bundle);
            }
        });
    }

    @Override
    protected void initializingData() {
        // Each call starts a fresh dialog-backed load, both at start-up and again from
        // onPostResume.
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // The menu items read book, so the menu does not open before the first load finishes.
        if (this.book == null) {
            return;
        }
        // The popup is built on first open and then reused; linearFloating and textFloating exist
        // only from then on, which is why the load and cancel tasks check them for null.
        if (rightMenuWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.dialog_book_information_mine_exchange_out,
                    new LinearLayout(this), false);

            rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
            // Width is 45% of the screen width, so on a 1080-pixel-wide display the popup is 486
            // pixels wide.
            rightMenuWindow.setWidth((int) (0.45 * getResources().getDisplayMetrics().widthPixels));
            rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightMenuWindow.setContentView(contentView);
            rightMenuWindow.setFocusable(true);

            contentView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("com.dalvoro.framework.common.ID", bookId);
                    extras.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);
                    // Request code 17446 is shared by every screen started here, so a RESULT_OK
                    // from any of them sets up a reload in onActivityResult.
                    startActivity(ActivityShareBookToFriend.class,
                            17446, extras);
                    rightMenuWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the inherited postEnable and shareBookToMyFriends helpers with this
                    // book's ID, then closes the menu.
                    postEnable(v);
                    shareBookToMyFriends(bookId);
                    rightMenuWindow.dismiss();
                }
            });
            linearFloating = (LinearLayout) contentView.findViewById(R.id.id_3);
            contentView.findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("com.dalvoro.framework.common.ID", bookId);
                    startActivity(ActivityBookInformationMineSetFloating.class,
                            17446, extras);
                    rightMenuWindow.dismiss();
                }
            });
            // Its label is set by the load and cancel tasks to match the floating state, and its
            // click handler below picks its action from the same state.
            textFloating = (MyFontTextView) contentView.findViewById(R.id.id_5);
            textFloating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling goes ahead only when the book is floating and its floating count
                    // is null or 0. A book that is not floating opens the set-floating screen, and
                    // a floating book with a count shows a toast and sends no request.
                    if (!book.isFloatingStatus()) {
                        Bundle extras = new Bundle();
                        extras.putString("com.dalvoro.framework.common.ID", bookId);
                        startActivity(ActivityBookInformationMineSetFloating.class,
                                17446, extras);
                    } else if (book.getCountFloating() != null && book.getCountFloating() >= 1) {
                        MyToast.send(getActivity(), "已经生成分享订单的书不能取消分享");
                    } else {
                        // The cancel request is posted rather than started inline, so it begins
                        // after the menu dismissal below has run.
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                executeAsyncTask(new CancelBookFloatingAsyncTask(getActivity()));
                            }
                        });
                    }
                    // The menu closes whichever branch ran, including the toast-only branch.
                    rightMenuWindow.dismiss();
                }
            });

            rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
            rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        }
        // A second tap on the toolbar button closes an open menu rather than reopening it.
        if (rightMenuWindow.isShowing()) {
            rightMenuWindow.dismiss();
        } else {
            hideKeyboard(this.getCurrentFocus());
            rightMenuWindow.showAsDropDown(textRightButton);
        }
    }

    /**
     * All three are assigned only inside toolbarForwardOnclick when the popup is first built.
     */
    PopupWindow rightMenuWindow;
    LinearLayout linearFloating;
    MyFontTextView textFloating;

    /**
     * Flips the checkbox before the request is sent and passes the new state to the task; for
     * example, unchecked becomes checked and the task sends the read status, then reverts the box
     * if the server fails.
     */
    public void onClickReadStatus(View view) {
        if (this.book == null) {
            return;
        }
        this.checkHasRead.setChecked(this.checkHasRead.isChecked() ? false : true);
        executeAsyncTask(new ReadAsyncTask(this.checkHasRead.isChecked()));
    }

    public void onClickChargeStatus(View view) {
        if (this.book == null) {
            return;
        }
        // A book whose charge status equals CHARGE_STATUS_CHARGED does nothing on tap; other
        // states, including null, open the charge screen.
        if (FloatBook.CHARGE_STATUS_CHARGED.equals(book.getChargeStatus())) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("com.dalvoro.framework.common.ID", bookId);
        startActivity(ActivityBookInformationMineChargeFriend.class, 17446, extras);
    }

    public void onClickComment(View view) {
        // postEnable runs before the null check, so it applies even when the tap then does
        // nothing.
        postEnable(view);
        if (this.book == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_PARAM.ISBN, this.book.getIsbn());
        this.startActivity(ActivityBookCommunity.class, 17446, extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from started screens change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Any change made in a started screen marks the data for reload on resume
        if (requestCode == 17446) {
            // Passes RESULT_OK on to whichever screen opened this one, so it can refresh too, and
            // flags the reload that onPostResume checks for.
            setResult(Activity.RESULT_OK);
            setResumeUpdateTypeCode(17427);
            return;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reloads only when the flag was set to 17427; ordinary resumes keep the data already
        // shown.
        if (this.resumeUpdateTypeCode() == 17427) {
            initializingData();
        }
    }

    /**
     * Extends Comment with the commenter's name, avatar and id, mapped from the JSON keys of the
     * last-comment response.
     */
    @JSONEntity
    public static class MyComment extends Comment {
        @JSONField(name = "userName")
        String commentUserName;

        @JSONField(name = "headImg")
        String commentUserHeader;

        @JSONField(name = "userId")
        String commentUserId;
    }

    /**
     * Fetches the book into loadedBook on the background thread and copies it to the shared book
     * field only in onPostExecute, so the adapters never see a half-built object.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {

        FloatBook loadedBook;

        public MyAsyncTask(BaseActivity pActivity) {
            super(pActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());
            RequestBookFloating mRequestBookFloating = new RequestBookFloating(getActivity());
            try {
                // A failed response is returned as it is; onPostExecute then skips every view
                // update and the old data stays on screen.
                HttpResponse response = mRequestBookRoom.getMyBookById(getAccount().getId(), bookId);
                if (response.isSuccess()) {
                    JSONObject mJSONObjectBook = response.getJsonData();
                    // Each load builds a new object that replaces book on the main thread. The
                    // adapters read the field on every call, so they follow the new object without
                    // being rebuilt.
                    loadedBook = getJSONSerializer().deSerialize(mJSONObjectBook, FloatBook.class);
                    // Snapshot images and labels are appended only when their keys are present and
                    // deserialize to a non-null list; otherwise the lists stay as the deserializer
                    // left them.
                    if (mJSONObjectBook.has("snapshot")) {
                        JSONArray mJSONArray = mJSONObjectBook.getJSONArray("snapshot");
                        List<BookImage> mList = getJSONSerializer().deSerialize(mJSONArray, BookImage.class);
                        if (mList != null) {
                            loadedBook.getListFaceMyBook().addAll(mList);
                        }
                    }
                    if (mJSONObjectBook.has("label")) {
                        JSONArray mJSONArray = mJSONObjectBook.getJSONArray("label");
                        List<BookLabel> mList = getJSONSerializer().deSerialize(mJSONArray, BookLabel.class);
                        if (mList != null) {
                            loadedBook.getListLabel().addAll(mList);
                        }
                    }

                    // This inner try keeps a failed last-comment lookup from failing the whole
                    // load; the book is still shown without a commenter avatar.
                    try {
                        HttpResponse responseLastComment = mRequestBookFloating.getLastCommentUser(loadedBook.getIsbn());
                        if (responseLastComment.isSuccess()) {
                            MyComment myComment = getJSONSerializer().deSerialize(responseLastComment.getJsonData(),
                                    MyComment.class);
                            // Only a comment with a user id is stored, so the list holds at most
                            // one entry and it is always a MyComment.
                            if (myComment != null && myComment.commentUserId != null) {
                                loadedBook.getListComment().add(myComment);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become an HttpResponse so that onPostExecute sees an ordinary failed
                // result.
                return HttpResponse.createException(e);
            }
        }

        /**
         * Builds a pipe-separated summary of price, term, deposit and, if set, renter sex; a null
         * or zero price or deposit shows the free or no-deposit text, and prices print with no
         * decimals, so rent 15.0, 30 days and a null deposit give the price, then the 30-day term,
         * then no deposit.
         */
        String getFloatingInfo(FloatBook book) {
            StringBuffer buffer = new StringBuffer();
            if (book.getRentPrice() != null) {
                buffer.append(book.getRentPrice() > 0 ? String.format("%1$.0f元", book.getRentPrice()) : "免费");
            } else {
                buffer.append("免费");
            }
            if (book.getRentDay() != null) {
                buffer.append(String.format("|期限%1$d天", book.getRentDay()));
            }
            if (book.getRentDeposit() != null) {
                buffer.append(book.getRentDeposit() > 0 ? String.format("|押金%1$.0f元", book.getRentDeposit())
                        : "|无需押金");
            } else {
                buffer.append("|无需押金");
            }
            if (book.getRenterSex() != null) {
                buffer.append("|");
                buffer.append(book.getRenterSexName());
            }
            return buffer.toString();
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                // The new object is published before any view reads it, and it also drives the
                // adapters notified below.
                book = loadedBook;
                if (book.getName() != null) {
                    textName.setText(book.getName());
                }
                // When both the comment count and node are present, the node text wins because it
                // is set after the count.
                if (book.getCountComment() != null) {
                    textNode.setText(String.valueOf(book.getCountComment()));
                }
                if (book.getNode() != null) {
                    textNode.setText(book.getNode());
                }
                // The label adapter is attached the first time a load brings labels; once
                // attached, later loads only notify it, even if the list is now empty.
                if (gridLabel.getAdapter() == null) {
                    if (!book.getListLabel().isEmpty()) {
                        gridLabel.setAdapter(mAdapterLabel);
                    }
                } else {
                    mAdapterLabel.notifyDataSetChanged();
                }
                // Checkbox states change only when the matching status is non-null, so a missing
                // field keeps the previous check state.
                if (book.getChargeStatus() != null) {
                    checkHasCharge.setChecked(book.hasCharge());
                }
                if (book.getReadStatus() != null) {
                    checkHasRead.setChecked(book.hasRead());
                }

                if (book.getCategory() != null) {
                    textCateory.setText(book.getCategory());
                }
                if (book.getDescription() != null) {
                    textDescription.setText(book.getDescription());
                }
                if (book.getCountNearby() != null) {
                    textCollectNearby.setText(String.valueOf(book.getCountNearby()));
                }
                if (book.getCountCity() != null) {
                    textCollectCity.setText(String.valueOf(book.getCountCity()));
                }
                if (book.getCountCollect() != null) {
                    textCollect.setText(String.valueOf(book.getCountCollect()));
                }
                if (book.getCountMindRead() != null) {
                    textWantReader.setText(String.valueOf(book.getCountMindRead()));
                }
                if (book.getPublishDate() != null) {
                    textPublishDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
                }
                if (book.getPublisher() != null) {
                    textPublisher.setText(book.getPublisher());
                }
                if (book.getWords() != null) {
                    textWords.setText(String.valueOf(book.getWords()));
                }
                if (book.getPrice() != null) {
                    textPrice.setText(String.format("%1$.2f元", book.getPrice()));
                }
                if (book.getAuthor() != null) {
                    textAuthor.setText(book.getAuthor());
                }
                if (book.getIsbn() != null) {
                    textISBN.setText(book.getIsbn());
                }

                // The menu label and the floating section are updated only if the popup has been
                // built; textInfoFloating is refreshed only for a floating book and otherwise
                // keeps its earlier text.
                if (book.isFloatingStatus()) {
                    if (textFloating != null) {
                        textFloating.setText("取消分享");
                    }
                    if (linearFloating != null) {
                        linearFloating.setVisibility(View.VISIBLE);
                    }
                    textInfoFloating.setText(getFloatingInfo(book));
                } else {
                    if (textFloating != null) {
                        textFloating.setText("设为飘流书");
                    }
                    if (linearFloating != null) {
                        linearFloating.setVisibility(View.GONE);
                    }
                }

                // The placeholder is set first, so a reload never leaves the previous cover
                // visible while the new one loads.
                imageBookFace.setImageResource(R.drawable.shape_color_image_loading);
                if (book.getImageFace() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), imageBookFace);
                }
                // The image adapter is attached when snapshots exist, or notified if it is already
                // attached, so a reload that empties the list still clears the grid.
                if (!book.getListFaceMyBook().isEmpty() || gridBookFaceMine.getAdapter() != null) {
                    if (gridBookFaceMine.getAdapter() == null) {
                        gridBookFaceMine.setAdapter(mAdapterImage);
                    } else {
                        mAdapterImage.notifyDataSetChanged();
                    }
                }

                if (!book.getListComment().isEmpty()) {
                    // The cast holds because doInBackground only adds MyComment instances; the red
                    // dot is shown but never hidden here.
                    MyComment myComment = (MyComment) book.getListComment().get(0);
                    getUtilImageLoader().displayImageRoundWrapName(myComment.commentUserHeader, imageComment,
                            R.dimen.dimen_header_small);
                    ((View) imageComment.getParent()).findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
                }

                // The scroll runs 200 ms later, after this method has returned and the updated
                // views have been laid out.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameLayoutStretch.scrollToTop();
                    }
                }, 200);
            }
        }

    }

    /**
     * Holds the checkbox state from the moment of the tap, so the request sends that state even if
     * the box changes again before it runs.
     */
    class ReadAsyncTask extends RequestAsyncTask {

        boolean isChecked;

        public ReadAsyncTask(boolean pChecked) {
            this.isChecked = pChecked;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());
            try {
                // True maps to READ_STATUS_READED and false to READ_STATUS_UNREAD.
                return mRequestBookRoom.setBookReadStatus(getAccount().getId(), bookId,
                        this.isChecked ? FloatBook.READ_STATUS_READED : FloatBook.READ_STATUS_UNREAD);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The result toast is shown for success and failure alike.
            MyToast.sendTop(getActivity(), result);
            if (!result.isSuccess()) {
                // Reverts the optimistic toggle by flipping the current state back, so a failed
                // attempt to mark as read leaves the box unchecked again.
                checkHasRead.setChecked(!checkHasRead.isChecked());
            }
            if (result.isSuccess()) {
                setResult(Activity.RESULT_OK);
            }
        }

    }

    /**
     * Asks the server to stop floating the book; started only from the menu when the book is
     * floating and has no floating count of 1 or more.
     */
    class CancelBookFloatingAsyncTask extends RequestAsyncTaskDialog {

        public CancelBookFloatingAsyncTask(BaseActivity pActivity) {
            super(pActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());
            try {
                return mRequestBookRoom.cancelBookFloating(getAccount().getId(), bookId);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                setResult(Activity.RESULT_OK);
                MyToast.sendTop(getActivity(), result);
                // Updates the loaded book in place instead of reloading, so the next menu tap
                // takes the set-floating branch.
                book.setFloatStatus(FloatBook.FLOAT_STATUS_UNFLOAT);
                if (textFloating != null) {
                    textFloating.setText("设为飘流书");
                }
                if (linearFloating != null) {
                    linearFloating.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Deletes the book, then closes this screen with RESULT_OK on success; a failure leaves the
     * screen open.
     */
    class DeleteAsyncTask extends RequestAsyncTaskDialog {

        public DeleteAsyncTask(BaseActivity pActivity) {
            super(pActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());
            try {
                return mRequestBookRoom.deleteBook(getAccount().getId(), bookId);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    /**
     * Runs the inherited background request, then shows a toast and sets RESULT_OK on success.
     */
    class RecycleFloatingBookAsyncTask extends RequestAsyncTaskDialog {

        public RecycleFloatingBookAsyncTask(BaseActivity pActivity) {
            super(pActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            MyToast.sendTop(getActivity(), result);
            if (result.isSuccess()) {
                setResult(Activity.RESULT_OK);
            }
        }

    }

    /**
     * Returns zero rows until book is loaded, and reads the current book on every call so that it
     * follows reloads.
     */
    class MyAdapterLabel extends BaseAdapter {

        @Override
        public int getCount() {
            if (book == null) {
                return 0;
            }
            return book.getListLabel().size();
        }

        @Override
        public Object getItem(int position) {
            return book.getListLabel().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each row gets its text set again on every call.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.item_book_information_mine_label, parent, false);
            }
            BookLabel bookLabel = (BookLabel) getItem(position);
            MyFontTextView mTextView = (MyFontTextView) convertView.findViewById(R.id.id_0);
            // A null label name is shown as empty text, so a recycled row never keeps an older
            // label.
            mTextView.setText(bookLabel.getName() == null ? "" : bookLabel.getName());

            return convertView;
        }

    }

    /**
     * Feeds the snapshot grid from the current book; positions match the URL list that the grid
     * click listener builds for the viewer.
     */
    class MyAdapterImageView extends BaseAdapter {

        @Override
        public int getCount() {
            if (book == null) {
                return 0;
            }
            return book.getListFaceMyBook().size();
        }

        @Override
        public Object getItem(int position) {
            return book.getListFaceMyBook().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.item_bookface_image, parent, false);
            }
            BookImage bookImage = (BookImage) getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
            // The placeholder is reset before each load, because a recycled cell would otherwise
            // show the previous image or stay on it when the name is null.
            imageView.setImageResource(R.drawable.shape_color_image_loading);

            if (bookImage.getName() != null) {
                getImageLoader().displayImage(Util.wrapImageUrl(bookImage.getName()), imageView);
            }

            return convertView;
        }

    }

}
