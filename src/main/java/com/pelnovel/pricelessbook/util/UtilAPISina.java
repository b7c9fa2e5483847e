/*
 * Receives Weibo SDK share responses and ignores them, since onResponse is empty.
 */
package com.pelnovel.pricelessbook.util;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class UtilAPISina implements IWeiboHandler.Response{

	@Override
	public void onResponse(BaseResponse baseResp) {
		
	}
}
