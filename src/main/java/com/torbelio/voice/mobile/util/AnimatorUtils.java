package com.torbelio.voice.mobile.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations.
 */
public class AnimatorUtils {

    /** Fades the view in while it grows from 80% to full size. */
    public static AnimatorSet createAnimatorSet(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f));
        set.setDuration(300);
        return set;
    }
}
