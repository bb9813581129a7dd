/*
 * Runs a subclass's network fetch on a new background thread and hands the result back, through a
 * Handler, on the thread that built the provider. Callers pass a DataReceivedHandler to getData.
 * DownloadBGTask then calls the overridable _doGetData off that thread, stores the model in
 * result, and posts a callback that reports either the model or a network error. updateData runs
 * _doUpdateData the same way but reports nothing. Subclasses use getStringJsonFromUrl and the
 * getInt and getString helpers to fill code, desc, msg and data, which the getters expose.
 */
package vn.lanbevan.sdk.event.provider;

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

import vn.lanbevan.sdk.event.model.BaseModel;

public class BaseProvider {
	private Handler handler;
	protected DataReceivedHandler onReceived;
	

	public BaseProvider(){
		// Handler() binds to the Looper of the constructing thread, so a provider must be built on
		// a thread that has one, such as the UI thread, and the callbacks run there.
		handler = new Handler();
	}
	
	BaseModel result = null;
	protected int code;
	protected String desc;
	protected String msg;
	protected String data;

	public void getData(DataReceivedHandler onHandler) {
		// The callback is one shared field, so a second call made before the first task posts
		// replaces the handler that the first result is delivered to.
		onReceived = onHandler;
		Thread th = new Thread (new DownloadBGTask());
		th.start();
	}
	
	public void updateData(DataReceivedHandler onHandler){
		onReceived = onHandler;
		Thread th = new Thread(new UpdateBGTask());
		th.start();
	}

	public interface DataReceivedHandler {
		public void onNetworkError();
		public void onDataReceived(BaseModel model);
	}

	/**
	 * The base returns null, so without an override getData always ends in onNetworkError;
	 * subclasses override this to do the blocking work.
	 */
	protected BaseModel _doGetData(){
		return null;
	}
	
	protected void _doUpdateData(){
		
	}
	
	class DownloadBGTask implements Runnable{
		
		@Override
		public void run() {
			final BaseModel model = _doGetData();
			result = model;
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Any null model is reported as onNetworkError, and with no handler set
					// nothing is called at all.
					if (onReceived != null && model != null){
						onReceived.onDataReceived(model);
					}else if (onReceived != null){
						onReceived.onNetworkError();
					}
				}
			});
		}
	}
	
	class UpdateBGTask implements Runnable{
		
		@Override
		public void run() {
			_doUpdateData();
		}
	}

	protected int getInt(JSONObject jsonObj, String key) {
		// A missing key, a JSON null or a value that cannot be read as an int all give 0, so 0
		// cannot be told apart from a real zero.
		if (jsonObj != null && key != null && jsonObj.has(key)
				&& !jsonObj.isNull(key)) {
			try {
				return jsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	protected String getString(JSONObject jsonObj, String key) {
		// A missing key or a JSON null gives "", while a getString failure gives null, so callers
		// may get either one.
		if (jsonObj != null && key != null && jsonObj.has(key)
				&& !jsonObj.isNull(key)) {
			try {
				return jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return "";
	}

	protected String getStringJsonFromUrl(String url) {
		String result = null;
	    HttpResponse response = null;
	    DefaultHttpClient httpClient = null;
	    try {
	        httpClient = new DefaultHttpClient();
	        HttpGet httpGet = new HttpGet(url);
	        response = httpClient.execute(httpGet);
	        StatusLine status = response.getStatusLine();
            int statuscode = status.getStatusCode();
	        // Any status other than 200, such as 404 or 500, returns null before the body is read;
	        // the finally block still shuts the client down.
	        if(statuscode!= HttpStatus.SC_OK){ 
	            return null;
	        }

	        HttpEntity entity = response.getEntity();
	        InputStream inputStream = entity.getContent();
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);

	            StringBuilder sBuilder = new StringBuilder();

	            String line = null;
	            // readLine strips line breaks and they are not added back, so the lines are joined
	            // directly; a JSON body still parses the same.
	            while ((line = reader.readLine()) != null) {
	                sBuilder.append(line);
	            }
	            
	            inputStream.close();

	            // Any exception above skips this assignment and leaves result null, which callers
	            // treat like a failed request.
	            result = sBuilder.toString();

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (httpClient != null) {
	            httpClient.getConnectionManager().shutdown();
	        }
	    }
	    return result;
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
}
