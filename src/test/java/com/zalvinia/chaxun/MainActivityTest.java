/*
 * Checks that MainActivity opens with a two-page ViewPager whose fragments are a ContentFragment
 * and then a NewsFragment. Backend.start() runs first so that requests the activity makes at
 * startup reach the local server.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.zalvinia.chaxun.fragment.ContentFragment;
import com.zalvinia.chaxun.fragment.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithHomeAndNewsPages() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ContentFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof NewsFragment);
    }
}
