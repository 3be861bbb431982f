package cn.com.sellalor.canceraide.util;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * log工具类
 * 
 */
@SuppressLint("LongLogTag")
public final class LogUtil {
	/**
	 * // 是否允许打印log 正式版本设为false
	 */
	private final static boolean ISALLOWLOG = false;

	/**
	 * info类型log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		// ISALLOWLOG is a compile-time false constant, so all three methods do nothing. Callers
		// still pay for building their message strings.
		if (ISALLOWLOG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * debug类型log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (ISALLOWLOG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * error类型log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (ISALLOWLOG) {
			Log.e(tag, msg);
		}
	}
}
