/*
 * Covers adding a catalogue book by part of its title, and the rule that an ISBN enters a room
 * once, whichever endpoint adds it. Books entered by other users make up the catalogue that search
 * and scan find.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Adding a book found by its title; an ISBN once in a room. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineNewBookNameTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void addABookFoundByItsTitleOnce() throws Exception {
        // Another user's copy puts 红楼梦 into the catalogue for the title search.
        BookData.add(app, BookData.user(app, "13800000061"), "9787020002207", "红楼梦", "bookAuthor", "曹雪芹");
        String token = BookData.signIn(app, "13800000006");
        BookData.openMyRoom(app);
        app.clickText("添加书籍");
        app.clickText("按书名添加");
        assertEquals(ActivityBookRoomMineNewBookName.class, app.follow().getClass());

        // A partial title, 红楼, is enough to find the book.
        app.type(R.id.id_1, "红楼");
        app.clickText("搜索");
        app.settle();
        app.clickText("添加");
        app.waitForToast("图书已添加到书房");
        assertEquals("9787020002207", BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "红楼梦").getJSONObject(0).getString("bookIsbn"));

        // Adding the same result again is refused, and the room still holds one copy.
        app.clickText("添加");
        app.waitForToast("你的书房已有该书");
        assertEquals(1, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "红楼梦").length());
    }

    @Test
    public void anIsbnStaysOnceInARoomWhicheverWayItIsAdded() throws Exception {
        String other = BookData.user(app, "13800000062");
        BookData.add(app, other, "9787020002207", "红楼梦");
        BookData.add(app, other, "9787544253994", "百年孤独");
        String token = BookData.user(app, "13800000063");
        // The scan endpoint adds 红楼梦 first, and each later path must see it.
        BookData.ok(app.post("app/book/addScanBook", "token", token, "isbn", "9787020002207"));

        assertEquals("你的书房已有该书", app.post("app/book/addScanBook", "token", token, "isbn", "9787020002207")
                .getString("msg"));
        assertEquals("你的书房已有该书", app.post("app/book/addBook", "token", token, "bookName", "红楼梦",
                "bookIsbn", "9787020002207").getString("msg"));
        // isbnList is sent twice to pass two values. Of the two, only 百年孤独 is new, hence 已添加1本图书.
        assertEquals("已添加1本图书", BookData.ok(app.post("app/book/batchScanCode", "token", token,
                "isbnList", "9787020002207", "isbnList", "9787544253994")).getString("msg"));
        // A batch in which every ISBN is already present gets its own message rather than a count.
        assertEquals("这些图书都已在你的书房中", app.post("app/book/batchScanCode", "token", token,
                "isbnList", "9787544253994").getString("msg"));
        BookData.add(app, token, "0", "家谱");
        BookData.add(app, token, "0", "家谱");
        // Both 家谱 entries added under ISBN "0" stay, so this check expects two results.
        assertEquals(2, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "家谱").length());
    }
}
