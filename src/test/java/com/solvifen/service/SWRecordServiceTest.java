/*
 * Runs SWRecordService against a StandInHeadset attached through HeadsetHost, and reads the
 * results from static fields of SWRecordService and ServiceRecorderManager. Each test therefore
 * attaches first, which clears the device fields, and detaches at the end. Each test also builds
 * ActHelpGuid before the service. Work arrives from connection threads and the main looper, so
 * every check waits with HeadsetHost.await. Process importance, set by setImportance, decides
 * whether the record key goes to the service or to the screen.
 */
package com.solvifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solvifen.AppConstants;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.common.command.MonitorParam;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.ui.ActHelpGuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class SWRecordServiceTest {

    @Test
    public void headsetConnectsReportsToScreensTakesCommandsAndRecordsInBackground() throws Exception {
        // Battery 15 is checked as deviceBattery below, along with the str_tip_battary toast;
        // version "3.3" must be reported as 33.
        final StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.3", 15);
        final Application app = RuntimeEnvironment.getApplication();
        final ActHelpGuid screen = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
        // Building the activity started the service. Robolectric only records that intent, so the
        // test creates the service with it and delivers the start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SWRecordService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SWRecordService.class, started).create().startCommand(0, 1);

        // The name has to reach the activity's deviceName field, so the service passed the device
        // status on to the screen.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine SOLO".equals(screen.deviceName);
            }
        }));
        assertEquals("Sabine SOLO", SWRecordService.deviceName);
        assertEquals(33, SWRecordService.deviceVersion);
        assertEquals(15, SWRecordService.deviceBattery);
        assertEquals(app.getString(R.string.str_tip_battary), ShadowToast.getTextOfLatestToast());

        // Must send a MONITOR packet with both channels as arg1 and 55 as arg2; lastOf picks the
        // newest one.
        SwissManager.getInstance().setMonitor(55);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return lastOf(headset, CommandType.MONITOR) != null;
            }
        }));
        Packet monitor = lastOf(headset, CommandType.MONITOR);
        assertEquals(MonitorParam.MONITOR_BOTH_CHANNEL.getValue(), monitor.getArg1());
        assertEquals(55, monitor.getArg2());

        // In the background the headset's record key starts and stops the service's recording.
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // With the process marked cached the app counts as being in the background. One key press
        // must give the service a current record while the headset streams.
        headset.pressRecordKey();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return SWRecordService.currentRecord != null && headset.isStreaming();
            }
        }));
        String path = SWRecordService.currentRecord.getFilePath();
        // About 1.3 s of streaming lets the file grow past the 1000 bytes required below.
        Thread.sleep(1300);
        headset.pressRecordKey();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !headset.isStreaming() && !SWRecordService.isRecording;
            }
        }));
        Thread.sleep(300);
        assertNotNull(lastOf(headset, CommandType.AUDIO_END));
        assertTrue(new File(path).length() > 1000);

        // Back in the foreground the key goes to the screen.
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Thread.sleep(1200);
        headset.pressRecordKey();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // In the foreground the press must come out as an ACTION_COMMAND_BULLET broadcast,
                // checked as the latest broadcast intent.
                return AppConstants.ActionKeys.ACTION_COMMAND_BULLET.equals(
                        shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
            }
        }));
        headset.detach();
    }

    @Test
    public void lowSpaceStartsNoRecordingAndStopsARunningOne() throws Exception {
        final StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.3", 80);
        final Application app = RuntimeEnvironment.getApplication();
        assertNotNull(FileConstants.AUDIO_DIR);
        // A folder that doesn't exist has no usable space.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "unmounted").toPath());
        Robolectric.buildActivity(ActHelpGuid.class).setup();
        // Counted before the service exists, so the later checks compare against threads that were
        // already running.
        final int timers = timerThreads();
        ServiceController<SWRecordService> service = Robolectric.buildService(SWRecordService.class).create();
        service.startCommand(0, 1);
        // Waits for the device name and for at least one ACTION_USABLE_SPACE broadcast.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                if (!"Sabine SOLO".equals(SWRecordService.deviceName)) {
                    return false;
                }
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if (AppConstants.ActionKeys.ACTION_USABLE_SPACE.equals(sent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // With no usable space the connection starts no recording: the state stays STOP and the
        // headset is not streaming.
        assertEquals(ServiceRecorderManager.RecordState.STOP, ServiceRecorderManager.recordState);
        assertFalse(headset.isStreaming());

        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // The key press in the background still starts a recording, which the next start command
        // must end.
        headset.pressRecordKey();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return SWRecordService.isRecording && headset.isStreaming();
            }
        }));
        // A second start command must stop the running recording, because storage still has no
        // usable space.
        service.startCommand(0, 2);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !SWRecordService.isRecording && !headset.isStreaming();
            }
        }));
        // Each start keeps one space monitor; none is left after destroy.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return timerThreads() == timers + 1;
            }
        }));
        // After destroy, the count must fall back to the value taken before the service was
        // created.
        service.destroy();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return timerThreads() == timers;
            }
        }));
        headset.detach();
    }

    @Test
    public void aRecordingStartedRightAfterAStopRunsInANewFile() throws Exception {
        final StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.3", 80);
        Robolectric.buildActivity(ActHelpGuid.class).setup();
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        // Takes the service's static manager after create and drives it directly instead of
        // through the key.
        final ServiceRecorderManager manager = SWRecordService.recordManager;
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine SOLO".equals(SWRecordService.deviceName);
            }
        }));
        manager.start();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return headset.isStreaming();
            }
        }));
        Thread.sleep(500);
        final String first = manager.getFilePath();
        // stopRecord(true) followed at once by start is the case under test: the new recording
        // must get a path of its own.
        manager.stopRecord(true);
        manager.start();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return headset.isStreaming() && !"".equals(manager.getFilePath()) && !first.equals(manager.getFilePath());
            }
        }));
        String second = manager.getFilePath();
        // A second later the headset still streams and the path has not changed, so the earlier
        // stop did not end or switch the new recording.
        Thread.sleep(1000);
        assertTrue(headset.isStreaming());
        assertEquals(second, manager.getFilePath());
        manager.stopRecord(true);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !headset.isStreaming();
            }
        }));
        Thread.sleep(300);
        // Both files must exceed 1000 bytes, so the first one was written out despite the
        // immediate restart.
        assertTrue(new File(first).length() > 1000);
        assertTrue(new File(second).length() > 1000);
        headset.detach();
    }

    /**
     * java.util.Timer names its thread "Timer-" plus a number, so this counts the live Timer
     * threads of any owner.
     */
    static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    public static void setImportance(Application app, int importance) {
        // Replaces the process list of the shadow ActivityManager with one entry for this package,
        // so importance checks see only the given value.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Scans every packet the headset has received and returns the last one with the matching
     * command, or null if there is none.
     */
    static Packet lastOf(StandInHeadset headset, CommandType type) {
        Packet last = null;
        for (Packet packet : headset.getReceived()) {
            if (packet.getCmd() == type.getValue()) {
                last = packet;
            }
        }
        return last;
    }
}
