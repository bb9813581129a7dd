/*
 * Provides UI helpers that show a disconnect alert or Toasts, and debug helpers that write to
 * Android's log, the Payment logger, or both. The Toast helpers post to the activity's UI thread,
 * so they can be called from any thread. The alert is built and shown directly, so it needs to be
 * called on the UI thread.
 */
package com.me.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import vn.lanbevan.paymentsdk.Payment;

public class Log {

	public static void showDisconnectAlert(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Lỗi kết nối")
				.setMessage("Xin vui lòng kết nối 3G/Internet để thực hiện chức năng này.")
				.setPositiveButton("Đồng ý",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();

	}

	public static void makeToast(final Activity activity, final String msg,
			final float duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The float is truncated to an int and used as the Toast duration constant, so it
				// should carry Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
				Toast.makeText(activity, msg, (int) duration).show();
			}
		});
	}

	public static void makeToastShort(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void makeToastLong(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void debug(String msg)
	{
		// Writes only to the Payment logger under the PaymentSDK tag, while the two-argument form
		// also writes to Android's log.
		Payment.getInstance().getLogger().d("PaymentSDK", msg);
	}
	
	public static void debug(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
		Payment.getInstance().getLogger().d(tag, msg);
	}
	
	/**
	 * The Throwable overloads write only to Android's log, with an empty message and the stack
	 * trace, and skip the Payment logger.
	 */
	public static void debug(Throwable e)
	{
		android.util.Log.d("PaymentSDK", "", e);
	}
	
	public static void debug(String tag, Throwable e)
	{
		android.util.Log.d(tag, "", e);
	}
}
