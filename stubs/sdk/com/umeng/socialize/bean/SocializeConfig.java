// Stand-in for the Umeng social SDK's SocializeConfig: the share platforms and the SSO handlers
// (keyed by the request code they would start an activity with), shared by all services.
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig config = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
    private List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public synchronized void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    public synchronized List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    public void cleanListeners() {
    }
}
