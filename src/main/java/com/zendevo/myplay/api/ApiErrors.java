/*
 * Maps Volley errors to user-facing strings from app resources. getErrorMessage picks a message by
 * error type and hands server or auth failures to getServerErrorMessage, which reads an error
 * field from the response body for a few status codes.
 */
package com.zendevo.myplay.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevo.myplay.R;

import java.util.HashMap;
import java.util.Map;

public class ApiErrors {


    public static String getErrorMessage(Object error, Context context) {
        // Checked in order: timeout, then server or auth failure, then network failure. The
        // generic error string is the fallback for anything else, including objects that are not
        // Volley errors.
        return error instanceof TimeoutError
                ? context.getResources().getString(R.string.generic_server_down)
                : isAuthError(error)
                ? getServerErrorMessage(error, context)
                : isNetworkError(error)
                ? context.getResources().getString(R.string.no_internet)
                : context.getResources().getString(R.string.generic_error);
    }

    public static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    public static boolean isAuthError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Precondition: error must be a VolleyError, since it is cast without a check.
     */
    public static String getServerErrorMessage(Object error, Context context) {
        String message;
        //此处做了一点强制转换
        VolleyError volleyError = (VolleyError) error;
        if (null != volleyError.networkResponse) {
            switch (volleyError.networkResponse.statusCode) {
                // For 401, 404 and 422, the body is decoded with the platform default charset and
                // read as a string map. A body such as {"error":"bad code"} yields bad code. A
                // body without that key, or one that fails to parse, falls back to the exception's
                // message.
                case 401:
                case 404:
                case 422:
                    try {
                        HashMap json = new Gson().fromJson(new String(volleyError.networkResponse.data), new TypeToken<HashMap<String, String>>() {}
                                .getType());

                        if (null != json && json.containsKey("error")) {
                            message = (String) json.get("error");
                        } else {
                            message = volleyError.getMessage();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        message = volleyError.getMessage();
                    }
                    break;
                default:
                    message = context.getResources().getString(R.string.generic_server_down);
            }
        } else {
            message = context.getResources().getString(R.string.generic_error);
        }
        return message;
    }


}
