package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a book or the app outside the app (BaseActivity's share sheet): by SMS with the server's text,
 * to WeChat (the SDK finds no WeChat) and to QQ (to the market without QQ; the QQ stand-in cancels).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void sharingABookOutsideSendsTheServersTextAndWeChatAndQQShareNothing() throws Exception {
        String token = BookData.signIn(app, "13900000611");
        String book = BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        BookData.openMyRoom(app);
        app.clickText("百年孤独");
        app.follow();
        app.settle();

        share("短信");
        Intent sms = shadowOf(app.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("13900000611 推荐你读《百年孤独》,来飘流书免费借阅 http://www.bookshare.example/book.html?bookId=" + book,
                sms.getStringExtra("sms_body"));

        shadowOf(app.application()).checkActivities(true); // no WeChat on the device
        share("微信好友");
        assertNull(shadowOf(app.application()).getNextStartedActivity());
        shadowOf(app.application()).checkActivities(false);
        share("QQ好友");
        assertEquals("market://details?id=com.tencent.qq", shadowOf(app.application()).getNextStartedActivity().getDataString());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.application().getPackageManager()).installPackage(qq);
        share("QQ好友");
        app.waitForToast("onCancel");
    }

    @Test
    public void sharingTheAppWithoutAnAvatarSendsItsOwnText() throws Exception {
        BookData.signIn(app, "13900000612");
        BookData.openMyRoom(app);
        app.clickText("添加书籍");
        app.clickText("邀请好友");
        app.clickText("短信");

        Intent[] sms = new Intent[1];
        app.waitUntil(() -> (sms[0] = shadowOf(app.application()).getNextStartedActivity()) != null);
        assertEquals("我在飘流书有一个书房快来一起阅读吧 http://www.bookshare.example", sms[0].getStringExtra("sms_body"));
    }

    /** From my book's page: the menu's 分享, then the sheet's option. */
    void share(String option) {
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("分享");
        app.clickText(option);
        app.settle();
    }
}
