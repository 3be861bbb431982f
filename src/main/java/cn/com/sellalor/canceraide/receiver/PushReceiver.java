/*
 * Receives JPush broadcasts and branches on the action. Registration and custom-message actions
 * are only logged, and a received notification has its title, alert and extras logged. An opened
 * notification whose extras parse as a JSON object first posts RefreshNotificationCenterEvent. It
 * then starts HomeActivity after HomeActivity.setJumpNotification(true) when Utils.isTopActivity
 * returns true, and otherwise starts WelcomeActivity with OTHER_STR_KEY set to true.
 */
package cn.com.sellalor.canceraide.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.RefreshNotificationCenterEvent;
import cn.com.sellalor.canceraide.page.activity.HomeActivity;
import cn.com.sellalor.canceraide.page.activity.WelcomeActivity;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver instance fetches the manager only on its first broadcast.
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The bundle is passed to the helpers below, which read JPush extras from it.
        Bundle bundle = intent.getExtras();
        LogUtil.d("trace", "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtil.d("trace", "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.d("trace", "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.d("trace", "接受到推送下来的通知");

            receivingNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.d("trace", "用户点击打开了通知");

            openNotification(context, bundle);

        } else {
            LogUtil.d("trace", "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 在通知栏上收到推送的信息
     */
    private void receivingNotification(Context context, Bundle bundle) {
        // These values are only logged; the system shows the notification itself.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        LogUtil.d("trace", " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        LogUtil.d("trace", "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        LogUtil.d("trace", "extras : " + extras);
    }

    /**
     * 点击通知栏后的处理
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // 附加信息不是合法的json时不处理
        try {
            // The optString result is discarded; the parse only checks that the extras form a JSON
            // object.
            new JSONObject(extras).optString("myKey");
        } catch (Exception e) {
            LogUtil.d("trace", "Unexpected: extras is not a valid json  " + e.toString());
            // Returning here means invalid extras post no event and start no activity.
            return;
        }

        // The event is posted before either activity starts, in both branches.
        EventBus.getDefault().post(new RefreshNotificationCenterEvent());

        // 判断应用是否已经启动
        if (Utils.isTopActivity(context)) {
            LogUtil.d(TAG, "点击通知，应用已经启动");
            // The flag is set before the start call, so it is in place when HomeActivity handles
            // this launch.
            HomeActivity.setJumpNotification(true);

            Intent resultIntent = new Intent(context, HomeActivity.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);
        } else {
            LogUtil.d(TAG, "点击通知，应用未启动，启动应用");
            Intent resultIntent = new Intent(context, WelcomeActivity.class);
            // The extra is set to true for WelcomeActivity.
            resultIntent.putExtra(Constants.OTHER_STR_KEY, true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);
        }
    }
}
