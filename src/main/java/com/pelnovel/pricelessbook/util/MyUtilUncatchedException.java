/*
 * Stores an uncaught exception as a row in a content provider. catchUncaughtException builds an
 * HTML-style report from the framework's error and system sections plus a table of the signed-in
 * account, and takes its subject line from buildSubject. It serializes both into ContentValues and
 * inserts them under the URI for UncatchedException. The account and the date formatter are
 * captured once at construction and shared by every report.
 */
package com.pelnovel.pricelessbook.util;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.model.UncatchedException;
import com.dalvoro.framework.util.UtilUncatchedException;
import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;
import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.util.Calendar;
import java.util.Locale;

public class MyUtilUncatchedException extends UtilUncatchedException{
	Application application;
	Account mAccount;
	UtilDateTime mUtilDateTime;
	/**
	 * Serializer that turns an UncatchedException into the ContentValues used by the insert.
	 */
	UtilSQLEntityAnnotation<UncatchedException> utilEntity =new UtilSQLEntityAnnotation<UncatchedException>(){
		@Override
		public Class<?> getExtendsedClass() {
			return getClass();
		}
	};
	
	public MyUtilUncatchedException(Application _application) {
		super(_application.getApplicationContext());
		application =_application;
		// If the account can't be read, mAccount stays null and the account table later holds only
		// its header row. The account is read only here, so a sign-in after construction doesn't
		// show in reports.
		try {
			mAccount= application.getAccount();
		} catch (ExceptionAccount e) {}
		mUtilDateTime =new  UtilDateTime() ;
	}

	@Override
	public void catchUncaughtException(Thread thread, Throwable ex) {
		try{
			UncatchedException uncatchedException =new UncatchedException();
			StringBuffer stringBuffer=new StringBuffer();
			UtilSQLContentProviderAnnotation contentProvider=new UtilSQLContentProviderAnnotation() ;
			UtilUncatchedException utilUncatchedException= new UtilUncatchedException(application);
			// Sections are joined in a fixed order: error trace, system details, then the account
			// table.
			stringBuffer.append(utilUncatchedException.getErrorInformation(thread, ex))
						.append(utilUncatchedException.getSystemInformation())
						.append(getAccountInformation(utilUncatchedException));
			uncatchedException.setEmailSubject(buildSubject(ex));
			uncatchedException.setEmailContent(stringBuffer.toString());
			
			ContentValues contentValues= utilEntity.serialize(uncatchedException);
			
			application.getContentResolver()
						.insert(contentProvider.getContentURI(UncatchedException.class), contentValues);
		}catch(Exception e){
			// Any failure while building or storing the report is only logged, so the crash
			// handler itself doesn't throw a second exception.
			Mylog.printStackTrace(e);
		}
	}
	/**
	 * Subject layout is the current time as four-digit year, two-digit month and day, then
	 * hour:minute:second. It is followed by (SDK.n), the device name, (V.n) with the app version
	 * code, and the exception's class name, with no separators between them. For example, SDK 19,
	 * version 7 and a NullPointerException end in
	 * (SDK.19)<device>(V.7)java.lang.NullPointerException.
	 */
	public String buildSubject(Throwable ex) {
		StringBuilder sb =new StringBuilder();
		//Pelnovel-yyyyMMddHH:mm:ss(SDK.XX)<device>(V.XX)<exception class>
		sb.append(String.format("Pelnovel-%1$tY%<tm%<1td%<tH:%<tM:%<tS",Calendar.getInstance(Locale.CHINA)));
		sb.append("(SDK.") .append(Build.VERSION.SDK_INT).append(")") .append(getDeviceName());
		// If the package lookup fails, the version part is left out and the class name follows the
		// device name directly.
		try {
			sb.append(String.format("(V.%1$d)", application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append(ex.getClass().getName());
		
		return sb.toString();
	}
	
	private String getAccountInformation(UtilUncatchedException utilUncatchedException){
		StringBuilder sb =new StringBuilder();
		sb.append("<b style=\"font-size:16px\">Account Message:</b><br/>");
		sb.append("<table border='1' width=\"100%\" style=\"margin-right:5px\">");
		sb.append(utilUncatchedException.createTableHeader(new String[]{" Attribute "," Value "}));
		// Token and Password rows are always written as asterisks. A null login date yields an
		// empty cell rather than a formatted one.
		if(mAccount!=null){
		sb.append(utilUncatchedException.createTableRowSimple("id", mAccount.getId()))
		  .append(utilUncatchedException.createTableRowSimple("Telephone",mAccount.getPhone()))
		  .append(utilUncatchedException.createTableRowSimple("AuditStatus", String.valueOf(mAccount.getAuditStatus())))
		  .append(utilUncatchedException.createTableRowSimple("Sex", String.valueOf(mAccount.getSex())))
		  .append(utilUncatchedException.createTableRowSimple("Header", mAccount.getHeader()))
		  .append(utilUncatchedException.createTableRowSimple("Token", "******"))
		  .append(utilUncatchedException.createTableRowSimple("Deposit", String.valueOf(mAccount.getDeposit())))
		  .append(utilUncatchedException.createTableRowSimple("PhoneBindStatus", String.valueOf(mAccount.getBindedPhone())))
		  .append(utilUncatchedException.createTableRowSimple("Age", String.valueOf(mAccount.getAge())))
		  .append(utilUncatchedException.createTableRowSimple("Balance",String.valueOf(mAccount.getBalance())))
		  .append(utilUncatchedException.createTableRowSimple("UserStatus", String.valueOf(mAccount.getStatus())))
		  .append(utilUncatchedException.createTableRowSimple( "UserName", String.valueOf(mAccount.getName())))
		  .append(utilUncatchedException.createTableRowSimple( "Password", "******"))
		  .append(utilUncatchedException.createTableRowSimple("LoginDate",mAccount.getDate()==null?"":mUtilDateTime.formatDate("%1$ty-%<tm-%<td %<tH:%<tM %<tS", mAccount.getDate())));
		}
		return sb.toString() ;
	}
}
