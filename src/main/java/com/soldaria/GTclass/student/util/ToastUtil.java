/*
 * Shows long or short toast messages through one shared Toast, so each call resets the text and
 * duration of that instance instead of creating a new toast.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * @ClassName: ToastUtil
 * @Description: toastUtil类
 *
 */
public class ToastUtil {

	/**
	 * Created lazily by whichever method runs first, from the application context so it does not
	 * keep the caller's Activity.
	 */
	static Toast toast;

	/**
	 * 显示长时间toast
	 * 
	 * @param text
	 */
	public static void showLongToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
		}
		// 共用的toast可能由另一方法以不同时长创建
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(text);
		toast.show();
	}

	/**
	 * 显示短时间toast
	 * 
	 * @param text
	 */
	public static void showShortToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
}
