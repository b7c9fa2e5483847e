package com.pelnovel.pricelessbook;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnovel.pricelessbook.activity.ActivityInitializing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (run with mvn -B -q test -Dtest=AppStart): starts the stand-in server and
 * points the proxy settings at it, launches the manifest's launcher screen, grants the permissions it asks for,
 * runs past the start-up wait, then prints the screen that shows and writes a picture of it to
 * target/appstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void start() throws Exception {
        app.launch(ActivityInitializing.class);
        app.waitUntil(() -> app.dialog() != null || app.current.isFinishing());
        if (org.robolectric.Shadows.shadowOf(app.current).getLastRequestedPermission() != null) {
            app.grantRequestedPermissions();
        }
        if (app.current.isFinishing()) {
            app.follow();
            app.waitUntil(() -> true);
        }
        System.out.println("Screen: " + app.current.getClass().getName());
        System.out.println("Shows: " + app.texts());
        File png = new File("target/appstart.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(app).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Bitmap picture(AppDriver app) {
        View screen = app.current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = app.dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }
}
