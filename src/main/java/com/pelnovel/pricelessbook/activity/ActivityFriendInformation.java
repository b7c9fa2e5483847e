/*
 * Shows another user's profile, loaded by the id passed in the launching Intent's extras. A
 * background task fetches and deserializes the Friend. When both book-room coordinates are
 * present, it also builds a BDLocation from them. Afterwards it fills in the header image, the
 * text fields, the five stars and the score. The three click handlers depend on that loaded state:
 * mFriend for the book room and for messaging, and location for the map. Each handler returns or
 * alerts while its data is missing.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityFriendInformation extends BaseActivity {
    /**
     * This is written by doInBackground and read afterwards by onPostExecute and the click
     * handlers; it stays null until a load succeeds.
     */
    Friend mFriend;
    /**
     * This is non-null only when the friend has both a latitude and a longitude.
     */
    BDLocation location;
    /**
     * This stays null if the Intent carries no extras, and is then passed to getFriend unchanged.
     */
    String friendId;

    @InjectId(id = R.id.id_0)
    ImageView imageHeader;
    @InjectId(id=R.id.id_1)
    MyFontTextView textName;
    @InjectId(id=R.id.id_2)
    MyFontTextView textInfo;
    @InjectId(id=R.id.id_3)
    MyPrimaryImageView star0;
    @InjectId(id=R.id.id_4)
    MyPrimaryImageView star1;
    @InjectId(id=R.id.id_5)
    MyPrimaryImageView star2;
    @InjectId(id=R.id.id_6)
    MyPrimaryImageView star3;
    @InjectId(id=R.id.id_7)
    MyPrimaryImageView star4;
    @InjectId(id=R.id.id_8)
    MyFontTextView textScore;
    @InjectId(id=R.id.id_9)
    MyFontTextView textID;
    @InjectId(id=R.id.id_10)
    MyFontTextView textSignature;
    @InjectId(id=R.id.id_11)
    MyFontTextView textBookHomeNameLabel;
    @InjectId(id=R.id.id_12)
    MyFontTextView textBookHomeName;
    @InjectId(id=R.id.id_13)
    MyFontTextView textBookHomeAddressLabel;
    @InjectId(id=R.id.id_14)
    MyFontTextView textBookHomeAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getString("com.dalvoro.framework.common.ID");
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_friend_information);
        Injector.injecting(this);

        // Adds a gray chevron drawable to the right side of both book-room labels.
        getUtilBitmap().setRightCompoundDrawable(textBookHomeNameLabel, R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
        getUtilBitmap().setRightCompoundDrawable(textBookHomeAddressLabel, R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    public void onClickBookRoom(View v) {
        postEnable(v);
        if (mFriend == null) {
            return;
        }
        // A null book count is treated like zero, so the book room opens only when at least one
        // book is recorded.
        if ((mFriend.getBookHomeBookCount() == null) || (mFriend.getBookHomeBookCount() < 1)) {
            alert("TA的书房还没有藏书");
            return ;
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.ID", friendId);

        startActivity(ActivityBookRoom.class, 1, bundle);
    }

    public void onClickAddress(View v) {
        postEnable(v);

        // location is set only after mFriend has been loaded, so a non-null location also
        // guarantees that mFriend is non-null below.
        if (location == null) {
            alert("TA还没有上传书房地址");
            return ;
        }

        Bundle bundleRequest = new Bundle();
        // Latitude goes under PARAM_0 and longitude under PARAM_1; the address and the
        // route-overlay flag use the BAIDU_ keys from Constants.
        bundleRequest.putDouble("com.dalvoro.framework.common.PARAM_0", location.getLatitude());
        bundleRequest.putDouble("com.dalvoro.framework.common.PARAM_1", location.getLongitude());
        bundleRequest.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, mFriend.getBookHomeAddress());
        bundleRequest.putBoolean(Constants.EXTRA_PARAM.BAIDU_ROUTE_OVERLAY, true);

        startActivity(ActivityBaiduMapMaskLocation.class, 1, bundleRequest);
    }
    public void onClickSendMessage(View v) {
        postEnable(v);

        if (mFriend == null) {
            return ;
        }
        // The primary phone is preferred and the bound phone is the fallback; with neither,
        // nothing happens. The chosen number is passed to the chat screen as its id.
        String phone = mFriend.getPhone();
        if (phone == null) {
            phone = mFriend.getBindPhone();
        }
        if (phone == null) {
            return ;
        }
        Bundle bundleChat = new Bundle();
        bundleChat.putString("com.dalvoro.framework.common.ID", phone);
        startActivity(ActivityChat.class, 17446, bundleChat);
        // This screen closes once the chat starts, so going back from the chat does not return to
        // this profile.
        finish();
    }

    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity mActivityBase) {
            super(mActivityBase);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestFriend request = new RequestFriend(ActivityFriendInformation.this.getActivity());

            try {
                HttpResponse hrResult = request.getFriend(friendId);
                if (hrResult.isSuccess()) {
                    mFriend = getJSONSerializer().deSerialize(hrResult.getJsonData(), Friend.class);
                    // Coordinates are kept only when both are present. A friend with just one of
                    // them gets no location, and onClickAddress shows an alert instead.
                    if ((mFriend.getBookHomeLatitude() != null) && (mFriend.getBookHomeLongitude() != null)) {
                        location = new BDLocation();
                        location.setLatitude(mFriend.getBookHomeLatitude());
                        location.setLongitude(mFriend.getBookHomeLongitude());
                    }
                }
                return hrResult;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        /**
         * Builds "(" + sex name + ")" when sex is set, and an empty string otherwise.
         */
        String getFriend(Friend mFriend) {
            StringBuffer sb = new StringBuffer();
            if (mFriend.getSex() != null) {
                sb.append(String.format("(%1$s)", mFriend.getSexName()));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            // After a failed request mFriend is still null, so the views keep their layout
            // defaults.
            if (mFriend == null) {
                return ;
            }
            if (mFriend.getHeader() != null) {
                // The header image is loaded with rounded display options sized to
                // dimen_header_large.
                getImageLoader().displayImage(Util.wrapImageUrl(mFriend.getHeader()), imageHeader, getUtilImageLoader().getDisplayImageOptionsRound(getResources().getDimensionPixelSize(R.dimen.dimen_header_large)));
            }
            // Every null text field is shown as an empty string, so values left over from the
            // layout are cleared.
            textName.setText(mFriend.getName() == null ? "" : mFriend.getName());
            textInfo.setText(getFriend(mFriend));
            textID.setText(mFriend.getId() == null ? "" :  mFriend.getId());

            textSignature.setText(mFriend.getSignature() == null ? "" : mFriend.getSignature());
            textBookHomeName.setText(mFriend.getBookHomeName() == null ? "" : mFriend.getBookHomeName());
            textBookHomeAddress.setText(mFriend.getBookHomeAddress() == null ? "" : mFriend.getBookHomeAddress());

            // Star i is lit when the star integral exceeds i. For example, a value of 3 lights
            // star0 through star2, and a value of 5 or more lights all five.
            star0.setSelected(mFriend.getStarIntegral() > 0);
            star1.setSelected(mFriend.getStarIntegral() > 1);
            star2.setSelected(mFriend.getStarIntegral() > 2);
            star3.setSelected(mFriend.getStarIntegral() > 3);
            star4.setSelected(mFriend.getStarIntegral() > 4);
            // A null integral is shown as 0.
            textScore.setText(String.format("积分: %1$d", mFriend.getIntegral() == null ? 0 : mFriend.getIntegral()));
        }
    }
}
