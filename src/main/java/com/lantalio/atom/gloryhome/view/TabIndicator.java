/*
 * A horizontal bar of tab views that share its width equally. addIndicator gives each child a
 * click listener bound to its index at the time it was added. A click goes through setCurrentTab,
 * which consults BeforeTabChangeListener. select skips that check, marks the chosen child selected
 * and reports to OnTabChangeListener. currentTab is -1 until something is selected.
 */
package com.lantalio.atom.gloryhome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab bar: one indicator per tab, in the order added. A tap on a tab, like setCurrentTab,
 * asks the BeforeTabChangeListener first and selects the tab only when it agrees.
 */
public class TabIndicator extends LinearLayout {

    public interface BeforeTabChangeListener {
        boolean beforeTabChange(int position);
    }

    public interface IndicatorFactory {
        IndicatorView createIndicatorView(Context context, int position);
    }

    /** A tab's view; it must be a View. */
    public interface IndicatorView {
        void setIndicator(String title, int iconId, int viewId);
    }

    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }

    private BeforeTabChangeListener beforeTabChangeListener;
    private OnTabChangeListener onTabChangeListener;
    private int currentTab = -1;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setBeforeTabChangeListener(BeforeTabChangeListener listener) {
        beforeTabChangeListener = listener;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addIndicator(IndicatorView indicator) {
        // The position is the child count before adding, so children must be added only here and
        // in order for clicks and select to agree on indices.
        final int position = getChildCount();
        View view = (View) indicator;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(position);
            }
        });
        // Width 0 with weight 1 splits the bar evenly among all indicators.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCurrentTab(int position) {
        // With no listener the change always goes through. A false answer leaves the selection and
        // currentTab unchanged.
        if (beforeTabChangeListener == null || beforeTabChangeListener.beforeTabChange(position)) {
            select(position);
        }
    }

    /** Selects the tab without asking. */
    public void select(int position) {
        // No range check: a position with no child, such as -1, selects no child but is still
        // stored and reported. Selecting the current tab again reports it again.
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(position);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
