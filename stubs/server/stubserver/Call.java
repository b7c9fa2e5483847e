package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server: the query string, an urlencoded body and the text parts of a multipart
 * body merged into one parameter map, the file parts apart; the signed-in user found by the "token" parameter.
 */
public class Call {

    public final StubServer server;
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final Map<String, List<byte[]>> files = new LinkedHashMap<>();

    Call(StubServer server, String query, String contentType, byte[] body) throws UnsupportedEncodingException {
        this.server = server;
        parseForm(query);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()), body);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private void parseMultipart(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(bytes);
            } else {
                params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The parameter's first value; null when it is absent, empty or the text "null". */
    public String param(String name) {
        List<String> values = params.get(name);
        String value = values == null || values.isEmpty() ? null : values.get(0);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    /** The parameter's first value; refused with msg when it is absent. */
    public String required(String name, String msg) {
        String value = param(name);
        if (value == null) {
            throw new StubServer.Refusal(msg);
        }
        return value;
    }

    public Integer intParam(String name) {
        String value = param(name);
        return value == null ? null : (int) Double.parseDouble(value);
    }

    public Double doubleParam(String name) {
        String value = param(name);
        return value == null ? null : Double.valueOf(value);
    }

    public Long longParam(String name) {
        String value = param(name);
        return value == null ? null : Long.valueOf(value);
    }

    /** The user whose token the call carries; refused with code "400" (forced sign-out) when there is none. */
    public Store.User user() {
        Store.User user = server.store.userByToken(param("token"));
        if (user == null) {
            throw new StubServer.Refusal("400", "登录已失效,请重新登录");
        }
        return user;
    }

    /** A success envelope; put "data" (an object) and "msg" on it as the action needs. */
    public JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("code", "200");
    }

    public JSONObject ok(String msg) throws JSONException {
        return ok().put("msg", msg);
    }
}
