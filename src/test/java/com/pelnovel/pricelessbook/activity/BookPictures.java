package com.pelnovel.pricelessbook.activity;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Pictures the tests hand the app as the gallery or the camera would (a photo, a book's ISBN bar code), the crop. */
class BookPictures {

    /** A photo of the size, in PNG. */
    static File png(TemporaryFolder folder, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x * 255 / width << 16 | y * 255 / height << 8 | 0x80);
            }
        }
        return write(folder, image);
    }

    /** The EAN-13 bar code of the ISBN, black on white with a quiet zone, in PNG. */
    static File barcode(TemporaryFolder folder, String isbn) throws Exception {
        BitMatrix matrix = new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 400, 200,
                Collections.singletonMap(EncodeHintType.MARGIN, 30));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        return write(folder, image);
    }

    /** On the crop screen the app starts, the user takes the crop as it stands once the picture shows. */
    static void crop(AppDriver app) {
        app.follow();
        app.waitUntil(() -> app.current.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick()
                && app.current.isFinishing());
        app.back();
        app.settle();
    }

    /** The device has a camera with a flash (the scan screens ask the package manager); the scan beep is off. */
    static void camera(AppDriver app) {
        PreferenceManager.getDefaultSharedPreferences(app.application()).edit().putBoolean("preferences_play_beep", false).commit();
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.application().getPackageManager()).addSystemAvailableFeature(flash);
        shadowOf(app.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The camera of the scan screen sees the ISBN's bar code: the bar code is before it when its surface comes up. */
    static void scan(AppDriver app, TemporaryFolder folder, String isbn) throws Exception {
        System.setProperty("stub.camera.image", barcode(folder, isbn).getPath());
        SurfaceView view = app.view(R.id.zxing_surfaceview);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    private static File write(TemporaryFolder folder, BufferedImage image) throws IOException {
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }
}
