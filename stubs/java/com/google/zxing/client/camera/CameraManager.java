package com.google.zxing.client.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the zxing client's CameraManager (a device: there is no camera here). What the
 * camera sees is the image file named by the system property {@code stub.camera.image}, decoded
 * with BitmapFactory: its preview frames are NV21 frames of that image's luminance, laid out as a
 * phone's camera sensor gives them while the phone is held upright, i.e. the image turned a
 * quarter counter-clockwise (width and height swapped). When the property is unset or the file
 * can't be decoded, the preview gives no frames.
 */
public final class CameraManager {

    private static final String PROPERTY_IMAGE = "stub.camera.image";

    /** Time between two preview frames. */
    private static final long FRAME_INTERVAL_MS = 100;
    /** Time a focus round takes. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1000;

    private static CameraManager cameraManager;

    private boolean open;
    private boolean previewing;
    private boolean light;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null)
            cameraManager = new CameraManager();
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera and takes the picture it sees.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
        frame = null;
        String path = System.getProperty(PROPERTY_IMAGE);
        Bitmap image = path != null ? BitmapFactory.decodeFile(path) : null;
        if (image == null)
            return;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        image.recycle();

        frameWidth = imageHeight;
        frameHeight = imageWidth;
        // the luminance plane, then the chroma plane of a grey picture
        frame = new byte[frameWidth * frameHeight * 3 / 2];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int p = pixels[x * imageWidth + imageWidth - 1 - y];
                frame[y * frameWidth + x] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
        }
        for (int i = frameWidth * frameHeight; i < frame.length; i++)
            frame[i] = (byte) 128;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
        light = false;
        frame = null;
    }

    public void startPreview() {
        previewing = open;
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * Turns the torch on or off.
     */
    public void setLight(boolean on) {
        light = open && on;
    }

    /**
     * Asks for the next preview frame: while previewing and when the camera sees a picture, the
     * handler gets the message {@code what} one frame interval later, with arg1 the frame's width,
     * arg2 its height and obj its NV21 bytes.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing && frame != null)
            handler.sendMessageDelayed(handler.obtainMessage(what, frameWidth, frameHeight, frame.clone()), FRAME_INTERVAL_MS);
    }

    /**
     * Asks for a focus round: while previewing, the handler gets the message {@code what} with obj
     * Boolean.TRUE (focused) when it ends.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (previewing)
            handler.sendMessageDelayed(handler.obtainMessage(what, Boolean.TRUE), AUTO_FOCUS_INTERVAL_MS);
    }
}
