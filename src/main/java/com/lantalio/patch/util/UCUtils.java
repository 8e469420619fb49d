package com.lantalio.patch.util;

import android.text.TextUtils;

/**
 * The logged-in user, as the user-center part stores it in the preferences.
 */
public class UCUtils {

    public static final String KEY_USERNAME = "uc_username";
    public static final String KEY_UUID = "uc_uuid";
    public static final String KEY_USERID = "uc_userid";

    private static final UCUtils INSTANCE = new UCUtils();

    public static UCUtils getInstance() {
        return INSTANCE;
    }

    /** Logged in when a user name and a uuid are stored. */
    public boolean userValidate() {
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getUuid());
    }

    public String getUsername() {
        return (String) DataUtils.getPreferences(KEY_USERNAME, "");
    }

    public String getUuid() {
        return (String) DataUtils.getPreferences(KEY_UUID, "");
    }

    public String getUserid() {
        return (String) DataUtils.getPreferences(KEY_USERID, "");
    }
}
