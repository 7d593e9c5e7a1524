package com.soldaria.GTclass.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preference file "GTclass". Login stores the profile there through
 * student.util.SharedPrenfenceUtil, which uses the same file, so the teacher screens read the
 * same keys (userId, loginSignId, userName, ...). Values given to putStringValue are saved by
 * commit().
 */
public class TSharedPrenfenceUtil {
    public static final String FILE_NAME = "GTclass";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public TSharedPrenfenceUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        editor.putString(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
