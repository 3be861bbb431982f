/*
 * Chained writer over one private SharedPreferences file opened through the Application instance.
 * put calls only stage values in the editor; nothing is written until commit.
 */
package cn.com.sellalor.canceraide.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.sellalor.canceraide.base.MyApplication;

/**
 * SharedPreferences写入工具, 最后需调用commit()
 */
public class SharedPreferencesUtil {

    private SharedPreferences.Editor editor;

    public SharedPreferencesUtil(String name) {
        // Depends on MyApplication.onCreate having run, since getInstance returns null before
        // that.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public SharedPreferencesUtil putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public SharedPreferencesUtil putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public boolean commit() {
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
