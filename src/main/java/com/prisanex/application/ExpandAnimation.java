/*
 * Animates the menu panel's expansion. Each frame scales the panel's width and height from zero
 * toward the listener's expandedWidth and expandedHeight, so the panel reaches its full menu size
 * when the animation ends.
 */
package com.prisanex.application;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandAnimation extends Animation {

    public final MenuToggleClickListener listener;

    public ExpandAnimation(MenuToggleClickListener menuToggleClickListener) {
        this.listener = menuToggleClickListener;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) listener.menuLayout.getLayoutParams();
        layoutParams.width = (int) (listener.expandedWidth * interpolatedTime);
        // Both axes share one fraction, e.g. 810 by 165 px at 0.5 gives 405 by 82.
        layoutParams.height = (int) (listener.expandedHeight * interpolatedTime);
        listener.menuLayout.setLayoutParams(layoutParams);
    }
}
