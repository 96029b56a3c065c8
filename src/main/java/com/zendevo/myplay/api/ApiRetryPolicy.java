/*
 * Behaves exactly as Volley's DefaultRetryPolicy: the no-argument constructor keeps its default
 * timeout, retry count and backoff, and each override only delegates to the parent.
 */
package com.zendevo.myplay.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class ApiRetryPolicy extends DefaultRetryPolicy {
    public ApiRetryPolicy() {
    }

    public ApiRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public int getCurrentRetryCount() {
        return super.getCurrentRetryCount();
    }

    @Override
    public int getCurrentTimeout() {
        return super.getCurrentTimeout();
    }

    @Override
    public void retry(VolleyError volleyError) throws VolleyError {
        super.retry(volleyError);
    }

}
