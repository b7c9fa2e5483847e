/*
 * Wraps the friend endpoints: finding a user by phone or ID, a batch lookup of names and avatars
 * for a phone list, listing friends and pending applications, and sending, accepting, rejecting
 * and deleting. Each method builds HttpParam values plus the token from getToken(), sends them
 * through the inherited sendStandardAnnotatedRequest and parses the reply with
 * HttpResponse.paseResponse. Accepting and rejecting share one action and differ only in a type
 * value of 1 or 2.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友网络请求类
 * 
 */
public class RequestFriend extends BaseRequest {
    /**
     * The activity is only handed to BaseRequest.
     */
    public RequestFriend(BaseActivity activity) {
        super(activity);
    }

    /**
     * 1.1根据手机号查找用户账号：{"isSuccess":true,"userName":"用户名","userId":
     * "用户ID"}
     * 
     * @param phone
     *            手机号码
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/getBaseUserByUserPhone.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse searchAccountByPhoneNumber(String phone) throws HttpNetworkException {
        // The phone number is sent as given, with no formatting or validation here.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("phone", phone), getToken()));
    }

    /**
     * 2.1获取用户账号信息：{"isSuccess":true,"userName":"用户名","userHeadImgUrl":
     * "头像路径"}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/getBaseUserById.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getFriend(String userId) throws HttpNetworkException {
        // The user ID and the token are enough to fetch that user's name and avatar.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 3.1根据手机号获取手机号对应的姓名和头像
     * {"isSuccess":true,"detailInfo":[{"userName":"用户名"
     * ,"userHeadImgUrl":"头像路径"}]}
     * 
     * @param phoneList
     *            电话列表
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/getUserNameAndHeadByBatchPhone.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getFriendByPhone(List<String> phoneList) throws HttpNetworkException {
        // A list is used so that the number of parameters can follow the number of phones.
        List<HttpParam> params = new ArrayList<>();
        params.add(getToken());
        // Each phone becomes its own entry under the same key "userPhoneList", so two phones give
        // two entries plus the token. An empty list sends only the token, and a null list throws
        // NullPointerException before any request is made.
        for (String phone : phoneList) {
            params.add(new HttpParam("userPhoneList", phone));
        }
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 4.1获取当前用户的朋友列表：{"isSuccess":true,
     * "detailInfoList":[{"userName":"用户名","userHeadImgUrl":"头像路径"
     * ,"userPhone":"手机号"
     * ,"userId":"用户ID","remark":"备注"}]}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/getMyFriendList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getAllFriend(String userId) throws HttpNetworkException {
        // Friends are listed per user ID; the reply entries carry the remark set when the friend
        // was added.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 5.1添加朋友:{"isSuccess":true}
     * 
     * @param userId
     *            用户ID
     * @param friendUserId
     *            朋友用户ID
     * @param remark
     *            备注
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/applyAddFriend.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse requestAddFriend(String userId, String friendUserId, String remark) throws HttpNetworkException {
        // The remark is passed as given with no null check here, unlike the optional fields in
        // RequestBookRoom.updateInformation.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("friendUserId", friendUserId), new HttpParam("remark",
                remark), getToken()));
    }

    /**
     * 6.1 获取对方申请添加朋友请求 ： {"isSuccess":true,"applyList":[{
     * "userName":"用户名","userHeadImgUrl":"头像路径"
     * ,"userPhone":"手机号","userId":"用户ID","remark":"备注"}]}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/getMyFriendApply.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getRequestAddFriend(String userId) throws HttpNetworkException {
        // Pending applications are read for the given user ID only.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 6.2同意添加朋友:{"isSuccess":true}
     * 
     * @param id
     *            申请ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/operationApplyFrient.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse consentAddFriend(String id) throws HttpNetworkException {
        // Type 1 marks acceptance; rejectAddFriend sends type 2 to the same action.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("id", id), new HttpParam("type", 1), getToken()));
    }

    /**
     * 删除朋友:{"isSuccess":true}
     * 
     * @param userId
     *            用户ID
     * @param id
     *            朋友记录ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/delMyFriend.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse deleteFriend(String userId, String id) throws HttpNetworkException {
        // Deleting takes the friend record ID, not the friend's user ID, together with the
        // caller's user ID.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("id", id), getToken()));
    }

    /**
     * 6.3 拒绝添加朋友:{"isSuccess":true}
     * 
     * @param id
     *            申请ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/friend/operationApplyFrient.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse rejectAddFriend(String id) throws HttpNetworkException {
        // Same request as consentAddFriend except for type 2.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("id", id), new HttpParam("type", 2), getToken()));
    }
}
