package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.android.model.SQLTable;

/**
 * A crash report waiting to be sent, a row of the table that common.ProviderUnCatchedException
 * serves.
 */
@SQLTable("table_uncatched_exception")
public class UncatchedException {
	/**
	 * Null until inserted; the table gives the next number.
	 */
	private Integer id;
	private String emailSubject;
	/**
	 * The report as HTML.
	 */
	private String emailContent;

	public UncatchedException() {
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}
}
