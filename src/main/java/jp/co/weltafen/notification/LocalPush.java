/*
 * Schedules, cancels and clears local notifications for a Unity game, getting its Context from
 * UnityPlayer.currentActivity. SetPush passes the message, title and request code as extras on an
 * Intent aimed at LocalPushReceiver, and _alarmSet wraps that Intent in a broadcast PendingIntent
 * fired by AlarmManager. cancelLocalPush rebuilds the same Intent with the same request code so
 * that Android matches it to the scheduled PendingIntent. Init should run before notifications are
 * shown on Android 8.0 and later, because it creates the notification channels they need.
 */
package jp.co.weltafen.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

// ローカルプッシュ通知を行うプラグイン
public class LocalPush {
  private final String TAG = "LocalPushManager";

  // 通知チャンネル
  private final String CHANNEL_NAME = "通知";
  /**
   * Package-private and static, so other classes in this package can use this ID without an
   * instance.
   */
  static final String CHANNEL_ID = "Channel_01";
  
  // リモート通知チャンネル
  private final String REMOTE_NAME = "お知らせ";
  private final String REMOTECHANNEL_ID = "RemoteChannel_01";
  

	//予約済みのローカルプッシュを取り消す
  public String cancelLocalPush(int primaryKey) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = new Intent(context, LocalPushReceiver.class);

		// PendingIntent matching ignores extras, so any alarm SetPush scheduled with this
		// primaryKey is found. If none exists, a new one is created here and cancelled at once.
		PendingIntent pintent = PendingIntent.getBroadcast(
        context, primaryKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pintent);
		// Also invalidates the PendingIntent itself, so a later lookup with the same key does not
		// reuse it.
		pintent.cancel();
		// Returns the same success string whether or not an alarm was pending.
		return "CancelLocalPushSuccess";
	}

	//全ての通知を削除する
  public String deleteNotifiedMessage() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancelAll();
		return "DeleteNotifiedMessageSuccess";
	}

	//指定のプライマリキーの通知を削除する
  public String deleteNotifiedMessage(int primaryKey) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// This removes only a shown notification whose id equals primaryKey.
		nm.cancel(primaryKey);

		return "DeleteNotifiedMessage" + primaryKey + "Success";
	}

  // 初期化処理
  // +ローカルプッシュのチャンネルを登録する
  public void Init() {
    Log.i(TAG, "*------------------------------*");
    Log.i(TAG, "Init");
    Log.i(TAG, "*------------------------------*");
    
		// Channels exist only from API 26; on older versions nothing is registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Activity activity = UnityPlayer.currentActivity;
			NotificationManager notificationManager = activity.getSystemService(
          NotificationManager.class);
			
			// 通知チャンネルの登録
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, 
          NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			// If a channel with this ID already exists, Android keeps the user's settings, so a
			// changed light color or vibration setting here does not reach existing installs.
			notificationManager.createNotificationChannel(channel);
      
			// リモート通知チャンネルの登録
			NotificationChannel remote_channel = new NotificationChannel(REMOTECHANNEL_ID, REMOTE_NAME, 
          NotificationManager.IMPORTANCE_DEFAULT);
			remote_channel.enableVibration(true);
			remote_channel.enableLights(true);
			remote_channel.setLightColor(Color.BLUE);
			notificationManager.createNotificationChannel(remote_channel);
		}
  }

  // ローカルプッシュの予約を行う
  // @param i_message     表示するメッセージ
  // @param i_title       表示するタイトル
  // @param i_time        送信するまでの秒数
  // @param i_requestCode 通知のプライマリキー
  public void SetPush(String i_message, String i_title, int i_time, int i_requestCode){
    Log.i(TAG, "*------------------------------*");
    Log.i(TAG, "Set Push");
    Log.i(TAG, i_message);
    Log.i(TAG, i_title);
    
    Log.i(TAG, String.valueOf(i_time));
    Log.i(TAG, String.valueOf(i_requestCode));
    Log.i(TAG, "*------------------------------*");

    Activity activity = UnityPlayer.currentActivity;
    Context context = activity.getApplicationContext();
    Intent intent = new Intent(context, LocalPushReceiver.class);
    intent.putExtra("MESSAGE", i_message);
    intent.putExtra("TITLE", i_title);
    // The request code is also the PendingIntent request code, so scheduling again with the same
    // key replaces the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
    intent.putExtra("PRIMARY_KEY", i_requestCode);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    _alarmSet(context, i_requestCode, intent, i_time, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private void _alarmSet(Context i_context, int i_requestCode, Intent i_intent, int i_time, int i_flag){
    Calendar am_cal = Calendar.getInstance();
    am_cal.setTimeInMillis(System.currentTimeMillis());
    //秒単位で時間を追加
    am_cal.add(Calendar.SECOND, i_time);

    PendingIntent pending = PendingIntent.getBroadcast(i_context, i_requestCode, i_intent, i_flag);
    AlarmManager am = (AlarmManager)i_context.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP uses wall-clock time and wakes the device. From API 19, set() may deliver the
		// alarm later than the requested time.
		am.set(AlarmManager.RTC_WAKEUP, am_cal.getTimeInMillis(), pending);
  }

  
}
