/*
 * Wraps the Tencent QQ SDK for sharing from an Activity. The constructor creates the SDK client
 * for the given app id, and each send method fills a Bundle with a req_type and content fields,
 * then hands it to shareToQQ, shareToQzone or requestAsync. The web-page and WeiBo sends first
 * check that QQ is installed and otherwise open a market page. The hosting Activity forwards its
 * results through onActivityResult so the SDK can reach BaseUiListener, which toasts errors and
 * cancels; BaseApiListener ignores every result.
 */
package com.pelnovel.pricelessbook.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.pelnovel.pricelessbook.common.Mylog;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilAPIQQ {
	private final static int THUMB_SIZE = 150;
    UtilEnvironment mUtilEnvironment;
    /**
     * Used both as the share host and as the Toast context in BaseUiListener.
     */
    Activity activity;
    Tencent mTencent;
    
    public UtilAPIQQ(Activity _activity,String QQApplicationId) {
		activity =_activity;
		mUtilEnvironment=new UtilEnvironment(_activity);
	    mTencent = Tencent.createInstance(QQApplicationId, activity.getApplicationContext());
	}
    /**
     * 分享到 QQ好友，文字信息，附带图片
     * @param targetUrl  点击URL
     * @param title 标题，文字
     * @param summary 分享的内容，文字
     * @param imageUrl 分享的图片，必须 一个URL
     * @param appName 显示"来自XX"
     * @param cflag 未知 
     */
    public void sendWebPageToQQ(String targetUrl,String title,String summary,String imageUrl,String appName,int cflag){
    	if(isInstallApplication()){
    		Bundle params =new Bundle();
    		// req_type 1 with title, summary, targetUrl and imageUrl is the SDK's text-with-image
    		// share. The other sends use 5 for a local image, 2 for audio and 6 for an app share.
    		params.putInt("req_type", 1);
    		params.putString("title", title);
    		params.putString("summary",  summary);
    		params.putString("targetUrl",  targetUrl);
    		params.putString("imageUrl", imageUrl);
    		params.putString("appName",  appName);
    		params.putInt("cflag",  cflag);
    		mTencent.shareToQQ(activity, params, new BaseUiListener());
    	}else{
    		//跳转到应用市场
    		UtilSystemIntent.openAPPDetailFromMarket(activity, "com.tencent.qq");
    	}
    }
    /**
     * 分享到 QQ好友，图片URL
     * @param imageLocalUrl
     * @param appName
     */
    public void sendImageToQQ(final String imageLocalUrl,final String appName){
        // Sends without the install check and passes a local file path, not a URL, as the image.
        Bundle params =new Bundle();
		 params.putString("imageLocalUrl",imageLocalUrl);
		 params.putString("appName", appName);
		 params.putInt("req_type",5);
		 params.putInt("cflag",1);
		 mTencent.shareToQQ(activity, params, new BaseUiListener());   
    }
    /**
     * 分享到 QQ好友，音乐URL
     */
    public void sendMusicToQQ(){
    	 final Bundle params = new Bundle();
		 params.putInt("req_type", 2);
		 params.putString("title", "要分享的标题");
		 params.putString("summary",  "要分享的摘要");
		 params.putString("targetUrl",  "http://www.qq.com/news/1.html");
		 params.putString("imageUrl",  "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		 params.putString("audio_url", "音乐链接");

		 params.putString("appName",  "测试应用222222");
		 params.putInt("cflag",  1);
		 mTencent.shareToQQ(activity, params, new BaseUiListener());  
    }
    /**
     * 程序专用，分享到 QQ好友,不支持分享到QZone
     */
    public void sendApplicationToQQ(){
    	  final Bundle params = new Bundle();
    	  params.putInt("req_type", 6);
		  params.putString("title", "要分享的标题");
		  params.putString("summary",  "要分享的摘要");
		  params.putString("imageUrl",  "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		  params.putString("appName",  "测试应用222222"); 
		  mTencent.shareToQQ(activity, params, new BaseUiListener());
    }
    //分享到 QZone，文字信息，附带图片
    public void sendWebPageToQZone(String title,String description,String tagUrl,ArrayList<String> imageArrayURL){
    
    	 if(isInstallApplication()){
	    	 final Bundle params = new Bundle();
	    	 params.putInt("req_type",  1);
	    	 params.putString("title", title);
	    	 params.putString("summary",  description);
	    	 params.putString("targetUrl",tagUrl);
	    	 // QZone takes imageUrl as a list of URLs through putStringArrayList, unlike the
	    	 // single string used for QQ shares.
	    	 params.putStringArrayList("imageUrl", imageArrayURL); 
	    	 mTencent.shareToQzone(activity, params, new BaseUiListener());
    	}else{
    		UtilSystemIntent.openAPPDetailFromMarket(activity, "com.tencent.qq");
    	}
    }
    /**
     * Posts to contenUrl asynchronously with content and format=json. The icon resource is decoded
     * and compressed to JPEG at quality 80 into a byte array stored under pic. The result reaches
     * BaseApiListener, whose handlers do nothing.
     */
    public void sendWeiBo(String contenUrl,String WeiboId,String content,String imageUrl,int iconImageId){
    	if(isInstallApplication()){
	    	Bundle params = new Bundle();
			params.putString("format", "json");
			params.putString("content", content);
			Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), iconImageId);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			params.putByteArray("pic", baos.toByteArray());
			mTencent.requestAsync(contenUrl, params, "POST",
					new BaseApiListener(), null);
			// Recycling right after requestAsync is possible because the request carries the
			// compressed byte copy, not the bitmap.
			bmp.recycle();
    	}else{
    		UtilSystemIntent.openAPPDetailFromMarket(activity, "com.tencent.mobileqq");
    	}
    }
    /**
     * True when the environment helper reports the package com.tencent.mobileqq as available; this
     * gates the market fallback.
     */
    public boolean isInstallApplication(){
    	return mUtilEnvironment.isAPPAvailable("com.tencent.mobileqq");
    }
    /**
     * Called from the hosting Activity's onActivityResult so the SDK can deliver the share outcome
     * to the listener passed to the share call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	mTencent.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Handles share outcomes: success is only logged, errors show a short toast with code, message
     * and detail, and a cancel shows onCancel.
     */
    class  BaseUiListener implements IUiListener {
        @Override
		public void onComplete(Object response) {
        	Mylog.info("BaseUiListener onComplete");
		}
		@Override
		public void onError(UiError error) {

			// The toast reads "onError: code:<code>, msg:<message>, detail:<detail>".
			String str =String.format("%1$s %2$s", "onError:","code:"+error.errorCode+", msg:"+error.errorMessage+", detail:"+ error.errorDetail);
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel() {

			Toast.makeText(activity, "onCancel", Toast.LENGTH_SHORT).show();
		}
		protected void doComplete(JSONObject Response){
		}        
    };
    /**
     * Receives requestAsync results; every callback is empty, so responses and network or parsing
     * failures are dropped silently.
     */
    class BaseApiListener implements IRequestListener {
    	@Override
		public void onComplete(JSONObject response) {
		}
		protected void doComplete(JSONObject response) {
		}
		@Override
		public void onIOException(final IOException e) {
		}
		@Override
		public void onMalformedURLException(final MalformedURLException e) {
		}
		@Override
		public void onJSONException(final JSONException e) {
		}
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e) {
			
		}
		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {
			
		}
		@Override
		public void onUnknowException(Exception e) {
			
		}
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException e) {
			
		}
		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
			
		}
    };
}
