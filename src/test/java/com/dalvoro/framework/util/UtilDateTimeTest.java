/*
 * Checks MyUtilDateTime's publication and comment date formats against a parsed date, checks that
 * unparseable text gives null, and checks the static guard that reports a second click within
 * CLICK_INTERVAL as too fast.
 */
package com.dalvoro.framework.util;

import com.pelnovel.pricelessbook.util.MyUtilDateTime;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The dates of the book forms and comments, and the guard against a second quick click. */
public class UtilDateTimeTest {

    @Test
    public void aPublicationDateGoesToTextAndBackAndOtherTextGivesNoDate() {
        MyUtilDateTime dates = new MyUtilDateTime();
        Long time = dates.parsePublicDate("2015年01月02日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        assertEquals(2015, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, calendar.get(Calendar.MONTH));
        assertEquals(2, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals("2015年01月02日", dates.formatPublicDate(time));
        // Adding (9 * 60 + 30) minutes, which is 34,200,000 ms, to local midnight of the parsed
        // day gives 09:30.
        assertEquals("2015.01.02 09:30", dates.formatCommentDate(time + (9 * 60 + 30) * 60000L));

        assertNull(dates.parseDate("yyyy年MM月dd日", "明年"));
    }

    @Test
    public void aClickWithinTheIntervalOfTheLastIsTooFast() throws Exception {
        // The guard keeps the last click time statically, so waiting one interval first makes the
        // first call count as slow whatever ran before.
        Thread.sleep(UtilDateTime.CLICK_INTERVAL);
        assertFalse(UtilDateTime.isClickFast());
        assertTrue(UtilDateTime.isClickFast());
        Thread.sleep(UtilDateTime.CLICK_INTERVAL + 50);
        assertFalse(UtilDateTime.isClickFast());
    }
}
