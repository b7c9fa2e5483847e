package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.utils.HttpUtils;

/**
 * Stand-in for the QQ open SDK's Tencent (QQ's share service is not reachable here): a share is
 * reported to its listener as cancelled, and a request to the QQ open API as a network that is
 * unavailable, both on the main thread.
 */
public class Tencent {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void requestAsync(String url, Bundle params, String httpMethod, final IRequestListener listener, Object state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNetworkUnavailableException(new HttpUtils.NetworkUnavailableException("QQ open API is not reachable"));
            }
        });
    }

    /**
     * @return false: no result of this SDK comes back through the activity
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void cancel(final IUiListener listener) {
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
