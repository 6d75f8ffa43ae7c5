/*
 * Tests the record-sharing flow against a stub vendor server and the Facebook platform's list of
 * shared posts, which is cleared before each test. The share screen uploads the work and its
 * cover, posts the content, and shares a link that copy-link reuses. Video is handed to
 * CompressService, which the test runs by hand before the upload. The last three tests drive
 * UploadProgressDialog directly and collect what its result listener reports.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.service.CompressService;
import com.torbelio.library.bean.MediaInfo;
import com.torbelio.library.bean.PlayerState;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.dialog.UploadProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import stub.server.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordShareActivityTest {
    private VendorServer server;
    /**
     * The Facebook platform's list of posts, read once per test instance and cleared in setUp, so
     * sharedOnce counts only this test's share.
     */
    private final List<HashMap<String, Object>> shared = ShareSDK.getPlatform(Facebook.NAME).getShared();

    @Before
    public void setUp() throws Exception {
        server = VendorServer.startFromSetting();
        shared.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1200 times, sleeping 25 ms and advancing the main looper by 50 ms so that
     * delayed posts also run. If the condition still fails, the assertion message lists every
     * request path the server saw.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(requests(), done.call());
    }

    private String requests() {
        StringBuilder paths = new StringBuilder();
        for (VendorServer.Request request : server.getRequests()) {
            paths.append(request.path).append(' ');
        }
        return paths.toString();
    }

    /**
     * Writes the cover at the image path derived from the work path, passes the work as the
     * "key_obj" extra, and returns the screen once its tip is shown and its cover file is set.
     */
    private RecordShareActivity open(File work, int mediaType, byte[] cover) throws Exception {
        File coverFile = new File(RecordFileUtil.buildImagePath(work.getPath()));
        coverFile.getParentFile().mkdirs();
        Files.write(coverFile.toPath(), cover);
        ReleaseInformationBean bean = new ReleaseInformationBean();
        bean.setFilePath(work.getPath());
        bean.setMediaType(mediaType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordShareActivity.class).putExtra("key_obj", bean);
        final RecordShareActivity activity = Robolectric.buildActivity(RecordShareActivity.class, intent).setup().get();
        // the display's part: draw the save border round; the share buttons answer after it
        View border = activity.findViewById(R.id.spv_progress);
        // A 10x10 bitmap is enough for drawing the border. Each draw lets it advance, and the loop
        // stops once the tip is visible, after at most 1000 draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 1000 && activity.findViewById(R.id.tv_tip).getVisibility() != View.VISIBLE; i++) {
            border.draw(canvas);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tip).getVisibility());
        // a video's cover is set once its frame is decoded
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // coverFile is a private field of the activity, so it is read by reflection.
                return ReflectionHelpers.getField(activity, "coverFile") != null;
            }
        });
        return activity;
    }

    private Callable<Boolean> sharedOnce() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shared.size() == 1;
            }
        };
    }

    /**
     * Returns the first uploaded body, in the map's iteration order, whose stored name ends with
     * nameEnd. It returns null when there is none, and assertArrayEquals then fails.
     */
    private byte[] upload(String nameEnd) {
        for (Map.Entry<String, byte[]> e : server.getUploads().entrySet()) {
            if (e.getKey().endsWith(nameEnd)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Test
    public void audioIsUploadedSharedAndItsLinkCopied() throws Exception {
        File work = new File(FileConstants.AUDIO_DIR, "take1.aac");
        work.getParentFile().mkdirs();
        // 70000 bytes filled with 0x5A, so the upload check can compare the whole body exactly.
        byte[] audio = new byte[70000];
        Arrays.fill(audio, (byte) 0x5A);
        Files.write(work.toPath(), audio);
        // Media type 2 is used for audio works, here with the literal cover bytes "cover".
        RecordShareActivity activity = open(work, 2, "cover".getBytes());
        ((android.widget.EditText) activity.findViewById(R.id.et_title)).setText("first take");

        activity.findViewById(R.id.share_type_second_en).performClick();
        waitFor(sharedOnce());

        // Uploaded files are stored with a prefix before "-take1.aac" and "-take1.jpg". The checks
        // below expect the audio as file-1 and the cover as file-2.
        assertArrayEquals(audio, upload("-take1.aac"));
        assertArrayEquals("cover".getBytes(), upload("-take1.jpg"));
        String content = server.last("content/upsert").text();
        assertTrue(content, content.contains("\"stereo\":\"" + server.getBaseUrl() + "files/file-1-take1.aac\""));
        Map<String, Object> post = shared.get(0);
        assertEquals("take1.aac", post.get("title"));
        assertEquals("first take", post.get("text"));
        assertTrue(((String) post.get("imageUrl")).endsWith("/upload/file-2-take1.jpg"));
        String link = (String) post.get("url");
        // The test expects the content to be posted as resource 3, after the two file uploads, and
        // the shared link to point at the stub's weixin page for it.
        assertTrue(link, link.startsWith(server.getBaseUrl() + "weixin/index.html?resourceId=3&"));

        // the content is uploaded once: copy link reuses its link
        activity.findViewById(R.id.share_type_eighth).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Two uploads in total means copy link reused the existing link and did not upload the
        // work again.
        assertEquals(2, server.getUploads().size());
    }

    @Test
    public void videoIsTranscodedBeforeItsUpload() throws Exception {
        File work = new File(FileConstants.VIDEO_DIR, "clip.mp4");
        work.getParentFile().mkdirs();
        // Needs ffmpeg on the PATH. It makes a 1 s 320x240 test pattern with a sine tone, encoded
        // as H.264 and AAC, and exit code 0 is asserted.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", work.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // The shadow retriever does not read the file, so the duration and frame size of the
        // generated clip are registered by hand.
        ShadowMediaMetadataRetriever.addMetadata(work.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(work.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(work.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        RecordShareActivity activity = open(work, 1, "poster".getBytes());

        activity.findViewById(R.id.share_type_second_en).performClick();
        // the host runs the service the app started
        Intent compress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (compress.getAction() == null) {
            compress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(CompressService.COMPRESS_VID, compress.getAction());
        // The service runs on the test's own host. Its create and startCommand are called with the
        // captured compress intent.
        Robolectric.buildService(CompressService.class, compress).create().startCommand(0, 1);
        waitFor(sharedOnce());

        byte[] video = null;
        for (Map.Entry<String, byte[]> e : server.getUploads().entrySet()) {
            // The uploaded body whose stored name contains "compress" is the transcoded video. If
            // several match, the last in iteration order wins.
            if (e.getKey().contains("compress")) {
                video = e.getValue();
            }
        }
        // Bytes 4 to 7 of an MP4 hold the "ftyp" box type. Together with the inequality below,
        // this shows that a new MP4, not the recorded file, was uploaded.
        assertEquals("ftyp", new String(video, 4, 4, "ISO-8859-1"));
        assertFalse(Arrays.equals(Files.readAllBytes(work.toPath()), video));
        assertArrayEquals("poster".getBytes(), upload("-clip.jpg"));
        assertTrue(((String) shared.get(0).get("url")).contains("resourceId=3&"));
    }

    /**
     * The results the dialog's listener reported, in order. It is a fresh list for each test
     * instance.
     */
    private final List<PlayerState.ContentResult> results = new ArrayList<>();

    /** Shows the upload dialog for a work of this category and cover photo (or none). */
    private UploadProgressDialog showUpload(int category, File photo) throws Exception {
        File work = File.createTempFile("take", ".aac");
        Files.write(work.toPath(), "sound".getBytes());
        MediaInfo info = new MediaInfo();
        info.setTitle("take");
        info.setCategory(category);
        info.setSourceFile(work);
        info.setPhotoFile(photo);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener only records what it is given, including null, so the tests can count
        // reports and inspect them.
        UploadProgressDialog dialog = new UploadProgressDialog(host, info, new UploadProgressDialog.ResultListener() {
            @Override
            public void onResult(PlayerState.ContentResult result) {
                results.add(result);
            }
        }).buildDialog();
        // start begins the upload and show displays the dialog.
        dialog.start();
        dialog.show();
        return dialog;
    }

    @Test
    public void workWithoutCoverIsPostedAndReported() throws Exception {
        // Category 2 with no photo: exactly one result titled "take", and a single upload, because
        // there is no cover to send.
        showUpload(2, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 1;
            }
        });
        assertEquals("take", results.get(0).getTitle());
        assertEquals(1, server.getUploads().size());
    }

    @Test
    public void videoWithoutInfoDoesNotCrash() throws Exception {
        // Category 1 with a source that has no video info. Building and showing the dialog must
        // not throw, and no result is reported at once.
        showUpload(1, null);
        assertTrue(results.isEmpty());
    }

    @Test
    public void backWhileContentIsPostedReportsOnce() throws Exception {
        File photo = File.createTempFile("cover", ".jpg");
        Files.write(photo.toPath(), "cover".getBytes());
        showUpload(2, photo);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.last("content/upsert") != null;
            }
        });
        // Back is pressed after the content post was requested. The 500 ms sleep and 2 s of looper
        // time let any late callback run before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_iv).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, results.size());
        // Back during the post must produce exactly one report, and that report is null.
        assertNull(results.get(0));
    }
}
