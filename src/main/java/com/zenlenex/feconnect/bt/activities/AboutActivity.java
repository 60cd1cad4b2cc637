/*
 * Shows a five-page walkthrough in a ViewPager, with a page indicator kept in step with the
 * selected page. The pager adapter creates one PagerFragment per position and hands it that
 * position, and each fragment picks its layout, text, image and arrow visibility from the number.
 * The arrow buttons move the pager one page back or forward, and the navigation bar's left button
 * closes the screen.
 */
package com.zenlenex.feconnect.bt.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.zenlenex.feconnect.bt.view.PageControl;

public class AboutActivity extends BaseActivity {

    /**
     * Must match the pages handled in PagerFragment.onCreateView, positions 0 to 4.
     */
    private static final int NUM_PAGES = 5;

    private PageControl mPageControl;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Only the left button acts, closing the screen; the right one does nothing.
     */
    private NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {
        @Override
        public void onLeftNaviClick(View view) {
            finish();
        }

        @Override
        public void onRightNaviClick(View view) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_activity_about);

        NavigationBarView navigationBarView = (NavigationBarView) findViewById(R.id.about_navigation_bar);
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);

        mPageControl = (PageControl) findViewById(R.id.page_control);
        // The pager starts on page 0, so the indicator starts there too and afterwards follows
        // onPageSelected.
        mPageControl.setCurrentPage(0);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // FragmentStatePagerAdapter keeps only nearby pages and saves the state of the others,
        // which is why each fragment stores its own page number.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Only page selection is handled: it moves the indicator to the new position, whether
        // reached by swiping or by the arrow buttons.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPageControl.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Steps back one page; ViewPager clamps the index, so a request for -1 on page 0 stays on the
     * first page.
     */
    public void leftButtonClicked(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    /**
     * Steps forward one page; past the last page the index is clamped to 4.
     */
    public void rightButtonClicked(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    /**
     * The page number lives in a field set by the adapter and kept in the saved state, not in arguments.
     */
    @SuppressLint("ValidFragment")
    public static class PagerFragment extends Fragment
    {
        /**
         * Bundle key under which mNum survives when the fragment is destroyed and rebuilt.
         */
        private static final String STATE_NUM = "num";

        private int mNum;

        /**
         * Called by the adapter right after construction, before the fragment is attached.
         */
        public void setMNum(int mNum) {
            this.mNum = mNum;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(STATE_NUM, mNum);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup rootView = null;

            // A fragment rebuilt by the framework starts with mNum at 0, so the saved value is
            // read back here, with the current mNum as fallback when the key is absent.
            if (savedInstanceState != null) {
                mNum = savedInstanceState.getInt(STATE_NUM, mNum);
            }

            // Page 0 uses the text-only layout with no image, and its left arrow is hidden since
            // there is no earlier page.
            if (mNum == 0) {
                rootView = (ViewGroup) inflater.inflate(R.layout.bt_fragment_about_pager_text, container, false);

                TextView descriptionTextView = (TextView) rootView.findViewById(R.id.content_text_view);
                ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.left_arrow_button);

                descriptionTextView.setText(getActivity().getResources().getString(R.string.bt_walkthrough_1));
                leftButton.setVisibility(View.INVISIBLE);
            } else {
                rootView = (ViewGroup) inflater.inflate(R.layout.bt_fragment_about_pager_image, container, false);

                TextView descriptionTextView = (TextView) rootView.findViewById(R.id.content_text_view);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view);

                ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.left_arrow_button);
                ImageButton rightButton = (ImageButton) rootView.findViewById(R.id.right_arrow_button);

                // Pages 1 to 4 each pair one walkthrough string with one image; only page 4, the
                // last, hides its right arrow.
                switch (mNum) {
                    case 1:
                        descriptionTextView.setText(getActivity().getResources().getString(R.string.bt_walkthrough_2));
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough1));
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        descriptionTextView.setText(getActivity().getResources().getString(R.string.bt_walkthrough_3));
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough2));
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        descriptionTextView.setText(getActivity().getResources().getString(R.string.bt_walkthrough_4));
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough3));
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        descriptionTextView.setText(getActivity().getResources().getString(R.string.bt_walkthrough_5));
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough4));
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.INVISIBLE);

                        break;
                }
            }
            return rootView;
        }
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built for each requested position, with the position passed
            // through the setter rather than through arguments.
            PagerFragment f = new PagerFragment();
            f.setMNum(position);

            return f;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
