// Stand-in for the QQ Connect SDK's Tencent entry: one instance per app id, holding the QQ session.
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class Tencent {

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public void logout(Context context) {
    }
}
