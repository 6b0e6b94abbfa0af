package app.wallpaper.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.prisanex.application.Main4Activity;

/**
 * Raises the main image again as the device is held upright: its height unfolds from half of
 * currentImageHeight back to the whole.
 */
public class FlipOutAnimation extends Animation {

    public final Main4Activity activity;

    public FlipOutAnimation(Main4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) activity.mainImg.getLayoutParams();
        // Mirror of FlipInAnimation: time 0 gives half and time 1 the whole, so 400 px grows back
        // to 800 px.
        layoutParams.height = (int) (activity.currentImageHeight * (0.5f + interpolatedTime / 2f));
        activity.mainImg.setLayoutParams(layoutParams);
    }
}
