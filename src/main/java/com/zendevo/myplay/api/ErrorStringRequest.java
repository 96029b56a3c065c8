/*
 * String request that checks a JSON body for an error field before delivery. It rewrites two known
 * error values into bodies carrying a code and a message, and passes other bodies through
 * unchanged. Decoding uses the charset from the response headers.
 */
package com.zendevo.myplay.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorStringRequest extends StringRequest {

    /**
     * Kept here because deliverResponse calls it directly with rewritten bodies instead of going
     * through the parent's delivery.
     */
    private final Response.Listener<String> listener;

    public ErrorStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    public ErrorStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        try {
            // A null or empty body skips JSON parsing and is delivered as is.
            if (!TextUtils.isEmpty(response)){
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when the key is absent, so a body like {"code":0}
                // leaves through the catch below rather than through the null check.
                String error = jsonObject.getString("error");
                if (error != null){
                    // expired_token becomes code -100 with a re-login message; invalid_request
                    // becomes code -200; any other error is delivered as it came.
                    if("expired_token".equals(error)){
                        listener.onResponse("{\"code\":-100,\"msg\":\"登录信息过期, 请重新登录\"}");
                    }else if("invalid_request".equals(error)){
                        listener.onResponse("{\"code\":-200,\"msg\":\"invalid_request\"}");
                    }else{
                        listener.onResponse(response);
                    }
                }

            }else{
                listener.onResponse(response);
            }

        } catch (JSONException e) {
            // no "error" field (or not JSON): deliver the raw response
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // An unsupported charset name falls back to the platform default, so this method
            // always yields a success response carrying the parsed cache headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
