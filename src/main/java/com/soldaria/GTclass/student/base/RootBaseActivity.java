package com.soldaria.GTclass.student.base;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the student screens. A screen assigns viewHandler; OkhttpUtil delivers its replies to
 * whatever handler is set here at the moment a reply arrives.
 */
public class RootBaseActivity extends AppCompatActivity {

    /** Receives the replies of OkhttpUtil (what = ok, what+1 = server error, what+2 = network error). */
    public Handler viewHandler;

    /** Name of the file the live classroom shows in its web view. */
    public String webFileName;
}
