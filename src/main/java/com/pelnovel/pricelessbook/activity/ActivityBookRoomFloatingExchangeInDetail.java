/*
 * Shows the detail of one order in which the current user borrows a book, and lets the user pay
 * for it or confirm receipt. onCreate reads the order id, initializingView inflates and injects
 * the views, and initializingData runs MyAsyncTask, which loads the account and then the order
 * with its delivery options. Its onPostExecute fills every label, the one-row delivery list and
 * the action button from mOrderDeal. The button either opens the payment screen under request code
 * 17446 or runs ConfirmExchangeOrder; a successful payment result or signing reloads the data and
 * sets RESULT_OK. mOrderDeal is written by the background task and read by the click handlers and
 * the adapter, which all assume it is already loaded.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontRadioButton;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewListViewExpandHeight;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 换借-我借入的
 */
public class ActivityBookRoomFloatingExchangeInDetail extends BaseActivity {

    /** 配送方式. */
    @JSONEntity
    public static class DeliverType {
        /**
         * id
         */
        @JSONField(name = "id", type = 3)
        String id;

        /**
         * message
         */
        @JSONField(name = "message", type = 3)
        String message;

        /**
         * name
         */
        @JSONField(name = "name", type = 3)
        String name;

        /**
         * 是否可操作
         */
        @JSONField(name = "isOperation", type = 5)
        Integer operationAble;

        /**
         * True only when isOperation was exactly 1; a missing value or any other number counts as
         * not operable.
         */
        boolean isEnable() {
            if (operationAble == null) {
                return false;
            }

            return operationAble.equals(1);
        }
    }

    /**
     * 订单信息
     */
    @JSONEntity
    public static class OrderDeal {
        /**
         * 官方订单
         */
        @JSONField("orderNum")
        String orderNumber;


        /**
         * 租阅人名称
         */
        @JSONField("borrowUserName")
        String userName;

        /**
         * 租阅人手机
         */
        @JSONField("borrowUserPhone")
        String userPhone;

        /**
         * 租阅人地址
         */
        @JSONField("borrowAddress")
        String userAddress;

        /**
         * 书名
         */
        @JSONField("bookName")
        String bookName;

        /**
         * 状态
         */
        @JSONField(name = "status", type = 5)
        Integer status;

        /**
         * 租阅金额
         */
        @JSONField(name = "bookMoney", type = 4)
        Double rentPrice;

        /**
         * 租阅天数
         */
        @JSONField(name = "deadlineDay", type = 5)
        Integer rentDay;

        /**
         * 押金
         */
        @JSONField(name = "deposit", type = 4)
        Double rentDeposit;

        /**
         * 是否有押金
         */
        @JSONField(name = "isDeposit", type = 5)
        Integer rentDepositStatus;

        /**
         * 性别
         */
        @JSONField(name = "sexCondition", type = 5)
        Integer rentSex;

        /**
         * Maps code 1 to the male-only label and 2 to the female-only label; null and every other
         * code fall back to the unrestricted label.
         */
        String rentSexName() {
            if (rentSex == null) {
                return "不限";
            }

            if (rentSex.equals(1)) {
                return "限男性";
            } else if (rentSex.equals(2)) {
                return "限女性";
            }

            return "不限";
        }

        /**
         * 经纬度
         */
        @JSONField(name = "borrowLongitude", type = 4)
        Double userAddressLongitude;
        /**
         * Latitude pairs with the longitude above; onClickAddress stops unless both are present.
         */
        @JSONField(name = "borrowLatitude", type = 4)
        Double userAddressLatitude;

        /**
         * 配送方式
         */
        @JSONField(name = "distributionType", type = 5)
        Integer distributionType;

        /**
         * 配送方式名称
         */
        @JSONField(name = "distributionName")
        String distributionName;

        /**
         * 配送费
         */
        @JSONField(name = "distributionMoney", type = 4)
        Double distributionPrice;

        /**
         * Same formatting as formatMoney, applied to the delivery fee.
         */
        String deliverMoney() {
            return formatMoney(distributionPrice);
        }

        String formatMoney(Double money) {
            if (money == null) {
                return "0元";
            }

            // "#.#" keeps at most one decimal digit and drops a zero fraction, so 12.0 gives "12元"
            // and 7.5 gives "7.5元"; a null amount gives "0元".
            DecimalFormat format = new DecimalFormat("#.#");

            return String.format("%1$s元", format.format(money));
        }

        /**
         * 配送方式是否可操作
         */
        @JSONField(name = "isOperation", type = 5)
        Integer distributionOperationType;

        /**
         * 配送方式id
         */
        @JSONField(name = "distributionId")
        String distributionId;

        /**
         * 配送方式
         */
        String getDeliverTypeId(String name) {
            // Returns null until MyAsyncTask has filled deliverType from the "distribution" array.
            if (deliverType == null) {
                return null;
            }

            // The first option whose name occurs inside the given text wins, so list order decides
            // ties; the argument and each option's name must be non-null for contains to work.
            for (DeliverType type : deliverType) {
                if (name.contains(type.name)) {
                    return type.id;
                }
            }

            return null;
        }

        /**
         * 配送方式
         */
        @JSONField(serialize = false)
        List<DeliverType> deliverType;

        /**
         * 收货时间
         */
        @JSONField(name = "receiveTime", type = 2)
        Long distributionReceiveDate;

        /**
         * 支付时间
         */
        @JSONField(name = "payTime", type = 2)
        Long payDate;

        /**
         * 书主名称
         */
        @JSONField(name = "bookUserName")
        String userNameOwner;

        /**
         * 书主id
         */
        @JSONField(name = "bookUserId")
        String userIdOwner;

        /**
         * 书主手机
         */
        @JSONField(name = "bookUserPhone")
        String userPhoneOwner;

        /**
         * 书主地址
         */
        @JSONField(name = "bookUserAddress")
        String userAddressOwner;

    }

    /**
     * 填充数据
     */
    @InjectId(id = R.id.id_0)
    MyFontTextView textStatus;
    @InjectId(id = R.id.id_1)
    MyFontTextView textDate;
    @InjectId(id = R.id.id_2)
    MyFontTextView title0;
    @InjectId(id = R.id.id_3)
    MyFontTextView textName;
    @InjectId(id = R.id.id_4)
    MyFontTextView textPhone;
    @InjectId(id = R.id.id_5)
    MyFontTextView textAddress;
    @InjectId(id = R.id.id_6)
    MyFontTextView title1;
    @InjectId(id = R.id.id_7)
    MyFontTextView textNameOwner;
    @InjectId(id = R.id.id_8)
    MyFontTextView textPhoneOwner;
    @InjectId(id = R.id.id_9)
    MyFontTextView textAddressOwner;
    @InjectId(id = R.id.id_10)
    MyFontTextView title2;
    @InjectId(id = R.id.id_11)
    MyFontTextView textBookName;
    @InjectId(id = R.id.id_12)
    MyFontTextView textRentPrice;
    @InjectId(id = R.id.id_13)
    MyFontTextView textRentDay;
    @InjectId(id = R.id.id_14)
    MyFontTextView textRentDeposit;
    @InjectId(id = R.id.id_15)
    MyFontTextView textRentSex;
    @InjectId(id = R.id.id_16)
    MyFontTextView textDeliverType;

    /**
     * One-row list of the chosen delivery method, filled by MyAdapter once the order is loaded.
     */
    @InjectId(id = R.id.id_17)
    ViewListViewExpandHeight listViewDeliver;
    @InjectId(id = R.id.id_18)
    MyFontTextView listViewDeliverTip;
    /**
     * Text and visibility are set per order status in MyAsyncTask.onPostExecute, and clicks go to
     * onClickPositive.
     */
    @InjectId(id = R.id.id_19)
    MyFontTextView buttonPositive;

    /**
     * Read from the intent extras in onCreate and left null when there are none; both background
     * tasks send it to the server.
     */
    String orderId;
    /**
     * 个人信息
     */
    Person mPerson;

    /**
     * 订单信息
     */
    OrderDeal mOrderDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the screen still loads, but the order request is made with a null id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("com.dalvoro.framework.common.ID");

        }

        // Views must be inflated and injected before the task starts, because its onPostExecute
        // writes into the injected fields.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_in_detail);
        // Fills the @InjectId fields from the layout, so it has to run after setContentView or the
        // lookups find nothing.
        Injector.injecting(this);

        // 状态
        textStatus.setText(getUtilTextSpan().genStyleSpan(textStatus.getText(), Typeface.BOLD));

        // 支付时间
        textDate.setText(getUtilTextSpan().genStyleSpan(textDate.getText(), Typeface.BOLD));

        // 01: title0
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));

        // 02: title1
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));

        // 03: title2
        title2.setText(getUtilTextSpan().genStyleSpan(title2.getText(), Typeface.BOLD));

        // 04: textDeliverType
        textDeliverType.setText(getUtilTextSpan().genStyleSpan(textDeliverType.getText(), Typeface.BOLD));
    }

    @Override
    protected void initializingData() {
        // The single reload path: onCreate, a successful payment result and a successful signing
        // all call it, and each call starts a new MyAsyncTask.
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    /**
     * 点击确定按钮
     *
     * @param view
     */
    public void onClickPositive(View view) {
        // Ignores clicks until the detail has loaded and carries a status.
        if (mOrderDeal == null || mOrderDeal.status == null) {
            return;
        }

        // Only status 1 (awaiting payment) and status 4 (awaiting receipt) do anything, matching
        // the statuses for which onPostExecute shows the button.
        switch (mOrderDeal.status) {
            case 1:
                // 待支付 :立即付款
                Bundle bundle = new Bundle();
                // The payment screen gets the public order number, not the orderId used for the
                // detail request.
                bundle.putString("com.dalvoro.framework.common.ID", mOrderDeal.orderNumber);
                // The payment screen takes rent, deposit and delivery fee as primitive doubles, so
                // a missing field is passed as 0, matching the total built in formatStatus.
                bundle.putDouble("com.dalvoro.framework.common.PARAM_0", mOrderDeal.rentPrice == null ? 0 : mOrderDeal.rentPrice);
                bundle.putDouble("com.dalvoro.framework.common.PARAM_1", mOrderDeal.rentDeposit == null ? 0 : mOrderDeal.rentDeposit);
                bundle.putDouble("com.dalvoro.framework.common.PARAM_2", mOrderDeal.distributionPrice == null ? 0 : mOrderDeal.distributionPrice);

                // Request code 17446 is the one onActivityResult checks before reloading.
                startActivity(ActivityBookRoomFloatingExchangeInPay.class,
                        17446, bundle);

                break;
            case 4:
                // 等待签收:确认签收
                confirmDialog("确认签收?", new DialogGenerator.DialogListenerConfirm() {
                    @Override
                    public boolean onClickConfirmPositive(View view) {
                        // The signing request is started through postDelay rather than directly
                        // inside the dialog callback.
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                executeAsyncTask(new ConfirmExchangeOrder(getActivity()));
                            }
                        });

                        return true;
                    }

                    @Override
                    public boolean onClickConfirmNegative(View view) {
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * 点击地址
     *
     * @param view
     */
    public void onClickAddress(View view) {
        // Returns quietly until the order has loaded; after that only the coordinate check below
        // runs.
        if (mOrderDeal == null) {
            return;
        }

        if (mOrderDeal.userAddressLongitude == null
                || mOrderDeal.userAddressLatitude == null) {
            // 没有经纬度不操作
            return;
        }
    }

    /**
     * 点击联系
     *
     * @param view
     */
    public void onClickPhone(View view) {
        // Dials only when the clicked view carries a tag under R.id.id_value; a non-null tag must
        // be a String or the cast throws ClassCastException.
        Object tag = view.getTag(R.id.id_value);
        if (tag != null) {
            UtilSystemIntent.dialing(getActivity(), (String) tag);
        }
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        if (mOrderDeal == null) {
            return;
        }

        // The chat screen is opened with the owner's phone number under the ID key, so nothing
        // happens while that number is missing.
        if (mOrderDeal.userPhoneOwner == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.ID", mOrderDeal.userPhoneOwner);

        startActivity(ActivityChat.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any screen are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only a successful return from the payment screen reloads the order and passes RESULT_OK
        // back to this screen's caller.
        if (requestCode == 17446) {
            initializingData();

            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Loads the account and then the order detail in the background, then renders the order on the
     * UI thread.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... values) {
            try {
                // The account is fetched first; if that request fails its response is returned and
                // the order is never requested.
                RequestAccount accountRequest = new RequestAccount(getActivity());

                HttpResponse accountResponse = accountRequest.getAccountInfo(getAccount().getId());
                if (accountResponse.isSuccess()) {
                    // The parsed account is kept in mPerson before the order request runs.
                    mPerson = mJSONSerializer.deSerialize(accountResponse.getJsonData(), Person.class);

                } else {
                    return accountResponse;
                }

                RequestOrder orderRequest = new RequestOrder(getActivity());

                // Fetches the order by orderId; the response body becomes mOrderDeal below.
                HttpResponse orderResponse = orderRequest.getBorrowBookFloatingOrderDetail(orderId);
                // On success the flat fields map onto OrderDeal through their @JSONField names.
                if (orderResponse.isSuccess()) {
                    // 01: orderDeal
                    mOrderDeal = mJSONSerializer.deSerialize(orderResponse.getJsonData(), OrderDeal.class);

                    // 02: deliverType
                    if (orderResponse.getJsonData().has("distribution")) {
                        // deliverType is marked serialize = false and is filled here from the
                        // separate "distribution" array; when that key is absent it stays null and
                        // getDeliverTypeId returns null.
                        mOrderDeal.deliverType = mJSONSerializer.deSerialize(orderResponse.getJsonData().getJSONArray("distribution"), DeliverType.class);
                    }

                    // Both branches return the order response, and onPostExecute decides what to
                    // show from its isSuccess flag.
                    return orderResponse;
                } else {
                    return orderResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception, including JSON parsing errors, becomes a failed response, so
                // onPostExecute skips rendering instead of crashing.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            // On failure no field is touched and the screen keeps its previous content. On success
            // each label is "caption: value", and formatValue grays the text starting at the index
            // given; that index is always the space after the colon.
            if (result.isSuccess()) {
                // 订单状态:
                textStatus.setText(formatValue(getUtilTextSpan().genStyleSpan(String.format("订单状态: %1$s", formatStatus()), Typeface.BOLD), 5));

                // 支付时间
                textDate.setText(formatValue(getUtilTextSpan().genStyleSpan(String.format("支付时间: %1$s", mOrderDeal.payDate == null ? "未支付" : getUtilDateTime().formatDate("%1$tY.%<tm.%<td %<tH:%<tM", mOrderDeal.payDate)), Typeface.BOLD), 5));

                // textName
                textName.setText(formatValue(String.format("姓名: %1$s", mOrderDeal.userName), 3));

                // textPhone
                textPhone.setText(formatValue(String.format("联系电话: %1$s", mOrderDeal.userPhone), 5));

                //  textAddress
                textAddress.setText(String.format("%1$s", mOrderDeal.userAddress));

                // textNameOwner
                textNameOwner.setText(formatValue(String.format("姓名: %1$s", mOrderDeal.userNameOwner), 3));

                // textPhoneOwner
                textPhoneOwner.setText(formatValue(String.format("联系电话: %1$s", mOrderDeal.userPhoneOwner), 5));

                // textAddressOwner
                textAddressOwner.setText(String.format("%1$s", mOrderDeal.userAddressOwner));

                // textBookName
                textBookName.setText(formatValue(String.format("书名: %1$s", mOrderDeal.bookName), 3));

                // textRentPrice
                textRentPrice.setText(formatValue(String.format("借阅费用: %1$s", getUtilString().formatMoney(mOrderDeal.rentPrice)), 5));

                // textRentDay
                textRentDay.setText(formatValue(String.format("期限: %1$d天", mOrderDeal.rentDay), 3));

                // textRentDeposit
                textRentDeposit.setText(formatValue(String.format("押金: %1$s", getUtilString().formatMoney(mOrderDeal.rentDeposit)), 3));

                // textRentSex
                textRentSex.setText(formatValue(String.format("性别: %1$s", mOrderDeal.rentSexName()), 3));

                // 配送列表
                listViewDeliver.setAdapter(new MyAdapter(mOrderDeal.distributionType == null ? 0 : mOrderDeal.distributionType));

                // 按钮操作状态
                switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
                    // The button cases mirror onClickPositive: status 1 shows the pay label,
                    // status 4 the confirm-receipt label, and a null status becomes 0 and hides
                    // the button.
                    case 1:
                        // 待支付
                        buttonPositive.setText("立即付款");
                        buttonPositive.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // 等待签收
                        buttonPositive.setText("确认签收");
                        buttonPositive.setVisibility(View.VISIBLE);
                        break;
                    default:
                        buttonPositive.setVisibility(View.GONE);
                        break;
                }
            }
        }

        /**
         * Copies the source, so a bold span from genStyleSpan is kept, and colors from start to
         * the end gray. For "姓名: " plus a name, index 3 is the space, so the caption stays dark
         * and the value turns gray. start must not exceed the text length, or setSpan throws.
         */
        CharSequence formatValue(CharSequence source, int start) {
            SpannableString spanStr = new SpannableString(source);

            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray)), start, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spanStr;
        }

        String formatStatus() {
            StringBuffer result = new StringBuffer();

            // A null status becomes 0 and takes the default branch, which returns at once; because
            // of this, the unboxing comparisons after the switch only ever see a non-null status.
            switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
                case 1:
                    // Status 1 and status 3 append an opening parenthesis here, which the total
                    // block below closes.
                    result.append("待借阅 (");
                    break;
                case 2:
                    result.append("等待确认");
                    break;
                case 3:
                    result.append("已付费 (");
                    break;
                case 4:
                    result.append("等待签收");
                    break;
                case 5:
                    result.append("交易完成");
                    break;
                case 6:
                    result.append("订单已取消");
                    break;
                case 7:
                    result.append("订单已过期");
                    break;
                case 8:
                    result.append("订单已到期");
                    break;
                case 9:
                    result.append("取消待审核");
                    break;
                default:
                    // Unknown codes return just the fallback text, with no total.
                    return "未知订单状态";
            }

            // 费用合计
            if (mOrderDeal.status == 1 || mOrderDeal.status == 3) {
                // The total adds rent, deposit and delivery fee, treating each missing part as 0.
                // For example, 10 rent, 20 deposit and 5 delivery give 35, shown as the status
                // text, then the amount, then ")".
                Double allPrice = new Double(0);
                if (mOrderDeal.rentPrice != null) {
                    allPrice += mOrderDeal.rentPrice;
                }

                if (mOrderDeal.rentDeposit != null) {
                    allPrice += mOrderDeal.rentDeposit;
                }

                if (mOrderDeal.distributionPrice != null) {
                    allPrice += mOrderDeal.distributionPrice;
                }

                // Uses the shared money formatter from getUtilString, not OrderDeal.formatMoney.
                result.append(getUtilString().formatMoney(allPrice)).append(")");
            }

            return result.toString();
        }

    }

    /**
     * 确认签收
     */
    class ConfirmExchangeOrder extends RequestAsyncTaskDialog {

        /**
         * Sends the confirm-receipt request for the current orderId, started from the status-4
         * dialog in onClickPositive.
         */
        public ConfirmExchangeOrder(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder request = new RequestOrder(getActivity());

            try {
                // Any exception from the request is turned into a failed response by the catch
                // below.
                HttpResponse response = request.signingBorrowBookFloatingOrder(orderId);

                return response;
            } catch (Exception e) {
                e.printStackTrace();

                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            // Only a successful signing reloads the detail, which now shows the new status, and
            // marks the result OK for the calling screen.
            if (result.isSuccess()) {
                initializingData();
                setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * 填充receive list
     */
    class MyAdapter extends BaseAdapter {

        /**
         * 配送方式
         */
        int type;

        /**
         * The delivery type code passed in from mOrderDeal; a null value in the order becomes 0.
         */
        public MyAdapter(int type) {
            this.type = type;
        }

        /**
         * Always exactly one row: the order's chosen delivery method, not the full list of
         * options.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row when there is one, and inflates the row layout only the first
         * time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // 第一次加载-初始化
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.item_activity_bookroom_floating_exchange_out_detail, parent, false);
            }
            MyFontTextView text = (MyFontTextView) convertView.findViewById(R.id.id_0);
            MyFontRadioButton radioButton = (MyFontRadioButton) convertView.findViewById(R.id.id_1);

            // Reads mOrderDeal directly; this works because the adapter is only created in
            // onPostExecute after the order has loaded.
            text.setText(mOrderDeal.distributionName);

            // The row is read-only here: the name label is shown and the selection radio button is
            // hidden.
            text.setVisibility(View.VISIBLE);
            radioButton.setVisibility(View.GONE);

            return convertView;
        }
    }

}
