package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.android.model.SQLColumn;
import com.dalvoro.frameworkxt.android.model.SQLTable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * The signed-in user: the Person read from the sign-in response, plus the locally encoded
 * password and the sign-in time. Every field, Person's included, is a column of TABLE_ACCOUNT.
 */
@JSONEntity
@SQLTable(Constants.TABLE_ACCOUNT)
public class Account extends Person {
	/**
	 * UtilSecurity.encode of the typed password. Never read from JSON: the sign-in by verify code
	 * answers with a server password that is used for the IM as it is.
	 */
	@JSONField(serialize = false)
	private String password;

	/**
	 * When this account was signed in, in ms; the newest row is the last signed-in account.
	 */
	@JSONField(serialize = false)
	@SQLColumn("last_update_date")
	private Long date;

	/**
	 * A new account is dated now. Rows read back from the database get their stored date.
	 */
	public Account() {
		date = System.currentTimeMillis();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getDate() {
		return date;
	}
}
