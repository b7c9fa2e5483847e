/*
 * Second step of registration: shows which phone number the SMS code went to and collects the
 * code. The phone arrives in the PARAM_0 extra. Because the previous screen has just sent a code,
 * the resend button starts disabled under a 60-second countdown that mHandler drives by re-posting
 * messages to itself. A resend repeats the number check and the send, then restarts the countdown
 * at 120 seconds. Submitting does not check the code; it forwards phone and code to
 * ActivitySignUpPassword, where both go to the server with the sign-up request.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.UtilTextSpan;

public class ActivitySignUpCode extends BaseActivity {

	String phone;
	MyFontTextView textDescription;
	MyFontMaterialEditText editCode;
	MyFontActionProcessButton btCodeSend;
	MyFontActionProcessButton btSignup;

	// common
	UtilTextSpan mUtilTextSpan;

	// time
	Handler mHandler = new android.os.Handler(
			new android.os.Handler.Callback() {
				// Works like the sign-in screen's countdown: arg1 is the seconds left. Each
				// message at 1 or more shows that value and posts arg1 - 1 a second later; 0
				// restores the default label and enables the button. Starting at 60, the button
				// unlocks after about 60 seconds.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSwipeBackEnable(false);

		mUtilTextSpan = new UtilTextSpan();

		// Without extras, phone stays null: the description is left unset, and a resend or submit
		// carries a null phone.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("com.dalvoro.framework.common.PARAM_0");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void onDestroy() {
		// Removes queued countdown messages so none runs against the views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_signup_code);

		textDescription = (MyFontTextView) findViewById(R.id.id_0);
		editCode = (MyFontMaterialEditText) findViewById(R.id.id_1);
		btCodeSend = (MyFontActionProcessButton) findViewById(R.id.id_2);
		btSignup = (MyFontActionProcessButton) findViewById(R.id.id_3);

		editCode.setFloatingLabel(0);
	}


	@Override
	protected void initializingData() {
		// start the resend countdown
		btCodeSend.setEnabled(false);
		// The countdown starts immediately because ActivitySignUp has already sent the code.
		mHandler.sendMessage(mHandler.obtainMessage(1, 60, 0));

		// set description
		if (phone != null) {
			String sections = String
					.format("\u6211\u4eec\u5df2\u7ecf\u7ed9\u4f60\u7684\u624b\u673a\u53f7\u7801 %1$s \u53d1\u9001\u4e86\u4e00\u6761\u9a8c\u8bc1\u77ed\u4fe1\u3002",
							phone);
			// Only the phone substring inside the sentence is coloured with color_text_blue.
			textDescription.setText(mUtilTextSpan.genForegroundColorSpan(
					sections, phone, getResources()
							.getColor(R.color.color_text_blue)));
		}
	}

	public void onClickSendCode(View view) {
		executeAsyncTask(new CodeRequest(phone));
	}

	public void onClickSignup(View view) {
		String code = editCode.getText().toString().trim();
		if ("".equals(code)) {
			MyToast.sendTop(this, "\u8bf7\u8f93\u5165\u624b\u673a\u77ed\u4fe1\u6821\u9a8c\u7801.");
			return;
		}

		Bundle bundle = new Bundle();
		// Keys PARAM_0 and PARAM_1 must match the ones ActivitySignUpPassword reads.
		bundle.putString("com.dalvoro.framework.common.PARAM_0", phone);
		bundle.putString("com.dalvoro.framework.common.PARAM_1", code);
		
		startActivity(ActivitySignUpPassword.class, bundle);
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
				MyToast.sendTop(getActivity(), result.getMessage());
				btCodeSend.setEnabled(false);
				// A resend restarts the countdown at 120 seconds, not the 60 used when the screen
				// opens.
				mHandler.sendMessage(mHandler.obtainMessage(1, 120, 0));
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
