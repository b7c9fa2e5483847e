/*
 * A Robolectric test that floats a book with full details, opens its public detail page from the
 * nearby list, checks each field as shown, and adds it to the signed-in user's want-to-read list.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A book's public detail, and adding it to my want-to-read list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookInformationBaseTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void viewABooksDetailAndWantToReadIt() throws Exception {
        String[] owners = BookData.neighbours(app);
        // Each extra pair sets a field that the detail page shows.
        BookData.floating(app, owners[0], BookData.add(app, owners[0], "9787532751341", "挪威的森林", "bookAuthor", "村上春树",
                "bookPress", "上海译文出版社", "bookMoney", 25.5, "bookNumber", 280000, "bookSynopsis", "青春与失去", "bookType", 11));
        String token = BookData.signIn(app, "13800002200");
        app.clickText("挪威的森林");
        app.follow();
        app.clickText("查看图书详情");
        assertEquals(ActivityBookInformationBase.class, app.follow().getClass());
        app.waitForText("村上春树");
        // bookMoney 25.5 shows with two decimals as 25.50元; bookNumber is the word count 280000.
        assertTrue(app.texts(), app.texts().contains("挪威的森林 | ISBN | 9787532751341 | 作者 | 村上春树 | 定价 | 25.50元 | 字数 "
                + "| 280000 | 出版社 | 上海译文出版社"));
        // bookType 11 shows as the category 小说.
        assertTrue(app.texts(), app.texts().contains("分类 | 小说 | 简介 | 青春与失去"));

        app.clickText("加入阅读清单");
        app.waitForToast("已加入想读");
        // The server's want-to-read list for this token starts with the added title.
        assertEquals("挪威的森林", BookData.list(app, "app/wantRead/getMyBookWantRead", "myBookWantReadList", "token", token)
                .getJSONObject(0).getString("bookName"));
    }
}
