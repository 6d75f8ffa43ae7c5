/*
 * Robolectric tests for four screens: device settings, feedback, about and the in-app web page. A
 * stub vendor server is started before each test and stopped after it, so requests and downloads
 * from one test never reach the next. Each test builds the activity, drives its views or calls
 * their listeners directly, and then idles the main looper until background work has posted its
 * result. It then checks saved scene values, request bodies, downloaded bytes and started intents.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.SceneSettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test makes last() and the download table reflect only this test's
        // traffic.
        server = VendorServer.startFromSetting();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition up to 250 times, sleeping 20 ms and running queued main-looper tasks
     * between polls, which allows about 5 s of sleep. It does not fail on timeout, so the
     * assertion that follows reports the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deviceSettingShowsAndSavesTheSceneValues() {
        // The value is stored before the activity is built, so the screen must read it while being
        // created. The test expects progress 2 to show the middle denoise label.
        SceneSettingUtil.saveSceneInt("alaya_set_ans", 2);
        ActDeviceSetting screen = Robolectric.buildActivity(ActDeviceSetting.class).setup().get();
        SeekBar denoise = (SeekBar) screen.findViewById(R.id.sb_denoise);
        assertEquals(2, denoise.getProgress());
        assertEquals(screen.getString(R.string.dialog_sence_settings_denoise_middle),
                ((TextView) screen.findViewById(R.id.tv_denoise_value)).getText().toString());
        SeekBar reverb = (SeekBar) screen.findViewById(R.id.sb_reverb);
        // setProgress alone is not what saves the value. The test then ends a drag through the
        // listener, and only that step is expected to store 3 under the reverb key and set
        // RESULT_OK.
        reverb.setProgress(3);
        shadowOf(reverb).getOnSeekBarChangeListener().onStopTrackingTouch(reverb);
        assertEquals(3, SceneSettingUtil.getSceneInt("alaya_set_reverberation", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        final ActFeedBack screen = Robolectric.buildActivity(ActFeedBack.class).setup().get();
        // With empty content, submit must only show the empty-feedback toast. The request check
        // below relies on the second click being the one that reaches the server.
        screen.findViewById(R.id.bt_submit).performClick();
        assertEquals(screen.getString(R.string.str_feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_content)).setText("The meter lags");
        screen.findViewById(R.id.bt_submit).performClick();
        // The screen is expected to finish once the submit request completes, so finishing is the
        // signal that the request was sent.
        idleUntil(() -> screen.isFinishing());
        assertTrue(server.last("feedback/advice").text().contains("\"content\":\"The meter lags\""));
    }

    @Test
    public void aboutShowsVersionAndDownloadsTheOfferedUpdate() throws Exception {
        // The offered update is placed on the application before the about screen is built. It
        // names version 9.9.9 and a URL on the stub server, which serves the three bytes
        // registered next.
        DownloadInfo info = new DownloadInfo();
        info.setAndroidVersion("9.9.9");
        info.setUrl(server.getBaseUrl() + "downloads/umic.apk");
        server.putDownload("umic.apk", new byte[]{1, 2, 3});
        SolviFenApplication.setDownloadInfo(info);
        final ActAboutUs about = Robolectric.buildActivity(ActAboutUs.class).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_vision)).getText().toString());
        assertEquals("9.9.9", ((TextView) about.findViewById(R.id.tv_last_info)).getText().toString());

        about.findViewById(R.id.ll_user_agreement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(AppConfig.NoteUrlEn, web.getStringExtra(AppConfig.PrefKeys.urlKey));

        // FileConstants keeps the first test's storage folder: let the install's FileProvider see it.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileConstants.ROOT_DIR).getParentFile().toPath());
        // Any apk left from an earlier run is deleted, so the bytes read below can only come from
        // this download.
        final File apk = DownloadHelper.getDownloadFile("umic.apk");
        apk.delete();
        about.findViewById(R.id.ll_version).performClick();
        // peek leaves the started intent queued, so the get after the download check still returns
        // it. That intent is expected to be the ACTION_VIEW install.
        idleUntil(() -> shadowOf(about.getApplication()).peekNextStartedActivity() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, shadowOf(about.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void webPageLoadsShowsTitleAndRetries() {
        // basicKey is passed as an empty string, and the test expects the screen's title bar to be
        // GONE in that case.
        Intent intent = new Intent().putExtra(AppConfig.PrefKeys.urlKey, "https://example.org/note")
                .putExtra(AppConfig.PrefKeys.basicKey, "");
        ActCommentWeb page = Robolectric.buildActivity(ActCommentWeb.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://example.org/note", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());

        // The chrome client's title callback is called directly, as a real WebView would call it
        // after loading, and the title text view must show the page title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Terms");
        assertEquals("Terms", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // Error code -2 with a description is sent to the WebView client, and the screen must then
        // show its load-fail view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://example.org/note");
        View fail = page.findViewById(R.id.load_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());
        // Loading about:blank changes the last loaded URL first, so the check after the click
        // proves that the fail view reloads the original page.
        webView.loadUrl("about:blank");
        fail.performClick();
        assertEquals("https://example.org/note", shadowOf(webView).getLastLoadedUrl());
    }
}
