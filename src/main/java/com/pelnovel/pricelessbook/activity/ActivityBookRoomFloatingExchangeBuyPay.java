/*
 * Pays a pending book-purchase order, either from the account balance or through Alipay. On
 * creation it reads the order number, book price and delivery fee from the intent extras and
 * builds the layout. It then fetches the account so it can show the balance and preselect a
 * payment channel. The two checkboxes act as a pair through onClickPayType. onClickPay reads them
 * both in the background and on completion to decide which channel to run, and a successful
 * payment closes the screen with RESULT_OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dd.processbutton.iml.ActionProcessButton;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.model.PayResult;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestMoney;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontCheckBox;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

/**
 * 房间的我的订单_购买类订单 去付款界面.
 */
public class ActivityBookRoomFloatingExchangeBuyPay
        extends BaseActivity {

    /**
     * Order number sent to the server for both payment channels.
     */
    String orderNumber;
    /**
     * Book price and delivery fee are boxed, so they stay null when the intent has no extras;
     * entries missing from the extras default to 0. Their sum is the amount the balance must
     * cover.
     */
    Double moneyPay;
    Double moneyDistribution;
    /**
     * Account loaded by MyAsyncTask and read on the UI thread only after a successful response.
     */
    Person mPerson;

    @InjectId(id = R.id.id_1)
    MyFontTextView textPayMoney;
    @InjectId(id = R.id.id_5)
    MyFontTextView textBalance;
    @InjectId(id = R.id.id_6)
    LinearLayout cPayBalance;
    @InjectId(id = R.id.id_7)
    MyFontTextView textPayBalance;
    @InjectId(id = R.id.id_8)
    MyFontCheckBox cbPayBalance;
    @InjectId(id = R.id.id_9)
    LinearLayout cPayZhifubao;
    @InjectId(id = R.id.id_10)
    MyFontCheckBox cbPayZhifubao;
    @InjectId(id = R.id.id_3)
    MyFontTextView textPay;
    @InjectId(id = R.id.id_13)
    ActionProcessButton btPay;
    @InjectId(id = R.id.id_a)
    LinearLayout groupDeliver;
    @InjectId(id = R.id.id_a1)
    MyFontTextView textDeliverPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderNumber = extras.getString("com.dalvoro.framework.common.ID");
            moneyPay = extras.getDouble("com.dalvoro.framework.common.PARAM_0", 0D);
            moneyDistribution = extras.getDouble("com.dalvoro.framework.common.PARAM_1", 0D);
        }

        initializingView();
        initializingData();
    }


    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_buy_pay);
        Injector.injecting(this);

        getUtilBitmap().setLeftCompoundDrawable(textPayBalance, R.drawable.ic_attach_money_black_24dp, R.color.color_text_blue);
    }


    @Override
    protected void initializingData() {
        // Loads the account, whose balance decides which payment box starts checked.
        executeAsyncTask(new MyAsyncTask(this));
    }


    /**
     * Fetches account info in the background, then fills in the amounts and picks a default
     * payment channel from the balance.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount requestAccount = new RequestAccount(getActivity());

            try {
                HttpResponse httpResponse = requestAccount.getAccountInfo(getAccount().getId());
                if (httpResponse.isSuccess()) {
                    // Deserialized here but read only in onPostExecute, after the same success
                    // check.
                    mPerson = getJSONSerializer().deSerialize(httpResponse.getJsonData(), Person.class);
                }

                return httpResponse;
            }
            catch (Exception e) {
                e.printStackTrace();
                // An exception becomes a failed response, so onPostExecute takes the same path as
                // a server error and skips all view updates.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            if (httpResponse.isSuccess()) {
                textBalance.setText(getUtilString().formatMoney(mPerson.getBalance()));
                textPayMoney.setText(getUtilString().formatMoney(moneyPay));
                // The total comes from getMoneyPay, so it includes the delivery fee, while
                // textPayMoney shows the book price alone.
                textPay.setText(String.format("合计金额: %1$s", getUtilString().formatMoney(getMoneyPay())));

                // 快递费用
                if (moneyDistribution > 0) {
                    groupDeliver.setVisibility(View.VISIBLE);
                    textDeliverPrice.setText(getUtilString().formatMoney(moneyDistribution));
                }

                // A null balance, or a balance below getMoneyPay(), disables the balance option and
                // forces Alipay. The comparison uses getMoneyPay(), so the delivery fee is counted
                // here.
                if ((mPerson.getBalance() == null) || (mPerson.getBalance() < getMoneyPay())) {
                    cbPayBalance.setChecked(false);
                    cbPayZhifubao.setChecked(true);
                    cPayBalance.setEnabled(false);
                }
                else {
                    // Only the balance box is changed here; the Alipay box keeps its layout state.
                    cbPayBalance.setChecked(true);
                }
            }
        }

        // 需要支付的总金额
        // 付书金额 + 快递费
        Double getMoneyPay() {
            // Nulls count as zero. For example, 30.0 and 8.0 give 38.0, and a balance of 35.0
            // would then fail the check above and force Alipay.
            Double result = 0D;
            if (moneyPay != null) {
                result += moneyPay;
            }
            if (moneyDistribution != null) {
                result += moneyDistribution;
            }

            return result;
        }
    }


    /**
     * 选择支付类型
     */
    public void onClickPayType(View view) {
        // Keeps the two boxes mutually exclusive when a row is tapped; any other view changes
        // nothing.
        if (view == cPayBalance) {
            cbPayBalance.setChecked(true);
            cbPayZhifubao.setChecked(false);
        }
        else if (view == cPayZhifubao) {
            cbPayZhifubao.setChecked(true);
            cbPayBalance.setChecked(false);
        }
    }

    /**
     * 立即支付
     */
    public void onClickPay(View view) {
        // The task's fields carry the Alipay outcome from doInBackground to onPostExecute.
        executeAsyncTask(new RequestAsyncTaskDialog(getActivity()) {
            PayResult payResult;
            String signature;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Puts the button into its progress state until onPostExecute resets it to 0.
                btPay.setProgress(50);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestOrder requestOrder = new RequestOrder(getActivity());
                try {
                    int payChannel = getPayChannel();
                    if (payChannel == RequestMoney.PAY_CHANNEL_ALIPAY) {
                        // The server returns the signed order string under the url key, and that
                        // string is handed to the Alipay SDK.
                        HttpResponse httpResponse = requestOrder.payBuyBookFloatingOrderAlipay(orderNumber);
                        if (!httpResponse.isSuccess()) {
                            return httpResponse;
                        }

                        // Posts to onProgressUpdate, so the toast shows on the UI thread before
                        // the blocking Alipay call.
                        publishProgress(0);
                        signature = httpResponse.getJsonData().getString("url");
                        PayTask payTask = new PayTask(getActivity());
                        // Blocks this background thread until the Alipay flow returns its result
                        // string.
                        String result = payTask.pay(signature, true);
                        if (result != null) {
                            Mylog.info("支付结果: " + result);
                            payResult = new PayResult(result);
                        }

                        // Only status 9000 triggers a server-side confirmation. Any other status
                        // returns the successful signing response, so onPostExecute still runs and
                        // reports that status.
                        if (payResult != null && TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            return requestOrder.confirmOrderStatus(orderNumber);
                        }
                        else {
                            return httpResponse;
                        }
                    }
                    else if(payChannel == RequestMoney.PAY_CHANNEL_BALANCE){
                        return requestOrder.payBuyBookFloatingOrderBalance(orderNumber);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }

                // This is reached only for a channel other than Alipay or balance, which
                // getPayChannel never returns.
                return new HttpResponse(false, "不支持的支付类型");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Only the value 0 is ever published, and only by the Alipay branch.
                int progress = values[0];
                if (progress == 0) {
                    MyToast.send(getActivity(), "正在唤起支付宝 请稍后");
                }
            }

            @Override
            protected void onPostExecute(HttpResponse httpResponse) {
                super.onPostExecute(httpResponse);
                btPay.setProgress(0);
                // On failure nothing more happens here beyond resetting the button.
                if (!httpResponse.isSuccess()) {
                    return;
                }

                int payChannel = getPayChannel();
                if (payChannel == RequestMoney.PAY_CHANNEL_ALIPAY) {
                    // Stays null when the SDK returned no result string.
                    if (payResult == null) {
                        alert("支付失败 请重新支付");
                        return;
                    }

                    // Status 9000 reaches this point only after confirmOrderStatus succeeded.
                    // Status 8000 means the outcome is still pending, so the screen stays open.
                    // Any other value asks the user to pay again.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyToast.send(getActivity(), "支付成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        alert("支付失败 请重新支付");
                    }
                }
                else if(payChannel == RequestMoney.PAY_CHANNEL_BALANCE){
                    // A balance payment finishes as soon as the server reports success.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            // Alipay wins when its box is checked, and also when neither box is checked, so a
            // supported channel is always returned.
            int getPayChannel() {
                if (cbPayZhifubao.isChecked()) {
                    return RequestMoney.PAY_CHANNEL_ALIPAY;
                }
                else if (cbPayBalance.isChecked()) {
                    return RequestMoney.PAY_CHANNEL_BALANCE;
                }
                else {
                    return RequestMoney.PAY_CHANNEL_ALIPAY;
                }
            }
        });
    }


}
