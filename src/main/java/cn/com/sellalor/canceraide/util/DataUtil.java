/*
 * Holds app-wide constant keys and endpoints and wraps one private SharedPreferences file, named
 * by ConfigName, for reading and writing string settings. Every getter reads through getConfig(),
 * so the token and user id come from the same file that setConfig writes.
 */
package cn.com.sellalor.canceraide.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.sellalor.canceraide.base.MyApplication;

/**
 * 全局基本信息
 * 
 */
public class DataUtil {
	public static final String ConfigName = "CANCERAIDE";

	// APP交互接口地址
	public static final String JKY_URL = "http://203.0.113.10:99/app";
	// 平台的图片、视频、文件的存取地址
	public static final String JKY_RES_URL = "http://203.0.113.10:99/resource";

	public static final String KMJKY_URL = "http://203.0.113.20:8089/api";

	// 心情
	public static final String KEY_MOOD = "km";

	// 数据库名称
	private static final String DBNAME = "PocketMedical.db";

	// 存放版本号
	public static final String MYVERSION = "VERSION";
	// 存放当前用户信息
	public static final String USERID = "USERID";
	public static final String USERNAME = "USERNAME";
	public static final String USERPHONE = "USERPHONE";
	public static final String USERFACE = "USERFACE";
	public static final String USERTOKEN = "USERTOKEN";

	private static final int DBVERSION = 20150717;

	public static SharedPreferences getConfig() {
		return MyApplication.getInstance().getSharedPreferences(ConfigName,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取SharedPreferences中的值
	 * 
	 * @param name
	 * @param defaultvalue
	 * @return String
	 */
	public static String getConfig(String name, String defaultvalue) {
		// Each call fetches the preferences object from the application context, so no instance is
		// held in this class.
		SharedPreferences config = getConfig();
		return config.getString(name, defaultvalue);
	}

	/**
	 * 把值赋给SharedPreferences
	 * 
	 * @param name
	 * @param value
	 */
	public static void setConfig(String name, String value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor editor = config.edit();
		editor.putString(name, value);
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes.
		editor.commit();
	}

	/**
	 * A key that was never set reads as an empty string.
	 */
	public static String getConfig(String name) {
		return getConfig(name, "");
	}

	public static String getToken() {
		return getConfig(USERTOKEN);
	}

	/**
	 * 得到用户id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserID(Context context) {

		// The context argument is not used; the id is read from the shared file under USERID.
		return getConfig(USERID);
	}
}
