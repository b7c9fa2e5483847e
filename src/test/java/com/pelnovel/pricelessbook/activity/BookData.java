package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Data the tests put in through the server's actions, as other copies of the app would. */
public class BookData {

    /** Registers the user and signs in over HTTP; the session's token. */
    public static String user(AppDriver app, String phone) throws Exception {
        app.register(phone, "secret");
        return app.token(phone, "secret");
    }

    /** A new user whose room has the name (no address or place); the session's token. */
    public static String roomOwner(AppDriver app, String phone, String name) throws Exception {
        String token = user(app, phone);
        ok(app.post("app/baseUser/editBaseUserInfO", "userId", app.server.store.userByPhone(phone).id, "token", token,
                "bookHomeName", name));
        return token;
    }

    /** Signs the app in as a new user whose book room, 小书房, is set up; the session's token. */
    public static String signIn(AppDriver app, String phone) throws Exception {
        app.register(phone, "secret");
        app.signIn(phone, "secret");
        String token = app.server.store.userByPhone(phone).token;
        ok(app.post("app/baseUser/editBaseUserInfO", "userId", app.server.store.userByPhone(phone).id, "token", token, "bookHomeName", "小书房"));
        return token;
    }

    /** From the main screen: 书房, then 我的书房 (the room's name). */
    static void openMyRoom(AppDriver app) {
        app.tab("书房");
        app.settle();
        app.clickText("小书房");
        app.follow();
        app.settle();
    }

    /** From the main screen: 书房 → 书籍漂流, then the tab. */
    static void openDrift(AppDriver app, String tab) {
        app.tab("书房");
        app.clickText("书籍漂流");
        app.follow();
        app.clickText(tab);
        app.follow();
    }

    /** Adds a book by hand to the user's room (the fields after the ISBN and name as addBook takes them); its id. */
    public static String add(AppDriver app, String token, String isbn, String name, Object... fields) throws Exception {
        Object[] params = new Object[fields.length + 6];
        System.arraycopy(new Object[] {"token", token, "bookIsbn", isbn, "bookName", name}, 0, params, 0, 6);
        System.arraycopy(fields, 0, params, 6, fields.length);
        ok(app.post("app/book/addBook", params));
        JSONArray found = list(app, "app/book/searchMyBook", "searchBookList", "token", token, "searchVal", name);
        return found.getJSONObject(found.length() - 1).getString("id");
    }

    /** A list an action answers, by its key under data. */
    public static JSONArray list(AppDriver app, String action, String key, Object... params) throws Exception {
        return ok(app.post(action, params)).getJSONObject("data").getJSONArray(key);
    }

    public static JSONObject ok(JSONObject reply) {
        if (!reply.optBoolean("success")) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }

    /** Sets up the user's book room with its name, address and place (Baidu lng/lat). */
    public static void room(AppDriver app, String token, String name, double lng, double lat) throws Exception {
        ok(app.post("app/baseUser/editBaseUserInfO", "token", token, "userId", app.server.store.userByToken(token).id, "bookHomeName", name, "bookHomeAddress", name + "路1号",
                "longitude", lng, "latitude", lat));
    }

    /** Puts the owner's book up for floating on the terms given (bookMoney, deposit, ...), else free for 30 days to anyone. */
    public static void floating(AppDriver app, String token, String bookId, Object... terms) throws Exception {
        Object[] params = new Object[terms.length + 8];
        System.arraycopy(terms, 0, params, 0, terms.length);
        System.arraycopy(new Object[] {"token", token, "bookId", bookId, "sexCondition", 3, "deadlineDay", 30}, 0, params, terms.length, 8);
        ok(app.post("app/bookDrift/setUpBookDrift", params));
    }

    /** Puts the user's book up for floating with the rent, deposit and sale price (-1: not for sale), for 15 days; the offer's id. */
    public static String floating(AppDriver app, String token, String book, double rent, double deposit, double buy) throws Exception {
        floating(app, token, book, "bookMoney", rent, "deposit", deposit, "buyMoney", buy, "deadlineDay", 15);
        return detail(app, token, book).getString("bookDriftId");
    }

    /** The owner's book as getBookInFoByBookId tells it. */
    public static JSONObject detail(AppDriver app, String token, String book) throws Exception {
        return ok(app.post("app/book/getBookInFoByBookId", "token", token, "bookId", book)).getJSONObject("data");
    }

    /** The copy of the book as getNowUserBookInFoByBookId tells it to the user. */
    public static JSONObject copy(AppDriver app, String token, String book) throws Exception {
        return ok(app.post("app/book/getNowUserBookInFoByBookId", "token", token, "bookId", book)).getJSONObject("data");
    }

    /** Pays the user's latest borrow order from the balance. */
    public static void pay(AppDriver app, String token) throws Exception {
        ok(app.post("app/orderBalancePay/payDrift", "token", token, "orderNum", list(app, "app/bookDriftOrder/myBorrow",
                "myBorrowkList", "token", token).getJSONObject(0).getString("orderNum")));
    }

    /**
     * Two owners north of the place where the tests put the device (116.4, 39.9): 近书房 about 845 m off with
     * 百年孤独 (noted 九成新), 远书房 1.5 km off with 红楼梦, 百年孤独 (2 yuan, deposit 20, for sale at 30, to women) and
     * 史记, all floating, the others for free; their tokens.
     */
    public static String[] neighbours(AppDriver app) throws Exception {
        String near = user(app, "13800001201");
        room(app, near, "近书房", 116.4, 39.9076);
        floating(app, near, add(app, near, "9787544253994", "百年孤独", "bookType", 11, "remark", "九成新"));
        String far = user(app, "13800001202");
        room(app, far, "远书房", 116.4, 39.9135);
        floating(app, far, add(app, far, "9787020002207", "红楼梦", "bookType", 11));
        floating(app, far, add(app, far, "9787544253994", "百年孤独", "bookType", 11), "bookMoney", 2, "deposit", 20,
                "buyMoney", 30, "sexCondition", 2);
        floating(app, far, add(app, far, "9787101003048", "史记", "bookType", 21));
        return new String[] {near, far};
    }

    /** Adds the picture (PNG bytes) to the snapshots of the owner's book, in the multipart form the app uploads. */
    public static void snapshot(AppDriver app, String token, String bookId, byte[] image) throws Exception {
        String boundary = "snapshot" + System.nanoTime(), part = "--" + boundary + "\r\nContent-Disposition: form-data; name=";
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://www.server.example:80/DriftBookApp/app/book/editBookInFO.do").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        java.io.OutputStream out = connection.getOutputStream();
        out.write((part + "\"token\"\r\n\r\n" + token + "\r\n" + part + "\"bookId\"\r\n\r\n" + bookId + "\r\n" + part
                + "\"snapshotList\"; filename=\"snapshot.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        out.write(image);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        try (java.io.InputStream in = connection.getInputStream()) {
            ok(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
        }
    }

    /** Registers the user under the name and signs in over HTTP; the session's token. */
    public static String reader(AppDriver app, String phone, String name) throws Exception {
        String token = user(app, phone);
        ok(app.post("app/baseUser/editBaseUserInfO", "token", token, "userId", app.server.store.userByToken(token).id,
                "userName", name));
        return token;
    }

    /** The user's review of the book with the ISBN, through the book bar; its id. */
    public static String review(AppDriver app, String token, String isbn, String content) throws Exception {
        return ok(app.post("app/bookBar/bookBarComment", "token", token, "type", 1, "bookIsbn", isbn, "commentContent", content))
                .getJSONObject("data").getString("commentId");
    }

    /** The user's reply in the review's thread, to the user with the id (to the review itself: the user's own id). */
    public static String reply(AppDriver app, String token, String reviewId, String toUserId, String content) throws Exception {
        return ok(app.post("app/bookBar/bookBarComment", "token", token, "type", 2, "topCommentId", reviewId,
                "byReplyUserId", toUserId, "replyContent", content)).getJSONObject("data").getString("replyId");
    }

    /** Recharges the user's balance as the app does: an Alipay payment that the stand-in, set to paid, pays. */
    public static void recharge(AppDriver app, String token, double money) throws Exception {
        JSONObject payment = ok(app.post("app/alipay/getPayCheckAliPayCode", "token", token, "type", 1, "money", money))
                .getJSONObject("data");
        com.alipay.sdk.app.PaidForTests.set(true);
        String result = new com.alipay.sdk.app.PayTask(null).pay(payment.getString("url"), true);
        com.alipay.sdk.app.PaidForTests.set(false);
        if (result.contains("9000")) {
            ok(app.post("app/orderAlipay/syncCallBack", "token", token, "orderNum", payment.getString("orderNum")));
        }
    }

    /** Orders the offer as another copy of the app would (borrow or buy, the delivery kind, to the user's room); the order's id. */
    public static String order(AppDriver app, String token, String drift, boolean buy, String kind) throws Exception {
        stubserver.Store.User user = app.server.store.userByToken(token);
        ok(app.post(buy ? "app/order/submitBuyOrder" : "app/order/submitBorrowOrder", "token", token, "bookDriftId", drift,
                "userName", user.name, "userPhone", user.phone, "address", user.roomAddress, "distributionId", kind,
                "lng", user.longitude, "lat", user.latitude));
        JSONArray mine = buy ? list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", token)
                : list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", token);
        return mine.getJSONObject(0).getString("id");
    }

    /** From the current screen, opens the page of the copy's holder as the list of a book's owners does. */
    public static void ownerPage(AppDriver app, String token, String book) {
        app.current.startActivity(new android.content.Intent(app.current, ActivityBookFloatingDetailPerson.class)
                .putExtra("com.dalvoro.framework.common.PARAM_0", app.server.store.userByToken(token).id)
                .putExtra("com.dalvoro.framework.common.PARAM_1", book));
        app.follow();
        app.settle();
    }
}
