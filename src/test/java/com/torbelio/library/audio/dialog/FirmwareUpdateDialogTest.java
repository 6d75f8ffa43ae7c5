/*
 * Drives the firmware update dialog end to end. Setup starts a VendorServer, attaches a headset
 * reporting version "3.3", starts SWRecordService, waits for the device name and opens the tip
 * with Dialogs.showFirmwareUpdateTip. Each test clicks the ok button and checks the outcome of a
 * good download, a missing one, an empty file or a cut connection. The checks cover the headset's
 * firmware or packets, the dialog, the latest toast and SWRecordService.commandBusy. stop detaches
 * the headset and stops the server after each test.
 */
package com.torbelio.library.audio.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Random;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;
import stub.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateDialogTest {
    private VendorServer server;
    private StandInHeadset headset;
    private Dialog dialog;

    @Before
    public void openTipWithOldFirmware() throws Exception {
        server = VendorServer.startFromSetting();
        headset = HeadsetHost.attach("Sabine SOLO", "3.3", 80);
        ActHelpGuid screen = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine SOLO".equals(SWRecordService.deviceName);
            }
        }));
        // Cleared before showFirmwareUpdateTip, which must return true here; the dialog it opens
        // is then taken as the latest one.
        SolviFenApplication.setUpdateDialogShown(false);
        assertTrue(Dialogs.showFirmwareUpdateTip(screen));
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void stop() {
        headset.detach();
        server.stop();
    }

    @Test
    public void okDownloadsFirmwareAndSendsItToTheHeadset() throws Exception {
        final byte[] firmware = new byte[5000];
        // The seeded Random gives the same 5000 bytes on every run; they are served as
        // resource_old.zip and must reach the headset unchanged.
        new Random(7).nextBytes(firmware);
        server.putDownload("resource_old.zip", firmware);
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // The success view turning visible marks the end of the transfer, after which the
                // headset's stored firmware is compared.
                return dialog.findViewById(R.id.ll_updata_success).getVisibility() == View.VISIBLE;
            }
        }));
        assertArrayEquals(firmware, headset.getFirmware());
    }

    @Test
    public void failedDownloadShowsErrorAndSendsNothing() throws Exception {
        // Nothing is registered on the server here, so the download must fail. The dialog must
        // close, the str_down_failed toast must show, and no DFU_BEGIN packet may reach the
        // headset.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        }));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_down_failed),
                ShadowToast.getTextOfLatestToast());
        for (Packet packet : headset.getReceived()) {
            assertFalse(packet.getCmd() == CommandType.DFU_BEGIN.getValue());
        }
    }

    @Test
    public void failedSendFreesHeadsetCommands() throws Exception {
        // an empty download makes an empty file, which the headset's SDK refuses to send
        server.putDownload("resource_old.zip", new byte[0]);
        // The failed send must close the dialog, show the str_send_dfu_error text and leave
        // commandBusy false.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        }));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_send_dfu_error),
                ShadowToast.getTextOfLatestToast());
        assertFalse(SWRecordService.commandBusy);
    }

    @Test
    public void downloadEndingEarlyReportsFailureWithoutCrashing() throws Exception {
        // the server's address answers 5000 bytes but sends 100 and closes
        server.stop();
        // A plain socket listens on loopback at the port of AppConfig.ResourceUrlOld with a
        // backlog of 1, so the app's download request lands here.
        final ServerSocket cut = new ServerSocket(URI.create(AppConfig.ResourceUrlOld).getPort(), 1,
                InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                // Accepts one connection and skips request lines up to the blank line ending the
                // headers. It then promises 5000 bytes but writes 100 zero bytes, and
                // try-with-resources closes the socket, cutting the body short.
                try (Socket socket = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[100]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records an uncaught exception from any thread, such as the download thread, instead of
        // letting it end the run; the earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        try {
            FirmwareUpdateDialog update = ReflectionHelpers.getStaticField(Dialogs.class, "firmwareDialog");
            dialog.findViewById(R.id.ok_btn).performClick();
            // Read only after the click, then joined for at most 15 s so the checks run once the
            // download has ended.
            Thread download = ReflectionHelpers.getField(update, "downloadThread");
            download.join(15000);
            // Runs what the download thread posted to the main looper, such as closing the dialog
            // and the toast, before they are asserted.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
            assertFalse(dialog.isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_down_failed),
                    ShadowToast.getTextOfLatestToast());
            for (Packet packet : headset.getReceived()) {
                assertFalse(packet.getCmd() == CommandType.DFU_BEGIN.getValue());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // Closed in finally so a failing assertion does not leave the port bound.
            cut.close();
        }
    }
}
