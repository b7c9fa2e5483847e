/*
 * Abstract AsyncTask base whose background step waits 1.5 seconds and then parses a fixed JSON
 * string; onPostExecute and publishMyProgress are empty here.
 */
package com.pelnovel.pricelessbook.net;

import android.os.AsyncTask;

import com.pelnovel.pricelessbook.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

public abstract class RequestAsyncTask extends AsyncTask<String, Integer, HttpResponse> {

    /**
     * Returns null for an index past the end, for example index 2 when two strings were passed.
     */
    protected String getParam(int i, String... params) {
        if (i < params.length) {
            return params[i];
        } else {
            return null;
        }
    }

    @Override
    protected HttpResponse doInBackground(String... params) {

        try {
            Thread.sleep(1500l);
        } catch (InterruptedException e) {
        }
        try {
            // paseResponse looks for lowercase keys such as success, so this payload yields a
            // result with success false and a null code and message.
            String data = "{'Status':200,'ErrorMessage':'Success','Data':{},'DataList':[{}]}";
            return HttpResponse.paseResponse(data);
        } catch (HttpNetworkException e) {
            Mylog.printStackTrace(e);
            return new HttpResponse(false, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
    }

    public void publishMyProgress(long uploadSize, long totalSize) {
    }
}
