/*
 * Robolectric test for the more-menu dialog opened on a bare activity. It checks that each of the
 * five items opens its screen or web page, and that the device-settings item depends on whether a
 * device name is set.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solvifen.service.SWRecordService;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @After
    public void tearDown() {
        // deviceName is static and outlives the test, so it is emptied to keep later tests from
        // seeing a connected device.
        SWRecordService.deviceName = "";
    }

    /**
     * Returns the class name of the next activity the given activity started. It fails if nothing
     * was started.
     */
    private static String nextClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialogs.showMoreMenu(host, null);
        // The test expects the dialog's items to have the ids 1 to 5 inside the item container of
        // CommonDialog.current, each with an ll_root view that takes the click.
        View[] items = new View[5];
        for (int i = 0; i < 5; i++) {
            items[i] = CommonDialog.current.itemContainer.findViewById(i + 1).findViewById(R.id.ll_root);
        }
        // With no device name, the first item must only show the connect-device toast.
        items[0].performClick();
        assertEquals(host.getString(R.string.tip_connect_device), ShadowToast.getTextOfLatestToast());
        SWRecordService.deviceName = "Headset";
        items[0].performClick();
        // Device settings is started for a result, so it is read from the for-result queue and not
        // through nextClass.
        Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ActDeviceSetting.class.getName(), settings.getComponent().getClassName());
        items[1].performClick();
        assertEquals(ActHelpGuid.class.getName(), nextClass(host));
        items[2].performClick();
        assertEquals(ActFeedBack.class.getName(), nextClass(host));
        items[3].performClick();
        // The fourth item passes the shop page URL to the screen it starts, under urlKey.
        assertEquals("https://shop.example/en/product",
                shadowOf(host).getNextStartedActivity().getStringExtra(AppConfig.PrefKeys.urlKey));
        items[4].performClick();
        assertEquals(ActAboutUs.class.getName(), nextClass(host));
    }
}
