/*
 * Shows one book's details for a book picked from a room search, reusing ActivityBookInformation
 * and its inherited fields book, bookId and rightMenuWindow. initializingView swaps in this
 * screen's layout, injects its views, tints the toolbar's more button and opens a full-screen
 * viewer when an attached image is tapped. The more button toggles a popup, built on first use,
 * with two actions: sharing to a friend and uploading to shared books. onClickAddToRead posts the
 * book to the user's reading list through WandReadAsyncTask.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookImage;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.Injector;

import java.util.ArrayList;

public class ActivityBookRoomBookSearchInfo extends ActivityBookInformation {

    MyFontTextView textWandRead;

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_book_search_info);//界面
        // Views are looked up in the layout just set, so injection has to come after
        // setContentView.
        Injector.injecting(this);

        getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp,
                R.color.color_text_white);

        mAdapterImage = new MyAdapterImageView();

        //附属图片点击事件
        gridBookFaceTa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> viewGroup, View view, int i, long l) {
                // Builds the full URL list from the book's face images on every tap, so the viewer
                // can page through all of them, starting at the tapped position i.
                ArrayList<String> listImage = new ArrayList<>();
                for (BookImage image : book.getListFaceMyBook()) {
                    listImage.add(Util.wrapImageUrl(image.getName()));
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listImage);
                bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", i);
                startActivity(ActivityFullScreenImageViewer.class, bundle);
            }
        });
    }

    /**
     * 显示右上角更多菜单
     * @param view
     */
    @Override
    public void toolbarForwardOnclick(View view) {
        // There is nothing to act on until the book has loaded.
        if(book == null) {
            return ;
        }

        // The popup and its listeners are created on the first tap only and reused afterwards.
        if(rightMenuWindow == null) {
            View mRootView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_book_information_bookroom,
                            new LinearLayout(this), false);

            rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
            // Width is 45% of the screen width, truncated to an int: on a 1080-pixel-wide screen,
            // 1080 * 0.45 = 486 pixels.
            rightMenuWindow.setWidth((int)(getResources().getDisplayMetrics().widthPixels * 0.45));
            rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightMenuWindow.setContentView(mRootView);
            rightMenuWindow.setFocusable(true);

            mRootView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//分享到朋友
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID", bookId);
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);//分享到朋友
                    // Started for a result with request code 17446, the same code the search
                    // screen uses to open this screen.
                    startActivity(ActivityShareBookToFriend.class, 17446, bundle);
                    rightMenuWindow.dismiss();
                }
            });

            mRootView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//上传到分享书籍
                    postEnable(view);
                    shareBookToMyFriends(bookId);
                    rightMenuWindow.dismiss();
                }
            });

            rightMenuWindow.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.shape_background_white_radio));
            rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        }

        // Tapping the button again while the menu is open closes it instead of opening it a second
        // time.
        if(rightMenuWindow.isShowing() == true) {
            rightMenuWindow.dismiss();
        }
        else {
            // The keyboard is hidden before the menu drops down under the more button.
            hideKeyboard(getCurrentFocus());
            rightMenuWindow.showAsDropDown(textRightButton);
        }
    }

    /**
     * 添加到阅读清单
     * @param view
     */
    public void onClickAddToRead(View view) {
        // Sends the logged-in account's ID together with bookId; the request runs in the
        // background inside the dialog task.
        executeAsyncTask(new WandReadAsyncTask(getActivity()));
    }

    class WandReadAsyncTask extends RequestAsyncTaskDialog {
        public WandReadAsyncTask(BaseActivity mActivity) {
            super(mActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... values) {
            RequestBookFloating mRequest = new RequestBookFloating(getActivity());
            try {
                return mRequest.addBookToWandRead(getAccount().getId(), bookId);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse mHttpResponse) {
            // Base-class handling runs first for every response; only a successful one adds a top
            // toast here, so this class shows no extra message for failures.
            super.onPostExecute(mHttpResponse);
            if(mHttpResponse.isSuccess()) {
                sendTop(mHttpResponse);
            }
        }
    }

}
