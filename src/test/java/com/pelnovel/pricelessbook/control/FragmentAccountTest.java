/*
 * Checks the Me tab against the stub server that the AppDriver rule holds. Before each test a new
 * user is registered and signed in. One test changes the user's name on the server and reads the
 * summary views. The other posts a second password login straight to the server, so the token the
 * app holds goes stale, and then follows the sign-out dialog to the sign-in screen.
 */
package com.pelnovel.pricelessbook.control;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivitySignIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** My summary on the Me tab; the forced sign-out when the server no longer knows the token. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAccountTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Registering has to come before signing in. The same phone and password are used again by
        // the second test to log in behind the app's back.
        app.register("13800000041", "secret41");
        app.signIn("13800000041", "secret41");
    }

    @Test
    public void theMeTabShowsMyNameScoreBalanceAndDeposit() throws Exception {
        String id = app.server.store.userByPhone("13800000041").id;
        // The name is changed on the server with the stored id and token, so 书虫 can only appear if
        // the tab loads the profile from the server when it opens.
        app.post("app/baseUser/editBaseUserInfO", "userId", id, "userName", "书虫", "token", app.server.store.userByPhone("13800000041").token);

        app.tab("我的");

        app.waitForText("书虫");
        // A new user has no score, balance or deposit, so all three show zero in their display
        // formats.
        assertEquals("积分: 0", ((android.widget.TextView) app.view(R.id.id_7)).getText().toString());
        assertEquals("0.0 元", ((android.widget.TextView) app.view(R.id.id_9)).getText().toString());
        assertEquals("0.0 元", ((android.widget.TextView) app.view(R.id.id_11)).getText().toString());
    }

    @Test
    public void aTokenReplacedBySigningInElsewhereForcesASignOut() throws Exception {
        // This login skips the app, so the token the app still holds is the older one by the time
        // the Me tab loads.
        app.post("login/loginToPassWord", "userPhone", "13800000041", "password", AppDriver.credential("secret41"));

        app.tab("我的");

        app.waitForText("登录已失效,请重新登录");
        app.click(R.id.id_positive);
        assertEquals(ActivitySignIn.class, app.follow().getClass());
    }
}
