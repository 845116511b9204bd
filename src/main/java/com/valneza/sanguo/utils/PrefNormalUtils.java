/*
 * Keeps int settings in the private pref_normal preferences through one lazily made shared
 * instance; the tests read a game package's stored version here by its package name.
 */
package com.valneza.sanguo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefNormalUtils {

    private static PrefNormalUtils sInstance;
    private final SharedPreferences mPreferences;

    private PrefNormalUtils(Context context) {
        mPreferences = context.getSharedPreferences("pref_normal", Context.MODE_PRIVATE);
    }

    public static PrefNormalUtils getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context rather than the caller's, so a passed Activity is not
            // kept alive by the static instance.
            sInstance = new PrefNormalUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // commit writes to disk before returning, blocking the calling thread.
        mPreferences.edit().putInt(key, value).commit();
    }

}
