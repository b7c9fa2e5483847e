/*
 * Lazily created singleton that wraps ActivityCompat's runtime-permission calls: it requests
 * permissions, checks them, and sorts the request result into three outcomes. After a request
 * returns, onRequestPermissionsResult reports it through PermissionListener as granted, denied or
 * alwaysDenied, depending on the grant results and the rationale flag. The permissions map pairs
 * Android permission names with user-facing labels.
 */
package com.pelnovel.pricelessbook.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;

public class PermissionManager {
    private static PermissionManager instance;
    /**
     * Maps each permission name to a display label; both location permissions share the same
     * label.
     */
    public HashMap<String, String> permissions = new HashMap<String, String>() {{
        put(Manifest.permission.READ_PHONE_STATE, "获取手机状态");
        put(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");
        put(Manifest.permission.ACCESS_FINE_LOCATION, "定位");
        put(Manifest.permission.CAMERA, "相机");
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入外储存");
        put(Manifest.permission.READ_EXTERNAL_STORAGE, "读取外储存");
        put(Manifest.permission.WRITE_CALENDAR, "写入日程");
        put(Manifest.permission.SYSTEM_ALERT_WINDOW, "显示提示信息");
    }};

    private PermissionManager() {
    }

    /**
     * Creates the instance on first call and returns that one afterwards.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(int requestCode, Activity activity, String... permission) {
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldShowRequestPermissionRationale(Activity context, String... permission) {
        for (String per : permission) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, per))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isHavePermission(Context context, String... permission) {
        for (String per : permission) {
            int result = ActivityCompat.checkSelfPermission(context, per);
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Example: grantResults {GRANTED, DENIED} is not all granted. If any requested permission then
     * has no rationale, the result is alwaysDenied; otherwise it is denied. The context must be an
     * Activity whenever something is denied, because of the cast below.
     */
    public void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, @NonNull PermissionListener listener) {
        // An empty grantResults array (interrupted request) is not treated as granted.
        boolean bAllGranted = grantResults.length > 0;
        for(int iGrantResult : grantResults) {
            if(iGrantResult != PackageManager.PERMISSION_GRANTED) {
                bAllGranted = false;
                break;
            }
        }

        if (bAllGranted) {
            listener.granted(requestCode);
        } else {
            // After a denial, Android reports no rationale when further prompts are suppressed, so
            // that case goes to alwaysDenied.
            if (!shouldShowRequestPermissionRationale((Activity) context, permissions)) {
                listener.alwaysDenied(requestCode);
            } else {
                listener.denied(requestCode);
            }
        }
    }

    public void openTipDialog(Context context, String desc) {
    }

    /**
     * Each callback receives the request code that was passed to requestPermission.
     */
    public interface PermissionListener {
        public void granted(int PermissKey);
        public void denied(int PermissKey);
        public void alwaysDenied(int PermissKey);
    }
}
