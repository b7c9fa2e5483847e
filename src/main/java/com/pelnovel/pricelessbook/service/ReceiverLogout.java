/*
 * Handles a logout broadcast. It clears the saved sign-in account and signs out of the messaging
 * service, then starts the initializing screen in a fresh task and finishes every activity the
 * application tracks. ACTION, getFilter and getIntent share one action string, so a registration
 * and a send always match. The Application is passed in at construction because onReceive needs
 * its activity list.
 */
package com.pelnovel.pricelessbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.pelnovel.pricelessbook.activity.ActivityInitializing;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.dalvoro.frameworkxt.android.common.Mylog;

/**
 * 退出登陆
 *
 */
public class ReceiverLogout extends BroadcastReceiver {

    public static String ACTION = "com.pelnovel.pricelessbook.service.ReceiverLogout";
    Application application;

    public ReceiverLogout(Application application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Failures while clearing the account or signing out are only logged, so the screen reset
        // below still runs.
        try {
            MyUtilUseShareProperty m = new MyUtilUseShareProperty(context);
            m.setSignInAccount(null); // 清除登录账号
            application.logoutHuanXinIM(); // 环信退出
        } catch (Exception e) {
            Mylog.printStackTrace(e);
        }
        SparseArray<BaseActivity> activitys = application.getActivitys();
        Intent i = new Intent(context, ActivityInitializing.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK leaves the
        // initializing screen as the only activity in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
        // Walks the SparseArray by position and uses keyAt for each key, because the keys
        // themselves are not a dense range.
        for (int index = 0; index < activitys.size(); index++) {
            activitys.get(activitys.keyAt(index)).finish();
        }
    }


    public static IntentFilter getFilter() {
        return new IntentFilter(ACTION);
    }

    public static android.content.Intent getIntent() {
        return new android.content.Intent(ACTION);
    }
}
