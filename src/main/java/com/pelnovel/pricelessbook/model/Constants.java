/*
 * Holds the local database name, schema version and account table name.
 */
package com.pelnovel.pricelessbook.model;

public class Constants {
    public static final String DATABASE_NAME = "PricelessBook";
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_ACCOUNT = "table_account";
}
