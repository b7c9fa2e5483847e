/*
 * Checked exception that carries only a fixed message; no cause or custom text can be attached.
 */
package com.pelnovel.pricelessbook.common;

public class ExceptionAccount extends Exception {
	private static final long serialVersionUID = 1L;

	public ExceptionAccount() {
        super("Exception Account!");
    }
}
