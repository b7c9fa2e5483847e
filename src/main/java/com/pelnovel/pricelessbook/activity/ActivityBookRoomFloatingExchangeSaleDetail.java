/*
 * Shows one floating-exchange book sale order and lets the user submit it for delivery. onCreate
 * reads the order id, injects the views and starts MyAsyncTask, which loads the account and then
 * the order detail into mOrderDeal and its optional DeliverType list. Its onPostExecute fills the
 * labels and builds either a delivery-choice list or a fixed delivery name, and shows the positive
 * button by status. The click handlers, MyAdapter and PositiveAsyncTask all read mOrderDeal and
 * selectDeliverType. The handlers do nothing until a load has succeeded, and a successful submit
 * reloads the page.
 */
package com.pelnovel.pricelessbook.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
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

public class ActivityBookRoomFloatingExchangeSaleDetail extends BaseActivity {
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
    MyFontTextView textBookName;

    @InjectId(id = R.id.id_8)
    MyFontTextView textSalePrice;

    @InjectId(id = R.id.id_12)
    MyFontTextView textDeliverType;

    @InjectId(id = R.id.id_13)
    ViewListViewExpandHeight listViewDeliver;

    @InjectId(id = R.id.id_14)
    MyFontTextView listViewDeliverTip;

    @InjectId(id = R.id.id_15)
    MyFontTextView textDeliverTypeName;

    @InjectId(id = R.id.id_16)
    MyFontTextView buttonPositive;

    /**
     * Filled from the account-info response before the order request is made.
     */
    Person mPerson;
    /**
     * Stays null until the first successful load and is replaced on every reload, so each handler
     * checks it first.
     */
    OrderDeal mOrderDeal;
    /**
     * Only an enabled DeliverType is ever stored here, from onPostExecute or onCheckedChanged.
     * MyAdapter compares rows to it by reference.
     */
    DeliverType selectDeliverType;

    /**
     * Stays null when the intent has no extras, and is then passed unchanged to both order
     * requests.
     */
    String orderId;

    /**
     * Deserialized from the order-detail JSON. deliverType is filled separately, and not by the
     * field mapping.
     */
    @JSONEntity
    public static class OrderDeal {
        @JSONField(name = "status", type = 5)
        Integer status;

        @JSONField(name = "payTime", type = 2)
        Long payDate;

        @JSONField("borrowUserName")
        String userName;

        @JSONField("borrowUserPhone")
        String userPhone;

        @JSONField("borrowAddress")
        String userAddress;

        @JSONField(name = "borrowLongitude", type = 4)
        Double userAddressLongitude;

        @JSONField(name = "borrowLatitude", type = 4)
        Double userAddressLatitude;

        @JSONField(name = "sexCondition", type = 5)
        Integer rentSex;

        @JSONField(name = "distributionId")
        String distributionId;

        @JSONField(name = "buyMoney", type = 4)
        Double salePrice;

        @JSONField(name = "distributionMoney", type = 4)
        Double distributionPrice;

        @JSONField(name = "receiveTime", type = 2)
        Long distributionReceiveDate;

        @JSONField(name = "isOperation", type = 5)
        Integer distributionOperationType;

        @JSONField(name = "distributionName")
        String distributionName;

        @JSONField(name = "distributionType", type = 5)
        Integer distributionType;

        @JSONField("bookName")
        String bookName;

        /**
         * Set from the response's optional "distribution" array in MyAsyncTask. When the array is
         * absent it stays null, and onPostExecute then shows only distributionName.
         */
        @JSONField(serialize = false)
        List<DeliverType> deliverType;

        /**
         * Returns the id of the first type whose name occurs inside the given name, for example
         * "快递配送" matches a type named "快递". It returns null when the list is null or nothing
         * matches. The given name and each type name must be non-null, since String.contains
         * throws on null.
         */
        String getDeliverTypeId(final String name) {
            if (deliverType == null) {
                return null;
            }

            for (DeliverType instance : deliverType) {
                if (name.contains(instance.name)) {
                    return instance.id;
                }
            }

            return null;
        }

        String deliverMoney() {
            return formatMoney(distributionPrice);
        }

        /**
         * Gives "0元" for null. Otherwise "#.#" keeps at most one decimal with DecimalFormat's
         * default half-even rounding: 12.0 becomes "12元" and 8.25 becomes "8.2元".
         */
        String formatMoney(Double money) {
            if (money == null) {
                return "0元";
            }

            DecimalFormat df = new DecimalFormat("#.#");

            return String.format("%1$s元", df.format(money));
        }

        /**
         * Only values 1 and 2 give a restricted label; null and every other value give "不限".
         */
        String rentSexName() {
            if (rentSex == null) {
                return "不限";
            }

            return rentSex.equals(1) ? "限男性" : rentSex.equals(2) ? "限女性" : "不限";
        }
    }

    /**
     * One delivery option from the "distribution" array.
     */
    @JSONEntity
    public static class DeliverType {
        @JSONField(name = "name", type = 3)
        String name;

        @JSONField(name = "id", type = 3)
        String id;

        @JSONField(name = "isOperation", type = 5)
        Integer operationAble;

        @JSONField(name = "message", type = 3)
        String message;

        /**
         * Only an isOperation value of exactly 1 counts as enabled; null counts as disabled.
         */
        boolean isEnable() {
            if(operationAble == null){
                return false;
            }

            return operationAble.equals(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order id arrives under the framework's common ID key.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            orderId = extras.getString("com.dalvoro.framework.common.ID");
        }

        // The views must exist before initializingData, because the task's onPostExecute writes to
        // the injected fields.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_sale_detail);

        // Must follow setContentView, or the @InjectId fields would not resolve.
        Injector.injecting(this);

        // Re-sets the layout's placeholder texts in bold; onPostExecute replaces the status and
        // date text once data arrives.
        textStatus.setText(getUtilTextSpan().genStyleSpan(textStatus.getText(), Typeface.BOLD));
        textDate.setText(getUtilTextSpan().genStyleSpan(textDate.getText(), Typeface.BOLD));
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
        textDeliverType.setText(getUtilTextSpan().genStyleSpan(textDeliverType.getText(), Typeface.BOLD));
    }

    @Override
    protected void initializingData() {
        // Also called after a successful submit, which refreshes every label and the button.
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    /**
     * Status is checked here, but the Runnable reads mOrderDeal again when it runs after the
     * dialog.
     */
    public void onClickPositive(View view) {
        if (mOrderDeal == null) {
            return;
        }

        if (mOrderDeal.status == null) {
            return;
        }

        confirmDialog("确定递交?", new DialogGenerator.DialogListenerConfirm() {
            @Override
            public boolean onClickConfirmPositive(View view) {
                // The request work is posted, so it runs after the confirm callback has returned
                // true.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        String id;
                        switch (mOrderDeal.status) {
                            // Status 2 sends no request and only shows a toast.
                            case 2: {
                                MyToast.send(getActivity(), "订单状态异常,请联系客服!");
                            }
                            break;
                            case 3: {
                                // distribution type 2 lets the user pick the delivery method
                                if (!Integer.valueOf(2).equals(mOrderDeal.distributionType)) {
                                    id = mOrderDeal.distributionId;
                                }
                                else if (selectDeliverType == null) {
                                    alert("请选择配送方式.");
                                    return;
                                }
                                else {
                                    id = selectDeliverType.id;
                                }

                                // When distributionType is not 2, id is the server's
                                // distributionId, which may itself be null.
                                executeAsyncTask(new PositiveAsyncTask(getActivity(), id));
                            }
                            break;
                            // Every other status makes no request; onPostExecute also hides the
                            // button for them.
                            default: {
                            }
                            break;
                        }
                    }
                });

                return true;
            }

            @Override
            public boolean onClickConfirmNegative(View view) {
                return true;
            }
        });
    }

    public void onClickAddress(View view) {
        if (mOrderDeal == null) {
            return;
        }

        // Both coordinates are required; if either is missing the map is not opened.
        if (mOrderDeal.userAddressLongitude == null || mOrderDeal.userAddressLatitude == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, mOrderDeal.userAddress);
        // Latitude goes in PARAM_0 and longitude in PARAM_1, so the map screen depends on this
        // order.
        bundle.putDouble("com.dalvoro.framework.common.PARAM_0", mOrderDeal.userAddressLatitude);
        bundle.putDouble("com.dalvoro.framework.common.PARAM_1", mOrderDeal.userAddressLongitude);
        bundle.putBoolean(Constants.EXTRA_PARAM.BAIDU_ROUTE_OVERLAY, true);

        startActivity(ActivityBaiduMapMaskLocation.class, bundle);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Opens a chat keyed by the buyer's phone number, and only once the order and the phone
        // are both loaded.
        if (mOrderDeal == null) {
            return;
        }

        if (mOrderDeal.userPhone == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.ID", mOrderDeal.userPhone);

        startActivity(ActivityChat.class, bundle);
    }


    /**
     * Loads the data for the page with two requests in order: account info, then order detail. If
     * either fails, that response is returned and the fields for the later steps are left as they
     * were.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        /**
         * The int is the start index for gray text that runs to the end, so only the label keeps
         * its color. For "姓名: X" the value 3 grays from the space after the colon. "联系电话: " and
         * "订单状态: " have the colon at index 4, so they use 5.
         */
        CharSequence formatValue(CharSequence sequence, int type) {
            SpannableString s = new SpannableString(sequence);

            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray)), type, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return s;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                // An exception from either request or from parsing is turned into an exception
                // response below.
                HttpResponse httpResponse = new RequestAccount(getActivity()).getAccountInfo(getAccount().getId());

                if (!httpResponse.isSuccess()) {
                    return httpResponse;
                }

                mPerson = mJSONSerializer.deSerialize(httpResponse.getJsonData(), Person.class);

                httpResponse = new RequestOrder(getActivity()).getBuyBookFloatingOrderDetail(orderId);

                if (!httpResponse.isSuccess()) {
                    return httpResponse;
                }

                mOrderDeal = mJSONSerializer.deSerialize(httpResponse.getJsonData(), OrderDeal.class);
                // The distribution array is optional; it is read only when the key is present.
                if (httpResponse.getJsonData().has("distribution")) {
                    mOrderDeal.deliverType = mJSONSerializer.deSerialize(httpResponse.getJsonData().getJSONArray("distribution"), DeliverType.class);
                }

                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            // On failure the views keep their placeholders and mOrderDeal keeps whatever was
            // assigned before the failure.
            if (!httpResponse.isSuccess()) {
                return;
            }

            textStatus.setText(formatValue(getUtilTextSpan().genStyleSpan(String.format("订单状态: %1$s", formatStatus()),
                    Typeface.BOLD), 5));
            // Formats payTime as year.month.day hour:minute. A null payTime shows the unpaid label
            // instead.
            textDate.setText(formatValue(getUtilTextSpan().genStyleSpan(String.format("支付时间: %1$s", mOrderDeal.payDate == null ? "未支付" :
                            getUtilDateTime().formatDate("%1$tY.%<tm.%<td %<tH:%<tM", mOrderDeal.payDate)),
                    Typeface.BOLD), 5));

            textName.setText(formatValue(String.format("姓名: %1$s",
                    mOrderDeal.userName), 3));
            textPhone.setText(formatValue(String.format("联系电话: %1$s",
                    mOrderDeal.userPhone), 5));
            // The address is shown without a label or gray span.
            textAddress.setText(String.format("%1$s",
                    mOrderDeal.userAddress));

            textBookName.setText(formatValue(String.format("书名: %1$s",
                    mOrderDeal.bookName), 3));
            textSalePrice.setText(formatValue(String.format("购买费用: %1$s",
                    getUtilString().formatMoney(mOrderDeal.salePrice)), 5));

            if (mOrderDeal.deliverType != null && !mOrderDeal.deliverType.isEmpty()) {
                // The first entry is preselected only when it is enabled, so submitting without
                // touching the list never sends a disabled type.
                selectDeliverType = (mOrderDeal.deliverType.get(0) != null && mOrderDeal.deliverType.get(0).isEnable()) ? mOrderDeal.deliverType.get(0) : null;

                // The tip shows the preselected type's message, or is cleared when nothing is
                // preselected.
                listViewDeliverTip.setText(selectDeliverType == null ? "" : selectDeliverType.message);

                // The adapter is only attached when distributionType is known, so a null type
                // leaves the list visible but empty.
                if (mOrderDeal.distributionType != null) {
                    listViewDeliver.setAdapter(new MyAdapter(mOrderDeal.distributionType));
                }
            }
            else {
                listViewDeliver.setVisibility(View.GONE);
                listViewDeliverTip.setVisibility(View.GONE);

                textDeliverTypeName.setText(mOrderDeal.distributionName);
                textDeliverTypeName.setVisibility(View.VISIBLE);
            }

            // A null status maps to 0, which hides the button. Only statuses 2 and 3 show it, each
            // with its own label.
            switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
                case 2: {
                    buttonPositive.setText("确认出售");
                    buttonPositive.setVisibility(View.VISIBLE);
                }
                break;
                case 3: {
                    buttonPositive.setText("确认递交");
                    buttonPositive.setVisibility(View.VISIBLE);
                }
                break;
                default: {
                    buttonPositive.setVisibility(View.GONE);
                }
                break;
            }
        }

        /**
         * Maps status 1 to 9 to a label; null (read as 0) and any other value return the
         * unknown-status text at once.
         */
        String formatStatus() {
            StringBuffer buffer = new StringBuffer();

            switch (mOrderDeal.status == null ? 0 : mOrderDeal.status) {
                case 1: {
                    buffer.append("等待付款");
                }
                break;
                case 2: {
                    buffer.append("等待确认");
                }
                break;
                case 3: {
                    buffer.append("已付费");
                    // The paid label also shows the total of sale price and delivery price, with a
                    // null counting as 0. For example 20.0 and 5.0 give 25.0, formatted by
                    // getUtilString().formatMoney rather than OrderDeal.formatMoney.
                    Double price = new Double(0);
                    if (mOrderDeal.salePrice != null) {
                        price += mOrderDeal.salePrice;
                    }
                    if (mOrderDeal.distributionPrice != null) {
                        price += mOrderDeal.distributionPrice;
                    }
                    buffer.append(" (").append(getUtilString().formatMoney(price)).append(")");
                }
                break;
                case 4: {
                    buffer.append("等待签收");
                }
                break;
                case 5: {
                    buffer.append("交易完成");
                }
                break;
                case 6: {
                    buffer.append("订单已取消");
                }
                break;
                case 7: {
                    buffer.append("订单已过期");
                }
                break;
                case 8: {
                    buffer.append("订单已到期");
                }
                break;
                case 9: {
                    buffer.append("取消待审核");
                }
                break;
                default:
                    return "未知订单状态";
            }

            return buffer.toString();
        }
    }

    /**
     * type holds the order's distributionType. Value 2 shows a radio button per option, and 1, 3
     * and 4 show plain text. Any other value leaves both views' visibility as inflated or
     * recycled.
     */
    class MyAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        int type;

        public MyAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // Null-safe count; getItem below assumes the list exists whenever getCount is above
            // zero.
            return mOrderDeal.deliverType == null ? 0 : mOrderDeal.deliverType.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderDeal.deliverType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_out_detail, parent, false);
            }

            // This local type is the row's DeliverType, which hides the adapter's int field; the
            // switch below uses this.type explicitly.
            DeliverType type = (DeliverType) getItem(position);

            MyFontTextView textView = (MyFontTextView) view.findViewById(R.id.id_0);
            MyFontRadioButton checkBox = (MyFontRadioButton) view.findViewById(R.id.id_1);

            textView.setText(type.name);
            checkBox.setText(type.name);

            switch (this.type) {
                case 1: {
                    textView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
                break;
                case 2: {
                    // The tag carries the row's DeliverType to onCheckedChanged, which gets only
                    // the button.
                    checkBox.setTag(R.id.id_value, type);
                    // The listener is detached before setChecked, so binding a recycled row does
                    // not fire onCheckedChanged. That call would trigger notifyDataSetChanged
                    // again from inside getView.
                    checkBox.setOnCheckedChangeListener(null);
                    // Checked state comes only from selectDeliverType, and rebinding drops any
                    // check the user made on a rejected option.
                    checkBox.setChecked(type == selectDeliverType);
                    checkBox.setOnCheckedChangeListener(this);
                    checkBox.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);

                    // Selection is allowed only at status 3, the one status where submitting sends
                    // a request.
                    if (!Integer.valueOf(3).equals(mOrderDeal.status)) {
                        checkBox.setEnabled(false);
                    }
                    else {
                        checkBox.setEnabled(true);
                    }
                }
                break;
                case 3: {
                    textView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
                break;
                case 4: {
                    textView.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
                break;
            }

            // The tip is refreshed while the selected row is bound, so it follows each change of
            // selection.
            if (type == selectDeliverType) {
                listViewDeliverTip.setText(selectDeliverType.message);
            }

            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DeliverType type = (DeliverType) buttonView.getTag(R.id.id_value);

            // A disabled option only shows a toast and leaves selectDeliverType unchanged. The
            // rebind below then unchecks its radio button again.
            if (!type.isEnable()) {
                toast("暂时不支持,请选择其他配送方式.");
            }
            else {
                selectDeliverType = type;
            }

            // Rebinding every row keeps at most one radio button checked, since the buttons share
            // no RadioGroup.
            notifyDataSetChanged();
        }
    }

    /**
     * Submits the order with the chosen delivery id. The order id is read from the activity field
     * when the task runs.
     */
    class PositiveAsyncTask extends RequestAsyncTaskDialog {
        String id;

        public PositiveAsyncTask(BaseActivity activity, String id) {
            super(activity);

            this.id = id;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());

            try {
                return requestOrder.confirmBuyBookFloatingOrder(orderId, id);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            if (httpResponse.isSuccess()) {
                // On success the page is reloaded so the new status and button show. RESULT_OK
                // tells the calling screen that the order changed.
                initializingData();

                setResult(RESULT_OK);
            }
        }
    }
}
