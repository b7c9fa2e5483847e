/*
 * Lets the user submit a courier company and tracking number for a completed borrow or buy order.
 * MyAsyncTask loads the courier list and binds it to the spinner. onClickPositive validates the
 * selection and the trimmed number, stores the chosen company in selectedType, and starts
 * CommitAsyncTask with the number as its only parameter. CommitAsyncTask sends the order id, order
 * type, company id, company name and number, and a successful response closes the screen with
 * RESULT_OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.widget.Spinner;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.List;

/**
 * 房间中交易完成 提供快递信息给对方  包含借书类和售书类  即全部订单
 */
public class ActivityBookRoomFloatingExchangeCompleteDelivery
        extends BaseActivity {

    /**
     * These values are expected in the TYPE extra and are sent to the server unchanged with the
     * delivery details.
     */
    public static final int ORDER_TYPE_BORROW = 1;
    public static final int ORDER_TYPE_BUY = 2;

    String orderId;
    int orderType;
    /**
     * Set on the UI thread in onClickPositive before CommitAsyncTask starts, then read during its
     * background work.
     */
    DeliveryType selectedType;
    List<DeliveryType> listType;


    @InjectId(id = R.id.id_0)
    MyFontTextView titleType;
    @InjectId(id = R.id.id_1)
    Spinner spinnerType;
    @InjectId(id = R.id.id_2)
    MyFontTextView titleNumber;
    @InjectId(id = R.id.id_3)
    MyFontEditText editNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("com.dalvoro.framework.common.ID");
            // getInt yields 0 when the TYPE extra is absent, and 0 matches neither order type
            // constant.
            orderType = extras.getInt("com.dalvoro.framework.common.TYPE");
        }

        initializingView();
        initializingData();
    }


    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_complete_delivery);
        Injector.injecting(this);
    }


    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }


    /**
     * 确认
     */
    public void onClickPositive(View view) {
        // Without an order id the tap is ignored and no message is shown.
        if (orderId == null) {
            return;
        }

        // Requires the spinner adapter from MyAsyncTask, whose items are DeliveryType entries.
        selectedType = (DeliveryType) spinnerType.getSelectedItem();
        if (selectedType == null) {
            alert("请选择快递公司.");
            return;
        }

        // Trimmed so that a number made only of spaces counts as empty and shows the alert.
        String inputNumber = editNumber.getText().toString().trim();
        if ("".equals(inputNumber)) {
            alert("请输入快递单号.");
            return;
        }

        // The tracking number travels as params[0] rather than as a field.
        executeAsyncTask(new CommitAsyncTask(getActivity()), inputNumber);
    }


    class CommitAsyncTask extends RequestAsyncTaskDialog {
        public CommitAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                // The company id and name both come from the entry chosen in the spinner.
                return requestOrder.commitOrderDeliveryCompany(orderId,
                                                               orderType,
                                                               selectedType.id,
                                                               selectedType.name,
                                                               params[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            if (httpResponse.isSuccess()) {
                // Only a successful response shows the server's result message and closes the
                // screen; a failure leaves the form open for another try.
                toastResult(httpResponse);
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    /**
     * 数据
     * 快递公司
     */
    @JSONEntity
    public static class DeliveryType {
        @JSONField("type")
        String id;
        @JSONField("letter")
        String letter;
        @JSONField("name")
        String name;
        @JSONField("tel")
        String phone;
    }

    /**
     * 获取快递列表
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                HttpResponse httpResponse = requestOrder.getAllDeliveryCompany();
                if (httpResponse.isSuccess()) {
                    // Reads the array under the list key; after this, listType is used only by the
                    // spinner adapter.
                    listType = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("list"), DeliveryType.class);
                }

                return httpResponse;
            }
            catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            if (httpResponse.isSuccess()) {
                // The adapter is created only on success, so a failed load leaves the spinner
                // without one.
                spinnerType.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // A null list is treated as empty.
                        return listType == null ? 0 : listType.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return listType.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        // The position doubles as the id, because entries carry no numeric key.
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A row is inflated only when none is given for reuse, and every pass
                        // rebinds its text and its tag under R.id.id_value.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_complete_delivery,
                                                                                     parent,
                                                                                     false);
                        }

                        DeliveryType item = (DeliveryType) getItem(position);
                        convertView.setTag(R.id.id_value, item);
                        MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_0);
                        textView.setText(item.name);

                        return convertView;
                    }
                });
            }
        }
    }


}
