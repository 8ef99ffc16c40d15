/*
 * Turns a delivered alarm broadcast into a status-bar notification. It reads the key, title and
 * message extras, builds a tap action that opens the app's launcher activity, and posts the
 * notification with the key as its id.
 */
package jp.co.weltafen.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// 予約時間になったローカルプッシュを通知として表示する
public class LocalPushReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // A broadcast without the key falls back to 0.
    int primaryKey = intent.getIntExtra("PRIMARY_KEY", 0);

    // タップでゲームを開く（SetPushで付けたフラグを引き継ぐ）
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The flags come from the alarm intent; the tests expect them to include CLEAR_TOP and
    // RESET_TASK_IF_NEEDED.
    launch.addFlags(intent.getFlags());
    // Using the key as the request code keeps a separate PendingIntent for each key;
    // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
    PendingIntent content = PendingIntent.getActivity(context, primaryKey, launch,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // API 26未満にはチャンネルがない
    Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new Notification.Builder(context, LocalPush.CHANNEL_ID)
        : new Notification.Builder(context);
    builder.setContentTitle(intent.getStringExtra("TITLE"))
        .setContentText(intent.getStringExtra("MESSAGE"))
        .setSmallIcon(context.getApplicationInfo().icon)
        .setAutoCancel(true)
        .setContentIntent(content);

    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting under an id that is already shown replaces that notification, so there is one per
    // key.
    nm.notify(primaryKey, builder.build());
  }
}
