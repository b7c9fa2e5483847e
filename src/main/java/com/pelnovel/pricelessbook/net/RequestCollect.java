/*
 * Sends one collect request: the user and book IDs plus the token go to the inherited standard
 * sender, and the reply string is parsed into HttpResponse.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

/**
 * 图书收藏网络请求类
 * 
 */
public class RequestCollect extends BaseRequest {
    public RequestCollect(BaseActivity activity) {
        super(activity);
    }

    /**
     * 19.1根据图书ID收藏图书:{"isSuccess":true,"bookCollectionId":
     * "收藏ID"} {"isSuccess":false}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/collection/setMyBookCollection.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addToCollect(String userId, String bookId) throws HttpNetworkException {
        // The client does no duplicate check, so repeated calls send the same request again.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), getToken()));
    }
}
