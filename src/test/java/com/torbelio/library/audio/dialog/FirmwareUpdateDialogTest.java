package com.torbelio.library.audio.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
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
        SolviFenApplication.setUpdateDialogShown(false);
        assertTrue(Dialogs.showLatencyTip(screen));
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
        new Random(7).nextBytes(firmware);
        server.putDownload("resource_old.zip", firmware);
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.findViewById(R.id.ll_updata_success).getVisibility() == View.VISIBLE;
            }
        }));
        assertArrayEquals(firmware, headset.getFirmware());
    }

    @Test
    public void failedDownloadShowsErrorAndSendsNothing() throws Exception {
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
}
