/*
 * Robolectric test of the guide screen, a four-page banner. Its enter button appears only on the
 * last page, and clicking it starts LoginActivity and finishes the guide.
 */
package com.calvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calvenor.app.login.view.LoginActivity;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void enterShowsOnlyOnLastOfFourPagesAndOpensLogin() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        BannerViewPager<?, ?> banner = activity.findViewById(R.id.banner_view);
        // The banner's first child is its ViewPager, which the test drives directly.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        View enter = activity.findViewById(R.id.enter);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        for (int page = 1; page < 4; page++) {
            // Passing false jumps without smooth scrolling, so the page changes at once.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Indices run from 0 to 3, so only page 3 shows the button.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
        pager.setCurrentItem(2, false);
        // This is checked without idling the looper, so the hiding must happen inside
        // setCurrentItem itself.
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3, false);

        enter.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
