/*
 * Builds and sends the app's book-related POST requests: matching an ISBN, adding a book from full
 * details or from a scanned ISBN, adding a batch of ISBNs, searching books, and editing a book.
 * Every method collects HttpParam values, always including the one returned by getToken(). It
 * hands them to a BaseRequest sender and turns the reply into an HttpResponse through
 * HttpResponse.paseResponse. Methods that may carry images gather file arrays together with a
 * parallel list of part names. When no file part is collected they fall back to
 * sendStandardAnnotatedRequest with the plain parameters; otherwise they post a form with file
 * parts to a URL built from a fixed host and port. The class declares no fields of its own, so any
 * shared state lives in BaseRequest.
 */
package com.pelnovel.pricelessbook.net;

import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestBook extends BaseRequest {

    public RequestBook(BaseActivity activity) {
        super(activity);
    }

    @HttpAction(action = "DriftBookApp/app/book/scanCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse matchingISBN(String userId, String isbn) throws HttpNetworkException {
        // Sends only three parameters, the user id, the ISBN and the token, through the annotated
        // sender, with no URL given here.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("isbn", isbn),
                getToken()));
    }

    /**
     * 上传书籍图书封面文件
     * @param userId
     * @param bookName
     * @param bookIsbn
     * @param bookAuthor
     * @param bookPress
     * @param bookPressTime
     * @param bookMoney
     * @param bookNumber
     * @param bookSynopsis
     * @param bookSynopsis2
     * @param bookType
     * @param bookLabelIdList
     * @param remark
     * @param bookCoverPaths
     * @param snapshotPaths
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/addBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addNewBook(String userId, String bookName, String bookIsbn, String bookAuthor,
            String bookPress, Long bookPressTime, Double bookMoney, Integer bookNumber,
            String bookSynopsis, Integer bookSynopsis2, Integer bookType, List<String> bookLabelIdList,
            String remark, List<String> bookCoverPaths, List<String> snapshotPaths)
            throws HttpNetworkException {
        String sendUrl = String.format("%1$s:%2$s/DriftBookApp/app/book/addBook.do?clientVersion=1.1.1&clientType=android",
                "http://www.bookserver.example", "80");

        // The user id, name and ISBN are always sent, even when null; every other field is added
        // only when non-null, so the server never receives an empty key for an omitted optional
        // value.
        List<HttpParam> paramList = new ArrayList<HttpParam>();
        paramList.add(new HttpParam("userId", userId));// 用户id
        paramList.add(new HttpParam("bookName", bookName));// 书名
        paramList.add(new HttpParam("bookIsbn", bookIsbn));// 书籍isbn编号
        if (bookAuthor != null) {
            paramList.add(new HttpParam("bookAuthor", bookAuthor));// 作者
        }
        if (bookPress != null) {
            paramList.add(new HttpParam("bookPress", bookPress));// 出版社
        }
        if (bookPressTime != null) {
            paramList.add(new HttpParam("bookPressTime", bookPressTime));// 出版日期
        }
        if (bookMoney != null) {
            paramList.add(new HttpParam("bookMoney", bookMoney));// 价格
        }
        if (bookNumber != null) {
            paramList.add(new HttpParam("bookNumber", bookNumber));// 书籍编号
        }
        if (bookSynopsis != null) {
            paramList.add(new HttpParam("bookSynopsis", bookSynopsis));// 摘要1
        }
        if (bookType != null) {
            paramList.add(new HttpParam("bookType", bookType));// 书籍类型
        }
        if (bookLabelIdList != null) {
            // The label ids travel as one value, the list's toString form, for example "[3, 7]"
            // for an ArrayList holding 3 and 7.
            paramList.add(new HttpParam("bookLabelIdList", bookLabelIdList.toString()));// 标签id列表
        }
        if (remark != null) {
            paramList.add(new HttpParam("remark", remark));// 备注
        }
        // The token is appended last here; parameter order differs between methods, so nothing may
        // rely on the token's position.
        paramList.add(getToken());

        // 上传文件
        List<String> filepartNameList = new ArrayList<String>();
        List<File[]> filepartValueList = new ArrayList<File[]>();
        // 指定个数的封面
        if (bookCoverPaths != null && !bookCoverPaths.isEmpty()) {
            // The array has one slot per given path, and index i of the array matches index i of
            // bookCoverPaths.
            File[] fileItem = new File[bookCoverPaths.size()];
            for (int i = 0; i < bookCoverPaths.size(); i++) {
                File file = new File(bookCoverPaths.get(i));
                if (file.exists()) {
                    fileItem[i] = file;
                }
            }
            // filepartValueList and filepartNameList are filled in step, so the part name at each
            // index labels the file array at the same index.
            filepartValueList.add(fileItem);
            filepartNameList.add("bookCover");
        }
        // 指定个数的书籍快照
        if (snapshotPaths != null && !snapshotPaths.isEmpty()) {
            File[] fileItem = new File[snapshotPaths.size()];
            for (int i = 0; i < snapshotPaths.size(); i++) {
                File file = new File(snapshotPaths.get(i));
                if (file.exists()) {
                    fileItem[i] = file;
                }
            }
            filepartValueList.add(fileItem);
            filepartNameList.add("snapshotList");
        }

        // The list is empty only when both path lists were null or empty; then the request goes
        // out without a file part and without sendUrl.
        if (filepartValueList.isEmpty()) {
            return HttpResponse.paseResponse(sendStandardAnnotatedRequest(paramList));
        } else {
            return HttpResponse.paseResponse(sendPostFormFileArrayRequestForString(sendUrl, filepartNameList, filepartValueList,
                    paramList));
        }
    }

    /**
     * 通过扫描识别码（扫描isbn）添加藏书
     * @param userId
     * @param isbn
     * @param bookSynopsis2
     * @param bookType
     * @param bookLabelIdList
     * @param remark
     * @param snapshotPaths
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/addScanBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addNewBookByZxing(String userId, String isbn, Integer bookSynopsis2, Integer bookType,
                                     List<String> bookLabelIdList, String remark,
                                     List<String> snapshotPaths) throws HttpNetworkException {
        // Same host and port prefix as in addNewBook, with the scan-add path, used only when
        // snapshot files are sent.
        String sendUrl = String.format("%1$s:%2$s/DriftBookApp/app/book/addScanBook.do?clientVersion=1.1.1&clientType=android",
                "http://www.bookserver.example", "80");

        // Only the user id and ISBN are required; the server is left to fill in the other book
        // details from the ISBN.
        List<HttpParam> paramList = new ArrayList<HttpParam>();
        paramList.add(new HttpParam("userId", userId));// 用户id
        paramList.add(new HttpParam("isbn", isbn));// 书籍isbn编号
        paramList.add(getToken());
        if (bookType != null) {
            paramList.add(new HttpParam("bookType", bookType));// 书籍类型
        }
        if (bookLabelIdList != null) {
            paramList.add(new HttpParam("bookLabelIdList", bookLabelIdList.toString()));// 标签id列表
        }

        if (remark != null) {
            paramList.add(new HttpParam("remark", remark));//备注
        }

        // 上传文件
        List<String> filepartNameList = new ArrayList<String>();
        List<File[]> filepartValueList = new ArrayList<File[]>();

        // 指定个数的书籍快照
        if (snapshotPaths != null && !snapshotPaths.isEmpty()) {
            // The snapshot paths become a single file array under the part name "snapshotList",
            // index for index with the given list.
            File[] fileItem = new File[snapshotPaths.size()];
            for (int i = 0; i < snapshotPaths.size(); i++) {
                File file = new File(snapshotPaths.get(i));
                if (file.exists()) {
                    fileItem[i] = file;
                }
            }
            filepartValueList.add(fileItem);
            filepartNameList.add("snapshotList");
        }

        // When there are no snapshot paths, the request is sent through the annotated sender with
        // the parameters alone.
        if (filepartValueList.isEmpty()) {
            return HttpResponse.paseResponse(sendStandardAnnotatedRequest(paramList));
        } else {
            return HttpResponse.paseResponse(sendPostFormFileArrayRequestForString(sendUrl, filepartNameList, filepartValueList,
                    paramList));
        }
    }

    /**
     * 批量扫描识别码（isbn）批量添加藏书
     * @param userId
     * @param isbnList
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/batchScanCode.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse addNewBookByZxingBatch(String userId,
                                               List<String> isbnList)
            throws HttpNetworkException {
        // This method always takes the form sender, so it builds its URL even though it never
        // attaches files.
        String sendUrl = String.format("%1$s:%2$s/DriftBookApp/app/book/batchScanCode.do?clientVersion=1.1.1&clientType=android",
                "http://www.bookserver.example", "80");

        List<HttpParam> paramList = new ArrayList<HttpParam>();
        paramList.add(new HttpParam("userId", userId));// 用户id
        paramList.add(getToken());
        // A null list sends only the user id and the token; an empty list has the same effect.
        if (isbnList != null) {
            for (int i = 0; i < isbnList.size(); i++) {
                // Each ISBN becomes its own parameter, all sharing the key "isbnList", so three
                // scanned codes produce three "isbnList" entries in list order.
                paramList.add(new HttpParam("isbnList", isbnList.get(i)));// 书籍isbn编号列表
            }
        }
        // Null part-name and file lists are passed because the batch call carries no files.
        return HttpResponse.paseResponse(sendPostFormFileArrayRequestForString(sendUrl, null, null, paramList));
    }


    /**
     * 搜索我的藏书
     *
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/searchMyBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse searchBookMine(String userId, String searchVal) throws HttpNetworkException {
        // searchVal is sent as given, even when null or empty.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("searchVal",
                searchVal), getToken()));
    }

    /**
     * 根据标签搜索书籍
     *
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/bookLabel/getBookByLabel.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse getBookByLabelId(String userId, String labelId) throws HttpNetworkException {
        // The user id and label id travel as plain strings next to the token.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("labelId",
                labelId), getToken()));
    }

    /**
     * 搜索指定用户的藏书
     *
     * @param userId
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/searchHisBook.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse searchBookByUserId(String userId, String searchVal) throws HttpNetworkException {
        // Same parameters as searchBookMine, but sent to the path for another user's collection,
        // so userId names the user whose books are searched.
        return HttpResponse.paseResponse(sendStandardAnnotatedRequest(new HttpParam("userId", userId), new HttpParam("searchVal",
                searchVal), getToken()));
    }

    /**
     * 编辑书籍信息
     * @param userId
     * @param bookId
     * @param bookSynopsis2
     * @param bookType
     * @param bookLabelIdList
     * @param remark
     * @param snapshotPaths
     * @return
     * @throws HttpNetworkException
     */
    @HttpAction(action = "DriftBookApp/app/book/editBookInFO.do?clientVersion=1.1.1&clientType=android", method = "POST")
    public HttpResponse updateBookInformation(String userId, String bookId,
                                              Integer bookSynopsis2, Integer bookType,
                                              List<String> bookLabelIdList, String remark,
                                              List<String> snapshotPaths)
            throws HttpNetworkException {
        // Prefix and path for the edit call, used only when at least one snapshot file exists on
        // disk.
        String sendUrl = String.format("%1$s:%2$s/DriftBookApp/app/book/editBookInFO.do?clientVersion=1.1.1&clientType=android", "http://www.bookserver.example", "80");
        List<HttpParam> paramList = new ArrayList<HttpParam>();
        paramList.add(getToken());
        // bookId and userId are always sent; bookType, labels and remark are added only when
        // non-null.
        paramList.add(new HttpParam("userId", userId));
        paramList.add(new HttpParam("bookId", bookId));
        if (bookType != null) {
            paramList.add(new HttpParam("bookType", bookType));//藏书状态
        }

        if (bookLabelIdList != null) {
                paramList.add(new HttpParam("bookLabelIdList", bookLabelIdList.toString()));//标签
        }

        if (remark != null) {
            paramList.add(new HttpParam("remark", remark));//备注
        }
        paramList.add(getToken());
        List<String> filepartNameList = new ArrayList<String>();
        List<File[]> filepartValueList = new ArrayList<File[]>();

        if (snapshotPaths != null && !snapshotPaths.isEmpty()) {
            // Unlike the add methods, only paths whose file exists are kept, so the array sent
            // holds no slot for a missing file.
            List<File> fileItemList = new ArrayList<File>();
            for (int i = 0; i < snapshotPaths.size(); i++) {
                File file = new File(snapshotPaths.get(i));
                if (file.exists()) {
                    fileItemList.add(file);
                }
            }
            // If none of the snapshot paths exists on disk, no file part is added and the request
            // falls back to the plain sender below.
            if (!fileItemList.isEmpty()) {
                // toArray with a zero-length array returns a new File[] sized to the list, for
                // example length 2 when two of three paths exist.
                filepartValueList.add(fileItemList.toArray(new File[0]));
                filepartNameList.add("snapshotList");
            }
        }

        if (filepartValueList.isEmpty()) {
            return HttpResponse.paseResponse(sendStandardAnnotatedRequest(paramList));
        } else {
            return HttpResponse.paseResponse(sendPostFormFileArrayRequestForString(sendUrl, filepartNameList, filepartValueList, paramList));
        }
    }
}
