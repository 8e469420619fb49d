package com.lantalio.patch.util;

import com.lantalio.tools.DateTimeUtils;

import java.util.Calendar;

public class BusinessUtils {

    /** True from midnight to 6:00, when tonight's stay still counts as yesterday's. */
    public static boolean isDawn() {
        return DateTimeUtils.getCurrentDateTime().get(Calendar.HOUR_OF_DAY) < 6;
    }
}
