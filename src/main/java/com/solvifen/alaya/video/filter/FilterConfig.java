/*
 * Lists the camera filters as parallel arrays: one index gives a filter's renderer config, name,
 * icon and title string, with index 0 as Original, so all arrays must keep the same length and
 * order.
 */
package com.solvifen.alaya.video.filter;

import com.torbelio.umic.R;

/**
 * The camera filters: the renderer's config, the label, the icon and the title of each.
 */
public class FilterConfig {
    public static final String[] CONFIGS = {"", "warm", "cool", "mono", "vivid", "fade"};

    public static final String[] NAMES = {"Original", "Warm", "Cool", "Mono", "Vivid", "Fade"};

    /**
     * The same array object as CONFIGS, not a copy, so an element set through either name shows in
     * both.
     */
    public static final String[] filterValues = CONFIGS;

    public static final int[] filterIcons = {R.drawable.ic_filter_0, R.drawable.ic_filter_1,
            R.drawable.ic_filter_2, R.drawable.ic_filter_3, R.drawable.ic_filter_4, R.drawable.ic_filter_5};

    public static final int[] filterTitles = {R.string.filter_original, R.string.filter_warm,
            R.string.filter_cool, R.string.filter_mono, R.string.filter_vivid, R.string.filter_fade};
}
