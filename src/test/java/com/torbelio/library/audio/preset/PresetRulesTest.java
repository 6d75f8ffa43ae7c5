package com.torbelio.library.audio.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.common.command.EffectParam;
import com.solvifen.swiss.sdk.model.CloseReason;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class PresetRulesTest {
    private static final String SOLO = "Sabine SOLO";
    private StandInHeadset headset;
    private ActHelpGuid screen;

    @Before
    public void attachSolo() throws Exception {
        // Resets the static scenePrefs and the shown dialog so that state left by an earlier test
        // in the same process is not read here.
        ReflectionHelpers.setStaticField(SceneSettingUtil.class, "scenePrefs", null);
        CommonDialog.current = null;
        headset = HeadsetHost.attach(SOLO, "3.4", 80);
        screen = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
        // The guide screen only asks for the record service; Robolectric does not run a started
        // service by itself, so the test builds it from that very intent and runs its start
        // command.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SWRecordService.class, started).create().startCommand(0, 1);
        // The setup fails unless await reports that both the screen and the scene settings have
        // seen the SOLO's name, so no test runs before the device is known.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return SOLO.equals(screen.deviceName) && SOLO.equals(SceneSettingUtil.getDeviceName());
            }
        }));
    }

    @After
    public void stop() {
        // Detaching after every test lets the next setup attach a fresh headset.
        headset.detach();
    }

    /**
     * Index into the headset's received packets; packets before it belong to the setup or to
     * earlier steps of the same test.
     */
    private int mark;

    /**
     * Keeps only EFFECT_PARAM packets whose first argument is REVB_RATIO and collects their second
     * argument, in the order the headset received them.
     */
    private List<Integer> reverbRatios() {
        List<Integer> ratios = new ArrayList<>();
        List<Packet> packets = headset.getReceived();
        for (Packet p : packets.subList(mark, packets.size())) {
            if (p.getCmd() == CommandType.EFFECT_PARAM.getValue() && p.getArg1() == EffectParam.REVB_RATIO.getValue()) {
                ratios.add(p.getArg2());
            }
        }
        return ratios;
    }

    @Test
    public void reverbLevelsGoToTheHeadsetAsRatios() throws Exception {
        mark = headset.getReceived().size();
        for (int level = 0; level < 5; level++) {
            // Levels 0 to 3 are expected to arrive as ratios 0, 30, 60 and 100, in that order; all
            // other arguments stay fixed so only the level changes.
            AlayaPresets.applyParams(level, 70, 1, 80, 1, 1, CloseReason.NORMAL_CLOSE, 50, 0);
        }
        // Packets reach the headset asynchronously, so the test polls until four ratios have come
        // in before comparing the whole list.
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return reverbRatios().size() >= 4;
            }
        }));
        // level 4 is no level: nothing is sent for it
        assertEquals(Arrays.asList(0, 30, 60, 100), reverbRatios());
    }

    @Test
    public void eachDeviceHasItsOwnScenesAndValues() {
        assertTrue(Dialogs.showOptionDialog(screen, null, null, null));
        // Idling the main looper lets the dialog finish showing and fill its item container before
        // the items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog picker = CommonDialog.current;
        assertEquals(3, picker.itemContainer.getChildCount());
        TextView last = picker.itemContainer.getChildAt(2).findViewById(R.id.tv_title);
        assertEquals(screen.getString(R.string.record_sence_sing_along), last.getText().toString());

        // a value stored in the SOLO's first scene is not the SMIC's
        Context app = RuntimeEnvironment.getApplication();
        // Writes reverb level 3 into the preference file that SceneSettingUtil names as the SOLO's
        // first scene; index 4 of getSceneParams is where that level is read back.
        app.getSharedPreferences(SceneSettingUtil.getFirstListName(SOLO), Context.MODE_PRIVATE)
                .edit().putInt(AppConfig.SettingKeys.setReverberationKey, 3).commit();
        assertEquals(3, AlayaPresets.getSceneParams(SOLO)[4]);
        // The SMIC's first scene is a different preference file, so it still gives its own value,
        // 2, not the 3 just stored for the SOLO.
        assertEquals(2, AlayaPresets.getSceneParams("Sabine SMIC")[4]);
        // the SMIC's fourth scene has its own preset: reverb level 0
        app.getSharedPreferences("alaya_current_scene_select", Context.MODE_PRIVATE).edit()
                .putString("Sabine SMIC", AppConfig.SceneMode.FOURTH_MODE.toString()).commit();
        // Once the scene selection for the SMIC names FOURTH_MODE, getSceneParams reads that
        // scene's preset instead of the first scene.
        assertEquals(0, AlayaPresets.getSceneParams("Sabine SMIC")[4]);
    }

    @Test
    public void smicSecondSceneSetsItsReverb() throws Exception {
        SwissManager.getInstance().getDeviceInfo().setDeviceName("Sabine SMIC");
        mark = headset.getReceived().size();
        AlayaPresets.resetSecondMode();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return reverbRatios().size() >= 1;
            }
        }));
        // Exactly one ratio, 60, must arrive for the SMIC's second scene.
        assertEquals(Arrays.asList(60), reverbRatios());
    }
}
