/*
 * Sets the start flags through one MyUtilUseShareProperty and reads them through a fresh one on
 * the same application, so the values must come from storage rather than from the instance.
 */
package com.dalvoro.frameworkxt.android.util;

import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The flags the start screen reads: the accepted terms, the first start, the signed-in phone. */
@RunWith(RobolectricTestRunner.class)
public class UtilUseSharePropertyTest {

    @Test
    public void theStartFlagsAreKeptForTheNextStart() {
        MyUtilUseShareProperty first = new MyUtilUseShareProperty(RuntimeEnvironment.getApplication());
        // True means the terms are still to be shown.
        assertTrue("the terms are asked for until accepted", first.isPrivateService());
        assertTrue(first.isInitApplication());
        first.setPrivateService();
        first.setSignInAccount("13900000001");

        MyUtilUseShareProperty next = new MyUtilUseShareProperty(RuntimeEnvironment.getApplication());
        assertFalse(next.isPrivateService());
        // A new instance no longer reports the first start.
        assertFalse(next.isInitApplication());
        assertTrue(next.isSignIn());
        assertEquals("13900000001", next.getLastLoginAccount());

        // A null phone signs out: isSignIn turns false and no last account is left.
        next.setSignInAccount(null);
        assertFalse(next.isSignIn());
        assertNull(next.getLastLoginAccount());
    }
}
