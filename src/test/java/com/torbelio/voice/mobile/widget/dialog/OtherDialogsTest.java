/*
 * Robolectric tests for several dialogs opened over an ActHelpGuid screen: the filter picker, the
 * exit confirmation, the Bluetooth prompt, the item margins of four dialogs and the sound effect
 * panel, plus two VolumeSeekBarListener instances. CommonDialog-based dialogs are read through the
 * static CommonDialog.current after they are shown. Plain dialogs are fetched with
 * ShadowDialog.getLatestDialog. open() clears that static and builds a fresh screen before each
 * test, so no test can read a dialog left over from another.
 */
package com.torbelio.voice.mobile.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.video.filter.FilterConfig;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.util.RecordSettings;
import com.torbelio.voice.mobile.widget.VolumeSeekBarListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherDialogsTest {
    private ActHelpGuid screen;
    /**
     * Single-slot array so the anonymous filter listener can store the chosen value: a captured
     * local must be effectively final, but its element may change.
     */
    private final String[] picked = new String[1];

    @Before
    public void open() {
        // Cleared first so a dialog kept by an earlier test can never satisfy the assertions
        // below.
        CommonDialog.current = null;
        // setup() runs create, start and resume, so the screen's views exist before any dialog is
        // attached to it.
        screen = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
    }

    @Test
    public void filterChoiceIsKeptAndHandedOn() {
        Dialogs.showFilterDialog(screen, new FilterDialog.OnFilterChangeListener() {
            @Override
            public void setValue(String value) {
                picked[0] = value;
            }
        }, null);
        CommonDialog dialog = CommonDialog.current;
        // The picker holds one item per entry of FilterConfig.filterValues, so index 2 used below
        // is the third filter.
        assertEquals(FilterConfig.filterValues.length, dialog.itemContainer.getChildCount());
        dialog.itemContainer.getChildAt(2).findViewById(R.id.filter_src_item_iv).performClick();
        assertEquals(FilterConfig.filterValues[2], picked[0]);
        // Besides reaching the listener, the choice is kept in RecordSettings as an index, which
        // the reopened dialog uses to mark its item.
        assertEquals(2, RecordSettings.getFilterIndex());

        // reopened, the kept filter is marked
        Dialogs.showFilterDialog(screen, null, null);
        // Read from the newly opened dialog; the reopen passes a null listener, so only the stored
        // index can mark item 2.
        View marker = CommonDialog.current.itemContainer.getChildAt(2).findViewById(R.id.filter_side_item_iv);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The first dialog object is no longer showing once the picker is opened again.
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void exitConfirmRunsListenerOnlyOnConfirm() {
        // Counter array for the same reason as picked: the click listener writes into it from an
        // anonymous class.
        final int[] runs = new int[1];
        View.OnClickListener count = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runs[0]++;
            }
        };
        Dialogs.showExitConfirmDialog(screen, count);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without calling the listener.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals(0, runs[0]);
        assertFalse(dialog.isShowing());
        // Opened again because cancel closed the first one; only confirm may run the listener,
        // once.
        Dialogs.showExitConfirmDialog(screen, count);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, runs[0]);
    }

    @Test
    public void bluetoothPromptShowsOnceAndOpensSettings() {
        // The flag is static on the application, so it is reset here to make the prompt appear
        // whatever ran before.
        SolviFenApplication.bluetoothPromptShown = false;
        Dialogs.showBluetoothPrompt(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.record_audio_alaya_not_open),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Confirm leaves the app for the system Bluetooth settings, checked through the next
        // activity the screen started.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        Dialogs.showBluetoothPrompt(screen);
        // With the flag now set, a second call shows nothing new, so the latest dialog is still
        // the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Assumes the view sits in a parent whose layout params carry margins; otherwise the cast
     * throws ClassCastException.
     */
    private static ViewGroup.MarginLayoutParams margins(View view) {
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    /** In portrait only the last item closes the row with a right margin; the title keeps none. */
    private static void assertOwnMargins(ViewGroup items, TextView title) {
        View last = items.getChildAt(items.getChildCount() - 1);
        assertEquals(0, margins(items.getChildAt(0)).rightMargin);
        // The last item carries equal left and right margins, which must be positive, while the
        // first item has no right margin.
        assertEquals(margins(last).leftMargin, margins(last).rightMargin);
        assertTrue(margins(last).rightMargin > 0);
        assertEquals(0, margins(title).leftMargin);
        assertEquals(0, margins(title).rightMargin);
    }

    @Test
    public void dialogItemsKeepTheirOwnMargins() {
        // Each dialog is shown in turn; CommonDialog.current then points at the one just shown.
        new SettingDialog(screen, null, null).show();
        assertOwnMargins(CommonDialog.current.itemContainer, CommonDialog.current.titleText);
        new SourceDialog(screen, null, null).show();
        assertOwnMargins(CommonDialog.current.itemContainer, CommonDialog.current.titleText);
        SettingItemsDialog settings = new SettingItemsDialog(screen, null, null);
        // build() creates the views without showing them, so its own filterLayout and titleText
        // fields are checked instead of CommonDialog.current.
        settings.build();
        assertOwnMargins(settings.filterLayout, settings.titleText);
        new SceneSelectDialog(screen, null, null, null).show();
        assertOwnMargins(CommonDialog.current.itemContainer, CommonDialog.current.titleText);
    }

    @Test
    public void panelOfDeviceWithoutMonitorHidesMonitorRowOnly() {
        // Set on the screen before the panel is built, because the panel decides which rows to
        // show for this device name.
        screen.deviceName = "Smart Mike+";
        new SoundEffectPanel(screen, null).show();
        ViewGroup rows = CommonDialog.current.itemContainer;
        assertEquals(View.GONE, rows.getChildAt(SoundEffectPanel.INDEX_MONITOR).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(SoundEffectPanel.INDEX_REVERBERATION).getVisibility());
        // Hiding the monitor row must not change the margins the remaining rows and the title
        // keep.
        assertOwnMargins(rows, CommonDialog.current.titleText);
    }

    @Test
    public void volumeBarsKeepTheirOwnReceivers() {
        SeekBar first = new SeekBar(screen);
        SeekBar second = new SeekBar(screen);
        VolumeSeekBarListener firstListener = new VolumeSeekBarListener(first, null, null);
        // The second listener is never unregistered, so it still receives the broadcast.
        new VolumeSeekBarListener(second, null, null);
        firstListener.unregisterVolumeReceiver();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Stream volume at its maximum should map to progress 100 on a bar still listening.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ViewUtils.getContext().sendBroadcast(new Intent("action_volume_modify_alaya"));
        // Idling the main looper delivers the broadcast before the assertions read progress.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, second.getProgress());
        // The first bar stays at 0 because its receiver was unregistered; the second bar's
        // receiver is a separate one.
        assertEquals(0, first.getProgress());
    }
}
