/*
 * Shows the detail of one order the user bought and lets them pay for it or confirm receipt.
 * onCreate reads the order id from the intent extras, injects and bolds the views, then starts
 * MyAsyncTask. That task loads the account, then the order, into mPerson and mOrderDeal (OrderBuy,
 * plus its DeliverType list). It then fills the labelled text views, tinting each value gray, and
 * shows the bottom button only for status 1 or 4. Paying opens another screen whose OK result
 * reloads the order; confirming receipt runs ConfirmExchangeOrder, which also reloads on success;
 * both then set RESULT_OK for this screen's caller.
 */
package com.pelnovel.pricelessbook.activity;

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
import com.pelnovel.pricelessbook.model.OrderBookDeal;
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
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我买进的
 */
public class ActivityBookRoomFloatingExchangeBuyDetail extends BaseActivity {
    /**
     * These views are filled by Injector.injecting in initializingView, so they stay null until
     * that call has run.
     */
    @InjectId(id = R.id.id_0) MyFontTextView textStatus;
    @InjectId(id = R.id.id_1) MyFontTextView textDate;
    @InjectId(id = R.id.id_2) MyFontTextView title0;
    @InjectId(id = R.id.id_3) MyFontTextView textName;
    @InjectId(id = R.id.id_4) MyFontTextView textPhone;
    @InjectId(id = R.id.id_5) MyFontTextView textAddress;
    @InjectId(id = R.id.id_6) MyFontTextView title1;
    @InjectId(id = R.id.id_7) MyFontTextView textBookName;
    @InjectId(id = R.id.id_8) MyFontTextView textRentPrice;

    /**
     * Header above the delivery list; it is bolded together with the other headers in
     * initializingView.
     */
    @InjectId(id = R.id.id_9) MyFontTextView textDeliverType; // 标题
    /**
     * Holds the single row built by MyAdapter, attached only after the order has loaded.
     */
    @InjectId(id = R.id.id_10) ViewListViewExpandHeight listViewDeliver;
    @InjectId(id = R.id.id_11) MyFontTextView listViewDeliverTip;
    @InjectId(id = R.id.id_12) MyFontTextView buttonPositive;

    /**
     * Taken from the intent extras and passed unchanged to both the detail request and the sign
     * request; it stays null when the intent has no extras.
     */
    String orderId;
    Person mPerson;
    /**
     * Written on the background thread by MyAsyncTask and read on the UI thread; it remains null
     * until the first load succeeds, which is why the click handlers check it first.
     */
    OrderBuy mOrderDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            orderId = mBundle.getString("com.dalvoro.framework.common.ID");
        }
        // The view must be injected before the load starts, because onPostExecute writes into the
        // injected views.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_buy_detail);
        Injector.injecting(this);
        // Bolds the placeholder text from the layout; it is shown until the loaded values replace
        // it.
        textStatus.setText(getUtilTextSpan().genStyleSpan(textStatus.getText(), Typeface.BOLD));
        textDate.setText(getUtilTextSpan().genStyleSpan(textDate.getText(), Typeface.BOLD));
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
        textDeliverType.setText(getUtilTextSpan().genStyleSpan(textDeliverType.getText(), Typeface.BOLD));
    }

    @Override
    protected void initializingData() {
        // Also called after a payment or a sign-off succeeds, to refresh the screen; each call
        // runs a new task instance.
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    public void onClickAddress(View view) { // 查看地址
        if (mOrderDeal == null)
            return;
        if (mOrderDeal.userAddressLongitude != null && mOrderDeal.userAddressLatitude != null)
            return;
    }

    /**
     * Acts only on the same two statuses for which onPostExecute makes the button visible; any
     * other status, or an order not yet loaded, does nothing.
     */
    public void onClickPositive(View view) { // 底部按钮
        if (mOrderDeal == null || mOrderDeal.status == null)
            return;

        switch (mOrderDeal.status) {
            case 1: { // 立即付款
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", mOrderDeal.orderNumber);
                // Null prices are sent as 0, so the payment screen always receives both doubles; a
                // buy price of 20 with no delivery fee sends 20.0 and 0.0.
                bundle.putDouble("com.dalvoro.framework.common.PARAM_0", mOrderDeal.buyPrice == null ? 0 : mOrderDeal.buyPrice);
                bundle.putDouble("com.dalvoro.framework.common.PARAM_1", mOrderDeal.distributionPrice == null ? 0 : mOrderDeal.distributionPrice);
                // The request code 17446 is matched in onActivityResult to reload after payment.
                startActivity(ActivityBookRoomFloatingExchangeBuyPay.class, 17446, bundle);
            } break;
            case 4: { // 确认签收
                // The sign request is started only from the positive choice; the negative choice
                // starts nothing.
                confirmDialog("确认签收?", new DialogGenerator.DialogListenerConfirm() {
                    @Override
                    public boolean onClickConfirmNegative(View which) {
                        return true;
                    }

                    @Override
                    public boolean onClickConfirmPositive(View which) {
                        postDelay(new Runnable() {
                            public void run() {
                                executeAsyncTask(new ConfirmExchangeOrder(getActivity()));
                            }
                        });
                        return true;
                    }
                });

            } break;
        }
    }

    /**
     * Opens a chat keyed by the buyer's phone; it does nothing if the order has not loaded or the
     * phone is missing.
     */
    @Override
    public void toolbarForwardOnclick(View view) { // 右上角
        if (mOrderDeal == null)
            return;
        if (mOrderDeal.userPhone == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.ID", mOrderDeal.userPhone);
        startActivity(ActivityChat.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the screen keeps its current data.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 17446: { // 付款返回
                // Reloads the order so the new status and button state show, then passes RESULT_OK
                // on to this screen's caller.
                initializingData();
                setResult(RESULT_OK);
            } break;
        }
    }

    /**
     * Always reports one row, which shows the order's distributionName with the radio button
     * hidden; the type passed in is stored but not read when the row is drawn.
     */
    class MyAdapter extends BaseAdapter {
        int type; // @See DeliverType
        public MyAdapter(int t) {
            type = t;
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_out_detail, parent, false);
            }
            MyFontTextView textDeliverType = (MyFontTextView)convertView.findViewById(R.id.id_0);
            MyFontRadioButton button = (MyFontRadioButton)convertView.findViewById(R.id.id_1);

            // mOrderDeal is non-null here because the adapter is only set in onPostExecute after a
            // successful load.
            textDeliverType.setText(mOrderDeal.distributionName);
            textDeliverType.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * One entry of the optional "distribution" array in the order-detail response.
     */
    @JSONEntity
    public static class DeliverType {
        @JSONField(name="id", type = 3)
        String id;
        @JSONField(name="name", type = 3)
        String name;
        @JSONField(name="message", type = 3)
        String message;
        @JSONField(name="isOperation", type = 5)
        Integer operationAble; // 1: 可用

        /**
         * True only when isOperation is exactly 1; null or any other value gives false.
         */
        boolean isEnable() {
            if (operationAble == null)
                return false;
            return operationAble.equals(1);
        }
    }

    /**
     * Maps the order-detail JSON by field name; the deliverType list is excluded from
     * serialization and is filled separately by MyAsyncTask.
     */
    @JSONEntity
    public static class OrderBuy { // 我买入的
        @JSONField("orderNum")
        String orderNumber;

        @JSONField("bookName")
        String bookName;
        @JSONField(name = "sexCondition", type = 5)
        Integer rentSex; // 1：男性  2：女性

        @JSONField(name = "status", type = 5)
        Integer status;
        @JSONField("borrowAddress")
        String userAddress; // 用户地址
        @JSONField(name = "distributionType", type = 5)
        Integer distributionType;
        @JSONField(name = "isOperation", type = 5)
        Integer distributionOperationType; // 配送方式是否可用

        @JSONField(name = "receiveTime", type = 2)
        Long distributionReceiveDate; // 预计送达时间
        @JSONField(name = "buyMoney", type = 4)
        Double buyPrice; // 购买费用
        @JSONField(name = "distributionMoney", type = 4)
        Double distributionPrice; // 配送费

        @JSONField (name = "payTime", type = 2)
        Long payDate;

        // 用户
        @JSONField("borrowUserName")
        String userName; // 用户姓名
        @JSONField("borrowUserPhone")
        String userPhone; // 用户电话
        @JSONField(name = "borrowLongitude", type = 4)
        Double userAddressLongitude; // 经度
        @JSONField(name = "borrowLatitude", type = 4)
        Double userAddressLatitude; // 纬度

        @JSONField (name = "distributionId")
        String distributionId;
        @JSONField (name = "distributionName")
        String distributionName;

        /**
         * Stays null when the response has no "distribution" key.
         */
        @JSONField (serialize = false)
        List<DeliverType> deliverType;

        /**
         * Maps 1 to the male limit and 2 to the female limit; null or any other value gives the
         * no-limit text.
         */
        String rentSexName() {
            if (rentSex == null)
                return "不限";
            return rentSex.equals(1) ? "限男性" : rentSex.equals(2) ? "限女性" : "不限";
        }

        String deliverMoney() {
            return formatMoney(distributionPrice);
        }

        /**
         * Formats with "#.#", so at most one decimal is kept: 12.0 gives "12元", 7.5 gives "7.5元",
         * and null gives "0元". It is separate from the getUtilString().formatMoney used in
         * onPostExecute.
         */
        String formatMoney(Double d) {
            if (d == null)
                return "0元";
            return String.format("%1$s元", new DecimalFormat("#.#").format(d));
        }

        /**
         * Returns the id of the first entry whose name occurs anywhere inside the given name. It
         * returns null when the list is missing or nothing matches.
         */
        String getDeliverTypeId(String name) {
            if (deliverType == null)
                return null;
            for (DeliverType type : deliverType) {
                if (name.contains(type.name))
                    return type.id;
            }
            return null;
        }
    }

    /**
     * Runs two requests in sequence on a background thread, then fills the views on the UI thread.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity act) {
            super(act);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                HttpResponse response = null;

                RequestAccount requestAccount = new RequestAccount(getActivity());
                // The account request comes first; if it fails, its response is returned and the
                // order is never requested.
                response = requestAccount.getAccountInfo(getAccount().getId());
                if (!response.isSuccess())
                    return response;
                mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);

                RequestOrder requestOrder = new RequestOrder(getActivity());
                response = requestOrder.getBuyBookFloatingOrderDetail(orderId);
                if (!response.isSuccess())
                    return response;
                mOrderDeal = mJSONSerializer.deSerialize(response.getJsonData(), OrderBuy.class);
                // "distribution" is optional, so deliverType is filled only when the key exists.
                if (response.getJsonData().has("distribution")) {
                    mOrderDeal.deliverType = mJSONSerializer.deSerialize(response.getJsonData().getJSONArray("distribution"), DeliverType.class);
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
            // On failure the views keep their placeholder text and the button keeps its layout
            // state.
            if (!response.isSuccess()) {
                return;
            }

            // The start index skips the label and its colon: "订单状态:" is five characters, so the
            // gray tint begins at index 5, the space before the value. The same rule gives 3 for
            // two-character labels and 5 for four-character labels below.
            textStatus.setText(formatValue( // 订单状态
                    getUtilTextSpan().genStyleSpan(String.format("订单状态: %1$s", formatStatus()), Typeface.BOLD), 5));

            // An unpaid order shows the not-paid text; otherwise the pattern prints year.month.day
            // followed by hour:minute in 24-hour time.
            textDate.setText(formatValue( // 支付时间
                    getUtilTextSpan().genStyleSpan(String.format("支付时间: %1$s", (mOrderDeal.payDate == null) ? "未支付" : getUtilDateTime().formatDate("%1$tY.%<tm.%<td %<tH:%<tM", mOrderDeal.payDate)), Typeface.BOLD), 5));

            textName.setText(formatValue( // 姓名：
                    String.format("姓名: %1$s", mOrderDeal.userName), 3));
            textPhone.setText(formatValue( // 联系电话：
                    String.format("联系电话: %1$s", mOrderDeal.userPhone), 5));
            textAddress.setText(String.format("%1$s", mOrderDeal.userAddress));

            textBookName.setText(formatValue( // 书名：
                    String.format("书名: %1$s", mOrderDeal.bookName), 3));
            textRentPrice.setText(formatValue( // 购买费用：
                    String.format("购买费用: %1$s", getUtilString().formatMoney(mOrderDeal.buyPrice)), 5));

            // A null distributionType is passed as 0.
            listViewDeliver.setAdapter(new MyAdapter(mOrderDeal.distributionType == null ? 0 : mOrderDeal.distributionType));

            // Only status 1 (pay now) and status 4 (confirm receipt) show the button; this must
            // stay in step with onClickPositive.
            switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
                case 1: { // 待付款-买入：立即付款
                    buttonPositive.setText("立即付款");
                    buttonPositive.setVisibility(View.VISIBLE);
                } break;
                case 4: {
                    buttonPositive.setText("确认签收");
                    buttonPositive.setVisibility(View.VISIBLE);
                } break;
                default: {
                    buttonPositive.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The span runs from start to the end of the text, and its exclusive bounds keep it from
         * spreading over text later added at either end. A start beyond the text length makes
         * setSpan throw.
         */
        CharSequence formatValue(CharSequence sequence, int start) { // 从 start 起置为灰色
            SpannableString spannableString = new SpannableString(sequence);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray)), start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * Statuses 1 and 3 append the sum of the buy price and the delivery fee, counting nulls as
         * 0: 20 plus 5 shows 25 through getUtilString().formatMoney. A null or unlisted status
         * returns the unknown-status text at once, without the buffer.
         */
        String formatStatus() {
            StringBuffer sb = new StringBuffer();
            switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
            case 1:
                sb.append("等待付款 (");

                Double d = new Double(0);
                if (mOrderDeal.buyPrice != null)
                    d += mOrderDeal.buyPrice;

                if (mOrderDeal.distributionPrice != null)
                    d += mOrderDeal.distributionPrice;

                sb.append(getUtilString().formatMoney(d));
                sb.append(")");
                break;

            case 2:
                sb.append("等待确认");
                break;

            case 3:
                sb.append("已付费 (");

                Double d1 = new Double(0);
                if (mOrderDeal.buyPrice != null)
                    d1 += mOrderDeal.buyPrice;

                if (mOrderDeal.distributionPrice != null)
                    d1 += mOrderDeal.distributionPrice;

                sb.append(getUtilString().formatMoney(d1));
                sb.append(")");
                break;

            case 4:
                sb.append("等待签收");
                break;

            case 5:
                sb.append("交易完成");
                break;

            case 6:
                sb.append("订单已取消");
                break;

            case 7:
                sb.append("订单已过期");
                break;

            case 8:
                sb.append("订单已到期");
                break;

            case 9:
                sb.append("取消待审核");
                break;

            default:
                return "未知订单状态";
            }

            return sb.toString();
        }
    }

    /**
     * Sends the sign request for orderId; on success it reloads the detail, so the status and
     * button update, and sets RESULT_OK for the caller.
     */
    class ConfirmExchangeOrder extends RequestAsyncTaskDialog { // 确认签收
        public ConfirmExchangeOrder(BaseActivity act) {
            super(act);
        }

        List<OrderBookDeal> orders;
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                return requestOrder.signingBuyBookFloatingOrder(orderId);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
            // On failure the screen is left unchanged and no result is set.
            if (response.isSuccess()) {
                initializingData();
                setResult(RESULT_OK);
            }
        }
    }
}
