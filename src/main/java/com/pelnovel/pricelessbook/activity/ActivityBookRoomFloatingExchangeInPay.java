/*
 * Shows what an order costs and lets the user pay it from their account balance or through Alipay.
 * onCreate reads the order number and the rent, deposit and delivery amounts from the intent
 * extras. A background task then loads the user's account, fills in the amounts and preselects a
 * pay method based on the balance. The two checkboxes form a single choice, set by onClickPayType
 * or by that balance check, and getPayChannel reads them when paying. onClickPay runs a second
 * background task that pays from the balance, or pays through Alipay and then confirms the order;
 * on success the screen closes with RESULT_OK.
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
 * 描述：漂流书室 调换 支付
 *
 */
public class ActivityBookRoomFloatingExchangeInPay extends BaseActivity {

    @InjectId(id = R.id.id_0)
    LinearLayout cDeposit;
    @InjectId(id = R.id.id_1)
    MyFontTextView textDeposit;

    @InjectId(id = R.id.id_2)
    View dDeposit;

    @InjectId(id = R.id.id_3)
    LinearLayout cRent;
    @InjectId(id = R.id.id_4)
    MyFontTextView textRent;

    @InjectId(id = R.id.id_5)
    LinearLayout cBalance;
    @InjectId(id = R.id.id_6)
    MyFontTextView textBalance;

    @InjectId(id = R.id.id_7)
    View dBalance;

    @InjectId(id = R.id.id_11)
    MyFontTextView textPay;

    @InjectId(id = R.id.id_12)
    LinearLayout cPayBalance;
    @InjectId(id = R.id.id_13)
    MyFontTextView textPayBalance;
    @InjectId(id = R.id.id_14)
    MyFontCheckBox cbPayBalance;

    @InjectId(id = R.id.id_15)
    LinearLayout cPayZhifubao;
    @InjectId(id = R.id.id_16)
    MyFontCheckBox cbPayZhifubao;

    @InjectId(id = R.id.id_19)
    ActionProcessButton btPay;

    //配送费
    @InjectId(id = R.id.id_a)
    LinearLayout groupDeliver;
    @InjectId(id = R.id.id_a1)
    MyFontTextView textDeliverPrice;

    //-----------------------------------------------
    //用户信息
    Person mPerson;

    /**
     * Order number taken from the ID extra and sent with every pay and confirm request.
     */
    String orderNumber;

    /**
     * These amounts stay null only when the intent carries no extras; getMoneyPay treats a null as
     * zero.
     */
    Double rendMoney;
    Double depositMoney;
    Double distributionMoney;//配送费

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getDouble falls back to 0.0 for an absent key, so once a bundle exists, none of the
            // three amounts is null.
            orderNumber = bundle.getString("com.dalvoro.framework.common.ID");
            rendMoney = bundle.getDouble("com.dalvoro.framework.common.PARAM_0", 0.0);
            depositMoney = bundle.getDouble("com.dalvoro.framework.common.PARAM_1", 0.0);
            distributionMoney = bundle.getDouble("com.dalvoro.framework.common.PARAM_2", 0.0);
        }

        initializingView();
        initializingData();
    }

    /**
     * 初始化主界面
     */
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_in_pay);
        // Runs after setContentView so the @InjectId fields are looked up in this layout.
        Injector.injecting(this);

        getUtilBitmap().setLeftCompoundDrawable(textPayBalance, R.drawable.ic_attach_money_black_24dp, R.color.color_text_blue);
    }

    @Override
    protected void initializingData() {
        // Page data depends on the account fetch, so nothing is shown until MyAsyncTask finishes.
        executeAsyncTask(new MyAsyncTask(this));
    }

    /**
     * 点击支付方式
     */
    public void onClickPayType(View view) {
        // Keeps the two boxes mutually exclusive; clicks from any other view change nothing.
        if (view == cPayBalance) {
            cbPayBalance.setChecked(true);
            cbPayZhifubao.setChecked(false);
        } else if (view == cPayZhifubao) {
            cbPayZhifubao.setChecked(true);
            cbPayBalance.setChecked(false);
        }
    }

    /**
     * 支付按钮
     *
     */
    public void onClickPay(View view) {
        executeAsyncTask(new RequestAsyncTaskDialog(getActivity()) {

            // Both fields are written on the background thread and read in onPostExecute. When
            // Alipay returns no result, payResult stays null, which onPostExecute reports as a
            // failed payment.
            PayResult payResult;
            String signature;

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestOrder requestOrder = new RequestOrder(ActivityBookRoomFloatingExchangeInPay.this.getActivity());
                try {
                    int payType = getPayChannel();
                    if(payType == RequestMoney.PAY_CHANNEL_ALIPAY){//支付宝
                        HttpResponse httpResponse = requestOrder.payBorrowBookFloatingOrderAlipay(orderNumber);
                        if (!httpResponse.isSuccess()) return httpResponse;
                        // Goes to onProgressUpdate with 0, which shows the "opening Alipay" toast
                        // on the UI thread before the blocking pay call.
                        publishProgress(0);

                        // The server's response carries the order string that PayTask needs under
                        // the "url" key.
                        signature = httpResponse.getJsonData().getString("url");
                        PayTask alipay = new PayTask(ActivityBookRoomFloatingExchangeInPay.this.getActivity());
                        // PayTask.pay blocks until the user finishes or leaves the Alipay flow, so
                        // it has to run here in doInBackground rather than on the UI thread.
                        String result = alipay.pay(signature, true);
                        if (result != null) {
                            Mylog.info("支付结果: " + result);
                            payResult = new PayResult(result);
                        }
                        // 判断resultStatus 为9000则代表支付成功
                        if (payResult != null && TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            // Only on status 9000 is the server asked to confirm the order, and
                            // that reply then decides whether onPostExecute continues.
                            return requestOrder.confirmOrderStatus(orderNumber);
                        }

                        // For any status other than 9000 this still returns the successful
                        // order-string response, so onPostExecute inspects payResult to tell
                        // cancel, pending and failure apart.
                        return httpResponse;
                    }else if(payType == RequestMoney.PAY_CHANNEL_BALANCE){//余额& 积分 都用余额支付
                        // The balance path is a single server call with no third-party step;
                        // points are also paid through this channel.
                        return requestOrder.payBorrowBookFloatingOrderBalance(orderNumber);
                    }

                    return new HttpResponse(false, "不支持的支付类型");
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse httpResponse) {
                super.onPostExecute(httpResponse);
                // Clears the in-progress state set in onPreExecute, whatever the outcome.
                btPay.setProgress(0);
                if (!httpResponse.isSuccess()) return;

                // The channel is read again from the checkboxes here instead of being saved when
                // the payment started.
                int payType = getPayChannel();
                if(payType == RequestMoney.PAY_CHANNEL_ALIPAY){//支付宝
                    if (payResult == null) {
                        alert("支付失败 请重新支付");
                        return;
                    }
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        MyToast.send(ActivityBookRoomFloatingExchangeInPay.this.getActivity(),"支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Status 8000 only shows a toast and keeps the screen open, because the
                        // payment is not yet settled.
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(ActivityBookRoomFloatingExchangeInPay.this.getActivity(),"支付结果确认中 如有疑问请联系客服",Toast.LENGTH_SHORT).show();
                        } else {
                            alert("支付失败 请重新支付");
                        }
                    }
                }else if(payType == RequestMoney.PAY_CHANNEL_BALANCE){//余额
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values[0] == 0) {
                    MyToast.send(ActivityBookRoomFloatingExchangeInPay.this.getActivity(), "正在唤起支付宝 请稍后");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A value between 1 and 99 puts the ActionProcessButton into its in-progress look,
                // and 0 later returns it to normal.
                btPay.setProgress(50);
            }
        });
    }

    int getPayChannel() {
        // If both boxes are checked, Alipay wins. If neither is checked, the method falls back to
        // Alipay.
        if (cbPayZhifubao.isChecked()) {//支付宝
            return RequestMoney.PAY_CHANNEL_ALIPAY;
        }
        if(cbPayBalance.isChecked()){//余额 积分
            return RequestMoney.PAY_CHANNEL_BALANCE;
        }
        return RequestMoney.PAY_CHANNEL_ALIPAY;
    }

    /**
     * 用户信息
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity paramContext) {
            super(paramContext);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount requestAccount = new RequestAccount(ActivityBookRoomFloatingExchangeInPay.this.getActivity());

            try {
                // Loads the signed-in user's account so the balance can be shown and compared
                // against the total.
                HttpResponse httpResponse = requestAccount.getAccountInfo(getAccount().getId());
                if (httpResponse.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(httpResponse.getJsonData(), Person.class);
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

            if (!httpResponse.isSuccess()) return;

            textDeposit.setText(getUtilString().formatMoney(depositMoney));
            textRent.setText(getUtilString().formatMoney(rendMoney));
            // The delivery row is made visible only for a positive fee; otherwise it keeps
            // whatever visibility the layout gives it.
            if(distributionMoney > 0){
                groupDeliver.setVisibility(View.VISIBLE);
                textDeliverPrice.setText(getUtilString().formatMoney(distributionMoney));
            }
            textBalance.setText(getUtilString().formatMoney(mPerson.getBalance()));
            textPay.setText(String.format("合计金额: %1$s", getUtilString().formatMoney(getMoneyPay())));

            // Example: rent 5.0, deposit 20.0 and delivery 3.0 give a total of 28.0. A balance of
            // 25.0 is less than that, so Alipay is forced on and the balance row is disabled. A
            // null balance takes the same branch. When the balance covers the total, the Alipay
            // box is left in its layout state.
            if (mPerson.getBalance() == null || mPerson.getBalance() < getMoneyPay()) {//余额不足
                cbPayBalance.setChecked(false);
                cbPayZhifubao.setChecked(true);
                cPayBalance.setEnabled(false);
            } else {
                cbPayBalance.setChecked(true);
            }
        }

        /**
         * Adds the three amounts, counting a null as zero. With rent 5.0, no deposit and delivery
         * 3.0, the total is 8.0. The result is also shown as the total and used as the threshold
         * for the balance check.
         */
        Double getMoneyPay() {
            Double money = 0.0;
            if(rendMoney != null) money += rendMoney;
            if(depositMoney != null) money += depositMoney;
            if(distributionMoney != null) money += distributionMoney;
            return money;
        }
    }
}
