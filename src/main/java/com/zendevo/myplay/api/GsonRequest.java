/*
 * Request that yields a typed object to its listener. Parsing runs on Volley's worker thread in
 * parseNetworkResponse, and deliverResponse then calls the listener. A fixed retry policy is used
 * in place of any policy set on the request.
 */
package com.zendevo.myplay.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that turns the body into clazz through Gson, decoded with the charset
 * from the response headers.
 */
public class GsonRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;

    private Class<T> clazz;

    private Gson gson;

    /**
     * Sets a 20000 ms initial timeout, one retry and a multiplier of 1. DefaultRetryPolicy adds
     * the timeout times the multiplier on each retry, so the retry waits up to 40000 ms.
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1f);

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        gson = new Gson();
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Only an unknown charset is turned into a ParseError; any exception thrown by gson.fromJson
            // is not caught here.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result =  Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Volley reads the policy through this getter, so a policy passed to setRetryPolicy is not
     * used for this request.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
