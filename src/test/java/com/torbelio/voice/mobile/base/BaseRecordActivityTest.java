/*
 * Drives AudioRecordActivity's handling of an imported backing track through onActivityResult. An
 * import source of -1 means none, 1 a path handed back by the Wi-Fi screen, and 0 a copy of a file
 * chosen in the system picker; clearImportedFile returns to -1 with an empty path. Each step
 * builds on the state the previous one left, so the order of the calls matters.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.voice.mobile.ui.AudioRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseRecordActivityTest {

    @Test
    public void keepsTheBackingTrackThatTheSourceScreensReturn() throws Exception {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        assertEquals(-1, activity.getImportSource());

        // the Wi-Fi screen answers 1 with the file's path; its cancel leaves the path empty
        activity.onActivityResult(3003, 1, new Intent().putExtra("filePath", ""));
        // An empty path is ignored: the source stays at -1 instead of becoming 1 with an empty
        // file.
        assertEquals(-1, activity.getImportSource());
        activity.onActivityResult(3003, 1, new Intent().putExtra("filePath", "/x/accom/song.mp3"));
        assertEquals(1, activity.getImportSource());
        // The returned path is kept as it is, without any copy.
        assertEquals("/x/accom/song.mp3", activity.getImportedFilePath());

        // a file from the system picker is copied into the accompaniment folder
        Uri uri = Uri.parse("content://media.test/audio/42");
        byte[] song = {1, 2, 3, 4};
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The shadow resolver serves these four bytes for the uri, standing in for a media
        // provider.
        shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(song));
        // A picker result with RESULT_OK and the uri as data makes the activity copy the stream;
        // the copy is named after the uri's last segment, 42, inside the accompaniment folder.
        activity.onActivityResult(3004, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(0, activity.getImportSource());
        File copy = new File(activity.getImportedFilePath());
        assertEquals(new File(FileConstants.ACCOM_DIR, "42").getPath(), copy.getPath());
        // The copy must hold the same four bytes that the resolver served.
        assertArrayEquals(song, Files.readAllBytes(copy.toPath()));

        activity.clearImportedFile();
        // Clearing drops both the source and the path, so the path reads as an empty string, not
        // null.
        assertEquals(-1, activity.getImportSource());
        assertEquals("", activity.getImportedFilePath());
    }
}
