/*
 * Edits the book room's cover, name and address from 我的 → 设置 → 我的书房. Each change is checked on
 * screen and in the test server's Store.User for the account.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Editing my book room's settings (cover, name, address). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingBookRoomTest {

    /**
     * Holds the PNG file that the album pick hands back.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void editMyBookRoomSettings() throws Exception {
        app.register("13800000002", "secret");
        app.signIn("13800000002", "secret");
        Store.User user = app.server.store.userByPhone("13800000002");
        // Old values are set over HTTP so the screen has something to replace. The description is
        // never edited, so 旧简介 must survive.
        app.post("app/baseUser/editBaseUserInfO", "userId", user.id, "token", user.token, "bookHomeName", "旧书房", "bookHomeDesc", "旧简介",
                "bookHomeAddress", "旧地址");
        app.tab("我的");
        app.clickText("设置");
        app.follow();
        app.clickText("我的书房");
        assertEquals(ActivitySettingBookRoom.class, app.follow().getClass());
        app.waitForText("旧地址");

        app.clickText("书房封面");
        app.clickText("从相册选择");
        // Answers the album pick with a 30×30 PNG, as if the user had picked it.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(BookPictures.png(folder, 30, 30))));
        BookPictures.crop(app);
        // The cropped upload must be stored under the image key now kept in the user's roomImg.
        assertNotNull(app.server.store.images.get(user.roomImg));

        app.clickText("书房名称");
        app.type(R.id.id_1, "新书房");
        app.click(R.id.id_positive);
        app.waitForText("新书房");

        // Moves the device before the address screen opens, so the saved place becomes 31.2,
        // 121.5.
        app.at(31.2, 121.5);
        app.clickText("书房地址");
        app.follow();
        app.type(R.id.id_0, "新地址");
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.back();
        app.settle();

        assertTrue(app.texts().contains("新书房 | 书房简介 | 旧简介 | 书房地址 | 新地址"));
        // Reads the Store.User fetched at the start, so this assertion relies on the store
        // updating that same object.
        assertEquals("新书房 旧简介 新地址 31.2 121.5", user.roomName + " " + user.roomDesc + " " + user.roomAddress
                + " " + user.latitude + " " + user.longitude);
    }
}
