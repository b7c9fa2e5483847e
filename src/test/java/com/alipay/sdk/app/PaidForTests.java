package com.alipay.sdk.app;

/** For tests only: makes the Alipay stand-in answer paid, or unpaid again. */
public class PaidForTests {

    public static void set(boolean paid) {
        PayTask.paidForTests = paid;
    }
}
