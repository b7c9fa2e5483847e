package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a payment service: no payment can be made here). Every
 * payment answers unpaid: the result status 6001, cancelled by the user. Only test code, placed in
 * this package among the tests, can make it answer paid (status 9000) through {@link #paidForTests}.
 */
public class PayTask {

    /** Set only by tests (package-private: nothing in the app's code can reach it). */
    static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /**
     * @param orderInfo  the signed order
     * @param showLoading ignored
     * @return the result in Alipay's form: resultStatus={..};memo={..};result={..}
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paidForTests)
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        return "resultStatus={6001};memo={payment cancelled};result={}";
    }
}
