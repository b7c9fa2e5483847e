/*
 * Wraps the account endpoints: phone checks, verification codes, sign-up, sign-in by password or
 * by code, sign-out, password reset and change, and profile edits. Each method builds HttpParams
 * and hands them to sendStandardAnnotatedRequest under a POST @HttpAction path that carries fixed
 * clientVersion and clientType query values. The returned text is parsed with
 * HttpResponse.paseResponse, so a reply that is not a JSON object surfaces as
 * HttpNetworkException. Calls made after login append getToken() from BaseRequest, which reads the
 * token from the Application's account or sends error_token instead.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.File;

public class RequestAccount extends BaseRequest {

    /**
     * Only an activity-based constructor exists, so getToken resolves the Application through this
     * activity.
     */
    public RequestAccount(BaseActivity activity) {
        super(activity);
    }


    /**
     * 验证手机号
     * @param phoneNumber
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/register/vailRegPhone.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse verifyPhoneNumber(String phoneNumber)
            throws HttpNetworkException {
        // Sends the number under userPhone with no token parameter, as do the other calls up to
        // signInByPhoneCode.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", phoneNumber)));
    }

    /**
     * 获取注册验证码
     * @param mobile
     * @return
     */
    @HttpAction(action = "DriftBookApp/register/getVerificationCode.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse sendSignUpVerifyCode(String mobile) throws HttpNetworkException {
        // sendSignUpVerifyCode and sendSignInVerifyCode post to the same path with the same
        // userPhone parameter, so the server receives identical requests from both.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", mobile)));
    }

    /**
     * 获取登录验证码
     * @param mobile
     * @return
     */
    @HttpAction(action = "DriftBookApp/register/getVerificationCode.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse sendSignInVerifyCode(String mobile) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", mobile)));
    }

    /**
     * 注册
     * @param mobile
     * @param verifyCode
     * @param newPassword
     * @return
     */
    @HttpAction(action = "DriftBookApp/register/register.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse signUp(String mobile, String verifyCode, String newPassword) throws HttpNetworkException {
        // The parameter order is userPhone, code, password; resetPassword sends the same three
        // keys to findPassword.do.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", mobile), new HttpParam("code", verifyCode), new HttpParam("password", newPassword)));
    }

    @HttpAction(action = "DriftBookApp/login/loginToPassWord.do?"+"clientVersion=1.1.1&clientType=android",method = "POST")
    public HttpResponse signIn(String mobile, String password) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", mobile), new HttpParam("password", password)));
    }

    /**
     * 登出
     * @param uid
     * @return
     */
    @HttpAction(action = "DriftBookApp/app/cancellation/cancellation.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse signOut(String uid) throws HttpNetworkException {
        // Sends only the cached token parameter, so which session ends depends on the token that
        // BaseRequest read from the account.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(getToken()));
    }



    /**
     * 验证码登录
     * @param mobile
     * @param verifyCode
     * @return
     */
    @HttpAction(action = "DriftBookApp/login/loginToCode.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse signInByPhoneCode(String mobile, String verifyCode) throws HttpNetworkException {
        // Uses the same userPhone and code keys as signUp but sends no password, and posts to
        // loginToCode.do.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userPhone", mobile), new HttpParam("code", verifyCode)));
    }


    // ----------------------------------------- 密码--------------------------------------------

    /**
     * 忘记密码
     * @param mobile
     * @param verifyCode
     * @param newPassword
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/register/findPassword.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse resetPassword(String mobile, String verifyCode, String newPassword) throws HttpNetworkException {
        // The parameters are built as separate variables but go out in the same userPhone, code,
        // password order as signUp.
        HttpParam httpParam1 = new HttpParam("userPhone", mobile);
        HttpParam httpParam3 = new HttpParam("password", newPassword);
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(httpParam1, new HttpParam("code", verifyCode), httpParam3));
    }

    // ----------------------------------------- 用户信息 ---------------------------------------


    /**
     * 获取登录后用户的基础信息
     * @param userId  UID
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/getBaseUserById.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getAccountInfo(String userId) throws HttpNetworkException {
        // Pairs the userId with the token; getToken falls back to error_token if the account
        // cannot be read.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId),getToken()));
    }

    /**
     * 修改用户昵称
     * @param userId  UID
     * @param userName  用户昵称
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateName(String userId, String userName) throws HttpNetworkException {
        // updateName, updateSex, updateBirthday, updateBoomAddress and updateSignature all post to
        // editBaseUserInfO.do, each sending userId, one changed field and the token.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("userName", userName),getToken()));
    }

    /**
     * 更新性别
     * @param userId UID
     * @param sex 性别值类型 : Integer
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateSex(String userId, Integer sex) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("sex", sex),getToken()));
    }

    /**
     * 更新生日
     * @param userId UID
     * @param mBirthday 生日, 类型 Long, 时间戳
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateBirthday(String userId, Long mBirthday) throws HttpNetworkException {
        // The birthday Long goes out under the key brithTime, spelled as written here.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("brithTime", mBirthday),getToken()));
    }

    /**
     * 更新宝邮地址
     * @param userName
     * @param id
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateBoomAddress(String id, String userName) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", id), new HttpParam("userName", userName),getToken()));
    }

    /**
     * 修改个性签名
     * @param id
     * @param greeting
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateSignature(String id, String greeting) throws HttpNetworkException {
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", id), new HttpParam("greeting", greeting),getToken()));
    }



    // ----------------------------------------- 密码 ---------------------------------------


    /**
     * 修改登录密码
     * @param userId  UID
     * @param oldPassword 旧登录密码
     * @param newPassword 新登录密码
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/updatePassword.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updatePassword(String userId, String oldPassword, String newPassword) throws HttpNetworkException {
        // Sends userId, oldPassword, newPassword and the token; any check of oldPassword happens
        // on the server, and its outcome comes back in the parsed reply.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("oldPassword", oldPassword), new HttpParam("newPassword", newPassword),getToken()));
    }

    /**
     * 上传头像
     * @param uid
     * @param image
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/updateHeadImg.do?"+"clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse uploadHeader(String uid, String image) throws HttpNetworkException {
        // A missing file returns a failed result with a local message instead of making a request,
        // so callers handle it like any other failed reply.
        File file = new File(image);
        if(!file.exists()){
            return new HttpResponse(false,"上传文件不存在.");
        }

        // Builds the full URL from Constants.SERVER and PORT with the same path as the annotation,
        // because sendPostFormFileRequestForString takes the URL as an argument.
        String url = String.format("%1$s:%2$s/DriftBookApp/app/baseUser/updateHeadImg.do?"+"clientVersion=1.1.1&clientType=android",Constants.SERVER,Constants.PORT);
        // The file goes under the form field "file" with the fixed name fileName.jpg whatever the
        // local file is called; userId and the token travel as extra parameters.
        return HttpResponse.paseResponse(sendPostFormFileRequestForString(url, "file", "fileName.jpg", file, new HttpParam("userId", uid),getToken()));
    }


}
