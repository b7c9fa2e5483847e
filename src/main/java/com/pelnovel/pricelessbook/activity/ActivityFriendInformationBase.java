/*
 * Shows a friend's profile by reading a friend id from the launching intent, loading that friend
 * in a background request, and then filling one of two layouts depending on whether the friend is
 * a normal user. The background task stores the parsed friend and, when both book-home coordinates
 * are present, a map location. The two click handlers read those same fields, so they only
 * navigate after a successful load. onCreate must inject the views before starting the task,
 * because the task's result step writes straight into them.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Friend;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyPrimaryImageView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;

public class ActivityFriendInformationBase extends BaseActivity {

    /**
     * Read from the extras under the common ID key and also passed on to the book room screen; it
     * stays null when the intent carries no extras.
     */
    String friendId;
    /**
     * Null until a request succeeds; it is assigned on the background thread and read later on the
     * UI thread by onPostExecute and both click handlers.
     */
    Friend mFriend;

    /**
     * Set only when the friend has both a latitude and a longitude, so a null here is what makes
     * onClickAddress show its alert.
     */
    BDLocation location;

    @InjectId(id = R.id.id_container)
    ViewFrameLayoutStretch viewStretch;
    
    /**
     * Hidden once a friend is loaded; if the load fails, it stays visible because onPostExecute
     * returns early.
     */
    @InjectId(id = R.id.id_loading)
    LinearLayout groupLoading;
    /**
     * Exactly one of this group and groupSubject is made visible, chosen by isNormalUser.
     */
    @InjectId(id = R.id.id_p4)
    LinearLayout groupNormal;
    @InjectId(id = R.id.id_p0)
    LinearLayout groupSubject;

    @InjectId(id = R.id.id_0)
    ImageView imageHeader;
    @InjectId(id = R.id.id_1)
    MyFontTextView textName;
    @InjectId(id = R.id.id_2)
    MyFontTextView textInfo;
    @InjectId(id = R.id.id_3)
    MyPrimaryImageView star0;
    @InjectId(id = R.id.id_4)
    MyPrimaryImageView star1;
    @InjectId(id = R.id.id_5)
    MyPrimaryImageView star2;
    @InjectId(id = R.id.id_6)
    MyPrimaryImageView star3;
    @InjectId(id = R.id.id_7)
    MyPrimaryImageView star4;
    @InjectId(id = R.id.id_8)
    MyFontTextView textScore;
    @InjectId(id = R.id.id_9)
    MyFontTextView textID;
    @InjectId(id = R.id.id_10)
    MyFontTextView textSignature;
    @InjectId(id = R.id.id_11)
    MyFontTextView textBookHomeNameLabel;
    @InjectId(id = R.id.id_12)
    MyFontTextView textBookHomeName;
    @InjectId(id = R.id.id_13)
    MyFontTextView textBookHomeAddressLabel;
    @InjectId(id = R.id.id_14)
    MyFontTextView textBookHomeAddress;
    @InjectId(id = R.id.id_p1)
    ImageView imageHeaderP;
    @InjectId(id = R.id.id_p2)
    MyFontTextView textNameP;
    @InjectId(id = R.id.id_p3)
    MyFontTextView textSignatureP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            friendId = bundle.getString("com.dalvoro.framework.common.ID");
        }

        // The order matters: initializingView injects the fields that the task's onPostExecute
        // writes to.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_friend_information_base);
        // Runs after setContentView so that the layout whose ids the @InjectId fields name is
        // already in place.
        Injector.injecting(this);

        // Both book-home label rows get the same gray right chevron, marking them as tappable
        // rows.
        getUtilBitmap().setRightCompoundDrawable(textBookHomeNameLabel,
                R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
        getUtilBitmap().setRightCompoundDrawable(textBookHomeAddressLabel,
                R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... arg) {
            RequestFriend requestFriend = new RequestFriend(ActivityFriendInformationBase.this.getActivity());
            try {
                HttpResponse response = requestFriend.getFriend(friendId);
                if (response.isSuccess()) {
                    mFriend = getJSONSerializer().deSerialize(response.getJsonData(), Friend.class);

                    // Both coordinates are required. For example, a latitude with a null longitude
                    // leaves location null, and the address row will alert.
                    if (mFriend.getBookHomeLatitude() != null
                            && mFriend.getBookHomeLongitude() != null) {
                        location = new BDLocation();
                        location.setLatitude(mFriend.getBookHomeLatitude());
                        location.setLongitude(mFriend.getBookHomeLongitude());
                    }
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            // With no friend loaded there is nothing to show, so the loading group stays up and
            // every view keeps its layout default.
            if (mFriend == null) {
                return;
            }

            groupLoading.setVisibility(View.GONE);
            if (mFriend.isNormalUser()) {
                groupNormal.setVisibility(View.VISIBLE);
                groupSubject.setVisibility(View.GONE);

                // Each nullable text field is shown as an empty string rather than null.
                textName.setText(mFriend.getName() == null ? "" : mFriend.getName());
                textInfo.setText(getFriend(mFriend));
                textID.setText(mFriend.getId() == null ? "" : mFriend.getId());
                textSignature.setText(mFriend.getSignature() == null ? "" : mFriend.getSignature());
                textBookHomeName.setText(mFriend.getBookHomeName() == null ? ""
                        : mFriend.getBookHomeName());
                textBookHomeAddress.setText(mFriend.getBookHomeAddress() == null ? ""
                        : mFriend.getBookHomeAddress());

                if (mFriend.getHeader() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(mFriend.getHeader()),
                            imageHeader,
                            getUtilImageLoader().getDisplayImageOptionsRound(
                                    getResources().getDimensionPixelSize(
                                            R.dimen.dimen_header_large)));
                }

                // Star k is selected when starIntegral is greater than k. With starIntegral 3,
                // star0 to star2 are selected and star3 and star4 are not; values of 5 or more
                // select all five stars, and values of 0 or less select none.
                star0.setSelected(mFriend.getStarIntegral() > 0);
                star1.setSelected(mFriend.getStarIntegral() > 1);
                star2.setSelected(mFriend.getStarIntegral() > 2);
                star3.setSelected(mFriend.getStarIntegral() > 3);
                star4.setSelected(mFriend.getStarIntegral() > 4);

                // A null integral is shown as 0; an integral of 120 renders as "积分: 120".
                textScore.setText(String.format("积分: %1$d", (mFriend.getIntegral() == null ? 0
                        : mFriend.getIntegral())));

                // Forces the stretch container to redraw now that the visible group and its
                // content have changed.
                viewStretch.invalidate();
            } else {
                groupNormal.setVisibility(View.GONE);
                groupSubject.setVisibility(View.VISIBLE);

                textNameP.setText(mFriend.getName() == null ? "" : mFriend.getName());
                textSignatureP.setText(mFriend.getSignature() == null ? "" : mFriend.getSignature());
                if (mFriend.getHeader() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(mFriend.getHeader()),
                            imageHeaderP,
                            getUtilImageLoader().getDisplayImageOptionsRound(
                                    getResources().getDimensionPixelSize(
                                            R.dimen.dimen_header_large)));
                }

                viewStretch.invalidate();
            }
        }

        /**
         * Returns "(sexName)" when getSex is non-null and an empty string otherwise. The check is
         * made on getSex, but the text comes from getSexName.
         */
        String getFriend(Friend friend) {
            StringBuffer sb = new StringBuffer();

            if (friend.getSex() != null) {
                sb.append(String.format("(%1$s)", friend.getSexName()));
            }

            return sb.toString();
        }
    }

    public void onClickBookRoom(View view) {
        postEnable(view);

        // Taps that arrive before the friend has loaded are ignored.
        if (mFriend == null) {
            return;
        }
        
        // A null book count and any count below 1 are treated alike: both show an alert instead of
        // opening the book room.
        if (mFriend.getBookHomeBookCount() == null || mFriend.getBookHomeBookCount() < 1) {
            alert("TA的书房还没有藏书");
            return;
        }

        Bundle bundle = new Bundle();
        // Forwards the id this screen was opened with, not the id returned in the loaded friend.
        bundle.putString("com.dalvoro.framework.common.ID", friendId);
        startActivity(ActivityBookRoom.class, 1, bundle);
    }

    public void onClickAddress(View view) {
        postEnable(view);

        // The location is null both before loading and when the friend lacks either coordinate.
        if (location == null) {
            alert("TA还没有上传书房地址");
            return;
        }

        Bundle bundle = new Bundle();
        // mFriend is non-null here, because location is only assigned right after mFriend in
        // doInBackground. The map screen receives the latitude, longitude and address under
        // separate keys.
        bundle.putDouble("com.dalvoro.framework.common.PARAM_0", location.getLatitude());
        bundle.putDouble("com.dalvoro.framework.common.PARAM_1", location.getLongitude());
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, mFriend.getBookHomeAddress());
        startActivity(ActivityBaiduMapMaskLocation.class, 1, bundle);
    }

}
