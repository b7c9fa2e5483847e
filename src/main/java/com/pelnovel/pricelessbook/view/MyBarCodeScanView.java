package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the camera preview while scanning: it dims everything outside a centred scan
 * frame, draws the frame's corners and moves a laser line down the frame.
 */
public class MyBarCodeScanView extends View {
	private static final long ANIMATION_DELAY = 20L;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int laserTop;

	public MyBarCodeScanView(Context context) {
		super(context);
	}

	public MyBarCodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyBarCodeScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A wide frame, as a book's ISBN bar code is wider than high: 3/4 of the width, half as high.
		int width = w * 3 / 4;
		int height = Math.min(width / 2, h);
		int left = (w - width) / 2;
		int top = (h - height) / 2;
		frame.set(left, top, left + width, top + height);
		laserTop = frame.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (frame.isEmpty())
			return;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);

		// The four corners of the frame.
		int corner = frame.width() / 10;
		int thick = 6;
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// The laser line starts again at the top once it reaches the bottom.
		laserTop += LASER_STEP;
		if (laserTop >= frame.bottom - 2)
			laserTop = frame.top;
		paint.setColor(Color.RED);
		canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + 2, paint);

		// Only the frame is redrawn for the next step of the line.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
