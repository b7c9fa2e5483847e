/*
 * Base class for the app's request classes; its @HttpServer annotation points them at
 * Constants.SERVER and PORT. It supplies the token parameter that subclasses append to logged-in
 * calls. It holds either a BaseActivity or an Application, and resolves the Application from the
 * activity when it is first needed. Each parameter it builds is cached, so later calls reuse the
 * same HttpParam object.
 */
package com.pelnovel.pricelessbook.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.common.Mylog;
import com.dalvoro.frameworkxt.net.HttpParam;
import com.dalvoro.frameworkxt.net.HttpServer;

@HttpServer(serverName = Constants.SERVER, serverPort = Constants.PORT)
public class BaseRequest extends HttpServerConnector {

    BaseActivity activity;
    Application application;
    HttpParam mHttpParam;
    HttpParam httpParamClientVersion;
    HttpParam httpParamClientType;

    public BaseRequest(BaseActivity activity) {
        this.activity = activity;
    }
    public BaseRequest(Application application) {
        this.application = application;
    }

    @Override
    protected HttpParam getToken() {

        // Once a token has been read it is reused for the life of this request object, so a token
        // changed on the account afterwards is not seen here.
        if (mHttpParam != null) {
            return mHttpParam;
        }

        try {
            // The update service makes its requests without an activity: no account, no token.
            if (application == null) {
                this.application = (Application) activity.getApplication();
            }
            String access_token = application.getAccount().getToken();
            mHttpParam = new HttpParam("token", access_token);
            return mHttpParam;
        } catch (Exception e) {
            Mylog.printStackTrace(e);
            // Any exception while reading the account is logged and this fallback is returned; it
            // is not cached, so the next call tries the account again.
            return new HttpParam("token", "error_token");
        }
    }

    HttpParam getClientVersion() {
        if (httpParamClientVersion != null) {
            return httpParamClientVersion;
        }

        if (application == null) {
            this.application = (Application) activity.getApplication();
        }

        PackageManager manager = application.getPackageManager();
        String versionName = "error";
        try {
            // If the package lookup fails, the version text becomes "error" rather than the
            // exception reaching the caller.
            PackageInfo info = manager.getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "error";
        }
        // Cached like the token, so the package lookup runs at most once per object.
        httpParamClientVersion = new HttpParam("", versionName);
        return httpParamClientVersion;
    }

    HttpParam getClientType() {
        if (httpParamClientType != null) {
            return httpParamClientType;
        }
        httpParamClientType = new HttpParam("", "android");
        return httpParamClientType;
    }

}
