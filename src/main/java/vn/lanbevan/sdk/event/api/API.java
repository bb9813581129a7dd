/*
 * Logs the URL, sends an HTTP GET for it through HTTPUtils, and passes the string result or error
 * to the caller's listener.
 */
package vn.lanbevan.sdk.event.api;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.ResultListener;

public class API {
	private static String TAG = "M2API";

	public static <T> void sendRequestAsync(String url,
			final ResultListener<String> resultListener)
			throws ClientProtocolException, IOException {

		Log.w(TAG, url);

		// The method is always GET, so any query parameters must already be encoded in url.
		HTTPUtils.sendHttpRequest(url, "GET",
				new ResultListener<String>() {

					@Override
					public void onSuccess(String result) {

						resultListener.onSuccess(result);
						Log.w(TAG, result);
					}

					@Override
					public void onFail(String error) {
						Log.w(TAG, error);

						resultListener.onFail(error);
					}
				});
	}

}
