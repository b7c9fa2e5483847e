/*
 * Logs each intercepted instant-messaging broadcast together with its intent fields, then aborts
 * it so that lower-priority receivers of an ordered broadcast never get it.
 */
package com.pelnovel.pricelessbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnovel.pricelessbook.common.Mylog;

/**
 *环信接收到新消息的广播接收器
 */
public class HuanXinNewMessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("msgid");
        Mylog.info("拦截到环信的消息");
        Mylog.infoClassField(intent);
        abortBroadcast();// 广播不发往后一个目标
    }
}
