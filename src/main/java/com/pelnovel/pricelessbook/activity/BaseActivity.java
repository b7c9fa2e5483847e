/*
 * Base screen for the app's activities, giving them dependency injection, analytics hooks, slide
 * transitions, a set of modal dialogs and the book and app sharing flows. onCreate injects the
 * fields from the application's component before the superclass runs, and the lazy getters fall
 * back to fresh helper instances when a field is still null. Dialogs are built as DialogCustom or
 * BottomSheetDialog views, wrapped in DialogGeneratorFragment and shown by string tag through
 * showDialogIfActive; showLoading and dismissLoading pair up through the same tag. The two share
 * methods run an async request, fill fields on the background thread and then open a share sheet
 * on the main thread once the response succeeds.
 */
package com.pelnovel.pricelessbook.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.AppComponent;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.MyUtilDateTime;
import com.pelnovel.pricelessbook.util.MyUtilExternalStore;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilAPIQQ;
import com.pelnovel.pricelessbook.util.UtilAPIWeiXin;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.util.UtilEMMessage;
import com.pelnovel.pricelessbook.util.UtilImageLoader;
import com.pelnovel.pricelessbook.util.UtilString;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MySwipeBackActivity;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.EditText;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Bus;
import com.umeng.analytics.MobclickAgent;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilPermission;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.framework.view.ViewTopToolBar;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import javax.inject.Inject;

public class BaseActivity extends MySwipeBackActivity implements ViewTopToolBar.ViewTopToolBarOnclickEvent {
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	protected void onCreate(Bundle savedInstanceState) {
		// Injection has to happen before super.onCreate so that the @Inject fields below, such as
		// application, are set before any superclass or subclass code reads them.
		Application app = (Application) getApplication();
		app.getAppComponent().injectComponent(this);
		// Hands this activity to the application's own onCreate hook; onDestroy makes the matching
		// application.onDestroy call.
		app.onCreate(this);

		super.onCreate(savedInstanceState);

		// Hook for subclasses to inject their own members from the same component; the base
		// version is empty.
		injectComponent(app.getAppComponent());

		// Swipe-to-close is turned off and the orientation is fixed to portrait for every screen
		// built on this class unless a subclass changes it again.
		setSwipeBackEnable(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		application.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing is keyed by the runtime simple class name, so each subclass is
		// reported as its own page; onPause ends the same key.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	public void injectComponent(AppComponent appComponent) {
	}

	@Override
	public void startActivity(Class<?> cls, Bundle... bundle) {
		Intent intent = new Intent(getBaseContext(), cls);
		if (bundle.length > 0) {
			intent.putExtras(bundle[0]);
		}
		startActivity(intent);

		overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
	}

	@Override
	public void startActivity(Class<?> cls, int requestCode, Bundle... bundle) {
		Intent intent = new Intent(getBaseContext(), cls);
		if (bundle.length > 0) {
			intent.putExtras(bundle[0]);
		}
		startActivityForResult(intent, requestCode);

		overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
	}

	@Override
	public void toolbarTitleOnclick(View v) {
	}

	@Override
	public void toolbarBackOnclick(View v) {
		finish();
		overridePendingTransition(R.anim.set_push_right_in, R.anim.set_push_right_out);
	}

	@Override
	public void toolbarForwardOnclick(View v) {
	}

	@Override
	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * Reads the component from the application each time rather than caching it.
	 */
	public AppComponent getAppComponent() {
		Application app = (Application) getApplication();
		return app.getAppComponent();
	}

	/**
	 * Shows nothing for a successful response; failures go through toastResult.
	 */
	public void toastError(HttpResponse response) {
		if (response.isSuccess()) return;
		toastResult(response);
	}

	/**
	 * Same branching as toastResult: error code "400" opens an alert whose confirm returns to
	 * sign-in, and any other case shows a non-null message as a top toast.
	 */
	public void sendTop(HttpResponse response) {
		if ("400".equals(response.getErrorCode())) {
			alert(response.getMessage(), new DialogGenerator.DialogListenerAlert() {
				@Override
				public boolean onClickAlterPositive(View v) {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							application.exitAllActivity();
							startActivity(ActivitySignIn.class);
						}
					}, 200);

					return true;
				}
			});
		} else {
			if (response.getMessage() != null) {
				MyToast.sendTop(this, response.getMessage());
			}
		}
	}

	/**
	 * For error code "400" the user must confirm an alert; after a 200 ms delay every activity is
	 * closed and the sign-in screen is started. Returning true from the listener lets the alert
	 * dismiss itself. Any other code shows the message at the top only if it is non-null; a null
	 * message shows nothing.
	 */
	public void toastResult(HttpResponse response) {
		if ("400".equals(response.getErrorCode())) {
			alert(response.getMessage(), new DialogGenerator.DialogListenerAlert() {
				@Override
				public boolean onClickAlterPositive(View v) {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							application.exitAllActivity();
							startActivity(ActivitySignIn.class);
						}
					}, 200);

					return true;
				}
			});
		} else {
			if (response.getMessage() != null) {
				MyToast.sendTop(this, response.getMessage());
			}
		}
	}

	@Inject
	ImageLoader mImageLoader;

	/**
	 * Falls back to the shared ImageLoader singleton when injection left the field null, and keeps
	 * that instance afterwards.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader != null ? mImageLoader : (mImageLoader = ImageLoader.getInstance());
	}

	@Override
	public void alert(String message, DialogGenerator.DialogListenerAlert... listener) {
		alert(message, 220, 130, listener.length > 0 ? listener[0] : this);
	}

	@Override
	public void alert(String message, float width, float height, DialogGenerator.DialogListenerAlert... listener) {
		// The alert is not cancelable, so the positive button is the only way to close it.
		DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert, new LinearLayout(this), true);
		((TextView) view.findViewById(R.id.id_1)).setText(message);
		((TextView) view.findViewById(R.id.id_positive)).setOnClickListener(new MyOnClickListener<Object>(dialog, listener.length > 0 ? listener[0] : null) {
			@Override
			public void onClick(View v) {
				DialogCustom dialog = (DialogCustom) getInitParams(0);
				DialogGenerator.DialogListenerAlert listener = (DialogGenerator.DialogListenerAlert) getInitParams(1);
				// A listener that returns false keeps the dialog open; with no listener at all the
				// dialog simply dismisses.
				if (listener != null) {
					if (listener.onClickAlterPositive(v)) {
						dialog.dismiss();
					}
				} else {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(view);
		dialog.setCancelable(false);
		// The dialog is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
		int w = (int) ((getResources().getDisplayMetrics().widthPixels) * 8.0f / 10);
		dialog.setWidth(w);
		// Shown under the alert tag; confirmDialog reuses the same tag string.
		showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", DialogGeneratorFragment.newInstance(dialog));
	}

	@Override
	public void confirmDialog(int messageResource, DialogGenerator.DialogListenerConfirm listener) {
		// Both convenience overloads resolve the default positive and negative labels from
		// resources and delegate to the four-argument version.
		confirmDialog(getString(messageResource), getString(R.string.string_positive_dalvoro), getString(R.string.string_negative_dalvoro), listener);
	}

	public void confirmDialog(String message, DialogGenerator.DialogListenerConfirm listener) {
		confirmDialog(message, getString(R.string.string_positive_dalvoro), getString(R.string.string_negative_dalvoro), listener);
	}

	/**
	 * Each button reads the dialog and the listener back from its MyOnClickListener parameters by
	 * index 0 and 1. A null listener makes both buttons just dismiss; otherwise the dialog closes
	 * only when the matching listener callback returns true.
	 */
	public void confirmDialog(String message, String positive, String nagetive, DialogGenerator.DialogListenerConfirm listener) {
		DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, new LinearLayout(this), true);

		((TextView) view.findViewById(R.id.id_1)).setText(message);
		TextView tv1 = view.findViewById(R.id.id_positive);
		tv1.setText(positive);
		tv1.setOnClickListener(new MyOnClickListener<Object>(dialog, listener) {
			@Override
			public void onClick(View v) {
				DialogCustom dlg = (DialogCustom) getInitParams(0);
				DialogGenerator.DialogListenerConfirm ldr = (DialogGenerator.DialogListenerConfirm) getInitParams(1);
				if (ldr != null) {
					if (ldr.onClickConfirmPositive(v)) {
						dlg.dismiss();
					}
				} else {
					dlg.dismiss();
				}
			}
		});
		TextView tv2 = view.findViewById(R.id.id_nagetive);
		tv2.setText(nagetive);
		tv2.setOnClickListener(new MyOnClickListener<Object>(dialog, listener) {
			@Override
			public void onClick(View v) {
				DialogCustom dlg = (DialogCustom) getInitParams(0);
				DialogGenerator.DialogListenerConfirm ldr = (DialogGenerator.DialogListenerConfirm) getInitParams(1);

				if (ldr != null) {
					if (ldr.onClickConfirmNegative(v)) {
						dlg.dismiss();
					}
				} else {
					dlg.dismiss();
				}
			}
		});

		dialog.setContentView(view);
		// Not cancelable, so back or an outside tap cannot close it; one of the two buttons must
		// be pressed.
		dialog.setCancelable(false);
		dialog.setWidth((int) ((getResources().getDisplayMetrics().widthPixels) * 8.0f / 10));
		showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * Editable text dialog at 75% of screen width that can be cancelled. The positive button
	 * passes the trimmed content of the id_1 field to the first listener, and the dialog closes
	 * only if that call returns true; with no listener either button just dismisses.
	 */
	public void inputText(String content, DialogGenerator.DialogListenerInput... listener) {
		DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_text, new LinearLayout(this), true);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setWidth((int) ((getResources().getDisplayMetrics().widthPixels) * 7.5f / 10));

		final DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);

		TextView tv = view.findViewById(R.id.id_0);
		tv.setText(content);
		TextView tvPositive = view.findViewById(R.id.id_positive);
		tvPositive.setOnClickListener(new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				DialogCustom dialog = getInitParams(0);
				if (listener.length > 0) {
					// Looked up on the dialog at click time, so the text reflects what the user
					// typed.
					EditText t = dialog.findViewById(R.id.id_1);
					if (listener[0].onClickInputPositive(getInitParams(0), t.getText().toString().trim())) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		});
		TextView tvNagetive = view.findViewById(R.id.id_nagetive);
		tvNagetive.setOnClickListener(new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				if (listener.length > 0) {
					if (listener[0].onClickInputNegative(getInitParams(0))) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		});

		MyFontEditText edt = view.findViewById(R.id.id_1);
		// Once the dialog is visible the edit field takes focus and the soft keyboard opens, so
		// the user can type at once.
		dialog.setOnShowListener(new MyOnShowListener<MyFontEditText>(edt) {
			@Override
			public void onShow(DialogInterface dialog) {
				getInitParam(0).requestFocus();
				getUtilEditText().showSoftKeyboard(getInitParam(0));
			}
		});

		showDialogIfActive("com.dalvoro.framework.common.CONFIRM", dialogFragment);
	}

	/**
	 * Choice dialog with two option views and a cancel view. Each option's tag is passed as the
	 * positive result; with no listener every button just dismisses.
	 */
	public void selectSex(String content, DialogGenerator.DialogListenerInput... listener) {
		DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, new LinearLayout(this), true);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setWidth((int) ((getResources().getDisplayMetrics().widthPixels) * 7.5f / 10));

		final DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);
		TextView tv = view.findViewById(R.id.id_0);
		tv.setText(content);

		// both options report their view tag as the selected value
		MyOnClickListener<DialogCustom> itemOnclickListener = new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				DialogCustom dialog = getInitParams(0);
				if (listener.length > 0) {
					String rlt = (String) v.getTag();
					if (listener[0].onClickInputPositive(dialog, rlt)) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		};
		// The same listener instance serves both options, so only the tag tells them apart.
		view.findViewById(R.id.id_1).setOnClickListener(itemOnclickListener);
		view.findViewById(R.id.id_2).setOnClickListener(itemOnclickListener);

		View tvNagetive = view.findViewById(R.id.id_nagetive);
		tvNagetive.setOnClickListener(new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				if (listener.length > 0) {
					if (listener[0].onClickInputNegative(getInitParams(0))) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		});

		showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialogFragment);
	}

	@Override
	public void inputDate(String content, DialogGenerator.DialogListenerInput listener) {
		DialogCustom dialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_date, new LinearLayout(this), true);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setWidth((int) ((getResources().getDisplayMetrics().widthPixels) * 8.8f / 10));
		final DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);

		TextView tv = view.findViewById(R.id.id_0);
		tv.setText(content);

		view.findViewById(R.id.id_positive).setOnClickListener(new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					DatePicker t = getInitParams(0).findViewById(R.id.id_1);

					UtilDateTime mUtilDateTime = new UtilDateTime();
					Calendar calendar = mUtilDateTime.getCalendar();
					// DatePicker months are zero-based just like Calendar's, so they pass through
					// unchanged. Clearing hour, minute, second and millisecond gives the start of
					// the chosen day, and that epoch-millisecond value is what the listener
					// receives.
					calendar.set(t.getYear(), t.getMonth(), t.getDayOfMonth());
					calendar.set(Calendar.MILLISECOND, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.HOUR_OF_DAY, 0);

					if (listener.onClickInputPositive(getInitParams(0), calendar.getTimeInMillis())) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		});
		view.findViewById(R.id.id_nagetive).setOnClickListener(new MyOnClickListener<DialogCustom>(dialog) {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (listener.onClickInputNegative(getInitParams(0))) {
						getInitParams(0).dismiss();
					}
				} else {
					getInitParams(0).dismiss();
				}
			}
		});

		showDialogIfActive("com.dalvoro.framework.common.DIALOG", dialogFragment);
	}

	@Override
	public void confirmSelectImage() {
		BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_select_image, new LinearLayout(this), true);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		final DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);

		MyFontTextView tv1 = view.findViewById(R.id.id_0);
		// Custom button backgrounds are applied only when a positive resource id has been set;
		// otherwise the layout's own background stays.
		if (resBtBgSelectImagePositive > 0) {
			tv1.setBackgroundResource(resBtBgSelectImagePositive);
		}
		tv1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				// Captures to a freshly generated path in the image pool.
				startActivityForImageCapture(genImageNameCapturePathImagePool());
			}
		});

		MyFontTextView tv2 = view.findViewById(R.id.id_1);
		if (resBtBgSelectImagePositive > 0) {
			tv2.setBackgroundResource(resBtBgSelectImagePositive);
		}
		tv2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				final String title = getString(R.string.string_select_image);
				/* 取得相片后返回本画面 */
				startActivityForResult(Intent.createChooser(intent, title), 17417);
			}
		});

		MyFontTextView tvNagetive = view.findViewById(R.id.id_nagetive);
		if (resBtBgSelectImageNegative > 0) {
			tvNagetive.setBackgroundResource(resBtBgSelectImageNegative);
		}
		tvNagetive.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});

		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialogFragment);
	}

	@Inject
	MyUtilDateTime mMyUtilDateTime;

	@Override
	public MyUtilDateTime getUtilDateTime() {
		// Each getter below follows the same pattern: it returns the injected helper, or builds
		// one and stores it when injection left the field null, so later calls reuse that
		// instance.
		return mMyUtilDateTime != null ? mMyUtilDateTime : (mMyUtilDateTime = new MyUtilDateTime());
	}

	@Inject
	UtilSystemIntent mUtilSystemIntent;

	public UtilSystemIntent getUtilSystemIntent() {
		return mUtilSystemIntent != null ? mUtilSystemIntent : (mUtilSystemIntent = new UtilSystemIntent());
	}

	@Inject
	UtilImageLoader mUtilImageLoader;

	public UtilImageLoader getUtilImageLoader() {
		return mUtilImageLoader != null ? mUtilImageLoader : (mUtilImageLoader = new UtilImageLoader(this));
	}

	/**
	 * Not injected; created on first use by its getter.
	 */
	private UtilEMMessage mUtilEMMessage;

	public UtilEMMessage getUtilEMMessage() {
		return mUtilEMMessage != null ? mUtilEMMessage : (mUtilEMMessage = new UtilEMMessage(this));
	}

	@Inject
	MyUtilExternalStore mMyUtilExternalStore;

	@Override
	public UtilExternalStore getUtilExternalStore() {
		return mMyUtilExternalStore != null ? mMyUtilExternalStore : (mMyUtilExternalStore = new MyUtilExternalStore(this));
	}

	private UtilAPIWeiXin mUtilAPIWeiXin;

	/**
	 * The WeiXin helper is built and registered with the app id only once per activity; later
	 * calls reuse it.
	 */
	public UtilAPIWeiXin getUtilAPIWeiXin() {
		if (mUtilAPIWeiXin != null) return mUtilAPIWeiXin;
		mUtilAPIWeiXin = new UtilAPIWeiXin(getActivity(), null);
		mUtilAPIWeiXin.registerApp("YOUR_WEIXIN_APP_ID");
		return mUtilAPIWeiXin;
	}

	private UtilAPIQQ mUtilAPIQQ;

	public UtilAPIQQ getUtilAPIQQ() {
		if (mUtilAPIQQ != null) return mUtilAPIQQ;
		mUtilAPIQQ = new UtilAPIQQ(getActivity(), "YOUR_QQ_APP_ID");
		return mUtilAPIQQ;
	}

	@Inject
	UtilBus mUtilBus;

	public UtilBus getUtilBus() {
		// Builds the bus helper with the application and the injected handler when none was
		// injected.
		return mUtilBus != null ? mUtilBus : (mUtilBus = new UtilBus((Application) getApplication(), mHandler));
	}

	public void cropImage(String imagePath, final String destPath) {
		// Does nothing if either path is null. The crop screen is started from this activity, so
		// its result also arrives in onActivityResult.
		if (!(imagePath != null && destPath != null)) return;
		Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(destPath))).asSquare().start(this);
	}

	public void compressImage(String path) {
		// Default compression: 600 by 800 bounds, quality 90, JPEG.
		getUtilImage().compressImageFile(path, 600, 800, 90, Bitmap.CompressFormat.JPEG);
	}

	public void compressImage(String path, int width, int height, int quality) {
		getUtilImage().compressImageFile(path, width, height, quality, Bitmap.CompressFormat.JPEG);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.set_push_right_in, R.anim.set_push_right_out);
	}

	/**
	 * Full-screen, non-cancelable loading dialog sized to the display metrics; it stays until
	 * dismissLoading closes it by the same LOADING tag.
	 */
	public void showLoading() {
		DialogCustom dialog = new DialogCustom(this, R.style.styleDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_simple, new LinearLayout(this), true);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		dialog.setSize(dm.widthPixels, dm.heightPixels);

		showDialogIfActive("com.dalvoro.framework.common.LOADING", DialogGeneratorFragment.newInstance(dialog));
	}

	public void dismissLoading() {
		dismissDialog("com.dalvoro.framework.common.LOADING");
	}

	public void postDelay(Runnable runnable) {
		// Runs the task on the main handler after 500 ms.
		getHandler().postDelayed(runnable, 500);
	}

	public void postEnable(View view) {
		// Disables the view for 200 ms so that a quick second tap on it is ignored.
		view.setEnabled(false);
		getHandler().postDelayed(new MyRunnable<View>(view){
			@Override
			public void run() {
				getInitParams(0).setEnabled(true);
			}
		}, 200);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Inject
	Application application;
	@Inject
	Handler mHandler;
	@Inject
	Bus bus;
	@Inject
	MyUtilBitmap mUtilBitmap;
	@Inject
	UtilEditText mUtilEditText;
	@Inject
	UtilString mUtilString;
	@Inject
	UtilTextSpan mUtilTextSpan;
	@Inject
	UtilImage mUtilImage;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	UtilUniversalImageLoader mUtilUniversalImageloader;
	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	private UtilPermission mUtilPermission;

	public Account getAccount() throws ExceptionAccount {
		return ((Application) getApplication()).getAccount();
	}

	/**
	 * A null id, or an ExceptionAccount from reading the account, both count as not the current
	 * user.
	 */
	public boolean isCurrentAccountId(String userId) {
		if (userId == null) return false;

		boolean rlt = false;
		try {
			rlt = ((Application) getApplication()).getAccount().getId().equals(userId);
		} catch (ExceptionAccount exceptionAccount) {
			rlt = false;
		}
		return rlt;
	}

	/**
	 * OnShowListener that keeps the constructor arguments so an anonymous subclass can read them
	 * by index; an index beyond the arguments given throws.
	 */
	private abstract class MyOnShowListener<T> implements DialogInterface.OnShowListener {
		private T[] params;

		public MyOnShowListener(T... params) {
			this.params = params;
		}

		public T getInitParam(int index) {
			return params[index];
		}
	}

	@Override
	public UtilImage getUtilImage() {
		return mUtilImage != null ? mUtilImage : (mUtilImage = new UtilImage());
	}

	@Override
	public UtilString getUtilString() {
		return mUtilString != null ? mUtilString : (mUtilString = new UtilString(this));
	}

	public MyUtilBitmap getUtilBitmap() {
		return mUtilBitmap != null ? mUtilBitmap : (mUtilBitmap = new MyUtilBitmap(this));
	}

	@Override
	public UtilTextSpan getUtilTextSpan() {
		return mUtilTextSpan != null ? mUtilTextSpan : (mUtilTextSpan = new UtilTextSpan());
	}

	public UtilEditText getUtilEditText() {
		return mUtilEditText != null ? mUtilEditText : (mUtilEditText = new UtilEditText());
	}

	/**
	 * Unlike the other getters there is no fallback here: it returns the injected field as it is.
	 */
	public JSONSerializer getJSONSerializer() {
		return mJSONSerializer;
	}

	public MyUtilUseShareProperty getUtilUseShareProperty() {
		return mMyUtilUseShareProperty != null ? mMyUtilUseShareProperty : (mMyUtilUseShareProperty = new MyUtilUseShareProperty(this));
	}

	/**
	 * Decodes the file at a reduced sample size and scales it. With crop false the result fits
	 * inside width x height keeping its aspect ratio; with crop true it first fills the box and
	 * then cuts the centre. Any exception is printed and yields null, as does a file that cannot
	 * be decoded.
	 */
	public Bitmap extractThumbNail(String path, int height, int width, boolean crop) {

		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			Bitmap tmp = BitmapFactory.decodeFile(path, options);
			if (tmp != null) {
				tmp.recycle();
			}

			double s1 = 1.0 * options.outHeight / height;
			double s2 = 1.0 * options.outWidth / width;
			// s1 and s2 are how many times the source exceeds the target in each dimension.
			// Fitting uses the larger ratio and cropping the smaller one; e.g. a 1200 x 900 source
			// into 128 x 128 gives s1 7.03, s2 9.375, so fitting picks 9.
			options.inSampleSize = (int) (crop ? s1 > s2 ? s2 : s1 : s1 < s2 ? s2 : s1);
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}
			// Raises the sample size until pixels divided by sample size is at most 65536; for the
			// 1200 x 900 case 1080000/16 is 67500, still too many, so it stops at 17.
			while (options.outHeight * options.outWidth / options.inSampleSize > 65536) {
				options.inSampleSize++;
			}
			// v1 is the target height and v2 the target width. Fitting the 1200 x 900 source gives
			// 96 high by 128 wide; cropping it gives 128 high by 170 wide.
			int v1, v2;
			if (crop) {
				if (s1 > s2) {
					v1 = (int) (1.0 * width * options.outHeight / options.outWidth);
					v2 = width;
				} else {
					v1 = height;
					v2 = (int) (1.0 * height * options.outWidth / options.outHeight);
				}
			} else {
				if (s1 < s2) {
					v1 = (int) (1.0 * width * options.outHeight / options.outWidth);
					v2 = width;
				} else {
					v1 = height;
					v2 = (int) (1.0 * height * options.outWidth / options.outHeight);
				}
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// Scaling may return the same bitmap; the original is recycled only when a new one was
			// made.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, v2, v1, true);
			if (scaledBitmap != null && scaledBitmap != bitmap) {
				bitmap.recycle();
				bitmap = scaledBitmap;
			}

			if (crop) {
				// Subtraction binds tighter than the shift, so each offset is half the excess; for
				// the 170 x 128 crop case that is x 21 and y 0, giving the centred 128 x 128
				// region.
				scaledBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - width >> 1, bitmap.getHeight() - height >> 1, width, height);
				if (scaledBitmap != null && scaledBitmap != bitmap) {
					bitmap.recycle();
					bitmap = scaledBitmap;
				}
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads a share icon and returns its thumbnail, which fits within 128x128 without
	 * cropping. Any status other than 200 gives null, and sharing goes on without a thumbnail.
	 * Both share methods write to this same cache file, so each download replaces the last one.
	 */
	Bitmap downloadShareThumbNail(String shareIconUrl) throws Exception {
		String dest = getUtilExternalStore().getImagePoolPath("cache_file.tmp");
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(shareIconUrl).openConnection();
		try {
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = urlConnection.getInputStream();
			try {
				// The output stream is closed before the input stream, and the connection is
				// disconnected last in the outer finally, even when the copy fails.
				OutputStream os = new FileOutputStream(new File(dest));
				try {
					new UtilFile().copyStream(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			return extractThumbNail(dest, 128, 128, false);
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Fetches the share text, cover and link for this book under the current account, then shows
	 * the share sheet. The fields of the task are written in doInBackground and read only after
	 * onPostExecute, on the main thread.
	 */
	public void shareBookToMyFriends(String bookId) {
		executeAsyncTask(new RequestAsyncTaskDialog(getActivity()) {
			String title;
			String description;
			String shareIconUrl;
			String shareUrl;

			String appName = getResources().getString(R.string.app_name);
			Bitmap bitmap;

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {
				super.onPostExecute(httpResponse);
				// A failed response, including a failed thumbnail download, leaves the sheet
				// unshown.
				if (!httpResponse.isSuccess()) return;

				// The sheet is built 200 ms after the response has been handled by the superclass.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final BottomSheetDialog dialog = new BottomSheetDialog(BaseActivity.this, R.style.Material_App_BottomSheetDialog);
						final View contentView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.dialog_alert_share, new LinearLayout(BaseActivity.this), true);
						dialog.setContentView(contentView);
						dialog.setCancelable(true);

						DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);

						// weixin send web page
						contentView.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								// The timeline flag is on the shared WeiXin helper, so it has to
								// be set on every send: false here, true for the second WeiXin
								// button.
								getUtilAPIWeiXin().setTimelineSupport(false);
								getUtilAPIWeiXin().sendWebPage(shareUrl, title, description, bitmap);

								getInitParams(0).dismiss();
							}
						});
						contentView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								// QQ receives the icon URL instead of the downloaded bitmap, so it
								// still works when the thumbnail is null.
								getUtilAPIQQ().sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);

								getInitParams(0).dismiss();
							}
						});
						contentView.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getUtilAPIWeiXin().setTimelineSupport(true);
								getUtilAPIWeiXin().sendWebPage(shareUrl, title, description, bitmap);

								getInitParams(0).dismiss();
							}
						});
						contentView.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								// SMS sends only the description text, with null passed as the
								// recipient argument.
								getUtilSystemIntent().sendSMS(BaseActivity.this, null, description);

								getInitParams(0).dismiss();
							}
						});
						contentView.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getInitParams(0).dismiss();
							}
						});

						showDialogIfActive("com.dalvoro.framework.common.SHARE", dialogFragment);
					}
				}, 200);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon common = new RequestCommon(getActivity());
				try {
					// getAccount throws when there is no account; that lands in the outer catch
					// and becomes an exception response.
					HttpResponse response = common.getShareBookInfo(getAccount().getId(), bookId);
					if (response.isSuccess()) {
						title = "飘流书--免费借书 出租书平台";
						description = response.getJsonData().getString("message");
						// Description, cover and link are read from the response JSON; the cover
						// is wrapped into a full image URL before it is downloaded.
						shareIconUrl = Util.wrapImageUrl(response.getJsonData().getString("bookCover"));
						shareUrl = response.getJsonData().getString("url");

						if (shareIconUrl != null) {
							try {
								bitmap = downloadShareThumbNail(shareIconUrl);
							} catch (Exception e) {
								e.printStackTrace();
								// Thumbnail download failure replaces the successful server
								// response, so the share sheet is not shown.
								return HttpResponse.createException(e);
							}
						}
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

		}, new String[0]);
	}

	/**
	 * Shares the app itself using fixed title, text and link, with the user's avatar as the icon.
	 * No server request is made; only the avatar download can fail.
	 */
	public void shareAppToMyFriends() {
		executeAsyncTask(new RequestAsyncTaskDialog(getActivity()) {
			String title;
			String description;
			String shareIconUrl;
			String shareUrl;

			String appName = getResources().getString(R.string.app_name);
			Bitmap bitmap;

			@Override
			protected void onPostExecute(HttpResponse httpResponse) {
				super.onPostExecute(httpResponse);
				if (!httpResponse.isSuccess()) return;

				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final BottomSheetDialog dialog = new BottomSheetDialog(BaseActivity.this, R.style.Material_App_BottomSheetDialog);
						final View contentView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.dialog_alert_share, new LinearLayout(BaseActivity.this), true);
						dialog.setContentView(contentView);
						dialog.setCancelable(true);

						DialogFragment dialogFragment = DialogGeneratorFragment.newInstance(dialog);

						// weixin send web page
						contentView.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								// Here each button dismisses the sheet first and sends through
								// postDelay, 500 ms later, rather than sending right away as the
								// book share does.
								getInitParams(0).dismiss();

								postDelay(new Runnable() {
									@Override
									public void run() {
										getUtilAPIWeiXin().setTimelineSupport(false);
										getUtilAPIWeiXin().sendWebPage(shareUrl, title, description, bitmap);
									}
								});
							}
						});
						contentView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getInitParams(0).dismiss();

								postDelay(new Runnable() {
									@Override
									public void run() {
										getUtilAPIQQ().sendWebPageToQQ(shareUrl, title, description, shareIconUrl, appName, 0);
									}
								});
							}
						});
						contentView.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getInitParams(0).dismiss();

								postDelay(new Runnable() {
									@Override
									public void run() {
										getUtilAPIWeiXin().setTimelineSupport(true);
										getUtilAPIWeiXin().sendWebPage(shareUrl, title, description, bitmap);
									}
								});
							}
						});
						contentView.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getInitParams(0).dismiss();

								postDelay(new Runnable() {
									@Override
									public void run() {
										getUtilSystemIntent().sendSMS(BaseActivity.this, null, description);
									}
								});
							}
						});
						contentView.findViewById(R.id.id_4).setOnClickListener(new MyOnClickListener<BottomSheetDialog>(dialog) {
							@Override
							public void onClick(View v) {
								getInitParams(0).dismiss();
							}
						});

						showDialogIfActive("com.dalvoro.framework.common.SHARE", dialogFragment);
					}
				}, 200);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestAccount service = new RequestAccount(getActivity());

				try {
					title = "飘流书--免费借书 出租书平台";
					description = "我在飘流书有一个书房快来一起阅读吧 http://www.bookshare.example";
					// Like the book share, this reads the account, so a signed-out user gets an
					// exception response. Without an avatar there is no icon to download.
					shareIconUrl = getAccount().getHeader() == null ? null : Util.wrapImageUrl(getAccount().getHeader());
					shareUrl = "http://www.bookshare.example";

					if (shareIconUrl != null) {
						try {
							bitmap = downloadShareThumbNail(shareIconUrl);
						} catch (Exception e) {
							e.printStackTrace();
							return HttpResponse.createException(e);
						}
					}

					// A locally built success response lets onPostExecute open the share sheet.
					return new HttpResponse(true, "");
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
		}, new String[0]);
	}
}
