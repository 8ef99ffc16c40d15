/*
 * Runs the plug-in end to end under Robolectric, as a game script would. It registers three
 * pushes, cancels one, fires the remaining alarms and then deletes the shown notifications,
 * printing each result along with what is on screen. LocalPushTest also uses startGame and
 * fireAlarms. startGame must run first, because print reads UnityPlayer.currentActivity.
 */
package jp.co.weltafen.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

// The start: plays the game's part and calls LocalPush as a game's script does.
// mvn -q test -Dtest=LocalPushExample
@RunWith(RobolectricTestRunner.class)
public class LocalPushExample {
  static final String GAME_ACTIVITY = "GameActivity";

  // The game's current activity for UnityPlayer, and its launcher activity.
  static Activity startGame() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityPlayer.currentActivity = activity;
    // Registering a MAIN/LAUNCHER entry lets getLaunchIntentForPackage in the receiver resolve to
    // GameActivity. The tap test checks for this class name.
    ComponentName game = new ComponentName(activity.getPackageName(), GAME_ACTIVITY);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);
    return activity;
  }

  // Fires every scheduled alarm as Android does when its time comes.
  static void fireAlarms(ShadowAlarmManager alarms) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      alarms.fireAlarm(alarm);
    }
    // Firing only queues the broadcasts. Idling the main looper delivers them to the receiver, so
    // the notifications exist once this returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void print(String call, Object result) {
    System.out.println(call + ": " + result);
    NotificationManager nm = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
    // Lists whatever the shadow notification manager currently holds, so each printed call shows
    // its effect on screen.
    for (StatusBarNotification shown : nm.getActiveNotifications()) {
      Bundle extras = shown.getNotification().extras;
      System.out.println("  shown [" + shown.getId() + "] " + extras.get(Notification.EXTRA_TITLE)
          + ": " + extras.get(Notification.EXTRA_TEXT));
    }
  }

  @Test
  public void run() {
    Activity activity = startGame();
    ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    LocalPush push = new LocalPush();
    push.Init();
    print("Init", "(void)");
    // Arguments are message, title, delay in seconds and key. The test shows a 3600 delay becoming
    // an alarm 3,600,000 ms ahead.
    push.SetPush("Your stamina is full", "Stamina", 1, 1);
    push.SetPush("A new event has begun", "Event", 1, 2);
    push.SetPush("Your daily bonus is waiting", "Bonus", 1, 3);
    // Expected to print 3, because the three keys differ.
    print("SetPush x3: alarms", alarms.getScheduledAlarms().size());
    print("cancelLocalPush(3)", push.cancelLocalPush(3));
    // Only keys 1 and 2 are still scheduled, so two notifications appear.
    fireAlarms(alarms);
    print("alarms fired", "");
    print("deleteNotifiedMessage(1)", push.deleteNotifiedMessage(1));
    // The no-argument form clears the remaining key 2 notification.
    print("deleteNotifiedMessage()", push.deleteNotifiedMessage());
  }
}
