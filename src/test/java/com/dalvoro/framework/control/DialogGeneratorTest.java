/*
 * Opens the feedback screen through AppDriver and drives the shared confirm and input dialogs by
 * clicks. It checks that each button's listener decides by its return value whether the dialog
 * stays, that back does nothing to a confirm, and that the input dialog passes its text trimmed.
 */
package com.dalvoro.framework.control;

import android.view.View;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityFeedback;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.view.MyFontEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The listeners of the screens' confirm and input dialogs decide when the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class DialogGeneratorTest {

    /**
     * AppDriver launches screens and finds the dialog and its views; JUnit makes a new one for
     * each test.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    BaseActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = (BaseActivity) app.launch(ActivityFeedback.class);
    }

    @Test
    public void aConfirmClosesOnlyWhenItsListenerAgreesAndNotOnBack() {
        List<String> calls = new ArrayList<>();
        screen.confirmDialog("请问确定要删除吗?", new DialogGenerator.DialogListenerConfirm() {
            @Override
            public boolean onClickConfirmPositive(View v) {
                calls.add("positive");
                // Returning false must keep the dialog open, which assertNotNull checks after the
                // positive click.
                return false;
            }

            @Override
            public boolean onClickConfirmNegative(View v) {
                calls.add("negative");
                return true;
            }
        });
        app.waitForText("请问确定要删除吗?");

        // Back comes first: the dialog must survive it without calling either listener, so calls
        // gets no entry for it.
        app.dialog().onBackPressed();
        app.click(R.id.id_positive);
        assertNotNull(app.dialog());

        app.click(R.id.id_nagetive);
        assertNull(app.dialog());
        // The exact list shows that each listener ran once, in click order.
        assertEquals(Arrays.asList("positive", "negative"), calls);
    }

    @Test
    public void anInputDialogHandsTheTrimmedTextToItsListener() {
        List<Object> typed = new ArrayList<>();
        screen.inputText("请输入昵称", new DialogGenerator.DialogListenerInput() {
            @Override
            public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
                typed.addAll(Arrays.asList(params));
                return true;
            }

            @Override
            public boolean onClickInputNegative(DialogCustom dialog) {
                return true;
            }
        });
        app.waitForText("请输入昵称");

        // The spaces on both sides must be gone by the time the listener gets the text.
        app.<MyFontEditText>view(R.id.id_1).setText("  书虫 ");
        app.click(R.id.id_positive);

        assertEquals(Arrays.asList("书虫"), typed);
        // The positive listener returned true, so the dialog closes.
        assertNull(app.dialog());
    }
}
