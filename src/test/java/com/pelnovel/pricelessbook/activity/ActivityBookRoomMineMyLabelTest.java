/*
 * Creates a label from the 我的标签 screen and binds a book to it through the label's edit screen. It
 * then deletes the label and checks that the server's detail for the book drops the binding.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** My labels and their books; a label in use is deleted with its bindings, its books stay. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineMyLabelTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void labelABookThenDeleteTheLabel() throws Exception {
        String token = BookData.signIn(app, "13800000011");
        String book = BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        BookData.openMyRoom(app);
        app.clickText("我的标签");
        assertEquals(ActivityBookRoomMineMyLabel.class, app.follow().getClass());
        app.settle();
        // The toolbar's right button opens the new-label input; typing a name and pressing the
        // positive button create the label.
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.type(R.id.id_1, "经典");
        app.click(R.id.id_positive);
        app.waitForText("经典");

        app.clickText("经典");
        assertEquals(ActivityBookRoomMineMyLabelModify.class, app.follow().getClass());
        app.settle();
        app.clickText("添加图书");
        app.follow();
        app.settle();
        app.clickText("百年孤独");
        // Choosing the book and then going back returns to the label's edit screen, which now
        // lists the book.
        app.back();
        app.settle();
        app.waitForText("百年孤独");
        assertEquals("经典", BookData.detail(app, token, book).getJSONArray("label").getJSONObject(0).getString("labelName"));

        // On the edit screen the same toolbar button asks to delete the label, and the positive
        // button confirms.
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.click(R.id.id_positive);
        app.settle();
        app.back();
        app.settle();
        assertFalse(app.texts(), app.texts().contains("经典"));
        // The book's detail still loads, now with an empty label array.
        assertEquals(0, BookData.detail(app, token, book).getJSONArray("label").length());
    }
}
