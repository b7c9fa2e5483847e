/*
 * Shows toasts by broadcasting the text in an intent instead of touching any view, so callers on
 * any thread can use it. Every method sends the same action and content extra. The top and bottom
 * variants add a location extra, 1 for top and 2 for bottom, and the HttpResponse variant also
 * sets a showtime of 0.
 */
package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.content.Intent;

import com.pelnovel.pricelessbook.net.HttpResponse;
import com.dalvoro.framework.util.UtilToastBroadcast;

/**
 * 显示Toast，支持子线程中使用，无需判断线程
 *
 */
public class MyToast extends UtilToastBroadcast {

    public static void send(Context context, String text) {
        if (text == null)
            return;// 不显示Null
        Intent intent = new Intent("com.dalvoro.framework.service.BRToast");
        intent.putExtra("com.dalvoro.framework.service.content", text);
        context.sendBroadcast(intent);
    }

    public static void sendTop(Context context, String text) {
        if (text == null)
            return;// 不显示Null
        Intent intent = new Intent("com.dalvoro.framework.service.BRToast");
        intent.putExtra("com.dalvoro.framework.service.content", text);
        intent.putExtra("com.pelnovel.pricelessbook.common.SHOW_LOCATION", 1); // 1 顶部
        context.sendBroadcast(intent);
    }

    /**
     * 可以发送错误信息
     */
    public static void sendTop(Context context, HttpResponse response) {
        if (response == null)
            return;
        // A response without a message sends nothing, so no empty toast is broadcast.
        if (response.getMessage() == null)
            return;
        Intent intent = new Intent("com.dalvoro.framework.service.BRToast");
        intent.putExtra("com.dalvoro.framework.service.content", response.getMessage());
        intent.putExtra("com.pelnovel.pricelessbook.common.SHOW_LOCATION", 1); // 1 顶部
        // Only this variant sets the showtime extra; the other methods leave it out entirely.
        intent.putExtra("com.dalvoro.framework.service.showtime", 0);
        context.sendBroadcast(intent);
    }

    public static void sendBottom(Context context, String text) {
        if (text == null)
            return;// 不显示Null
        Intent intent = new Intent("com.dalvoro.framework.service.BRToast");
        intent.putExtra("com.dalvoro.framework.service.content", text);
        intent.putExtra("com.pelnovel.pricelessbook.common.SHOW_LOCATION", 2); // 2 底部
        context.sendBroadcast(intent);
    }
}
