/*
 * Shows the city selection layout and, when extras exist, keeps the caller's current city name
 * from Constants.EXTRA_PARAM.NAME in currentCity; initializingData is empty, so nothing is loaded
 * here.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.model.City;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectCity extends BaseActivity{
    List<City> listData = new ArrayList<City>();
    City city;
    String currentCity;
    String gpsCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // currentCity stays null when the activity is started without extras.
            currentCity = extras.getString(Constants.EXTRA_PARAM.NAME);
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_select_city);
    }

    @Override
    protected void initializingData() {
    }
}
