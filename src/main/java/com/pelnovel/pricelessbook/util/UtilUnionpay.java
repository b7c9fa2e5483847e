/*
 * Keeps payment state for an activity. pay only records the type. onActivityResult maps the
 * "pay_result" extra to a Chinese status message held in errorMsg. The values success, fail and
 * cancel each set a message; any other value leaves errorMsg as it was.
 */
package com.pelnovel.pricelessbook.util;

import android.content.Intent;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.framework.control.DialogGeneratorFragment;

public class UtilUnionpay {
	BaseActivity activity;
	int type;
	String tn;
	String errorMsg;
	DialogGeneratorFragment dialog;

	public UtilUnionpay(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	public void pay(int type) {
		this.type = type;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent returns early and sets no message.
		if (data == null) {
			return;
		}
		/*
		 * 支付控件返回字符串: success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// The comparisons ignore case, so "SUCCESS" also counts as success.
		if (str.equalsIgnoreCase("success")) {
			errorMsg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			errorMsg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			errorMsg = "用户取消了支付";
		}
	}
}
