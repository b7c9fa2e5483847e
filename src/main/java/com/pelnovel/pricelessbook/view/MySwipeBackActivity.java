package com.pelnovel.pricelessbook.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelnovel.pricelessbook.util.MyToast;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilPermission;
import com.dalvoro.framework.util.UtilString;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilAsyncTask;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The base of every screen (through BaseActivity): a support FragmentActivity with the helpers the
 * screens share: tasks, the handler, dialogs shown by tag, the reload-on-resume code, permissions,
 * the keyboard, toasts and the image capture and pick helpers. The dialogs, the utilities and the
 * navigation are given by BaseActivity.
 */
public abstract class MySwipeBackActivity extends FragmentActivity implements DialogGenerator.DialogListenerAlert {
	/** Background resources of the select-image sheet's buttons; 0 or less keeps the layout's. */
	protected int resBtBgSelectImagePositive;
	protected int resBtBgSelectImageNegative;

	private Handler mHandler;
	private UtilPermission mUtilPermission;
	private int resumeUpdateTypeCode;
	private String imageNameCapture;
	private long timeBackPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may outlive this activity, so the capture path is kept across recreation.
		if (savedInstanceState != null) {
			imageNameCapture = savedInstanceState.getString("com.dalvoro.framework.common.IMAGE_NAME_CAPTURE");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.dalvoro.framework.common.IMAGE_NAME_CAPTURE", imageNameCapture);
	}

	/**
	 * There is no swipe-back layout: every screen turns it off, so nothing is to be done here.
	 */
	public void setSwipeBackEnable(boolean enable) {
	}

	protected void initializingView() {
	}

	protected void initializingData() {
	}

	public abstract Activity getActivity();

	public abstract void startActivity(Class<?> cls, Bundle... bundle);

	public abstract void startActivity(Class<?> cls, int requestCode, Bundle... bundle);

	public abstract void alert(String message, DialogGenerator.DialogListenerAlert... listener);

	public abstract void alert(String message, float width, float height, DialogGenerator.DialogListenerAlert... listener);

	public abstract void confirmDialog(int messageResource, DialogGenerator.DialogListenerConfirm listener);

	public abstract void inputDate(String content, DialogGenerator.DialogListenerInput listener);

	public abstract void confirmSelectImage();

	public abstract UtilDateTime getUtilDateTime();

	public abstract UtilExternalStore getUtilExternalStore();

	public abstract UtilImage getUtilImage();

	public abstract UtilString getUtilString();

	public abstract UtilTextSpan getUtilTextSpan();

	/**
	 * The default listener of an alert: the positive button just closes it.
	 */
	@Override
	public boolean onClickAlterPositive(View v) {
		return true;
	}

	/**
	 * Runs the task in parallel with the others (UtilAsyncTask).
	 */
	public <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
		UtilAsyncTask.executeAsyncTask(task, params);
	}

	public Handler getHandler() {
		return mHandler != null ? mHandler : (mHandler = new Handler(Looper.getMainLooper()));
	}

	/**
	 * Shows the dialog under the tag unless this activity is finishing or has saved its state, when
	 * a fragment transaction would fail; the dialog is then dropped.
	 */
	public void showDialogIfActive(String tag, DialogFragment dialogFragment) {
		FragmentManager fm = getSupportFragmentManager();
		if (isFinishing() || fm.isStateSaved()) {
			return;
		}
		dialogFragment.show(fm, tag);
	}

	/**
	 * Dismisses every dialog shown under the tag.
	 */
	public void dismissDialog(String tag) {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())) {
				((DialogFragment) fragment).dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * Asks for a reload at the next resume, e.g. after a result came back (onActivityResult runs
	 * before onResume).
	 */
	public void setResumeUpdateTypeCode(int code) {
		resumeUpdateTypeCode = code;
	}

	/**
	 * Gives the code set by setResumeUpdateTypeCode once, then 0, so that a reload runs only once.
	 */
	public int resumeUpdateTypeCode() {
		int code = resumeUpdateTypeCode;
		resumeUpdateTypeCode = 0;
		return code;
	}

	public UtilPermission getUtilPermission() {
		return mUtilPermission != null ? mUtilPermission : (mUtilPermission = new UtilPermission(this));
	}

	public void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void hideKeyboard() {
		hideKeyboard(getCurrentFocus());
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void sendBroadcastToast(String message) {
		MyToast.send(this, message);
	}

	/**
	 * Back twice within 2 seconds to leave: the first press only says so and gives false.
	 */
	public boolean confirmExitApplication() {
		long now = System.currentTimeMillis();
		if (now - timeBackPressed < 2000) {
			return true;
		}
		timeBackPressed = now;
		toast("再按一次退出程序");
		return false;
	}

	public int getDimenPixel(int dimenResource) {
		return getResources().getDimensionPixelSize(dimenResource);
	}

	/**
	 * A new file path in the image pool, for a photo or a cropped image.
	 */
	public String genImageNameCapturePathImagePool() {
		return getUtilExternalStore().getImagePoolPath(UUID.randomUUID().toString() + ".jpg");
	}

	/**
	 * Lets the camera take a photo into the file; the result comes back with request code 17424 and
	 * getImageNameCapture then gives the file.
	 */
	public void startActivityForImageCapture(String path) {
		imageNameCapture = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, 17424);
	}

	public String getImageNameCapture() {
		return imageNameCapture;
	}

	/**
	 * The file of an image picked from the gallery (request code 17417). A content Uri is copied into
	 * a new file of the image pool; null when it cannot be read.
	 */
	public String getConfirmSelectedImageFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = genImageNameCapturePathImagePool();
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = null;
			try {
				os = new FileOutputStream(path);
				new UtilFile().copyStream(is, os);
			} finally {
				is.close();
				if (os != null) {
					os.close();
				}
			}
			return path;
		} catch (Exception e) {
			Mylog.printStackTrace(e);
			return null;
		}
	}
}
