/*
 * Wraps the book room endpoints of the server: category lookups, reading and editing the book room
 * profile, per-book settings such as drifting, read status and charging, binding books to labels,
 * the nearby search and the book room image upload. Most methods turn their arguments into
 * HttpParam values, add the token from getToken(), pass them to the inherited
 * sendStandardAnnotatedRequest, and parse the reply string with HttpResponse.paseResponse. The two
 * methods that can send an image instead build a full URL themselves and call
 * sendPostFormFileRequestForString with the file. The class keeps no fields of its own, so its
 * methods can be called in any order, and each may throw HttpNetworkException.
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
 * 图书URL请求类
 * 
 */
public class RequestBookRoom extends BaseRequest {
    /**
     * The activity is handed unchanged to BaseRequest and nothing else is stored here.
     */
    public RequestBookRoom(BaseActivity activity) {
        super(activity);
    }

    /**
     * 上传书房图片
     * @param userId 用户ID
     * @param imagePath 图片路径
     * @return JSONObject:{"isSuccess":true,"imgUrl":"图片访问路径"}  {"isSuccess":false}
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserBookHomeImg.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse uploadFaceImage(String userId,String imagePath) throws HttpNetworkException {
        // The path is checked before any network call.
        File file = new File(imagePath);
        // A missing image returns a failed HttpResponse with a message, and no upload is
        // attempted.
        if (!file.exists()) {
            return new HttpResponse(false, "上传文件不存在.");
        }

        // The file helper takes a full URL, so the annotation's action path is repeated here
        // behind the host and port "80", joined with a colon. Changing this endpoint means editing
        // both this string and the annotation.
        String url = String.format("%1$s:%2$s/DriftBookApp/app/baseUser/editBaseUserBookHomeImg.do?clientVersion=1.1.1&clientType=android",
                "http://www.bookserver.example", "80");
        // The user ID travels as an ordinary form field next to the file.
        HttpParam paramUserId = new HttpParam("userId", userId);
        // The file goes up under the form field name "bookHomeImg" with its own file name, and the
        // token is passed as the last extra field.
        String result = sendPostFormFileRequestForString(url, "bookHomeImg",
                file.getName(), file, paramUserId, getToken());
        // The reply is parsed the same way as for the plain requests, so callers read the result
        // from HttpResponse whichever sender was used.
        return HttpResponse.paseResponse(result);
    }

    /**
     * 1.1获取父图书分类；{"isSuccess":true,"bookCategoryList":[{
     * "id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getBookCategoryParent.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getCategory() throws HttpNetworkException {
        // Only the token is sent. No URL or action string appears in the call, so the annotation
        // above is the only place the endpoint is named.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(getToken()));
    }

    /**
     * 2.1获取选择父类花的子类分类：{"isSuccess":true,"bookCategoryList"
     * :[{"id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @param parentId
     *            父类ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getBookCategoryldren.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getSubCategory(Integer parentId) throws HttpNetworkException {
        // Gives the child level of getCategory. The parent ID is passed as a boxed Integer exactly
        // as given, with no check here.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("parentId", parentId), getToken()));
    }

    /**
     * 3.1用户根据自定义获取父图书分类：{"isSuccess":true,"bookCategoryList"
     * :[{"id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getBaseUserBookCategory.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getUserCategory(String userId) throws HttpNetworkException {
        // The per-user counterpart of getCategory; the user ID is the only extra parameter.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 4.1用户根据自定义父类分类选择返回子类分类：{"isSuccess":true,"bookCategoryList"
     * :[{"id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @param userId
     *            用户ID
     * @param parentId
     *            父类ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getBaseUserBookCategoryChildren.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getUserSubCategory(String userId, Integer parentId) throws HttpNetworkException {
        // Sends both IDs, so the child list is limited to the given user as well as to the parent
        // category.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("parentId", parentId), getToken()));
    }

    /**
     * 5.1获取非教育方面父分类: {"isSuccess":true,"bookCategoryList":[{
     * "id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getNotEducationBookCategoryParent.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getCategoryExceptEducation() throws HttpNetworkException {
        // Same request shape as getCategory. Only the annotated action differs, and it selects the
        // non-education parents.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(getToken()));
    }

    /**
     * 6.1获取教育方面父分类: {"isSuccess":true,"bookCategoryList":[{
     * "id":9,"categoryName":"推理"},{"id":10,"categoryName":"悬疑"}]}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getEducationBookCategoryParent.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getCategoryEducation() throws HttpNetworkException {
        // Identical request to getCategoryExceptEducation apart from the annotated action.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(getToken()));
    }

    /**
     * 7.1获取书房信息：
     * {"isSuccess":true,"bookHomeName":"123","bookHomeImgUrl":"图片路径","bookHomeDesc":"12345","bookHomeAddress
     * ":"书房地址","keepingBookCount":"10","bookCategoryCount":"2","borrowedBookCount"
     * :"8","longitude":"12390.12","latitude":"34849.01"}
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/getBookHomeInfo.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookRoomInformation(String userId) throws HttpNetworkException {
        // The user ID plus the token is the whole request, so any user's book room can be fetched
        // by ID.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 8.1.1进入修改书房信息页面->修改书房名称
     * 
     * @param userId
     *            用户ID
     * @param newName
     *            书房名称
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateName(String userId, String newName) throws HttpNetworkException {
        // updateName, updateDescription, updateAddress and updateInformation all share one action.
        // Each of the first three sends only the field it changes, so the server receives a
        // partial update.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookHomeName", newName), getToken()));
    }

    /**
     * 8.1.2进入修改书房信息页面->修改书房描述
     * 
     * @param userId
     *            用户ID
     * @param newDescription
     *            书房描述
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateDescription(String userId, String newDescription) throws HttpNetworkException {
        // Only bookHomeDesc is sent besides the user ID and the token.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookHomeDesc", newDescription), getToken()));
    }

    /**
     * 8.1.3进入修改书房信息页面->修改书房地址
     * 
     * @param userId
     *            用户ID
     * @param address
     *            书房地址
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateAddress(String userId, String address, Double lng, Double lat) throws HttpNetworkException {
        // The address and the coordinates travel together under the keys "longitude" and
        // "latitude", the same keys updateInformation uses. The nearby and drift room queries
        // below use "lng" and "lat" instead.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookHomeAddress", address), new HttpParam("longitude", lng),
                new HttpParam("latitude", lat), getToken()));
    }

    /**
     * 8.1.4进入修改书房信息页面->全量提交
     * 
     * @param userId
     *            用户ID
     * @param imagePath
     *            书房图片路径
     * @param name
     *            书房名称
     * @param description
     *            书房描述
     * @param address
     *            地址
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/baseUser/editBaseUserInfO.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateInformation(String userId, String imagePath, String name, String description, String address, Double lng, Double lat)
            throws HttpNetworkException {

        // The URL is built up front but used only in the image branch; the text-only branch relies
        // on the annotation instead.
        String url = String.format("%1$s:%2$s/DriftBookApp/app/baseUser/editBaseUserInfO.do?clientVersion=1.1.1&clientType=android",
                "http://www.bookserver.example", "80");

        // Parameters are collected in a list so that absent values can be left out rather than
        // sent.
        List<HttpParam> params = new ArrayList<>();
        // The token is added first; the position changes nothing else about the request.
        params.add(getToken());
        params.add(new HttpParam("userId", userId));
        // Each optional field is added only when it is not null, so a null argument leaves that
        // field out, while an empty string is still sent. For example, name "A" with every other
        // optional field null sends the token, userId and bookHomeName only.
        if (name != null) {
            params.add(new HttpParam("bookHomeName", name));
        }
        if (description != null) {
            params.add(new HttpParam("bookHomeDesc", description));
        }
        if (address != null) {
            params.add(new HttpParam("bookHomeAddress", address));
        }
        // Longitude and latitude are checked separately here, so one can be sent without the
        // other. getBookRoomNearby, by contrast, requires both.
        if (lng != null) {
            params.add(new HttpParam("longitude", lng));
        }
        if (lat != null) {
            params.add(new HttpParam("latitude", lat));
        }
        // A null path, or a path that does not exist, falls through to the text-only request
        // without reporting anything about the image. uploadFaceImage fails early in that case
        // instead.
        if (imagePath != null && new File(imagePath).exists()) {
            File file = new File(imagePath);
            // The image goes up under "bookHomeImg", the same field name uploadFaceImage uses, and
            // every collected field is sent as form data with it.
            String result = sendPostFormFileRequestForString(url, "bookHomeImg", file.getName(), file, params);
            return HttpResponse.paseResponse(result);
        }
        // Without an image, the same parameter list goes out through the standard annotated
        // request.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 9.1 书房图书标记/打标签： "isSuccess":true }
     * 
     * @param userId
     *            用户ID
     * @param labelId
     *            标签ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/bundlingBookLabel.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addBookToLabel(String userId, String labelId, String bookId) throws HttpNetworkException {
        // Binds one book to one label. removeBookFromLabel sends the identical three IDs to a
        // different action.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("labelId", labelId), new HttpParam("bookId", bookId),
                getToken()));
    }

    /**
     * 9.2 书房图书分类-我的图书-移除一本书
     * 
     * @param userId
     *            用户ID
     * @param labelId
     *            标签ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/unbundlingBookLable.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse removeBookFromLabel(String userId, String labelId, String bookId) throws HttpNetworkException {
        // Mirror of addBookToLabel; the same user, label and book IDs undo the binding.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("labelId", labelId), new HttpParam("bookId", bookId),
                getToken()));
    }

    /**
     * 11获取我的图书详细信息：{"isSuccess":true,"BookName":"测试","userId":"用户ID"
     * ,"bookId":"图书ID","bookAuthor":
     * "作者","bookImgUrl":"图片路径","bookSummary"
     * :"招生","bookCategoryId":"6","bookCategoryName":"玄幻小说","isSetUpdrawing"
     * :"1","sexCondition":"1","bookMoney":"120","drawingDeadline"
     * :"10","drawingDeposit":"2","BuyMoney":"150"}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/getBookInFoByBookId.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getMyBookById(String userId, String bookId) throws HttpNetworkException {
        // For the owner's own book both the user ID and the book ID are sent, while getBookById
        // sends only the book ID when viewing another user's book.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), getToken()));
    }

    /**
     * 11.1获取书房图书详细(访问他人书房单本图书详细):{"isSuccess":true,"BookName":"测试","userId":
     * "用户ID"
     * ,"bookId":"图书ID","bookAuthor":
     * "作者","bookImgUrl":"图片路径","bookSummary"
     * :"招生","bookCategoryId":"6","bookCategoryName":"玄幻小说","isSetUpdrawing"
     * :"1","sexCondition":"1","bookMoney":"120","drawingDeadline"
     * :"10","drawingDeposit":"2","BuyMoney":"150"}
     * 
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/getHisBookInFoByBookId.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookById(String bookId) throws HttpNetworkException {
        // Only the book ID and the token are sent, so the caller does not need to know the owner.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("bookId", bookId), getToken()));
    }

    /**
     * 12删除我的图书信息
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/deleteMyBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse deleteBook(String userId, String bookId) throws HttpNetworkException {
        // Deleting sends the same pair of IDs as getMyBookById; only the action differs.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), getToken()));
    }

    /**
     * 13.1设置图书漂流：{"isSuccess":true,"userId":"用户ID",
     * "bookId":"图书ID","bookStatus":"1"}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @param sex
     *            性别条件："男"为1,"女"为2,其他为3
     * @param bookMoney
     *            图书估价,为空时为0
     * @param deadlineDay
     *            漂流期限：0代表不限
     * @param deposit
     *            押金0代表不用押金
     * @param buyMoney
     *            购买价值<0代表不可购买,为空时为-1
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookDrift/setUpBookDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse setBookFloating(String userId, String bookId, String sex, Double bookMoney, Integer deadlineDay, Double deposit, Double buyMoney)
            throws HttpNetworkException {
        // Defaults are applied before sending. The sex value is compared with the two literal
        // strings, so null or any other text becomes 3. bookMoney and deposit default to 0.0 and
        // buyMoney to -1.0, while deadlineDay is passed as given. Example: sex "女" with bookMoney
        // and buyMoney null sends sexCondition 2, bookMoney 0.0 and buyMoney -1.0.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId),
                new HttpParam("sexCondition", "男".equals(sex) ? 1 : "女".equals(sex) ? 2 : 3), new HttpParam("bookMoney", bookMoney == null ? 0.0 : bookMoney),
                new HttpParam("deadlineDay", deadlineDay), new HttpParam("deposit", deposit == null ? 0.0 : deposit),
                new HttpParam("buyMoney", buyMoney == null ? -1.0 : buyMoney), getToken()));
    }

    /**
     * 13.2取消图书漂流{"isSuccess":true,"userId":"用户ID"
     * ,"bookId":"图书ID","bookStatus":"1"}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookDrift/cancelBookDrift.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse cancelBookFloating(String userId, String bookId) throws HttpNetworkException {
        // Cancelling needs only the user and book IDs; none of the drift terms set by
        // setBookFloating are sent again.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), getToken()));
    }

    /**
     * 14.1设置连载/完结
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @param status
     *            连载：1,完结：2
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/updateReadStatus.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse setBookReadStatus(String userId, String bookId, Integer status) throws HttpNetworkException {
        // Both this method and setBookChargeStatus send their value under the key "status". The
        // annotated action alone decides whether it means read status or charge status.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), new HttpParam("status", status),
                getToken()));
    }

    /**
     * 15.1设置续借是否支付：{"isSuccess":true,"userId":"用户ID",
     * "bookId":"图书ID","bookStatus":"1"}
     * 
     * @param userId
     *            用户ID
     * @param bookId
     *            图书ID
     * @param status
     *            付费:1,免费:0
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/updateBorrowStatus.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse setBookChargeStatus(String userId, String bookId, Integer status) throws HttpNetworkException {
        // Same request shape as setBookReadStatus; here the status value is the charge flag
        // described above.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("bookId", bookId), new HttpParam("status", status),
                getToken()));
    }

    /**
     * 16获取附近书房信息：{"isSuccess":true,"periphery": [ { "userId":"用户ID"
     * ,"bookHomeName":"书房名称", "bookHomeDesc":"我喜欢读书", "longitude":"334.554",
     * "latitude":"23.44", "bookHomeImgUrl":"图片路径" } ] }
     * 
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @param index
     *            页索引
     * @param length
     *            刷新的长度
     * @param bookHomeName
     *            书房名称（搜索用）
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/periphery/getPeripheryBookHomeList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookRoomNearby(Double lng, Double lat, int index, int length, String bookHomeName) throws HttpNetworkException {
        // A list is used because the coordinates and the search name are optional.
        List<HttpParam> params = new ArrayList<>();
        params.add(getToken());
        // Coordinates are sent only as a pair. If either one is null, neither is added.
        if (lng != null && lat != null) {
            params.add(new HttpParam("lng", lng));
            params.add(new HttpParam("lat", lat));
        }
        // The index is 1-based, and startCount = (index - 1) * length. Index 1 with length 10
        // gives 0, index 3 gives 20, and index 0 would give -10.
        params.add(new HttpParam("startCount", (index - 1) * length));
        // The page size goes out unchanged as countLength, paired with the offset above.
        params.add(new HttpParam("countLength", length));
        // A null name leaves out the search filter, but an empty string is still sent.
        if (bookHomeName != null) {
            params.add(new HttpParam("bookHomeName", bookHomeName));
        }
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 17.1获取漂流书籍所在的书房信息：{"isSuccess":true,"userId":
     * "用户ID"
     * ,"bookHomeName":"xxxx","bookHomeImgUrl":"图片路径","bookHomeDesc"
     * :"123456
     * ","homeOwnership":"书房主人","bookDriftCount":"6","new_longitude":"4659.21"
     * ,"new_latitude":"256.34","longitude":"9650.21","latitude":"234.34"}
     * 
     * @param bookId
     *            图书ID
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/getNowUserBookInFoByBookId.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getFloatingBookRoom(String bookId, Double lng, Double lat) throws HttpNetworkException {
        List<HttpParam> params = new ArrayList<>();
        params.add(getToken());
        // Same pairing rule for the coordinates as getBookRoomNearby: both or neither.
        if (lng != null && lat != null) {
            params.add(new HttpParam("lng", lng));
            params.add(new HttpParam("lat", lat));
        }
        // The book ID is the only required value; it is added after the optional coordinates.
        params.add(new HttpParam("bookId", bookId));
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(params));
    }

    /**
     * 18.1获取未分类我的图书
     * 
     * @param userId
     *            用户ID
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookCategory/getNotClassifiedBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getNoCategoryBook(String userId) throws HttpNetworkException {
        // The user ID and the token are enough to get that user's books that are not in any
        // category.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), getToken()));
    }

    /**
     * 图书漂流列表查询4.1查询所有漂流图书
     * {"isSuccess":true,"bookDriftList":[{"bookId":"图书ID"
     * ,"bookName":"图书名称","userId":"用户ID","bookHomeName":"书房名称","longitude":"4659.21"
     * ,"latitude":"256.34","readStatus":"2","borrowStatus":"0","bookStatus":"1"
     * ,"bookType":"0","bookSiteEnum":"1"}]}
     * 
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookDrift/getMyBookDriftList.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getAllFloatingBook() throws HttpNetworkException {
        // Only the token is sent, with no user ID, unlike most per-user queries in this class.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(getToken()));
    }
}
