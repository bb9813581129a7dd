/*
 * Fetches one JSON document from the fixed service URL and turns it into an NTPModel when its code
 * field equals NTP_SUCCESS. BaseProvider calls _doGetData on its background thread and routes a
 * null return to onNetworkError. _doUpdateData sends the same GET request and discards the
 * response.
 */
package vn.lanbevan.sdk.event.provider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.event.model.NTPModel;

public class DownloadNTPProvider extends BaseProvider {
	public static final String DOMAIN_NAME = "https://service.example";
	private static final int NTP_SUCCESS = 10;
	
	public DownloadNTPProvider(){
		super();
	}
	
	private String getUrl(){
		String url = DOMAIN_NAME + "/?control=payment&func=ntp";
		return url;
	}
	
	@Override
	protected NTPModel _doGetData() {
		return getData();
	}
	
	@Override
	protected void _doUpdateData() {
		updateData();
	}
	
	private NTPModel getData(){
		String url = getUrl();
		String jObjstr = getStringJsonFromUrl(url);
		if (jObjstr != null){
			JSONObject jObj;
			try {
				jObj = new JSONObject(jObjstr);
				// code and desc are stored before the success check, so getCode and getDesc report
				// the server's values even when null is returned; a missing key throws, and that
				// also yields null.
				code = jObj.getInt("code");
				desc = jObj.getString("desc");
				if (code == NTP_SUCCESS){
					NTPModel result = new NTPModel(jObj.getString("data"));
					return  result;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	
	private void updateData(){
		String url = getUrl();
		DefaultHttpClient httpClient = new DefaultHttpClient();  
        HttpGet httpGet = new HttpGet(url);
        try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine status = httpResponse.getStatusLine();
			status.getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting the client down in finally releases the connection after both success and
			// exceptions.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
