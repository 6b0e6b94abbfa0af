/*
 * Animates the menu panel's collapse. On each frame it scales the panel's width and height
 * together from zero up to collapsedSize and writes both into the panel's layout params, which it
 * reaches through the listener it was given.
 */
package com.prisanex.application;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class CollapseAnimation extends Animation {

    public final MenuToggleClickListener listener;
    public final int collapsedSize;

    public CollapseAnimation(MenuToggleClickListener menuToggleClickListener, int collapsedSize) {
        this.listener = menuToggleClickListener;
        this.collapsedSize = collapsedSize;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) listener.menuLayout.getLayoutParams();
        // The cast truncates toward zero, e.g. collapsedSize 137 at interpolatedTime 0.5 gives 68
        // for both sides.
        layoutParams.width = (int) (collapsedSize * interpolatedTime);
        layoutParams.height = (int) (collapsedSize * interpolatedTime);
        listener.menuLayout.setLayoutParams(layoutParams);
    }
}
