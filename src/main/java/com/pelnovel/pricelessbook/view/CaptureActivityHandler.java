package com.pelnovel.pricelessbook.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Drives the scan of a MyViewBarcodeCapture: it asks the CameraManager for preview frames and auto
 * focus, decodes each frame with zxing on a worker thread and hands the first bar code found to
 * MyViewBarcodeCapture.handleDecode. A frame without a bar code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	/** PREVIEW: frames are being decoded; SUCCESS: idle after a result or a stop; DONE: quit. */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MyViewBarcodeCapture view;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private State state;
	private boolean autoFocus;

	public CaptureActivityHandler(MyViewBarcodeCapture view) {
		super(Looper.getMainLooper());
		this.view = view;

		// A book's ISBN is an EAN-13; the other retail codes are read as well.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// Idle until restartPreviewAndDecode asks for the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case AUTO_FOCUS:
				// Focusing goes on, one request after the other, while frames are being decoded.
				if (autoFocus && state == State.PREVIEW) {
					CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
				}
				break;
			case DECODE_SUCCEEDED:
				// A result that arrives after stopDecode or quitSynchronously is dropped.
				if (state != State.PREVIEW) {
					break;
				}
				state = State.SUCCESS;
				Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
				view.handleDecode((Result) message.obj, barcode);
				break;
			case DECODE_FAILED:
				if (state == State.PREVIEW) {
					CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
				}
				break;
		}
	}

	/**
	 * Runs on the decode thread. The preview frame is NV21: its first width * height bytes are the
	 * luminance plane, which is all zxing reads.
	 */
	private void decode(byte[] data, int width, int height) {
		// The camera gives landscape frames while the screen stays portrait, so the plane is turned a
		// quarter clockwise to lay the bar code's lines across the rows that the readers scan.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[y * width + x];
			}
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);

		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No bar code in this frame.
		} finally {
			reader.reset();
		}

		if (result == null) {
			sendEmptyMessage(DECODE_FAILED);
			return;
		}
		Message message = obtainMessage(DECODE_SUCCEEDED, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.setData(bundle);
		message.sendToTarget();
	}

	public void requestAutoFocus() {
		autoFocus = true;
		if (state != State.DONE) {
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		}
	}

	public void stopAutoFocus() {
		autoFocus = false;
		removeMessages(AUTO_FOCUS);
	}

	/**
	 * Starts decoding frames again after a result or a stopDecode.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void stopDecode() {
		if (state == State.PREVIEW) {
			state = State.SUCCESS;
		}
		decodeHandler.removeMessages(DECODE);
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Stops the preview and waits for the decode thread to end, so that no frame is decoded once the
	 * camera is closed.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		autoFocus = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Go on closing.
		}
		removeMessages(AUTO_FOCUS);
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
