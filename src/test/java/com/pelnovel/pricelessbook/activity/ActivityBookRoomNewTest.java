/*
 * Drives the app through creating the signed-in user's book room, then checks what the stub server
 * stored. A new user registers and signs in, opens 晒书房 from the 书房 tab, and picks a generated
 * 40×30 PNG as the cover, which is then cropped. The address is set on a map screen opened at a
 * fixed location, and the name and description are filled in before saving. The final check joins
 * the five stored fields with spaces so one comparison covers them all. The cover id must also
 * resolve to a stored image.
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

/** Creating my book room (cover, name, description, address picked on the map). */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomNewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void createMyBookRoom() throws Exception {
        app.register("13800000001", "secret");
        app.signIn("13800000001", "secret");
        app.tab("书房");
        app.settle();
        app.clickText("晒书房");
        assertEquals(ActivityBookRoomNew.class, app.follow().getClass());
        app.settle();

        app.click(R.id.id_0);
        app.clickText("从相册选择");
        // Replies to the gallery request with RESULT_OK and the generated picture's file Uri as
        // its data.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(BookPictures.png(folder, 40, 30))));
        BookPictures.crop(app);

        // The location set here, 39.9 and 116.4, must come back as the saved room's latitude and
        // longitude at the end.
        app.at(39.9, 116.4);
        app.click(R.id.id_3);
        app.follow();
        app.type(R.id.id_0, "朝阳区读书路1号");
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.back();
        app.type(R.id.id_1, "小书房");
        app.type(R.id.id_2, "爱书的人来坐坐");
        app.clickText("保存");
        app.settle();

        assertEquals(ActivityBookRoomMine.class, app.follow().getClass());
        Store.User user = app.server.store.userByPhone("13800000001");
        assertEquals("小书房 爱书的人来坐坐 朝阳区读书路1号 39.9 116.4", user.roomName + " " + user.roomDesc + " "
                + user.roomAddress + " " + user.latitude + " " + user.longitude);
        assertNotNull(app.server.store.images.get(user.roomImg));
    }
}
