/*
 * Binds a request task to one BaseActivity so that loading and error feedback appear on that
 * screen.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;

/**
 *  带Dialog的异步线程, 在onPreExecute显示Dialog, onPostExecute关闭Dialog并带有错误提示.
 */
public class RequestAsyncTaskDialog extends RequestAsyncTask {

    BaseActivity activity;

    public RequestAsyncTaskDialog(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        activity.dismissLoading();
        // Every result, including a successful one, is handed to toastError.
        activity.toastError(response);
    }

}
