/*
 * Sign-in screen: it fills the phone field from the most recently updated stored account, checks
 * the entered phone and password, and signs in on a background task. A successful server sign-in
 * also logs into the chat service. It stores the parsed account locally with the encoded password,
 * records the phone as the signed-in account and sets the account on the application. On success
 * the main screen starts and each activity the application tracks is finished; on failure the
 * server message is shown. Every button handler first requests location and storage permission,
 * and stops when either request returns false.
 */
package com.pelnovel.pricelessbook.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilSecurity;
import com.pelnovel.pricelessbook.view.MyShimmerFontTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.romainpiel.shimmer.Shimmer;
import com.dalvoro.framework.util.UtilAnimation;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.List;

import org.json.JSONObject;

public class ActivitySignIn extends BaseActivity {
    MaterialEditText editPhone;
    MaterialEditText editPassword;

    MyShimmerFontTextView textTitle;
    TextView textForgetPassword;
    TextView textSignUp;
    TextView textPhoneLogin;

    ActionProcessButton btnLogin;

    UtilSecurity mUtilSecurity;
    UtilTextSpan mUtilTextSpan;
    SQLPersister mSQLPersister;
    UtilAnimation mUtilAnimation;
    JSONSerializer mJSONSerializer;
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

        // Helpers are built before the view and data setup, because the task in initializingData
        // reads mSQLPersister.
        this.mUtilTextSpan = new UtilTextSpan();
        this.mUtilSecurity = new UtilSecurity();
        this.mSQLPersister = new SQLPersister(this);
        this.mJSONSerializer = new JSONSerializer();
        this.mUtilAnimation = new UtilAnimation();
        this.mMyUtilUseShareProperty = new MyUtilUseShareProperty(this);

        initializingView();
        initializingData();
    }

    @Override
    public void initializingView() {
        setContentView(R.layout.activity_signin);

        this.textTitle = (MyShimmerFontTextView) findViewById(R.id.id_0);
        this.editPhone =  (MaterialEditText) findViewById(R.id.id_1);
        this.editPassword =  (MaterialEditText) findViewById(R.id.id_2);
        this.textForgetPassword = (TextView) findViewById(R.id.id_3);
        this.btnLogin = (ActionProcessButton) findViewById(R.id.id_4);
        this.textSignUp = (TextView) findViewById(R.id.id_5);
        this.textPhoneLogin = (TextView) findViewById(R.id.id_6);

        // Bolds the title's existing layout text, then starts a shimmer animation with a 2000 ms
        // duration.
        this.textTitle.setText(getUtilTextSpan().genStyleSpan(this.textTitle.getText(), Typeface.BOLD));
        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(2000);
        shimmer.start(this.textTitle);
    }

    @Override
    public void initializingData() {
        this.executeAsyncTask(new RequestAsyncTask() {
            List<Account> accounts;

            @Override
            protected HttpResponse doInBackground(String... args) {
                try {
                    // Reads the stored accounts ordered by last_update_date descending, so index 0
                    // is the most recently updated one.
                    accounts = mSQLPersister.get(Account.class, null, null, null, null, null, "last_update_date DESC", null);
                } catch (SQLException e) {
                    // A query error leaves accounts null, so the phone field is not filled.
                    e.printStackTrace();
                }

                // No HTTP call is made here, and onPostExecute ignores the null result and looks
                // only at accounts.
                return null;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // With no stored account, the phone field keeps whatever the layout gave it.
                if (accounts != null && !accounts.isEmpty()) {
                    editPhone.setText(accounts.get(0).getPhone());
                }
            }
        });
    }

    public void onClickForgetPassword(View mView) {
        // Both permissions are requested before leaving this screen; a false from either request
        // stops the action.
        if (getUtilPermission().requestLocation() == false) {
            return;
        }
        if (getUtilPermission().requestStore() == false) {
            return;
        }

        startActivity(ActivityForgetPassword.class);
    }

    public void onClickSignIn(View mView) {
        hideKeyboard();
        // The keyboard is hidden before the same permission check, so it closes even when the
        // check stops sign-in.
        if (getUtilPermission().requestLocation() == false) {
            return;
        }
        if (getUtilPermission().requestStore() == false) {
            return;
        }

        String phone = this.editPhone.getText().toString().trim();
        // Leading and trailing spaces are dropped from the password before it is checked and
        // encoded.
        String password = this.editPassword.getText().toString().trim();
        // After trimming, the phone must be exactly 11 characters; for example, a 10-digit entry
        // shows the phone prompt and sends no request.
        if ("".equals(phone) || phone.length() != 11) {
            MyToast.sendTop(this, "请输入正确的手机号码");
        } else if ("".equals(password)) {
            MyToast.sendTop(this, "请输入登陆密码");
        } else {
            executeAsyncTask(new SignInAsyncTask(phone, password));
        }
    }

    public void onClickSignUp(View mView) {
        if (getUtilPermission().requestLocation() == false) {
            return;
        }
        if (getUtilPermission().requestStore() == false) {
            return;
        }

        startActivity(ActivitySignUp.class);
    }

    public void onClickSignCode(View mView) {
        if (getUtilPermission().requestLocation() == false) {
            return;
        }
        if (getUtilPermission().requestStore() == false) {
            return;
        }

        startActivity(ActivitySignInByVerifycode.class);
    }

    @Override
    public void onBackPressed() {
        // All tracked activities exit only when confirmExitApplication returns true; otherwise
        // back does nothing here.
        if (confirmExitApplication() == true) {
            ((Application) this.getApplication()).exitAllActivity();
        }
    }

    /**
     * Runs the sign-in request; the password held here is the encoded form, and its MD5 is what
     * goes to both the server and the chat login.
     */
    class SignInAsyncTask extends RequestAsyncTask {
        String phone;
        String password;

        public SignInAsyncTask(String phone, String password) {
            this.phone = phone;
            // Encoding happens once, in the constructor on the calling thread, so both the request
            // and the stored account start from the same encoded value.
            this.password = mUtilSecurity.encode(password);
        }

        @Override
        protected HttpResponse doInBackground(String... args) {
            RequestAccount mRequest = new RequestAccount(ActivitySignIn.this);
            HttpResponse mResponse;
            try {
                mResponse = mRequest.signIn(this.phone, UtilSecurity.getMD5(this.password));
                // On success, the chat login runs before the account is parsed, using the same
                // phone and hashed password that were sent to the server.
                if (mResponse.isSuccess()) {
                    ((Application) getApplication()).loginHuanXinIM(this.phone, UtilSecurity.getMD5(this.password));

                    JSONObject jsonData = mResponse.getJsonData();

                    // When parsing yields null, nothing is stored or set, but the response still
                    // counts as success in onPostExecute.
                    Account mAccount = mJSONSerializer.deSerialize(jsonData, Account.class);

                    if (mAccount != null) {
                        // The encoded password is saved with the account, not the MD5 value sent
                        // to the server.
                        mAccount.setPassword(this.password);
                        mSQLPersister.persister(mAccount);

                        mMyUtilUseShareProperty.setSignInAccount(this.phone);

                        ((Application) getApplication()).setAccount(mAccount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponse = HttpResponse.createException(e);
            }

            return mResponse;
        }

        @Override
        protected void onPreExecute() {
            // A progress of 50 puts the button in its in-progress state, and the 0 in
            // onPostExecute returns it to normal.
            btnLogin.setProgress(50);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            btnLogin.setProgress(0);

            if (result.isSuccess()) {
                // The list is taken before starting ActivityMain; startActivity creates the new
                // screen later, so the loop below finishes only screens that are already open.
                SparseArray<BaseActivity> activitys = ((Application) getApplication()).getActivitys();

                startActivity(ActivityMain.class);

                for (int i = 0; i < activitys.size(); i++) {
                    // keyAt walks the SparseArray's keys by index, so each stored activity is
                    // reached once.
                    activitys.get(activitys.keyAt(i)).finish();
                }
            } else {
                // Failures, including exceptions wrapped in doInBackground, show the response
                // message at the top of the screen.
                MyToast.sendTop(ActivitySignIn.this, result.getMessage());
            }
        }
    }
}
