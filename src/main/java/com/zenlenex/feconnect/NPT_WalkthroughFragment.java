/*
 * Shows one page of a five-page walkthrough chosen by mNum: page 0 is a text page, and pages 1 to
 * 4 show an image with text. The page number is set through setMNum before the fragment is shown
 * and is kept across recreation in the saved state bundle. The arrow buttons don't change pages
 * themselves; they broadcast a changePageNotification with a direction for a local receiver to act
 * on.
 */
package com.zenlenex.feconnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class NPT_WalkthroughFragment extends Fragment {
    /**
     * Page index from 0 to 4; any other value inflates the image layout without setting its text
     * or image.
     */
    private int mNum;

    public void setMNum(int num) {
        mNum=num;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page after recreation, keeping the current mNum as the default if the key
        // is missing.
        if (savedInstanceState != null) {
            mNum = savedInstanceState.getInt("mNum", mNum);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mNum", mNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the correct layout according to the page number.
        ViewGroup rootView;
        // Page 0 uses the text-only layout and hides the left arrow, since there is no earlier
        // page.
        if (mNum == 0) {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.npt_fragment_walkthrough_text, container, false);

            TextView tv = (TextView) rootView.findViewById(R.id.tvWalkthroughLabel);
            ImageButton lft = (ImageButton) rootView.findViewById(R.id.iBtnLeftArrow);
            tv.setText(getActivity().getResources().getString(R.string.walkthrough_1));
            lft.setVisibility(View.INVISIBLE);
        }
        else {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.npt_fragment_walkthrough_image, container, false);
            TextView tv = (TextView) rootView.findViewById(R.id.tvWalkthroughLabel);
            ImageView iv = (ImageView) rootView.findViewById(R.id.ivWalkthrough);
            ImageButton lft = (ImageButton) rootView.findViewById(R.id.iBtnLeftArrow);
            ImageButton rht = (ImageButton) rootView.findViewById(R.id.iBtnRightArrow);

            switch (mNum) {
                case 1:
                    tv.setText(getActivity().getResources().getString(R.string.walkthrough_2));
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough1));
                    lft.setVisibility(View.VISIBLE);
                    rht.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    tv.setText(getActivity().getResources().getString(R.string.walkthrough_3));
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough2));
                    lft.setVisibility(View.VISIBLE);
                    rht.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    tv.setText(getActivity().getResources().getString(R.string.walkthrough_4));
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough3));
                    lft.setVisibility(View.VISIBLE);
                    rht.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    tv.setText(getActivity().getResources().getString(R.string.walkthrough_5));
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.walkthrough4));
                    lft.setVisibility(View.VISIBLE);
                    // The last page hides the right arrow.
                    rht.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        return rootView;
    }

    // move to the previous view page using notification
    public void leftButtonClicked(View view) {
        // Sent through LocalBroadcastManager, so only receivers in this app registered for
        // changePageNotification get it; direction is either left or right.
        Intent intent = new Intent("changePageNotification");
        intent.putExtra("direction", "left");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // move to the next view page using notification
    public void rightButtonClicked(View view) {
        Intent intent = new Intent("changePageNotification");
        intent.putExtra("direction", "right");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
