/*
 * Robolectric tests of the home fragment's data, checked against the backend process. They cover
 * the location label's progress, failure and retry, and the weather for a cached location. They
 * also check the state kept across recreation and the banner pager, which shows stored history
 * before the server's list. The remaining cases cover banner taps and the last-minute tile. Each
 * test starts MainActivity through Backend.start, which clears the location cache, and uses
 * waitFor with real sleeps because answers arrive over HTTP. Banner history persists between tests
 * through HomeRecommendData.saveHistory and loadHistory, so tests that depend on it write it
 * first.
 */
package com.lantalio.atom.gloryhome;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult.HomeRecommendData;
import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult.HomeRecommendItem;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButton;
import com.lantalio.atom.gloryhome.view.TabIndicator;
import com.lantalio.patch.view.IndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static com.lantalio.atom.gloryhome.Backend.field;
import static com.lantalio.atom.gloryhome.Backend.fix;
import static com.lantalio.atom.gloryhome.Backend.home;
import static com.lantalio.atom.gloryhome.Backend.launcher;
import static com.lantalio.atom.gloryhome.Backend.start;
import static com.lantalio.atom.gloryhome.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home fragment's data from the backend: location label, weather, banners, last-minute tile. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    /**
     * The label expected once the server answers for coordinates 39.93, 116.45, which the tests
     * use throughout.
     */
    static final String BEIJING = "北京市东北方向4.6公里";

    @Before
    public void backend() throws Exception {
        // Reuses a running process, so only the first test waits for server startup.
        Backend.start();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.location_name)).getText().toString();
    }

    @Test
    public void locationLabelLocatesThenShowsTheServersAddress() throws Exception {
        MainActivity activity = start(launcher());
        assertEquals("正在定位", label(activity));
        // After one second of looper time the label is expected to gain a trailing dot while
        // locating continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("正在定位.", label(activity));
        fix(39.93, 116.45);
        waitFor(() -> label(activity).equals(BEIJING));
    }

    @Test
    public void refusedLocationFailsAndATapLocatesAgain() throws Exception {
        MainActivity activity = start(launcher());
        // Coordinates 0, 0 are expected to end in the failure label that offers a tap to retry.
        fix(0, 0);
        waitFor(() -> label(activity).equals("定位失败,点击重试"));
        activity.findViewById(R.id.location_name).performClick();
        assertEquals("正在定位", label(activity));
        fix(39.93, 116.45);
        waitFor(() -> label(activity).equals(BEIJING));
    }

    @Test
    public void weatherOfTheCachedLocationShowsTemperatureAndIcon() throws Exception {
        fix(39.93, 116.45); // before the start: the device's last known location
        MainActivity activity = start(launcher());
        ImageView icon = activity.findViewById(R.id.icon_weather);
        waitFor(() -> icon.getDrawable() != null);
        assertEquals("-2℃", ((TextView) activity.findViewById(R.id.tv_temprature)).getText().toString());
    }

    @Test
    public void recreationKeepsAddressAndWeatherWithoutAsking() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher());
        // Called only to clear the location cache; the activity under test is the controller built
        // above, whose setup runs after this.
        start(launcher()); // clears the location cache
        controller.setup();
        fix(39.93, 116.45);
        TextView temperature = controller.get().findViewById(R.id.tv_temprature);
        waitFor(() -> label(controller.get()).equals(BEIJING) && temperature.getText().length() > 0);
        // With the backend stopped, the values checked after recreate can only come from saved
        // state, not from a new request.
        Backend.stop();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BEIJING, label(controller.get()));
        // Tab 2 is home, and exactly one fragment must exist, so recreation restores the home
        // fragment rather than adding a second one.
        assertEquals(2, ((TabIndicator) controller.get().findViewById(R.id.tab_indicator)).getCurrentTab());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("-2℃", ((TextView) controller.get().findViewById(R.id.tv_temprature)).getText().toString());
    }

    /**
     * Each end time becomes one item with id h0, h1 and so on, numbered by the list size. Its
     * image URL points at port 1, so no image can load.
     */
    private static void saveHistory(String... endTimes) {
        HomeRecommendData history = new HomeRecommendData();
        for (String endTime : endTimes) {
            HomeRecommendItem item = new HomeRecommendItem();
            item.id = "h" + history.recList.size();
            item.imgUrl = "http://127.0.0.1:1/none.png";
            item.toUrl = "http://hotel.travel.example/history";
            item.endTime = endTime;
            history.recList.add(item);
        }
        history.saveHistory();
    }

    private static List<String> ids(List<HomeRecommendItem> items) {
        return items.stream().map(i -> i.id).collect(Collectors.toList());
    }

    @Test
    public void bannersShowHistoryThenTheSavedServerListAndAdvanceUntilDragged() throws Exception {
        // A far-future end time keeps the stored item unexpired.
        saveHistory("2099-01-01 00:00:00");
        // Only create and start run here, so the pager shows the stored history; postCreate,
        // resume and visible come after this check and trigger the request.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).create().start();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount()); // the stored history, before any answer
        controller.postCreate(null).resume().visible();
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // The server's list replaces the stored history in the backend's order, here ids 2, 1 and
        // 4.
        assertEquals(List.of("2", "1", "4"), ids(HomeRecommendData.loadHistory().recList));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.imgHome).getVisibility());
        IndicatorView indicator = controller.get().findViewById(R.id.indicator);
        assertEquals(3, (int) field(IndicatorView.class, indicator, "count"));
        // Each 4 seconds of looper time is expected to advance one page, wrapping from the last
        // page (2) back to 0.
        for (int page : new int[] {1, 2, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, (int) field(IndicatorView.class, indicator, "position"));
        }
        long now = SystemClock.uptimeMillis();
        // A down at x=300 followed by moves to 250 and 200 is a leftward drag with no up event.
        // Twelve seconds later, three advance periods, the page must still be 0, so dragging stops
        // the automatic advance.
        for (int[] at : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 200}}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, at[0], at[1], 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void emptyServerListShowsThePlaceholder() throws Exception {
        Backend.stop();
        // A data directory whose banner list is empty; the earlier stop is required because start
        // keeps any live process.
        Backend.start("src/test/resources/backend-empty");
        try {
            saveHistory("2099-01-01 00:00:00");
            MainActivity activity = start(launcher());
            ViewPager pager = activity.findViewById(R.id.pager);
            // The empty answer must erase the saved history too.
            waitFor(() -> HomeRecommendData.loadHistory().recList.isEmpty());
            assertEquals(0, pager.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imgHome).getVisibility());
        } finally {
            // Stopping here makes the next test's @Before start the default data again.
            Backend.stop();
        }
    }

    @Test
    public void serverDownDropsHistoryShowsPlaceholderAndResumeAsksAgain() throws Exception {
        saveHistory("2099-01-01 00:00:00");
        // With the server down, the failed request must drop the stored history and show the
        // placeholder.
        Backend.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 0);
        assertTrue(HomeRecommendData.loadHistory().recList.isEmpty());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.imgHome).getVisibility());
        Backend.start();
        // Pause then resume must send the banner request again, now answered by the restarted
        // server.
        controller.pause().resume();
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.imgHome).getVisibility());
    }

    private static BannerImageFragment shownBanner(MainActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Waits for all three banners and at least one attached child fragment, then returns the
        // fragment whose item has position 1.
        waitFor(() -> pager.getAdapter().getCount() == 3 && home(activity).getChildFragmentManager().getFragments().size() > 0);
        for (Fragment f : home(activity).getChildFragmentManager().getFragments()) {
            HomeRecommendItem item = field(BannerImageFragment.class, f, "mImg");
            if (item.position == 1) return (BannerImageFragment) f;
        }
        throw new AssertionError("no first banner");
    }

    @Test
    public void bannerLoadsItsImageAndATapOpensItsLinkWithStatisticAndUeLog() throws Exception {
        MainActivity activity = start(launcher());
        BannerImageFragment banner = shownBanner(activity);
        ImageView loading = banner.getView().findViewById(R.id.loading);
        assertEquals(5, ((AnimationDrawable) loading.getDrawable()).getNumberOfFrames());
        waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) banner.getView().findViewById(R.id.imageview)).getDrawable());
        banner.getView().findViewById(R.id.imageview).performClick();
        // The tap must open the item's link, with id 2 in the query.
        assertEquals("http://hotel.travel.example/promo?id=2", shadowOf(activity).getNextStartedActivity().getDataString());
        // UELog logs through QLog.d under tag UELog as package/page: event, so page MainActivity
        // and event Banner_2_1 produce a message ending in MainActivity: Banner_2_1.
        assertTrue(ShadowLog.getLogsForTag("UELog").stream().anyMatch(l -> l.msg.endsWith("MainActivity: Banner_2_1")));
        // The backend must receive statistic type 204 whose content is the item id as JSON.
        waitFor(() -> !Backend.statistics(204).isEmpty());
        assertEquals("{\"id\":\"2\"}", Backend.statistics(204).get(0).getString("content"));
    }

    @Test
    public void expiredBannerTapReloadsBannersInstead() throws Exception {
        MainActivity activity = start(launcher());
        BannerImageFragment banner = shownBanner(activity);
        ((HomeRecommendItem) field(BannerImageFragment.class, banner, "mImg")).endTime = "2020-01-01 00:00:00";
        ViewPager pager = activity.findViewById(R.id.pager);
        // Kept so that the test can detect the tap replacing the adapter with a newly loaded one.
        Object shown = pager.getAdapter();
        banner.getView().findViewById(R.id.imageview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> pager.getAdapter() != shown);
        assertEquals(3, pager.getAdapter().getCount());
    }

    private static String lastMinStatus() {
        // lmStatus is static, hence the null target.
        return field(LocalifeHomeMenuButton.class, null, "lmStatus");
    }

    @Test
    public void lastMinuteTileShowsLoadingThenTheServersNotice() throws Exception {
        // Asks the backend directly for the last-minute answer, so the test expects whatever
        // notice its data holds.
        HttpURLConnection direct = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + Backend.port + "/lastmintime").openConnection();
        direct.setDoOutput(true);
        try (OutputStream out = direct.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        String notice;
        try (InputStream in = direct.getInputStream()) {
            notice = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("notice");
        }
        MainActivity activity = start(launcher());
        home(activity).requestLmTime();
        // Right after the request the tile shows the loading text, which becomes the notice once
        // the answer arrives.
        assertEquals("加载中...", lastMinStatus());
        waitFor(() -> lastMinStatus().equals(notice));
    }

    @Test
    public void lastMinuteNetworkErrorAlertsOnlyForARequestTheUserStarted() throws Exception {
        Backend.stop();
        MainActivity activity = start(launcher());
        // The automatic request at startup falls back to the default title.
        waitFor(() -> lastMinStatus().equals("限时抢购"));
        // A short real sleep and an idle give a late alert the chance to appear before the test
        // asserts that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A request the user started must raise the network error alert.
        home(activity).requestLmTime();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("无法访问，请检查您的网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
