/*
 * Opens the About walkthrough from the home screen that setUp launches, and after each move checks
 * that only the expected one of the five page texts is on screen and that the page-dot view points
 * at the same page. Arrow moves click the app's own buttons. Swipes are stood in for by setting
 * the ViewPager's item directly and then settling, so the screen and the dots catch up before the
 * check.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Page texts in page order, so an index here is the dot index that assertPage expects.
     */
    private static final int[] PAGES = {R.string.bt_walkthrough_1, R.string.bt_walkthrough_2,
            R.string.bt_walkthrough_3, R.string.bt_walkthrough_4, R.string.bt_walkthrough_5};

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
    }

    /** The arrows and swipes move through the five pages, and the page dots follow. */
    @Test
    public void arrowsAndSwipesMoveThroughTheFivePagesAndTheDotsFollow() throws Exception {
        host.click("About");
        assertTrue(host.top() instanceof AboutActivity);
        assertPage(0);
        // The first page has no previous arrow, just as the last page, checked further down, has
        // no next arrow.
        assertFalse(host.screen(), host.screen().contains("[Previous page]"));

        host.click("Next page");
        assertPage(1);
        host.click("Next page");
        assertPage(2);

        // A swipe to the left ends the way ViewPager ends it: on the next item.
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        // Settles so the page change has reached the screen and the dots before the check.
        host.settle();
        assertPage(3);
        host.click("Next page");
        assertPage(4);
        assertFalse(host.screen(), host.screen().contains("[Next page]"));

        host.click("Previous page");
        assertPage(3);
        pager.setCurrentItem(2);
        host.settle();
        assertPage(2);
    }

    private void assertPage(int page) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String screen = host.screen();
        for (int i = 0; i < PAGES.length; i++) {
            // Each page's text must appear only for the expected page, so a second page showing at
            // the same time also fails.
            assertEquals(screen, i == page, screen.contains(resources.getString(PAGES[i])));
        }
        Object dots = host.top().findViewById(R.id.page_control);
        // The dot view's current page is read from its field mCurrentPage by reflection.
        assertEquals(page, (int) ReflectionHelpers.getField(dots, "mCurrentPage"));
    }
}
