/*
 * Handles WeChat Open SDK callbacks for this activity. Each incoming intent goes to an IWXAPI;
 * requests are ignored, and a response whose type is 5 is stored as a '#'-joined string before the
 * activity finishes. The storage key is the same string as in WXEntryActivity, so both activities
 * write to and read from one slot, and a later save from either replaces an unread one.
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
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;

import java.util.Locale;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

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
		
		// Keeps getIntent in step with the newest intent delivered to this already running
		// activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		if (resp.getType() == 5) {
			setRespShareProperty(this,resp);
		}		
		
		// Finishes after any response, stored or not.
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
    		
    		// Integer.parseInt reads the first field; for "-2##tx9#id7" this gives errCode -2,
    		// errStr "", transaction "tx9" and openId "id7".
    		errCode= Integer.parseInt(as[0]);
    		errStr= as[1];
    		transaction= as[2];
    		openId= as[3];
		}
    	
    	@Override
    	public String toString() {
    		return String.format(Locale.CHINA,"%1$d#%2$s#%3$s#%4$s",errCode,errStr,transaction,openId);
    	}
	}
    
    public static MyBaseResp getRespShareProperty(Context context) {
 	   MyBaseResp result=null;
		UtilUseShareProperty shareProperty=new UtilUseShareProperty(context);
 	   String sz= shareProperty.getStringValue(SHARE_PROPERTY_WEIXIN_MESSAGE);
 	   if(sz!=null) {
 		   // The stored value is set to null before parsing, so a second call returns null until
 		   // setRespShareProperty runs again.
 		   shareProperty.setStringValue(null, SHARE_PROPERTY_WEIXIN_MESSAGE);
 		   result=new MyBaseResp(sz);
 	   }
 	   return result;
    }
    
    public static void setRespShareProperty(Context context,BaseResp baseResp) {
    	UtilUseShareProperty shareProperty=new UtilUseShareProperty(context);
    	MyBaseResp myBaseResp=new MyBaseResp();
    	myBaseResp.errCode=baseResp.errCode;
    	// Copies the four response fields; toString joins them in this order, matching the indexes
    	// the parsing constructor reads.
    	myBaseResp.errStr=baseResp.errStr;
    	myBaseResp.transaction=baseResp.transaction;
    	myBaseResp.openId=baseResp.openId;
    	shareProperty.setStringValue(myBaseResp.toString(), SHARE_PROPERTY_WEIXIN_MESSAGE);
    }

}
