package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Looper;

import com.torbelio.library.bean.ReleaseInformationBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media files made with ffmpeg for the video screens' tests, and waiting on background work.
 */
class TestVideos {

    /** A 160x120 test-pattern .mp4 (with a tone) of the given seconds, or an .aac tone. */
    static String make(String dir, String name, int seconds) throws Exception {
        new File(dir).mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-loglevel", "error"));
        if (!name.endsWith(".aac")) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        }
        cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", out.getPath()));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out.getPath();
    }

    /** Duration in ms that ffprobe reads from the file. */
    static long probeMs(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return Math.round(Double.parseDouble(line.trim()) * 1000);
    }

    static Intent intentFor(String path, int mediaType) {
        ReleaseInformationBean bean = new ReleaseInformationBean();
        bean.setFilePath(path);
        bean.setFileName(new File(path).getName());
        bean.setMediaType(mediaType);
        return new Intent().putExtra("key_obj", bean);
    }

    /** Idles the main looper until the condition holds (30 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
