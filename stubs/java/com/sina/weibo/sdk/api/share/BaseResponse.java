package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse: the outcome of a share to Weibo, handed to an
 * {@link IWeiboHandler.Response}. Nothing shares to Weibo here.
 */
public class BaseResponse {
}
