/*
 * Shows one chat image full screen, taking its source from intent extras. An existing local file
 * from the "uri" extra wins: it comes from EaseImageCache or, on a cache miss, is decoded
 * asynchronously within 640x960. Otherwise the "remotepath" file is downloaded through EMClient to
 * a temporary name beside "localUrl". It is then renamed, decoded at screen size, shown and cached
 * under that path, with a progress dialog tracking it. With neither source, the default image is
 * shown. Tapping the image closes the screen, while back also reports RESULT_OK if a download
 * succeeded.
 */
package com.pelnovel.pricelessbook.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseLoadLocalBigImgTask;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.ImageUtils;
import com.pelnovel.pricelessbook.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActivityEaseShowBigImage extends BaseActivity {
    private static final String TAG = "ShowBigImage";
    private ProgressDialog pd;
    private EasePhotoView image;
    private int default_res = R.drawable.ease_default_image;
    private Bitmap bitmap;
    private boolean isDownloaded;
    private View loadLocalPb;
    private String localFilePath;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ease_shwo_big_image);
        super.onCreate(savedInstanceState);
        image = (EasePhotoView)this.findViewById(R.id.image);
        loadLocalPb = findViewById(R.id.pb_load_local);
        // The extra overrides the field initializer. If it is absent, the fallback is the default
        // avatar, not the default image.
        default_res = getIntent().getIntExtra("default_image", R.drawable.ease_default_avatar);
        Uri uri = (Uri)getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getExtras().getString("remotepath");
        localFilePath = getIntent().getExtras().getString("localUrl");
        String secret = getIntent().getExtras().getString("secret");
        EMLog.d("ShowBigImage", "show big image uri:" + uri + " remotepath:" + remotePath);
        // The local file is checked first, so a remote path is used only when no readable local
        // file exists.
        if(uri != null && new File(uri.getPath()).exists()) {
            EMLog.d("ShowBigImage", "showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cache is keyed by file path, the same key that downloadImage stores under
            // localFilePath.
            bitmap = EaseImageCache.getInstance().get(uri.getPath());
            if (bitmap == null) {
                EaseLoadLocalBigImgTask task = new EaseLoadLocalBigImgTask(ActivityEaseShowBigImage.this
                        , uri.getPath(), image, loadLocalPb, 640, 960);
                // From API 11, executeOnExecutor runs the decode on the thread pool rather than
                // the serial default executor.
                if (Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            } else {
                image.setImageBitmap(bitmap);
            }
        } else if(remotePath != null) {
            EMLog.d("ShowBigImage", "download remote image");
            Map<String, String> maps = new HashMap<>();
            // The share-secret header is sent only when a secret was supplied.
            if(!TextUtils.isEmpty(secret)) {
                maps.put("share-secret", secret);
            }

            this.downloadImage(remotePath, maps);
        } else {
            image.setImageResource(this.default_res);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar = findViewById(R.id.TopToolBar);
        toolBarBg = findViewById(R.id.id_0);
        // This listener fires on every layout pass. Comparing with the last seen height (initially
        // 0) updates the background only when the toolbar height actually changes, avoiding a
        // layout loop.
        toolBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int height;
            @Override
            public void onGlobalLayout() {
                int temp = toolBar.getMeasuredHeight();
                if(height != temp){
                    ViewGroup.LayoutParams params = toolBarBg.getLayoutParams();
                    params.height = height = temp;
                    toolBarBg.setLayoutParams(params);
                }


            }
        });
    }
    View toolBar;
    View toolBarBg;
    private void downloadImage(String remoteFilePath, Map<String, String> headers) {
        String str1 = this.getResources().getString(R.string.Download_the_pictures);
        this.pd = new ProgressDialog(this);
        // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate dialog whose message shows the
        // percentage instead.
        this.pd.setProgressStyle(0);
        this.pd.setCanceledOnTouchOutside(false);
        this.pd.setMessage(str1);
        this.pd.show();
        File file = new File(this.localFilePath);
        // For example, "/a/b/img.jpg" becomes "/a/b/temp_img.jpg", in the same folder, so the
        // later rename stays within one directory.
        final String tempPath = file.getParent() + "/" + "temp_" + file.getName();
        EMClient.getInstance().chatManager().downloadFile(remoteFilePath, tempPath, headers, new EMCallBack() {
            public void onSuccess() {
                // SDK callbacks are not assumed to be on the main thread, so the rename, decode
                // and view updates are posted to it.
                ActivityEaseShowBigImage.this.runOnUiThread(new Runnable() {
                    public void run() {
                        (new File(tempPath)).renameTo(new File(ActivityEaseShowBigImage.this.localFilePath));
                        DisplayMetrics metrics = new DisplayMetrics();
                        ActivityEaseShowBigImage.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        // The image is decoded scaled to the screen's pixel size. A failed decode
                        // falls back to default_res and leaves isDownloaded false.
                        bitmap = ImageUtils.decodeScaleImage(localFilePath, width, height);
                        if(bitmap == null) {
                            ActivityEaseShowBigImage.this.image.setImageResource(default_res);
                        } else {
                            ActivityEaseShowBigImage.this.image.setImageBitmap(bitmap);
                            EaseImageCache.getInstance().put(localFilePath, bitmap);
                            isDownloaded = true;
                        }
                        // The dialog is dismissed only while the activity is alive, because
                        // dismissing after destruction would touch a dead window.
                        if(!ActivityEaseShowBigImage.this.isFinishing() && !ActivityEaseShowBigImage.this.isDestroyed() && pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }

            public void onError(int error, String msg) {
                EMLog.e("ShowBigImage", "offline file transfer error:" + msg);
                // The partial temporary file is removed so that a failed transfer leaves nothing
                // under the temporary name.
                File file = new File(tempPath);
                if(file.exists() && file.isFile()) {
                    file.delete();
                }

                ActivityEaseShowBigImage.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(!ActivityEaseShowBigImage.this.isFinishing() && !ActivityEaseShowBigImage.this.isDestroyed()) {
                            ActivityEaseShowBigImage.this.image.setImageResource(ActivityEaseShowBigImage.this.default_res);
                            ActivityEaseShowBigImage.this.pd.dismiss();
                        }
                    }
                });
            }

            public void onProgress(final int progress, String status) {
                EMLog.d("ShowBigImage", "Progress: " + progress);
                // The dialog text becomes the resource string followed by the percentage, for
                // example "…42%".
                final String str2 = ActivityEaseShowBigImage.this.getResources().getString(R.string.Download_the_pictures_new);
                ActivityEaseShowBigImage.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(!ActivityEaseShowBigImage.this.isFinishing() && !ActivityEaseShowBigImage.this.isDestroyed()) {
                            ActivityEaseShowBigImage.this.pd.setMessage(str2 + progress + "%");
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Only a successful download sets RESULT_OK. Closing by tapping the image finishes without
        // setting a result.
        if(isDownloaded) {
            setResult(RESULT_OK);
        }
        finish();
    }

}
