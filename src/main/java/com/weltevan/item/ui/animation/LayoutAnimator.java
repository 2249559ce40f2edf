/*
 * Hides out at once and shows in with the platform fade-in animation. Only in animates, and both
 * visibilities change before the fade starts.
 */
package com.weltevan.item.ui.animation;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Swaps one layout for another, fading the new one in.
 */
public class LayoutAnimator {
    public static void switchLayouts(View in, View out) {
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
        in.startAnimation(AnimationUtils.loadAnimation(in.getContext(), android.R.anim.fade_in));
    }
}
