/*
 * Gathers the hosts and ports of the main server and the image server, plus the string codes
 * exchanged with the server for discount types, payment status and payment channel.
 */
package com.pelnovel.pricelessbook.net;

public class Constants {

    public final static String SERVER = "http://www.server.example";
    public final static String PORT = "80";

    public final static String SERVER_IMAGE = "http://file.server.example";
    public final static String PORT_IMAGE = "80";

    /**
     * Joins SERVER and PORT with a colon; uploadHeader in RequestAccount builds its URL the same
     * way.
     */
    public static String getHost() {
        return String.format("%1$s:%2$s", Constants.SERVER, Constants.PORT);
    }


    public final static String DESCOUNT_TYPE_CASH = "CASH";
    public final static String DESCOUNT_TYPE_PARTY = "ACTIVITY";


    public final static String PAY_STATUS_UNPAY = "NONPAYMENT"; // 支付状态：未支付
    public final static String PAY_STATUS_PAYED = "PAID"; // 支付状态：已支付

    public final static String PAY_TYPE_UNKONW = "UNKONW";
    public final static String PAY_TYPE_WEIXIN = "WEIXIN_PAY";
    public final static String PAY_TYPE_UNIONPAY = "UNION_PAY";



    /**
     * Values for the UnionPay flow, kept apart from the main server settings.
     */
    public static class Unionpay {
        // 接口 <获取银联Tn> 地址
        public static String TN_URL_01 = "http://192.168.137.1:8080/ACPTest/gettn";
        public static String MODE = "00"; // 接入环境
    }
}
