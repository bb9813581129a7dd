package vn.lanbevan.mobo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.ellatia.syssetting.GameSystemSetting;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

import cn.vn.gamesdk.jni.JniCallback;
import vn.lanbevan.mobo.facebook.FacebookLogin;
import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.model.InfoMessage;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.sdk.chat.db.DAO.DAOMaster;
import vn.lanbevan.mobo.sdk.chat.db.DAO.DAOSession;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.util.PhoneInformation;
import vn.lanbevan.mobo.view.uis.LayerDialog;
import vn.lanbevan.paymentsdk.Payment;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.OnSdkNotify;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Entry point of the Mobo SDK for the game: holds the game activity and the chat database session,
 * and carries the game's calls (login, logout, payment, user centre, lifecycle) into the SDK.
 * onCreate must run before anything reads getActivity() or getDaoSession().
 */
public class MoboSDK implements OnSdkNotify {

	private static final String TAG = "MoboSDK";
	private static final String DB_NAME = "mobo_sdk_chat.db";
	private static MoboSDK instance;
	private static String infoGame = "";

	private Activity activity;
	private DAOSession daoSession;
	private Logger logger = new Logger(TAG);

	public static MoboSDK getInstance() {
		if (instance == null) {
			instance = new MoboSDK();
		}
		return instance;
	}

	/**
	 * The game info JSON last sent by the game (sendGameInfo); "" until then, never null.
	 */
	public static String getInfoGame() {
		return infoGame;
	}

	public Activity getActivity() {
		return activity;
	}

	public DAOSession getDaoSession() {
		return daoSession;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		MoboUtil.setSdkVersion(activity.getString(bth.vn.game.mobo.R.string.mobosdk_version));
		ModelMoboUserInfo.getInstance().moveFromDBToModelMoboUserInfo();
		MoboUtil.initImageLoader(activity);
		GuiManager2.initServiceIntent();
		daoSession = new DAOMaster(new DAOMaster.DevOpenHelper(activity, DB_NAME, null)
				.getWritableDatabase()).newSession();
	}

	/**
	 * Called through VNGameSdk.initSDK once the game runs: request parameters and language, push
	 * registration, AppsFlyer uid and the SDK settings from the server. The next welcome sends the
	 * channel update (and tracking 4) until the server takes it.
	 */
	public void onStart() {
		MoboUtil.channelUpdatePending = true;
		GuiManager2 gui = GuiManager2.getInstance();
		// initLanguageIfNeeded sets the parameters only on the first start; otherwise the saved
		// language is applied, which sets them too.
		if (!gui.initLanguageIfNeeded()) {
			gui.setLanguage(gui.getLanguage());
		}

		GCMIntentService.onRegisterCompleted = new IPushNotificationCallback() {
			@Override
			public void onOK(String registrationId) {
				PhoneInformation.getInstance().setDeviceToken(registrationId);
			}
		};
		GCMRegistrar.register(activity, activity.getString(R.string.gcm_id));

		ModelMoboUserInfo.getInstance().setAppsflyer(AppsFlyerLib.getAppsFlyerUID(activity));

		ApiClient.getInstance().getSdkSettings(new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					Message m = Message.fromJson(result, Message.class);
					if (m == null || !"1".equals(m.getCode()) || m.getData() == null) {
						logger.e(TAG, "SDK settings: " + result);
						return;
					}
					JSONObject data = new JSONObject(m.getData());
					InfoMessage info = new InfoMessage();
					info.setOptions(data.optJSONObject("options"));
					info.setMulti(data.optBoolean("is_multi"));
					InfoMessage.getInstance().setInstance(info);
					if (info.getOptions() != null) {
						AppFeatureToggles.getInstance().setInstance(Message.GSON.fromJson(
								info.getOptions().toString(), AppFeatureToggles.class));
					}
					ModelMoboUserInfo.getInstance().setMultiFlag(info.isMulti());
				} catch (Exception e) {
					logger.e(TAG, "SDK settings error: " + e.getMessage());
				}
			}

			@Override
			public void onFail(String errorMessage) {
				logger.e(TAG, "SDK settings fail: " + errorMessage);
			}
		});
	}

	/**
	 * Login without a stored session: the device check, then the account list or phone input.
	 */
	public void runMoboSDK(Activity activity) {
		GuiManager2.getInstance().checkNetworkAndAuthorize(true);
	}

	public void loginMoboSDK(Activity activity) {
		GuiManager2.getInstance().checkNetworkAndAuthorize(true);
	}

	/**
	 * Ends the session on the server and here. The game is not told: VNGameSdk.logout reports it.
	 */
	public void logout() {
		ApiClient.getInstance().logout(ModelMoboUserInfo.getInstance().getUserAccessToken(),
				new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						logger.d(TAG, "logout: " + result);
					}

					@Override
					public void onFail(String errorMessage) {
						logger.e(TAG, "logout fail: " + errorMessage);
					}
				});
		ModelMoboUserInfo.getInstance().clearUserInfo2();
		ModelMoboUserInfo.getInstance().clearUserFbInfo();
		ModelMoboUserInfo.getInstance().syncDB();
		ModelMoboChat.getInstance().setSmartfoxIp("");
		ModelMoboChat.getInstance().setSmartfoxPort("");
		ModelMoboChat.getInstance().setPause(true);
		SmartfoxService.close();
		GuiManager2.getInstance().hideMebtn();
	}

	/**
	 * Hands the purchase to the payment SDK; the game hears the outcome (0 only when paid).
	 */
	public void callPayment() {
		Payment.getInstance().purchase(activity, Message.GSON.toJson(SdkRequestInfo.getInstance()),
				new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						JniCallback.nativePayCallback(0);
					}

					@Override
					public void onFail(String errorMessage) {
						logger.e(TAG, "payment: " + errorMessage);
						JniCallback.nativePayCallback(-1);
					}
				});
	}

	/**
	 * The user centre: the account tab of the overlay.
	 */
	public void getGeneralInfo() {
		GuiManager2.getInstance().showLayerByType(3);
	}

	public void sendGameInfo(String json) {
		infoGame = json;
	}

	/**
	 * Codes: 0 download start, 1 downloading, 2 download finished, 4 welcome.
	 */
	public void moboTracking(Activity activity, final int code) {
		ApiClient.getInstance().trackEvent(ModelMoboUserInfo.getInstance().getUserAccessToken(), code,
				new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						logger.d(TAG, "tracking " + code + ": " + result);
					}

					@Override
					public void onFail(String errorMessage) {
						logger.e(TAG, "tracking " + code + " fail: " + errorMessage);
					}
				});
	}

	@Override
	public void onSdkNotify(String tag, int code, String data) {
		logger.d(TAG, "onSdkNotify " + tag + " " + code + " " + data);
		// A finished login gives the game back the control that VNGameSdk.login paused.
		if ("LoginSDK".equals(tag) && code == -3) {
			GameSystemSetting.SetSdkPause(false);
		}
	}

	/**
	 * The user data the payment and event modules need, as JSON, handed to MTSDK.
	 */
	public void setJsonForPaymentCallback(String accessToken, String openId) {
		SdkRequestInfo info = SdkRequestInfo.getInstance();
		info.setAccessToken(accessToken);
		info.setMoboId(openId);
		info.setSecretKey(activity.getString(R.string.secretkey_id));
		// dtime is the server clock minus the device clock in seconds (LayerEvent adds it to the
		// device clock); no server clock is known here.
		info.setTime(0);
		info.setPackageName(activity.getPackageName());
		MTSDK.getInstance().init(activity, Message.GSON.toJson(info));
	}

	/**
	 * Analytics hook: no analytics library is in the build, so it is only logged.
	 */
	public void sendDimensionGA() {
		logger.d(TAG, "sendDimensionGA");
	}

	public void onResume() {
		if (isLoggedIn()) {
			GuiManager2.getInstance().showMebtn();
		}
	}

	public void onPause() {
		if (isLoggedIn()) {
			GuiManager2.getInstance().hideMebtnOnPause();
		}
	}

	public void onStop() {
		MTSDK.getInstance().onStop();
	}

	public void onDestroy() {
		SmartfoxService.close();
		MTSDK.getInstance().onDestroy();
	}

	/**
	 * Back closes the SDK's layer when one shows; otherwise MTSDK decides.
	 */
	public boolean onBack(int keyCode, KeyEvent event) {
		LayerDialog dialog = GuiManager2.getInstance().getKeyboardDialog();
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return MTSDK.onBack(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookLogin.onActivityResult(activity, requestCode, resultCode, data);
	}

	private boolean isLoggedIn() {
		String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
		return token != null && !token.isEmpty();
	}
}
