/*
 * Lets the signed-in user change their password. The click handler checks three text fields, then
 * a background task sends the change to the server. On success it updates the in-memory account
 * and the locally persisted Account row. Both passwords go through mUtilSecurity.encode when the
 * task is built. The server gets the MD5 of those encoded values, while the encoded, unhashed new
 * value is what is stored locally. mSQLPersister and mUtilSecurity are created in onCreate before
 * any click can arrive, and the task depends on both.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilSecurity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalvoro.frameworkxt.android.model.SQLPersister;

public class ActivityUpdatePassword extends BaseActivity {

	MaterialEditText editOld;
	MaterialEditText editNew;
	MaterialEditText editConfirm;
	ActionProcessButton bt;

	SQLPersister mSQLPersister;
	UtilSecurity mUtilSecurity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSQLPersister = new SQLPersister(this);
		mUtilSecurity = new UtilSecurity();
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_update_password);
		editOld = (MaterialEditText) findViewById(R.id.id_1);
		editNew = (MaterialEditText) findViewById(R.id.id_2);
		editConfirm = (MaterialEditText) findViewById(R.id.id_3);
		bt = (ActionProcessButton) findViewById(R.id.id_4);
	}

	/**
	 * Checks run in order: old password empty, new password empty, then new and confirm differ.
	 * The first failure shows a top toast and returns without sending a request.
	 */
	public void onClickSetPassword(View v) {
		// Values are trimmed, so a field of only spaces counts as empty, and "abc " and "abc"
		// count as equal.
		String oldP = editOld.getText().toString().trim();
		String newP = editNew.getText().toString().trim();
		String confirmP = editConfirm.getText().toString().trim();

		if ("".equals(oldP)) {
			MyToast.sendTop(this, "请输入原密码");
			return;
		}

		if ("".equals(newP)) {
			MyToast.sendTop(this, "请输入新密码");
			return;
		}

		// An empty confirm field with a non-empty new password fails here.
		if (!newP.equals(confirmP)) {
			MyToast.sendTop(this, "请输入新确认密码与新密码不匹配");
			return;
		}

		executeAsyncTask(new UpdateAsyncTask(oldP, newP));
	}

	@Override
	protected void initializingData() {
	}

	class UpdateAsyncTask extends RequestAsyncTask {

		String oldP;
		String newP;

		public UpdateAsyncTask(String oldPassword, String newPassword) {
			// Encoding happens in the constructor, on the UI thread, before the task starts.
			oldP = mUtilSecurity.encode(oldPassword);
			newP = mUtilSecurity.encode(newPassword);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount account = new RequestAccount(ActivityUpdatePassword.this);
			try {
				HttpResponse response = account.updatePassword(getAccount().getId(), UtilSecurity.getMD5(oldP), UtilSecurity.getMD5(newP));
				if (response.isSuccess()) {
					// The in-memory account is updated first; the stored row is rewritten only if
					// one exists for this id.
					getAccount().setPassword(newP);
					Account param = mSQLPersister.get(getAccount().getId(), Account.class);
					if (param != null) {
						param.setPassword(newP);
						mSQLPersister.persister(param);
					}
				}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			// Paired with dismissLoading in onPostExecute, so the indicator closes on both success
			// and failure.
			showLoading();
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			dismissLoading();
			// On success any server message is shown and the screen closes; on failure toastError
			// reports it and the fields stay for another try.
			if (response.isSuccess()) {
				if (response.getMessage() != null) {
					MyToast.sendTop(ActivityUpdatePassword.this, response.getMessage());
				}
				finish();
			} else {
				toastError(response);
			}
		}

	}
}
