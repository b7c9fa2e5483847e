package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.view.MyFontTextView;

/**
 * The phone bound to the account (the account's sign-in name). The server offers no way to bind
 * another one, so it is shown only.
 */
public class ActivityReBindPhone extends BaseActivity {

	MyFontTextView textPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_rebind_phone);
		textPhone = (MyFontTextView) findViewById(R.id.id_0);
	}

	@Override
	protected void initializingData() {
		try {
			textPhone.setText(getAccount().getPhone());
		} catch (ExceptionAccount exceptionAccount) {
			textPhone.setText("");
		}
	}
}
