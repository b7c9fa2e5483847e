package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** App meta actions: the protocol pages (served here), the latest version and its download, feedback. */
class Common {

    Common(StubServer server) {
        Store store = server.store;
        page(store, "/page/clause.html", "用户协议", "使用飘流书即表示您同意本协议:请爱护借阅的图书,按时归还。");
        page(store, "/page/protocol.html", "注册协议", "注册即表示您同意以本人手机号码注册,并对账号下的行为负责。");
        store.files.put("/download/app.apk", ("app " + store.latestVersion).getBytes(StandardCharsets.UTF_8));
        server.register("appNoLogin/getVersion", call ->
                call.ok().put("data", new JSONObject().put("version", new JSONObject()
                        .put("version", store.latestVersion).put("downloadPath", store.downloadPath)
                        .put("isMustUpdate", store.mustUpdate ? 1 : 0))));
        server.register("appNoLogin/getClauseExplainUrl", call ->
                call.ok().put("data", new JSONObject().put("url", "http://www.server.example:80/page/clause.html")));
        server.register("appNoLogin/getRegisterProtocolUrl", call ->
                call.ok().put("data", new JSONObject().put("url", "http://www.server.example:80/page/protocol.html")));
        server.register("app/feedback/addFeedback", call -> {
            String contact = call.required("information", "请输入您的联系方式.");
            store.feedback.add(new String[] {call.user().id, contact, call.required("content", "请输入您要反馈的内容.")});
            return call.ok();
        });
    }

    private static void page(Store store, String path, String title, String text) {
        store.files.put(path, String.format("<html><head><meta charset=\"utf-8\"><title>%1$s</title></head>"
                + "<body><h1>%1$s</h1><p>%2$s</p></body></html>", title, text).getBytes(StandardCharsets.UTF_8));
    }
}
