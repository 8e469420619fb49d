/*
 * Links a TabIndicator to a fragment container. Subclasses call addTab, which records a tag, a
 * fragment class and arguments in three parallel lists and adds an indicator view from
 * indicatorFactory(). Each selection on the bar reaches showTab, which hides the other tabs'
 * fragments and shows or creates the chosen one. onContentChanged, triggered by setContentView
 * with a layout holding R.id.tab_indicator, must run before addTab, because both use tabIndicator.
 * myBundle and the selected position are saved with the activity's state and restored on
 * recreation.
 */
package com.lantalio.atom.gloryhome.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.atom.gloryhome.R;
import com.lantalio.atom.gloryhome.view.TabIndicator;
import com.lantalio.core.basectx.SchemeDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity with a tab bar (R.id.tab_indicator) over a container (R.id.fl_container) that shows
 * the fragment of the selected tab. The tab tagged genDefaultTag() is selected at start.
 */
public abstract class BaseTabActivity extends FragmentActivity {

    /**
     * Keys under which onSaveInstanceState stores myBundle and the selected position for onCreate
     * and onRestoreInstanceState to read back.
     */
    private static final String KEY_MY_BUNDLE = "myBundle";
    private static final String KEY_CURRENT_TAB = "currentTab";

    protected Bundle myBundle;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected TabIndicator tabIndicator;

    /**
     * Parallel lists indexed by tab position: entry i of each list belongs to the i-th addTab
     * call, which is also the indicator's child index.
     */
    private final List<String> tabTags = new ArrayList<String>();
    private final List<Class<? extends Fragment>> tabFragments = new ArrayList<Class<? extends Fragment>>();
    private final List<Bundle> tabArgs = new ArrayList<Bundle>();

    public abstract String genDefaultTag();

    protected abstract TabIndicator.IndicatorFactory indicatorFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity takes the bundle it saved rather than the intent extras, so edits
        // to myBundle persist. With neither, an empty bundle keeps myBundle non-null.
        myBundle = savedInstanceState != null ? savedInstanceState.getBundle(KEY_MY_BUNDLE) : getIntent().getExtras();
        if (myBundle == null) {
            myBundle = new Bundle();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs inside setContentView, so the layout must contain R.id.tab_indicator. Every
        // selection from the bar is routed to showTab.
        tabIndicator = findViewById(R.id.tab_indicator);
        tabIndicator.setOnTabChangeListener(new TabIndicator.OnTabChangeListener() {
            @Override
            public void onTabChanged(int position) {
                showTab(position);
            }
        });
    }

    /**
     * Adds a tab whose icon view gets viewId; a tab with a fragment class shows that fragment when
     * selected.
     */
    protected void addTab(String tag, String title, int iconId, int viewId, Class<? extends Fragment> fragmentClass,
            Bundle args) {
        // The position is the list size before adding, e.g. the third addTab gets 2. That equals
        // the indicator's child index, because addIndicator also counts children before adding.
        int position = tabTags.size();
        tabTags.add(tag);
        tabFragments.add(fragmentClass);
        tabArgs.add(args);
        TabIndicator.IndicatorView indicator = indicatorFactory().createIndicatorView(this, position);
        indicator.setIndicator(title, iconId, viewId);
        tabIndicator.addIndicator(indicator);
        // tag must be non-null. The default tab is selected without asking
        // BeforeTabChangeListener, and select's onTabChanged adds its fragment at once.
        if (tag.equals(genDefaultTag())) {
            tabIndicator.select(position);
        }
    }

    /**
     * Asks for the tab as a tap does. It runs once the tab bar is on screen, so a tab asked for
     * while the activity is being created also meets the BeforeTabChangeListener set after it.
     */
    public void setCurrentTab(final int position) {
        tabIndicator.post(new Runnable() {
            @Override
            public void run() {
                tabIndicator.setCurrentTab(position);
            }
        });
    }

    private void showTab(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // One transaction for all tabs. Other tabs' fragments are hidden, not removed, so they
        // keep their state. The chosen one is shown if the manager already holds it under its tag,
        // which also covers fragments restored after recreation. Otherwise it is created from its
        // class and args. A tab with a null fragment class adds nothing, so selecting it only
        // hides the others.
        for (int i = 0; i < tabTags.size(); i++) {
            Fragment fragment = fm.findFragmentByTag(tabTags.get(i));
            if (i != position) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment != null) {
                transaction.show(fragment);
            } else if (tabFragments.get(i) != null) {
                transaction.add(R.id.fl_container, Fragment.instantiate(this, tabFragments.get(i).getName(), tabArgs.get(i)),
                        tabTags.get(i));
            }
        }
        // Lets the transaction commit even after the activity's state has been saved, at the cost
        // of that change being absent from the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_MY_BUNDLE, myBundle);
        // Saved as -1 when no tab has been selected yet.
        outState.putInt(KEY_CURRENT_TAB, tabIndicator.getCurrentTab());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reselects without asking BeforeTabChangeListener. A saved -1 selects no child, and
        // showTab then hides every tab's fragment.
        tabIndicator.select(savedInstanceState.getInt(KEY_CURRENT_TAB));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void quitApp() {
        finish();
    }

    public void qOpenWebView(String url) {
        // SchemeDispatcher opens the url with an ACTION_VIEW intent.
        SchemeDispatcher.sendScheme(this, url);
    }

    /**
     * A tab made from a layout holding an ImageView @android:id/icon and a TextView
     * @android:id/title; the icon takes the tab's view id.
     */
    public static class ActivityIndicator extends LinearLayout implements TabIndicator.IndicatorView {

        /**
         * Inflates layoutId into this vertical, centered layout. The layout must supply the icon
         * and title views that setIndicator looks up.
         */
        public ActivityIndicator(Context context, int layoutId) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }

        @Override
        public void setIndicator(String title, int iconId, int viewId) {
            ImageView icon = findViewById(android.R.id.icon);
            icon.setImageResource(iconId);
            // After this the icon is found by viewId, not android.R.id.icon, so setIndicator
            // relies on being called once per view.
            icon.setId(viewId);
            ((TextView) findViewById(android.R.id.title)).setText(title);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The selected tab gets the fixed background color. Others get 0, a transparent
            // background.
            setBackgroundColor(selected ? 0xffd8f0f3 : 0);
        }
    }
}
