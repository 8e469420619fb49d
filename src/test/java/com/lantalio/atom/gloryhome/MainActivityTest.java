/*
 * Robolectric tests of MainActivity with the backend process running. The first checks the
 * five-tab bar with home selected and its tiles laid out and drawable. Others check that non-home
 * tabs and intent_to extras launch their pages while the bar stays on home, and that a blinkfeed
 * launch sends statistic 208. The rest cover back-press handling, the user-center icon's four
 * states and the warning for the always-finish-activities setting. Launched pages are checked
 * through the intents Robolectric records, not by starting them.
 */
package com.lantalio.atom.gloryhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.atom.gloryhome.utils.HomeMainConstants.INTENT_TO;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButton;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButtonTop;
import com.lantalio.atom.gloryhome.view.TabIndicator;
import com.lantalio.patch.util.DataUtils;
import com.lantalio.patch.util.UCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lantalio.atom.gloryhome.Backend.launcher;
import static com.lantalio.atom.gloryhome.Backend.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main activity: start, tab bar, launch intents, back, the user-center icon, the settings warning. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tiles expected to be LocalifeHomeMenuButton; each must have a laid-out size and draw without
     * error.
     */
    static final int[] BIG_TILES = {R.id.mod_car, R.id.mod_lastmin, R.id.mod_nearby, R.id.mod_ut, R.id.mod_holiday,
            R.id.mod_lvtu, R.id.mod_visa, R.id.mod_flight, R.id.mod_groupbuy, R.id.mod_hotel, R.id.mod_sight, R.id.mod_railway};
    /**
     * Tiles expected to be LocalifeHomeMenuButtonTop, checked the same way.
     */
    static final int[] SMALL_TILES = {R.id.mod_life_food, R.id.mod_life_ktv, R.id.mod_life_feet, R.id.mod_life_movie,
            R.id.mod_life_hotel, R.id.mod_life_sight, R.id.mod_life_taxi, R.id.mod_life_more};
    /**
     * Page URIs that tabs and intent_to targets are expected to open; three order targets share
     * ORDER.
     */
    static final String ORDER = "http://mob.order.travel.example", UC = "http://mob.uc.travel.example",
            FAVOR = "http://mob.collect.travel.example";

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void launcherStartShowsFiveTabsAndTheHomeTiles() throws Exception {
        MainActivity activity = start(launcher());
        TabIndicator tabs = activity.findViewById(R.id.tab_indicator);
        String[] titles = {"订单", "身边", "首页", "我的", "收藏"};
        int[] icons = {R.id.mod_order, R.id.atom_alexhome_mod_nearby, R.id.mod_main, R.id.mod_usercenter, R.id.mod_favor};
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
            assertTrue(tabs.getChildAt(i).findViewById(icons[i]) instanceof ImageView);
            // At launch only the home tab, index 2, is selected.
            assertEquals(i == 2, tabs.getChildAt(i).isSelected());
        }
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home instanceof LocalifeMainFragment && home.isVisible());
        // One scratch canvas is reused for every tile; drawing checks that resources load, not the
        // resulting pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
        for (int id : BIG_TILES) assertTile(home.getView().findViewById(id), LocalifeHomeMenuButton.class, canvas);
        for (int id : SMALL_TILES) assertTile(home.getView().findViewById(id), LocalifeHomeMenuButtonTop.class, canvas);
    }

    private static void assertTile(View tile, Class<?> type, Canvas canvas) {
        assertTrue(type.isInstance(tile));
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
        tile.draw(canvas); // icon, texts and labels: fails without its bitmaps
    }

    @Test
    public void tabsOtherThanHomeOpenTheirPagesAndKeepTheTab() throws Exception {
        MainActivity activity = start(launcher());
        TabIndicator tabs = activity.findViewById(R.id.tab_indicator);
        // Indexed by tab: index 1, nearby, is checked as a view intent instead, and index 2, home,
        // is never clicked in the loop.
        String[] uris = {ORDER, null, null, UC, FAVOR};
        for (int i : new int[] {0, 1, 3, 4}) {
            tabs.getChildAt(i).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            if (i == 1) {
                assertEquals(Intent.ACTION_VIEW, sent.getAction());
                assertEquals("http://life.travel.example/wise/index?input=3", sent.getDataString());
            } else {
                assertEquals(Uri.parse(uris[i]), sent.getData());
                // These pages must be sent to this app's own package.
                assertEquals(activity.getPackageName(), sent.getPackage());
            }
            // After each launch the bar stays on home.
            assertEquals(2, tabs.getCurrentTab());
        }
        tabs.getChildAt(2).performClick();
        // Clicking home starts nothing and leaves the home fragment visible.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("首页").isVisible());
    }

    @Test
    public void intentToAsksForItsTabAtLaunchAndLater() throws Exception {
        Object[][] cases = {{INTENT_TO.USER_CENTER, UC}, {INTENT_TO.FAVOR, FAVOR}, {INTENT_TO.ORDER, ORDER},
                {INTENT_TO.HOTEL_ORDER_LIST, ORDER}, {INTENT_TO.GROUPBUY_ORDER_LIST, ORDER}, {INTENT_TO.HOME, null}};
        for (Object[] c : cases) {
            // Each case starts a fresh activity. The cast to INTENT_TO makes putExtra pick its
            // Serializable overload, since there is none for Object.
            MainActivity activity = start(new Intent().putExtra("intent_to", (INTENT_TO) c[0]));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // A null expectation, as for HOME, means no activity was started; the case name labels
            // a failure.
            assertEquals(c[0].toString(), c[1], sent == null ? null : sent.getDataString());
            assertEquals(2, ((TabIndicator) activity.findViewById(R.id.tab_indicator)).getCurrentTab());
        }
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // A running activity must also react to a new intent; the idle lets posted work launch the
        // page.
        running.newIntent(new Intent().putExtra("intent_to", INTENT_TO.FAVOR));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FAVOR, shadowOf(running.get()).getNextStartedActivity().getDataString());
        // the local-life home target takes the tab its preference names: here nearby, the local-life page
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putInt("switchLocalLifeCloseFlag", 1).commit();
        running.newIntent(new Intent().putExtra("intent_to", INTENT_TO.LOCAL_LIFE_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://life.travel.example/wise/index?input=3", shadowOf(running.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void blinkfeedDataSendsStatistic208AndNoQuitConfirmGivesPlainBack() throws Exception {
        // A unique id per run tells this run's statistic apart from ones the same backend already
        // holds.
        String id = "feed-" + System.nanoTime();
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://home/news.blinkfeed"))
                .putExtra("id", id).putExtra("noQuitConfirm", true));
        Backend.waitFor(() -> Backend.statistics(208).stream().anyMatch(s -> s.getString("content").equals("{\"id\":\"" + id + "\"}")));
        // With noQuitConfirm set, a single back finishes with no toast.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws Exception {
        MainActivity activity = start(launcher());
        activity.onBackPressed();
        assertEquals("再按一次退出旅行", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.1 s is beyond the two-second window, so the next back counts as a first press again
        // and shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed(); // the count started over
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1.5 s is within the window, so this back quits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userCenterIconShowsUnreadCountAndLogin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        ImageView icon = controller.get().findViewById(R.id.mod_usercenter);
        // Unread count and login state select one of four icons: a count of 3 selects a some
        // variant, and a non-empty user name selects a login variant.
        Object[][] cases = {{0, false, R.drawable.localife_icon_uc}, {3, false, R.drawable.localife_icon_uc_some},
                {0, true, R.drawable.localife_icon_uc_login}, {3, true, R.drawable.localife_icon_uc_login_some}};
        for (Object[] c : cases) {
            RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                    .edit().putInt("push_msg_not_read_count", (Integer) c[0]).commit();
            // The user name is empty in the logged-out cases; the uuid is the same in every case.
            DataUtils.putPreferences(UCUtils.KEY_USERNAME, (Boolean) c[1] ? "alice" : "");
            DataUtils.putPreferences(UCUtils.KEY_UUID, "uuid-1");
            // Pause and resume make the activity pick up the changed preferences.
            controller.pause().resume();
            // Compares the resource the icon's drawable was created from.
            assertEquals((int) c[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void dontKeepActivitiesWarnsAndOpensDeveloperSettings() throws Exception {
        // A first start with the default setting must show no dialog.
        start(launcher());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With always-finish-activities set to 1, the next start must warn.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 1);
        MainActivity activity = start(launcher());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("“不保留活动”选项设置", shadowOf(dialog).getTitle().toString());
        // The positive button must open developer settings, identified by the intent action
        // string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
