/*
 * Robolectric tests of the news page: the second page of the main activity's pager, with a weather
 * and date header over category tabs. setUp starts the backend, grants fine location and calls
 * open(). open() builds MainActivity, moves the main pager to item 1, takes the view of fragment 1
 * and its inner news pager, and waits until that pager has an adapter. Because open() reassigns
 * the page and pager fields, a test that reopens the activity reads its header from the new page.
 * restoreZone puts back the default time zone that a test changes.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.service.DateChangeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Checks the lunar date line by shape only: an optional leading character, one of the listed
     * month characters followed by 月, then two day characters drawn from the two sets.
     */
    private static final String LUNAR = "闰?[正二三四五六七八九十冬腊]月[初十廿二三][一二三四五六七八九十]";
    /**
     * Read when the test instance is built, before any test runs, so restoreZone can put back the
     * JVM-wide default that headerShowsWeatherAndDatesAndDateServiceRefreshesThem changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BackendServer server;
    private MainActivity activity;
    private View page;
    private ViewPager pager;

    @Before
    public void setUp() {
        // The returned server's base() is used to build the URLs the tests expect.
        server = Backend.start();
        // Granted before open() builds the activity, so the first page already has location
        // permission; one test later denies it and reopens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
    }

    private void open() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        // Idling runs the pending fragment work, so the news fragment's view exists before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the news fragment being at index 1 of the activity's fragment list.
        page = activity.getSupportFragmentManager().getFragments().get(1).getView();
        pager = page.findViewById(R.id.vp_news);
        // The news pager gets its adapter only after the category answer is handled, so tests
        // start from a filled tab list.
        Backend.idleUntil(() -> pager.getAdapter() != null);
    }

    @Test
    public void lastKnownLocationPicksWeatherAndDateShowsWithoutPermission() {
        // A coordinate set as the last known GPS fix must lead the header to name the matching
        // city.
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLongitude(121.48);
        shanghai.setLatitude(31.22);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, shanghai);
        // Reopening builds a new page that reads the stored location.
        open();
        Backend.idleUntil(() -> text(page, R.id.tv_location_name).equals("上海"));
        // After permission is denied, the page opened next must still show both date lines.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        // Builds DateChangeService from the intent the activity started and runs one start
        // command, as the system would.
        Robolectric.buildService(DateChangeService.class, shadowOf(activity).getNextStartedService()).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected line is formatted when the assertion runs, so it uses the same date the
        // service used.
        assertEquals(dateLine(), text(page, R.id.tv_date));
        assertTrue(text(page, R.id.tv_nong_date).matches(LUNAR));
    }

    @After
    public void restoreZone() {
        // The default time zone is shared by the whole JVM, so it is reset after every test.
        TimeZone.setDefault(zone);
    }

    private String text(View v, int id) {
        // Assumes the id names a TextView inside the given view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dateLine() {
        // Month and day without leading zeros, then the full weekday name in the Chinese locale,
        // the form the header is expected to show.
        return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());
    }

    private View tab(int position) {
        // The first child of the tab layout is the strip holding one view per tab, so its child at
        // position is that tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildAt(0);
        strip.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page fragment is looked up by that tag in the news fragment's child manager.
        return activity.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_news + ":" + position).getView();
    }

    @Test
    public void headerShowsWeatherAndDatesAndDateServiceRefreshesThem() {
        // Waits for the weather answer, which fills the header fields checked next.
        Backend.idleUntil(() -> text(page, R.id.tv_location_name).equals("北京"));
        assertEquals("12°", text(page, R.id.tv_temperature));
        assertEquals("16° ~ 5°", text(page, R.id.tv_temper_range));
        assertEquals("限行 3 和 8", text(page, R.id.tv_limit));
        assertEquals(dateLine(), text(page, R.id.tv_date));
        String lunar = text(page, R.id.tv_nong_date);
        assertTrue(lunar, lunar.matches(LUNAR));
        // The intent the activity used to start DateChangeService, reused to build that service
        // here.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DateChangeService.class, service).create().startCommand(0, 1);
        // The date line under the current zone, used to find a zone that is already on another
        // day.
        String shown = dateLine();
        // UTC+14 and UTC-12 are 26 hours apart, so their dates always differ and at least one
        // differs from shown; the loop stops at the first that does.
        for (String id : new String[] {"Pacific/Kiritimati", "Etc/GMT+12"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            if (!dateLine().equals(shown)) {
                break;
            }
        }
        // The zone change broadcast is what must refresh the header, since the default zone has
        // moved the day.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dateLine(), text(page, R.id.tv_date));
        assertTrue(text(page, R.id.tv_nong_date).matches(LUNAR));
        // The calendar day has changed, so the lunar line must change too.
        assertNotEquals(lunar, text(page, R.id.tv_nong_date));
    }

    @Test
    public void categoriesMakeTabsAndUrlCategoryIsWebPage() {
        // The backend answers with three categories, one tab each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("生活", pager.getAdapter().getPageTitle(1).toString());
        // The third category is a URL category, so its tab holds a WebView, not a list.
        View web = tab(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(server.base() + "/page/channel/3",
                shadowOf((WebView) web.findViewById(R.id.wv_itemNews)).getLastLoadedUrl());
        // a swipe to the right that starts on the tab strip turns the main pager back to the home page
        Backend.drag(activity, page.findViewById(R.id.tab_layout), 20, 10, 420, 10);
        // Only the main pager's position is checked, and it must return to item 0.
        Backend.idleUntil(() -> ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem() == 0);
    }

    @Test
    public void newsListLoadsMoreRefreshesAndOpensArticle() {
        // Tab 0 is a list category; its list has this inner scroll view id.
        ListView list = tab(0).findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The first page of the first category holds seven items.
        Backend.idleUntil(() -> list.getCount() == 7);
        // Dragging up from near the bottom of the list loads the next page, which brings the count
        // to ten.
        Backend.drag(activity, list, list.getHeight() - 5, -250);
        Backend.idleUntil(() -> list.getCount() == 10);
        // One more second of real time lets any further load attempt show its toast before the
        // count is checked.
        long settled = System.currentTimeMillis() + 1000;
        Backend.idleUntil(() -> System.currentTimeMillis() > settled);
        // Exactly one toast, whose text is then checked.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
        // Two downward drags from the top of the list; afterwards the list must be back to its
        // first page of seven.
        Backend.drag(activity, list, 10, 800);
        Backend.drag(activity, list, 10, 200);
        Backend.idleUntil(() -> list.getCount() == 7);
        // Row 1 must start an activity carrying the article URL and share extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.base() + "/page/article/2001", article.getStringExtra("url"));
        assertEquals("寒潮来袭，北方多地气温将下降8℃以上", article.getStringExtra("shareTitle"));
        assertEquals("1", article.getStringExtra("shareType"));
    }

    @Test
    public void recreatedViewsLoadAgainAndRemovedPageLeavesLateAnswer() throws Exception {
        // the first category's list is dropped on the third tab and made again on the way back
        for (int position : new int[]{2, 1}) {
            pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first tab's list view was made again, so it loads its first page anew.
        ListView list = tab(0).findViewById(R.id.id_stickynavlayout_innerscrollview);
        Backend.idleUntil(() -> list.getCount() == 7);

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment news = fm.getFragments().get(1);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Intent date = new Intent("com.chaxun.updatedate");
        // Detaching destroys the fragment's view; no location listener and no receiver for the
        // date update action may stay registered.
        fm.beginTransaction().detach(news).commitNow();
        assertEquals(0, shadowOf(lm).getRequestLocationUpdateListeners().size());
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(date).size());
        // Attaching makes a new view, which must register exactly one listener and one receiver,
        // not one more each time.
        fm.beginTransaction().attach(news).commitNow();
        // The old pager field belongs to the destroyed view, so the new view's pager is read here.
        ViewPager again = news.getView().findViewById(R.id.vp_news);
        Backend.idleUntil(() -> again.getAdapter() != null);
        assertEquals(1, shadowOf(lm).getRequestLocationUpdateListeners().size());
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(date).size());

        // the page is left before the answers to a new view's requests are handled
        fm.beginTransaction().detach(news).commitNow();
        fm.beginTransaction().attach(news).commitNow();
        // Real time passes so the answers to the new view's requests arrive before the fragment is
        // removed.
        Thread.sleep(500);
        fm.beginTransaction().remove(news).commitNow();
        // Running the queued callbacks after removal must not throw, which is all this part
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedLoadShowsFailureViewAndTapRetries() {
        // Port 1 on localhost refuses connections, so the second category's load fails.
        TopicNetWork.HOST = "http://127.0.0.1:1";
        View life = tab(1);
        Backend.idleUntil(() -> life.findViewById(R.id.tv_failed).getVisibility() == View.VISIBLE);
        // HOST is static and read again on retry, so it is set back before the tap.
        TopicNetWork.HOST = server.base();
        // Tapping the page must retry the load.
        life.performClick();
        ListView list = life.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The second category has five items.
        Backend.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 5);
        assertEquals(View.INVISIBLE, life.findViewById(R.id.tv_failed).getVisibility());
    }

    @Test
    public void webTabShowsErrorAndTapRetries() {
        View h5 = tab(2);
        // The WebView's client callbacks are called by hand below, in the order a failed load
        // produces them.
        WebView web = h5.findViewById(R.id.wv_itemNews);
        String url = server.base() + "/page/channel/3";
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the WebView's own error page
        client.onPageFinished(web, url);
        // The error seen before the page finished must leave the failure view shown.
        assertEquals(View.VISIBLE, h5.findViewById(R.id.tv_failed).getVisibility());
        // A tap hides the failure view and shows the progress bar while the page loads again.
        h5.performClick();
        assertEquals(View.INVISIBLE, h5.findViewById(R.id.tv_failed).getVisibility());
        assertEquals(View.VISIBLE, h5.findViewById(R.id.pb_loading).getVisibility());
        // A load that finishes without an error shows the page and hides the progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, h5.findViewById(R.id.pb_loading).getVisibility());
    }
}
