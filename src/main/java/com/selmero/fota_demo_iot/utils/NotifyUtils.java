/*
 * Chooses how to alert the user about default, update and reminder events: in dialog mode it
 * launches NoticeActivity with a notice type, otherwise it posts a status-bar notification that
 * opens CarActivity. The mode is read from AppConfig on every call, so a change takes effect on
 * the next alert. Reminders always take the dialog path, whatever the mode.
 */
package com.selmero.fota_demo_iot.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.ui.activity.NoticeActivity;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.log.Logger;

//通知栏, 弹窗提示方案
public class NotifyUtils {

    public static void notifyDefault() {
        String mode = AppConfig.getInstance().noticeMode;
        if (AppConfig.NoticeMode.DIALOG_NOTIFY.getValue().equals(mode)) {
            // Notice types used here: 1 default, 2 optional update, 3 forced update, 4 reminder.
            showNotice(1);
        } else {
            showStatusNotification(App.appContext.getString(R.string.notify_tips));
        }
    }

    private static void showNotice(int noticeType) {
        // Skips the dialog while any registered activity reports it is showing, so nothing is
        // stacked over the app in the foreground.
        if (ActivityStack.isAnyShowing())
            Logger.log("NotifyUtils", "App is in the foreground display");
        else {
            Intent intent = new Intent(App.appContext, NoticeActivity.class);
            intent.putExtra("notice_type", noticeType);
            // Starting an activity from the application context, outside any activity, requires a
            // new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.appContext.startActivity(intent);
        }
    }

    private static void showStatusNotification(String content) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(App.appContext, "fota").
                        setSmallIcon(R.mipmap.ic_launcher).
                        setContentTitle(App.appContext.getString(R.string.iot_main_title)).
                        setCategory("msg").
                        setWhen(System.currentTimeMillis()).
                        setDefaults(3).
                        setContentText(content);

        Intent mainIntent = new Intent(App.appContext, CarActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(App.appContext, 0, mainIntent, 0);

        mBuilder.setContentIntent(mainPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyMgr.createNotificationChannel(new NotificationChannel("fota", App.appContext.getString(R.string.iot_main_title), NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 1 means each new notification replaces the previous one instead of
        // stacking.
        mNotifyMgr.notify(1, mBuilder.build());
    }


    public static void notifyUpdate(boolean forceUpdate) {
        String mode = AppConfig.getInstance().noticeMode;
        if (AppConfig.NoticeMode.DIALOG_NOTIFY.getValue().equals(mode)) {
            // A forced update becomes type 3 and an ordinary one type 2; the status path instead
            // switches the text.
            showNotice(forceUpdate ? 3 : 2);
        } else {
            showStatusNotification(forceUpdate ? App.appContext.getString(R.string.tips_update_prompt) : App.appContext.getString(R.string.tips_update_normal));
        }
    }

    public static void notifyReminder() {
        showNotice(4);
    }
}
