/*
 * Makes the app's cash requests: top up, withdraw, list withdrawal accounts and list withdrawal
 * records. Each method names its endpoint path and POST method in an @HttpAction annotation. It
 * wraps its arguments as HttpParam values, adds the token from getToken(), hands them to the
 * inherited sendStandardAnnotatedRequest, and turns the reply into an HttpResponse with
 * HttpResponse.paseResponse. The class keeps no state beyond what BaseRequest holds, apart from
 * three channel constants.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于现金的相关请求
 */
public class RequestMoney extends BaseRequest {
    //支付通道-支付宝
    public static final int PAY_CHANNEL_ALIPAY = 1;
    //支付通道-微信
    public static final int PAY_CHANNEL_WEIXIN = 2;
    //支付通道-余额
    public static final int PAY_CHANNEL_BALANCE = 3;

    /**
     * Passes the activity to BaseRequest, which supplies getToken() and the send helpers that
     * every method below uses.
     */
    public RequestMoney(BaseActivity activity) {
        super(activity);
    }

    /**
     * 充值金额
     *
     * @param userId      用户Id
     * @param reChargeFee 充值金额
     * @param channel     充值通道(1-支付宝，2-微信)
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/alipay/getPayCheckAliPayCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse reChargeMoney(String userId, Double reChargeFee, int channel) throws HttpNetworkException {
        // The channel argument is sent under the field name type and the amount under money, with
        // the token last; no check is made on the channel value before sending.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("id", userId),
                        new HttpParam("type", channel),
                        new HttpParam("money", reChargeFee),
                        getToken()
                )
        );
    }

    /**
     * 提现
     *
     * @param userId 用户Id
     * @param fee    提现金额
     * @param type   提现类型
     * @param name   开户行（可为空）
     * @param number 银行账号或手机号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/withdrawCash/withdrawCashBank.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse extractMoney(String userId, Double fee, int type, String name, String number) throws HttpNetworkException {
        // Uses a list instead of varargs so that the optional bank name can be left out. When name
        // is null the name field is not sent at all, while userId, money, type and number are
        // always added even if their values are null.
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(new HttpParam("userId", userId));
        params.add(new HttpParam("money", fee));
        params.add(new HttpParam("type", type));
        params.add(new HttpParam("number", number));
        if (name != null) {
            params.add(new HttpParam("name", name));
        }
        // The list form of sendStandardAnnotatedRequest receives the same kind of HttpParam values
        // as the varargs calls elsewhere in this class.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 获取银行账户列表
     *
     * @param userId 用户ID
     * @param type   账户类型
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/withdrawCash/getMyCardWithdrawList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getExtractAccount(String userId, int type) throws HttpNetworkException {
        // The account type is sent unchanged as type alongside userId, so one call lists the
        // accounts of a single type.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("userId", userId),
                        new HttpParam("type", type),
                        getToken()
                )
        );
    }

    /**
     * 获取提现列表
     *
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/withdrawCash/getMyWithdrawCashList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getExtractMoneyRecord() throws HttpNetworkException {
        // No user id or paging field is sent; the request carries only the token from getToken().
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        getToken()
                )
        );
    }
}
