package com.torbelio.voice.mobile.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solvifen.recorder.AudioRecordManager;
import com.torbelio.voice.tv.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent of the TV screens: the record members of BaseRecordActivity, and D-pad focus groups.
 * Views of group -1 are the tabs (tab n opens group n); the D-pad moves along the tabs, down into
 * the current group's views and back up.
 */
public abstract class BaseTVActivity extends BaseRecordActivity {
    private final List<View> focusViews = new ArrayList<>();
    private final List<Integer> focusGroups = new ArrayList<>();
    private int currentFocusGroup = 0;

    /**
     * Shows the panel of the given focus group.
     */
    protected abstract void onFocusGroupChanged(int currentFocusGroup);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setFocusIndex(currentFocusGroup);
    }

    public void addFocusView(View view, int group) {
        focusViews.add(view);
        focusGroups.add(group);
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewAnimations.handleFocusChange(v, hasFocus);
            }
        });
    }

    /**
     * Opens focus group index and puts the focus on its tab.
     */
    public void setFocusIndex(int index) {
        currentFocusGroup = index;
        onFocusGroupChanged(index);
        List<View> tabs = groupViews(-1);
        if (index >= 0 && index < tabs.size()) {
            ViewAnimations.requestViewFocus(tabs.get(index));
        }
    }

    /**
     * Moves the focus to the next (or previous) visible view of the current group.
     */
    public void moveFocus(boolean next) {
        List<Integer> enabled = groupIndexes(currentFocusGroup);
        if (focusViews.isEmpty() || !hasVisible(enabled)) {
            return;
        }
        int size = focusViews.size();
        int current = focusViews.indexOf(focusedView());
        int found;
        if (next) {
            found = ViewAnimations.findNextVisibleIndex(focusViews, enabled, (current + 1 + size) % size);
        } else {
            found = ViewAnimations.findPreviousVisibleIndex(focusViews, enabled, (current - 1 + size) % size);
        }
        ViewAnimations.requestViewFocus(focusViews.get(found));
    }

    /**
     * D-pad keys the focused view left unhandled move the focus between tabs and panel views.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean right = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean up = keyCode == KeyEvent.KEYCODE_DPAD_UP;
        boolean down = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        if (!left && !right && !up && !down) {
            return super.onKeyDown(keyCode, event);
        }
        int index = focusViews.indexOf(focusedView());
        List<View> tabs = groupViews(-1);
        if (index < 0 || focusGroups.get(index) == -1) {
            if (left || right) {
                int tab = tabs.indexOf(focusedView()) + (right ? 1 : -1);
                if (tab >= 0 && tab < tabs.size()) {
                    setFocusIndex(tab);
                }
            } else if (down) {
                moveFocus(true);
            }
        } else if (up || left) {
            List<Integer> enabled = groupIndexes(currentFocusGroup);
            if (ViewAnimations.findNextVisibleIndex(focusViews, enabled, 0) == index && currentFocusGroup < tabs.size()) {
                ViewAnimations.requestViewFocus(tabs.get(currentFocusGroup));
            } else {
                moveFocus(false);
            }
        } else {
            moveFocus(true);
        }
        return true;
    }

    /**
     * The headset's channels are summed while it is connected.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (recorder instanceof AudioRecordManager) {
            ((AudioRecordManager) recorder).setMixMode(connected);
        }
    }

    private View focusedView() {
        return getWindow().getDecorView().findFocus();
    }

    private List<View> groupViews(int group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < focusViews.size(); i++) {
            if (focusGroups.get(i) == group) {
                views.add(focusViews.get(i));
            }
        }
        return views;
    }

    private List<Integer> groupIndexes(int group) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < focusGroups.size(); i++) {
            if (focusGroups.get(i) == group) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    private boolean hasVisible(List<Integer> indexes) {
        for (int i : indexes) {
            if (focusViews.get(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
