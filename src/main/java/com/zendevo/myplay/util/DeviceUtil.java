/*
 * Reports whether the device's build.prop defines any of three property keys, one of them
 * ro.miui.internal.storage, and treats an unreadable file as a negative answer.
 */
package com.zendevo.myplay.util;

import java.io.IOException;

public final class DeviceUtil {
    private static final String PROP_KEY_1 = "";
    private static final String PROP_KEY_2 = "";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    public static boolean isMiui() {
        try {
            // Rereads build.prop on every call, because getInstance does not cache.
            BuildProp buildProp = BuildProp.getInstance();
            // 任一属性存在即返回true
            return buildProp.getPropertyOrDefault(PROP_KEY_1, null) != null || buildProp.getPropertyOrDefault(PROP_KEY_2, null) != null ||
                    buildProp.getPropertyOrDefault(MIUI_STORAGE_PROP, null) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
