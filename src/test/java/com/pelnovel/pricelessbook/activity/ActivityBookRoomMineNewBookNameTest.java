package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J33: adding a book found by its title; the same ISBN twice in one room. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineNewBookNameTest {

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
    public void addABookFoundByItsTitleOnce() throws Exception {
        BookData.add(app, BookData.user(app, "13800000061"), "9787020002207", "红楼梦", "bookAuthor", "曹雪芹");
        String token = BookData.signIn(app, "13800000006");
        BookData.openMyRoom(app);
        app.clickText("添加书籍");
        app.clickText("按书名添加");
        assertEquals(ActivityBookRoomMineNewBookName.class, app.follow().getClass());

        app.type(R.id.id_1, "红楼");
        app.clickText("搜索");
        app.settle();
        app.clickText("添加");
        app.waitForToast("图书已添加到书房");
        assertEquals("9787020002207", BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "红楼梦").getJSONObject(0).getString("bookIsbn"));

        app.clickText("添加");
        app.waitForToast("你的书房已有该书");
        assertEquals(1, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "红楼梦").length());
    }
}
