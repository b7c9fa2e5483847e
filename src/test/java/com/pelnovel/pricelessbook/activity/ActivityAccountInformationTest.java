/*
 * Each test registers a fresh user through the stub server, signs in, and opens the profile screen
 * by tapping the phone number on the 我的 tab. The tests then edit the profile through its dialogs.
 * Each one checks both the text the screen shows and the server's stored user record, which the
 * field user refers to, so assertions on it read what the server saved. The tests also cover
 * uploading a head image through the picker and crop screens, editing a name after the profile
 * failed to load, and opening the bound-phone screen.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

/** View and edit my profile from the Me tab; the phone bound to the account. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAccountInformationTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The server's own record of the registered user; its fields change as the app's requests are
     * handled.
     */
    Store.User user;

    @Before
    public void setUp() throws Exception {
        // Registration goes through the server's actions before the app starts, so sign-in finds
        // the user.
        app.register("13800000051", "secret51");
        user = app.server.store.userByPhone("13800000051");
        app.signIn("13800000051", "secret51");
        app.tab("我的");
        // Waits until the 我的 tab has loaded before tapping the phone number on it.
        app.waitForText("积分: 0");
        app.clickText("13800000051");
        assertEquals(ActivityAccountInformation.class, app.follow().getClass());
        // The user id showing means the profile answer from the server has been applied.
        app.waitForText(user.id);
    }

    @Test
    public void nameSexBirthdayAndSignatureAreSavedShownAndReachTheMeTab() throws Exception {
        app.clickText("姓名");
        // The padded input is saved and shown trimmed, as the exact match on user.name below
        // requires.
        app.type(R.id.id_1, "  书虫  ");
        app.click(R.id.id_positive);
        app.waitForText("书虫");

        app.clickText("性别");
        app.click(R.id.id_2);
        app.waitForText("女");

        app.clickText("出生日期");
        ((DatePicker) app.view(R.id.id_1)).updateDate(1990, Calendar.MAY, 1);
        app.click(R.id.id_positive);
        app.waitForText("1990年05月01日");

        app.clickText("个性签名");
        app.type(R.id.id_1, "爱读书");
        app.click(R.id.id_positive);
        app.waitForText("爱读书");

        Calendar birthday = Calendar.getInstance();
        // clear() zeroes the time fields, so the expected millis are local midnight of the chosen
        // date.
        birthday.clear();
        birthday.set(1990, Calendar.MAY, 1);
        assertEquals("书虫", user.name);
        assertEquals(Integer.valueOf(2), user.sex);
        assertEquals(Long.valueOf(birthday.getTimeInMillis()), user.birthday);
        assertEquals("爱读书", user.greeting);

        // Finishing and going back returns to the 我的 tab, which must show the new name.
        app.current.finish();
        app.back();
        app.waitForText("书虫");
    }

    @Test
    public void aPickedImageIsCroppedUploadedAndServedAsMyHeadImage() throws Exception {
        File picked = new File(app.application().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.clickText("头像");
        // The option with id_1 starts a picker for a result; answer hands back the picked file's
        // Uri.
        app.click(R.id.id_1);
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Activity crop = app.follow();
        // Waits for the dialog on the crop screen to close before tapping done.
        app.waitUntil(() -> app.dialog() == null);
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        app.waitUntil(crop::isFinishing);
        app.back();
        // The profile screen comes to the front again after the crop screen closes, and the upload
        // follows.
        app.resumed();

        app.waitUntil(() -> user.headImg != null);
        try (java.io.InputStream served = new java.net.URL("http://file.images.example:80" + user.headImg).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the served file is the
            // uploaded JPEG.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, served.readNBytes(2));
        }
        app.waitForToast("头像已更新");
    }

    @Test
    public void aNameCanBeChangedAfterTheProfileFailedToLoad() throws Exception {
        // Leaves the profile screen first, so the refusal registered next applies when it opens
        // again.
        app.current.finish();
        app.back();
        app.server.register("app/baseUser/getBaseUserById", call -> {
            // The refusal's text reaches the app as the toast waited for below.
            throw new StubServer.Refusal("服务器繁忙");
        });
        app.clickText("13800000051");
        app.follow();
        app.waitForToast("服务器繁忙");
        app.clickText("姓名");
        app.type(R.id.id_1, "书虫");
        app.click(R.id.id_positive);
        app.waitForText("书虫");
        assertEquals("书虫", user.name);
    }

    @Test
    public void theBoundPhoneIsShown() {
        app.clickText("手机号码");
        assertEquals(ActivityReBindPhone.class, app.follow().getClass());
        // Drops a leading back-button text, if present, before comparing the screen's texts.
        assertEquals("绑定手机 | 当前绑定手机 | 13800000051", app.texts().replaceFirst("^返回 \\| ", ""));
    }
}
