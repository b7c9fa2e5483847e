/*
 * Tests the user profile screens. In the first test, a second user created by BookData gets
 * profile fields and a room with one book through server calls, and is then befriended. Opening
 * that user from the friend list shows their sex, signature, room and address. The room name opens
 * their room with the book, and the address opens a map screen that carries the room's latitude.
 * In the second test, a user who has only sent a request is opened from 新的朋友, and the rows for the
 * missing books and address show notices instead.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user's profile, from my friends (ActivityFriendInformation) and from a friend request
 * (ActivityFriendInformationBase), and the way to their room and its place on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendInformationTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000581", "secret");
    }

    @Test
    public void aFriendsProfileLeadsToTheirRoomAndItsPlace() throws Exception {
        String token = BookData.user(app, "13900000582");
        String friend = app.server.store.userByPhone("13900000582").id;
        // sex 2 shows as (女) on the profile, and the latitude 39.98 posted here is what the map
        // screen must receive.
        BookData.ok(app.post("app/baseUser/editBaseUserInfO", "userId", friend, "token", token, "sex", 2, "greeting", "爱读书",
                "bookHomeName", "书香斋", "bookHomeAddress", "北京市海淀区", "longitude", 116.3, "latitude", 39.98));
        BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        ActivityContactTest.befriend(app, "13900000581", "secret", "13900000582", "secret");
        app.signIn("13900000581", "secret");
        ActivityContactTest.openFriends(app);
        app.clickText("13900000582");
        app.follow();

        app.waitForText("ID | " + friend);
        assertTrue(app.texts(), app.texts().contains("13900000582 | (女) | 积分: 0 | ID | " + friend
                + " | 签名 | 爱读书 | 书房 | 书香斋 | 书房地址 | 北京市海淀区"));
        app.clickText("书香斋");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
        app.waitForText("百年孤独");
        app.back();
        app.clickText("北京市海淀区");
        assertEquals(ActivityBaiduMapMaskLocation.class, app.follow().getClass());
        app.waitForText("北京市海淀区");
        // The intent extra under this key holds the latitude, compared with 39.98 within 1e-9.
        assertEquals(39.98, app.current.getIntent().getDoubleExtra("com.dalvoro.framework.common.PARAM_0", 0), 1e-9);
    }

    @Test
    public void aProfileWithoutBooksOrAddressTellsSoInsteadOfOpeningThem() throws Exception {
        app.register("13900000583", "secret");
        app.post("app/friend/applyAddFriend", "friendUserId", app.server.store.userByPhone("13900000581").id,
                "remark", "我是新书友", "token", app.token("13900000583", "secret"));
        app.signIn("13900000581", "secret");
        ActivityContactTest.openFriends(app);
        app.clickText("新的朋友");
        app.follow();
        app.clickText("我是新书友");
        assertEquals(ActivityFriendInformationBase.class, app.follow().getClass());
        app.waitForText("ID | " + app.server.store.userByPhone("13900000583").id);

        app.clickText("书房");
        app.waitForText("TA的书房还没有藏书");
        // Closes the first notice before tapping the address row.
        app.click(R.id.id_positive);
        app.clickText("书房地址");
        app.waitForText("TA还没有上传书房地址");
    }
}
