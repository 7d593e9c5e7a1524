package com.soldaria.GTclass.student.util;

import android.content.Context;

import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;

/**
 * The login session (userId, loginSignId, accountId, ...). Same preferences file and API as the
 * teacher side's TSharedPrenfenceUtil (puts are written by commit()), plus clearData(), which
 * empties the file at once; puts made after it are kept by the next commit().
 */
public class SharedPrenfenceUtil extends TSharedPrenfenceUtil {

    private final Context context;

    public SharedPrenfenceUtil(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    public void clearData() {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
