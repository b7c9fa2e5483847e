package stubserver;

import org.json.JSONObject;

/** App meta actions that need no sign-in: the protocol pages and the latest version. */
class Common {

    Common(StubServer server) {
        Store store = server.store;
        server.register("appNoLogin/getVersion", call ->
                call.ok().put("data", new JSONObject().put("version", new JSONObject()
                        .put("version", store.latestVersion).put("downloadPath", store.downloadPath)
                        .put("isMustUpdate", 0))));
        server.register("appNoLogin/getClauseExplainUrl", call ->
                call.ok().put("data", new JSONObject().put("url", "http://www.server.example:80/page/clause.html")));
        server.register("appNoLogin/getRegisterProtocolUrl", call ->
                call.ok().put("data", new JSONObject().put("url", "http://www.server.example:80/page/protocol.html")));
    }
}
