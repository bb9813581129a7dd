/*
 * Posts a daily reminder notification. Start schedules an inexact, repeating wake-up alarm at the
 * next 20:00 that starts GameMessage. Each start command that follows, while the static started
 * flag is set, builds the notification pieces on first use. It then posts a notification that
 * takes its title and text from SimpleGame's static strings and opens SimpleGame when tapped. Stop
 * clears the flag and cancels the alarm with a matching PendingIntent. The flag is static, so it
 * holds across service instances in one process but starts out true in a new process.
 */
package com.ellatia.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

public class MessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Each notification is posted under the fixed id 1000, so a new day's notification replaces
	 * one still showing instead of stacking.
	 */
	public int onStartCommand(Intent intent,int flags,int startId)  
	{
		if (m_bStarted){
			InitNotifycation();
			if(messageNotification != null && messageNotificationManager != null && messagePendingIntent != null){
	            if(startId % 2 == 1){
	            	// recoverBuilder starts from the existing notification, which keeps its icon,
	            	// sound and auto-cancel, and only the title, text and tap intent are set here.
	            	messageNotification = Notification.Builder.recoverBuilder(this, messageNotification).setContentTitle(SimpleGame.STR_MSGTITLE).setContentText(SimpleGame.STR_MSGCONTENT).setContentIntent(messagePendingIntent).build();
	            }else {
	            	messageNotification = Notification.Builder.recoverBuilder(this, messageNotification).setContentTitle(SimpleGame.STR_MSGTITLE).setContentText(SimpleGame.STR_MSGCONTENT).setContentIntent(messagePendingIntent).build();
	            }
			    messageNotificationManager.notify(messageNotificationID, messageNotification);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void InitNotifycation(){
		// All three pieces are rebuilt together if any one is missing, as on the first start
		// command of each service instance.
		if(messageNotification == null || messageNotificationManager == null || messagePendingIntent == null){
			messageNotification = new Notification();
			// Called before the other settings so a subclass can set the icon on the new
			// notification; the base version does nothing.
			InitIcon();
			messageNotification.defaults = Notification.DEFAULT_SOUND; 
			messageNotification.flags = Notification.FLAG_AUTO_CANCEL;  
			messageNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			messageIntent = new Intent("android.intent.action.MAIN");
			messageIntent.addCategory("android.intent.category.LAUNCHER");
			messageIntent.setClass(this, SimpleGame.class);
			// FLAG_ACTIVITY_NEW_TASK 启动一个新的activity
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		}
	}
	
	protected void InitIcon(){}
		
	protected Intent messageIntent = null;
	protected PendingIntent messagePendingIntent = null;
	protected int messageNotificationID = 1000;
	protected Notification messageNotification = null;
	protected NotificationManager messageNotificationManager = null;
	
	private static boolean m_bStarted = true;
	private static int m_requestCode = 10;
	private static String USER_MSG_TYPE = "BTX_MSG_TYPE";
	
	public static void Start(Context ctx){
		if (ctx != null) {
			m_bStarted = true;
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE); 

			// 在全局设置一个闹铃 
			Intent intent = new Intent(ctx, GameMessage.class); 
			intent.putExtra(USER_MSG_TYPE, 20);
			// Stop must use the same request code 10 and GameMessage target for cancel to find
			// this alarm; the extra plays no part in that match.
			PendingIntent pi = PendingIntent.getService(ctx, m_requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// 控制在20点闹铃
			Calendar c = Calendar.getInstance(); //获取一个日历 
			c.set(Calendar.HOUR_OF_DAY, 20);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long curTime = System.currentTimeMillis();
			long alarmTime = c.getTimeInMillis();
			// Example: called at 21:30, today's 20:00 has passed, so the first alarm is tomorrow
			// at 20:00; called at 19:00, it fires today.
			if (curTime > alarmTime)
				c.add(Calendar.DAY_OF_YEAR, 1);		
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);	
		}
	}
	
	public static void Stop(Context ctx){
		if (ctx != null) {
			m_bStarted = false;
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE); 

			// 取消全局设置的闹铃 
			Intent intent = new Intent(ctx, GameMessage.class); 
			PendingIntent pi = PendingIntent.getService(ctx, m_requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			am.cancel(pi);
		}
	}
	
}
