/*
 * Runs the app's launch sequence. A background task sleeps for DELAY milliseconds, then posts
 * WHAT_START to a main-thread Handler, and that handler is re-entered after every user step. Each
 * pass first shows a non-cancelable service dialog when isPrivateService() is true. Next it
 * requests PERMISSION if any is missing. Finally it either loads the last-login account from the
 * local database in LoadAccountAsyncTask or goes to sign-in. Accepting the dialog or granting
 * permissions posts WHAT_START again, while rejecting or denying finishes the activity;
 * permissionManager is set during WHAT_START and later used by onRequestPermissionsResult.
 */
package com.pelnovel.pricelessbook.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.AppComponent;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilSecurity;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.frameworkxt.android.model.SQLPersister;

import java.util.List;

import javax.inject.Inject;

/**
 * Startup screen. After a DELAY pause, WHAT_START shows the service dialog if isPrivateService()
 * is true, checks permissions, then opens ActivityMain or ActivitySignIn.
 */
public class ActivityInitializing extends BaseActivity implements PermissionManager.PermissionListener {

    TextView textView;

    /**
     * Pause in milliseconds that the background task in initializingData sleeps before WHAT_START;
     * 2000 gives a two-second splash.
     */
    static final long DELAY = 2000;

    /**
     * Message codes for mHandler: WHAT_START runs the startup decision and WHAT_TIME is one
     * countdown step.
     */
    static final int WHAT_START = 1312;
    static final int WHAT_TIME = 1313;
    /**
     * Permissions checked and requested together in WHAT_START; if any one of them is missing, the
     * system request is made with code 2.
     */
    static final String[] PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @Inject
    SQLPersister mSQLPersister;

    /**
     * The callback given to the Handler runs on the thread that created the activity, so the
     * dialog and activity calls inside it happen on the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Message msg2;
            switch (msg.what) {
                // arg1 holds the seconds left: each pass re-posts itself one second later with
                // arg1 minus one, and below 2 it posts WHAT_START. For example, arg1 3 runs at 0
                // s, runs again at 1 s with 2, then at 2 s with 1, and then starts.
                case WHAT_TIME: //计数器
                    if (msg.arg1 < 2) {
                        mHandler.sendEmptyMessage(WHAT_START);
                        return true;
                    }
                    msg2 = mHandler.obtainMessage(WHAT_TIME, msg.arg1 - 1, 0);
                    mHandler.sendMessageDelayed(msg2, DateUtils.SECOND_IN_MILLIS);
                    break;
                case WHAT_START: //开始判断
                    // Stored in the field here because onRequestPermissionsResult forwards the
                    // result through it, and that result can only arrive after the request made
                    // below.
                    permissionManager = PermissionManager.getInstance();


                    // The dialog step comes before permissions; returning ends this pass, and
                    // onClickAccessService posts WHAT_START so the whole check runs again.
                    if (mMyUtilUseShareProperty.isPrivateService()) {
                        (new DialogService(getActivity())).show();
                        return true;
                    }

                    // Returning here waits for the permission result; granted() restarts the
                    // check, so the account step runs only when every listed permission is held.
                    if (!permissionManager.isHavePermission(getActivity(), ActivityInitializing.PERMISSION)) {//获取权限
                        permissionManager.requestPermission(2, getActivity(), ActivityInitializing.PERMISSION);
                        return true;
                    } else {//有权限直接走后边东西
                        mMyUtilUseShareProperty.isInitApplication();
                    }
                    // Both the signed-in flag and a stored last-login value are required; the
                    // value is passed to LoadAccountAsyncTask, which looks it up as a phone
                    // number.
                    if (mMyUtilUseShareProperty.isSignIn() && mMyUtilUseShareProperty.getLastLoginAccount() != null) {
                        executeAsyncTask(
                                new LoadAccountAsyncTask(),
                                mMyUtilUseShareProperty.getLastLoginAccount()
                        );
                    } else {
                        startActivity(ActivitySignIn.class);
                        finish();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * start
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeBackEnable(false);
        initializingView();
        initializingData();
    }

    @Override
    public void injectComponent(AppComponent appComponent) {
        appComponent.injectComponent(this);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_initializing);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializingData() {
        // Sleeping in doInBackground keeps the main thread free during the pause; onPostExecute
        // then runs on the main thread and hands off to mHandler.
        executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override

            protected void onPostExecute(Void aVoid) {
                mHandler.sendEmptyMessage(WHAT_START);
            }
        }, new Void[]{});
    }

    public void onClickRejectService(View view) {
        finish();
    }

    /**
     * Records acceptance through setPrivateService, then re-posts WHAT_START so the checks run
     * again from the dialog step.
     */
    public void onClickAccessService(View view) {
        mMyUtilUseShareProperty.setPrivateService();
        mHandler.sendEmptyMessage(WHAT_START);
    }

    public void onClickService(View view) {
        startActivity(ActivityUserProtocol.class);
    }

    PermissionManager permissionManager;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager reports the outcome back to this activity through granted, denied or
        // alwaysDenied.
        permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                ActivityInitializing.this);
    }

    /**
     * 通过
     *
     * @param code
     */
    @Override
    public void granted(int code) {
        mHandler.sendEmptyMessage(WHAT_START);
    }

    /**
     * 拒绝
     *
     * @param code
     */
    @Override
    public void denied(int code) {
        finish();
    }

    /**
     * 彻底拒绝
     *
     * @param code
     */
    @Override
    public void alwaysDenied(int code) {
        toast("应用已被拒绝授权");
        finish();
    }


    /**
     * Left empty so Back cannot close the screen while startup is in progress.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Looks up the last-login account by phone in the local database off the main thread;
     * doInBackground always returns null, so the outcome is carried in the account field instead.
     */
    class LoadAccountAsyncTask extends RequestAsyncTask {
        Account account;

        @Override
        protected HttpResponse doInBackground(String... params) {

            try {
                // Queries Account rows whose phone equals params[0]; only the first match is used,
                // and a null or empty list leaves account null so sign-in opens.
                List<Account> accounts = mSQLPersister.get(Account.class,
                        null, "phone=?",
                        new String[]{params[0]},
                        null, null, null, null);
                if (accounts != null && !accounts.isEmpty()) {
                    // Assigned before the IM login. If a later step throws, account is cleared
                    // below and onPostExecute opens ActivitySignIn.
                    account = accounts.get(0);
                    // The IM login is skipped when phone or password is null, but the account is
                    // still stored in the Application.
                    if (account.getPhone() != null && account.getPassword() != null) {
                        ((Application) getApplication()).loginHuanXinIM(
                                account.getPhone(),
                                UtilSecurity.getMD5(account.getPassword()));
                    }
                    ((Application) getApplication()).setAccount(account);
                }
            } catch (Exception e) {
                e.printStackTrace();
                account = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // Runs on the main thread after doInBackground: a loaded account opens ActivityMain,
            // anything else opens ActivitySignIn, and this screen is finished either way.
            startActivity(account != null ? ActivityMain.class : ActivitySignIn.class);
            finish();
        }
    }


    /**
     * Its context must be an ActivityInitializing, because the button and span handlers cast it to
     * call back into the activity.
     */
    class DialogService extends Dialog implements View.OnClickListener {
        Context context;

        public DialogService(Context context) {
            super(context, R.style.styleDialog);
            this.context = context;
            // Cannot be cancelled by Back or by an outside touch, so only the two buttons close
            // it.
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_launcher_service, null);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_positive).setOnClickListener(this);

            TextView tvPolicy = (TextView) view.findViewById(R.id.tv_policy);
            SpannableString spannableString = new SpannableString("我们非常重视您的个人信息和隐私保护。为了有效保障您的个人权益，在使“飘流书”服务前，请您务必认真阅读《用户协议》内的所有条款，尤其是\n" +
                    "1、我们对您的个人信息收集/保存/使用/对外提供/保护等视则条款，以及您的用户权利等条款\n" +
                    "2、约定我们的限制责任、免责条款;\n" +
                    "3、以及用颜色或加粗进行标识的重要条款。\n" +
                    "如果同意上述协议及声明的内容，请点击“同意并继续”开始使用产品和服务。如后再次使用飘流书，即表示您已同意《用户协议》。否则请退出本应用程序并建议删除卸载本应用。");
            ClickableSpan clickableSpan = new MySpanClickListener(context);
            // Makes the characters at index 50 through 55 clickable, since the end index 56 is
            // exclusive; these offsets depend on the exact text above and must move with it.
            spannableString.setSpan(clickableSpan, 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes touches to the ClickableSpan; setHighlightColor(0)
            // below makes the pressed highlight transparent.
            tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tvPolicy.setText(spannableString);
            tvPolicy.setHighlightColor(0);

            this.setContentView(view);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Sets the dialog to 80% of the screen width, centred; for example, 1080 px gives
            // (int) 864.0 = 864 px.
            layoutParams.width = (int) (dm.widthPixels * 0.8);
            layoutParams.gravity = Gravity.CENTER;
            getWindow().setAttributes(layoutParams);
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed after the callback; by then rejecting has already finished
            // the activity, and accepting has already posted WHAT_START.
            if (v.getId() == R.id.tv_cancel) {
                ((ActivityInitializing) context).onClickRejectService(v);
                dismiss();
            } else if (v.getId() == R.id.tv_positive) {
                ((ActivityInitializing) context).onClickAccessService(v);
                dismiss();
            }
        }


        /**
         * Handles the link span inside the policy text and styles how it is drawn.
         */
        class MySpanClickListener extends ClickableSpan {
            Context context;

            public MySpanClickListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View widget) {
                // A tap is dropped when UtilDateTime.isClickFast() returns true; otherwise it
                // opens ActivityUserProtocol through the activity.
                if (UtilDateTime.isClickFast()) {
                    return;
                }
                ((ActivityInitializing) context).onClickService(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the link with colorPrimary and removes the default underline.
                ds.setColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }
    }

}
