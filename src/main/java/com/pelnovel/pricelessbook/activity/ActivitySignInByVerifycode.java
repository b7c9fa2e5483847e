/*
 * Signs a user in with a phone number and an SMS code. On start, a background task reads stored
 * Account rows and prefills the phone field from the most recently updated one. The send-code
 * button runs CodeRequest. When that succeeds, it disables the button and starts a 120-second
 * countdown, which mHandler keeps alive by re-posting messages to itself; onDestroy clears those
 * messages. The sign-in button runs SignUpRequest. When that succeeds, it logs into IM, persists
 * the returned Account, records it as the signed-in account and calls exitAllActivity before
 * starting ActivityMain.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilSecurity;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.List;

import org.json.JSONObject;

public class ActivitySignInByVerifycode extends BaseActivity {

	MyFontMaterialEditText editPhone;
	MyFontMaterialEditText editCode;
	MyFontActionProcessButton btCodeSend;
	MyFontActionProcessButton btSignup;

	// common object
	SQLPersister mSQLPersister;
	UtilSecurity mUtilSecurity;
	UtilTextSpan mUtilTextSpan;
	JSONSerializer mJSONSerializer;
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	// time
	Handler mHandler = new android.os.Handler(
			new android.os.Handler.Callback() {
				// Drives the send-code countdown, with arg1 holding the seconds left. While arg1
				// is at least 1, the button shows it and a new message with arg1 - 1 is posted one
				// second later. At 0 the default label returns and the button is re-enabled.
				// Starting from 120, the button shows 120, 119 ... 1 and unlocks about 120 seconds
				// later.
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.arg1 < 1) {
						btCodeSend.setText("\u83b7\u53d6\u6821\u9a8c\u7801");
						btCodeSend.setEnabled(true);
					} else {
						btCodeSend.setText(String.format(
								"\u5269\u4f59%1$d\u79d2",
								msg.arg1));
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(1, msg.arg1 - 1, 0),
								1000);
					}

					return false;
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSQLPersister = new SQLPersister(this);
		mUtilSecurity = new UtilSecurity();
		mUtilTextSpan = new UtilTextSpan();
		mJSONSerializer = new JSONSerializer();
		mMyUtilUseShareProperty = new MyUtilUseShareProperty(this);

		initializingView();
		initializingData();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the handler does not touch the button after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_signin_by_verifycode);

		editPhone = (MyFontMaterialEditText) findViewById(R.id.id_0);
		editCode = (MyFontMaterialEditText) findViewById(R.id.id_1);
		btCodeSend = (MyFontActionProcessButton) findViewById(R.id.id_2);
		btSignup = (MyFontActionProcessButton) findViewById(R.id.id_3);
	}

	public void onClickSendCode(View view) {
		String phone = editPhone.getText().toString().trim();

		// Only the length is checked: any trimmed input of exactly 11 characters passes, whether
		// or not it is all digits.
		if ("".equals(phone) || phone.length() != 11) {
			MyToast.sendTop(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801.");
			return;
		}

		executeAsyncTask(new CodeRequest(phone));
	}
	
	public void onClickSignIn(View view) {
		hideKeyboard();
		
		String phone = editPhone.getText().toString().trim();
		String code = editCode.getText().toString().trim();

		if ("".equals(phone) || phone.length() != 11) {
			MyToast.sendTop(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801.");
			return;
		}
		
		// The code is only checked for being non-empty; whether it is correct is decided by the
		// server in signInByPhoneCode.
		if ("".equals(code)) {
			MyToast.sendTop(this, "\u8bf7\u8f93\u5165\u624b\u673a\u77ed\u4fe1\u6821\u9a8c\u7801.");
			return;
		}
		
		executeAsyncTask(new SignUpRequest(phone, code));
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask() {
			List<Account> accounts;
			
			@Override
			protected HttpResponse doInBackground(String... arg0) {
				try {
					// Rows are sorted by last_update_date descending, so index 0 is the most
					// recently updated account. A SQLException leaves accounts null, and the phone
					// field stays empty.
					accounts = mSQLPersister.get(Account.class, null, null, null, null, null, "last_update_date DESC", null);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// The return value is ignored; onPostExecute reads the list captured in the
				// accounts field instead.
				return null;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				if (accounts != null && !accounts.isEmpty())
					editPhone.setText(accounts.get(0).getPhone());
			}
		});
	}

	/****************************************************************************************/
	/*                                                                                      */
	/* request                                                                              */
	/*                                                                                      */
	/****************************************************************************************/
	class SignUpRequest extends RequestAsyncTask {
		String phone;
		String code;

		/**
		 * Despite its name, this task signs in an existing user with the phone code. It does the
		 * network call and local persistence off the UI thread and restores the sign-in button
		 * afterwards.
		 */
		public SignUpRequest(String phone, String code) {
			this.code = code;
			this.phone = phone;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount request = new RequestAccount(ActivitySignInByVerifycode.this);

			try {
				HttpResponse response = request.signInByPhoneCode(phone, code);
				
				if (response.isSuccess()) {
					// The "password" value of the returned JSON is passed to loginHuanXinIM before
					// the account is stored. If the key is absent, getString throws, and the catch
					// turns the whole sign-in into an exception response.
					JSONObject json = response.getJsonData();
					
					((com.pelnovel.pricelessbook.common.Application)getApplication()).loginHuanXinIM(phone, json.getString("password"));
					
					// Only a non-null Account is saved, stored as the signed-in phone in shared
					// properties and set on the Application.
					Account account = mJSONSerializer.deSerialize(json, Account.class);
					if (account != null) {
						mSQLPersister.persister(account);
						mMyUtilUseShareProperty.setSignInAccount(phone);
						((com.pelnovel.pricelessbook.common.Application)getApplication()).setAccount(account);
					}
				}
				
				// The server response is returned unchanged, so a null Account still counts as
				// success in onPostExecute.
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			btSignup.setProgress(0);
			btSignup.setEnabled(true);

			if (result.isSuccess()) {
				((com.pelnovel.pricelessbook.common.Application) getApplication()).exitAllActivity();
				startActivity(ActivityMain.class);
			} else {
				MyToast.sendTop(ActivitySignInByVerifycode.this, result.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			// Progress 50 and a disabled button block a second tap until onPostExecute resets
			// both.
			btSignup.setProgress(50);
			btSignup.setEnabled(false);
		}
	}

	class CodeRequest extends RequestAsyncTask {
		String phone;

		public CodeRequest(String phone) {
			this.phone = phone;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount request = new RequestAccount(ActivitySignInByVerifycode.this);

			try {
				return request.sendSignInVerifyCode(phone);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (result.isSuccess()) {
				MyToast.sendTop(ActivitySignInByVerifycode.this,
						result.getMessage());
				// The button stays disabled for the whole countdown; the handler re-enables it
				// when arg1 reaches 0.
				btCodeSend.setEnabled(false);
				mHandler.sendMessage(mHandler.obtainMessage(1, 120, 0));
			} else {
				MyToast.sendTop(ActivitySignInByVerifycode.this,
						result.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}
	}
}
