/*
 * Wraps the drift-book server's HTTP endpoints in blocking calls that each return a parsed
 * HttpResponse. Every public method carries an @HttpAction annotation naming a relative action
 * path, with client version and type in its query string, and POST as the method. Each method
 * builds its form fields as HttpParam values and always adds the parameter returned by getToken().
 * It passes them to sendStandardAnnotatedRequest and turns the returned JSON text into an
 * HttpResponse through HttpResponse.paseResponse. HttpNetworkException from sending is never
 * caught here and goes to the caller. The class keeps no per-request state; its only fields are
 * the two comment-type constants used by the comment-posting methods.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Request wrapper bound to a BaseActivity through the superclass constructor. Callers create it
 * and call one endpoint method per server action.
 */
public class RequestBookFloating extends BaseRequest {
	
	/**
	 * Value passed as isFirst when posting a top-level comment; no method in this class compares
	 * against it, so any value other than COMMENT_TYPE_COMMENT_SUB is treated the same way.
	 */
	public static int COMMENT_TYPE_COMMENT = 1;
	/**
	 * Value passed as isFirst for a reply; only this value makes the comment methods add
	 * byCommentUserId and commentParentId to the request.
	 */
	public static int COMMENT_TYPE_COMMENT_SUB = 2;

	public RequestBookFloating(BaseActivity activity) {
		super(activity);
	}
	
	/**
	 * 请求查看用户预订书籍列表
	 * */
	@HttpAction(action = "DriftBookApp/app/bookReserve/getMyReserveList.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getExchangeBookingBook(String userId) throws HttpNetworkException {
		HttpParam param = new HttpParam("userId", userId);
		// The request carries only the getToken() parameter.
		String jsonString = sendStandardAnnotatedRequest(getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 加入到用户想读列表
	 * 这个和addBookToWandRead方法是一摸一样的，只不过名字不一样
	 * */
	@HttpAction(action = "DriftBookApp/app/wantRead/setMyBookWantRead.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse addBookWantRead(String userId, String bookId) throws HttpNetworkException {
		HttpParam param[] = new HttpParam[2];
		param[0] = new HttpParam("userId", userId);
		param[1] = new HttpParam("bookId", bookId);
		
		// The token is appended after the two fields; the methods that take a list put it first,
		// so field order differs between the two calling styles.
		String jsonString = sendStandardAnnotatedRequest(param[0], param[1], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 请求查看用户想读的书籍列表
	 * */
	@HttpAction(action = "DriftBookApp/app/wantRead/getMyBookWantRead.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getBookWantRead(String userId) throws HttpNetworkException {
		HttpParam param = new HttpParam("userId", userId);
		String jsonString = sendStandardAnnotatedRequest(param, getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 转化为我已经看过的想读
	 * */
	@HttpAction(action = "DriftBookApp/app/book/updateReadStatus.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse setBookWantReadHasRead(String userId, String bookId) throws HttpNetworkException {
		HttpParam param[] = new HttpParam[3];
		param[0] = new HttpParam("userId", userId);
		param[1] = new HttpParam("bookId", bookId);
		// The status value comes from FloatBook.READ_STATUS_READED, so this call can only move a
		// book to that one read state and cannot set any other.
		param[2] = new HttpParam("status", FloatBook.READ_STATUS_READED);
		String jsonString = sendStandardAnnotatedRequest(param[0], param[1], param[2], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 从用户的想读列表中删除书籍
	 * */
	@HttpAction(action = "DriftBookApp/app/wantRead/delMyBookWantRead.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse deleteBookWantRead(String userId, String bookId) throws HttpNetworkException {
		HttpParam param[] = new HttpParam[2];
		param[0] = new HttpParam("userId", userId);
		param[1] = new HttpParam("bookId", bookId);
		
		String jsonString = sendStandardAnnotatedRequest(param[0], param[1], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 请求获得附近的所有的漂流书籍列表
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getPeripheryDriftBookList.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getFloatingBookNearby(Double lng, Double lat, int page, int size, Integer categoryId, String key) throws HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		// Coordinates are sent only as a pair: if either lng or lat is null, both are left out of
		// the request.
		if(lng != null && lat != null) {
			params.add(new HttpParam("lng", lng));
			params.add(new HttpParam("lat", lat));
		}
		// page is 1-based and becomes a zero-based offset. For example, page 3 with size 20 sends
		// startCount 40 and countLength 20, and page 1 sends 0. Page 0 would send a negative
		// offset, -20 with size 20, because nothing here checks the range.
		params.add(new HttpParam("startCount", (page - 1) * size));
		params.add(new HttpParam("countLength", size));
		
		// The category filter and the search text are optional; a null value leaves the field out
		// entirely. The text goes under the key serachVal exactly as spelled.
		if(categoryId != null)
			params.add(new HttpParam("categoryId", categoryId));
		if(key != null)
			params.add(new HttpParam("serachVal", key));
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 请求获得附近的教育类漂流书籍列表
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getPeripheryEducation.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getFloatingEducationBookNearby(Double lng, Double lat, int page, int size, Integer categoryId, String key) throws HttpNetworkException {
		// Builds the same field set as getFloatingBookNearby, with the same pairing rule for
		// coordinates and the same paging arithmetic. Only the action path differs.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		if(lng != null && lat != null) {
			params.add(new HttpParam("lng", lng));
			params.add(new HttpParam("lat", lat));
		}
		params.add(new HttpParam("startCount", (page - 1) * size));
		params.add(new HttpParam("countLength", size));
		
		if(categoryId != null)
			params.add(new HttpParam("categoryId", categoryId));
		if(key != null)
			params.add(new HttpParam("serachVal", key));
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 根据类型检索
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getPeripherySerachBookByCategoryList.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getCategoryFloatingBookNearby(Double lng, Double lat, int page, int size, Integer categoryId) throws HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		// Paging fields are added before the coordinates here. The offset is (page - 1) * size, as
		// in the other list methods, and this endpoint takes no search text.
		params.add(new HttpParam("startCount", (page - 1) * size));
		params.add(new HttpParam("countLength", size));
		
		if(lng != null && lat != null) {
			params.add(new HttpParam("lng", lng));
			params.add(new HttpParam("lat", lat));
		}
		if(categoryId != null)
			params.add(new HttpParam("categoryId", categoryId));
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 加入到用户想读列表
	 * 这个和addBookWantRead方法是一摸一样的，只不过名字不一样
	 * */
	@HttpAction(action = "DriftBookApp/app/wantRead/setMyBookWantRead.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse addBookToWandRead(String userId, String bookId) throws HttpNetworkException {
		HttpParam param[] = new HttpParam[2];
		param[0] = new HttpParam("userId", userId);
		param[1] = new HttpParam("bookId", bookId);
		
		String jsonString = sendStandardAnnotatedRequest(param[0], param[1], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 获取附近有该书籍的人的id号
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getPeripheryBookHaveUserList.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getBookRoomByBookId(Double lng, Double lat, int page, int size, String bookId, 
			Integer userStatus, Integer isDeposit, Integer bookMoneyStatus, Integer sexCondition) throws HttpNetworkException {
		// The list holds the token, an optional coordinate pair, any non-null filters, the paging
		// fields and the required bookId.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		if(lng != null && lat != null) {
			params.add(new HttpParam("lng", lng));
			params.add(new HttpParam("lat", lat));
		}
		
		// Each filter is sent only when non-null. userStatus is sent under the key status, and
		// bookMoneyStatus under bookMoneySatus, as spelled.
		if(userStatus != null)
			params.add(new HttpParam("status", userStatus));
		if(isDeposit != null)
			params.add(new HttpParam("isDeposit", isDeposit));
		if(bookMoneyStatus != null)
			params.add(new HttpParam("bookMoneySatus", bookMoneyStatus));
		if(sexCondition != null)
			params.add(new HttpParam("sexCondition", sexCondition));
		
		params.add(new HttpParam("startCount", (page - 1) * size));
		params.add(new HttpParam("countLength", size));
		// bookId is added without a null check, unlike the optional filters above.
		params.add(new HttpParam("bookId", bookId));
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 获取漂流书的评论
	 * */
	@HttpAction(action = "DriftBookApp/app/comment/getDriftBookComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getBookFloatingComment(String bookId) throws HttpNetworkException {
		// The book id is sent under driftBookId, which separates this endpoint from
		// getBookBaseComment, where the same argument goes under bookId.
		HttpParam param = new HttpParam("driftBookId", bookId);
		String jsonString = sendStandardAnnotatedRequest(param, getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 发送对漂流书的评论
	 * */
	@HttpAction(action = "DriftBookApp/app/comment/commentDriftBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse sendBookFloatingComment(String bookId, String comment, int isFirst, 
			String byCommentUserId, String commentParentId) throws HttpNetworkException {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		params.add(new HttpParam("driftBookId", bookId));
		params.add(new HttpParam("comment", comment));
		params.add(new HttpParam("isFirst", isFirst));
		// Reply target fields are added only for COMMENT_TYPE_COMMENT_SUB. For isFirst 1, or any
		// other value, byCommentUserId and commentParentId are ignored even when non-null. For
		// isFirst 2, they are added even when null.
		if(isFirst == COMMENT_TYPE_COMMENT_SUB) {
			params.add(new HttpParam("byCommentUserId", byCommentUserId));
			params.add(new HttpParam("commentParentId", commentParentId));
		}
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 获取书籍的评论
	 * */
	@HttpAction(action = "DriftBookApp/app/comment/getBookComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getBookBaseComment(String bookId) throws HttpNetworkException {
		HttpParam param = new HttpParam("bookId", bookId);
		String jsonString = sendStandardAnnotatedRequest(param, getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 发送对book的评论
	 * */
	@HttpAction(action = "DriftBookApp/app/comment/commentBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse sendBookBaseComment(String bookId, String comment, int isFirst, 
			String byCommentUserId, String commentParentId) throws HttpNetworkException {
		
		// Same field layout and reply rule as sendBookFloatingComment; only the id key (bookId
		// instead of driftBookId) and the action path differ.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		params.add(new HttpParam("bookId", bookId));
		params.add(new HttpParam("comment", comment));
		params.add(new HttpParam("isFirst", isFirst));
		if(isFirst == COMMENT_TYPE_COMMENT_SUB) {
			params.add(new HttpParam("byCommentUserId", byCommentUserId));
			params.add(new HttpParam("commentParentId", commentParentId));
		}
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 对评论点赞或取消点赞
	 * */
	@HttpAction(action = "DriftBookApp/app/praise/praiseOrCancelPariseComment.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse supportBookBaseComment(String bookId) throws HttpNetworkException {
		
		HttpParam params[] = new HttpParam[2];
		// The argument is sent as commentId, so the value passed in is used as a comment id. The
		// type field is fixed at 1 and no other type can be sent from here.
		params[0] = new HttpParam("commentId", bookId);
		params[1] = new HttpParam("type", 1);
		
		String jsonString = sendStandardAnnotatedRequest(params[0], params[1], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 请求某用户所拥有的漂流书籍
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getUserDriftBookList.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getUserBookFloating(Double lng, Double lat, String userId) throws HttpNetworkException {
		// Takes no paging arguments, unlike the other list methods. Coordinates follow the same
		// both-or-neither rule.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(getToken());
		params.add(new HttpParam("userId", userId));
		if(lng != null && lat != null) {
			params.add(new HttpParam("lng", lng));
			params.add(new HttpParam("lat", lat));
		}
		String jsonString = sendStandardAnnotatedRequest(params);
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 创建漂流订单
	 * */
	@HttpAction(action = "DriftBookApp/app/bookDriftOrder/setUpBookDriftOrder.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse requestBorrowBookFloating(String userId, String bookId) throws HttpNetworkException {
		HttpParam param[] = new HttpParam[2];
		// The caller's userId goes out as borrowUserId and bookId as bookDriftId, the field names
		// the order-creation endpoint receives.
		param[0] = new HttpParam("borrowUserId", userId);
		param[1] = new HttpParam("bookDriftId", bookId);
	
		String jsonString = sendStandardAnnotatedRequest(param[0], param[1], getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 创建预借漂流的书
	 * */
	@HttpAction(action = "DriftBookApp/app/bookReserve/reserveBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse requestBookingBookFloating(String userId, String bookId) throws HttpNetworkException {
		HttpParam param = new HttpParam("borrowUserId", userId);
	
		// Only bookId and the token are sent to the reserve endpoint.
		String jsonString = sendStandardAnnotatedRequest(new HttpParam("bookId", bookId), getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 取消预借漂流的书的请求
	 * */
	@HttpAction(action = "DriftBookApp/app/bookReserve/cancelReserve.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse cancelBookingBookFloating(String borrowUserId, String bookId) throws HttpNetworkException {
		HttpParam param = new HttpParam("borrowUserId", borrowUserId);
		
		// The bookId argument is sent as reserveId, so the value passed here is used as a
		// reservation id. The remark field is always sent with a constant value.
		String jsonString = sendStandardAnnotatedRequest(new HttpParam("reserveId", bookId), new HttpParam("cancelReserveRemark", ""), getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	
	
	/**
	 * 请求获取图书漂流教育
	 * */
	@HttpAction(action = "DriftBookApp/app/periphery/getEducationTitle.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getFloatingBookEducation() throws HttpNetworkException {
		// Takes no arguments; the request carries only the token.
		String jsonString = sendStandardAnnotatedRequest(getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 根据书名来搜索书
	 */
	@HttpAction(action = "DriftBookApp/app/book/serachBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse searchBookByNameKey(String nameKey)
			throws HttpNetworkException {
		// A null key is replaced with an empty string, so the search field is always present in
		// the request.
		HttpParam param = new HttpParam("search", nameKey == null ? "" : nameKey);
		String jsonString = sendStandardAnnotatedRequest(param, getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
	}
	
	/**
	 * 获取最近给这本书发表最新评论的人
	 * */
	@HttpAction(action = "DriftBookApp/app/bookBar/getOldCommentUser.do?clientVersion=1.1.1&clientType=android", method = "POST")
	public HttpResponse getLastCommentUser(String isbn) throws HttpNetworkException {
		// The lookup is keyed by ISBN rather than by a book id.
		HttpParam param = new HttpParam("isbn", isbn);
		String jsonString = sendStandardAnnotatedRequest(param, getToken());
		HttpResponse response = HttpResponse.paseResponse(jsonString);
		return response;
		}
	
}
