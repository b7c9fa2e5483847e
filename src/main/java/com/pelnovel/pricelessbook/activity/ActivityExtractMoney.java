/*
 * Lets the user withdraw account balance to one of three channels: zhifubao, weixin or unionpay.
 * onCreate binds the views and starts MyAsyncTask. That task loads the person record and the saved
 * accounts for channel codes 1, 2 and 3, then, on the UI thread, shows the balance, prefills the
 * account fields and preselects a channel. onClickPayType keeps the checkboxes and info panels in
 * step. onClickPositive validates the form and starts ExtractAsyncTask, which finishes the screen
 * with RESULT_OK on success. mPerson stays null until loading succeeds, and the toolbar forward
 * action and submit do nothing before then.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestMoney;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontCheckBox;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.TextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户提现
 *
 */
public class ActivityExtractMoney extends BaseActivity {

	/**
	 * Filled with the formatted balance of mPerson once MyAsyncTask has finished.
	 */
	@InjectId(id = R.id.id_0)
	TextView textBalance;

	/**
	 * Amount to withdraw; onClickPositive accepts it only if it parses as a number of at least 1.
	 */
	@InjectId(id = R.id.id_1)
	MaterialEditText editMoney;

	/**
	 * One checkbox per channel; getExtractChannel turns the checked one into code 1, 2 or 3.
	 */
	@InjectId(id = R.id.id_3)
	MyFontCheckBox cbUnionpay;
	@InjectId(id = R.id.id_8)
	MyFontCheckBox cbZhifubao;
	@InjectId(id = R.id.id_12)
	MyFontCheckBox cbWeixin;
	/**
	 * Channel containers; onClickPayType compares its argument against these by identity to tell
	 * which channel was chosen.
	 */
	@InjectId(id = R.id.id_2)
	LinearLayout cUnionpay;
	@InjectId(id = R.id.id_7)
	LinearLayout cZhifubao;
	@InjectId(id = R.id.id_11)
	LinearLayout cWeixin;

	/**
	 * Only the info panel of the selected channel is made visible.
	 */
	@InjectId(id = R.id.id_4)
	LinearLayout infoUnionpay;
	@InjectId(id = R.id.id_13)
	LinearLayout infoWeixin;
	@InjectId(id = R.id.id_9)
	LinearLayout infoZhifubao;

	/**
	 * Prefilled from the first saved account of each channel and read back when submitting.
	 */
	@InjectId(id = R.id.id_10)
	MyFontEditText editZhifubaoAccount;
	@InjectId(id = R.id.id_14)
	MyFontEditText editWeixinAccount;
	@InjectId(id = R.id.id_5)
	MyFontEditText editUnionpayName;
	@InjectId(id = R.id.id_6)
	MyFontEditText editUnionpayAccount;

	@InjectId(id = R.id.id_15)
	ActionProcessButton btPositive;

	/**
	 * Null until the account info request succeeds; the toolbar forward action and submit both
	 * return early while it is null.
	 */
	Person mPerson;
	JSONSerializer mJSONSerializer;

	/**
	 * Written by MyAsyncTask on its background thread and read in its onPostExecute; each run adds
	 * to these lists.
	 */
	List<ExtractAccount> listWeixin = new ArrayList<>();
	List<ExtractAccount> listAlipay = new ArrayList<>();
	List<ExtractAccount> listUnionpay = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initializingData so the background task can deserialize the person record
		// with it.
		mJSONSerializer = new JSONSerializer();
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_extract_money);
		Injector.injecting(this);

		// Each box flips its own checked state, then passes its container to onClickPayType so the
		// panels and the other boxes follow.
		cbWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbWeixin.setChecked(!cbWeixin.isChecked());
				ActivityExtractMoney.this.onClickPayType(cWeixin);
			}
		});

		cbZhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbZhifubao.setChecked(!cbZhifubao.isChecked());
				ActivityExtractMoney.this.onClickPayType(cZhifubao);
			}
		});

		cbUnionpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbUnionpay.setChecked(!cbUnionpay.isChecked());
				ActivityExtractMoney.this.onClickPayType(cUnionpay);
			}
		});

	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask());
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		if ( mPerson == null ) return;
		startActivity(ActivityExtractMoneyRecord.class);
	}

	/**
	 * If the chosen channel's box is already checked, this returns and changes nothing. Otherwise
	 * it shows only that channel's panel and leaves only its box checked.
	 */
	public void onClickPayType(View v) {
		if ( v == cUnionpay ) {
			if ( cbUnionpay.isChecked() ) return;
			infoZhifubao.setVisibility(View.GONE);
			infoWeixin.setVisibility(View.GONE);
			infoUnionpay.setVisibility(View.VISIBLE);
			cbUnionpay.setChecked(true);
			cbWeixin.setChecked(false);
			cbZhifubao.setChecked(false);
		} else if ( v == cZhifubao ) {
			if ( cbZhifubao.isChecked() ) return;
			infoZhifubao.setVisibility(View.VISIBLE);
			infoWeixin.setVisibility(View.GONE);
			infoUnionpay.setVisibility(View.GONE);
			cbUnionpay.setChecked(false);
			cbWeixin.setChecked(false);
			cbZhifubao.setChecked(true);
		} else if ( v == cWeixin ) {
			if ( cbWeixin.isChecked() ) return;
			infoWeixin.setVisibility(View.VISIBLE);
			infoZhifubao.setVisibility(View.GONE);
			infoUnionpay.setVisibility(View.GONE);
			cbUnionpay.setChecked(false);
			cbWeixin.setChecked(true);
			cbZhifubao.setChecked(false);
		}
	}

	public void onClickPositive(View v) {
		postEnable(v);
		hideKeyboard();

		if ( mPerson == null ) return;
		// A null balance, or one such as 0.5, is refused with an alert before the amount is looked
		// at.
		if ( mPerson.getBalance() == null || mPerson.getBalance() < 1 ) {
			alert("用户余额小于1元 不能提现!");
			return;
		}

		String strMoney = editMoney.getText().toString().trim();
		if ( "".equals(strMoney) ) {
			MyToast.send(this, "请输入提现金额");
			return;
		}

		// A value such as "abc" throws here and gets the same toast as an empty field. A value
		// such as "0.5" parses but is refused by the check below.
		Double money;
		try {
			money = Double.parseDouble(strMoney);
		} catch ( NumberFormatException e ) {
			MyToast.send(this, "请输入提现金额");
			return;
		}
		if ( money < 1 ) {
			MyToast.send(this, "输入的提现金额不能小于1元");
			return;
		}

		if ( getExtractChannel() == null ) {
			alert("请选择提现账户类型");
			return;
		}

		// name is only set for the unionpay channel and stays null for the other two.
		String account  = null;
		String name  = null;

		switch ( getExtractChannel() ) {
			case 1: account = editZhifubaoAccount.getText().toString().trim();
				if ( "".equals(account) ) {
					alert("请输入提现的支付宝账户");
					return;
				}
				break;

			case 2: account = editWeixinAccount.getText().toString().trim();
				if ( "".equals(account) ) {
					alert("请输入提现的微信账户");
					return;
				}
				break;

			// A bank card needs both the holder name and the card number; an empty value in either
			// one stops the submit.
			case 3: name = editUnionpayName.getText().toString().trim();
				account = editUnionpayAccount.getText().toString().trim();
				if ( "".equals(account) || "".equals(name) ) {
					alert("请输入提现的银行卡用户名和账户");
					return;
				}
				break;
		}

		executeAsyncTask(new ExtractAsyncTask(money, name, account));
	}

	/**
	 * Checked in the order zhifubao, weixin, unionpay, so if several boxes were checked the first
	 * match wins; returns null when none is checked.
	 */
	Integer getExtractChannel() {
		if ( cbZhifubao.isChecked() ) {
			return 1;
		}
		if ( cbWeixin.isChecked() ) {
			return 2;
		}
		if ( cbUnionpay.isChecked() ) {
			return 3;
		}
		return null;
	}

	/**
	 * One saved withdrawal account, mapped from the JSON keys "username" and "cardNum"; only the
	 * first entry of each list is used.
	 */
	@JSONEntity
	public static class ExtractAccount {
		@JSONField(name = "username") private String name;
		@JSONField(name = "cardNum") private String account;
	}

	class MyAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String[] params) {
			RequestAccount requestAccount = new RequestAccount(ActivityExtractMoney.this);
			RequestMoney requestMoney = new RequestMoney(getActivity());
			try {
				// The account info request comes first. If it fails, its response is returned at
				// once and no saved accounts are fetched.
				HttpResponse response = requestAccount.getAccountInfo(getAccount().getId());
				if ( !response.isSuccess() ) {
					return response;
				}
				mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
				// The second argument is the channel code: 1 zhifubao, 2 weixin, 3 unionpay. A
				// failure here is ignored and leaves that list empty.
				HttpResponse extractResponse = requestMoney.getExtractAccount(getAccount().getId(), 1);
				if ( extractResponse.isSuccess() ) {
					List<ExtractAccount> list = getJSONSerializer().deSerialize(extractResponse.getJsonDataList("list"), ExtractAccount.class);
					if ( list != null ) listAlipay.addAll(list);
				}
				extractResponse = requestMoney.getExtractAccount(getAccount().getId(), 2);
				if ( extractResponse.isSuccess() ) {
					List<ExtractAccount> list = getJSONSerializer().deSerialize(extractResponse.getJsonDataList("list"), ExtractAccount.class);
					if ( list != null ) listWeixin.addAll(list);
				}
				extractResponse = requestMoney.getExtractAccount(getAccount().getId(), 3);
				if ( extractResponse.isSuccess() ) {
					List<ExtractAccount> list = getJSONSerializer().deSerialize(extractResponse.getJsonDataList("list"), ExtractAccount.class);
					if ( list != null ) listUnionpay.addAll(list);
				}
				// Success of the whole task depends only on the account info response.
				return response;
			} catch ( Exception e ) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			dismissLoading();
			if ( !response.isSuccess() ) {
				toastError(response);
				return;
			}

			if ( mPerson != null ) {
				textBalance.setText(getUtilString().formatMoney(mPerson.getBalance()));
			}

			if ( !listAlipay.isEmpty() ) {
				editZhifubaoAccount.setText(listAlipay.get(0).account);
			}
			if ( !listUnionpay.isEmpty() ) {
				editUnionpayName.setText(listUnionpay.get(0).name);
				editUnionpayAccount.setText(listUnionpay.get(0).account);
			}
			if ( !listWeixin.isEmpty() ) {
				editWeixinAccount.setText(listWeixin.get(0).account);
			}

			// Preselection prefers unionpay, then zhifubao, then weixin. For example, with saved
			// zhifubao and unionpay accounts, unionpay is checked and its panel shown.
			if ( !listUnionpay.isEmpty() ) {
				cbUnionpay.setChecked(true);
				infoUnionpay.setVisibility(View.VISIBLE);
			} else if ( !listAlipay.isEmpty() ) {
				cbZhifubao.setChecked(true);
				infoZhifubao.setVisibility(View.VISIBLE);
			} else if ( !listWeixin.isEmpty() ) {
				cbWeixin.setChecked(true);
				infoWeixin.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Sends one withdrawal with the validated amount, name and account and reports the server's
	 * answer.
	 */
	class ExtractAsyncTask extends RequestAsyncTask {

		Double moneyExtract;
		String name;
		String account;

		public ExtractAsyncTask(Double moneyExtract, String name, String account) {
			this.moneyExtract = moneyExtract;
			this.account = account;
			this.name = name;
		}

		@Override
		protected HttpResponse doInBackground(String[] params) {
			RequestMoney requestMoney = new RequestMoney(ActivityExtractMoney.this);
			try {
				// The channel code is read again from the checkboxes at the moment of the request.
				return requestMoney.extractMoney(getAccount().getId(), moneyExtract, getExtractChannel(), name, account);
			} catch ( Exception e ) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			// A progress of 50 shows the button as busy; onPostExecute resets it to 0 whatever the
			// outcome.
			btPositive.setProgress(50);
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			btPositive.setProgress(0);
			if ( !response.isSuccess() ) {
				toastError(response);
				return;
			}
			MyToast.sendTop(ActivityExtractMoney.this, response.getMessage());
			// RESULT_OK tells the calling screen that a withdrawal was submitted.
			setResult(RESULT_OK);
			finish();
		}
	}

}
