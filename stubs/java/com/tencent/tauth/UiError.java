package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError: why a share failed.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
