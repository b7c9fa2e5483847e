/*
 * First step of registration: collects a phone number and sends the sign-up SMS code. The sign-up
 * button is enabled only while the protocol checkbox is ticked, and the underlined protocol label
 * opens ActivitySignUpProtocol. Tapping next validates the number's length, then CodeRequest asks
 * the server to verify the number and send the code. On success the phone is passed to
 * ActivitySignUpCode under the PARAM_0 key.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontCheckBox;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;

public class ActivitySignUp extends BaseActivity {

	MyFontMaterialEditText editPhone;
	MyFontActionProcessButton btCodeSend;
	MyFontTextView textProtocol;
	MyFontActionProcessButton btSignup;

	// common
	UtilTextSpan mUtilTextSpan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSwipeBackEnable(false);

		mUtilTextSpan = new UtilTextSpan();

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_signup);

		editPhone = (MyFontMaterialEditText) findViewById(R.id.id_0);
		btCodeSend = (MyFontActionProcessButton) findViewById(R.id.id_2);
		MyFontCheckBox checkProtocol = (MyFontCheckBox) findViewById(R.id.id_5);
		textProtocol = (MyFontTextView) findViewById(R.id.id_6);
		btSignup = (MyFontActionProcessButton) findViewById(R.id.id_7);

		checkProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ties the button's enabled state to the checkbox, so unticking it blocks moving
				// on.
				btSignup.setEnabled(isChecked);
			}
		});

		editPhone.addTextChangedListener(new MyTextWatcher<Void>() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only the base behaviour runs; the phone text is not validated as it changes.
				super.afterTextChanged(s);

			}
		});

		// set protocol
		textProtocol
				.setText(mUtilTextSpan.genUnderlineSpan(textProtocol.getText(), textProtocol.getCurrentTextColor()));
	}

	@Override
	protected void initializingData() {

	}

	public void onClickProtocol(View view) {
		postEnable(view);

		startActivity(ActivitySignUpProtocol.class);
	}

	public void onClickNext(View view) {
		postEnable(view);

		String phone = editPhone.getText().toString().trim();
		// Only exactly 11 trimmed characters pass; the content is not checked for digits.
		if (phone.equals("") || phone.length() != 11) {
			alert("\u8bf7\u586b\u516511\u4f4d\u624b\u673a\u53f7\u7801");
			return;
		}

		executeAsyncTask(new CodeRequest(phone));
	}

	/****************************************************************************************/
	/*                                                                                      */
	/* request                                                                              */
	/*                                                                                      */
	/****************************************************************************************/
	class CodeRequest extends RequestAsyncTask {
		String phone;

		public CodeRequest(String phone) {
			this.phone = phone;
		}

		/**
		 * Makes two calls in order. sendSignUpVerifyCode is reached only after verifyPhoneNumber
		 * succeeds, so a refused number returns its failure response without a code being sent.
		 * Any thrown exception becomes an exception response for onPostExecute.
		 */
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount request = new RequestAccount(getActivity());

			try {
				HttpResponse response = request.verifyPhoneNumber(phone);
				if (!response.isSuccess())
					return response;
				response = request.sendSignUpVerifyCode(phone);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (result.isSuccess()) {
				Bundle bundle = new Bundle();
				// This key must match the one ActivitySignUpCode reads from its extras, otherwise
				// the next screen gets a null phone.
				bundle.putString("com.dalvoro.framework.common.PARAM_0", phone);
				startActivity(ActivitySignUpCode.class, bundle);
			} else {
				MyToast.sendTop(getActivity(), result.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}
	}
}
