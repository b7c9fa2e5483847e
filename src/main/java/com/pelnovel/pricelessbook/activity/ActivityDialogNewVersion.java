/*
 * Shows an app-update prompt as a dialog-styled activity that is 80% of the screen wide, and
 * downloads the new APK from the PARAM_URL extra when the user confirms. A daemon thread streams
 * the file into a temporary file, renames it to its final name and opens it with an ACTION_VIEW
 * intent. The thread reports to the UI only through mHandler messages: 0 carries a percentage, -2
 * brings back the retry prompt and -1 closes the screen. A repeating message 3 turns the shared
 * hasReadByte counter into a once-per-second speed display. Closing either exits every activity or
 * only this one, depending on PARAM_MUST.
 */
package com.pelnovel.pricelessbook.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityDialogNewVersion extends BaseActivity{
	/** 是否必须更新新版本,true更新后只能退出app,false更新后返回app前界面*/
	public static final String PARAM_MUST = "com.pelnovel.pricelessbook.activity.MUST";
	/** 新版本URL */
	public static final String PARAM_URL = "com.pelnovel.pricelessbook.activity.URL";

	MyFontTextView textTitle;
	MyFontTextView textSpeed;
	ProgressBar progressBar;
	MyFontTextView textPercent;
	MyFontTextView textContent;
	LinearLayout groupProgress;
	LinearLayout groupDialog;

	private String url;
	boolean mustUpdateVersion;
	long hasReadByte = 0;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		url = getIntent().getStringExtra(PARAM_URL);
		mustUpdateVersion = getIntent().getBooleanExtra(PARAM_MUST, false);
		setContentView(R.layout.dialog_new_version);
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The dialog width is four fifths of the screen width, so a 1080 px wide screen gives 864
		// px.
		p.width = dm.widthPixels*8/10;
		getWindow().setAttributes(p);

		textTitle = (MyFontTextView) findViewById(R.id.id_0);
		groupProgress = (LinearLayout) findViewById(R.id.id_1);
		textSpeed = (MyFontTextView) groupProgress.findViewById(R.id.id_2);
		progressBar = (ProgressBar) groupProgress.findViewById(R.id.id_3);
		textPercent = (MyFontTextView) groupProgress.findViewById(R.id.id_4);
		groupDialog = (LinearLayout) findViewById(R.id.id_5);
		textContent = (MyFontTextView) groupDialog.findViewById(R.id.id_6);
		
		progressBar.setMax(100);
		progressBar.setProgress(1);
	}


	/**
	 * When PARAM_MUST is true, closing exits the whole app rather than returning to the previous
	 * screen. The handler's -1 case also calls this, with a null view.
	 */
	public void onClickClose(View v){
		if(mustUpdateVersion){
			((Application)getApplication()).exitAllActivity();
		}else{
			finish();
		}
	}

	public void onClickPositive(View v){
		postEnable(v);
		textTitle.setText("正在下载...");
		groupProgress.setVisibility(View.VISIBLE);
		groupDialog.setVisibility(View.GONE);
		
		// The speed tick starts at the same moment as the download thread and reschedules itself
		// until a -1 or -2 message removes it.
		Thread t = new Thread(new DownloadRunnable());
		t.setDaemon(true);
		t.start();
		mHandler.sendEmptyMessage(3);
	}
	/**
	 * Callbacks run on the looper of the thread that builds the activity, so the views can be
	 * changed here while the download thread only posts messages.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		long preHasReaded = 0;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Ticks are one second apart, so the byte difference is bytes per second. For
				// example, 5120 read since the last tick shows "5.0 KB/s". A value of 1 GB or more
				// leaves the old text in place.
				long speed = hasReadByte - preHasReaded;
				if(speed < 1024){
					textSpeed.setText(String.format("%1$d B/s", speed));
				}else if(speed < 1024*1024){
					textSpeed.setText(String.format("%1$.1f KB/s", speed/1024.0f));
				}else if(speed < 1024*1024*1024){
					textSpeed.setText(String.format("%1$.1f MB/s", speed/1024.0f/1024.0f));
				}
				preHasReaded = hasReadByte;
				mHandler.sendEmptyMessageDelayed(3, 1000);
				break;
			case -1:
				mHandler.removeMessages(3);
				onClickClose(null);
				return true;
			// Shows the confirm group again, so the positive button can start a fresh download.
			// hasReadByte keeps counting across retries.
			case -2:
				mHandler.removeMessages(3);
				textTitle.setText("新版本提示");
				textContent.setText("下载失败,是否重新下载?");
				groupProgress.setVisibility(View.GONE);
				groupDialog.setVisibility(View.VISIBLE);
				break;
			case 0:
				progressBar.setProgress(msg.arg1);
				textPercent.setText(String.format("%1$d %%", msg.arg1));
				break;
			}
			// Every case except -1 returns false, which lets the Handler's own handleMessage run
			// as well.
			return false;
		}
	});
	
	class DownloadRunnable implements Runnable{
		@Override
		public void run() {
			// The file name embeds the installed app's version name from UtilEnvironment.
			String name = String.format("piaoliushu.%1$s.apk", new UtilEnvironment(getActivity()).getCurrentVersionName());
			File parent = new File(UtilEnvironment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DOWNLOADS);
			if(!parent.exists()){
				parent.mkdirs();
			}else{
				// If a plain file already holds the Downloads path, the APK goes to the storage
				// root instead.
				if(parent.isFile()){
					parent = UtilEnvironment.getExternalStorageDirectory();
				}
			}
			disableConnectionReuseIfNecessary();
			File downloadAPK = new File(parent, name);
			File tmpFile = null;
			BufferedInputStream inputStream = null;
			BufferedOutputStream outputStream = null;
			HttpURLConnection urlConnection = null;
			try {
				// An APK with the same name is opened as it is, without downloading again.
				if(downloadAPK.exists()){
					openDownloadAPK(downloadAPK);
					return;
				}
				// Writing to a random temporary name means the final name appears only once the
				// stream has been read to the end.
				tmpFile = new File(parent, UtilFile.getInstance().randomFileName("tmp", 20));
				FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
				outputStream = new BufferedOutputStream(fileOutputStream, 2048);
				urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setReadTimeout(Integer.MAX_VALUE);
				inputStream = new BufferedInputStream(urlConnection.getInputStream(), 2048);
				// This is -1 when the server sends no length, and then no percentage messages are
				// sent.
				long totalByte = urlConnection.getContentLength();
				long downloadedByte = 0;
				int read;
				byte[] data = new byte[512];
				while((read = inputStream.read(data)) != -1){
					hasReadByte += read;
					downloadedByte += read;
					outputStream.write(data, 0, read);
					if(totalByte > 0){
						Message msg = mHandler.obtainMessage(0);
						// For example, 512000 of 2048000 bytes gives arg1 = 25.
						msg.arg1 = (int) ((float) downloadedByte / totalByte * 100);
						mHandler.sendMessage(msg);
					}
				}
				if(downloadAPK.exists()) {
					downloadAPK.delete();
				}
				tmpFile.renameTo(downloadAPK);
				openDownloadAPK(downloadAPK);
			}catch (IOException e){
				if(tmpFile != null){
					tmpFile.delete();
				}
				UtilToastBroadcast.sendPublicToast(getActivity(), "下载失败,请重试...");
				Mylog.printStackTrace(e);
				Message msg = mHandler.obtainMessage(-2);
				mHandler.sendMessage(msg);
			}catch (Exception e){
				if(tmpFile != null){
					tmpFile.delete();
				}
				UtilToastBroadcast.sendPublicToast(getActivity(), "下载错误,请重试...");
				Message msg = mHandler.obtainMessage(-2);
				mHandler.sendMessage(msg);
				Mylog.printStackTrace(e);
			}finally {
				if(urlConnection != null){
					urlConnection.disconnect();
				}
				try{
					if(outputStream != null){
						outputStream.close();
					}
					if(inputStream != null){
						inputStream.close();
					}
				}catch (IOException e2){
					Mylog.printStackTrace(e2);
				}
			}

		}
		/**
		 *
		 * 打开已经下载的apk
		 *
		 * @param file
		 *            文件
		 */
		void openDownloadAPK(File file) {
			Uri apkUri = Uri.fromFile(file);
			String extension = MimeTypeMap.getFileExtensionFromUrl(apkUri.toString());
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(apkUri, type);
			startActivity(intent);
			// The screen closes 200 ms after the installer intent, through onClickClose.
			Message msg = mHandler.obtainMessage(-1);
			mHandler.sendMessageDelayed(msg, 200);
		}
		void disableConnectionReuseIfNecessary() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
		}
	}
	/**
	 * With back ignored, the only ways out are onClickClose and the -1 message, so the PARAM_MUST
	 * rule cannot be skipped.
	 */
	@Override
	public void onBackPressed() {
		//屏蔽后退键
	}
}
