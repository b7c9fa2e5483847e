/*
 * Asks the server for the latest app version and, when that version is newer and comes with a
 * download path, opens a new-version dialog activity. The check runs in UtilAPPUpdate, an
 * AsyncTask started either by the sticky service's first onStartCommand or directly through
 * checkUpdate. The task waits five seconds and fetches the version JSON off the main thread. It
 * stores the newer flag, download URL and forced-update flag in its fields, and onPostExecute
 * reads them on the main thread. compareVersionNames decides which version is newer.
 */
package com.pelnovel.pricelessbook.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.pelnovel.pricelessbook.activity.ActivityDialogNewVersion;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.dalvoro.frameworkxt.android.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilSDKVersion;

import org.json.JSONObject;

public class ServiceUpdateAPP extends Service {

    /**
     * Makes repeated starts of a running instance launch only one check; it is never reset within
     * an instance.
     */
    boolean serviceStarted;
    UtilEnvironment mUtilEnvironment;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 获取检查更新服务的Intent
     *
     * @param context
     * @return Intent
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ServiceUpdateAPP.class);
    }

    /**
     * Compares version names part by part as numbers, so "1.10" is newer than "1.9". A missing
     * part counts as 0, and a part that is not a number is compared as text.
     */
    public static int compareVersionNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Loops to the longer array; e.g. "1.2" against "1.2.0" pads the third part to "0" and
        // "0", so the result is 0 and the two are equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                // Parsing as long makes "10" beat "9"; if either part fails to parse, e.g. "beta",
                // both parts fall back to String.compareTo, where "10" sorts before "9".
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            // The first differing part decides; a negative result means a is older than b.
            if (c != 0) return c;
        }
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onStartCommand reads the installed version name from it.
        mUtilEnvironment = new UtilEnvironment(getApplicationContext());

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!serviceStarted) {
            serviceStarted = true;
            String currentVersionName = mUtilEnvironment.getCurrentVersionName();

            UtilAPPUpdate updateTask = new UtilAPPUpdate(getBaseContext());
            // From Honeycomb on, execute runs tasks one after another on a single background
            // thread, so the thread pool lets this check run beside other tasks; earlier versions
            // take the plain execute path.
            if (UtilSDKVersion.hasHoneycomb() && updateTask != null) {
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentVersionName);
            } else if (updateTask != null) {
                updateTask.execute(currentVersionName);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // instance starts with serviceStarted false and checks again.
        return START_STICKY;
    }

    /**
     * Runs the same check without the service, using the given context to launch the dialog; it
     * has no start guard, so each call starts another task.
     */
    public static void checkUpdate(Context context) {
        UtilEnvironment utilEnvironment = new UtilEnvironment(context.getApplicationContext());
        String currentVersionName = utilEnvironment.getCurrentVersionName();
        UtilAPPUpdate updateTask = new UtilAPPUpdate(context);
        if (UtilSDKVersion.hasHoneycomb() && updateTask != null) {
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentVersionName);
        } else if (updateTask != null) {
            updateTask.execute(currentVersionName);
        }
    }

    // =============================================================================================
    // 实现APP更新
    // =============================================================================================
    static class UtilAPPUpdate extends AsyncTask<String, Void, HttpResponse> {

        /**
         * These fields are written in doInBackground and read in onPostExecute; AsyncTask makes
         * those writes visible on the main thread.
         */
        String downloadUrl;
        Context mContext;
        /**
         * Stays null when the server omits the key.
         */
        Integer isMustUpdate; // 1 强制升级
        boolean isNewVersion; // 是新版本

        RequestCommon mRequestCommon;

        public UtilAPPUpdate(Context context) {
            this.mContext = context;
            mRequestCommon = new RequestCommon(null);

        }

        @Override
        protected HttpResponse doInBackground(String... mCurrentVersionName) {
            HttpResponse mHttpResponse = null;
            try {
                // Delays the request by five seconds; an interrupt only ends the wait early.
                Thread.sleep(1000 * 5);
            } catch (InterruptedException e) {
            }
            try {
                mHttpResponse = mRequestCommon.getNewVersion();
                // Each key is optional: if the version key is missing, isNewVersion stays false
                // and no dialog appears, even when a download path is present.
                if (mHttpResponse.isSuccess()) {
                    if (mHttpResponse.getJsonData().has("version")) {
                        JSONObject json = mHttpResponse.getJsonData().getJSONObject("version");
                        if (json.has("version")) {
                            String newVersionName = json.getString("version");
                            // Versions compare part by part as numbers, so "1.10" counts as newer
                            // than "1.9".
                            isNewVersion = compareVersionNames(mCurrentVersionName[0], newVersionName) < 0;
                        }
                        if (json.has("downloadPath")) {
                            downloadUrl = json.getString("downloadPath");
                        }
                        if (json.has("isMustUpdate")) {
                            isMustUpdate = json.getInt("isMustUpdate");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a JSON key of the wrong type, is wrapped into the
                // returned response instead of thrown.
                mHttpResponse = HttpResponse.createException(e);
                Mylog.printStackTrace(e);
            }
            return mHttpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // All three must hold; e.g. current "1.9" against a server "1.10" with a downloadPath
            // opens the dialog.
            if (result.isSuccess() && isNewVersion && downloadUrl != null) {
                Intent intent = new Intent(mContext, ActivityDialogNewVersion.class);
                intent.putExtra("com.pelnovel.pricelessbook.activity.URL", downloadUrl);
                // Only an isMustUpdate of exactly 1 sends true; null or any other number sends
                // false.
                intent.putExtra("com.pelnovel.pricelessbook.activity.MUST",
                        isMustUpdate == null ? false : isMustUpdate.equals(1) ? true : false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置任务栈
                mContext.startActivity(intent);
            }
        }
    }

}
