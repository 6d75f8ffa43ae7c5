/*
 * Robolectric test of the share sheet shown by Dialogs.showShareDialog over a bare Activity. One
 * button copies ShareInfo's share URL to the clipboard, and another shares to Twitter through
 * ShareSDK. The ShareListener appends each callback to a list, so their order can be checked. The
 * platform's getShared() list serves as the record of posts, and its last entry is compared with
 * the ShareInfo fields.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.torbelio.library.bean.ShareInfo;
import com.torbelio.umic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void sheetCopiesTheLinkAndSharesToThePlatform() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo();
        info.setContext(activity);
        info.setTitle("take1.aac");
        info.setText("first take");
        info.setImageUrl("https://share.example:444/upload/file-2-take1.jpg");
        info.setShareUrl("http://127.0.0.1/weixin/index.html?resourceId=3");
        // Listener callbacks are appended here in call order; the copy tap must add nothing.
        final List<String> events = new ArrayList<>();
        Dialogs.showShareDialog(activity, info, new ShareDialog.ShareListener() {
            public void pause() {
                events.add("pause");
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void cancel() {
                events.add("closed");
            }
        });
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.fl_eighth_en).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip holds the copied link.
        assertEquals(info.getShareUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the sheet drops a second tap within 500 ms
        Thread.sleep(600);
        sheet.findViewById(R.id.fl_third_en).performClick();
        // Idling runs the callbacks the sheet posted; pause and then complete are expected, with
        // neither cancel nor closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pause", "complete"), events);
        assertFalse(sheet.isShowing());
        List<HashMap<String, Object>> shared = ShareSDK.getPlatform(Twitter.NAME).getShared();
        // The last entry is taken so posts left in the list by other shares do not matter.
        HashMap<String, Object> post = shared.get(shared.size() - 1);
        // Twitter gets the link as its text
        assertEquals(info.getShareUrl(), post.get("text"));
        assertEquals("take1.aac", post.get("title"));
        assertEquals(info.getImageUrl(), post.get("imageUrl"));
    }
}
