/*
 * Holds one process-wide DeepLinkApi, created lazily from the first non-null Context given to
 * getInstance, and passes every launch and init call unchanged to the FrontiaDeepLinkImpl built in
 * its constructor.
 */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.frontia.lifecycle.Initializable;
import com.baidu.frontia.module.deeplink.FrontiaDeepLinkImpl;

/**
 * 单例模式
 * 
 */
public class DeepLinkApi implements Initializable {

    private static volatile DeepLinkApi     instance  = null;
    private static final String TAG       = "FrontiaDeepLink";
    private static final String LOCK_NAME = TAG;

    private FrontiaDeepLinkImpl impl;

    private DeepLinkApi(Context context) {
        impl = new FrontiaDeepLinkImpl(context);
    }

    /**
     * A null context returns null and creates nothing. Once the instance exists, later contexts
     * are ignored and the same object is returned.
     */
    public static DeepLinkApi getInstance(Context context) {
        if(context == null) {
            return null;
        }
        // The volatile read skips the lock once the instance is built, and the second check under
        // the lock stops two racing first callers from each building one.
        if (instance == null) {
            synchronized (LOCK_NAME) {
                if (instance == null) {
                    instance = new DeepLinkApi(context);
                }
            }
        }
        return instance;
    }

    public void launch(String params) {
    	impl.launch(params);
    }

    @Override
    public void init(String timeout) {
        impl.init(timeout);
    }
}
