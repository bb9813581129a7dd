/*
 * Acts as the single entry point of the event module: init stores the host activity and a
 * user-info JSON string, the three-argument show opens the GuiManager dialog only when that JSON
 * holds a non-blank access_token, and hide closes it and notifies the stored listener. Most state
 * is static, so every caller of getInstance sees the same activity, data strings and web view.
 * After an in-app purchase, submitToM2ApterinAppSuccess posts the receipt to the game server and
 * loads the returned URL into the shared web view on the UI thread.
 */
package vn.lanbevan.sdk.event.mtsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.event.api.API;
import vn.lanbevan.sdk.event.uis.GuiManager;
import vn.lanbevan.sdk.eventsdk.R;
import vn.lanbevan.sdk.lib.IModuleSDK;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.OnSdkNotify;
import vn.lanbevan.sdk.lib.ResultListener;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MTSDK implements IModuleSDK {
	private static MTSDK instance = null;


	/**
	 * Assigned by the three-argument show when the dialog is opened.
	 */
	public static GuiManager guimanager;

	public Logger getLogger() {
		return logger;
	}

	public static boolean openPaymentFlag;
	public static boolean openEventFlag;

	private static final String TAG = "M2Event";
	public static String user_id;
	/**
	 * User-info JSON stored by init; show reads access_token from it, so init must run before
	 * show.
	 */
	public static String moboSDKData;
	public static String gameData;
	/**
	 * Stored by the three-argument show and used by hide; stays null until show succeeds.
	 */
	private OnSdkNotify onSdkNotify;

	private Logger logger = new Logger(TAG);
	/**
	 * Static, so it outlives any single instance; it is replaced by init, setActivity, onASC and
	 * show.
	 */
	private static Activity mActivity = null;

	public static String metaData;
	public static String inapppurchasedData;

	/**
	 * Must be assigned by the code that owns the web view before reloadWebview can do anything.
	 */
	public static WebView web;
	/**
	 * Does nothing while web is null; otherwise it posts the load to the activity's UI thread,
	 * because an Android WebView must be used from that thread. It needs a non-null activity.
	 */
	public void reloadWebview(final String url){
		if(MTSDK.web!=null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					MTSDK.web.loadUrl(url);
				}
			});

		}
	}

	public static boolean isInAppSuccess = false;
	/**
	 * Builds a GET URL from the domain_game resource, for example domain +
	 * "?control=payment&func=payment_google&receipt_data=<encoded>&meta_data=<encoded>". The
	 * metaData parameter hides the static field of the same name.
	 */
	public void submitToM2ApterinAppSuccess(final String receipData,
			final String metaData) {
		String submitUrl = MTSDK.getInstance().getActivity().getString(R.string.domain_game);


		try {
			submitUrl += "?control=" + URLEncoder.encode("payment", "UTF-8");
			submitUrl += "&func=" + URLEncoder.encode("payment_google", "UTF-8");
			submitUrl += "&receipt_data="
					+ URLEncoder.encode(receipData, "UTF-8");
			submitUrl += "&meta_data=" + URLEncoder.encode(metaData, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is a charset every Java platform must support, so this handler is not expected
			// to run.
			e1.printStackTrace();
		}
		try {
			// A successful reply must look like {"data":{"url_return":"..."}}; the web view then
			// reloads that URL, while parse errors are only printed and failures only logged.
			API.sendRequestAsync(submitUrl, new ResultListener<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jObject = new JSONObject(result);
						JSONObject jData = new JSONObject(jObject.getJSONObject("data").toString());
						final String url_return= jData.getString("url_return");

						reloadWebview(url_return);

					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}

				@Override
				public void onFail(String result) {
					getLogger().d(TAG, "google_in_app_fail");
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily created and not synchronized, so the first call should come from a single thread.
	 */
	public static MTSDK getInstance() {
		if (instance == null) {
			instance = new MTSDK();
		}

		return instance;
	}

	private MTSDK() {

	}

	public Activity getActivity(){

		return mActivity;
	}
	public void setActivity(Activity activityNew){
		mActivity = activityNew;
	}
	public void showEvenSDKAfterResum() {

	}

	/**
	 * Returns false only for the back key and true for every other key code.
	 */
	public static boolean onBack(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate(Bundle bundle) {

	}

	@Override
	public void init(Activity activity, String userinfo) {
		mActivity = activity;
		moboSDKData = userinfo;

	}

	@Override
	public void onDestroy() {
		// Only disposes of the dialog; the stored activity and static data remain set.
		GuiManager.getInstance().destroyDialog();
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {
		Log.w(TAG,"onPause");
	}

	@Override
	public void onResume() {
		Log.w(TAG,"onResume");
	}

	@Override
	public void onStart() {

	}

	public void onASC(Activity activityNow) {
		mActivity = activityNow;
	}

	@Override
	public void hide(Activity activity) {
		GuiManager.getInstance().hideDialog();
		// Notifies the listener stored by show(), if any; hide sends -1, show sends -2.
		if (onSdkNotify != null)
			onSdkNotify.onSdkNotify(TAG + "SDK", -1, "");
	}

	@Override
	public void onStop() {

	}

	/**
	 * The two-argument form has an empty body; opening the dialog goes through the three-argument
	 * overload below.
	 */
	@Override
	public void show(Activity activity, String data){

	}

	public void setGameData(String data) {
		gameData = data;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Proceeds only when moboSDKData has an access_token other than "" or " ". For example
	 * {"access_token":"abc"} opens the dialog, while {"access_token":" "} or a missing key leaves
	 * everything unchanged and sends no notification.
	 */
	public void show(Activity activityMain, String gameDatain, OnSdkNotify onSdkNotify) {
		try {
			JSONObject jObject = new JSONObject(MTSDK.moboSDKData);
			if(jObject!=null && jObject.has("access_token")){
				String access_token = jObject.getString("access_token");
				if(access_token != null && !"".equals(access_token) && !" ".equals(access_token)){
					mActivity = activityMain;
					gameData = gameDatain;
					this.onSdkNotify = onSdkNotify;
					// The listener gets code -2 before the dialog is shown, matching the -1 that
					// hide sends.
					onSdkNotify.onSdkNotify(TAG + "SDK", -2, "");
					guimanager = GuiManager.getInstance();
					guimanager.showDialog();

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
