/*
 * Runs a subclass's fetch or update on a new background thread, and for fetches posts the
 * resulting model back through a Handler to the thread that created the provider. Subclasses
 * override _doGetData or _doUpdateData. getData and updateData store the callback in the shared
 * onReceived field before starting the thread. The class also offers null-tolerant JSON readers
 * and a blocking HTTP GET helper that returns the response body as a string.
 */
package vn.lanbevan.sdk.event.view;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProvider {

	protected String msg;
	protected String desc;
	protected String data;
	/**
	 * Created with the provider, so it binds to the creating thread's Looper; building a provider
	 * on a thread without one throws.
	 */
	private Handler handler = new Handler();

	/**
	 * Both tasks share this field, and each getData or updateData call overwrites it, so a posted
	 * callback reports to whichever handler was registered last.
	 */
	protected DataReceivedHandler onReceived;

	public interface DataReceivedHandler {
		void onDataReceived(BaseModel result);
		void onNetworkError();
	}

	class DownloadBGTask implements Runnable {

		@Override
		public void run() {
			// Held in a local so the Runnable posted below reads this request's result.
			final BaseModel result = _doGetData();
			BaseProvider.this.result = result;

			// run on ui thread
			handler.post(new Runnable() {

				@Override
				public void run() {
					// A null model, whether from the default _doGetData or from a failed subclass
					// fetch, is reported as a network error; with no handler registered, nothing
					// is called.
					if (onReceived == null || result == null) {
						if (onReceived != null)
							onReceived.onNetworkError();
					}
					else
						onReceived.onDataReceived(result);
				}
			});
		}

	}
	class UpdateBGTask implements Runnable {

		@Override
		public void run() {
			_doUpdateData();

			// run on ui thread
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

	}

	public void getData(DataReceivedHandler handler) {
		onReceived = handler;
		Thread th = new Thread(new DownloadBGTask());
		th.start();
	}
	public void updateData(DataReceivedHandler handler) {
		onReceived = handler;
		Thread th = new Thread(new UpdateBGTask());
		th.start();
	}

	BaseModel result = null;

	protected BaseModel _doGetData() {
		return null;
	}
	protected void _doUpdateData() {
	}

	protected int getInt(JSONObject jsonObj, String key) {
		int result = 0;
		// A null object, a null key, a missing key or a JSON null all leave the default 0.
		if ((jsonObj != null) && (key != null) && (jsonObj.has(key)) && (!jsonObj.isNull(key))) {
			try {
				result = jsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	protected String getString(JSONObject jsonObj, String key) {
		String result = "";
		if ((jsonObj != null) && (key != null) && (jsonObj.has(key)) && (!jsonObj.isNull(key))) {
			try {
				result = jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				// A present value that cannot be read gives null, unlike the "" returned for a
				// missing key.
				result = null;
			}
		}
		return result;
	}

	protected String getStringJsonFromUrl(String sUrl) {
		String response = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(sUrl);
			HttpResponse temp = httpclient.execute(httpget);
			StatusLine status = temp.getStatusLine();
			// Any status other than 200 returns null without reading the body; the outer finally
			// still shuts the client down.
			if(status.getStatusCode() != HttpStatus.SC_OK) {  
				return null;
			} 
			HttpEntity entity = temp.getEntity();
			InputStream is = entity.getContent();

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body comes back joined
					// without newlines.
					sb.append(line);
				}
				is.close();
				response = sb.toString(); 

			} catch (Exception e) {
				return response;
			} finally {
				is.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getMsg() {
		return msg;
	}

	public String getStringData() {
		return data;
	}
	protected int code;
}
