/*
 * Starts the city chooser directly with an intent carrying 北京 as the current city, builds it
 * through Robolectric, and checks its title bar, the current city it read from the extra, and that
 * the left toolbar button finishes it.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a city, as far as the screen goes: nothing in the app starts it and it lists no cities yet. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectCityTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theCityScreenShowsWithTheCurrentCityAndGoesBack() {
        Intent intent = new Intent(app.application(), ActivitySelectCity.class).putExtra(Constants.EXTRA_PARAM.NAME, "北京");
        // Setting app.current makes the driver's later texts() and click() act on this activity.
        app.current = Robolectric.buildActivity(ActivitySelectCity.class, intent).setup().get();
        // Comparing the whole text shows that nothing but the title bar is on screen.
        assertEquals("返回 | 选择城市", app.texts());
        assertEquals("北京", ((ActivitySelectCity) app.current).currentCity);

        app.click(R.id.view_model_toptoolbar_button_left_dalvoro);
        assertTrue(app.current.isFinishing());
    }
}
