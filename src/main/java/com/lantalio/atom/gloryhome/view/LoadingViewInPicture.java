/*
 * ImageView that runs its drawable's frame animation only while attached to a window: attaching
 * starts an AnimationDrawable after a 100 ms delay, and detaching stops it. Any other drawable, or
 * none, is left alone. Throwables raised inside either try block are caught and printed rather
 * than propagated.
 */
package com.lantalio.atom.gloryhome.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lantalio.tools.log.QLog;

public class LoadingViewInPicture extends ImageView {

    public LoadingViewInPicture(Context context) {
        // Both shorter constructors delegate to the three-argument one, using null attributes and
        // defStyle 0 as defaults.
        this(context, null);
    }

    public LoadingViewInPicture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingViewInPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        QLog.d("LoadingViewInPicture", "onAttachedToWindow");
        try {
            Drawable d = getDrawable();
            if (d != null && d instanceof AnimationDrawable) {
                final AnimationDrawable animationDrawable = (AnimationDrawable) d;
                // start runs later through the view's message queue on the captured
                // animationDrawable, so a drawable swapped in during the 100 ms is not the one
                // started.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                }, 100);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QLog.d("LoadingViewInPicture", "onDetachedFromWindow");
        try {
            Drawable d = getDrawable();
            if (d != null && d instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) d;
                animationDrawable.stop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
