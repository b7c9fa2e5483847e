package com.pelnovel.pricelessbook.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The kept password and the digest of it that the server and the IM service get. */
public class UtilSecurityTest {

    @Test
    public void passwordsAreKeptAsSHA256AndSentAsMD5OfTheirUTF8Bytes() {
        assertEquals("a8105204604a0b11e916f3879aae3b0b", UtilSecurity.getMD5("密码"));
        String kept = new UtilSecurity().encode("密码");
        assertEquals("a621ab606db2a11f63edc576a729843b8269250dc324206871d90635ac5e531c", kept);
        assertEquals("8d9dbe2d50c31eb5f34314e2cf68ab25", UtilSecurity.getMD5(kept));
        assertNull(UtilSecurity.getMD5(null));
        assertNull(new UtilSecurity().encode(null));
    }
}
