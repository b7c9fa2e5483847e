/*
 * Wraps the server's order endpoints for drifting books: exchange and trade lists, confirming,
 * paying, cancelling and signing orders, re-listing books, and recording courier details. Most
 * methods follow one pattern: wrap the arguments in HttpParam values, add the token from
 * getToken(), send them with sendStandardAnnotatedRequest to the path in the method's @HttpAction
 * annotation, and parse the reply with HttpResponse.paseResponse. Methods with optional fields
 * build a List instead of using varargs, so null arguments are left out. The borrow and buy order
 * flows match endpoint for endpoint. After submission they differ in path and in the order id
 * field name. The two cancel methods switch to a multipart upload when file paths are given.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于订单相关的请求
 */
public class RequestOrder extends BaseRequest {
    /**
     * Passes the activity to BaseRequest, which supplies getToken() and the send helpers that
     * every method below uses.
     */
    public RequestOrder(BaseActivity activity) {
        super(activity);
    }

    /**
     * 获取兑换输出的书籍列表
     *
     * @param userId    用户ID
     * @param longitude 经度
     * @param latitude  纬度
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/myByBorrow.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getExchangeOutputBook(String userId, Double longitude, Double latitude) throws HttpNetworkException {
        // Coordinates are sent only as a pair. If either longitude or latitude is null, both are
        // dropped and the request carries just userId and the token. For example, longitude 116.4
        // with latitude null takes the else branch.
        HttpParam userIdParam = new HttpParam("userId", userId);
        if (longitude != null && latitude != null) {
            return HttpResponse.paseResponse(
                    sendStandardAnnotatedRequest(
                            userIdParam,
                            new HttpParam("longitude", longitude),
                            new HttpParam("latitude", latitude),
                            getToken()
                    )
            );
        } else {
            // Fallback without location: only the user id and the token reach the server.
            return HttpResponse.paseResponse(
                    sendStandardAnnotatedRequest(
                            userIdParam,
                            getToken()
                    )
            );
        }
    }

    /**
     * 获取兑换输入的书籍详情列表
     *
     * @param userId 用户ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/myBorrow.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getExchangeIncomeBook(String userId) throws HttpNetworkException {
        // Lists the books the user received by exchange. It sends only the user id and the token,
        // with no location, unlike getExchangeOutputBook.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("userId", userId),
                        getToken()
                )
        );
    }

    /**
     * 确认处理对方发起的兑换请求
     *
     * @param userId              用户Id
     * @param bookDriftOrderId    订单Id(兑换订单)
     * @param examinationApprovel 处理类型
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/setUpAgreeApplyORCancelApply.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse confirmDealOrderExchange(String userId, String bookDriftOrderId, int examinationApprovel) throws HttpNetworkException {
        // The decision code examinationApprovel is sent under the field name type, together with
        // bookDriftOrderId and the token.
        HttpParam userIdParam = new HttpParam("userId", userId);
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookDriftOrderId", bookDriftOrderId),
                        new HttpParam("type", examinationApprovel),
                        getToken()
                )
        );
    }

    /**
     * 获取购买支出订单信息
     *
     * @param userId 用户Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/myBuyDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getDealOrderBuy(String userId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Only the token is sent here. getDealOrderSale below sends the same single field to the
        // sales endpoint.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        getToken()
                )
        );
    }

    /**
     * 获取出售收入交易记录
     *
     * @param userId 用户Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/myByBuyDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getDealOrderSale(String userId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Only the token is sent, as in getDealOrderBuy, but to the sale-income endpoint.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        getToken()
                )
        );
    }

    /**
     * 更新购买交易状态
     *
     * @param userId          买家用户Id
     * @param buyDriftId      交易Id
     * @param buyDriftBuyerId 交易状态
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/updateBuyDriftStatus.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse confirmDealOrderBuy(String userId, String buyDriftId, int buyDriftBuyerId) throws HttpNetworkException {
        // The int named buyDriftBuyerId is the new status value. It is sent under the field name
        // status, next to buyDriftId.
        HttpParam userIdParam = new HttpParam("userId", userId);
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("buyDriftId", buyDriftId),
                        new HttpParam("status", buyDriftBuyerId),
                        getToken()
                )
        );
    }

    /**
     * 兑换支付（支付宝）
     *
     * @param userId  用户Id
     * @param orderId 订单Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/alipay/getDriftAliPayCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payDealOrderExchange(String userId, String orderId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // orderId is sent under the field name orderNum, as in every payment call in this class.
        // The Alipay and balance variants of the same order type differ only in endpoint path.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderId),
                        getToken()
                )
        );
    }


    /**
     * 购买支付（支付宝）
     *
     * @param userId  用户Id
     * @param orderId 订单Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/alipay/getBuyDriftAliPayCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payDealOrderBuy(String userId, String orderId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Same fields as payDealOrderExchange; only the endpoint differs, targeting the purchase
        // trade instead of the exchange.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderId),
                        getToken()
                )
        );
    }

    /**
     * 提出购买请求
     *
     * @param userId 用户Id
     * @param bookId 图书Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/buyDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse requestBuy(String userId, String bookId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Opens a purchase request with only bookId and the token.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookId", bookId),
                        getToken()
                )
        );
    }

    /**
     * 余额支付购买交易
     *
     * @param userId  用户Id
     * @param orderId 订单Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/balancePay/payBuyDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payDealOrderBuyBalance(String userId, String orderId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Balance counterpart of payDealOrderBuy: the same orderNum and token are sent to the
        // balancePay path.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderId),
                        getToken()
                )
        );
    }

    /**
     * 余额支付兑换交易
     *
     * @param userId  用户Id
     * @param orderId 订单Id
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/balancePay/payDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payDealOrderExchangeBalance(String userId, String orderId) throws HttpNetworkException {
        HttpParam userIdParam = new HttpParam("userId", userId);
        // Balance counterpart of payDealOrderExchange, with the same two fields.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderId),
                        getToken()
                )
        );
    }


    /**
     * 批量重新上架图书
     *
     * @param bookDriftOrderIdList 需要上架的订单Id列表
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDriftOrder/putTheDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse reFloatFloatingBooks(List<String> bookDriftOrderIdList) throws HttpNetworkException {
        // The id list is flattened with toString(), so for an ArrayList the server receives one
        // bracketed, comma-separated string; for example, ids a and b become "[a, b]". A null list
        // throws NullPointerException before any request is made.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookDriftOrderIdList", bookDriftOrderIdList.toString()),
                        getToken()
                )
        );
    }

    /**
     * 获得用户的所有换入记录
     *
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookDrift/getBookDriftToMyList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getAllExchangeInRecord() throws HttpNetworkException {
        // Lists every exchange-in record using only the token.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        getToken()
                )
        );
    }

    /**
     * 获取借阅图书漂流的订单信息
     *
     * @param bookDriftId 图书漂流ID
     * @param lng         经度
     * @param lat         纬度
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/getPreLoadingInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBorrowBookFloatingOrder(String bookDriftId, Double lng, Double lat) throws HttpNetworkException {
        // The token goes first, and each coordinate is added on its own, so unlike
        // getExchangeOutputBook a lone lng or lat is still sent. For example, lng 121.5 with lat
        // null sends bookDriftId and lng only.
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(new HttpParam("bookDriftId", bookDriftId));
        if (lng != null) {
            params.add(new HttpParam("lng", lng));
        }
        if (lat != null) {
            params.add(new HttpParam("lat", lat));
        }
        // Parses the preload reply the same way as every other call in this class.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 提交借阅图书漂流订单
     *
     * @param distributionTime 最晚送达时间
     * @param bookDriftId      图书漂流ID
     * @param userName         接收人姓名
     * @param userPhone        接收人手机号码
     * @param addresse         收货地址
     * @param lng              经度
     * @param lat              纬度
     * @param voucherList      配送批次
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/submitBorrowOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse commitBorrowBookFloatingOrder(String bookDriftId, String userName, String userPhone, String addresse, Double lng, Double lat, String voucherList, Long distributionTime) throws HttpNetworkException {
        // Required fields are always added, even when null. The documented voucherList goes out as
        // distributionId and addresse as address.
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(new HttpParam("bookDriftId", bookDriftId));
        params.add(new HttpParam("userName", userName));
        params.add(new HttpParam("userPhone", userPhone));
        params.add(new HttpParam("address", addresse));
        params.add(new HttpParam("distributionId", voucherList));
        // lng and lat are optional independently of each other.
        if (lng != null) {
            params.add(new HttpParam("lng", lng));
        }
        if (lat != null) {
            params.add(new HttpParam("lat", lat));
        }

        // The latest delivery time is sent as receiveTime only when it is non-null. The Long is
        // passed through as the caller supplies it.
        if (distributionTime != null) {
            params.add(new HttpParam("receiveTime", distributionTime));
        }

        // The parameter order here matches commitBuyBookFloatingOrder, which posts the same fields
        // to its own path.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 借阅图书漂流订单支付（余额）
     *
     * @param orderNum 订单编号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/orderBalancePay/payDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payBorrowBookFloatingOrderBalance(String orderNum) throws HttpNetworkException {
        // Pays the borrow order from the account balance. The Alipay variant below posts the same
        // orderNum and token to the orderAlipay path.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderNum),
                        getToken()
                )
        );
    }

    /**
     * 借阅图书漂流订单支付（支付宝）
     *
     * @param orderNum 订单编号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/orderAlipay/getDriftAliPayCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payBorrowBookFloatingOrderAlipay(String orderNum) throws HttpNetworkException {
        // Alipay counterpart of payBorrowBookFloatingOrderBalance, with identical fields.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderNum),
                        getToken()
                )
        );
    }

    /**
     * 获取借阅图书漂流订单详情
     *
     * @param bookDriftOrderId 借阅图书漂流订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/getDriftOrderInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBorrowBookFloatingOrderDetail(String bookDriftOrderId) throws HttpNetworkException {
        // Borrow orders are identified by bookDriftOrderId; the buy counterpart uses
        // bookBuyDriftOrderId.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookDriftOrderId", bookDriftOrderId),
                        getToken()
                )
        );
    }

    /**
     * 确认借阅图书漂流订单
     *
     * @param bookDriftOrderId 订单ID
     * @param distributionId   配送批次
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/determineAndTransfer.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse confirmBorrowBookFloatingOrder(String bookDriftOrderId, String distributionId) throws HttpNetworkException {
        // Both the order id and the delivery batch id are sent as given, with no null check.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookDriftOrderId", bookDriftOrderId),
                        new HttpParam("distributionId", distributionId),
                        getToken()
                )
        );
    }

    /**
     * 取消借阅图书漂流订单
     *
     * @param bookDriftOrderId 订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/cancelDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse cancelBorrowBookFloatingOrder(String bookDriftOrderId, String cancelDesc, String cancelRemark, List<String> filePathList) throws HttpNetworkException {
        // The id parameter is built before the branch because both the plain and the multipart
        // request share the params list.
        HttpParam bookDriftOrderIdParam = new HttpParam("bookDriftOrderId", bookDriftOrderId);
        // The multipart helper is given an explicit URL, so the endpoint path from the @HttpAction
        // annotation is repeated here with host and port. If the annotation's path changes without
        // this string, cancels with files and without files would go to different endpoints.
        String serviceUrl = String.format("%1$s:%2$s/DriftBookApp/app/order/cancelDriftOrder.do?clientVersion=1.1.1&clientType=android", "http://www.driftbook.example", "80");
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(bookDriftOrderIdParam);
        // The description and remark are optional and are omitted when null.
        if (cancelDesc != null) {
            params.add(new HttpParam("cancelDesc", cancelDesc));
        }
        if (cancelRemark != null) {
            params.add(new HttpParam("cancelRemark", cancelRemark));
        }

        // fileKeyList and fileList are parallel lists: entry 0 of each pairs the form field
        // cancelVoucher with the array of files uploaded under it.
        List<String> fileKeyList = new ArrayList<String>();
        List<File[]> fileList = new ArrayList<File[]>();
        // Only a non-empty path list leads to an upload; a null or empty list falls through to the
        // standard request.
        if (filePathList != null && !filePathList.isEmpty()) {
            // The array has one slot per path, and each path whose file exists on disk fills the
            // slot at its own index.
            File[] files = new File[filePathList.size()];
            for (int i = 0; i < filePathList.size(); i++) {
                File file = new File(filePathList.get(i));
                if (file.exists()) {
                    files[i] = file;
                }
            }
            fileList.add(files);
            fileKeyList.add("cancelVoucher");
        }
        // fileList gains an entry exactly when paths were given, so this test chooses between the
        // plain post and the multipart upload. Both replies are parsed the same way.
        if (fileList.isEmpty()) {
            return HttpResponse.paseResponse(
                    sendStandardAnnotatedRequest(params)
            );
        } else {
            // The multipart request carries the token, the id and any optional text fields
            // alongside the files.
            return HttpResponse.paseResponse(
                    sendPostFormFileArrayRequestForString(serviceUrl, fileKeyList, fileList, params)
            );
        }
    }

    /**
     * 签收借阅图书漂流订单
     *
     * @param bookDriftOrderId 订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/signDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse signingBorrowBookFloatingOrder(String bookDriftOrderId) throws HttpNetworkException {
        // Signing needs only the order id and the token.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookDriftOrderId", bookDriftOrderId),
                        getToken()
                )
        );
    }

    /**
     * 获取购买图书漂流的订单信息
     *
     * @param bookDriftId 图书漂流ID
     * @param lng         经度
     * @param lat         纬度
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/getBuyPreLoadingInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBuyBookFloatingOrder(String bookDriftId, Double lng, Double lat) throws HttpNetworkException {
        // Same shape as getBorrowBookFloatingOrder, but for the purchase preload endpoint: token,
        // bookDriftId, then lng and lat each only when non-null.
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(new HttpParam("bookDriftId", bookDriftId));
        if (lng != null) {
            params.add(new HttpParam("lng", lng));
        }
        if (lat != null) {
            params.add(new HttpParam("lat", lat));
        }
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 提交购买图书漂流订单
     *
     * @param distributionTime 最晚送达时间
     * @param bookDriftId      图书漂流ID
     * @param userName         接收人姓名
     * @param userPhone        接收人手机号码
     * @param addresse         收货地址
     * @param lng              经度
     * @param lat              纬度
     * @param voucherList      配送批次
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/submitBuyOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse commitBuyBookFloatingOrder(String bookDriftId, String userName, String userPhone, String addresse, Double lng, Double lat, String voucherList, Long distributionTime) throws HttpNetworkException {
        // Matches commitBorrowBookFloatingOrder field for field; only the endpoint path differs,
        // so keep the two in step when changing fields.
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(new HttpParam("bookDriftId", bookDriftId));
        params.add(new HttpParam("userName", userName));
        params.add(new HttpParam("userPhone", userPhone));
        params.add(new HttpParam("address", addresse));
        params.add(new HttpParam("distributionId", voucherList));

        // Each coordinate is added only when non-null, independently of the other.
        if (lng != null) {
            params.add(new HttpParam("lng", lng));
        }
        if (lat != null) {
            params.add(new HttpParam("lat", lat));
        }

        // receiveTime is included only when a delivery time was chosen.
        if (distributionTime != null) {
            params.add(new HttpParam("receiveTime", distributionTime));
        }

        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 购买图书漂流订单支付（余额）
     *
     * @param orderNum 订单编号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/orderBalancePay/payBuyDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payBuyBookFloatingOrderBalance(String orderNum) throws HttpNetworkException {
        // Pays the purchase order from the balance; the Alipay variant below sends the same
        // fields.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderNum),
                        getToken()
                )
        );
    }

    /**
     * 购买图书漂流订单支付（支付宝）
     *
     * @param orderNum 订单编号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/orderAlipay/getBuyDriftAliPayCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse payBuyBookFloatingOrderAlipay(String orderNum) throws HttpNetworkException {
        // Alipay counterpart of payBuyBookFloatingOrderBalance, posting to the orderAlipay path.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", orderNum),
                        getToken()
                )
        );
    }

    /**
     * 获取购买图书漂流订单详情
     *
     * @param bookBuyDriftOrderId 购买图书漂流订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/getBuyDriftOrderInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBuyBookFloatingOrderDetail(String bookBuyDriftOrderId) throws HttpNetworkException {
        // The purchase order id goes under bookBuyDriftOrderId, not the bookDriftOrderId used by
        // borrow orders.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookBuyDriftOrderId", bookBuyDriftOrderId),
                        getToken()
                )
        );
    }

    /**
     * 确认购买图书漂流订单
     *
     * @param bookBuyDriftOrderId 订单ID
     * @param distributionId      配送批次
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/determineAndTransferBuyOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse confirmBuyBookFloatingOrder(String bookBuyDriftOrderId, String distributionId) throws HttpNetworkException {
        // Confirms the purchase order with its chosen delivery batch, matching
        // confirmBorrowBookFloatingOrder apart from the id field name.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookBuyDriftOrderId", bookBuyDriftOrderId),
                        new HttpParam("distributionId", distributionId),
                        getToken()
                )
        );
    }

    /**
     * 取消购买图书漂流订单
     *
     * @param bookBuyDriftOrderId 订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/cancelBuyDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse cancelBuyBookFloatingOrder(String bookBuyDriftOrderId, String cancelDesc, String cancelRemark, List<String> filePathList) throws HttpNetworkException {
        // Built like cancelBorrowBookFloatingOrder, except for the bookBuyDriftOrderId field and
        // the purchase cancel path; keep the two methods in step.
        HttpParam bookDriftOrderIdParam = new HttpParam("bookBuyDriftOrderId", bookBuyDriftOrderId);
        // This full URL repeats the purchase cancel path from the annotation, because only the
        // multipart request is given an explicit URL.
        String serviceUrl = String.format("%1$s:%2$s/DriftBookApp/app/order/cancelBuyDriftOrder.do?clientVersion=1.1.1&clientType=android", "http://www.driftbook.example", "80");
        List<HttpParam> params = new ArrayList<HttpParam>();
        params.add(getToken());
        params.add(bookDriftOrderIdParam);
        if (cancelDesc != null) {
            params.add(new HttpParam("cancelDesc", cancelDesc));
        }
        if (cancelRemark != null) {
            params.add(new HttpParam("cancelRemark", cancelRemark));
        }

        List<String> fileKeyList = new ArrayList<String>();
        List<File[]> fileList = new ArrayList<File[]>();
        // As in the borrow cancel, files are uploaded only when a non-empty path list is given,
        // under the single key cancelVoucher.
        if (filePathList != null && !filePathList.isEmpty()) {
            File[] files = new File[filePathList.size()];
            for (int i = 0; i < filePathList.size(); i++) {
                File file = new File(filePathList.get(i));
                if (file.exists()) {
                    files[i] = file;
                }
            }
            fileList.add(files);
            fileKeyList.add("cancelVoucher");
        }
        // An empty fileList means no paths were given, so the standard annotated request is used.
        if (fileList.isEmpty()) {
            return HttpResponse.paseResponse(
                    sendStandardAnnotatedRequest(params)
            );
        } else {
            return HttpResponse.paseResponse(
                    sendPostFormFileArrayRequestForString(serviceUrl, fileKeyList, fileList, params)
            );
        }
    }

    /**
     * 签收购买图书漂流订单
     *
     * @param bookBuyDriftOrderId 订单ID
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/order/signBuyDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse signingBuyBookFloatingOrder(String bookBuyDriftOrderId) throws HttpNetworkException {
        // Signing a purchase order sends only its bookBuyDriftOrderId and the token.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("bookBuyDriftOrderId", bookBuyDriftOrderId),
                        getToken()
                )
        );
    }

    /**
     * 获取所有快递公司
     *
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/baidukuaidi/getKuaidiCompany.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getAllDeliveryCompany() throws HttpNetworkException {
        // The courier company list is requested with the token alone.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        getToken()
                )
        );
    }

    /**
     * 更新订单快递公司
     *
     * @param distributionId      订单编号
     * @param type                订单类型
     * @param deliveryCompanyId   快递公司类型
     * @param deliveryCompanyName 快递公司名称
     * @param deliveryAwbNum      快递单号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/baidukuaidi/updateOrderKD.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse commitOrderDeliveryCompany(String distributionId, int type, String deliveryCompanyId, String deliveryCompanyName, String deliveryAwbNum) throws HttpNetworkException {
        // Field names differ from the argument names: type goes as orderType, distributionId as
        // orderNum, the company id as type, its name as name and the tracking number as number.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderType", type),
                        new HttpParam("orderNum", distributionId),
                        new HttpParam("type", deliveryCompanyId),
                        new HttpParam("name", deliveryCompanyName),
                        new HttpParam("number", deliveryAwbNum),
                        getToken()
                )
        );
    }

    /**
     * 同步订单状态
     *
     * @param distributionId 订单编号
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/orderAlipay/syncCallBack.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse confirmOrderStatus(String distributionId) throws HttpNetworkException {
        // The order number goes as orderNum to the Alipay sync endpoint, the same field name the
        // payment calls use.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("orderNum", distributionId),
                        getToken()
                )
        );
    }

}
