package com.zendevo.myplay.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * Every override only calls the DefaultRetryPolicy version, so behaviour matches the parent class.
 */
public class ApiRetryPolicy extends DefaultRetryPolicy {
    public ApiRetryPolicy() {
    }

    public ApiRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public int b() {
        return super.b();
    }

    @Override
    public int a() {
        return super.a();
    }

    @Override
    public void retry(VolleyError volleyError) throws VolleyError {
        super.retry(volleyError);
    }

}
