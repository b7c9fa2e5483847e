/*
 * Walks the book-editing screen through the category chooser and then the label chooser. Labels go
 * in twice: one over HTTP beforehand, one through the chooser's add dialog. It then checks what
 * the editing screen shows and what the server saved. Each follow() and settle() lets the new
 * screen open and load before the next click.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Picking an (education) category and labels, one of them added on the way, while editing a book. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectorLabelTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void pickAnEducationCategoryAndLabelsWhileEditingABook() throws Exception {
        String token = BookData.signIn(app, "13800000012");
        // Creating 经典 here is what makes the later attempt to add it again end in the "already
        // exists" toast.
        BookData.ok(app.post("app/bookLabel/addUserBookLabel", "token", token, "labelName", "经典"));
        String book = BookData.add(app, token, "9787040396638", "高等数学");
        BookData.openMyRoom(app);
        app.clickText("高等数学");
        app.follow();
        app.settle();

        // id_9 opens the category chooser; choosing 教材 opens a second level. Choosing 大学 finishes
        // that screen, and the two back() calls return to the editing screen.
        app.click(R.id.id_9);
        app.follow();
        app.settle();
        app.clickText("教材");
        app.follow();
        app.settle();
        app.clickText("大学");
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.back();

        app.click(R.id.id_11);
        assertEquals(ActivitySelectorLabel.class, app.follow().getClass());
        app.settle();
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.type(R.id.id_1, "经典");
        app.click(R.id.id_positive);
        app.waitForToast("该标签已存在 请选择");
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.type(R.id.id_1, "考试用");
        app.click(R.id.id_positive);
        app.waitForText("考试用");
        // Picking order matters: the saved label array is expected as 经典 then 考试用.
        app.clickText("经典");
        app.clickText("考试用");
        app.back();
        assertTrue(app.texts(), app.texts().contains("教材 -> 大学"));
        assertTrue(app.texts(), app.texts().contains("经典,考试用"));

        // Saving is checked only on the server, through getBookInFoByBookId.
        app.click(R.id.id_positive);
        app.settle();
        JSONObject saved = BookData.detail(app, token, book);
        assertEquals("大学 经典 考试用", saved.getString("bookCategoryName") + " "
                + saved.getJSONArray("label").getJSONObject(0).getString("labelName") + " "
                + saved.getJSONArray("label").getJSONObject(1).getString("labelName"));
    }
}
