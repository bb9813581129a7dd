/*
 * Checks the daily reminder. Launching the game schedules a repeating alarm for the next 20:00
 * local time. setOpenSysNotify with a true second argument cancels or re-sets that alarm. The
 * alarm's intent starts GameMessage, which posts notification 1000 only while the setting is on.
 */
package com.ellatia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ellatia.syssetting.GameSystemSetting;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import bth.vn.game.mobo.R;
import testsupport.GameTestBase;

public class ReminderTest extends GameTestBase {
    @Test
    public void notifySettingSetsAndCancelsTheDailyReminderWhichPostsTheNotification() {
        launch();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger lies in (now, now + one day], so the next 20:00 is used. At 21:00 it falls
        // on tomorrow; at 19:00 it falls on today.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        GameSystemSetting.setOpenSysNotify(0, true);
        // The value 0 removes the alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        GameSystemSetting.setOpenSysNotify(1, true);
        alarm = alarms.peekNextScheduledAlarm();
        // The PendingIntent's saved intent is what the alarm would deliver when it fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GameMessage.class.getName(), fired.getComponent().getClassName());

        // Starting the service with start id 1 acts as the alarm firing.
        Robolectric.buildService(GameMessage.class, fired).create().startCommand(0, 1);
        NotificationManager nm = game.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("BTH", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SimpleGame.STR_MSGCONTENT, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(SimpleGame.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the setting off, delivering the old alarm intent posts nothing, so GameMessage
        // checks the setting itself and does not rely only on the alarm being cancelled.
        nm.cancelAll();
        GameSystemSetting.setOpenSysNotify(0, true);
        Robolectric.buildService(GameMessage.class, fired).create().startCommand(0, 2);
        assertEquals(0, shadowOf(nm).size());
    }
}
