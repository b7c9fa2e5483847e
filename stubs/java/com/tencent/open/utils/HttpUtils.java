package com.tencent.open.utils;

/**
 * Stand-in for the QQ open SDK's HttpUtils: the failures that a request to the QQ open API
 * reports.
 */
public class HttpUtils {

    public static class HttpStatusException extends Exception {

        public HttpStatusException(String message) {
            super(message);
        }
    }

    public static class NetworkUnavailableException extends Exception {

        public NetworkUnavailableException(String message) {
            super(message);
        }
    }
}
