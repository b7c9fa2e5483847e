/*
 * Receives WeChat Open SDK callbacks and passes one kind of response on through a shared property.
 * On creation and on each new intent the activity hands the intent to an IWXAPI, which calls back
 * onReq or onResp. A response whose type is 5 is flattened into a '#'-joined string and stored.
 * getRespShareProperty later reads that string, clears it and rebuilds a MyBaseResp, so the key
 * works as a single slot consumed on read.
 */
package com.pelnovel.pricelessbook.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;

import java.util.Locale;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public static final String SHARE_PROPERTY_WEIXIN_MESSAGE="com.edate.appointment.wxapi.SHARE_PROPERTY_WEIXIN_MESSAGE";

    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls see this one, not the intent that
		// first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Mylog.infoClassField(req);
	}

	@Override
	public void onResp(BaseResp resp) {

		// Only type 5 responses are saved; every response is still logged below.
		if (resp.getType() == 5) {
			setRespShareProperty(this,resp);
		}
		
		Mylog.infoClassField(resp);
		
		finish();
	}
	
    public static class MyBaseResp {

    	public int errCode;
    	public String errStr;
    	public String transaction;
    	public String openId;
		
    	public MyBaseResp() {
			super();
		}
		
    	public MyBaseResp(String sz) {
    		if(sz==null) return;
    		// keep trailing empty fields so all four parts are present
    		String as[]=sz.split("#", -1);
    		if(as.length<1) return;
    		
    		// For "0#ok#tx1#", the -1 limit keeps the last empty field, giving errCode 0, errStr
    		// "ok", transaction "tx1" and openId "".
    		errCode= Integer.parseInt(as[0]);
    		errStr= as[1];
    		transaction= as[2];
    		openId= as[3];
		}
    	
    	@Override
    	public String toString() {
    		// A null field is written as the text "null", so the parsing constructor gives it back
    		// as the string "null", not as null.
    		return String.format(Locale.CHINA,"%1$d#%2$s#%3$s#%4$s",errCode,errStr,transaction,openId);
    	}
	}
    
    public static MyBaseResp getRespShareProperty(Context context) {
 	   MyBaseResp result=null;
		UtilUseShareProperty shareProperty=new UtilUseShareProperty(context);
 	   String sz= shareProperty.getStringValue(SHARE_PROPERTY_WEIXIN_MESSAGE);
 	   if(sz!=null) {
 		   // Clearing before parsing makes each stored response readable at most once; null is
 		   // returned when nothing is stored.
 		   shareProperty.setStringValue(null, SHARE_PROPERTY_WEIXIN_MESSAGE);
 		   result=new MyBaseResp(sz);
 	   }
 	   return result;
    }
    
    public static void setRespShareProperty(Context context,BaseResp baseResp) {
    	UtilUseShareProperty shareProperty=new UtilUseShareProperty(context);
    	MyBaseResp myBaseResp=new MyBaseResp();
    	myBaseResp.errCode=baseResp.errCode;
    	myBaseResp.errStr=baseResp.errStr;
    	myBaseResp.transaction=baseResp.transaction;
    	myBaseResp.openId=baseResp.openId;
    	shareProperty.setStringValue(myBaseResp.toString(), SHARE_PROPERTY_WEIXIN_MESSAGE);
    }
}
