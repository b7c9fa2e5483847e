/*
 * Integer request codes passed with runtime permission requests for storage and calendar.
 */
package com.pelnovel.pricelessbook.common;

public class IntentCode {
    public static final int PERMISSION_REQUEST_STORAGE             = 0x02;
    public static final int PERMISSION_REQUEST_CALENDAR             = 0x03;
}
