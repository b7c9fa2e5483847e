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
}
