/*
 * Static toast helpers that silently do nothing for a null context and show the toast through the
 * application context when one is available.
 */
package cn.com.sellalor.canceraide.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The resource string is resolved only after the null check; the toast is short.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Toast.makeText(appContext, msg, duration).show();
    }
}
