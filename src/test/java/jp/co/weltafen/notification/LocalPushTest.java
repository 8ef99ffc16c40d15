/*
 * Checks LocalPush and LocalPushReceiver against Robolectric's shadow alarm and notification
 * managers. Each test starts a fresh activity through LocalPushExample.startGame. It then inspects
 * either the PendingIntent saved on the alarm queue or the posted notifications. The expected
 * values fix the channel ids and names, the extras keys, the alarm type, the result strings and
 * the tap intent's flags.
 */
package jp.co.weltafen.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
  /**
   * JUnit creates a new test instance for each method, so every test gets its own LocalPush.
   */
  private final LocalPush push = new LocalPush();
  private ShadowAlarmManager alarms;
  private NotificationManager nm;

  @Before
  public void setUp() {
    Activity activity = LocalPushExample.startGame();
    alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    nm = activity.getSystemService(NotificationManager.class);
  }

  private Intent nextAlarmIntent() {
    // This returns the earliest pending alarm. The callers leave only one alarm scheduled, so it
    // is that one.
    return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
  }

  @Test
  public void initRegistersBothChannels() {
    push.Init();
    NotificationChannel local = nm.getNotificationChannel("Channel_01");
    NotificationChannel remote = nm.getNotificationChannel("RemoteChannel_01");
    assertEquals("通知", local.getName());
    assertEquals(Color.GREEN, local.getLightColor());
    assertEquals("お知らせ", remote.getName());
    assertEquals(Color.BLUE, remote.getLightColor());
    assertTrue(local.shouldVibrate() && remote.shouldVibrate());
  }

  @Test
  public void setPushSetsOneAlarmPerKey() {
    long now = System.currentTimeMillis();
    // Both calls use key 7, so the second replaces the first. The single alarm must carry the
    // second call's values.
    push.SetPush("old", "old", 60, 7);
    push.SetPush("message", "title", 3600, 7);
    assertEquals(1, alarms.getScheduledAlarms().size());
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // 3600 s gives 3,600,000 ms after now. The 5000 ms margin absorbs the time the calls take.
    assertTrue(Math.abs(alarm.triggerAtTime - now - 3600_000L) < 5000);
    Intent intent = nextAlarmIntent();
    assertEquals(LocalPushReceiver.class.getName(), intent.getComponent().getClassName());
    assertEquals("message", intent.getStringExtra("MESSAGE"));
    assertEquals("title", intent.getStringExtra("TITLE"));
    assertEquals(7, intent.getIntExtra("PRIMARY_KEY", 0));
  }

  @Test
  public void cancelLocalPushRemovesOnlyThatKey() {
    push.SetPush("a", "A", 60, 1);
    push.SetPush("b", "B", 60, 2);
    // Cancelling key 1 must leave key 2's alarm untouched.
    assertEquals("CancelLocalPushSuccess", push.cancelLocalPush(1));
    assertEquals(1, alarms.getScheduledAlarms().size());
    assertEquals(2, nextAlarmIntent().getIntExtra("PRIMARY_KEY", 0));
  }

  @Test
  public void dueAlarmShowsNotificationThatOpensTheGame() {
    push.Init();
    // A zero delay makes the alarm due at once, and fireAlarms fires it regardless.
    push.SetPush("message", "title", 0, 5);
    LocalPushExample.fireAlarms(alarms);
    // The receiver posts under the key, so the id here is 5.
    Notification n = shadowOf(nm).getNotification(5);
    assertEquals("title", shadowOf(n).getContentTitle());
    assertEquals("message", shadowOf(n).getContentText());
    assertEquals(LocalPush.CHANNEL_ID, n.getChannelId());
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(LocalPushExample.GAME_ACTIVITY, tap.getComponent().getClassName());
    // Masking ignores any other flags that may be present. It checks only that both of these are
    // set.
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
    assertEquals(flags, tap.getFlags() & flags);
  }

  @Test
  public void deleteNotifiedMessageRemovesShownNotifications() {
    push.SetPush("a", "A", 0, 1);
    push.SetPush("b", "B", 0, 2);
    LocalPushExample.fireAlarms(alarms);
    // The success string carries the deleted key, as in key 2 giving
    // DeleteNotifiedMessage2Success.
    assertEquals("DeleteNotifiedMessage2Success", push.deleteNotifiedMessage(2));
    assertNull(shadowOf(nm).getNotification(2));
    // Only key 1's notification should remain after key 2 is deleted.
    assertEquals(1, shadowOf(nm).getAllNotifications().size());
    assertEquals("DeleteNotifiedMessageSuccess", push.deleteNotifiedMessage());
    assertEquals(0, shadowOf(nm).getAllNotifications().size());
  }
}
