/*
 * Welcome screen that only turns off the base activity's swipe-back gesture.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;

public class ActivityWellcom extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSwipeBackEnable(false);
	}

}
