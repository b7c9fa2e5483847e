/*
 * Declares an empty utility class with no fields or methods.
 */
package com.pelnovel.pricelessbook.util;

public class UtilTextView {
}
