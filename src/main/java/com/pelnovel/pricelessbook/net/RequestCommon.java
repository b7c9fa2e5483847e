/*
 * Groups shared endpoints: the user's custom labels, share info for a book, the latest version
 * record, the sign-up and usage terms pages, five paged leaderboards and feedback. Each method
 * wraps its arguments in HttpParam values, passes them to the inherited
 * sendStandardAnnotatedRequest and parses the reply with HttpResponse.paseResponse. The three
 * methods on appNoLogin paths send no token, and every other method adds getToken() as its last
 * parameter. The class holds no state of its own, so calls are independent of each other.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

/**
 * 公共URL请求类
 */
public class RequestCommon extends BaseRequest {
    /**
     * The activity is only passed on to BaseRequest.
     */
    public RequestCommon(BaseActivity activity) {
        super(activity);
    }

    /**
     * 9.4 获取书房的自定义分类：{"isSuccess":true,"bookLabelList"
     * :[{"bookLabelId":"标签ID"
     * ,"labelName":"测试","labelLogo":"图片路径"}]}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/getUserBookLabel.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getUserLabel(String userId) throws HttpNetworkException {
        // Labels are read per user ID. Adding and deleting below send the same user ID plus a
        // label name or a label ID.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 9.5 新建自定义分类
     * 
     * @param userId
     *            用户ID
     * @param labelName
     *            自定义分类名称
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/addUserBookLabel.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addUserLabel(String userId, String labelName) throws HttpNetworkException {
        // The name is sent as given; there is no client-side check for an empty or repeated name.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("labelName", labelName), getToken()));
    }

    /**
     * 9.6 删除自定义分类
     * 
     * @param userId
     *            用户ID
     * @param labelId
     *            自定义分类ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/deleteBookLabel.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse deleteUserLabel(String userId, String labelId) throws HttpNetworkException {
        // The label is identified by its ID, and the user ID is sent along with it.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("labelId", labelId), getToken()));
    }

    /**
     * 10.1分享获取图书信息：{"isSuccess":true,"shareBookName":"测试的图书","shareBookUrl"
     * :"图片路径"}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/share/getShareInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getShareBookInfo(String userId, String bookId) throws HttpNetworkException {
        // Both the user ID and the book ID are sent to fetch the share title and image path.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), getToken()));
    }

    /**
     * 1.1 获取最新版本信息：{"status": 100, "releaseTo":12587888,"version": "1.1.1","path":
     * "安装包路径"}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/appNoLogin/getVersion.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getNewVersion() throws HttpNetworkException {
        // No token is sent on this appNoLogin path. The single parameter key "plateform" is fixed
        // to "Android" and keeps that spelling because it is the key the server receives.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("plateform", "Android")));
    }

    /**
     * 2.1获取注册协议页: {"isSuccess":true,"registerProtocolUrl":
     * "注册协议页路径"}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/appNoLogin/getRegisterProtocolUrl.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getProtocolSignUp() throws HttpNetworkException {
        // The request carries no parameters at all, not even the token; the annotation alone
        // selects the page.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest());
    }

    /**
     * 3.1获取使用条款页: {"isSuccess":true,"clauseExplainUrl":"使用条款页路径"}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/appNoLogin/getClauseExplainUrl.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getProtocolUser() throws HttpNetworkException {
        // Same empty request as getProtocolSignUp, differing only in the annotated action.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest());
    }

    /**
     * 20.1 获取图书排行榜-想读排行榜
     * 
     * @param pageIndex
     *            页码
     * @param countLength
     *            每页数量
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/ranking/wantRead.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getLeaderBoardWandRead(int pageIndex, int countLength) throws HttpNetworkException {
        // pageIndex starts at 1, and startCount = (pageIndex - 1) * countLength, so page 2 with 15
        // per page starts at offset 15. All five leaderboard methods compute the offset the same
        // way.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("startCount", (pageIndex - 1) * countLength), new HttpParam("countLength", countLength),
                getToken()));
    }

    /**
     * 20.2 获取图书排行榜-收藏排行榜
     * 
     * @param pageIndex
     *            页面索引
     * @param countLength
     *            页面数量
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/ranking/collection.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getLeaderBoardCollection(int pageIndex, int countLength) throws HttpNetworkException {
        // Same paging as getLeaderBoardWandRead; only the action differs.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("startCount", (pageIndex - 1) * countLength), new HttpParam("countLength", countLength),
                getToken()));
    }

    /**
     * 20.3 获取图书排行榜-土豪排行榜
     * 
     * @param pageIndex
     *            页面索引
     * @param countLength
     *            页面数量
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/ranking/amount.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getLeaderBoardAmount(int pageIndex, int countLength) throws HttpNetworkException {
        // Same paging again. The product is int arithmetic, so an extremely large page and size
        // would wrap past Integer.MAX_VALUE to a negative offset.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("startCount", (pageIndex - 1) * countLength), new HttpParam("countLength", countLength),
                getToken()));
    }

    /**
     * 20.4 获取图书排行榜-闪借排行榜
     * 
     * @param pageIndex
     *            页码
     * @param countLength
     *            每页数量
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/ranking/borrow.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getLeaderBoardBorrow(int pageIndex, int countLength) throws HttpNetworkException {
        // Same offset formula: page 1 always starts at 0, whatever countLength is.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("startCount", (pageIndex - 1) * countLength), new HttpParam("countLength", countLength),
                getToken()));
    }

    /**
     * 20.5 获取图书排行榜-书房排行榜
     * 
     * @param pageIndex
     *            页码
     * @param countLength
     *            每页数量
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/ranking/bookHome.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getLeaderBoardBookRoom(int pageIndex, int countLength) throws HttpNetworkException {
        // Same paging as the other leaderboards, with page 0 giving a negative offset of
        // -countLength.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("startCount", (pageIndex - 1) * countLength), new HttpParam("countLength", countLength),
                getToken()));
    }

    /**
     * 21.1 提交用户意见:{"isSuccess":true}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/feedback/addFeedback.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse feedBack(String information, String opinion) throws HttpNetworkException {
        // The opinion goes out under the key "content" and the information under "information". No
        // user ID is sent, only the token.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("information", information), new HttpParam("content", opinion), getToken()));
    }

}
