/*
 * Lets the user top up an account balance, optionally covering a deposit and rent that arrive as
 * extras. onCreate reads the two amounts, builds the views and starts MyAsyncTask, which loads the
 * account into mPerson. When that load completes, the balance is shown and showRentContainer runs
 * again so the amount still owed is reduced by the balance. onClickPay checks the entered amount
 * against the owed figure in textNeedPay; RechargeAsyncTask then gets a signed order from the
 * server, passes it to Alipay's PayTask, confirms the order with the server on status 9000 and
 * finishes with RESULT_OK. Returning RESULT_OK from the withdrawal screen reloads the account on
 * resume.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dd.processbutton.iml.ActionProcessButton;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.AppComponent;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.model.PayResult;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestMoney;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.CheckBox;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class ActivityRecharge extends BaseActivity {
    /**
     * Set from a Provider by ActivityRecharge_MembersInjector; used to turn the account JSON into
     * a Person.
     */
    @Inject JSONSerializer mJSONSerializer;

    LinearLayout cBalance;
    TextView textBalance;
    View dBalance;
    LinearLayout cDeposit;
    TextView textDeposit;
    View dDeposit;
    LinearLayout cRent;
    TextView textRent;
    View dRent;
    LinearLayout cNeedPay;
    TextView textNeedPay;
    MaterialEditText editMoney;
    LinearLayout cZhifubao;
    LinearLayout cWeixin;
    ActionProcessButton btPay;
    /**
     * Null until MyAsyncTask succeeds; while it is null, onClickCash ignores taps and
     * showRentContainer skips the balance deduction.
     */
    Person mPerson;
    /**
     * Deposit and rent owed, or null when the extra is absent or negative; either one being
     * non-null makes this a rent recharge.
     */
    Double moneyDeposit;
    Double moneyRental;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // -1 is the default for an absent key, so a missing extra and a negative one both
            // become null below; with no extras at all, both fields stay null.
            moneyDeposit = extras.getDouble("com.dalvoro.framework.common.PARAM_0", -1);
            moneyRental = extras.getDouble("com.dalvoro.framework.common.PARAM_1", -1);
            if (moneyDeposit < 0) {
                moneyDeposit = null;
            }
            if (moneyRental < 0) {
                moneyRental = null;
            }
        }

        // initializingView runs showRentContainer before mPerson exists, so the first owed figure
        // ignores the balance; initializingData then loads the account, and its completion
        // recomputes the figure.
        initializingView();
        initializingData();
    }

    @Override
    public void injectComponent(AppComponent appComponent) {
        appComponent.injectComponent(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_recharge);

        cBalance = (LinearLayout) findViewById(R.id.id_0);
        textBalance = (TextView) findViewById(R.id.id_1);
        dBalance = findViewById(R.id.id_2);
        cDeposit = (LinearLayout) findViewById(R.id.id_3);
        textDeposit = (TextView) findViewById(R.id.id_4);
        dDeposit = findViewById(R.id.id_5);
        cRent = (LinearLayout) findViewById(R.id.id_6);
        textRent = (TextView) findViewById(R.id.id_7);
        dRent = findViewById(R.id.id_8);
        cNeedPay = (LinearLayout) findViewById(R.id.id_9);
        textNeedPay = (TextView) findViewById(R.id.id_10);
        editMoney = (MaterialEditText) findViewById(R.id.id_11);
        cZhifubao = (LinearLayout) findViewById(R.id.id_12);
        cWeixin = (LinearLayout) findViewById(R.id.id_14);
        btPay = (ActionProcessButton) findViewById(R.id.id_16);

        showRentContainer();
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(this), new String[0]);
    }

    /**
     * Keeps the Alipay and WeChat checkboxes mutually exclusive; each container holds its CheckBox
     * as child 1. Tapping the option that is already checked returns early, so that option cannot
     * be unchecked this way.
     */
    public void onClickPayType(View view) {
        if (view == cZhifubao) {
            CheckBox checkBox = (CheckBox) cZhifubao.getChildAt(1);
            if (checkBox.isChecked()) {
                return;
            }
            checkBox.setChecked(true);
            checkBox = (CheckBox) cWeixin.getChildAt(1);
            checkBox.setChecked(false);
        } else if (view == cWeixin) {
            CheckBox checkBox = (CheckBox) cWeixin.getChildAt(1);
            if (checkBox.isChecked()) {
                return;
            }
            checkBox.setChecked(true);
            checkBox = (CheckBox) cZhifubao.getChildAt(1);
            checkBox.setChecked(false);
        }
    }

    public void onClickPay(View view) {
        String strMoney = editMoney.getText().toString().trim();
        if ("".equals(strMoney)) {
            MyToast.send(this, "请输入要充值的金额");
            return;
        }
        // Text that does not parse as a double, such as a lone ".", is refused like an empty one.
        Double money;
        try {
            money = Double.parseDouble(strMoney);
        } catch (NumberFormatException e) {
            MyToast.send(this, "请输入要充值的金额");
            return;
        }
        // Stays 0 unless a rent recharge shows an owed amount, so an ordinary recharge accepts any
        // value that parses.
        Double moneyNeedPay = new Double(0.00);

        if (isRentRecharge()) {
            strMoney = textNeedPay.getText().toString();
            if (!"".equals(strMoney)) {
                // strip the "还需支付:　" prefix and the " 元" suffix
                moneyNeedPay = Double.parseDouble(strMoney.substring(6, strMoney.length() - 2));
                if (money < moneyNeedPay) {
                    MyToast.send(this, String.format("输入的金额不能低于%1$.2f元", moneyNeedPay));
                    return;
                }
            }
        }

        executeAsyncTask(new RechargeAsyncTask(money), new String[0]);
    }

    /**
     * Withdrawal needs the loaded account; request code 17446 is answered in onActivityResult.
     */
    public void onClickCash(View view) {
        if (mPerson == null) {
            return;
        }
        startActivity(ActivityExtractMoney.class, 17446, new Bundle[0]);
    }

    /**
     * 显示充值住房容器选项
     */
    public void showRentContainer() {
        // Does nothing unless a deposit or rent was passed in.
        if (isRentRecharge()) {
            dBalance.setVisibility(View.VISIBLE);
            cDeposit.setVisibility(View.VISIBLE);
            dDeposit.setVisibility(View.VISIBLE);
            cRent.setVisibility(View.VISIBLE);
            dRent.setVisibility(View.VISIBLE);
            textDeposit.setText(getUtilString().formatMoney(moneyDeposit));
            textRent.setText(getUtilString().formatMoney(moneyRental));
            // Owed = deposit + rent, minus a positive balance, floored at 0. Deposit 100 and rent
            // 50 with balance 30 gives 120; balance 150 or 200 gives 0, and then no owed line is
            // written.
            Double moneyNeedPay = new Double(0.00);
            if (moneyDeposit != null) {
                moneyNeedPay += moneyDeposit;
            }
            if (moneyRental != null) {
                moneyNeedPay += moneyRental;
            }
            if (moneyNeedPay > 0.00 && mPerson != null) {
                Double moneyBalance = mPerson.getBalance();
                if (moneyBalance != null && moneyBalance > 0.00) {
                    if (moneyBalance > moneyNeedPay) {
                        moneyNeedPay = new Double(0.00);
                    } else {
                        moneyNeedPay -= moneyBalance;
                    }
                }
            }
            if (moneyNeedPay > 0.00) {
                cNeedPay.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(String.format("还需支付:　%1$.2f 元", moneyNeedPay));
                // Red runs from index 5, the full-width space, through the space before 元, so the
                // amount and its padding are coloured but 元 is not; the next span makes the whole
                // string bold.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_red)),5, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textNeedPay.setText(ss);

                // %1$s prints the Double's own toString, so 120 appears as 120.0 in the hint while
                // the owed line uses two decimals.
                editMoney.setHint(String.format("输入充值金额(最低: %1$s元)", moneyNeedPay));
                editMoney.setHelperText(String.format("请输入有效的充值金额(最低: %1$s元)", moneyNeedPay));
            }
        }
    }

    public boolean isRentRecharge() {
        if (moneyDeposit != null) {
            return true;
        } else if (moneyRental != null) {
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // A successful withdrawal sets resume code 17427, which onPostResume turns into a fresh
        // account load so the balance is fetched again.
        if (requestCode == 17446) {
            setResumeUpdateTypeCode(17427);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (resumeUpdateTypeCode() == 17427) {
            initializingData();
        }
    }

    /**
     * Loads the account for getAccount().getId(). On success, the deserialized Person is stored in
     * mPerson on the background thread and read back in onPostExecute.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {
            RequestAccount request = new RequestAccount(ActivityRecharge.this);
            try {
                HttpResponse httpResponse = request.getAccountInfo(getAccount().getId());
                if (httpResponse.isSuccess()) {
                    mPerson = mJSONSerializer.deSerialize(httpResponse.getJsonData(), Person.class);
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
            // Balance and owed amount are refreshed only when the request succeeded and a Person
            // was parsed.
            if (httpResponse.isSuccess() && mPerson != null) {
                textBalance.setText(getUtilString().formatMoney(mPerson.getBalance()));
                showRentContainer();
            }
        }
    }

    /**
     * Runs one payment for the given amount: server order, Alipay PayTask, then server
     * confirmation. payResult stays null when PayTask returns null.
     */
    class RechargeAsyncTask extends RequestAsyncTask {
        PayResult payResult;
        String orderNumber;
        String signature;

        Double money;

        public RechargeAsyncTask(Double money) {
            this.money = money;
        }

        @Override
        protected HttpResponse doInBackground(String... strings) {
            RequestMoney request = new RequestMoney(ActivityRecharge.this);
            try {
                // getPayChannel reads the WeChat checkbox from this background thread, so the
                // channel is whatever is checked when the task runs.
                HttpResponse httpResponse = request.reChargeMoney(getAccount().getId(), money, getPayChannel());
                if (!httpResponse.isSuccess()) {
                    return httpResponse;
                }

                // The response's "url" field is the order string given to PayTask.pay; "orderNum"
                // is kept for the confirmation call.
                signature = httpResponse.getJsonData().getString("url");
                orderNumber = httpResponse.getJsonData().getString("orderNum");
                PayTask alipay = new PayTask(getActivity());
                // pay blocks until the Alipay flow ends and returns its result string, which is
                // why it is called from doInBackground.
                String result = alipay.pay(signature, true);
                if (result != null) {
                    Mylog.info("支付结果: " + result);
                    payResult = new PayResult(result);
                }
                // Only status 9000 triggers the server confirmation. Its response replaces the
                // order response, so its message is what the success toast shows, and a failed
                // confirmation is reported by toastError.
                if (payResult != null && TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    return new RequestOrder(getActivity()).confirmOrderStatus(orderNumber);
                }

                // For any other status, the successful order response is returned, and
                // onPostExecute decides the outcome from payResult.
                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        /**
         * Returns WeChat's channel when the cWeixin box is checked, otherwise Alipay's.
         */
        int getPayChannel() {
            CheckBox checkBox = (CheckBox) cWeixin.getChildAt(1);
            if (checkBox.isChecked()) {
                return RequestMoney.PAY_CHANNEL_WEIXIN;
            }
            return RequestMoney.PAY_CHANNEL_ALIPAY;
        }

        @Override
        protected void onPreExecute() {
            // Puts the pay button at a mid progress of 50; onPostExecute resets it to 0 before any
            // outcome is shown.
            btPay.setProgress(50);
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            btPay.setProgress(0);
            // Checks run in order: request failure first, then a missing Alipay result, then the
            // status code. 8000 only reports that the result is still being confirmed and leaves
            // the screen open.
            if (!httpResponse.isSuccess()) {
                toastError(httpResponse);
                return;
            } else if (payResult == null) {
                alert("支付失败 请重新支付", new DialogGenerator.DialogListenerAlert[0]);
                return;
            }
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                MyToast.sendTop(ActivityRecharge.this, httpResponse.getMessage());
                setResult(RESULT_OK);
                finish();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
            } else {
                alert("支付失败 请重新支付", new DialogGenerator.DialogListenerAlert[0]);
            }
        }
    }
}
