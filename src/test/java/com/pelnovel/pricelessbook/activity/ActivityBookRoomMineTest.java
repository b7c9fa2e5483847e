package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J29: browsing my book room (new books apart, the others by category). */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineTest {

    AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void browseMyBookRoom() throws Exception {
        app.register("13800000003", "secret");
        app.signIn("13800000003", "secret");
        String token = BookData.token(app, "13800000003");
        app.post("app/baseUser/editBaseUserInfO", "token", token, "bookHomeName", "小书房");
        BookData.add(app, token, "9787020002207", "红楼梦");
        String novel = BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        BookData.add(app, token, "9787108009821", "万历十五年", "bookType", 21);
        app.post("app/bookDrift/setUpBookDrift", "token", token, "bookId", novel, "sexCondition", 3, "bookMoney", 0.0,
                "deadlineDay", 15, "deposit", 0.0, "buyMoney", -1.0);

        app.clickText("书房");
        app.settle();
        app.clickText("小书房");
        assertEquals(ActivityBookRoomMine.class, app.follow().getClass());
        app.settle();
        String texts = app.texts();
        assertTrue(texts, texts.contains("全部(3) | 新图书(1) | 文学(1) | 历史(1)"));
        assertTrue(texts, texts.contains("未分类 | 红楼梦 | 小说 | 百年孤独 | 分享中 | 中国史 | 万历十五年"));

        app.clickText("红楼梦");
        assertEquals(ActivityBookRoomMineNewBookZxingUpdate.class, app.follow().getClass());
        app.close();
        app.clickText("百年孤独");
        assertEquals(ActivityBookInformationMine.class, app.follow().getClass());
    }
}
