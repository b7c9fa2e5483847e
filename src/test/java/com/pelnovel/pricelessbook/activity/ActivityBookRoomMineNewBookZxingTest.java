/*
 * Covers the scanner screen: a single scan of a catalogued ISBN opens its result, an unknown ISBN
 * offers hand entry, and batch mode collects several scans. setUp puts two books into the
 * catalogue through another user, sets up the camera with BookPictures.camera and opens the
 * scanner. Each test then feeds barcode pictures to it through BookPictures.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a book by scanning its ISBN; a scanned ISBN the catalog lacks. Batch scanning, from here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityBookRoomMineNewBookZxingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Token of the scanning user, who signs in during setUp.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        String other = BookData.user(app, "13800000041");
        // The details entered here are what the result screen shows after a scan.
        BookData.add(app, other, "9787544253994", "百年孤独", "bookAuthor", "马尔克斯", "bookPress", "南海出版公司",
                "bookMoney", 39.5, "bookSynopsis", "布恩迪亚家族七代人的故事");
        BookData.add(app, other, "9787020002207", "红楼梦");
        token = BookData.signIn(app, "13800000004");
        // The camera is set up before the scanner screen opens.
        BookPictures.camera(app);
        BookData.openMyRoom(app);
        app.clickText("添加书籍");
        app.clickText("扫码添加");
        app.follow();
    }

    @Test
    public void addABookByScanningItsIsbn() throws Exception {
        BookPictures.scan(app, folder, "9787544253994");
        assertEquals(ActivityBookRoomMineNewBookZxingResult.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 9787544253994 | 马尔克斯 | 南海出版公司"));
        assertTrue(app.texts(), app.texts().contains("布恩迪亚家族七代人的故事"));

        app.type(R.id.id_12, "朋友送的");
        app.click(R.id.id_positive);
        app.settle();
        app.back();
        // The scanner screen counts the books added from it.
        app.waitForText("扫码添加(1)");
        JSONObject mine = BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "百年孤独").getJSONObject(0);
        assertEquals("朋友送的", mine.getString("remark"));
    }

    @Test
    public void anIsbnTheCatalogLacksIsOfferedForAddingByHand() throws Exception {
        BookPictures.scan(app, folder, "9787108009821");
        app.follow();
        // 9787108009821 was never added by any user, so the catalogue lacks it.
        app.waitForText("暂未收录该图书");
        app.clickText("手动添加");
        assertEquals(ActivityBookRoomMineNewBook.class, app.follow().getClass());
        // The hand-entry screen arrives with the scanned ISBN already filled in.
        assertTrue(app.texts(), app.texts().contains("9787108009821"));
    }

    @Test
    public void batchScanSeveralBooksDropOneAndAddTheRest() throws Exception {
        // The toolbar button followed by back leads from single scanning into the batch screen.
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.back();
        assertEquals(ActivityBookRoomMineNewBookZxingBatch.class, app.follow().getClass());
        BookPictures.scan(app, folder, "9787544253994");
        app.waitForText("已经扫描1本图书");
        // Points the stub.camera.image property at a second barcode; leaving and returning makes
        // the screen scan again.
        System.setProperty("stub.camera.image", BookPictures.barcode(folder, "9787020002207").getPath());
        app.leaveAndReturn();
        app.waitForText("已经扫描2本图书");
        // Removing drops the first scanned book, 百年孤独, since only 红楼梦 reaches the room.
        app.clickText("移除");
        assertTrue(app.texts(), app.texts().contains("已经扫描1本图书"));

        app.clickText("全部添加");
        app.settle();
        app.back();
        app.settle();
        // The room shows 红楼梦 alone, under 未分类.
        assertTrue(app.texts(), app.texts().contains("未分类 | 红楼梦 | 上拉加载更多"));
    }
}
