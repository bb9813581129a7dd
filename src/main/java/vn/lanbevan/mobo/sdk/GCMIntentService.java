/*
 * Receives GCM push messages and turns each one into a status-bar notification whose tap target
 * depends on the message type. onMessage reads the message, type and data extras, parses data as a
 * JSON array and hands all three to displayNotification. displayNotification picks an intent, may
 * attach a downloaded big picture, and posts the result. onRegistered passes each new registration
 * id to the static onRegisterCompleted callback when one is set, so that callback has to be
 * assigned before registration finishes.
 */
package vn.lanbevan.mobo.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	
	/**
	 * Shared across the process; while it is null, registration ids are only logged.
	 */
	public static IPushNotificationCallback onRegisterCompleted;

	
	/**
	 * Reads the data array by position from index 1 onward. Type 1 takes an optional image at 1.
	 * Type 2 takes a package at 1, a page address at 2 and an optional image at 3. Type 3 takes a
	 * link at 1 and an optional image at 2. For any other type the intent stays null, so setFlags
	 * throws and the outer catch only logs it. The same happens when a required index is out of
	 * range.
	 */
	private void displayNotification(Context context, String message, String type, JSONArray data) {
		
		try {

			String imageUrl = null;
			String packageName = null;
			
			PendingIntent contentIntent = null;
			NotificationManager mNotificationManager;
			Intent notificationIntent = null;
			int icon = -1;
			String appName = "";
			
			// If the lookup fails, icon stays -1 and the notification title stays empty.
			try {
				packageName = context.getPackageName();
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
				 icon = ai.icon;
				 appName = context.getPackageManager().getApplicationLabel(ai).toString();
			} catch (NameNotFoundException e) {
				// keep the default icon and name
			}
			
			// Example: type 1 with a data array of length 2 shows the image at index 1 and opens
			// this app's launcher activity; with length 1 it shows no image.
			if("1".equals(type)) {
				
				if(data.length() >= 2){
					imageUrl = data.getString(1);
				}
				
				notificationIntent = context.getPackageManager()
		                .getLaunchIntentForPackage(packageName);
			}
			
			if("2".equals(type)) {
				
				
				String targetPackage = data.getString(1);
				String pageUrl = data.getString(2);
				
				// An installed target app is opened directly. Otherwise an http or https address
				// goes to a browser, and any other value opens the market listing for the target
				// package.
				if(isExistApp(context, targetPackage)){
					notificationIntent = context.getPackageManager()
			                .getLaunchIntentForPackage(targetPackage);
				}
				else if(pageUrl.startsWith("https://") || pageUrl.startsWith("http://")){
					notificationIntent = new Intent(Intent.ACTION_VIEW,
			                Uri.parse(pageUrl));
					// Prefers the stock browser activity. If that activity doesn't resolve, the
					// component is cleared so Android can use any app that handles the address.
					notificationIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
					if(notificationIntent.resolveActivityInfo(context.getPackageManager(), 0) == null){
						notificationIntent.setComponent(null);
					}
				}
				else { //pageUrl is not a web address: open the store page
					notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+targetPackage));
				}

				if(data.length() >= 4){
					imageUrl = data.getString(3);
				}
			}
			
			if("3".equals(type)){
				String link = data.getString(1);

				if(data.length() >= 3){
					imageUrl = data.getString(2);
				}

				notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				notificationIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
				if(notificationIntent.resolveActivityInfo(context.getPackageManager(), 0) == null){
					notificationIntent.setComponent(null);
				}
			}		


			Notification notification;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setWhen(System.currentTimeMillis())
	                .setTicker(message)
	                .setContentTitle(appName)
	                .setContentText(message);

			
			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
			// and clears the activities above it, instead of stacking a new copy.
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	        builder.setContentIntent(contentIntent);
	        builder.setAutoCancel(true);
	        builder.setSmallIcon(icon);
	        
	        // Big picture if imageUrl is set
			if(imageUrl != null){
				try{
					// The download blocks until it finishes; a null bitmap or an exception just
					// leaves the plain text layout.
					Bitmap bitmap = ImageDownloader.downloadBitmap(imageUrl);
					if(bitmap != null){
						NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
						builder.setStyle(bigPictureStyle);
					}
				
				} catch(Exception e){
					Log.e(TAG, "displayNotification Error: " + e.getMessage());
				}
			}
		
			notification = builder.getNotification();
			
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the id is always 0, each new push replaces the previous notification instead
			// of adding another one.
			mNotificationManager.notify(0, notification);
			
		} catch (Exception e) {
			Log.e(TAG, "displayNotification Error: " + e.getMessage());
		}
	}


	/**
	 * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
	 * exception is how the method tells the two cases apart.
	 */
	public boolean isExistApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		try {
			String dataString = intent.getStringExtra("data");
			// A malformed data string throws JSONException here, so the notification is skipped
			// and only a stack trace is printed.
			JSONArray data = new JSONArray(dataString);
			displayNotification(context, message, type, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, registrationId);
		if(onRegisterCompleted != null)
			onRegisterCompleted.onOK(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, registrationId);
	}
	
}
