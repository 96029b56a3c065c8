/*
 * Loads the system partition's build.prop into a Properties table and offers read-only lookups
 * over it. getInstance builds a new instance each time, so every call rereads the file, and it
 * throws IOException when the file can't be opened or parsed.
 */
package com.zendevo.myplay.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 获取手机相关属性辅助类
 *
 */
public class BuildProp {

    final private Properties properties = new Properties();

    private BuildProp() throws IOException {
        FileInputStream fis = null;
        // The stream is opened before the try, so a failure to open propagates without reaching
        // close.
        fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(fis);
        } finally {
            // Closing in finally releases the file even when load throws on malformed content.
            fis.close();
        }
    }

    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }

    public boolean hasValue(Object value) {
        return properties.containsValue(value);
    }

    /**
     * The returned set is a live view of the loaded table, not a snapshot.
     */
    public Set<Map.Entry<Object, Object>> entries() {
        return properties.entrySet();
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getPropertyOrDefault(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Set<Object> keySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }

    /**
     * No instance is cached; callers that query often should keep the returned object.
     */
    public static BuildProp getInstance() throws IOException {
        return new BuildProp();
    }
}
