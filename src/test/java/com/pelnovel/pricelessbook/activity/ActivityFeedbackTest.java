/*
 * Tests the feedback screen reached from 我的 → 设置 → 意见反馈. A filled form is stored by the stub
 * server, and the screen finishes after the thanks dialog. An empty contact brings up a prompt and
 * stores nothing, and so does content that is only a space.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Send feedback from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13800000091", "secret91");
        app.signIn("13800000091", "secret91");
        app.tab("我的");
        app.waitForText("设置");
        app.clickText("设置");
        app.follow();
        app.clickText("意见反馈");
        assertEquals(ActivityFeedback.class, app.follow().getClass());
    }

    @Test
    public void feedbackIsKeptAndTheScreenClosesAfterTheThanks() {
        app.type(R.id.id_0, "reader@example.com");
        app.type(R.id.id_1, "希望能按作者搜索");
        app.click(R.id.id_2);

        app.waitForText("恭喜你反馈成功,我们将会有专人审查您的意见.");
        app.click(R.id.id_positive);
        app.waitUntil(app.current::isFinishing);
        // feedback.get(0) is the first stored entry, an array in the order user id, contact,
        // content.
        assertArrayEquals(new String[] {app.server.store.userByPhone("13800000091").id, "reader@example.com", "希望能按作者搜索"},
                app.server.store.feedback.get(0));
    }

    @Test
    public void anEmptyContactOrContentSendsNothing() {
        app.type(R.id.id_1, "内容");
        app.click(R.id.id_2);
        assertTrue(app.texts().contains("请输入您的联系方式."));
        // Dismisses the first prompt so that the second attempt can be made on the same screen.
        app.click(R.id.id_positive);

        app.type(R.id.id_0, "reader@example.com");
        // A lone space must be refused just like empty content.
        app.type(R.id.id_1, " ");
        app.click(R.id.id_2);
        assertTrue(app.texts().contains("请输入您要反馈的内容."));
        assertTrue(app.server.store.feedback.isEmpty());
    }
}
