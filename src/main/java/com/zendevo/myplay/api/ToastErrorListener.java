/*
 * Error listener that hides the shared progress dialog and shows a short toast with the message
 * chosen by ApiErrors. When it is built with a non-empty event id, it also records that id as an
 * analytics event.
 */
package com.zendevo.myplay.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class ToastErrorListener implements Response.ErrorListener {

    private Context context;

    private String eventId;

    public ToastErrorListener(Context context) {
        this.context = context;
    }

    public ToastErrorListener(Context context, String eventId) {
        this(context);
        this.eventId = eventId;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Hidden first so a spinner opened for the request does not stay on screen after the
        // failure.
        CustomProgressDialog.hideProgressDialog();
        Toast toast = Toast.makeText(context, ApiErrors.getErrorMessage(volleyError, context), Toast.LENGTH_SHORT);
        toast.show();
        if (!TextUtils.isEmpty(eventId)){
            MobclickAgent.onEvent(context, eventId);
        }
    }
}
