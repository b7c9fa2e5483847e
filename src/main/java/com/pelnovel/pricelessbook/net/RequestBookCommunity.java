/*
 * Sends the requests of a book's discussion board, keyed by ISBN: loading board details and paged
 * comments, posting comments or replies, toggling praise on a board or comment, deleting comments
 * or replies, and listing a user's and the popular comments. Each method adds the getToken()
 * parameter, sends through sendStandardAnnotatedRequest, and parses the reply with
 * HttpResponse.paseResponse. Paged calls turn a one-based page number into a starting offset
 * before sending.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The two public constants are the values sendBookBaseComment accepts for its type argument and
 * also sends as the "type" parameter.
 */
public class RequestBookCommunity extends BaseRequest {
    /**
     * 主评论
     */
    public static final int COMMENT_TYPE_COMMENT = 1;
    /**
     * 回复类型
     */
    public static final int COMMENT_TYPE_COMMENT_SUB = 2;

    public RequestBookCommunity(BaseActivity activity) {
        super(activity);
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/getBookBarInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookById(String bookIsbn
    ) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("bookIsbn", bookIsbn),
                getToken()));
    }


    @HttpAction(action = "DriftBookApp/app/bookBar/getBookBarComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookBaseComment(String bookIsbn, int page, int pageSize
    ) throws HttpNetworkException {
        // page is one-based: startCount = (page - 1) * pageSize, so page 3 with pageSize 10 asks
        // for 10 items starting at offset 20; page 0 would yield a negative offset.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("bookIsbn", bookIsbn), new HttpParam("startCount", (page - 1) * pageSize), new HttpParam("countLength", pageSize),
                getToken()));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/bookBarComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse sendBookBaseComment(String bookIsbn, String content, int type, String replyUserId, String topCommentId
    ) throws HttpNetworkException {
        // The token, type and ISBN are sent for every comment kind; the remaining keys depend on
        // type.
        List<HttpParam> httpParamList = new ArrayList<HttpParam>();
        httpParamList.add(getToken());
        httpParamList.add(new HttpParam("type", type));
        httpParamList.add(new HttpParam("bookIsbn", bookIsbn));
        // Type 1 sends content as "commentContent"; type 2 sends it as "replyContent" with the
        // replied-to user and top comment; any other type sends no content at all.
        switch (type) {
            case COMMENT_TYPE_COMMENT:
                httpParamList.add(new HttpParam("commentContent", content));
                break;
            case COMMENT_TYPE_COMMENT_SUB:
                httpParamList.add(new HttpParam("byReplyUserId", replyUserId));
                httpParamList.add(new HttpParam("topCommentId", topCommentId));
                httpParamList.add(new HttpParam("replyContent", content));
                break;
        }

        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(httpParamList));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/praiseOrCancelBookBar.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse supportBook(String bookIsbn
    ) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("bookIsbn", bookIsbn),
                getToken()));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/praiseOrCancelBookBarComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse supportBookBaseComment(String commentId
    ) throws HttpNetworkException {
        // The type value is fixed at 1 for every comment praise.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("commentId", commentId),
                new HttpParam("type", 1),
                getToken()));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/deleteBookBarComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse deleteBookComment(String topCommentId
    ) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("topCommentId", topCommentId),
                getToken()));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/deleteBookBarReplyContent.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse deleteBookCommentReply(String replyId
    ) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("replyId", replyId),
                getToken()));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/getMyBookBarComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getMyAttentionCommunity(String userId, int page, int pageSize, String topCommentId
    ) throws HttpNetworkException {
        List<HttpParam> httpParamList = new ArrayList<HttpParam>();
        httpParamList.add(getToken());
        httpParamList.add(new HttpParam("userId", userId));
        // Same one-based paging as getBookBaseComment: page 1 with pageSize 20 gives startCount 0
        // and countLength 20.
        httpParamList.add(new HttpParam("startCount", (page - 1) * pageSize));
        httpParamList.add(new HttpParam("countLength", pageSize));
        // topCommentId is optional and sent only when non-null.
        if (topCommentId != null) {
            httpParamList.add(new HttpParam("topCommentId", topCommentId));
        }
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(httpParamList));
    }

    @HttpAction(action = "DriftBookApp/app/bookBar/getHotComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getHotCommunity(int page, int pageSize
    ) throws HttpNetworkException {
        List<HttpParam> httpParamList = new ArrayList<HttpParam>();
        httpParamList.add(getToken());
        // Offset and length follow the same one-based page rule; no user id is sent for this list.
        httpParamList.add(new HttpParam("startCount", (page - 1) * pageSize));
        httpParamList.add(new HttpParam("countLength", pageSize));
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(httpParamList));
    }

}
