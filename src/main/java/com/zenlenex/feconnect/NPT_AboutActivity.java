/*
 * Shows a five-page walkthrough in a ViewPager, where each page is a new NPT_WalkthroughFragment
 * told its index through setMNum. The page moves one step through the leftButtonClicked and
 * rightButtonClicked handlers, or through a local "changePageNotification" broadcast with a
 * "direction" extra. The receiver lives from onCreate to onDestroy.
 */
package com.zenlenex.feconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class NPT_AboutActivity extends FragmentActivity {

    /**
     * Returned by getCount, so page indexes run from 0 to 4.
     */
    private static final int NUM_PAGES = 5;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.npt_activity_about);

        mPager = (ViewPager) findViewById(R.id.vpAbout);

        mPagerAdapter = new WalkthroughPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(changePageReceiver, new IntentFilter("changePageNotification"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changePageReceiver);
        super.onDestroy();
    }

    /**
     * ViewPager clamps the requested index to the adapter's range, so stepping left from page 0 or
     * right from page 4 leaves the page unchanged.
     */
    public void leftButtonClicked(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    public void rightButtonClicked(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    private BroadcastReceiver changePageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String direction = intent.getStringExtra("direction");

            // Only the exact string "left" goes back a page; any other direction value moves
            // forward one page.
            if(direction.equals("left"))
            {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
            else
            {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        }
    };

    /**
     * A state pager adapter asks getItem whenever it needs a page, so each call builds a new
     * fragment for that position.
     */
    private class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {
        public WalkthroughPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NPT_WalkthroughFragment walkthroughFragment = new NPT_WalkthroughFragment();
            walkthroughFragment.setMNum(position);
            return walkthroughFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }


    }

}
