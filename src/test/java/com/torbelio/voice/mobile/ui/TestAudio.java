package com.torbelio.voice.mobile.ui;

import android.support.v4.content.FileProvider;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * ADTS .aac recordings made with ffmpeg for the works screens' tests: a loud left channel and a
 * right one at a tenth of it. MediaPlayer (the host) answers their real duration.
 */
class TestAudio {

    static String make(String dir, String name) throws Exception {
        // FileConstants keeps the first test's storage root: the FileProvider must share it
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileConstants.ROOT_DIR).getParent());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        FileShareUtils.createDirs(RuntimeEnvironment.getApplication());
        String path = new File(dir, name).getPath();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-nostdin", "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=f=440:d=1", "-f", "lavfi", "-i", "sine=f=660:d=1",
                "-filter_complex", "[0][1]amerge=inputs=2,pan=stereo|c0=c0|c1=0.1*c1",
                "-c:a", "aac", "-b:a", "64k", "-ar", "44100", "-f", "adts", path).inheritIO().start();
        assertEquals(0, p.waitFor());
        knowDuration(path, (int) TestVideos.probeMs(path));
        return path;
    }

    static void knowDuration(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }
}
