/*
 * Wraps one server reply or one failure in a single result type. paseResponse reads the top-level
 * code, success, msg, data and dataList keys of a JSON reply. createException and the other
 * constructors build failed results that carry no JSON. The getters for the JSON parts return
 * empty objects or arrays rather than null, so callers can read from any result whatever produced
 * it.
 */
package com.pelnovel.pricelessbook.net;

import com.dalvoro.frameworkxt.net.HttpNetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpResponse {

    public static final String STATUS_SUCCESS = "200";
    public static final String STATUS_ERROR_TOKEN = "400";
    public static final String STATUS_ERROR_UNKONW = "1";
    public static final String STATUS_ERROR_NETWORK = "2";
    public static final String STATUS_ERROR_HTTP = "3";

    private boolean status;
    private String message;
    private String errorCode;
    private Exception e;
    private JSONObject jsonResponse;
    private JSONObject jsonData;
    private JSONArray jsonDataList;

    /**
     * 解析服务器返回的JSON, 读取 code, success, msg, data, dataList 字段.
     *
     * @param data
     */
    public static HttpResponse paseResponse(String data) throws HttpNetworkException {
        JSONTokener jsonTokener = new JSONTokener(data);
        try {
            // nextValue reads only the first JSON value, so a top-level array or a bare string
            // reaches the else branch and becomes an error.
            Object obj = jsonTokener.nextValue();
            if (obj instanceof JSONObject) {
                final JSONObject jsonObject = (JSONObject) obj;
                String errorCode = jsonObject.has("code") ? jsonObject.getString("code") : null;
                // A reply without a success key counts as a failure.
                boolean success = jsonObject.has("success") ? jsonObject.getBoolean("success") : false;
                String message = jsonObject.has("msg") ? jsonObject.getString("msg") : null;
                // isNull is true both when data is absent and when it is JSON null, so either case
                // leaves jsonData null; a data value that is not an object throws and becomes an
                // HttpNetworkException.
                JSONObject jsonObjectData = !jsonObject.isNull("data") ? jsonObject.getJSONObject("data") : null;
                JSONArray jsonArrayData = !jsonObject.isNull("dataList") ? jsonObject.getJSONArray("dataList") : null;
                return new HttpResponse(success, message, errorCode, jsonObject, jsonObjectData, jsonArrayData);
            } else {
                throw new JSONException(data);
            }
        } catch (JSONException e) {
            // Every parse problem leaves as an HttpNetworkException with the JSONException as its
            // cause, so callers catch one type.
            throw new HttpNetworkException(e);
        }

    }

    public static HttpResponse createException(Exception e) {
        return new HttpResponse(false, e);
    }

    public HttpResponse() {

    }

    public HttpResponse(Boolean status, String message) {
        this.status = status;
        this.message = message;
    }


    public HttpResponse(Boolean status, String message, String errorCode, JSONObject jsonResponse, JSONObject data, JSONArray dataList) {
        this.status = status;
        this.message = message;
        this.jsonData = data;
        this.errorCode = errorCode;
        this.jsonDataList = dataList;
        this.jsonResponse = jsonResponse;
    }

    public HttpResponse(Boolean status, Exception e) {
        this.e = e;
        this.status = status;
        // The exception's own message is stored, but getMessage returns a fixed text chosen by
        // exception type whenever e is set.
        this.message = e.getMessage();
    }

    public boolean isSuccess() {
        return status;
    }

    public String getStatusCode() {
        return errorCode;
    }

    public String getMessage() {
        if(e==null) {
            return message;
        } else {
            if (e instanceof HttpNetworkException) {
                return "请求网络失败,请重试...";
            } else if (e instanceof JSONException) {
                return "网络数据错误,请重试...";
            } else {
                return "网络错误，请稍后重试...";
            }
        }
    }

    public JSONObject getJsonData() {
        if (jsonData != null) {
            return jsonData;
        } else {
            return new JSONObject();
        }
    }

    /**
     * Reads an array nested inside data, not the top-level dataList; returns null when the key is
     * missing or null, and throws when the value is not an array.
     */
    public JSONArray getJsonDataList(String key) throws JSONException {
        if(getJsonData().isNull(key)) {
            return null;
        }
        return getJsonData().getJSONArray(key);
    }

    public JSONArray getJsonDataList() {
        if(jsonDataList!=null) {
            return jsonDataList;
        } else {
            return new JSONArray();
        }
    }

    public JSONObject getJsonResult() {
        if(jsonResponse!=null ){
            return jsonResponse;
        } else {
            return new JSONObject();
        }
    }


    public String getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return e;
    }

    @Override
    public String toString() {
        return String.format("status=%1$s,message=%2$s", errorCode, message);
    }
}
