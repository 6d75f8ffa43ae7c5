/*
 * Exercises ActAudioPlayer on a one-second test recording along three paths: playing to the end,
 * renaming and then sending and deleting, and renaming and then opening the cut screen. Renaming
 * goes through the editor dialog, and each later action is checked against the new name, so the
 * screen has to switch to the renamed path and stop using the one it was started with.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.views.AudioWave;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.RecordFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActAudioPlayerTest {

    /**
     * Every test builds the player the same way and runs it through setup, so the title, time
     * label and wave view are ready before any click.
     */
    private Activity start(String path) {
        return Robolectric.buildActivity(ActAudioPlayer.class, TestVideos.intentFor(path, 2)).setup().get();
    }

    @Test
    public void playsToTheEndWithWaveAndProgress() throws Exception {
        String path = TestAudio.make(FileConstants.AUDIO_DIR, "take1.aac");
        Activity player = start(path);
        TextView time = player.findViewById(R.id.duration);
        // The label shows position over duration, 00:00 of 00:01, before playback starts.
        assertEquals("00:00/00:01", time.getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        AudioWave wave = player.findViewById(R.id.cover_iv);
        // Holds the highest progress and the highest sample count seen while polling; at the end
        // both the bar and the wave may already be reset, so only these maxima prove that playback
        // moved them.
        final int[] seen = {0, 0};
        player.findViewById(R.id.ib_play).performClick();
        TestVideos.waitFor(() -> {
            seen[0] = Math.max(seen[0], seekBar.getProgress());
            seen[1] = Math.max(seen[1], ReflectionHelpers.<List<?>>getField(wave, "leftSamples").size());
            // Polling ends once some progress has been seen and the play button is no longer
            // selected, which marks the end of playback.
            return seen[0] > 0 && !player.findViewById(R.id.ib_play).isSelected();
        });
        // played to the end: progress was reported, the wave moved, and the controls went back
        assertTrue(seen[1] > 10);
        // After the end, the bar is back at 0 and the label back at the start.
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00/00:01", time.getText().toString());
    }

    @Test
    public void renamesSendsAndDeletes() throws Exception {
        String path = TestAudio.make(FileConstants.AUDIO_DIR, "take1.aac");
        // An empty cover with the same base name as the recording, which the rename is expected to
        // move along with the audio file.
        File cover = new File(FileConstants.IMAGE_PATH, "take1.jpg");
        cover.createNewFile();
        Activity player = start(path);
        assertEquals("take1", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

        player.findViewById(R.id.fl_editor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_name)).setText(" Morning ");
        // The name was typed as " Morning " with spaces around it; the title, the audio file and
        // the cover all come out as Morning, so the name is trimmed before use.
        dialog.findViewById(R.id.confirm_btn).performClick();
        File renamed = new File(FileConstants.AUDIO_DIR, "Morning.aac");
        assertEquals("Morning", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(renamed.exists());
        assertFalse(new File(path).exists());
        assertTrue(new File(FileConstants.IMAGE_PATH, "Morning.jpg").exists());
        // The saved record name for the new path must also be Morning.
        assertEquals("Morning", RecordFileUtil.getSavedRecordFileName(renamed.getPath()));

        // send and delete act on the renamed file
        player.findViewById(R.id.fl_send).performClick();
        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does, so the
        // test unwraps it before checking the type and stream.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must point at the renamed file, not at take1.aac.
        assertTrue(uri.getPath().endsWith("Morning.aac"));

        player.findViewById(R.id.fl_delete).performClick();
        // Confirming the delete dialog removes the file; the test waits for the file to be gone
        // before it checks that the screen is finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        TestVideos.waitFor(() -> !renamed.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void cutOpensTheRenamedFile() throws Exception {
        String path = TestAudio.make(FileConstants.AUDIO_DIR, "take1.aac");
        Activity player = start(path);
        player.findViewById(R.id.fl_editor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_name)).setText("Evening");
        // This rename has no spaces, so the expected file name is Evening.aac exactly.
        dialog.findViewById(R.id.confirm_btn).performClick();

        player.findViewById(R.id.fl_cut).performClick();
        Intent cut = shadowOf(player).getNextStartedActivity();
        assertEquals(ActAudioCut.class.getName(), cut.getComponent().getClassName());
        // The cut screen gets a ReleaseInformationBean under key_obj whose path must be the
        // renamed file, and that file must exist.
        ReleaseInformationBean bean = cut.getParcelableExtra("key_obj");
        assertEquals(new File(FileConstants.AUDIO_DIR, "Evening.aac").getPath(), bean.getFilePath());
        assertTrue(new File(bean.getFilePath()).exists());
    }
}
