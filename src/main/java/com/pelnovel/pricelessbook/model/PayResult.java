package com.pelnovel.pricelessbook.model;

/**
 * The result string of Alipay's PayTask.pay, e.g. "resultStatus={9000};memo={...};result={...}".
 * Status "9000" is a payment made, "8000" one still in progress; anything else failed.
 */
public class PayResult {
	private String resultStatus;

	/**
	 * A null string, or one without a resultStatus part, leaves the status null.
	 */
	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String prefix = "resultStatus={";
		for (String part : rawResult.split(";")) {
			if (part.startsWith(prefix) && part.endsWith("}")) {
				resultStatus = part.substring(prefix.length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
