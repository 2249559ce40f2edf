/*
 * Base screen that pages through an agent's configuration fragments. onCreate first reads the
 * agent key from the launching intent, then calls initFragments, which the subclass implements to
 * fill fragmentHolders. Only then is the pager adapter attached. The adapter reads that array by
 * position for each page and its title, and takes the page count from getFragmentCount.
 */
package com.weltevan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.weltevan.R;

/**
 * An agent's configuration screen: the first getFragmentCount() fragment holders as titled tabs.
 * The agent's key comes in the extra agentGuid.
 */
public abstract class AgentConfigurationActivity extends FragmentActivity {
    public static class FragmentHolder {
        public Fragment fragment;

        public String title;
    }

    /**
     * Filled by initFragments and must hold at least getFragmentCount() entries, since the adapter
     * indexes it by page position.
     */
    protected FragmentHolder[] fragmentHolders;

    protected String agentKey;

    protected abstract void initFragments();

    protected abstract int getFragmentCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentKey = getIntent().getStringExtra("agentGuid");
        // Runs before the adapter is set, because the pager reads fragmentHolders as soon as it
        // lays out pages.
        initFragments();
        setContentView(R.layout.activity_agent_configuration);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentHolders[position].fragment;
            }

            @Override
            public int getCount() {
                return getFragmentCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragmentHolders[position].title;
            }
        });
    }
}
