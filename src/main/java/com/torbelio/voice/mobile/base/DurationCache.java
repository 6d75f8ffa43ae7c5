package com.torbelio.voice.mobile.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Formatted durations of media files, keyed by path, shared by the file lists.
 */
public class DurationCache {

    private static final DurationCache INSTANCE = new DurationCache();

    private final ConcurrentHashMap<String, String> durations = new ConcurrentHashMap<>();

    public static DurationCache getInstance() {
        return INSTANCE;
    }

    public String get(String path) {
        return path == null ? null : durations.get(path);
    }

    public void put(String path, String duration) {
        durations.put(path, duration);
    }
}
