/*
 * Shows a sequence of welcome layouts inside one content view, one visible at a time, and reports
 * the user's install choice back to the caller. currentPage holds the view ID of the visible
 * layout, not an index. onCreate sets it from the saved state or the first entry of pageIds, and
 * back presses walk it backwards through pageIds with an animated switch. onSaveInstanceState
 * stores it again. Analytics events go through a Mixpanel instance that is flushed on pause.
 */
package com.weltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.weltevan.R;
import com.weltevan.item.ui.animation.LayoutAnimator;
import com.weltevan.util.AnalyticsEvent;
import com.weltevan.util.AnalyticsUtil;

import junit.framework.Assert;

public class WelcomeActivity extends FragmentActivity {
    /**
     * Ordered array of IDs of welcome layouts.
     */
    protected int[] pageIds = new int[] { R.id.welcome_single };

    protected MixpanelAPI analytics;

    /**
     * Current displayed page.
     */
    protected int currentPage;

    @Override
    public void onBackPressed() {
        /*
         * Index of current layout.
         */
        int currentIndex = -1;
        // A linear search maps the view ID in currentPage to its position in pageIds. With the
        // single entry listed here, the index is 0, so back simply finishes the activity.
        for (int i = 0; i < pageIds.length; i++) {
            if (currentPage == pageIds[i]) {
                currentIndex = i;
                break;
            }
        }

        /*
         * Layout not found.
         */
        if (currentIndex == -1) {
            Assert.fail("layout should always be found");

        /*
         * Go back to the parent activity.
         */
        } else if (currentIndex == 0) {
            finish();

        /*
         * Go back to the previous welcome layout.
         */
        } else {
            int fromLayout = currentPage;
            // Example: with pageIds {A, B} and B shown, currentIndex is 1, so currentPage becomes
            // A and A is animated in while B is animated out.
            currentPage = pageIds[currentIndex - 1];
            View inLayout = findViewById(currentPage);
            View outLayout = findViewById(fromLayout);
            LayoutAnimator.switchLayouts(inLayout, outLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        /*
         * Set current page.
         */
        if (savedInstanceState == null) {
            currentPage = pageIds[0];
        } else {
            // Restores the view ID saved under "save_current_page". The default 0 applies only
            // when the key is absent.
            currentPage = savedInstanceState.getInt("save_current_page", 0);
        }

        /*
         * Hide the action bar.
         */
        getActionBar().hide();

        /*
         * Set up the layout.
         */
        setContentView(R.layout.activity_agent_welcome);
        // Every page is hidden first so that only the initial or restored page ends up visible.
        for (int id : pageIds) {
            findViewById(id).setVisibility(View.GONE);
        }
        findViewById(currentPage).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /*
         * Save information about current page.
         */
        if (outState != null) {
            outState.putInt("save_current_page", currentPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (analytics != null) {
            analytics.flush();
        }
    }

    public void installClicked(View view) {
        AnalyticsUtil.trackEvent(
                analytics,
            this,
            AnalyticsEvent.WELCOME_INSTALL,
            false);

        Bundle bundle = new Bundle();
        // The caller receives the "install" extra in this RESULT_OK intent, and finish returns
        // control to it.
        bundle.putBoolean("install", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
