package com.pelnovel.pricelessbook;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnovel.pricelessbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_owner";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "2.0.1";
  // Fields from build type: release
  // Fields from product flavor: flavor_owner
  public static final Integer CHANEL_ID = 0;
  public static final String FLAVOR_NAME = "自有渠道";
}
