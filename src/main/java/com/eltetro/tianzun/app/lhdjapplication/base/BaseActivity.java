/*
 * Shared parent activity: on create it runs xUtils injection, tints the status bar on API 21 and
 * later, then attaches a Slidr left-edge swipe that closes the screen. Subclasses must call
 * super.onCreate first, because mBuilder and mSlidrConfig are only filled there.
 */
package com.eltetro.tianzun.app.lhdjapplication.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.zhy.autolayout.AutoLayoutActivity;

import org.xutils.x;

public class BaseActivity extends AutoLayoutActivity{

    SlidrConfig mSlidrConfig;
    SlidrConfig.Builder mBuilder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // xUtils reads this class's annotations here, so a subclass's layout and annotated view
        // fields are set up during super.onCreate.
        x.view().inject(this);

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                // Without the system-bar-backgrounds flag, setStatusBarColor has no visible
                // effect; any error is only printed, so creation carries on.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.main_top_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int primary = getResources().getColor(R.color.main_top_bg );
        int secondary = getResources().getColor(R.color.main_top_bg);
        // Both Slidr colors use the same resource. The scrim fades from 0.8 to 0 alpha as the page
        // slides, and a drag must pass 0.35 of the width, or beat the velocity threshold, to
        // close.
        mBuilder = new SlidrConfig.Builder()
                .primaryColor(primary)
                .secondaryColor(secondary)
                .scrimColor(Color.BLACK)
                .position(SlidrPosition.LEFT)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(5f)
                .distanceThreshold(0.35f);
        mSlidrConfig = mBuilder.build();
        Slidr.attach(this,mSlidrConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
