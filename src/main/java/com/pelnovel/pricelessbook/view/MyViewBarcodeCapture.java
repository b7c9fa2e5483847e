/*
 * A FrameLayout that shows a camera preview surface with a scan overlay and reads book barcodes
 * through ZXing's CameraManager. The host activity must call initCameraView first, which stores
 * the activity and callback, initialises the camera manager and decides torch support, and then
 * forward onResume, onPause and onDestroy. onResume opens the camera once the surface exists,
 * either at once or from surfaceCreated, and creates a CaptureActivityHandler that drives focus
 * and decoding. A decoded result comes back through handleDecode, which beeps or vibrates as the
 * preferences allow and passes the text to the ScanSuccessCallBack.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.camera.CameraManager;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.util.MyToast;
import com.dalvoro.framework.common.Mylog;

import java.io.IOException;

public class MyViewBarcodeCapture  extends FrameLayout implements View.OnTouchListener, View.OnClickListener,
	SurfaceHolder.Callback{

	Context mContext;
	public final static String TAG = "MyViewBarcodeCapture";
	private FrameLayout mask;
	private SurfaceView surfaceView;
	private ImageButton mScanTorch;
	private CaptureActivityHandler mCaptureActivityHandler;
	/**
	 * Set true only by initCameraView, when a camera flash feature is listed and the model check
	 * does not match, and it gates every torch toggle.
	 */
	private boolean isSurportLight;
	/**
	 * Torch state as the view tracks it; it reaches the camera through mCm.setLight only in
	 * setFlashlightMode.
	 */
	private boolean bFlashOn;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private CameraManager mCm;
	private boolean playBeep;
	private boolean vibrate;
	private Result lastResult;
	private MyBarCodeScanView mBarScanView;
	private BaseActivity baseActivity;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private MediaPlayer mediaPlayer;
	
	private ScanSuccessCallBack classBack;

	/**
	 * Only inflates here; child views are looked up in onFinishInflate, once the inflated children
	 * are attached.
	 */
	public MyViewBarcodeCapture(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.my_view_barcode_capture, this);
	}
	
	public void setTextHint(String text){
		TextView zxing_scan_tip = (TextView)this.findViewById( R.id.zxing_scan_tip );
		zxing_scan_tip.setText(text);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * When the device lacks a camera flash the torch button is hidden, but its click listener is
	 * still attached.
	 */
	private void init() {
		bFlashOn = false;
		surfaceView = (SurfaceView)findViewById(R.id.zxing_surfaceview);
		mBarScanView = (MyBarCodeScanView)this.findViewById(R.id.zxing_barCodeScan);
		
		if( !mContext.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH) ){
			this.findViewById(R.id.zxing_flashlight).setVisibility(View.GONE);
		}
		mScanTorch = (ImageButton)this.findViewById(R.id.zxing_flashlight);
		mask = (FrameLayout)this.findViewById(R.id.zxing_mask);
		// onTouch returns true for the mask, so touches on it are consumed and do not reach views
		// beneath.
		mask.setOnTouchListener(this);
		mScanTorch.setOnClickListener(this);
	}
	
	/**
	 * Must run before onResume, because onResume reads preferences through baseActivity and
	 * initCamera relies on CameraManager.get().
	 */
	public void initCameraView(BaseActivity baseActivity , ScanSuccessCallBack classBack ) {
		this.baseActivity = baseActivity;
		this.classBack = classBack;
		CameraManager.init( baseActivity.getApplication() );
		setCameraManager( CameraManager.get() );
		lastResult = null;
		hasSurface = false;
		setTextHint("扫描图书ISBN码...");
		boolean hasFlash = false;

		for( FeatureInfo f : baseActivity.getPackageManager().getSystemAvailableFeatures()){
			if( PackageManager.FEATURE_CAMERA_FLASH.equals( f.name ) ){
				hasFlash = true;
			}
		}
		if( hasFlash && !isNexusOne() ){
			setIsSupportLight( true );
		}
	}

	/**
	 * Resets only the flag and the icon; mCm.setLight is not called here.
	 */
	public void onUserLeaveHint(){
		setIsFlashOn(false);
		mScanTorch.setImageResource(R.drawable.scan_flashlight);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if( id == R.id.zxing_flashlight ){
			setFlashlightMode();
		}
	}

	public void setIsSupportLight(boolean isSurportLight) {
		this.isSurportLight = isSurportLight;
	}
	
	public void setIsFlashOn(boolean bFlashOn) {
		this.bFlashOn = bFlashOn;
	}

	/**
	 * Without torch support a press hides the button. Otherwise the state flips, for example from
	 * off to on, which shows scan_flashlight_effect and calls setLight(true).
	 */
	public void setFlashlightMode() {
		if (!isSurportLight) {
			mScanTorch.setVisibility(View.GONE);
		} else {
			bFlashOn = !bFlashOn;
			if( bFlashOn ){
				mScanTorch.setImageResource(R.drawable.scan_flashlight_effect);
			}else{
				mScanTorch.setImageResource(R.drawable.scan_flashlight);
			}
			mCm.setLight(bFlashOn);
		}
	}
	
	public void onPause() {
		if (mCaptureActivityHandler != null) {
			// Quitting the handler before closeDriver stops decoding before the camera is
			// released. Clearing the reference makes initCamera build a fresh handler on the next
			// resume.
			mCaptureActivityHandler.quitSynchronously();
			mCaptureActivityHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	public void onDestroy() {
		// If onPause already cleared the handler, stopScan does nothing and only the media player
		// is released.
		stopScan();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void onResume() {
		resetStatusView();
		SurfaceHolder holder = surfaceView.getHolder();
		// The surface may survive a pause, in which case the camera opens now. Otherwise
		// surfaceCreated opens it later.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback( this );
		}
		resetStatusView();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseActivity);
		playBeep = prefs.getBoolean("preferences_play_beep", true);
		if (playBeep) {
			AudioManager audioService = (AudioManager)baseActivity.getSystemService(Context.AUDIO_SERVICE);
			// Any ringer mode other than normal, such as silent or vibrate, turns the beep off
			// even when the preference is on.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
		}
		vibrate = prefs.getBoolean("preferences_vibrate", false);
		initBeepSound();
	}
	
	/**
	 * 初始化摄像机
	 * @param holder 
	 */
	private void initCamera(SurfaceHolder holder) {
		// If opening the driver throws an IOException or RuntimeException, a toast is shown, the
		// activity finishes and no handler is created.
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException ioe) {
			Mylog.printStackTrace(ioe);
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			Mylog.printStackTrace(e);
			displayFrameworkBugMessageAndExit();
			return;
		}
		// An existing handler is reused, so repeated opens do not stack handlers.
		if (mCaptureActivityHandler == null) {
			mCaptureActivityHandler = new CaptureActivityHandler(this);
		}
		restartScan();
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) baseActivity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * Creates the beep MediaPlayer in advance so that the sound can be triggered with the least latency possible.
	 */
	private void initBeepSound() {
		// Builds the player only once. If prepare fails it is set back to null, so
		// playBeepSoundAndVibrate skips the sound and the next onResume tries again.
		if (playBeep && mediaPlayer == null) {
			// Volume keys adjust the music stream, which the beep plays on.
			baseActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				Mylog.printStackTrace(e);
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Decoding is not restarted here; a new scan needs restartScan. The callback gets only the
	 * text and a null bitmap.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		lastResult = result;
		playBeepSoundAndVibrate();
		classBack.scanningSuccess( lastResult.getText() , null );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 蜂鸣事件
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the player so that the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera is closed in onPause.
		hasSurface = false;
	}

	private boolean isNexusOne() {
		return Build.MODEL.contains("Nexus One");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return view.getId() == R.id.zxing_mask;
	}

	private void displayFrameworkBugMessageAndExit() {
		MyToast.send( baseActivity , "扫描ISBN遇到错误请重试!" );
		baseActivity.finish();
	}
	
	public void setCameraManager( CameraManager mCm ) {
		this.mCm = mCm;
	}

	public void stopScan(){
		if (mCaptureActivityHandler != null) {
			// Stops focus and decoding but leaves the camera driver open.
			mCaptureActivityHandler.stopAutoFocus();
			mCaptureActivityHandler.stopDecode();
		}
	}
	
	public void restartScan() {
		if (mCaptureActivityHandler != null) {
			// Does nothing until initCamera has created the handler.
			mBarScanView.setVisibility(View.VISIBLE);
			mCaptureActivityHandler.requestAutoFocus();
			mCaptureActivityHandler.restartPreviewAndDecode();
		}
	}
	
	private void resetStatusView(){
		lastResult = null;
	}
	
	@Override
	public Handler getHandler() {
		return mCaptureActivityHandler;
	}
	
	/*
	 * 成功回调事件
	 */
	public interface ScanSuccessCallBack {
		public void scanningSuccess( String scanningResult , Bitmap barcode) ;
	}
}
