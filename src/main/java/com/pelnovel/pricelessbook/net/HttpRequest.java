/*
 * Declares HttpRequest as an empty class with no fields or methods.
 */
package com.pelnovel.pricelessbook.net;

public class HttpRequest {
}
