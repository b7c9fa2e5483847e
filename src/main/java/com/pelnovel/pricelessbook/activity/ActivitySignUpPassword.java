/*
 * Last step of registration: takes a password and creates the account with the phone and SMS code
 * received as the PARAM_0 and PARAM_1 extras. SignUpRequest encodes the password with
 * UtilSecurity, hashes that with MD5 and calls signUp. If that succeeds, it calls signIn with the
 * same hash. A successful sign-in also logs into IM, persists the returned Account and records the
 * phone as signed in. The sign-up response decides success, while the sign-in response decides
 * whether the user lands on ActivityMain or ActivitySignIn.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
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
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

public class ActivitySignUpPassword extends BaseActivity {

	String phone;
	String code;

	MyFontMaterialEditText editPassword;
	MyFontActionProcessButton btSignup;

	// common object
	SQLPersister mSQLPersister;
	UtilSecurity mUtilSecurity;
	UtilTextSpan mUtilTextSpan;
	JSONSerializer mJSONSerializer;
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSwipeBackEnable(false);

		mSQLPersister = new SQLPersister(this);
		mUtilSecurity = new UtilSecurity();
		mUtilTextSpan = new UtilTextSpan();
		mJSONSerializer = new JSONSerializer();
		mMyUtilUseShareProperty = new MyUtilUseShareProperty(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("com.dalvoro.framework.common.PARAM_0");
			code = bundle.getString("com.dalvoro.framework.common.PARAM_1");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_signup_password);

		editPassword = (MyFontMaterialEditText) findViewById(R.id.id_1);
		btSignup = (MyFontActionProcessButton) findViewById(R.id.id_2);

		editPassword.setFloatingLabelAlwaysShown(true);
		editPassword.setFloatingLabelPadding(getResources().getDimensionPixelSize(R.dimen.dimen_10));
	}

	@Override
	protected void initializingData() {

	}

	public void onClickSignup(View view) {
		String password = editPassword.getText().toString().trim();
		// Only emptiness is checked; no length or strength rule is applied here.
		if ("".equals(password)) {
			MyToast.sendTop(this, "\u8bf7\u8f93\u5165\u7528\u6237\u5bc6\u7801.");
			return;
		}

		executeAsyncTask(new SignUpRequest(password));
	}

	/****************************************************************************************/
	/*                                                                                      */
	/* request                                                                              */
	/*                                                                                      */
	/****************************************************************************************/
	class SignUpRequest extends RequestAsyncTask {
		String password;
		/**
		 * onPostExecute reads this only after the sign-up response succeeded, by which point
		 * doInBackground has assigned it.
		 */
		HttpResponse hrSignIn;

		public SignUpRequest(String password) {
			// Encoding runs on the UI thread when the task is built. doInBackground then applies
			// MD5 to the encoded value, so the server receives the MD5 of the encoded password,
			// not of the raw one.
			this.password = mUtilSecurity.encode(password);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount request = new RequestAccount(getActivity());
			try {
				// The same MD5 value goes to signUp, signIn and loginHuanXinIM, so all three use
				// one credential.
				HttpResponse response = request.signUp(phone, code, UtilSecurity.getMD5(password));
				if (response.isSuccess()) {
					hrSignIn = request.signIn(phone, UtilSecurity.getMD5(password));
					
					if (hrSignIn.isSuccess()) {
						((com.pelnovel.pricelessbook.common.Application)getApplication()).loginHuanXinIM(phone, UtilSecurity.getMD5(password));

						Account account = mJSONSerializer.deSerialize(hrSignIn.getJsonData(), Account.class);
						if (account != null) {
							mSQLPersister.persister(account);
							mMyUtilUseShareProperty.setSignInAccount(phone);
							((com.pelnovel.pricelessbook.common.Application)getApplication()).setAccount(account);
						}
					}
				}
				// The sign-up response is returned even when sign-in fails; onPostExecute uses
				// hrSignIn to tell these cases apart.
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
				// A successful sign-up with a failed sign-in sends the user to ActivitySignIn to
				// sign in manually.
				if (hrSignIn.isSuccess()) 
					startActivity(ActivityMain.class);
				else
					startActivity(ActivitySignIn.class);
					
			} else {
				MyToast.sendTop(getActivity(), result.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			// Progress 50 and a disabled button mark the request in flight until onPostExecute
			// resets both.
			btSignup.setProgress(50);
			btSignup.setEnabled(false);
		}
	}
}
