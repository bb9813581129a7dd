/*
 * Shows the welcome screen after login and runs the post-login work once its exit transition
 * finishes. The constructor notifies the SDK and the host activity of the login. It sizes the
 * keyboard dialog from the screen width and the height of a bubble bitmap, and fills in the
 * greeting. After 3 s it starts the slide-left transition. The finish callback then hides the
 * dialog, prepares keys, connects chat when enabled, sends a pending channel update and a one-time
 * Appsflyer id report, and clears the layers. The constructor creates a Handler, so it must run on
 * a thread with a Looper.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.util.TransitionSurfaceView;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

public class WelcomeLayer extends LayerBase2{
	/**
	 * Size of the dialog area in pixels, computed once in the constructor.
	 */
	float width, height;
	DisplayMetrics displayMetrics;
	TransitionSurfaceView loadingIndicator;
	private TextView welcomeText, welcomeUsernameText,welcomeMyText;
	private ImageView logoImage;

	public WelcomeLayer(Context context){
		super(context);
		loadingIndicator=new TransitionSurfaceView(context);
		addView(loadingIndicator);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_layer_welcome_message, null);	

		addView(parentView);

		// A failing SDK notification is printed and ignored, so construction goes on.
		try {
			MoboSDK.getInstance().onSdkNotify("LoginSDK", -3, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		displayMetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The dialog takes 96% of the screen width in portrait and 80% otherwise. For example,
		// 1080 px gives 1036.8, and 1920 px gives 1536.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			width=0.96f*displayMetrics.widthPixels;
		else
			width=0.8f*displayMetrics.widthPixels;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With the target density set to 160, the bitmap is decoded at mdpi size. Its pixel height
		// therefore equals its dp height, which dpToPixels converts back, and 16 dp of padding is
		// added.
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		Bitmap bmap = BitmapFactory.decodeResource(MoboSDK.getInstance().getActivity().getResources(), R.drawable.sdk_mobo_bubblemobo_1_active, options);
		height=dpToPixels(bmap.getHeight())+dpToPixels(16);

		// The x and y offsets are both 2% of the screen width. For example, 1080 px gives 21.6 px.
		GuiManager2.getInstance().setKeyboardBounds(0.02f*displayMetrics.widthPixels, 0.02f*displayMetrics.widthPixels, width, height);

		logoImage = (ImageView)parentView.findViewById(R.id.logo_image);
		welcomeText =(TextView)parentView.findViewById(R.id.welcome_text);
		welcomeUsernameText = (TextView) parentView.findViewById(R.id.welcome_text_username);
		welcomeMyText = (TextView) parentView.findViewById(R.id.welcome_text_mytext);

		notifyLogin(ModelMoboUserInfo.getInstance().getUserAccessToken());

		updateWelcomeText();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)logoImage.getLayoutParams();
		// The logo is a square of height minus 16 px, with 8 px margins, all in raw pixels. For
		// example, a height of 200 gives 184.
		layoutParams.width = layoutParams.height = (int)height - 16;
		layoutParams.leftMargin = 8;
		layoutParams.topMargin = 8;
		logoImage.setLayoutParams(layoutParams);
		
	    MoboUtil.applyFontToViews(this.parentView);

		LayerBase2.showLayerFlag=false;
		Handler handler=new Handler();

		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				// Runs 3000 ms after construction. The three greeting texts are hidden right after
				// the transition starts.
				loadingIndicator.show(TransitionSurfaceView.MODE_SLIDE_LEFT, new TransitionSurfaceView.OnFinishedListener() {

					@Override
					public void onFinished() {
						GuiManager2.getInstance().hideKeyboardDialog( );
						LayerBase2.showLayerFlag=false;
						// Private key setup comes first, before the chat connection, which is made
						// only for an active user with both the chat and button toggles on.
						GameApi.getInstance().initPrivateKey();
		    			if (ModelMoboUserInfo.getInstance().isUserActive() && AppFeatureToggles.getInstance().isChat() && AppFeatureToggles.getInstance().isMeButton()) {
		    				MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
		    					@Override
		    					public void run() {
		    						SmartfoxService.connectSmartfox();
		    					}
		    				});
		    			}
	 
		    			// The channel update is tried again on every welcome while the flag stays
		    			// true. Only a successful call clears it.
		    			if (MoboUtil.channelUpdatePending) {
		    				String channelID = SdkRequestInfo.getInstance().getChannel();
		    				MoboSDK.getInstance().moboTracking(MoboSDK.getInstance().getActivity(), 4);
		    				String refCode = MoboUtil.referrer;
		    				String accessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
		    				
		    				ApiClient.getInstance().updateChannel(channelID, refCode, accessToken, new ResultListener<String>() {
		    					@Override
		    					public void onSuccess(String object) {
		    						MoboUtil.channelUpdatePending = false;
		    					}
		    					@Override
		    					public void onFail(String message) {
		    					}
		    				});
		    			}
		    			
		    			// The Appsflyer id is sent only while the stored preference is empty. If
		    			// the response carries code "500220", the id is cleared and "1" is saved,
		    			// so later welcomes skip the report.
		    			String oldAfUID = Preference.getInstance().get("mobo_sdk_appsflyer");
		    			if (oldAfUID == null || "".equals(oldAfUID)) {
		    				String afuid = ModelMoboUserInfo.getInstance().getAppsflyer();
		    				if (afuid != null && !"".equals(afuid)) {
				    			String accessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
		    					ApiClient.getInstance().trackAppsflyer(afuid, accessToken, new ResultListener<String>() {
									@Override
									public void onSuccess(String object) {									
										Message message = Message.GSON.fromJson(object, Message.class);

										if (message != null && "500220".equals(message.getCode())) {
											ModelMoboUserInfo.getInstance().setAppsflyer("");
											Preference.getInstance().save("mobo_sdk_appsflyer", "1");
										}
									}
									
									@Override
									public void onFail(String message) {
									}
								});
		    				}
		    			}
						// Clearing the layers is the last step, after all the requests above have
						// been started.
						GuiManager2.getInstance().clearLayers();
					}
				});

				welcomeText.setVisibility(View.INVISIBLE);
				welcomeMyText.setVisibility(View.INVISIBLE);
				welcomeUsernameText.setVisibility(View.INVISIBLE);			
			}
		};
		handler.postDelayed(runnable, 3000);
		GuiManager2.getInstance().getKeyboardDialog().getContentView().setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Scales by the horizontal dpi over 160 and rounds, instead of using the display density. For
	 * example, xdpi 320 and 50 dp give 100.
	 */
	private int dpToPixels(int dp) {
		return Math.round(getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
	}

	public void updateWelcomeText(){
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			// An active user gets the greeting plus a bold, coloured name. An inactive user gets
			// all three texts filled.
			String welcomeText = getContext().getResources().getString(R.string.layer_well_come_message_wellcome_no_replace) +" "+getNameBoldWithColor("#ff6c00",
					ModelMoboUserInfo.getInstance().getSayHelloUser());
			welcomeUsernameText.setText(welcomeText);
		}else{
			welcomeMyText.setText("                  ");
			welcomeText.setText(getContext().getResources().getString(R.string.well_come_message_happy));
			String welcomeUserNotActive = getContext().getResources().getString(R.string.layer_well_come_message_wellcome_not_active)+
					getNameBoldWithColor("#ff6c00",
							ModelMoboUserInfo.getInstance().getSayHelloUser());
			welcomeUsernameText.setText(welcomeUserNotActive);
		}
		// The texts are parsed as HTML afterwards, so the markup from getNameBoldWithColor shows
		// as formatting instead of raw tags.
		welcomeUsernameText.setText(Html.fromHtml(welcomeUsernameText.getText().toString()), TextView.BufferType.SPANNABLE);
		welcomeMyText.setText(Html.fromHtml(welcomeMyText.getText().toString()), TextView.BufferType.SPANNABLE);
	}

	public void notifyLogin(String token) {
		try {
			MoboSDK.getInstance().setJsonForPaymentCallback(token, ModelMoboUserInfo.getInstance().getUserId());
			// If the activity doesn't implement OnLoginListener, the cast fails and the exception
			// is printed. The same happens if setJsonForPaymentCallback throws, and in both cases
			// the login callback is skipped.
			OnLoginListener onLoginListener = (OnLoginListener) MoboSDK.getInstance().getActivity();
			onLoginListener.onLoginListener(token);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
