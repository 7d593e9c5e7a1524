package com.soldaria.GTclass.student.util;

import com.soldaria.GTclass.teacher.utils.TZipUtil;

/**
 * The student side's name for the zip unpacker; unzip(Context, File, File, String) is TZipUtil's.
 */
public class ZipUtil extends TZipUtil {
}
