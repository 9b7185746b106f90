/*
 * Checks the local-notification path: pushMessage schedules a wake-up alarm, firing the alarm's
 * PendingIntent posts a notification with the given title and body that opens the game activity,
 * and the clear methods cancel the alarm and the shown notifications.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Local notifications. */
public class NotificationTest extends GameTestBase {
    @Test
    public void pushedMessageFiresNotificationThatOpensTheGame() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long before = System.currentTimeMillis();
        // Underscore-separated fields: a delay of 60 seconds, a field not checked here, the title
        // and the body.
        AndroidApi.pushMessage("60_App_Title_Body");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long in = alarm.getTriggerAtMs() - before;
        // A one-second margin on each side of 60 000 ms allows for the time spent around the call.
        assertTrue(in >= 59_000 && in <= 61_000);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UnityPlayerPookActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Firing again adds a second notification instead of replacing the first, so each firing
        // gets its own id.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(notifications).size());

        AndroidApi.ClearNotification();
        assertNull(alarms.getNextScheduledAlarm());
        // Clears the shown notifications and resets the id counter in RestartServiceBroadcast to
        // 0.
        AndroidApi.clearSendNotice();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, RestartServiceBroadcast.m_nLastID);

        // A message with fewer than four fields fails with an index error instead of being
        // ignored.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AndroidApi.pushMessage("60_App"));
    }
}
