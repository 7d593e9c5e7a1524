package com.soldaria.GTclass.student.util;

import android.Manifest;

public class ArrayUtil {

    /** Run-time permissions asked for at start (storage, camera, microphone, phone). */
    public static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE
    };
}
