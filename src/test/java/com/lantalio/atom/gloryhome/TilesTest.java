package com.lantalio.atom.gloryhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.gloryhome.utils.Base64;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButton;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButtonTop;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.patch.util.DataUtils;
import com.lantalio.patch.util.UCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import qunar.lego.utils.Goblin;

import static com.lantalio.atom.gloryhome.Backend.field;
import static com.lantalio.atom.gloryhome.Backend.fix;
import static com.lantalio.atom.gloryhome.Backend.home;
import static com.lantalio.atom.gloryhome.Backend.launcher;
import static com.lantalio.atom.gloryhome.Backend.start;
import static com.lantalio.atom.gloryhome.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tiles as a user taps them, the nearby-hotels search and the debug-settings icon. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {
    static final String LIFE = "http://life.travel.example";

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** Down, then up inside the tile; a second tap on one tile waits out the repeat guard. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
    }

    /** The started page without scheme and registrable domain: "hotel/lastminList". */
    private static String page(MainActivity activity) {
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        String host = uri.getHost();
        host = host.substring(0, host.lastIndexOf('.', host.lastIndexOf('.') - 1));
        return host + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
    }

    private static String uparam() {
        String plain = "gid=gid-local&&uid=uid-local&&sid=sid-local&&qname=" + UCUtils.getInstance().getUsername() + "&&b7d";
        return "*" + Base64.encode(Goblin.eg(plain.getBytes()));
    }

    @Test
    public void everyTileOpensItsPageAndSendsItsStatisticWithCoordinates() throws Exception {
        MainActivity activity = start(launcher());
        String latitude = String.valueOf(39.9 + (System.nanoTime() % 1000) / 100000.0);
        fix(Double.parseDouble(latitude), 116.45);
        shadowOf(Looper.getMainLooper()).idle();
        String local = "&pid=10010&uparam=" + uparam();
        Object[][] tiles = {{R.id.mod_lastmin, "hotel/lastminList", 302},
                {R.id.mod_hotel, "scrimmage/lm?pn=com.lantalio.atom.hotel", 301}, {R.id.mod_car, "car/?from=34", 305},
                {R.id.mod_holiday, "touch.dujia/", 0}, {R.id.mod_flight, "scrimmage/lm?pn=com.lantalio.atom.flight", 303},
                {R.id.mod_railway, "touch/h5/train/?from=androidClient", 306},
                {R.id.mod_groupbuy, "touch/tuanPayList.jsp?bd_source=androidClient", 304},
                {R.id.mod_sight, "touch/place.jsp?bd_source=androidClient", 307}, {R.id.mod_lvtu, "touch.lvtu", 0},
                {R.id.mod_visa, "touch.dujia/visaChannel", 0}, {R.id.mod_ut, "cheche/?from=33", 309},
                {R.id.mod_life_sight, "touch/place.jsp?bd_source=androidClient", 0}, {R.id.mod_life_taxi, "cheche/?from=33", 309},
                {R.id.mod_nearby, LIFE + "/wise/index?input=3" + local, 0}, {R.id.mod_life_more, LIFE + "/wise/index?input=3" + local, 0},
                {R.id.mod_life_food, LIFE + "/wise/rd?f=%2Fwise%2FgetDetails&type=AA" + local, 0},
                {R.id.mod_life_ktv, LIFE + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC102" + local, 0},
                {R.id.mod_life_feet, LIFE + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC100" + local, 0},
                {R.id.mod_life_movie, LIFE + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC103" + local, 0}};
        for (Object[] tile : tiles) {
            tap(activity.findViewById((Integer) tile[0]));
            String expected = (String) tile[1];
            if (expected.startsWith(LIFE)) {
                assertEquals(expected, shadowOf(activity).getNextStartedActivity().getDataString());
            } else {
                String page = page(activity);
                assertTrue(page + " for " + expected, page.equals(expected) || page.startsWith(expected + "."));
            }
            int type = (Integer) tile[2];
            if (type != 0) {
                waitFor(() -> Backend.statistics(type).stream().anyMatch(s -> s.getString("content").contains(latitude)));
            }
        }
    }

    @Test
    public void localLifePageJoinsPidAndUparamWithQuestionMarkOrAmpersand() throws Exception {
        MainActivity activity = start(launcher());
        String anonymous = uparam();
        home(activity).openLocalLifeUrl(LIFE + "/page");
        assertEquals(LIFE + "/page?pid=10010&uparam=" + anonymous, shadowOf(activity).getNextStartedActivity().getDataString());
        DataUtils.putPreferences(UCUtils.KEY_USERNAME, "alice");
        assertNotEquals(anonymous, uparam());
        home(activity).openLocalLifeUrl(LIFE + "/page?a=1");
        assertEquals(LIFE + "/page?a=1&pid=10010&uparam=" + uparam(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tileClicksOnlyOnReleaseInsideTheSlop() throws Exception {
        MainActivity activity = start(launcher());
        View tile = activity.findViewById(R.id.mod_car);
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        assertTrue(field(LocalifeHomeMenuButton.class, tile, "isPressed"));
        touch(tile, MotionEvent.ACTION_MOVE, tile.getWidth() + 200);
        assertFalse(field(LocalifeHomeMenuButton.class, tile, "isPressed"));
        touch(tile, MotionEvent.ACTION_UP, tile.getWidth() + 200);
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        touch(tile, MotionEvent.ACTION_MOVE, tile.getWidth() + 5);
        touch(tile, MotionEvent.ACTION_UP, tile.getWidth() + 5);
        assertEquals("car/?from=34", page(activity));
    }

    @Test
    public void tilesWithoutAKnownIdMeasureAndDrawWithoutAnIcon() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        Context context = RuntimeEnvironment.getApplication();
        for (View tile : new View[] {new LocalifeHomeMenuButton(context), new LocalifeHomeMenuButtonTop(context)}) {
            tile.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            tile.layout(0, 0, tile.getMeasuredWidth(), tile.getMeasuredHeight());
            tile.draw(canvas);
        }
    }

    /** Sets the default time zone so that the local hour now is the given one. */
    private static void setLocalHour(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private static JSONObject hotelSearch(MainActivity activity) {
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/search", uri.getPath());
        return JSON.parseObject(JSON.parseObject(uri.getQueryParameter("param")).getString("HotelListParam"));
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void nearbyHotelsNeedTheAddressAndAskAtDawnWhetherToCheckInADayEarlier() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            MainActivity activity = start(launcher());
            View hotels = activity.findViewById(R.id.mod_life_hotel);
            tap(hotels);
            assertEquals("定位还未完成，请稍候再试", ShadowToast.getTextOfLatestToast());
            fix(0, 0);
            waitFor(() -> ((TextView) activity.findViewById(R.id.location_name)).getText().toString().startsWith("定位失败"));
            tap(hotels);
            assertEquals("定位失败，身边酒店暂不可用", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.location_name).performClick();
            fix(39.93, 116.45);
            waitFor(() -> ((TextView) activity.findViewById(R.id.location_name)).getText().toString().startsWith("北京市"));
            DataUtils.putPreferences(UCUtils.KEY_USERNAME, "alice");
            DataUtils.putPreferences(UCUtils.KEY_UUID, "uuid-1");
            DataUtils.putPreferences(UCUtils.KEY_USERID, "u1");

            setLocalHour(12);
            tap(hotels);
            JSONObject search = hotelSearch(activity);
            assertEquals("北京", search.getString("city"));
            assertEquals(39.93, search.getDoubleValue("latitude"), 1e-9);
            assertEquals("alice", search.getString("userName"));
            assertEquals("u1", search.getString("userId"));
            assertEquals(day(0), search.getString("fromDate"));
            assertEquals(day(1), search.getString("toDate"));

            setLocalHour(3);
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                tap(hotels);
                assertNull(shadowOf(activity).getNextStartedActivity());
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("是否需要在凌晨6:00前入住？\n" + new SimpleDateFormat("注：离店时间为MM月dd日12:00").format(new Date()),
                        shadowOf(dialog).getMessage().toString());
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                search = hotelSearch(activity);
                int back = button == DialogInterface.BUTTON_POSITIVE ? -1 : 0;
                assertEquals(day(back), search.getString("fromDate"));
                assertEquals(day(back + 1), search.getString("toDate"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void debugSettingsIconShowsAndOpensOnlyOutsideARelease() throws Exception {
        MainActivity activity = start(launcher());
        View config = activity.findViewById(R.id.ivConfig);
        assertEquals(View.VISIBLE, config.getVisibility());
        config.performClick();
        assertEquals("scrimmage/lm?pn=com.lantalio.atom.debugsetting", page(activity));
        Properties settings = field(GlobalEnv.class, GlobalEnv.getInstance(), "settings");
        settings.setProperty("release", "true");
        try {
            assertEquals(View.GONE, start(launcher()).findViewById(R.id.ivConfig).getVisibility());
        } finally {
            settings.setProperty("release", "false");
        }
    }
}
