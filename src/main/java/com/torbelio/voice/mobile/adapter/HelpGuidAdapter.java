/*
 * Supplies a view pager with six fixed guide pages and creates the fragment for each index on
 * request; getCount and the switch in getItem must stay in step, because each index from 0 to 5
 * has its own fragment class.
 */
package com.torbelio.voice.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torbelio.voice.mobile.ui.fragment.FragGuidFirst;
import com.torbelio.voice.mobile.ui.fragment.FragGuidFive;
import com.torbelio.voice.mobile.ui.fragment.FragGuidFouth;
import com.torbelio.voice.mobile.ui.fragment.FragGuidSecond;
import com.torbelio.voice.mobile.ui.fragment.FragGuidSix;
import com.torbelio.voice.mobile.ui.fragment.FragGuidThird;

public class HelpGuidAdapter extends FragmentPagerAdapter {

    public HelpGuidAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Each call builds a new fragment instance. FragmentPagerAdapter keeps the one it receives
        // and asks again only when it holds none for that index. A position outside 0 to 5 falls
        // through and yields null.
        switch (position) {
            case 0:
                fragment = new FragGuidFirst();
                break;
            case 1:
                fragment = new FragGuidSecond();
                break;
            case 2:
                fragment = new FragGuidThird();
                break;
            case 3:
                fragment = new FragGuidFouth();
                break;
            case 4:
                fragment = new FragGuidFive();
                break;
            case 5:
                fragment = new FragGuidSix();
                break;
        }
        return fragment;
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 6;
    }


}
