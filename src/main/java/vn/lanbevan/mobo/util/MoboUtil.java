/*
 * Static helpers shared across the SDK. They cover a delayed, reusable waiting dialog, a
 * double-tap guard, and a logout that clears stored user and chat state before showing the phone
 * input layer. They also apply a custom font and screen-scaled heights to views, check the network
 * and validate simple input. Other helpers read a flag from the access token and configure the
 * image loader. Most helpers read the current activity from MoboSDK, so it must be set before they
 * run, and all state lives in static fields shared by every caller.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.view.OnLoginListener;
import vn.lanbevan.mobo.view.PhoneInputLayer;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class MoboUtil {
	
	private static final String TAG = "MEUtil";

	private static String sdkVersion = "";

	/**
	 * Built from the version held when the class loads; setSdkVersion replaces it so later log
	 * lines carry the newer version.
	 */
	static Logger logger = new Logger(getSdkVersion());

	/**
	 * Reference screen width in pixels: scaleHeight leaves views unscaled on screens whose shorter
	 * side is at least this wide.
	 */
	public static int designWidth = 720;
	public static int buttonHeightDp = 50;
	public static int editTextHeightDp = 50;
	public static int defaultSpacing = 15;
	public static boolean isDebug = false;
	public static boolean isInitialized = false;
	public static boolean isLoggedIn = false;
	public static boolean channelUpdatePending = false;
	public static boolean isTestMode = false;
	public static String referrer = "";

	private static Typeface customTypeface = null;

	public static String fontPath = "fonts/HelveticaNeue-Regular.ttf";

	private static Dialog waitingDialog = null;
	/**
	 * Set by showWaitingDialog and cleared by hideWaitingDialog, so a hide that arrives before the
	 * delayed show runs cancels that show.
	 */
	private static boolean isWaitingDialogPending = false;
	private static ImageView loadingImage;
	private static Animation loadingAnimation;

	/**
	 * Shows the dialog only after 250 ms and only if no hide came in between, so short operations
	 * never flash it. new Handler() binds to the calling thread's Looper, so this must be called
	 * from a thread that has one, normally the UI thread.
	 */
	public static void showWaitingDialog() {
		// Delay waiting dialog
		isWaitingDialogPending = true;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isWaitingDialogPending) {
					showWaitingDialogNow();
				}
			}
		}, 250);

	}

	private static void showWaitingDialogNow() {
		// The dialog is built on the current activity and reused while that activity stays current.
		Activity activity = MoboSDK.getInstance().getActivity();
		if (waitingDialog == null || waitingDialog.getOwnerActivity() != activity) {
			waitingDialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			waitingDialog.setOwnerActivity(activity);
			waitingDialog.setContentView(R.layout.sdk_mobo_dialog_waiting);
			waitingDialog.setCancelable(true);

			loadingImage = (ImageView) waitingDialog
					.findViewById(R.id.image_tab_1);
			// The rotation animation is loaded together with the dialog, so both are rebuilt
			// whenever the activity changes.
			loadingAnimation = AnimationUtils.loadAnimation(MoboSDK
					.getInstance().getActivity(), R.anim.sdk_mobo_rotate_circle);

		}

		// Two delayed shows can both fire; this check keeps the second from restarting the
		// animation or showing the dialog again.
		if (!waitingDialog.isShowing()) {
			loadingImage.startAnimation(loadingAnimation);
			waitingDialog.show();
		}
	}

	/**
	 * Clears the pending flag before dismissing, so a show still waiting in the handler does
	 * nothing. Errors from dismissing, for example after the owner activity has gone, are logged
	 * instead of thrown.
	 */
	public static void hideWaitingDialog() {
		isWaitingDialogPending = false;
		try {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
		} catch (Exception error) {
			logger.e(TAG, "hideWaitingDialog Error: " + error.getMessage());
		}
	}

	private static long lastClickTime = 0;
	private static final long FAST_CLICK_INTERVAL_MS = 500;

	/**
	 * Returns true when less than 500 ms have passed since the previous call. The time is updated
	 * on every call, fast ones included, so calls at 0, 300 and 900 ms after a first tap return
	 * true, true and false.
	 */
	public static boolean isFastClick() {

		boolean isFastClick = (SystemClock.elapsedRealtime() - lastClickTime) < FAST_CLICK_INTERVAL_MS;

		lastClickTime = SystemClock.elapsedRealtime();

		return isFastClick;
	}

	/**
	 * Runs on the UI thread and asks the server to end the session for the stored token. On
	 * success it clears the user and Facebook info and persists them, blanks the chat server
	 * settings, pauses chat and closes the chat service. It then shows the phone input layer and
	 * tells the activity. On failure it only logs, and local state is left as it was.
	 */
	public static void logout() {
		final Activity activity = MoboSDK.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ApiClient.getInstance().logout(
						ModelMoboUserInfo.getInstance().getUserAccessToken(),
						new ResultListener<String>() {
							@Override
							public void onSuccess(String result) {
								ModelMoboUserInfo.getInstance()
										.clearUserInfo2();
								ModelMoboUserInfo.getInstance()
										.clearUserFbInfo();
								ModelMoboUserInfo.getInstance().syncDB();
								ModelMoboChat.getInstance().setSmartfoxIp("");
								ModelMoboChat.getInstance().setSmartfoxPort("");
								ModelMoboChat.getInstance().setPause(true);
								SmartfoxService.close();

								// The phone input layer is posted before the activity is cast to
								// OnLoginListener, so it still appears when that cast fails and
								// the error is only logged.
								try {
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											GuiManager2.getInstance().showLayer(
													new PhoneInputLayer(
															activity));
										}
									});
									OnLoginListener onLoginListener = (OnLoginListener) MoboSDK
											.getInstance().getActivity();
									onLoginListener.onLogoutListener();
								} catch (Exception e) {
									logger.e(TAG, "logout Error: " + e.getMessage());
								}
							}

							@Override
							public void onFail(String errorMessage) {
								logger.e(TAG, "Fail: " + errorMessage);
							}
						});
			}
		});
	}

	/**
	 * Applies the custom font and a span covering the whole text, where BOLD_ITALIC becomes an
	 * underline rather than a style span. Button and EditText extend TextView, so they are tested
	 * first to also get their scaled heights. A ViewGroup is walked recursively with NORMAL for
	 * every child, whatever style was passed in.
	 */
	public static void setFontStyle(View v, int style) {
		CharacterStyle style2;
		if (style == Typeface.BOLD_ITALIC) {
			style2 = new UnderlineSpan();
		} else {
			style2 = new StyleSpan(style);
		}
		// The typeface is loaded once from fontPath and cached, so changing fontPath afterwards
		// has no effect.
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(MoboSDK.getInstance()
					.getActivity().getAssets(), fontPath);
		}
		if (v instanceof Button) {
			Button btn = (Button) v;
			setButtonHeight(btn);
			btn.setTypeface(customTypeface);
			SpannableString boldfont = new SpannableString(btn.getText());
			boldfont.setSpan(style2, 0, btn.getText().toString().length(), 0);
			btn.setText(boldfont);
		} else if (v instanceof EditText) {
			EditText et = (EditText) v;
			setEditTextHeight(et);
			et.setTypeface(customTypeface);
			SpannableString boldfont = new SpannableString(et.getText());
			boldfont.setSpan(style2, 0, et.getText().toString().length(), 0);
			et.setText(boldfont);
		} else if (v instanceof TextView) {
			TextView et = (TextView) v;
			et.setTypeface(customTypeface);
			SpannableString boldfont = new SpannableString(et.getText());
			boldfont.setSpan(style2, 0, et.getText().toString().length(), 0);
			et.setText(boldfont);
		} else if (v instanceof ViewGroup) {
			ViewGroup ll = (ViewGroup) v;
			for (int i = 0; i < ll.getChildCount(); i++) {
				setFontStyle(ll.getChildAt(i), Typeface.NORMAL);
			}
		}
	}

	/**
	 * Handles only buttons whose parent is a RelativeLayout or a LinearLayout: it tries the
	 * RelativeLayout params and, when that cast throws, uses the LinearLayout params. A result of
	 * -1 from scaleHeight leaves the height unchanged.
	 */
	public static void setButtonHeight(Button button) {
		int scaleHeight = scaleHeight(buttonHeightDp);
		if (scaleHeight != -1) {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
						.getLayoutParams();
				params.height = scaleHeight;
				button.setLayoutParams(params);
			} catch (Exception e) {
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) button
						.getLayoutParams();
				params1.height = scaleHeight;
				button.setLayoutParams(params1);

			}
		}
	}

	/**
	 * Same approach as setButtonHeight, applied to the edit text's height.
	 */
	public static void setEditTextHeight(EditText editText) {
		int scaleHeight = scaleHeight(editTextHeightDp);
		if (scaleHeight != -1) {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText
						.getLayoutParams();
				params.height = scaleHeight;
				editText.setLayoutParams(params);
			} catch (Exception e) {
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) editText
						.getLayoutParams();
				params1.height = scaleHeight;
				editText.setLayoutParams(params1);

			}
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it needs the network to be both
	 * connected and available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean b = false;
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			b = ni.isConnected() && ni.isAvailable();
		}
		return b;
	}

	/**
	 * Same check as isNetworkAvailable, but it also logs the result.
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean b = false;
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			b = ni.isConnected() && ni.isAvailable();
		}
		logger.d(TAG, "Check connection: " + b);
		return b;
	}

	/**
	 * 
	 * @param heightDp
	 * @return -1 if screen size is not smaller than designed size
	 */
	public static int scaleHeight(int heightDp) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = MoboSDK.getInstance()
				.getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		int displayX = dm.heightPixels;

		// The shorter side is used, so the result does not change with orientation.
		if (dm.heightPixels < dm.widthPixels) {
			displayX = dm.heightPixels;
		} else {
			displayX = dm.widthPixels;
		}

		if (displayX >= designWidth)
			return -1;

		// Multiplying before dividing keeps integer precision. On a 480x800 screen at density 1.5,
		// 50 dp is 75 px, giving 480 * 75 / 720 = 50. On a 1080-pixel-wide screen the method
		// returns -1 instead.
		return displayX * (int) dpToPixels(heightDp) / designWidth;
	}

	private static float dpToPixels(int valueDp) {
		Activity activity = MoboSDK.getInstance().getActivity();
		float scale = activity.getResources().getDisplayMetrics().density;
		return valueDp * scale;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * v must be a ViewGroup or the cast throws. Direct children get the font, and buttons and edit
	 * texts get scaled heights, without any span. Children of nested groups go through
	 * setFontStyle with NORMAL, which also adds a span to their text.
	 */
	public static void applyFontToViews(View v) {
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(MoboSDK.getInstance()
					.getActivity().getAssets(), fontPath);
		}

		ViewGroup ll = (ViewGroup) v;
		for (int i = 0; i < ll.getChildCount(); i++) {
			View view = ll.getChildAt(i);
			if (view instanceof Button) {
				Button btn = (Button) view;
				setButtonHeight(btn);
				btn.setTypeface(customTypeface);
			} else if (view instanceof EditText) {
				EditText et = (EditText) view;
				setEditTextHeight(et);
				et.setTypeface(customTypeface);
			} else if (view instanceof TextView) {
				TextView et = (TextView) view;
				et.setTypeface(customTypeface);
			} else if (view instanceof ViewGroup) {
				ViewGroup ll1 = (ViewGroup) view;
				for (int j = 0; j < ll1.getChildCount(); j++) {
					setFontStyle(ll1.getChildAt(j), Typeface.NORMAL);
				}
			}

		}

	}

	public static void setSdkVersion(String sdkVersion) {
		MoboUtil.sdkVersion = sdkVersion;
		logger = new Logger(sdkVersion);
	}

	/**
	 * Accepts lengths 6 to 25 inclusive: 5 characters fails, 25 passes, and null fails.
	 */
	public static boolean isValidPassword(String pass){
		boolean isValid = false;
		if(pass != null){
			int length = pass.length();
			if(length >= 6 && length <= 25){
				isValid= true;
			}
		}
		return isValid;
	}

	/**
	 * Rejects only null and the zero-length string; a value made only of spaces passes.
	 */
	public static boolean isNotEmpty(String username) {
		if(username != null && !"".equals(username)){
			return true;
		}
		return false;
	}
	
	/**
	 * Only applies in multi-account mode; otherwise it returns false. The token is Base64-decoded
	 * to UTF-8 JSON and its "is_first" boolean is returned. Any decode or parse error, or a
	 * missing key, is logged and yields false.
	 */
	public static boolean isFirstAccount(String accessToken) {
		if(ModelMoboUserInfo.getInstance().isMulti()){
			if(accessToken != null && !"".equals(accessToken)){
				try {
					byte[] data = Base64.decode(accessToken, Base64.DEFAULT);
					String base64Decode = new String(data, "UTF-8");
					Log.d(TAG, "AT decoded");
					JSONObject json = new JSONObject(base64Decode);
					boolean isFirst = json.getBoolean("is_first");
					return isFirst;
				} catch (Exception e) {
					logger.e(TAG, "isFirstAccount Error: " + e.getMessage());
				}
			}
			
		}
		return false;
	}

	public static void initImageLoader(Activity context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// One placeholder drawable is used for the loading, empty and failed states. Images are
		// cached in memory and on disk, and RGB_565 stores two bytes per pixel, half of ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sdk_mobo_m_0_image_loading)
				.showImageForEmptyUri(R.drawable.sdk_mobo_m_0_image_loading)
				.showImageOnFail(R.drawable.sdk_mobo_m_0_image_loading)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.delayBeforeLoading(100).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Uses five loader threads, a 2 MB LRU memory cache and an unbounded disk cache in the app
		// cache directory. Images are capped at 480x320 before they are written to disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.diskCacheExtraOptions(480, 320, null).threadPoolSize(5)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

}
