package com.pelnovel.pricelessbook.common;

import android.util.SparseArray;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.service.ReceiverLogout;
import com.pelnovel.pricelessbook.service.ServiceUpdateAPP;
import com.pelnovel.pricelessbook.util.MyUtilUncatchedException;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

/**
 * Builds the AppComponent, keeps the signed-in account and the open activities, and signs the
 * account in and out of the IM service.
 */
public class Application extends android.app.Application {
    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    AppComponent mAppComponent;
    /**
     * Set from the sign-in tasks' background threads, read on the main thread.
     */
    volatile Account mAccount;
    /**
     * The activities between their onCreate and onDestroy, keyed by hashCode.
     */
    SparseArray<BaseActivity> mActivitys = new SparseArray<BaseActivity>();

    /**
     * The loader and the component come first, because the crash handler, the receiver and every
     * activity use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build())
                .build());

        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        mAppComponent.injectComponent(this);

        Thread.setDefaultUncaughtExceptionHandler(new MyUtilUncatchedException(this));
        // ActivitySetting signs out by broadcasting ReceiverLogout.getIntent().
        registerReceiver(new ReceiverLogout(this), ReceiverLogout.getFilter());
        startService(ServiceUpdateAPP.getIntent(this));
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Registers a created activity.
     */
    public void onCreate(BaseActivity activity) {
        mActivitys.put(activity.hashCode(), activity);
    }

    public void onDestroy(BaseActivity activity) {
        mActivitys.remove(activity.hashCode());
    }

    public SparseArray<BaseActivity> getActivitys() {
        return mActivitys;
    }

    /**
     * Finishes every open activity. The process stays, so a caller may start a new screen right
     * after.
     */
    public void exitAllActivity() {
        // A copy, since an activity may leave the registry while the others are finished.
        SparseArray<BaseActivity> activitys = mActivitys.clone();
        for (int i = 0; i < activitys.size(); i++) {
            activitys.valueAt(i).finish();
        }
    }

    /**
     * @throws ExceptionAccount when nobody is signed in
     */
    public Account getAccount() throws ExceptionAccount {
        Account account = mAccount;
        if (account == null) {
            throw new ExceptionAccount();
        }
        return account;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * Signs in to the IM service; the user name is the phone. The result is only logged.
     */
    public void loginHuanXinIM(final String userName, String password) {
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Mylog.info("环信登录成功:" + userName);
            }

            @Override
            public void onError(int code, String message) {
                Mylog.info("环信登录失败:" + code + "," + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void logoutHuanXinIM() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Mylog.info("环信退出成功");
            }

            @Override
            public void onError(int code, String message) {
                Mylog.info("环信退出失败:" + code + "," + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
