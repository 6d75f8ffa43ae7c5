package com.torbelio.voice.mobile.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solvifen.alaya.video.filter.FilterConfig;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.util.RecordSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherDialogsTest {
    private ActHelpGuid screen;
    private final String[] picked = new String[1];

    @Before
    public void open() {
        CommonDialog.current = null;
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
        assertEquals(FilterConfig.filterValues.length, dialog.itemContainer.getChildCount());
        dialog.itemContainer.getChildAt(2).findViewById(R.id.filter_src_item_iv).performClick();
        assertEquals(FilterConfig.filterValues[2], picked[0]);
        assertEquals(2, RecordSettings.getFilterIndex());

        // reopened, the kept filter is marked
        Dialogs.showFilterDialog(screen, null, null);
        View marker = CommonDialog.current.itemContainer.getChildAt(2).findViewById(R.id.filter_side_item_iv);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void exitConfirmRunsListenerOnlyOnConfirm() {
        final int[] runs = new int[1];
        View.OnClickListener count = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runs[0]++;
            }
        };
        Dialogs.showExitConfirmDialog(screen, count);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals(0, runs[0]);
        assertFalse(dialog.isShowing());
        Dialogs.showExitConfirmDialog(screen, count);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, runs[0]);
    }

    @Test
    public void bluetoothPromptShowsOnceAndOpensSettings() {
        SolviFenApplication.bluetoothPromptShown = false;
        Dialogs.showBluetoothPrompt(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.record_audio_alaya_not_open),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        Dialogs.showBluetoothPrompt(screen);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
