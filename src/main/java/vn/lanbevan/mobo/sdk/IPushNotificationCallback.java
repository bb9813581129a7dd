package vn.lanbevan.mobo.sdk;

/**
 * Told the push registration id once GCM registration completes (GCMIntentService.onRegistered).
 */
public interface IPushNotificationCallback {
	public void onOK(String registrationId);
}
