package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Data the tests put in through the server's actions, as other copies of the app would. */
class BookData {

    /** Registers the user and signs in over HTTP; the session's token. */
    static String user(AppDriver app, String phone) throws Exception {
        app.register(phone, "secret");
        return ok(app.post("login/loginToPassWord", "userPhone", phone, "password", AppDriver.credential("secret")))
                .getJSONObject("data").getString("token");
    }

    /** Signs the app in as a new user whose book room, 小书房, is set up; the session's token. */
    static String signIn(AppDriver app, String phone) throws Exception {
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

    /** Adds a book by hand to the user's room (the fields after the ISBN and name as addBook takes them); its id. */
    static String add(AppDriver app, String token, String isbn, String name, Object... fields) throws Exception {
        Object[] params = new Object[fields.length + 6];
        System.arraycopy(new Object[] {"token", token, "bookIsbn", isbn, "bookName", name}, 0, params, 0, 6);
        System.arraycopy(fields, 0, params, 6, fields.length);
        ok(app.post("app/book/addBook", params));
        JSONArray found = list(app, "app/book/searchMyBook", "searchBookList", "token", token, "searchVal", name);
        return found.getJSONObject(found.length() - 1).getString("id");
    }

    /** A list an action answers, by its key under data. */
    static JSONArray list(AppDriver app, String action, String key, Object... params) throws Exception {
        return ok(app.post(action, params)).getJSONObject("data").getJSONArray(key);
    }

    static JSONObject ok(JSONObject reply) {
        if (!reply.optBoolean("success")) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }

    /** Sets the user's book room up with a name, an address and its place. */
    static void room(AppDriver app, String token, String name, double lng, double lat) throws Exception {
        ok(app.post("app/baseUser/editBaseUserInfO", "userId", app.server.store.userByToken(token).id, "token", token,
                "bookHomeName", name, "bookHomeAddress", name + "路1号", "longitude", lng, "latitude", lat));
    }

    /** Puts the user's book up for floating with the rent, deposit and sale price (-1: not for sale); the offer's id. */
    static String floating(AppDriver app, String token, String book, double rent, double deposit, double buy) throws Exception {
        ok(app.post("app/bookDrift/setUpBookDrift", "token", token, "bookId", book, "sexCondition", 3, "bookMoney", rent,
                "deadlineDay", 15, "deposit", deposit, "buyMoney", buy));
        return ok(app.post("app/book/getBookInFoByBookId", "token", token, "bookId", book)).getJSONObject("data")
                .getString("bookDriftId");
    }

    /** Recharges the user's balance as the app does: an Alipay payment that the stand-in, set to paid, pays. */
    static void recharge(AppDriver app, String token, double money) throws Exception {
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
    static String order(AppDriver app, String token, String drift, boolean buy, String kind) throws Exception {
        stubserver.Store.User user = app.server.store.userByToken(token);
        ok(app.post(buy ? "app/order/submitBuyOrder" : "app/order/submitBorrowOrder", "token", token, "bookDriftId", drift,
                "userName", user.name, "userPhone", user.phone, "address", user.roomAddress, "distributionId", kind,
                "lng", user.longitude, "lat", user.latitude));
        JSONArray mine = buy ? list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", token)
                : list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", token);
        return mine.getJSONObject(0).getString("id");
    }

    /** From the current screen, opens the page of the copy's holder as the list of a book's owners does. */
    static void ownerPage(AppDriver app, String token, String book) {
        app.current.startActivity(new android.content.Intent(app.current, ActivityBookFloatingDetailPerson.class)
                .putExtra("com.dalvoro.framework.common.PARAM_0", app.server.store.userByToken(token).id)
                .putExtra("com.dalvoro.framework.common.PARAM_1", book));
        app.follow();
        app.settle();
    }
}
