/*
 * Shows a confirmation screen for buying a book, filled from a pre-order and a location that the
 * launching Intent passes in. The screen loads the signed-in account's person data and then shows
 * contact details, the address, the book price and the delivery options the order offers. Three
 * radio buttons each stand for one delivery type, matched by a word in its name, and the selected
 * type plus the book price give the total shown. Picking a new address on the map screen sets a
 * resume code, so that onPostResume fetches the order again for the new coordinates and redraws
 * the screen. Committing posts the order and then either opens a payment screen for a positive
 * amount or settles a zero amount from the balance and finishes.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.model.OrderBookDealPre;
import com.pelnovel.pricelessbook.model.PayResult;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontRadioButton;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityBookFloatingDetailPersonBuyConfirm extends BaseActivity {

    @InjectId(id = R.id.id_0)
    MyFontTextView textStep1;

    @InjectId(id = R.id.id_1)
    MyFontTextView textStep2;

    @InjectId(id = R.id.id_2)
    MyFontTextView textStep3;

    @InjectId(id = R.id.id_3)
    MyFontTextView title0;

    @InjectId(id = R.id.id_4)
    MyFontTextView textName;

    @InjectId(id = R.id.id_5)
    MyFontTextView textPhone;

    @InjectId(id = R.id.id_6)
    MyFontTextView textAddress;

    @InjectId(id = R.id.id_7)
    MyFontTextView title1;

    @InjectId(id = R.id.id_8)
    MyFontTextView textBookName;

    @InjectId(id = R.id.id_9)
    MyFontTextView textBuyPrice;

    @InjectId(id = R.id.id_13)
    MyFontTextView title2;

    @InjectId(id = R.id.id_14)
    LinearLayout groupRadio0;

    @InjectId(id = R.id.id_15)
    MyFontRadioButton radio0;

    @InjectId(id = R.id.id_16)
    MyFontTextView textGetDate;


    @InjectId(id = R.id.id_17)
    LinearLayout groupRadio1;

    @InjectId(id = R.id.id_18)
    MyFontRadioButton radio1;


    @InjectId(id = R.id.id_19)
    LinearLayout groupRadio2;

    @InjectId(id = R.id.id_20)
    MyFontRadioButton radio2;


    @InjectId(id = R.id.id_21)
    MyFontTextView textSum;

    @InjectId(id = R.id.id_22)
    MyFontTextView textCommit;


    /**
     * Pre-order taken from the Intent; UpdateOrder replaces the whole object after a new address
     * is picked.
     */
    OrderBookDealPre mOrderBookDeal;
    /**
     * Written on a background thread by MyAsyncTask; setupOrderDataView draws nothing until both
     * this and mOrderBookDeal are non-null.
     */
    Person mPerson;

    /**
     * Currently selected delivery option; null means none is selected, and onClickCommit refuses
     * to submit in that case.
     */
    OrderBookDealPre.DeliverType deliverType;
    /**
     * Starts as the Intent's location and is replaced by the map result; UpdateOrder and
     * CommitAsyncTask send its coordinates.
     */
    LatLng location;
    /**
     * Null until the user picks an address on the map; after that it takes priority over the
     * order's own user address, both on screen and in the committed order.
     */
    String selectedAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras the order stays null, and initializingData then shows the error alert.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mOrderBookDeal = bundle.getParcelable("com.dalvoro.framework.common.PARCELABLE");
            location = bundle.getParcelable("com.dalvoro.framework.common.PARAM_0");
        }

        // The layout must be inflated and injected before data loading starts, because the async
        // tasks write into these views.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        this.setContentView(R.layout.activity_book_floating_detail_person_buy_confirm);
        // Fills every @InjectId field from the layout; any use of those fields before this line
        // sees null.
        Injector.injecting(this);

        // Rewraps each title's existing layout text in a bold span.
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
        title2.setText(getUtilTextSpan().genStyleSpan(title2.getText(), Typeface.BOLD));
        textSum.setText(getUtilTextSpan().genStyleSpan(textSum.getText(), Typeface.BOLD));

        // Exclusivity between the three options is kept by hand: checking one button unchecks the
        // other two and selects its own delivery type.
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio1.setChecked(false);
                    radio2.setChecked(false);

                    // The first delivery type whose name contains "我去" (self pickup) becomes the
                    // selection.
                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
                        if (type.getName().contains("我去")) {
                            deliverType = type;
                            break;
                        }
                    }


                    // A default is written only while the text is empty, so a time the user chose
                    // earlier survives toggling. The default is tomorrow at 12:00; checking at
                    // 21:30 gives the next day 12:00. The format must stay parseable by the
                    // "yyyy年MM月dd日 HH:mm" pattern used in onClickDate and CommitAsyncTask.
                    if ("".equals(textGetDate.getText().toString())) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        textGetDate.setText(String.format("%1$tY年%1$tm月%<td日 12:00", calendar.getTime()));
                    }

                    if (textGetDate.getVisibility() != View.VISIBLE) {
                        textGetDate.setVisibility(View.VISIBLE);
                    }


                    // The total is recomputed because the delivery type's price changed.
                    textSum.setText(formatPayTotalPrice());
                } else {
                    // Unchecking only hides the pickup time, so checking the button again shows
                    // the previous value.
                    if (textGetDate.getVisibility() != View.GONE) {
                        textGetDate.setVisibility(View.GONE);
                    }
                }
            }
        });

        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio0.setChecked(false);
                    radio2.setChecked(false);

                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
                        // Matches the home delivery option, the one setupOrderDataView can disable
                        // and label with a freight price.
                        if (type.getName().contains("配送")) {
                            deliverType = type;
                            break;
                        }
                    }


                    textSum.setText(formatPayTotalPrice());
                }
            }
        });

        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio0.setChecked(false);
                    radio1.setChecked(false);

                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
                        // Matches the courier option.
                        if (type.getName().contains("快递")) {
                            deliverType = type;
                            break;
                        }
                    }

                    textSum.setText(formatPayTotalPrice());
                }
            }
        });
    }

    @Override
    protected void initializingData() {

        // Closing the alert finishes the activity after a post delay.
        if (null == mOrderBookDeal) {
            alert("订单信息错误,请重试!", new DialogGenerator.DialogListenerAlert() {
                @Override
                public boolean onClickAlterPositive(View v) {
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return true;
                }
            });
        }

        // The account load is started here.
        this.executeAsyncTask(new MyAsyncTask(this));
    }

    public void onClickAddress(View v) {
        // The tag holds the raw address that setupOrderDataView last displayed; it is null before
        // the first draw, so an empty string is passed instead.
        String currentAddress = (String) textAddress.getTag(R.id.id_value);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS,
                null == currentAddress ? "" : currentAddress);
        // Request code 1 is handled in onActivityResult.
        startActivity(ActivityBaiduMapChoseLocation.class, 1, bundle);
    }

    public void onClickDate(View v) {
        String dateString = textGetDate.getText().toString();
        // The time can be edited only while the pickup time is filled in and visible, that is,
        // while self pickup is selected.
        if ("".equals(dateString))
            return;

        if (textGetDate.getVisibility() == View.GONE)
            return;


        // Uses the same pattern that writes the text, so parsing round-trips the displayed value.
        Date date = this.getUtilDateTime().parseDate("yyyy年MM月dd日 HH:mm", dateString);


        // The dialog takes 90% of the screen width, e.g. 1080 px wide gives 972 px.
        int width = (getResources().getDisplayMetrics().widthPixels * 9 / 10);
        DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.my_dialog_input_date_time);
        // The confirm button builds the chosen moment from both pickers with seconds and
        // milliseconds zeroed, so that it compares cleanly against the 48-hour limit.
        dialog.findViewById(R.id.id_4).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dialog) {
            @Override
            public void onClick(View view) {
                DialogCustom dialog = this.getInitParams(0);
                DatePicker dp = (DatePicker) dialog.findViewById(R.id.id_1);
                TimePicker tp = (TimePicker) dialog.findViewById(R.id.id_2);

                Calendar calendar = getUtilDateTime().getCalendar();
                calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
                calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());


                // The limit is now plus 48 hours; a pick later than that is rejected and the dialog
                // stays open.
                Calendar latest = getUtilDateTime().getCalendar();
                // The limit keeps the current seconds and milliseconds, because setTimeInMillis
                // below overwrites these two fields.
                latest.set(Calendar.MILLISECOND, 0);
                latest.set(Calendar.SECOND, 0);
                latest.setTimeInMillis(System.currentTimeMillis());
                latest.add(Calendar.HOUR_OF_DAY, 48);


                // A pick exactly at the limit is accepted, since before() is true only when the
                // choice is strictly later.
                if (latest.before(calendar)) {
                    toast("选择的时间不能大于48小时!");
                } else {
                    // Written back in the same pattern that onClickDate and CommitAsyncTask parse.
                    textGetDate.setText(String.format("%1$tY年%<tm月%<td日 %<tH:%<tM", calendar.getTime()));
                    dialog.dismiss();
                }
            }
        });

        // Cancel closes the dialog and keeps the previous time.
        dialog.findViewById(R.id.id_3).setOnClickListener(new MyViewOnClickListener<DialogCustom>(dialog) {
            @Override
            public void onClick(View view) {

                this.getInitParams(0).dismiss();
            }
        });

        // The pickers start at the currently displayed time.
        DatePicker dp = (DatePicker) dialog.findViewById(R.id.id_1);
        TimePicker tp = (TimePicker) dialog.findViewById(R.id.id_2);

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tp.setIs24HourView(true);
        tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(calendar.get(Calendar.MINUTE));


        // The calendar is reused to set the date picker's minimum to today's midnight, so earlier
        // days can't be picked; today stays selectable.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dp.setMinDate(calendar.getTimeInMillis());

        dialog.setDialogId(R.id.id_dialog_input_date);
        dialog.setWidth(width);
        dialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Shown through a fragment under a fixed tag, and only if the activity is still active.
        this.showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT",
                DialogGeneratorFragment.newInstance(dialog));
    }


    public void onClickCommit(View v) {
        // A delivery type must be resolved first; CommitAsyncTask reads its id in its constructor.
        if (deliverType == null) {
            toast("请选择配送方式.");
            return;
        }

        this.executeAsyncTask(new CommitAsyncTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode != RESULT_OK)
                    return;

                // Each extra is applied only if present, so a result without one keeps the
                // previous value.
                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION)) {
                    location = data.getParcelableExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION);
                }

                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS)) {
                    selectedAddress = data.getStringExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS);
                }

                // Instead of fetching here, the code records a resume code, and onPostResume
                // starts the refetch once the activity is back in front.
                setResumeUpdateTypeCode(17427);
            }
            break;

            // Result of the payment screen that CommitAsyncTask opened. Success finishes with
            // RESULT_OK. Failure shows a toast and also sets RESULT_OK, but keeps this screen
            // open.
            case 17447: {
                if (resultCode == RESULT_OK) {
                    MyToast.sendTop(this.getActivity(), "借阅成功 图书很快到你手喔.");
                    setResult(RESULT_OK);
                    finish();
                } else {

                    MyToast.sendTop(this.getActivity(), "支付失败 请到书房中的借阅列表重新支付");
                    setResult(RESULT_OK);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Code 17427 is set only by the map result branch above.
        switch (resumeUpdateTypeCode()) {
            case 17427:
                executeAsyncTask(new UpdateOrder(this));
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the order again for the book and the current coordinates (longitude first, then
     * latitude), so that distance and delivery options reflect the newly chosen address.
     */
    class UpdateOrder extends RequestAsyncTaskDialog {
        public UpdateOrder(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestOrder request = new RequestOrder(getActivity());
            HttpResponse response = null;
            try {
                response = request.getBuyBookFloatingOrder(mOrderBookDeal.getBookFloatId(), location.longitude, location.latitude);
                if (response.isSuccess()) {

                    // Replaces the whole pre-order, then appends the separately delivered
                    // "distribution" list to its delivery types.
                    mOrderBookDeal = mJSONSerializer.deSerialize(
                            response.getJsonData(),
                            OrderBookDealPre.class);

                    if (response.getJsonData().has("distribution")) {
                        List<OrderBookDealPre.DeliverType> types = mJSONSerializer.deSerialize(
                                response.getJsonDataList("distribution"), OrderBookDealPre.DeliverType.class);

                        if (null != types) {
                            mOrderBookDeal.getDeliverType().addAll(types);
                        }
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
            // Only a successful fetch redraws; on failure the old order stays on screen.
            if (result.isSuccess()) {
                setupOrderDataView();
            }
        }
    }

    /**
     * Loads the signed-in account's person data by account id.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestAccount request = new RequestAccount(getActivity());
            HttpResponse response = null;
            try {
                response = request.getAccountInfo(getAccount().getId());
                if (response.isSuccess()) {

                    mPerson = mJSONSerializer.deSerialize(
                            response.getJsonData(),
                            Person.class);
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

            // A failed load shows an alert that finishes the activity; the setupOrderDataView call
            // after it returns early because mPerson is null.
            if (null == mPerson) {
                alert("加载用户信息失败,请重试!", new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View v) {
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        return true;
                    }
                });
            }

            setupOrderDataView();
        }
    }

    void setupOrderDataView() {

        // Needs both loads done; whichever task finishes second is the one that draws.
        if (null == mPerson || null == mOrderBookDeal) return;

        textName.setText(formatText("姓名", mPerson.getName()));
        textPhone.setText(formatText("联系电话", mPerson.getPhone()));

        // An address picked on the map wins over the order's stored address, and the tag stores
        // the same raw text for onClickAddress.
        if (null == selectedAddress) {
            textAddress.setText(formatUserAddress(mOrderBookDeal.getUserAddress()));
            textAddress.setTag(R.id.id_value, mOrderBookDeal.getUserAddress());
        } else {
            textAddress.setText(formatUserAddress(selectedAddress));
            textAddress.setTag(R.id.id_value, selectedAddress);
        }

        textBookName.setText(formatText("书名", mOrderBookDeal.getBookName()));
        textBuyPrice.setText(formatText("购买费用",
                getUtilString().formatMoney(mOrderBookDeal.getBookBuyMoney())));


        // All option rows are hidden first, then each row is shown again only if the current order
        // lists a matching delivery type.
        groupRadio0.setVisibility(View.GONE);
        groupRadio1.setVisibility(View.GONE);
        groupRadio2.setVisibility(View.GONE);


        // The selection is rebuilt from whichever radio is still checked, so the type objects of a
        // refetched order, with their new prices, replace the old ones.
        deliverType = null;
        // Captured before the loop, so a checked delivery button can be cleared later if that
        // option is gone.
        boolean resetRadio1 = radio1.isChecked();
        for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
            if (type.getName().contains("我去")) {
                if (radio0.isChecked()) {
                    deliverType = type;
                }

                radio0.setText(type.getName());
                groupRadio0.setVisibility(View.VISIBLE);
                continue;
            }
            if (type.getName().contains("配送")) {
                // A choosable delivery shows its freight price; otherwise the type's message is
                // shown, the button is disabled, and even a checked button leaves deliverType
                // null.
                if (type.isChoseStatus()) {
                    if (radio1.isChecked()) {
                        deliverType = type;
                    }

                    radio1.setText(String.format("%1$s (运费:%2$s)", type.getName(), getUtilString().formatMoney(type.getPrice())));
                } else {
                    radio1.setText(String.format("%1$s (%2$s)", type.getName(), type.getMessage()));
                }


                groupRadio1.setVisibility(View.VISIBLE);
                radio1.setEnabled(type.isChoseStatus());
                continue;
            }
            if (type.getName().contains("快递")) {
                if (radio2.isChecked()) {
                    deliverType = type;
                }
                radio2.setText(type.getName());
                groupRadio2.setVisibility(View.VISIBLE);
            }
        }

        // The delivery button was checked but the option no longer exists, so it is unchecked; the
        // listener ignores unchecking, and deliverType stays as resolved above.
        if (groupRadio1.getVisibility() == View.GONE && resetRadio1) {
            radio1.setChecked(false);
        }


        textSum.setText(formatPayTotalPrice());

    }

    /**
     * Adds the book price and the selected delivery price, treating a null or missing one as 0;
     * e.g. 25.5 for the book plus 6 freight gives "合计: " followed by 31.5 as formatted by
     * formatMoney.
     */
    CharSequence formatPayTotalPrice() {
        double total = 0;
        if (null != mOrderBookDeal) {
            total += null == mOrderBookDeal.getBookBuyMoney() ? 0 : mOrderBookDeal.getBookBuyMoney();
        }

        if (deliverType != null) {
            total += null == deliverType.getPrice() ? 0 : deliverType.getPrice();
        }

        return getUtilTextSpan().genStyleSpan(String.format("合计: %1$s", getUtilString().formatMoney(total)), Typeface.BOLD);
    }

    /**
     * Builds "key: value" and colors everything from key.length()+1 to the end gray. For key "书名"
     * the gray span starts at index 3, covering the space and the value, while "书名:" keeps the
     * default color. A null value prints as "null".
     */
    CharSequence formatText(String key, String value) {
        SpannableString spannableString = new SpannableString(
                String.format("%1$s: %2$s", key, value));
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray)),
                key.length() + 1,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    String getRentDay(Integer days) {
        if (null == days) {
            return "无限期";
        }

        return String.format("%1$d天", days);
    }

    /**
     * Adds the order's book distance to any address shown, whether it is the stored one or the one
     * picked on the map.
     */
    String formatUserAddress(String address) {
        return String.format("%1$s (距离:%2$s)", address,
                getUtilString().formatKilometer(mOrderBookDeal.getBookDistance()));
    }

    /**
     * Submits the order. Any amount the server reports as payable is passed on to the payment
     * screen; when nothing is payable, the order is settled from the balance inside the same
     * background run.
     */
    class CommitAsyncTask extends RequestAsyncTask {

        String orderNumber, signature;
        double payTotal, buyMoney, distributionMoney;
        String name, phone, address, distributionTypeId;
        Long receiveTime;
        Double longitude, latitude;

        /**
         * Built in onClickCommit on the UI thread, so every value sent reflects the screen at the
         * moment of commit. Name and phone come from the order, not from mPerson.
         */
        public CommitAsyncTask() {
            payTotal = 0.0f;
            distributionMoney = buyMoney = 0.0f;
            name = mOrderBookDeal.getUserName();
            phone = mOrderBookDeal.getUserPhone();
            address = null == selectedAddress ? mOrderBookDeal.getUserAddress() : selectedAddress;
            distributionTypeId = deliverType.getId();
            // Coordinates fall back to the order's stored room coordinates when no location was
            // passed in or picked.
            longitude = null != location ? location.longitude : mOrderBookDeal.getUserRoomLongitude();
            latitude = null != location ? location.latitude : mOrderBookDeal.getUserRoomLatitude();

            String receiveTimeString = (String) textGetDate.getText();
            // A pickup time is sent only when the text is non-empty, parsed with the same pattern
            // that wrote it; otherwise receiveTime stays null.
            if (!"".equals(receiveTimeString)) {
                receiveTime = getUtilDateTime()
                        .parseDate("yyyy年MM月dd日 HH:mm", receiveTimeString)
                        .getTime();
            }
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder request = new RequestOrder(getActivity());
            HttpResponse response = null;


            try {

                // Sends book id, contact data, address, coordinates, delivery type id and the
                // optional pickup time in one request.
                response = request.commitBuyBookFloatingOrder(
                        mOrderBookDeal.getBookFloatId(), name, phone, address, longitude, latitude,
                        distributionTypeId, receiveTime);


                if (response.isSuccess()) {
                    JSONObject jsonObject = response.getJsonData();

                    if (jsonObject.has("orderNum")) {
                        orderNumber = jsonObject.getString("orderNum");
                    }

                    if (jsonObject.has("distributionMoney")) {
                        // payTotal sums whichever of the two amounts the server returned; e.g.
                        // distributionMoney 5 and buyMoney 20 give 25, which leads to the payment
                        // screen.
                        payTotal += (distributionMoney = jsonObject.getDouble("distributionMoney"));
                    }

                    if (jsonObject.has("buyMoney")) {
                        payTotal += (buyMoney = jsonObject.getDouble("buyMoney"));
                    }

                    // nothing to pay: settle the order from the balance right away
                    if (!(payTotal > 0.0f)) {
                        // This second response replaces the first, so a failed balance payment
                        // reaches onPostExecute as a failure.
                        response = request.payBuyBookFloatingOrderBalance(orderNumber);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }


            return response;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading indicator, which onPostExecute dismisses in both branches.
            showLoading();
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                // On any failure, whether commit, balance payment or an exception, the error is
                // shown and the screen stays open.
                toastError(result);
                return;
            }
            postDelay(new Runnable() {
                @Override
                public void run() {
                    if (payTotal > 0.0f) {
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID", orderNumber);
                        bundle.putDouble("com.dalvoro.framework.common.PARAM_0", buyMoney);
                        bundle.putDouble("com.dalvoro.framework.common.PARAM_1", distributionMoney);
                        // Request code 17447 is handled in onActivityResult, and the bundle
                        // carries the order number and both amounts.
                        startActivity(ActivityBookRoomFloatingExchangeBuyPay.class, 17447, bundle);
                    } else {
                        // A zero total was already settled from the balance in doInBackground, so
                        // this branch only reports success, opens the list screen and finishes.
                        MyToast.sendTop(getActivity(), "购买成功 图书很快到你手上喔.");
                        startActivity(ActivityBookRoomFloatingExchangeBuy.class);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }


        void confirmOrderPaymentType() {
            BottomSheetDialog baseDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
            View dialogView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_confirm_order_payment_type,
                            new LinearLayout(getActivity()), true);

            baseDialog.setContentView(dialogView);
            baseDialog.setCancelable(false);
            baseDialog.setCanceledOnTouchOutside(false);

            DialogFragment dialog = DialogGeneratorFragment.newInstance(baseDialog);
            MyFontTextView textPayByAlipay = (MyFontTextView) dialogView.findViewById(R.id.id_0);
            dialog.setCancelable(false);
            textPayByAlipay.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    this.getInitParams(0).dismiss();
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            executeAsyncTask(new PayAsyncTask(getActivity(), 1, signature, orderNumber));
                        }
                    });
                }
            });


            MyFontTextView textPayByBalance = (MyFontTextView) dialogView.findViewById(R.id.id_1);
            textPayByBalance.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
                @Override
                public void onClick(View v) {
                    this.getInitParams(0).dismiss();
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            executeAsyncTask(new PayAsyncTask(getActivity(), 2, signature, orderNumber));
                        }
                    });
                }
            });
            showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialog);
        }
    }

    /**
     * Pays an order in one of two ways: type 1 through the Alipay SDK with a signed order string,
     * type 2 from the account balance by order number.
     */
    class PayAsyncTask extends RequestAsyncTaskDialog {

        int payType = 1;
        PayResult payResult;
        String signature, orderNumber;

        public PayAsyncTask(BaseActivity activity, int type, String signature, String orderNumber) {
            super(activity);
            this.payType = type;
            this.signature = signature;
            this.orderNumber = orderNumber;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            switch (this.payType) {
                case 1: {
                    PayTask alipay = new PayTask(getActivity());
                    // PayTask.pay blocks until the payment flow returns, which is why it runs here
                    // on the background thread.
                    String result = alipay.pay(signature, true);
                    if (null != result) {
                        Mylog.info("支付结果: " + result);
                        payResult = new PayResult(result);
                    }
                }
                // Type 1 always reports success to the caller; the real outcome is judged in
                // onPostExecute from payResult's status.
                return new HttpResponse(true, "success");

                case 2: {

                    try {
                        RequestOrder request = new RequestOrder(getActivity());
                        // Type 2 returns the server's response directly, so its success or failure
                        // decides onPostExecute.
                        return request.payBuyBookFloatingOrderBalance(orderNumber);
                    } catch (HttpNetworkException e) {
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }

                }
            }

            // Any other type returns null.
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (!result.isSuccess()) {
                MyToast.sendTop(getActivity(), result);
                return;
            }
            switch (this.payType) {
                case 1: {
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyToast.sendTop(getActivity(), "购买成功 图书很快到你手喔.");
                        startActivity(ActivityBookRoomFloatingExchangeBuy.class);
                        setResult(RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        MyToast.sendTop(getActivity(), "支付结果确认中 如有疑问请联系客服");
                    } else {
                        MyToast.sendTop(getActivity(), "支付失败 请到书房中的购买列表重新支付");
                    }
                }
                break;

                case 2:
                    // A successful balance payment opens the list screen and finishes with
                    // RESULT_OK.
                    MyToast.sendTop(getActivity(), "购买成功 图书很快到你手上喔.");
                    startActivity(ActivityBookRoomFloatingExchangeBuy.class);
                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }
    }
}
