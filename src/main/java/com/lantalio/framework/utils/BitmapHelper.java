package com.lantalio.framework.utils;

import com.lantalio.core.basectx.application.QApplication;

/**
 * Size conversions for this screen: dp to px, and design sizes given in iPhone pixels (two to a
 * dp) to px.
 */
public class BitmapHelper {

    private static float density() {
        return QApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dip) {
        return Math.round(dip2pxF(dip));
    }

    public static float dip2pxF(float dip) {
        return dip * density();
    }

    public static int iPXToPX(int iPx) {
        return Math.round(iPXToPXF(iPx));
    }

    public static float iPXToPXF(int iPx) {
        return iPx * density() / 2;
    }
}
