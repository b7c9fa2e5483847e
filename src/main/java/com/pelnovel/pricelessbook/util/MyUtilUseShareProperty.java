/*
 * Reads and writes app settings through the framework's shared-property helper, keyed by the
 * string constants below: sign-in state, the last signed-in account, the current account and
 * notification switches. setSignInAccount writes HAS_SIGNIN together with SIGNIN_ACCOUNT, so
 * isSignIn follows the most recent call.
 */
package com.pelnovel.pricelessbook.util;

import android.content.Context;

import com.pelnovel.pricelessbook.common.Application;
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MyUtilUseShareProperty extends UtilUseShareProperty{
	public final static  String NOTIFICATION_VIBRATOR="com.pelnovel.pricelessbook.NOTIFICATION_SOUND",
								NOTIFICATION_SOUND ="com.pelnovel.pricelessbook.NOTIFICATION_SOUND"
								,HAS_SIGNIN ="com.pelnovel.pricelessbook.HAS_SIGNIN"
								,SIGNIN_ACCOUNT ="com.pelnovel.pricelessbook.SIGNIN_ACCOUNT"
								,CURRENT_ACCOUNT ="com.pelnovel.pricelessbook.CURRENT_ACCOUNT"
								,WELCOME="com.pelnovel.pricelessbook.WELCOME";

	@Inject
	public MyUtilUseShareProperty(Application application) {
		super(application);
	}

	public MyUtilUseShareProperty(Context context) {
		super(context);
	}
	public boolean isSignIn(){
		return getBooleanValue(HAS_SIGNIN);
	}
	/**
	 * Passing null stores null as the account and clears the sign-in flag. Any non-null string,
	 * even an empty one, marks the user as signed in.
	 */
	public void setSignInAccount(String accountPhone){
		setStringValue(accountPhone, SIGNIN_ACCOUNT);
		setBooleanValue(accountPhone!=null, HAS_SIGNIN);
	}
	public String getLastLoginAccount(){
		return getStringValue(SIGNIN_ACCOUNT);
	}
	
	public void setSoundNotification(boolean open){
		setBooleanValue(open, NOTIFICATION_SOUND);
	}
	/**
	 * Defaults to true when the key was never written, so sound notifications start enabled.
	 */
	public boolean isSoundNotification(){
		return getBooleanValue(true,NOTIFICATION_SOUND);
	}
	public void setVibratorNotification(boolean open){
		setBooleanValue(open, NOTIFICATION_SOUND);
	}
	public boolean isVibratorNotification(){
		return getBooleanValue(true,NOTIFICATION_SOUND);
	}
	public boolean isNotification(){
		return isSoundNotification()&&isVibratorNotification();
	}
	public void setCurrentAccount(String accountPhone){
		setStringValue(accountPhone, CURRENT_ACCOUNT);
	}
	public String getCurrentAccount(){
		return getStringValue(CURRENT_ACCOUNT);
	}
	
}
