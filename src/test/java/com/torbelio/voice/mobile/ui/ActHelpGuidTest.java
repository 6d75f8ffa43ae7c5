/*
 * Walks ActHelpGuid's ViewPager by clicking views inside each page's fragment and checks which
 * page follows and when the activity finishes. Each click is followed by idling the main looper so
 * the page change has run before the current item is read.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torbelio.umic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActHelpGuidTest {

    private ActHelpGuid guide;
    private ViewPager pager;

    private View pageView(int id) {
        // Rebuilds the tag that FragmentPagerAdapter gives its fragments, the pager id plus the
        // position, so the view is looked up in the current page's fragment and not in another
        // page that holds the same id.
        String tag = "android:switcher:" + R.id.vp_guide + ":" + pager.getCurrentItem();
        return guide.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Clicks, lets the main looper run the queued work, and then requires the pager to be on
     * expectedPage.
     */
    private void tap(int id, int expectedPage) {
        pageView(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedPage, pager.getCurrentItem());
    }

    @Test
    public void eachPageLeadsToTheNextAndTheLastEndsTheGuide() {
        guide = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
        pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(0, pager.getCurrentItem());
        tap(R.id.fl_base, 1);
        tap(R.id.fl_third, 2);
        // Page 3's scene row (row 0 is the header) leads to page 4.
        ViewGroup rows = (ViewGroup) ((ViewGroup) pageView(R.id.hl_sence)).getChildAt(0);
        // Five children means the header plus four scene rows; clicking the header leaves the
        // pager on page 2, and only a scene row moves it to page 3.
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        tap(R.id.iv_record_btn, 4);
        tap(R.id.fl_base, 5);
        // Reaching page 5 does not end the guide by itself; only the click on input_umic does.
        assertFalse(guide.isFinishing());
        pageView(R.id.input_umic).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void nextFinishesTheGuide() {
        guide = Robolectric.buildActivity(ActHelpGuid.class).setup().get();
        pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The first page's next button ends the guide at once, without walking through the other
        // pages.
        pageView(R.id.fl_next).performClick();
        assertTrue(guide.isFinishing());
    }
}
