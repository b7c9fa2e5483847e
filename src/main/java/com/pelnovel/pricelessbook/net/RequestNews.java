/*
 * Fetches one page of the latest book activity. It converts a 1-based page number and a page size
 * into the offset and length fields the endpoint expects. It can be built from an activity or from
 * the Application, and it sends its request through the same BaseRequest helpers as the other
 * request classes.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.common.Application;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

/**
 * 基于用户动态方面的请求
 */
public class RequestNews extends BaseRequest {
    public RequestNews(BaseActivity activity) {
        super(activity);
    }

    public RequestNews(Application application) {
        super(application);
    }

    /**
     * 获取图书最新动态
     *
     * @param pageNum 页码数
     * @param counts  每页记录条数
     * @throws HttpNetworkException 网络异常
     */
    @HttpAction(action = "DriftBookApp/app/bookList/getBookListList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookNews(int pageNum, int counts) throws HttpNetworkException {
        // Offset arithmetic: pageNum 3 with counts 10 gives startCount (3 - 1) * 10 = 20 and
        // countLength 10. Page 1 starts at 0, and a pageNum of 0 would give a negative offset.
        return HttpResponse.paseResponse(
                sendStandardAnnotatedRequest(
                        new HttpParam("startCount", (pageNum - 1) * counts),
                        new HttpParam("countLength", counts),
                        getToken()
                )
        );
    }

}
