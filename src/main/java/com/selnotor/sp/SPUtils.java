/*
 * Static helpers that store and read strings, ints and booleans in one private SharedPreferences
 * file, named by AppConstant.fileName. Each call opens the file from the application instance on
 * first use and caches it in sp. Writes use commit, which finishes before returning. A key must
 * always be read with the same type it was written with.
 */
package com.selnotor.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotor.AppConstant;
import com.selnotor.SysApplication;

public class SPUtils {

    /**
     * Key names for stored entries; a key written with one type and read with another makes
     * SharedPreferences throw ClassCastException.
     */
    public static final String KEY_HOME_PAGE_MORE_ITEMS_UPDATE_TIME = "home_page_more_items_update_time";
    public static final String KEY_PRISONER_SCORE_UPDATE_TIME = "prisoner_score_update_time";
    public static final String KEY_PRISONER_COMMUTATATION_UPDATE_TIME = "prisoner_commutation_update_time";
    public static final String KEY_PRISONER_WORK_UPDATE_TIME = "prisoner_work_update_time";
    public static final String KEY_PRISONER_TREATMENT_UPDATE_TIME = "prisoner_treatment_update_time";
    public static final String KEY_PRISONER_WALLET_UPDATE_TIME = "prisoner_wallet_update_time";
    public static final String KEY_PRISONER_STUDY_UPDATE_TIME = "prisoner_study_update_time";
    public static final String KEY_PRISONER_FAMILY_MEETING_UPDATE_TIME = "prisoner_family_meeting_update_time";
    public static final String KEY_FEEDBACK_ITEMS_UPDATE_TIME = "feedback_items_update_time";
    /**
     * Null until the first get or put, then reused for every later call.
     */
    private static SharedPreferences sp;

    public static void put(String key, String value) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        // commit writes on the calling thread before returning, and its boolean result is not
        // checked.
        sp.edit().putString(key, value).commit();
    }

    public static String get(String key, String defValue) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        // Returns defValue when the key has never been stored.
        return sp.getString(key, defValue);
    }

    public static void put(String key, int value) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).commit();
    }

    public static int get(String key, int defValue) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defValue);
    }

    public static void put(String key, boolean value) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean get(String key, boolean defValue) {
        if (sp == null) {
            sp = SysApplication.getInstance().getSharedPreferences(AppConstant.fileName, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }
}
