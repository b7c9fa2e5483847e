/*
 * Tests the full-screen viewer for a book's snapshots. BookData creates an owner's room and book,
 * with two generated PNGs of 40×60 and 60×40 stored as snapshots. Another user opens the room and
 * then the book, and taps a snapshot, which opens the viewer. Tapping the pager's first child page
 * finishes the viewer.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A book's snapshots full screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFullScreenImageViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void viewABooksSnapshotsFullScreen() throws Exception {
        String owner = BookData.user(app, "13800006701");
        BookData.room(app, owner, "图片书房", 116.4, 39.91);
        String book = BookData.add(app, owner, "9787544253994", "百年孤独", "bookType", 11);
        BookData.snapshot(app, owner, book, Files.readAllBytes(BookPictures.png(folder, 40, 60).toPath()));
        BookData.snapshot(app, owner, book, Files.readAllBytes(BookPictures.png(folder, 60, 40).toPath()));
        BookData.signIn(app, "13800006700");
        app.clickText("书房");
        app.clickText("图片书房");
        app.follow();
        app.clickText("百年孤独");
        app.follow();
        app.waitForText("9787544253994");
        // Index 1 is the second of the two snapshots, so the viewer opened from it must read 2/2.
        app.clickItem(R.id.id_21, 1);
        assertEquals(ActivityFullScreenImageViewer.class, app.follow().getClass());
        assertEquals("2/2", app.texts());
        android.view.ViewGroup pages = app.view(R.id.ViewPager);
        pages.getChildAt(0).performClick();
        assertTrue(app.current.isFinishing());
    }
}
