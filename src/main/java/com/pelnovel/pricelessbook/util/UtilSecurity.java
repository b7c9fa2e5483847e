package com.pelnovel.pricelessbook.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password digests. The typed password is encoded once before it is kept, and the server and the
 * IM service only ever get getMD5 of the encoded value.
 */
public class UtilSecurity {

    public UtilSecurity() {
    }

    /**
     * The password as the app keeps it: the SHA-256 digest of its UTF-8 bytes in lower-case hex,
     * so the same password always gives the same value. Null gives null.
     */
    public String encode(String raw) {
        return digest("SHA-256", raw);
    }

    /**
     * The MD5 digest of the UTF-8 bytes of s in lower-case hex, 32 characters. Null gives null.
     */
    public static String getMD5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both are always available on Android.
            throw new IllegalStateException(e);
        }
    }
}
