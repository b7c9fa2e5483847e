package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnovel.pricelessbook.common.Mylog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages through WeChat, to a chat or to the timeline (朋友圈).
 */
public class UtilAPIWeiXin {
	private static final int THUMB_SIZE = 150;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	Context mContext;
	IWXAPI mIWXAPI;
	boolean timelineSupport;

	/**
	 * @param appId registered at once when not null; otherwise call registerApp
	 */
	public UtilAPIWeiXin(Context context, String appId) {
		this.mContext = context;
		if (appId != null) {
			registerApp(appId);
		}
	}

	public void registerApp(String appId) {
		mIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, false);
		mIWXAPI.registerApp(appId);
	}

	/**
	 * true sends the next pages to the timeline, false to a chat.
	 */
	public void setTimelineSupport(boolean timelineSupport) {
		this.timelineSupport = timelineSupport;
	}

	/**
	 * @param thumb shown beside the link; may be null. It is copied, not recycled.
	 */
	public void sendWebPage(String url, String title, String description, Bitmap thumb) {
		// An installed WeChat too old for the timeline gets nothing.
		if (timelineSupport && mIWXAPI.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			Mylog.info("该微信版本不支持分享到朋友圈!");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		if (thumb != null) {
			message.thumbData = UtilShareApplication.bmpToByteArray(
					Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true), false);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = timelineSupport ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mIWXAPI.sendReq(req);
	}
}
