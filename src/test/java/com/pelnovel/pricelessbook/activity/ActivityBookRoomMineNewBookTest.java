/*
 * Adds a book by hand through the 手动添加 screen, answering two album picks with generated PNGs. It
 * then checks that the server kept the price, the cover image and the photo, and that it knows the
 * ISBN, so a later scan finds the book.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Adding a book by hand, with its cover and a photo. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineNewBookTest {

    /**
     * Holds the generated picture files for this test only.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void addABookByHandWithItsCoverAndAPhoto() throws Exception {
        String token = BookData.signIn(app, "13800000005");
        BookData.openMyRoom(app);
        app.clickText("添加书籍");
        app.clickText("手动添加");
        assertEquals(ActivityBookRoomMineNewBook.class, app.follow().getClass());

        app.clickItem(R.id.id_0, 0);
        app.clickText("从相册选择");
        // The first gallery pick is answered with a 60x80 PNG; the second pick below uses 80x60.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(BookPictures.png(folder, 60, 80))));
        app.settle();
        app.clickItem(R.id.id_10, 0);
        app.clickText("从相册选择");
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(BookPictures.png(folder, 80, 60))));
        app.settle();
        app.type(R.id.id_1, "万历十五年");
        app.type(R.id.id_2, "9787108009821");
        app.type(R.id.id_3, "黄仁宇");
        // The price is typed with its currency marks and is read back from the server as 18.0.
        app.type(R.id.id_6, "¥ 18.00元");
        app.settle();
        app.click(R.id.id_positive);
        // Waiting for the screen to finish makes sure the save has returned before going back.
        app.waitUntil(() -> app.current.isFinishing());
        app.back();

        // With no category set, the book shows under 未分类.
        app.waitForText("未分类 | 万历十五年");
        JSONObject book = BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "黄仁宇").getJSONObject(0);
        assertEquals(18.0, book.getDouble("bookMoney"), 0);
        // bookCover must name an image that the server's image store holds.
        assertNotNull(app.server.store.images.get(book.getString("bookCover")));
        JSONObject detail = BookData.detail(app, token, book.getString("id"));
        assertNotNull(app.server.store.images.get(detail.getJSONArray("snapshot").getJSONObject(0).getString("imgUrl")));
        // The hand-entered ISBN is now known to the scan lookup.
        assertEquals("万历十五年", BookData.ok(app.post("app/book/scanCode", "token", token, "isbn", "9787108009821"))
                .getJSONObject("data").getString("bookName"));
    }
}
