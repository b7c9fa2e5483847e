/*
 * Declares an empty class with no fields or methods.
 */
package com.pelnovel.pricelessbook.util;

public class AccessTokenKeeper {
}
