/*
 * Finds the app's distribution channel in three places in turn: a static field, then default
 * SharedPreferences tagged with the version code that stored it, and last the installed APK,
 * scanned for an entry whose name starts with a marker prefix. A channel found in the APK is
 * written back to preferences, and the share code is this same channel.
 */
package com.zendevo.myplay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ShareCodeUtils {
    /**
     * A process-wide cache. An empty value, as left after a failed lookup, makes the next call
     * repeat the whole search.
     */
    private static String channel;

    private static final String CHANNEL_KEY = "myplay";

    private static final String CHANNEL_VERSION_KEY = "myplay_version";

    public static String getChannel(Context context) {
        return resolveChannel(context, "");
    }

    public static String getShareCode(Context context) {
        return getChannel(context);
    }

    public static String resolveChannel(Context context, String defaultChannel) {
        // 代表内存中的channel已经有数据，不再去sharedpreference或者zip文件里读取
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // 代表内存中没有缓存渠道，只能去SharedPreference里面去读取缓存。
        channel = readChannelFromPrefs(context);
        // Each step assigns the field, so a miss still overwrites it with an empty value before
        // the next step runs.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // 如果SharedPreference也还没有缓存过渠道，就只能从zip文件里去读了
        channel = readChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        // The default is returned but not cached, so the field stays empty.
        return defaultChannel;
    }

    // 读取zip文件，从子文件名里获得渠道。
    private static String readChannelFromApk(Context context, String channelPrefix) {

        // sourceDir is the path of the installed APK, which is read here as a zip archive.
        String apkPath = context.getApplicationInfo().sourceDir;
        String readContent = "";
        String filePath = "" + channelPrefix;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // 遍历Zip压缩包的所有子项
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // 判断有没有以filePath为前缀的文件
                if (entryName.startsWith(filePath)) {
                    readContent = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = readContent.split("_");
        // An empty name, left when the archive can't be read or no entry matches, splits into one
        // part, and so does a name with no underscore; both yield an empty channel.
        if (split == null || split.length < 2) {
            return "";
        }
        int length = split[0].length();
        // Keeps everything after the first underscore: "a/b_c_d" splits into three parts, split[0]
        // is "a/b" of length 3, and substring(4) yields "c_d".
        return readContent.substring(length + 1);
    }

    private static void saveChannel(Context context, String channel1) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CHANNEL_KEY, channel1);
        // 记录保存该渠道的App版本，如果更新了App，
        // 就需要再次进行查找，因为新的App可能带了新的渠道。
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    private static String readChannelFromPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int curVersionCode = getVersionCode(context);
        // Without a current version code there is nothing to compare against, so the preference
        // cache is skipped.
        if (-1 == curVersionCode) {
            return "";
        }
        // 之后读取存储在sharedPreference里面的版本信息
        // 如果没有存储，表示是第一次安装此App随便返回一个默认值
        int perVersionCode = sp.getInt(CHANNEL_VERSION_KEY, -1);
        if (-1 == perVersionCode) {
            return "";
        }
        // 如果读取到了之前存储的版本信息， 就要和当前的版本进行
        // 对比，如果相同就读取这个渠道号，如果不对，就读取zip
        if (curVersionCode != perVersionCode) {
            // A different stored version means the app was updated, so the caller falls through to
            // the APK scan for a possibly new channel.
            return "";
        }
        // 读取存入SharedPreference的渠道
        return sp.getString(CHANNEL_KEY, "");
    }

    private static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return packageInfo.versionCode;
    }
}
