/*
 * Shows the confirmation screen for borrowing a floating book. The order preview and a map
 * location arrive as intent extras, and the account info is fetched with an async task.
 * setupOrderDataView then fills in the name, phone, address, book and price lines, along with up
 * to three delivery-option radios. Checking a radio picks the matching DeliverType by a keyword in
 * its name and recomputes the total. Picking a new address on the map screen reloads the preview
 * with the new coordinates from onPostResume. Committing posts the order; if the server-reported
 * amounts sum to zero the order is paid from balance at once, otherwise a pay screen opens and its
 * result returns through onActivityResult.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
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
import android.view.ViewGroup;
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

/**
 * The fields below are bound to views by Injector.injecting in initializingView, so none of them
 * can be used before setContentView and injection have run.
 */
public class ActivityBookFloatingDetailPersonBorrowConfirm extends BaseActivity {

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
    MyFontTextView textRentPrice;
    @InjectId(id = R.id.id_10)
    MyFontTextView textRentDate;
    @InjectId(id = R.id.id_11)
    MyFontTextView textRentDeposit;
    @InjectId(id = R.id.id_12)
    MyFontTextView textRentSex;
    @InjectId(id = R.id.id_13)
    MyFontTextView title2;
    /**
     * Each delivery option is a layout group holding a radio. setupOrderDataView hides all three
     * groups and shows only those whose type appears in the order's delivery list.
     */
    @InjectId(id = R.id.id_14)
    LinearLayout groupRadio0;
    @InjectId(id = R.id.id_15)
    MyFontRadioButton radio0;
    /**
     * Holds the pickup time as text in the pattern yyyy年MM月dd日 HH:mm. onClickDate and
     * CommitAsyncTask both parse it back with that pattern, so whatever writes this view must keep
     * to it.
     */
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
     * Set in MyAsyncTask's doInBackground when the account request succeeds; it stays null on
     * failure, which makes setupOrderDataView return early.
     */
    Person mPerson;
    /**
     * The order preview; UpdateOrder replaces it with a freshly deserialized object, with the
     * distribution array appended to its delivery types.
     */
    OrderBookDealPre mOrderBookDeal;
    /**
     * Starts as the intent extra and is replaced by the map picker result. UpdateOrder reads
     * longitude and latitude from it directly, while CommitAsyncTask falls back to the order's
     * stored coordinates when it is null.
     */
    LatLng location;
    /**
     * The delivery option chosen through the radios; null means none is chosen, which blocks
     * onClickCommit and adds no fee to the total.
     */
    OrderBookDealPre.DeliverType deliverType;
    /**
     * Address returned by the map picker; while it is null, the order's own user address is shown
     * and submitted.
     */
    String selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Either extra may be missing; a null order is reported to the user in
            // initializingData.
            mOrderBookDeal = bundle.getParcelable("com.dalvoro.framework.common.PARCELABLE");
            location = bundle.getParcelable("com.dalvoro.framework.common.PARAM_0");
        }
        // The view must be built and injected first, because the task started by initializingData
        // ends by writing into the injected views.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_floating_detail_person_borrow_confirm);
        // Binds every @InjectId field; the listeners set up below dereference those fields.
        Injector.injecting(this);

        // Each heading and the total keep their layout text but are rewrapped in a bold style
        // span.
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
        title2.setText(getUtilTextSpan().genStyleSpan(title2.getText(), Typeface.BOLD));
        textSum.setText(getUtilTextSpan().genStyleSpan(textSum.getText(), Typeface.BOLD));

        // Each of the three listeners unchecks the other two radios, so only one delivery option
        // stays checked at a time.
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio1.setChecked(false);
                    radio2.setChecked(false);
                    // Takes the first delivery type whose name contains 我去. If none matches,
                    // deliverType keeps whatever value it held before.
                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
                        if (type.getName().contains("我去")) {
                            deliverType = type;
                            break;
                        }
                    }
                    // The default pickup time is noon tomorrow, filled only while the text is
                    // empty so that a time the user already picked is kept. Example: checking this
                    // on the 5th at any hour gives the 6th at 12:00.
                    if ("".equals(textGetDate.getText().toString())) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 1);
                        textGetDate.setText(String.format("%1$tY年%1$tm月%<td日 12:00", calendar.getTime()));
                    }

                    // The pickup time row is shown only for this option and hidden again when it
                    // is unchecked; onClickDate refuses to open while the row is hidden.
                    if (textGetDate.getVisibility() != View.VISIBLE) {
                        textGetDate.setVisibility(View.VISIBLE);
                    }
                    // The total is recomputed so the newly chosen type's price is included.
                    textSum.setText(formatPayTotalPrice());
                } else {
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
                    // Same pattern as radio0 but matching 配送; this option does not touch the
                    // pickup time row.
                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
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
                    // Unchecking radio0 here fires its listener only if radio0 was checked, and
                    // that listener's else-branch hides the pickup time row.
                    radio0.setChecked(false);
                    radio1.setChecked(false);
                    for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
                        // Matches the type whose name contains 快递.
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
        // Shows an alert whose positive button finishes the activity through postDelay.
        if (mOrderBookDeal == null) {
            alert("订单信息错误,请重试!", new DialogGenerator.DialogListenerAlert[]{
                    new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            return true;
                        }
                    }
            });
        }
        // Loads the account info; the task's onPostExecute ends by calling setupOrderDataView.
        executeAsyncTask(new MyAsyncTask(this));
    }

    /**
     * Opens the map picker with request code 1, seeded with the current location and the raw
     * address stored in the view tag, or an empty string if no tag is set yet; the result comes
     * back in onActivityResult.
     */
    public void onClickAddress(View view) {
        Object tag = textAddress.getTag(R.id.id_value);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, tag == null ? "" : (String) tag);
        startActivity(ActivityBaiduMapChoseLocation.class, 1, bundle);
    }

    /**
     * Opens a date-and-time dialog seeded from the shown pickup time. It returns early when no
     * time is set or the row is hidden, because the text is parsed below.
     */
    public void onClickDate(View view) {
        String text = textGetDate.getText().toString();
        if ("".equals(text)) {
            return;
        }
        if (textGetDate.getVisibility() == View.GONE) {
            return;
        }
        // Parsing relies on the text written either by the radio0 listener or by the confirm
        // button below.
        Date date = getUtilDateTime().parseDate("yyyy年MM月dd日 HH:mm", text);
        // The dialog takes 90% of the screen width in integer pixels; for example, a 1080 px
        // screen gives 972 px.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        DialogCustom dialogCustom = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
        WindowManager.LayoutParams params = dialogCustom.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialogCustom.getWindow().setAttributes(params);
        dialogCustom.setContentView(R.layout.my_dialog_input_date_time);
        // Confirm button: builds the chosen instant with seconds and milliseconds zeroed, and
        // accepts it only if it is no later than the current time plus 48 hours.
        dialogCustom.findViewById(R.id.id_4).setOnClickListener(new MyViewOnClickListener<DialogCustom>(new DialogCustom[]{dialogCustom}) {
            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.id_1);
                TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.id_2);
                Calendar calendar = getUtilDateTime().getCalendar();
                // The date is set first and the hour and minute after it, so the result is the
                // picked day at the picked time.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                Calendar now = getUtilDateTime().getCalendar();
                now.set(Calendar.MILLISECOND, 0);
                now.set(Calendar.SECOND, 0);
                // setTimeInMillis replaces the whole value, so the limit is the exact current
                // instant plus 48 hours. Example: at 10:30 on day 1, the latest accepted time is
                // 10:30 on day 3.
                now.setTimeInMillis(System.currentTimeMillis());
                now.add(Calendar.HOUR_OF_DAY, 48);
                // before() is strict, so a chosen time equal to the limit is accepted.
                if (now.before(calendar)) {
                    toast("选择的时间不能大于48小时!");
                } else {
                    // Written in the same pattern that onClickDate and CommitAsyncTask parse.
                    textGetDate.setText(String.format("%1$tY年%<tm月%<td日 %<tH:%<tM", calendar.getTime()));
                    dialog.dismiss();
                }
            }
        });

        // Cancel button only dismisses the dialog, leaving the previous time in place.
        dialogCustom.findViewById(R.id.id_3).setOnClickListener(new MyViewOnClickListener<DialogCustom>(new DialogCustom[]{dialogCustom}) {
            @Override
            public void onClick(View v) {
                DialogCustom dialog = getInitParams(0);
                dialog.dismiss();
            }
        });

        DatePicker datePicker = (DatePicker) dialogCustom.findViewById(R.id.id_1);
        TimePicker timePicker = (TimePicker) dialogCustom.findViewById(R.id.id_2);
        // The pickers open at the time currently shown in the row.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        // 初始化当前日期
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The 24-hour view matches the HH field of the stored pattern.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // The calendar is reused to compute midnight today, the earliest date the picker allows.
        // Dates beyond 48 hours can still be picked, but they are rejected on confirm.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        datePicker.setMinDate(calendar.getTimeInMillis());
        dialogCustom.setDialogId(R.id.id_dialog_input_date);
        dialogCustom.setWidth(dialogWidth);
        dialogCustom.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog is wrapped in a DialogGeneratorFragment and shown under a fixed tag.
        showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", DialogGeneratorFragment.newInstance(dialogCustom));
    }

    /**
     * A delivery choice is required here because CommitAsyncTask's field initializers read
     * deliverType.getId() when the task is constructed.
     */
    public void onClickCommit(View view) {
        if (deliverType == null) {
            toast("请选择配送方式.");
            return;
        }

        executeAsyncTask(new CommitAsyncTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the map picker; 17447 is the pay screen started by CommitAsyncTask.
        switch (requestCode) {
            case 1:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Only extras that were actually returned replace the current location or address.
                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION)) {
                    location = data.getParcelableExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION);
                }
                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS)) {
                    selectedAddress = data.getStringExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS);
                }
                // The reload is deferred to onPostResume, which runs after this callback, so the
                // refresh uses the updated location and address.
                setResumeUpdateTypeCode(17427);
                break;
            case 17447:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // On payment success the screen reports success and closes with RESULT_OK.
                        MyToast.sendTop(getActivity(), "借阅成功 图书很快到你手喔.");
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    default:
                        // Any other result also sets RESULT_OK but keeps this screen open.
                        MyToast.sendTop(getActivity(), "支付失败 请到书房中的借阅列表重新支付");
                        setResult(Activity.RESULT_OK);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 17427 is the code set after an address pick; any other code does nothing.
        switch (resumeUpdateTypeCode()) {
            case 17427:
                executeAsyncTask(new UpdateOrder(this));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current account's info. On success the deserialized Person is stored in mPerson
     * before returning, so onPostExecute checks mPerson rather than the response.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount requestAccount = new RequestAccount(getActivity());
            try {
                HttpResponse response = requestAccount.getAccountInfo(getAccount().getId());
                if (response.isSuccess()) {
                    mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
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
            // A missing person shows an alert that closes the screen. setupOrderDataView still
            // runs after it but returns early.
            if (mPerson == null) {
                alert("加载用户信息失败,请重试!", new DialogGenerator.DialogListenerAlert[]{
                        new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View view) {
                                postDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                                return true;
                            }
                        }
                });
            }
            setupOrderDataView();
        }
    }

    /**
     * Fills the text views from mPerson and mOrderBookDeal, then rebuilds the delivery radios from
     * the order's delivery types. It runs after the account load and after each order reload, and
     * returns early until both objects are present.
     */
    void setupOrderDataView() {
        if (mPerson == null || mOrderBookDeal == null) {
            return;
        }

        textName.setText(formatText("姓名", mPerson.getName()));
        textPhone.setText(formatText("联系电话", mPerson.getPhone()));
        // A picked address takes priority over the order's stored one. The tag keeps the raw
        // address so onClickAddress can pass it back to the map picker.
        if (selectedAddress == null) {
            textAddress.setText(formatUserAddress(mOrderBookDeal.getUserAddress()));
            textAddress.setTag(R.id.id_value, mOrderBookDeal.getUserAddress());
        } else {
            textAddress.setText(formatUserAddress(selectedAddress));
            textAddress.setTag(R.id.id_value, selectedAddress);
        }

        textBookName.setText(formatText("书名", mOrderBookDeal.getBookName()));
        textRentPrice.setText(formatText("借阅费用", getUtilString().formatMoney(mOrderBookDeal.getRendPrice())));
        textRentDate.setText(formatText("期限", getRentDay(mOrderBookDeal.getRentDay())));
        textRentDeposit.setText(formatText("押金", getUtilString().formatMoney(mOrderBookDeal.getDeposit())));
        textRentSex.setText(formatText("性别", mOrderBookDeal.getRentSexName()));

        // All option groups start hidden; only those with a matching type are shown by the loop.
        groupRadio0.setVisibility(View.GONE);
        groupRadio1.setVisibility(View.GONE);
        groupRadio2.setVisibility(View.GONE);

        // deliverType is cleared and re-derived from whichever radio is still checked, so after a
        // reload it refers to the new DeliverType object and its current price.
        deliverType = null;
        // Saved before the loop so radio1 can be unchecked if the reloaded order no longer offers
        // this option.
        boolean isSetDeliverTypeRadio = radio1.isChecked();
        Mylog.infoClassField(mOrderBookDeal.getDeliverType());
        // Types are matched by keyword: 我去 for radio0, 配送 for radio1, 快递 for radio2. A type
        // matching none of them is ignored, and a later type with the same keyword overwrites the
        // earlier label and choice.
        for (OrderBookDealPre.DeliverType type : mOrderBookDeal.getDeliverType()) {
            if (type.getName().contains("我去")) {
                if (radio0.isChecked()) {
                    deliverType = type;
                }
                radio0.setText(type.getName());
                groupRadio0.setVisibility(View.VISIBLE);
            } else if (type.getName().contains("配送")) {
                // When this option is not available, the label shows the server's message instead
                // of the fee and the radio is disabled. deliverType is not set from it even if
                // radio1 is checked.
                if (type.isChoseStatus()) {
                    if (radio1.isChecked()) {
                        deliverType = type;
                    }

                    // The label is the type name followed by the formatted fee in parentheses.
                    radio1.setText(String.format("%1$s (运费:%2$s)", type.getName(), getUtilString().formatMoney(type.getPrice())));
                } else {
                    radio1.setText(String.format("%1$s (%2$s)", type.getName(), type.getMessage()));
                }
                groupRadio1.setVisibility(View.VISIBLE);
                radio1.setEnabled(type.isChoseStatus());
            } else if (type.getName().contains("快递")) {
                if (radio2.isChecked()) {
                    deliverType = type;
                }
                radio2.setText(type.getName());
                groupRadio2.setVisibility(View.VISIBLE);
            }
        }
        // radio1.setChecked(false) fires radio1's listener only on an actual change, and that
        // listener does nothing for false.
        if (groupRadio1.getVisibility() == View.GONE) {
            if (isSetDeliverTypeRadio) {
                radio1.setChecked(false);
            }
        }
        // The total is refreshed last so it uses the re-derived deliverType.
        textSum.setText(formatPayTotalPrice());
    }

    /**
     * Sums rent, deposit and the chosen delivery fee, treating any null amount as zero. Example:
     * rent 2, deposit 30 and fee 5 give 37, which is then passed through formatMoney. This is the
     * on-screen figure only; the amount actually paid comes from the server at commit.
     */
    CharSequence formatPayTotalPrice() {
        double money = 0;
        if (mOrderBookDeal != null) {
            money += mOrderBookDeal.getRendPrice() == null ? 0 : mOrderBookDeal.getRendPrice().doubleValue();
            money += mOrderBookDeal.getDeposit() == null ? 0 : mOrderBookDeal.getDeposit().doubleValue();
        }
        if (deliverType != null) {
            money += deliverType.getPrice() == null ? 0 : deliverType.getPrice().doubleValue();
        }
        return getUtilTextSpan().genStyleSpan(String.format("合计: %1$s", getUtilString().formatMoney(money)), Typeface.BOLD);
    }

    /**
     * Joins label and value as "label: value" and grays everything from index label.length()+1 to
     * the end. Example: for 书名 (2 chars) the span starts at index 3, the space after the colon. A
     * null value is printed as the text null.
     */
    CharSequence formatText(String label, String value) {
        String text = String.format("%1$s: %2$s", label, value);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray));
        spannableString.setSpan(colorSpan, label.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A null day count means no time limit; otherwise, for example, 14 becomes 14天.
     */
    String getRentDay(Integer day) {
        if (day == null) {
            return "无限期";
        }
        return String.format("%1$d天", day);
    }

    /**
     * Appends the book's distance formatted as kilometres; mOrderBookDeal must be non-null.
     */
    String formatUserAddress(String address) {
        return String.format("%1$s (距离:%2$s)", address, getUtilString().formatKilometer(mOrderBookDeal.getBookDistance()));
    }

    /**
     * Reloads the order preview for the current book and location. It needs location to be
     * non-null, since its coordinates are read directly.
     */
    class UpdateOrder extends RequestAsyncTaskDialog {
        public UpdateOrder(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                HttpResponse response = requestOrder.getBorrowBookFloatingOrder(mOrderBookDeal.getBookFloatId()
                        , location.longitude, location.latitude);
                if (response.isSuccess()) {
                    mOrderBookDeal = mJSONSerializer.deSerialize(response.getJsonData(), OrderBookDealPre.class);
                    // Delivery types come from a separate distribution array and are appended to
                    // the list held by the newly deserialized order.
                    if (response.getJsonData().has("distribution")) {
                        List list = mJSONSerializer.deSerialize(response.getJsonDataList("distribution"
                                ), OrderBookDealPre.DeliverType.class);
                        if (list != null) {
                            mOrderBookDeal.getDeliverType().addAll(list);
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
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
            // Only a successful reload redraws; otherwise the previous preview stays on screen.
            if (response.isSuccess()) {
                setupOrderDataView();
            }
        }
    }

    /**
     * Submits the order and chooses the payment path. The field initializers run when
     * onClickCommit constructs the task, taking a snapshot of the contact details, address,
     * delivery type id and coordinates at that moment.
     */
    class CommitAsyncTask extends RequestAsyncTask {
        /**
         * payTotal collects the three server amounts in doInBackground and is read in
         * onPostExecute to choose the path.
         */
        double payTotal = 0;
        double rendMoney = 0;
        double depositMoney = 0;
        double distributionMoney = 0;
        String orderNumber;
        String signature;

        String name = mOrderBookDeal.getUserName();
        String phone = mOrderBookDeal.getUserPhone();
        String address = selectedAddress == null ? mOrderBookDeal.getUserAddress() : selectedAddress;
        String distributionTypeId = deliverType.getId();
        /**
         * Coordinates come from the map location when there is one, and otherwise from the order's
         * stored room coordinates.
         */
        Double longitude = location != null ? location.longitude : mOrderBookDeal.getUserRoomLongitude();
        Double latitude = location != null ? location.latitude : mOrderBookDeal.getUserRoomLatitude();
        Long receiveTime;

        /**
         * receiveTime is set whenever the time text is non-empty, whether or not the row is
         * visible; otherwise it stays null.
         */
        public CommitAsyncTask() {
            String text = textGetDate.getText().toString();
            if (!"".equals(text)) {
                receiveTime = getUtilDateTime().parseDate("yyyy年MM月dd日 HH:mm", text).getTime();
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                HttpResponse response = requestOrder.commitBorrowBookFloatingOrder(mOrderBookDeal.getBookFloatId(),
                        name, phone, address, longitude, latitude, distributionTypeId, receiveTime);
                // Each amount field is optional, and a missing one adds nothing. Example:
                // distributionMoney 5, payBookMoney 2 and payDeposit 30 give a payTotal of 37.
                if (response.isSuccess()) {
                    JSONObject jsonObject = response.getJsonData();
                    if (jsonObject.has("orderNum")) {
                        orderNumber = jsonObject.getString("orderNum");
                    }
                    if (jsonObject.has("distributionMoney")) {
                        distributionMoney = jsonObject.getDouble("distributionMoney");
                        payTotal += distributionMoney;
                    }
                    if (jsonObject.has("payBookMoney")) {
                        rendMoney = jsonObject.getDouble("payBookMoney");
                        payTotal += rendMoney;
                    }
                    if (jsonObject.has("payDeposit")) {
                        depositMoney = jsonObject.getDouble("payDeposit");
                        payTotal += depositMoney;
                    }
                    // nothing to pay: settle the order from the balance right away
                    if (!(payTotal > 0)) {
                        response = requestOrder.payBorrowBookFloatingOrderBalance(orderNumber);
                    }
                }
                return response;
            } catch (Exception e) {
                // Network and JSON errors become an exception response, which onPostExecute
                // reports through toastError.
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // With something to pay, opens the pay screen with the order number and the three
                // amounts under request 17447. Otherwise it reports success, opens
                // ActivityBookRoomFloatingExchangeIn and finishes.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (payTotal > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("com.dalvoro.framework.common.ID", orderNumber);
                            bundle.putDouble("com.dalvoro.framework.common.PARAM_0", rendMoney);
                            bundle.putDouble("com.dalvoro.framework.common.PARAM_1", depositMoney);
                            bundle.putDouble("com.dalvoro.framework.common.PARAM_2", distributionMoney);
                            startActivity(ActivityBookRoomFloatingExchangeInPay.class, 17447, bundle);
                        } else {
                            MyToast.sendTop(getActivity(), "借阅成功 图书很快到你手喔.");
                            startActivity(ActivityBookRoomFloatingExchangeIn.class);
                            finish();
                        }
                    }
                });
            } else {
                toastError(response);
            }
        }

        /**
         * Shows a bottom sheet that cannot be cancelled by back or an outside touch, offering
         * Alipay or balance payment. Each choice dismisses the sheet and then starts a
         * PayAsyncTask with this task's signature and order number.
         */
        void confirmOrderPaymentType() {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
            // Because attachToRoot is true, inflate returns the new LinearLayout parent, so
            // contentView wraps the inflated layout.
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_order_payment_type
                    , new LinearLayout(getActivity()), true);
            bottomSheetDialog.setContentView(contentView);
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(bottomSheetDialog);
            MyFontTextView textPayByAlipay = (MyFontTextView) contentView.findViewById(R.id.id_0);
            dialogFragment.setCancelable(false);
            textPayByAlipay.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[]{dialogFragment}) {
                @Override
                public void onClick(View v) {
                    DialogFragment dialog = getInitParams(0);
                    dialog.dismiss();
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            executeAsyncTask(new PayAsyncTask(getActivity(), PayAsyncTask.PAY_TYPE_ZHIFUBAO, signature, orderNumber));
                        }
                    });
                }
            });
            MyFontTextView textPayByBalance = (MyFontTextView) contentView.findViewById(R.id.id_1);
            textPayByBalance.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[]{dialogFragment}) {
                @Override
                public void onClick(View v) {
                    DialogFragment dialog = getInitParams(0);
                    dialog.dismiss();
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            executeAsyncTask(new PayAsyncTask(getActivity(), PayAsyncTask.PAY_TYPE_BALANCE, signature, orderNumber));
                        }
                    });
                }
            });
            showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialogFragment);
        }
    }

    /**
     * Pays an order either through the Alipay SDK with a signed order string or by a balance
     * payment request; onPostExecute turns the outcome into toasts and, on success, finishes the
     * screen with RESULT_OK.
     */
    class PayAsyncTask extends RequestAsyncTaskDialog {
        static final int PAY_TYPE_ZHIFUBAO = 1;
        static final int PAY_TYPE_BALANCE = 2;
        int payType = PAY_TYPE_ZHIFUBAO;
        PayResult payResult;
        String signature;
        String orderNumber;

        public PayAsyncTask(BaseActivity activity, int type, String signature, String orderNumber) {
            super(activity);
            payType = type;
            this.signature = signature;
            this.orderNumber = orderNumber;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            switch (payType) {
                case PAY_TYPE_ZHIFUBAO:
                    PayTask alipay = new PayTask(getActivity());
                    // PayTask.pay is called here in doInBackground, and its result string is
                    // parsed into PayResult when present.
                    String result = alipay.pay(signature, true);
                    if (result != null) {
                        Mylog.info("支付结果: " + result);
                        payResult = new PayResult(result);
                    }
                    // The Alipay branch returns a successful response in every case; the real
                    // outcome is read from payResult in onPostExecute.
                    return new HttpResponse(true, "success");
                case PAY_TYPE_BALANCE:
                    RequestOrder requestOrder = new RequestOrder(getActivity());
                    try {
                        HttpResponse response = requestOrder.payBorrowBookFloatingOrderBalance(orderNumber);
                        return response;
                    } catch (HttpNetworkException e) {
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }
            }
            // Any payType other than the two constants returns null.
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            // A failed response is shown in a top toast and nothing else happens.
            if (!response.isSuccess()) {
                MyToast.sendTop(getActivity(), response);
                return;
            }
            switch (payType) {
                case PAY_TYPE_ZHIFUBAO:
                    // 9000: 支付成功, 8000: 支付结果确认中
                    String resultStatus = payResult.getResultStatus();
                    // Only status 9000 finishes the screen with RESULT_OK; 8000 and any other
                    // status only show a toast and leave the screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyToast.sendTop(getActivity(), "借阅成功 图书很快到你手喔.");
                        startActivity(ActivityBookRoomFloatingExchangeIn.class);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            MyToast.sendTop(getActivity(), "支付结果确认中 如有疑问请联系客服");
                        } else {
                            MyToast.sendTop(getActivity(), "支付失败 请到书房中的借阅列表重新支付");
                        }
                    }
                    break;
                case PAY_TYPE_BALANCE:
                    // Balance payment success reports, opens ActivityBookRoomFloatingExchangeIn
                    // and finishes with RESULT_OK.
                    MyToast.sendTop(getActivity(), "借阅成功 图书很快到你手喔.");
                    startActivity(ActivityBookRoomFloatingExchangeIn.class);
                    setResult(Activity.RESULT_OK);
                    finish();
                default:
                    break;
            }
        }
    }
}
