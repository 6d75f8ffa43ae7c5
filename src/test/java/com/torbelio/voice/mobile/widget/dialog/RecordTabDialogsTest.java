/*
 * Robolectric tests that open the dialogs behind AudioRecordActivity's tabs with a headset
 * attached through HeadsetHost, then check the packets the headset receives and what each dialog
 * shows when opened again. openScreenWithHeadset clears SceneSettingUtil's cached prefs and
 * CommonDialog.current, grants permissions, attaches the headset, builds the screen and starts
 * SWRecordService from the intent the screen issued. It then waits until both screen and
 * SceneSettingUtil report the device. tap and tapRow idle the main looper after each click. tapRow
 * also sets mark, so received searches only packets sent since that tap.
 */
package com.torbelio.voice.mobile.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.common.command.EffectParam;
import com.solvifen.swiss.sdk.common.command.MonitorParam;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.ui.AudioRecordActivity;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.torbelio.voice.wifi.WIFIAccomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

/** The record screen's tabs open their dialogs with the stand-in headset attached. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabDialogsTest {
    /**
     * Device name used for attaching the headset and for AlayaPresets.getSceneParams, so both
     * refer to the same presets.
     */
    private static final String SMIC = "Sabine SMIC";
    private StandInHeadset headset;
    private AudioRecordActivity screen;
    /**
     * Size of the headset's received list before the last row tap; received looks only at packets
     * from this index on.
     */
    private int mark;

    @Before
    public void openScreenWithHeadset() throws Exception {
        // Static cache cleared through reflection so scene prefs loaded by an earlier test are not
        // reused.
        ReflectionHelpers.setStaticField(SceneSettingUtil.class, "scenePrefs", null);
        CommonDialog.current = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        headset = HeadsetHost.attach(SMIC, "3.4", 80);
        screen = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        // Robolectric records service starts without running them, so the service the screen
        // requested is built from that intent and its start command run here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SWRecordService.class, started).create().startCommand(0, 1);
        // The device name arrives asynchronously from the headset, so the test waits until both
        // the screen and SceneSettingUtil hold it.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return SMIC.equals(screen.deviceName) && SMIC.equals(SceneSettingUtil.getDeviceName());
            }
        }));
    }

    @After
    public void stop() {
        // Detached after each test so the next one attaches a fresh headset.
        headset.detach();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static View row(int index) {
        return CommonDialog.current.itemContainer.getChildAt(index);
    }

    private void tapRow(int index) {
        // Taken before the click so packets from earlier taps cannot satisfy received.
        mark = headset.getReceived().size();
        row(index).findViewById(R.id.ll_root).performClick();
        idle();
    }

    private static String details(int index) {
        return ((TextView) row(index).findViewById(R.id.tv_details)).getText().toString();
    }

    /** Waits until the headset got, since the last tap, a command packet with these values. */
    private boolean received(final int cmd, final int arg1, final int arg2) throws Exception {
        return HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                List<Packet> packets = headset.getReceived();
                for (Packet p : packets.subList(mark, packets.size())) {
                    if (p.getCmd() == cmd && p.getArg1() == arg1 && p.getArg2() == arg2) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void controlPanelRowsReachHeadsetAndSurviveReopening() throws Exception {
        tap(R.id.fl_record_control);
        CommonDialog panel = CommonDialog.current;
        assertTrue(panel.dialog.isShowing());

        tapRow(SoundEffectPanel.INDEX_MIX);
        // The mix row toggles mixing off, so the headset must get MUSIC_MIXER with
        // CloseStateValue.
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.MUSIC_MIXER.getValue(),
                AppConfig.CloseStateValue));

        tapRow(SoundEffectPanel.INDEX_REVERBERATION);
        // Tapping the reverberation row opens the hint view with the progress bar; saving progress
        // 1 is expected to send ratio 30.
        assertEquals(View.VISIBLE, panel.hintView.getVisibility());
        panel.progressBar.setProgress(1);
        // Reset by hand because the save click does not go through tapRow.
        mark = headset.getReceived().size();
        panel.saveButton.performClick();
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.REVB_RATIO.getValue(), 30));

        // a second tap on the open tab closes it; the next tap opens it with the stored values
        tap(R.id.fl_record_control);
        assertFalse(panel.dialog.isShowing());
        // Closing the panel also clears CommonDialog.current.
        assertNull(CommonDialog.current);
        tap(R.id.fl_record_control);
        assertNotNull(CommonDialog.current);
        // The reopened panel shows the stored values: mix closed and reverberation at the low
        // label.
        assertEquals(screen.getString(R.string.str_record_close), details(SoundEffectPanel.INDEX_MIX));
        assertEquals(screen.getString(R.string.dialog_sence_settings_denoise_low),
                details(SoundEffectPanel.INDEX_REVERBERATION));

        // reset brings the scene's preset back (SMIC first scene: reverb level 2 = 60)
        tapRow(SoundEffectPanel.lastIndex);
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.REVB_RATIO.getValue(), 60));
        // The reset also turns mixing back on.
        assertEquals(screen.getString(R.string.str_record_open), details(SoundEffectPanel.INDEX_MIX));
    }

    @Test
    public void sceneTapPushesPresetAndMicFlagsReachRecorder() throws Exception {
        tap(R.id.fl_third);
        // The scene tab lists four scenes for this device.
        assertEquals(4, CommonDialog.current.itemContainer.getChildCount());
        tapRow(3);
        // SMIC's fourth scene: reverb 0, monitor 70
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.REVB_RATIO.getValue(), 0));
        assertTrue(received(CommandType.MONITOR.getValue(), MonitorParam.MONITOR_BOTH_CHANNEL.getValue(), 70));
        assertEquals(AppConfig.SceneMode.FOURTH_MODE.toString(), SceneSettingUtil.getCurrentSceneMode());

        ((CheckBox) CommonDialog.current.dialog.findViewById(R.id.cb_sc_mic)).setChecked(false);
        // Unchecking the mic box stores CloseStateValue at index 8 of the device's scene params
        // and clears the recorder's private leftMicEnabled flag, read here through reflection.
        assertEquals(AppConfig.CloseStateValue, AlayaPresets.getSceneParams(SMIC)[8]);
        Object recorder = ReflectionHelpers.getField(screen, "recorder");
        assertFalse((Boolean) ReflectionHelpers.getField(recorder, "leftMicEnabled"));

        // First tap closes the open tab, second reopens it; the extra idle lets its posted work
        // finish before the selection and checkbox state are read.
        tap(R.id.fl_third);
        tap(R.id.fl_third);
        idle();
        assertTrue(row(3).findViewById(R.id.ll_root).isSelected());
        assertFalse(((CheckBox) CommonDialog.current.dialog.findViewById(R.id.cb_sc_mic)).isChecked());
    }

    @Test
    public void sourceDialogTakesLocalFileAndShowsItWithDelete() throws Exception {
        tap(R.id.fl_first);
        // Row 1 starts WIFIAccomActivity for a result, and row 0 starts a content picker; the test
        // pins both request codes.
        tapRow(1);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
        assertEquals(WIFIAccomActivity.class.getName(), wifi.intent.getComponent().getClassName());
        assertEquals(3003, wifi.requestCode);
        tapRow(0);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(3004, pick.requestCode);

        File track = File.createTempFile("backing", ".mp3");
        // Delivering the picker's result with a file URI makes the screen keep that file's path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        assertEquals(track.getPath(), screen.getImportedFilePath());

        tap(R.id.fl_first);
        // Closed and reopened so row 0 is rebuilt from the stored path, showing the file name (the
        // temp file's prefix) and a delete button.
        tap(R.id.fl_first);
        View delete = row(0).findViewById(R.id.fl_delete_file);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(details(0).startsWith("backing"));
        delete.performClick();
        // Delete clears the stored path to an empty string and hides the button again.
        assertEquals("", screen.getImportedFilePath());
        assertEquals(View.GONE, row(0).findViewById(R.id.fl_delete_file).getVisibility());
    }

    @Test
    public void sceneOpenedBeforeAnotherIsAppliedWhenTappedAgain() throws Exception {
        tap(R.id.fl_third);
        tapRow(1);
        // a second tap shows the scene's details
        tapRow(1);
        // Tapping another scene in between must not stop the next tap on row 1 from applying the
        // second scene and selecting its row.
        tapRow(2);
        tapRow(1);
        assertEquals(AppConfig.SceneMode.SECOND_MODE.toString(), SceneSettingUtil.getCurrentSceneMode());
        assertTrue(row(1).findViewById(R.id.ll_root).isSelected());
    }
}
