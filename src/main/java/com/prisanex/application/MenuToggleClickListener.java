/*
 * Toggles the activity's manage menu between open and closed on each tap, using the activity's
 * isMenuOpen flag as the state it shares with onCreate. Closing hides the two action rows, swaps
 * the icon and runs a 250 ms CollapseAnimation; opening shows the rows, swaps the icon back and
 * runs a 250 ms ExpandAnimation. Both animations read this listener's fields on every frame.
 */
package com.prisanex.application;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.pegasus.wallring.R;

public class MenuToggleClickListener implements View.OnClickListener {

    public final Main4Activity mainActivity;
    public final LinearLayout setWallpaperLayout;
    public final LinearLayout downloadLayout;
    /**
     * The panel that the animations resize; its parent must be a RelativeLayout, because both
     * animations cast its params to RelativeLayout.LayoutParams.
     */
    public final LinearLayout menuLayout;
    public final int expandedWidth;
    public final int expandedHeight;

    @Override
    public void onClick(View v) {
        // The flag is inverted before the animation starts, so a second tap mid-animation replaces
        // it with the opposite animation, which starts again from size zero.
        if (mainActivity.isMenuOpen) {
            mainActivity.isMenuOpen = false;
            setWallpaperLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);

            mainActivity.mainManageMenu.setImageResource(R.drawable.ic_menumanage);
            // This must stay equal to the collapsed size in the activity's onCreate: 50 dp in
            // pixels.
            int collapsedSize = (int) (mainActivity.getResources().getDisplayMetrics().density * 50);
            Animation anim2 = new CollapseAnimation(this, collapsedSize);
            anim2.setDuration(250);
            menuLayout.startAnimation(anim2);
        } else {
            mainActivity.isMenuOpen = true;
            setWallpaperLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            mainActivity.mainManageMenu.setImageResource(R.drawable.ic_close_light);
            Animation anim = new ExpandAnimation(this);
            anim.setDuration(250);
            menuLayout.startAnimation(anim);
        }
    }

    public MenuToggleClickListener(Main4Activity mainActivity, LinearLayout setWallpaperLayout,
                                   LinearLayout downloadLayout, LinearLayout menuLayout, int expandedWidth, int expandedHeight) {
        this.mainActivity = mainActivity;
        this.setWallpaperLayout = setWallpaperLayout;
        this.downloadLayout = downloadLayout;
        this.menuLayout = menuLayout;
        this.expandedWidth = expandedWidth;
        this.expandedHeight = expandedHeight;
    }
}
