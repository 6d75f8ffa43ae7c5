/*
 * Drives the app from its launcher screen through each screen it opens by itself under
 * Robolectric, saving a PNG of every screen and any showing dialog and printing where each screen
 * led. Before any screen starts, a vendor server is told which version to offer, permissions are
 * granted and MediaPlayer is given each file's length from ffprobe. Each run builds the start
 * page, then for up to eight screens lets the main looper run, saves pictures, waits for the next
 * started activity and builds it from that intent.
 */
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torbelio.voice.mobile.ui.ActStartPage;
import com.torbelio.voice.mobile.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;

import stub.server.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's example: the host's part only. It starts the vendor server stand-in, grants
 * the permissions, starts the launcher activity ActStartPage under Robolectric and lets the app go
 * to its next screens, writing each screen as target/screens/NN-Name.png and where it went.
 * -Dumic.offer=VERSION makes the server offer that version; -Dumic.run=2 runs the start twice
 * (the second run is a later run). Robolectric's MediaPlayer has no media engine: it learns each
 * file's duration from ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counts pictures across all runs and screens; save raises it before naming, so the first file
     * is 01 and a second run goes on numbering.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        VendorServer server = VendorServer.startFromSetting();
        server.offerVersion(System.getProperty("umic.offer", ""));
        // Granted on the application before any activity is built, so every screen of every run
        // finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Each media file's duration comes from ffprobe on the path its DataSource holds; a file
        // ffprobe can't read gets duration 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(probeMillis(pathOf(source)), 0));
        // A missing or non-numeric umic.run gives one run; zero or less runs nothing, though the
        // server still starts and stops.
        int runs = Integer.getInteger("umic.run", 1);
        for (int run = 1; run <= runs; run++) {
            System.out.println("== run " + run);
            // Each run builds a fresh start page in the same application, so the second run sees
            // whatever the first stored.
            Activity activity = Robolectric.buildActivity(ActStartPage.class).setup().get();
            for (int i = 0; i < 8; i++) {
                // Lets the screen run its posted work for half a second of looper time before it
                // is pictured.
                settle(500);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    // The dialog is saved first under the current screen's name, e.g.
                    // 03-ActStartPage-dialog.png, then the screen itself as 04-ActStartPage.png.
                    save(activity, "dialog", dialog.getWindow().getDecorView());
                }
                save(activity, "", activity.getWindow().getDecorView());
                System.out.println("screen: " + activity.getClass().getSimpleName()
                        + "  umic_id=" + PreferenceUtil.get("umic_id"));
                Intent next = null;
                // Waits up to six more half-second steps, three seconds of looper time, for the
                // screen to start another activity.
                for (int t = 0; t < 6 && next == null; t++) {
                    settle(500);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) {
                    System.out.println("stays on " + activity.getClass().getSimpleName());
                    break;
                }
                System.out.println("went to " + next.getComponent().getClassName());
                try {
                    // Loading and setup share one catch of Throwable, so a screen that can't load
                    // or fails in setup ends only this run's loop.
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(screen, next).setup().get();
                } catch (Throwable e) {
                    System.out.println("  " + next.getComponent().getShortClassName() + " can't start: " + e);
                    break;
                }
            }
        }
        server.stop();
    }

    /** The path that a DataSource holds (it has no getter). */
    private static String pathOf(DataSource source) {
        try {
            // Reads the private field dataSource by reflection; if it can't be read, the path
            // comes back empty.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    private static int probeMillis(String path) {
        try {
            // These options make ffprobe print only the container duration in seconds as a bare
            // number, e.g. 12.345, which becomes 12345 ms.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            // No output leaves line null and trim throws; that and any start or parse failure end
            // in duration 0.
            return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private void settle(long millis) throws InterruptedException {
        // Sleeps 50 ms of real time so work on other threads can progress, then runs the main
        // looper's tasks due within millis of looper time.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void save(Activity activity, String what, View view) throws Exception {
        // A view not laid out yet has zero size, which createBitmap rejects, so nothing is saved
        // and shot is not raised.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(),
                what.isEmpty() ? "" : "-" + what));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote " + file);
    }
}
