package com.hyphenate;

/**
 * Stand-in for the HuanXin IM SDK's EMCallBack: the outcome of an operation of the IM stand-in
 * (sign-in, sending, a download).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
