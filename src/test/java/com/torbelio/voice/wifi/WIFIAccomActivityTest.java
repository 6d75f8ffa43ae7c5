package com.torbelio.voice.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.torbelio.umic.R;
import com.torbelio.wifi.ws.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WIFIAccomActivityTest {
    private static final String BASE = "http://127.0.0.1:" + Constants.Config.PORT;

    /**
     * Polls at most 250 times with 20 ms between checks, so it waits about 5 s. On timeout it
     * returns quietly, and the assertion that follows is what fails. Idling the main looper runs
     * the tasks queued there, so results posted by other threads, such as a new list adapter, can
     * take effect.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int request(String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Without this, the 303 replies to upload and delete would be followed, and the status of
        // the next page would come back instead.
        connection.setInstanceFollowRedirects(false);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        // Reading the status sends the request and waits for the reply.
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    /**
     * Each part uses boundary XyZ and form field "file". The caller appends the closing "--XyZ--".
     */
    private static String part(String name, String content) {
        return "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: audio/mpeg\r\n\r\n" + content + "\r\n";
    }

    /** Wi-Fi connected, storage mounted, every track a second long. */
    private static void online() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void browserUploadIsListedDeletedAndPicked() throws Exception {
        online();

        ActivityController<WIFIAccomActivity> controller = Robolectric.buildActivity(WIFIAccomActivity.class).setup();
        WIFIAccomActivity screen = controller.get();
        // The shown address is the faked Wi-Fi IP plus the server port.
        assertEquals(BASE + "/", ((TextView) screen.findViewById(R.id.wifi_ip)).getText().toString());
        final ListView list = (ListView) screen.findViewById(R.id.wifi_listview);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        // The server may not be listening yet right after setup. A refused connection throws, and
        // that counts as not ready.
        idleUntil(() -> {
            try {
                return request("/", null, null) == 200;
            } catch (Exception e) {
                return false;
            }
        });

        // The second file's content holds a line break followed by "--track", text that looks like
        // a boundary line. The file read back must keep it unchanged.
        String body = part("a.mp3", "first track") + part("b.mp3", "second\r\n--track") + "--XyZ--\r\n";
        assertEquals(303, request("/upload", "multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8)));
        idleUntil(() -> list.getAdapter().getCount() == 2);
        File b = new File(FileConstants.ACCOM_DIR, "b.mp3");
        assertEquals("second\r\n--track", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        // A path that climbs out with ".." is refused with 403. A path inside accom/ is deleted
        // and answered with 303.
        assertEquals(403, request("/delete?path=../audio", null, null));
        assertEquals(303, request("/delete?path=accom/a.mp3", null, null));
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(new File(FileConstants.ACCOM_DIR, "a.mp3").exists());

        // After the delete, only b.mp3 is left, at position 0. Clicking it sets result code 1 and
        // the file's path, and closes the screen.
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(b.getPath(), shadowOf(screen).getResultIntent().getStringExtra("filePath"));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void reloadsThatOverlapListEachTrackOnce() throws Exception {
        online();
        // Emptying the folder first makes the expected count exactly n.
        FileShareUtils.createDirs(RuntimeEnvironment.getApplication());
        File dir = new File(FileConstants.ACCOM_DIR);
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // Many files give each reload a long listing, so the two reloads started below run at the
        // same time.
        final int n = 300;
        for (int i = 0; i < n; i++) {
            assertTrue(new File(dir, "t" + i + ".mp3").createNewFile());
        }
        ActivityController<WIFIAccomActivity> controller = Robolectric.buildActivity(WIFIAccomActivity.class).setup();
        WIFIAccomActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.wifi_listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);

        // two uploads end together
        screen.uploadedFile(new File(dir, "t0.mp3"));
        screen.uploadedFile(new File(dir, "t1.mp3"));
        final ListAdapter first = list.getAdapter();
        // This never returns true, so it spends the full ~5 s running both reloads to the end.
        idleUntil(() -> false);
        // A new adapter shows a reload finished. A count of n, not 2n, shows the overlapping
        // reloads did not add the tracks twice.
        assertTrue(list.getAdapter() != first);
        assertEquals(n, list.getAdapter().getCount());

        // the folder is gone: the list is empty
        for (File old : dir.listFiles()) {
            old.delete();
        }
        assertTrue(dir.delete());
        assertEquals(0, screen.loadAudioFileData().size());
        controller.pause().stop().destroy();
    }
}
