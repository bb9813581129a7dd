/*
 * Builds a web view layer at 90% of the display, centred, and loads an event page whose URL
 * carries signed session parameters. The constructor stores the info JSON in SDKProperties and
 * copies its secret key and time offset into static fields that getAPI reads when signing, so
 * getAPI needs the constructor or setJson to have run first. getAPI appends session fields plus a
 * time-based one-time code and a token computed over the same values. verifyGoogleInapp signs a
 * purchase-verification GET the same way and only logs the reply.
 */
package vn.lanbevan.sdk.event.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.apache.http.Header;

import vn.lanbevan.mobo.sdk.ResultWebViewClient;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.mtsdk.SDKProperties;
import vn.lanbevan.sdk.event.uis.GuiManager;
import vn.lanbevan.sdk.event.utils.Utilities;
import vn.lanbevan.sdk.eventsdk.R;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.TOTPUtils;

public class LayerEvent extends RelativeLayout {

	private WebView webView;
	public static final String DOMAIN_NAME = "https://api.events.example";
	private static final String TAG = "LayerEvent";
	public LayerEvent(Context context, String info, ResultListener<String> listenner) {
		super(context);
		this.listenner = listenner;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.sdk_mobo_event_webview_event, this);
		webView = (WebView) findViewById(R.id.wb_webview);
		// Stored in MTSDK's static web field, replaced by each new LayerEvent.
		MTSDK.web = webView;
		
		SDKProperties.getInstance().setJson(info);
		// These must be set before iniWebview runs below, because getAPI signs the page URL with
		// this key and offset.
		TOTPUtils_KEY = SDKProperties.getInstance().getSecretKey();
		dTime = SDKProperties.getInstance().getDTime();
		sInfoEncode = Utilities.encodeParam(info);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		MTSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Example: a 1080x1920 display gives a 972x1728 layer at x=54, y=96, which leaves a 5%
		// margin on each side.
		int sizex = (int) (displaymetrics.widthPixels*0.9);
		int sizey = (int) (displaymetrics.heightPixels*0.9);
		int x = displaymetrics.widthPixels/2-sizex/2;
		int y = displaymetrics.heightPixels/2-sizey/2;
		GuiManager.getInstance().resizeLayer(x,y,sizex,sizey);
		iniWebview();
	}
	public static void verifyGoogleInapp(String inapp, String metaData)
	{
		String s = URLEncoder.encode(inapp);
		String s1 = URLEncoder.encode(metaData);
		String url = "/?control=payment&func=payment_google&meta_data="+
				s1+"&receipt_data="+
				s+"&transaction_id=empty&package_name="+URLEncoder.encode(Utilities.getPackageName(MTSDK.getInstance().getActivity()));
		// This string mirrors the query values above, in the same order, joined without keys or
		// separators.
		String paramToken = "payment"+"payment_google"+
				s1+
				s+
				"empty"+URLEncoder.encode(Utilities.getPackageName(MTSDK.getInstance().getActivity()));
		String links = DOMAIN_NAME+getAPI(url,paramToken);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.addHeader("User-Agent", "MOBO");
		// The request is asynchronous, so the method returns before any reply arrives.
		httpclient.get(links, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// called when response HTTP status is "200 OK"
			String data= new String(responseBody);
			
			Log.d(TAG, "Received data: " + data);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	public WebView getWebview() {
		return webView;
	}

		public String getLink()
		{
			String url = DOMAIN_NAME+"/?control=event&func=get_link";
			String paramToken = "event"+"get_link";
			String mlink =  getAPI(url,paramToken);
			return mlink;
		}
		private ResultListener<String> applistenner = new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				if(result.equals("start"))
				{

				}
			}

			@Override
			public void onFail(String error) {
			}
		};
		ResultListener<String> listenner;
		private String link = "";
		@SuppressWarnings("unused")

		private void iniWebview()
		{
			String url = DOMAIN_NAME+"/?control=event&func=get_link";
			String paramToken = "event"+"get_link";
			 // The signed URL is kept in link and then loaded with JavaScript enabled, through a
			 // ResultWebViewClient that reports to the constructor's listener.
			 link =  getAPI(url,paramToken);
			Log.w(TAG, "Opening event page");
			openWapSite(link);
		}
		private void openWapSite(String links)
		{
			webView.getSettings().setJavaScriptEnabled(true);
			// Tạo 1 đối tượng WebViewClient
			WebViewClient yourWebViewClient = new ResultWebViewClient(listenner);
			webView.setWebViewClient(yourWebViewClient);
			webView.loadUrl(links);
		}
		static long dTime =0;
		private static String TOTPUtils_KEY="";
		
		private static String getSecretKey()
		{
			// dTime is added to device time in seconds, so the one-time code follows the offset
			// clock; for example, a device time of 1000 with dTime 30 computes the code for 1030.
			long serverTime = System.currentTimeMillis()/1000 + dTime;
			String secretKey = TOTPUtils.getCode(TOTPUtils_KEY, serverTime);
			return secretKey;
		}
		
		public void setJson(Activity activity,String json)
		{
			SDKProperties.getInstance().setJson(json);
			TOTPUtils_KEY = SDKProperties.getInstance().getSecretKey();
			dTime = SDKProperties.getInstance().getDTime();
		}
		static String sInfoEncode = "";
		@SuppressWarnings("unused")
		public static String getAPI(String url,String paramToken)
		{
			String secretKey = getSecretKey();
			
			// Concatenates paramToken with the session values appended below, in the same order,
			// and then the one-time code; the token is computed over the decoded form of this
			// string.
			String apitoken = paramToken+
					SDKProperties.getInstance().getAccessToken()+
					SDKProperties.getInstance().getChannel()+	
					SDKProperties.getInstance().getPlatform()+	
					SDKProperties.getInstance().getUserAgent()+
					SDKProperties.getInstance().getTelco()+
					SDKProperties.getInstance().getLang()+
					SDKProperties.getInstance().getIPUser()+
					SDKProperties.getInstance().getVersion()+
					SDKProperties.getInstance().getApp()+
					SDKProperties.getInstance().getDeviceID()+
					URLEncoder.encode(MTSDK.gameData)+
					secretKey;
			String token = TOTPUtils.getToken(TOTPUtils_KEY, Utilities.decodeParam(apitoken));
			// Each value is appended as is, except info, which is URL-encoded; otp and token come
			// last.
			String s = url + "&access_token=" + SDKProperties.getInstance().getAccessToken();
			s+="&channel="+SDKProperties.getInstance().getChannel();
			s+="&platform="+SDKProperties.getInstance().getPlatform();
			s+="&user_agent="+SDKProperties.getInstance().getUserAgent();
			s+="&telco="+SDKProperties.getInstance().getTelco();
			s+="&lang="+SDKProperties.getInstance().getLang();
			s+="&ip_user="+SDKProperties.getInstance().getIPUser();
			s+="&version="+SDKProperties.getInstance().getVersion();
			s+="&app="+SDKProperties.getInstance().getApp();
			s+="&device_id="+SDKProperties.getInstance().getDeviceID();
			s+="&info="+URLEncoder.encode(MTSDK.gameData);
			s+="&otp="+secretKey;
			s+="&token="+token;
		return s;
		}
		
}
