// Stand-in for the Umeng social SDK's share service. openShare() opens no share board and reaches
// no platform: it records, for each configured platform that has content, what would have been
// shared, and a test reads that through getShared().
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    private static final List<BaseShareContent> shared = new ArrayList<BaseShareContent>();

    private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

    public void setShareMedia(BaseShareContent content) {
        media.put(content.getTargetPlatform(), content);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void openShare(Activity activity, boolean forceLogin) {
        synchronized (shared) {
            for (SHARE_MEDIA platform : getConfig().getPlatforms()) {
                if (media.containsKey(platform)) {
                    shared.add(media.get(platform));
                }
            }
        }
    }

    /** What openShare() would have shared, one content per platform, oldest first. */
    public static List<BaseShareContent> getShared() {
        synchronized (shared) {
            return new ArrayList<BaseShareContent>(shared);
        }
    }
}
