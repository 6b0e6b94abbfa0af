package app.wallpaper.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.prisanex.application.Main4Activity;

/**
 * Tips the main image back as the device is laid down: its height folds from currentImageHeight
 * to half of it.
 */
public class FlipInAnimation extends Animation {

    public final Main4Activity activity;

    public FlipInAnimation(Main4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // This cast holds only while mainImg sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) activity.mainImg.getLayoutParams();
        // Time 0 gives the full height and time 1 gives half, so 800 px folds to 400 px.
        layoutParams.height = (int) (activity.currentImageHeight * (1f - interpolatedTime / 2f));
        activity.mainImg.setLayoutParams(layoutParams);
    }
}
