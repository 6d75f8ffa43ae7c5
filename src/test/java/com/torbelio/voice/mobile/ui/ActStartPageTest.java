/*
 * Runs ActStartPage against a local VendorServer stub, with the storage, camera and audio
 * permissions granted, and checks where the start leads. A first run registers and opens the
 * guide, a later run opens the main screen named by the stored interface value, and a newer server
 * version shows an update prompt and holds the start. start waits for the version check to reach
 * the server and then idles the looper so the answers are handled, and nextScreen lets the page's
 * delay pass.
 */
package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torbelio.voice.mobile.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActStartPageTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so offered versions and recorded requests do
        // not carry over.
        server = VendorServer.startFromSetting();
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permissions beforehand keeps the page from stopping at a permission
        // request; the last test shows that an empty permission result ends the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper until the server has answered both start requests.
     */
    private ActStartPage start() throws InterruptedException {
        ActStartPage page = Robolectric.buildActivity(ActStartPage.class).setup().get();
        // Waits up to 200 times 20 ms, about 4 s, for the version check to reach the server, then
        // runs 20 more rounds of 20 ms sleep plus a looper idle, about 400 ms, so answers posted
        // to the main thread are handled.
        for (int i = 0; i < 200 && server.last("upgrade/checkversion.json") == null; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    private Intent nextScreen(ActStartPage page) {
        // Moves the main looper 2600 ms ahead and returns the next started screen, or null when
        // the start is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void firstRunRegistersAndOpensTheGuide() throws Exception {
        server.offerVersion("1.0.0");
        ActStartPage page = start();

        // Registration stores the id the server gives back, umic-1, and the upsert request names
        // android as its os.
        assertEquals("umic-1", PreferenceUtil.get("umic_id"));
        assertTrue(server.last("user/upsert").text().contains("\"os\":\"android\""));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ActHelpGuid.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void laterRunOpensTheMainPageThatInterfaceNames() throws Exception {
        // With first_input set, the start is treated as a later run, so the stored interface value
        // picks the screen: audio opens AudioRecordActivity.
        PreferenceUtil.setDefaultBoolean("first_input", true);
        RuntimeEnvironment.getApplication().getSharedPreferences(ActStartPage.INITIAL_ENTRY, Context.MODE_PRIVATE)
                .edit().putString("interface", "audio").commit();
        ActStartPage page = start();
        assertEquals(AudioRecordActivity.class.getName(), nextScreen(page).getComponent().getClassName());

        // Changing the stored value to video makes a second start open HomeActivity instead.
        RuntimeEnvironment.getApplication().getSharedPreferences(ActStartPage.INITIAL_ENTRY, Context.MODE_PRIVATE)
                .edit().putString("interface", "video").commit();
        page = start();
        assertEquals(HomeActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void newerVersionPromptsAndHoldsTheStart() throws Exception {
        server.offerVersion("9.9.9");
        ActStartPage page = start();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt is showing, no next screen is started even after the delay.
        assertNull(nextScreen(page));
    }

    @Test
    public void versionsCompareSegmentBySegment() throws Exception {
        // the app is 1.0.0
        server.offerVersion("0.9.9.9");
        ActStartPage page = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ActHelpGuid.class.getName(), nextScreen(page).getComponent().getClassName());

        // 1.1 against 1.0.0: the first segments are equal and the second is 1 above 0, so the
        // offer is newer and the prompt holds the start.
        server.offerVersion("1.1");
        page = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(page));
    }

    @Test
    public void anInterruptedPermissionRequestEndsTheStart() throws Exception {
        ActStartPage page = Robolectric.buildActivity(ActStartPage.class).setup().get();
        // A result for request code 0 with empty arrays, as after an interrupted request, makes
        // the page finish.
        page.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(page.isFinishing());
    }
}
