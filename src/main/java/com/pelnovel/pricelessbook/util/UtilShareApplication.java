/*
 * Shares a link to the app with QQ friends, WeChat friends or WeChat Moments through the Tencent
 * SDKs. Each share method fills in a request and gets its SDK client from getTencent or getIWXAPI.
 * Those getters create the client on the first call and cache it in a field, so the appId and
 * context passed first are the ones every later call on the same object uses. Both WeChat methods
 * turn a drawable resource into PNG thumbnail bytes through bmpToByteArray. The Moments method
 * first checks the installed WeChat's supported API level and quietly stops if it is too low.
 */
package com.pelnovel.pricelessbook.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvoro.framework.common.Mylog;

import java.io.ByteArrayOutputStream;

public class UtilShareApplication{
	/**
	 * Cached WeChat client, set once by getIWXAPI and reused afterwards.
	 */
	IWXAPI mIWXAPI;
	/**
	 * Cached QQ client, set once by getTencent and reused afterwards.
	 */
	Tencent mTencent;
	
	public UtilShareApplication(){
		super();
	}
	
	/**
	 * 分享APP到QQ好友。
	 * @param appId:QQ分享ID
	 * @param targetUrl:点击分享后跳转的地址。
	 * @param iconUrl：ICON地址
	 * @param title:分享APP标题
	 * @param summary:分享APP简介
	 * @param appName:APP名字
	 */
	public void shareApplicationToQQ(Activity context,String appId,String targetUrl, String iconUrl, String title, String summary,String appName){
		Bundle params = new Bundle();
		params.putInt("req_type", 1); 
		params.putString("title", title);
		params.putString("summary",summary);
		params.putString("targetUrl",targetUrl);
		params.putString("imageUrl", iconUrl);
		params.putString("appName", appName);
		params.putString("cflag", "0");
		Tencent tencent = getTencent(context, appId);
		// Only onComplete does anything here; errors and cancellations reach empty callbacks, so
		// the caller gets no sign of either.
		tencent.shareToQQ(context, params, new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				
			}
			
			@Override
			public void onComplete(Object response) {
				Mylog.info("分享到QQ好友成功!");
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * 分享APP到微信好友 带图片。
	 * @param appId
	 * @param url
	 * @param title
	 * @param description：分享描述
	 * @param wxiconId：Icon
	 */
	public void shareApplicationToWeiXin(Context context,String appId,String url,String title,String description,int wxiconId){
		WXWebpageObject wxwo = new WXWebpageObject();
		wxwo.webpageUrl = url;
		WXMediaMessage wxmm = new WXMediaMessage(wxwo);
		wxmm.title = title;
		wxmm.description = description;
		// bmpToByteArray recycles this bitmap, so wx_thumb must not be used after the next line.
		Bitmap wx_thumb = BitmapFactory.decodeResource(context.getResources(),wxiconId);
		wxmm.thumbData = bmpToByteArray(wx_thumb, true);
		Bundle data = new Bundle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id comes from a GetMessageFromWX request built on an empty Bundle,
		// unlike the Moments share, which uses the current time.
		req.transaction = new GetMessageFromWX.Req(data).transaction;
		req.message = wxmm;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		IWXAPI iwxapi = getIWXAPI(context, appId);
		iwxapi.sendReq(req);
	}
	
	/**
	 * 分享APP到微信朋友圈 带图片。
	 * @param appId
	 * @param url
	 * @param title
	 * @param description：分享描述
	 * @param wxiconId：Icon
	 */
	public void shareApplicationToPengYouQuan(Context context,String appId,String url,String title,String description,int wxiconId){
		
		//判断是否支持的朋友圈的版本
		IWXAPI iwxapi = getIWXAPI(context, appId);
		// When the check below fails, the method only logs a message and returns, and the caller
		// is not told.
		int wxSdkVersion = iwxapi.getWXAppSupportAPI(); 
		if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) { 
			Mylog.info("该微信版本不支持分享到朋友圈!");
			return; 
		} 
		
		WXWebpageObject wxwo = new WXWebpageObject();
		wxwo.webpageUrl = url;
		WXMediaMessage wxmm = new WXMediaMessage(wxwo);
		wxmm.title = title;
		wxmm.description = description;
		Bitmap wx_thumb = BitmapFactory.decodeResource(context.getResources(),wxiconId);
		wxmm.thumbData = bmpToByteArray(wx_thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, for example
		// "1700000000000".
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxmm;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		iwxapi.sendReq(req);
	}
	
	/**
	 * Lazily creates the QQ client. Any later appId is ignored once mTencent is set. It passes the
	 * application context, so the activity given here is not held.
	 */
	Tencent getTencent(Context context,String appId){
		if(mTencent != null){
			return mTencent;
		}
		mTencent = Tencent.createInstance(appId, context.getApplicationContext());
		return mTencent;
	}
	/**
	 * Lazily creates the WeChat client and registers appId with it once, at creation; later calls
	 * return the cached client whatever appId they pass.
	 */
	IWXAPI getIWXAPI(Context context,String appId){
		if(mIWXAPI != null){
			return mIWXAPI;
		}
		mIWXAPI = WXAPIFactory.createWXAPI(context,appId, false);
		mIWXAPI.registerApp(appId);
		return mIWXAPI;
	}
	/**
	 * Compresses the bitmap to PNG bytes. PNG is lossless, so the quality value 100 has no effect
	 * on the output.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	    // Recycling must come after compress, because a recycled bitmap can no longer be drawn or
	    // encoded.
	    if (needRecycle) {
	            bmp.recycle();
	    }

	    byte[] result = output.toByteArray();
	    try {
	            // Closing a ByteArrayOutputStream has no effect, so this catch only guards the
	            // close call.
	            output.close();
	    } catch (Exception e) {
	            e.printStackTrace();
	    }

	    return result;
	}
	/**
	 * Lowest WeChat API level that the Moments share accepts, compared against getWXAppSupportAPI.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
}
