/*
 * Resets an account password by phone number. The user first requests an SMS verification code,
 * then submits it with a new password, and the app then tries to sign in with that password.
 * CodeRequest sends the code and starts a countdown on mHandler that keeps the send button
 * disabled. SignUpRequest resets the password, signs in, persists the returned Account, stores it
 * on the Application, and then opens either the main screen or the sign-in screen. Both tasks use
 * the serializer, persister and security helpers created in onCreate, so they depend on onCreate
 * having run first.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilSecurity;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

public class ActivityForgetPassword extends BaseActivity {
    /**
     * This is the message code for countdown messages; the remaining seconds are carried in arg1.
     */
    private static final int MSG_COUNT_DOWN = 1;

    JSONSerializer mJSONSerializer;
    SQLPersister mSQLPersister;
    UtilSecurity mUtilSecurity;
    UtilTextSpan mUtilTextSpan;

    MyFontMaterialEditText editPhone;
    MyFontMaterialEditText editCode;
    MyFontActionProcessButton btCodeSend;
    MyFontMaterialEditText editPassword;
    MyFontMaterialEditText editPasswordConfirm;
    MyFontActionProcessButton btSignup;
    /**
     * Each message shows arg1 seconds left and schedules the next message with arg1 - 1 one second
     * later. When arg1 drops below 1, the label is restored and the button is enabled again.
     * Starting from 120, the button returns after 120 one-second steps, about two minutes.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 < 1) {
                btCodeSend.setText("获取校验码");
                btCodeSend.setEnabled(true);
                return false;
            }
            btCodeSend.setText(String.format("剩余%1$d秒", msg.arg1));

            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_COUNT_DOWN, msg.arg1 - 1, 0), 1000);
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSQLPersister = new SQLPersister(this);
        mUtilSecurity = new UtilSecurity();
        mUtilTextSpan = new UtilTextSpan();
        mJSONSerializer = new JSONSerializer();

        initializingView();
        initializingData();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown messages so the handler no longer touches the buttons after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_forget_password);

        // The views are looked up by hand, so each cast must match the view type declared for that
        // id in activity_forget_password.
        editPhone = (MyFontMaterialEditText) findViewById(R.id.id_0);
        editCode = (MyFontMaterialEditText) findViewById(R.id.id_1);
        btCodeSend = (MyFontActionProcessButton) findViewById(R.id.id_2);
        editPassword = (MyFontMaterialEditText) findViewById(R.id.id_3);
        editPasswordConfirm = (MyFontMaterialEditText) findViewById(R.id.id_4);
        btSignup = (MyFontActionProcessButton) findViewById(R.id.id_5);
    }

    @Override
    protected void initializingData() {
    }


    public void onClickSendCode(View v) {
        String phone = editPhone.getText().toString().trim();

        // Only a trimmed number of exactly 11 characters passes; the characters themselves are not
        // checked here.
        if ("".equals(phone) || (phone.length() != 11)) {
            MyToast.sendTop(ActivityForgetPassword.this,  "请输入正确的手机号码.");
            return;
        }

        CodeRequest request = new CodeRequest(phone);
        executeAsyncTask(request);
    }

    public void onClickSetPassword(View v) {
        String phone = editPhone.getText().toString().trim();
        String code = editCode.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        String passwordConfirm = editPasswordConfirm.getText().toString().trim();
        // The checks run in the order phone, code, password match, then non-empty password, and
        // only the first failure is toasted. Two empty passwords therefore pass the match check
        // and are caught by the last check.
        if ("".equals(phone) || (phone.length() != 11)) {
            MyToast.sendTop(ActivityForgetPassword.this,  "请输入正确的手机号码.");
            return ;
        }
        if ("".equals(code)) {
            MyToast.sendTop(ActivityForgetPassword.this,  "请输入手机短信校验码.");
            return ;
        }
        if (!password.equals(passwordConfirm)) {
            MyToast.sendTop(ActivityForgetPassword.this,  "输入的新确认密码不正确.");
            return ;
        }
        if ("".equals(password)) {
            MyToast.sendTop(ActivityForgetPassword.this, "请输入新密码.");
            return ;
        }

        SignUpRequest request = new SignUpRequest(phone, password, code);
        executeAsyncTask(request);
    }

    class SignUpRequest extends RequestAsyncTask {
        String phone;
        String code;
        String password;

        /**
         * This holds the sign-in response and is set only when the reset succeeds. onPostExecute
         * reads it only after a successful reset, when it cannot be null: if signIn had thrown,
         * the result would have become an exception response instead.
         */
        HttpResponse hrSignIn;

        public SignUpRequest(String phone, String password, String code) {
            this.code = code;
            this.phone = phone;
            // The password is encoded once here. doInBackground then takes the MD5 of that encoded
            // value for both the reset and the sign-in, so the two calls send the same hash.
            this.password = mUtilSecurity.encode(password);
        }

        @Override
        protected void onPreExecute() {
            // Puts the button into its progress state and disables it, which blocks repeat submits
            // until onPostExecute resets it.
            btSignup.setProgress(50);
            btSignup.setEnabled(false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount request = new RequestAccount(ActivityForgetPassword.this);

            try {
                HttpResponse hrResult = request.resetPassword(phone, code, UtilSecurity.getMD5(password));
                if (hrResult.isSuccess()) {
                    hrSignIn = request.signIn(phone, UtilSecurity.getMD5(password));
                    if (hrSignIn.isSuccess()) {
                        // The account is persisted and set on the Application only when
                        // deserialization yields an object; a sign-in that returns no account
                        // leaves both untouched.
                        Account mAccount = mJSONSerializer.deSerialize(hrSignIn.getJsonData(), Account.class);
                        if (mAccount != null) {
                            mSQLPersister.persister(mAccount);
                            ((Application) getApplication()).setAccount(mAccount);

                        }
                    }
                }
                // The reset result decides success, not the sign-in result, so a good reset
                // followed by a failed sign-in still counts as success.
                return hrResult;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            btSignup.setProgress(0);
            btSignup.setEnabled(true);

            if (result.isSuccess()) {
                ((Application) getApplication()).exitAllActivity();
                if (hrSignIn.isSuccess()) {
                    startActivity(ActivityMain.class);
                } else {
                    startActivity(ActivitySignIn.class);
                }
            } else {
                MyToast.sendTop(ActivityForgetPassword.this, result.getMessage());
            }
        }
    }

    class CodeRequest extends RequestAsyncTask {

        String phone;

        public CodeRequest(String phone) {
            super();
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator shown here is dismissed in onPostExecute on both the success
            // path and the failure path.
            showLoading();   // 显示加载
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount request = new RequestAccount(ActivityForgetPassword.this);

            try {
                HttpResponse hrResult = request.sendSignUpVerifyCode(phone);
                return hrResult;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (result.isSuccess()) {
                MyToast.sendTop(ActivityForgetPassword.this, result.getMessage());
                // The button is disabled and the countdown starts at 120. mHandler enables the
                // button again once the count runs out.
                btCodeSend.setEnabled(false);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_COUNT_DOWN, 120, 0));
            } else {
                MyToast.sendTop(ActivityForgetPassword.this, result.getMessage());
            }
        }
    }
}
