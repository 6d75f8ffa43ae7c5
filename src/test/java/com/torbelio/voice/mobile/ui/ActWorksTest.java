/*
 * Drives the works list through one scenario: an audio take and a video are listed newest first
 * with name, date and duration, a click opens the matching player, and a long press starts a
 * selection that can be sent or deleted. The video file is empty, so its duration and size come
 * only from the faked metadata. The grid field is set once the screen exists, and the row and text
 * helpers lay it out again on every call so rows reflect the adapter's latest data.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActWorksTest {

    private GridView grid;

    /**
     * Measuring and laying out at 720 x 1280 makes the grid create its visible child views;
     * getChildAt then returns the i-th visible row.
     */
    private View row(int i) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid.getChildAt(i);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSelectsSendsDeletesAndOpens() throws Exception {
        String audio = TestAudio.make(FileConstants.AUDIO_DIR, "take1.aac");
        File video = new File(FileConstants.VIDEO_DIR, "clip.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // One minute older than the audio take, so the video sorts second in the newest-first
        // list.
        video.setLastModified(new File(audio).lastModified() - 60000);
        TestAudio.knowDuration(video.getPath(), 65000);
        // 65 000 ms shows as 00'01'05; width 1280 over height 720 makes the video landscape.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        grid = works.findViewById(R.id.gv_file);
        // Durations are filled in after the rows appear, so the wait covers both the count and
        // both duration texts.
        TestVideos.waitFor(() -> grid.getCount() == 2 && text(0, R.id.tv_duration).length() > 0
                && text(1, R.id.tv_duration).length() > 0);
        // newest first, with the name, date and duration of each file
        assertEquals("take1", text(0, R.id.tv_des));
        assertEquals(DateUtils.formatDate(new File(audio).lastModified()), text(0, R.id.tv_create_time));
        assertEquals("00'00'01", text(0, R.id.tv_duration));
        assertEquals("clip", text(1, R.id.tv_des));
        assertEquals("00'01'05", text(1, R.id.tv_duration));

        // a click opens the player of the file
        row(0).performClick();
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(ActAudioPlayer.class.getName(), open.getComponent().getClassName());
        ReleaseInformationBean bean = open.getParcelableExtra("key_obj");
        assertEquals(audio, bean.getFilePath());
        // Media type 2 is what the audio player receives here; the landscape video below receives
        // 0.
        assertEquals(2, bean.getMediaType());
        // a video wider than high opens as landscape
        row(1).performClick();
        open = shadowOf(works).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(0, ((ReleaseInformationBean) open.getParcelableExtra("key_obj")).getMediaType());

        // long press starts the selection; both files are sent
        row(0).performLongClick();
        assertEquals(View.VISIBLE, works.findViewById(R.id.tab_bottom).getVisibility());
        row(0).performClick();
        row(1).performClick();
        works.findViewById(R.id.fl_send).performClick();
        Intent chooser = shadowOf(works).getNextStartedActivity();
        // The started intent is a chooser whose EXTRA_INTENT holds the actual multi-file send.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // Sending ends selection mode, so the bottom bar is hidden again.
        assertEquals(View.GONE, works.findViewById(R.id.tab_bottom).getVisibility());

        // the video is selected and deleted
        row(1).performLongClick();
        row(1).performClick();
        works.findViewById(R.id.fl_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Deletion finishes asynchronously after the confirm button, so the test waits for the
        // grid to shrink to one row.
        TestVideos.waitFor(() -> grid.getCount() == 1);
        assertFalse(video.exists());
        assertTrue(new File(audio).exists());
        assertEquals("take1", text(0, R.id.tv_des));
    }
}
