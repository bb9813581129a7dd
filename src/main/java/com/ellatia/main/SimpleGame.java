/*
 * Game activity that gives BaseGame its layout, view, animation and string resource ids. It
 * forwards back presses, activity results and lifecycle events to the MoboSDK singleton, and
 * relays that SDK's login and logout callbacks to native code through JniCallback. It also sets
 * the AppsFlyer key and sends tracking on creation. The static notification title and text it
 * assigns in initLayoutId are the ones MessageService reads when it posts the daily reminder.
 */
package com.ellatia.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import bth.vn.game.mobo.R;

import cn.vn.gamesdk.jni.JniCallback;
import cn.vn.gamesdk.jni.VNGameSdk;

import com.appsflyer.AppsFlyerLib;
import com.ellatia.sdkmanager.GameSdkManager;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.OnLoginListener;

public class SimpleGame extends BaseGame implements OnLoginListener {
	
	protected void initLayoutId(){
		m_layout_loading = R.layout.zl_loading;
		m_id_loading_text = R.id.zl_progress_text;
		m_layout_video_view = R.layout.zl_video_view;
		m_id_video_view = R.id.ZlVideoView;
		// The number of entries filled in m_layout_logo just below.
		m_layout_logoCount = 2;
		m_layout_logo[0] = R.layout.zl_logo;
		m_layout_logo[1] = R.layout.zl_logo2;
		m_id_logoLayout = R.id.logoLayout;
		m_anim_fadein = R.anim.alpha_animation_fadein;
		m_anim_fadeout = R.anim.alpha_animation_fadeout;
		m_layout_exit_dialog = R.layout.zl_exit_dialog;
		m_id_exitGameConfirm = R.id.exitGameConfirm;
		m_id_exitGameCancel = R.id.exitGameCancel;
		m_id_exitGameDialog = R.id.exitGameDialog;
		m_id_unseeView = R.id.unseeView;
		m_string_app_name = R.string.app_name;
		m_drawable_ic_launcher = R.drawable.ic_launcher;
		m_layout_weblialog = R.layout.zl_web_dialog;
		m_id_webDialog = R.id.webDialog;
		m_id_webClose = R.id.webClose;
		STR_PASTE = getString(R.string.zl_paste);
		STR_DONE = getString(R.string.zl_done);

		STR_MSGTITLE = "BTH";
		STR_MSGCONTENT = "\u0110a\u0303 t\u01a1\u0301i gi\u01a1\u0300 Qu\u00f4\u0301c Chi\u00ea\u0301n, tham gia chi\u00ea\u0301m tha\u0300nh ngay!";
	}
	
	protected void prepareSdk(){
		GameSdkManager.prepareSdk(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRet = true;
		 // The back key is always consumed (true is returned): the SDK sees it first, then the
		 // normal back handling runs. Other keys go to the base class.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 MoboSDK.getInstance().onBack(keyCode, event);
			 onBackPressed();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		MoboSDK.getInstance().onActivityResult(requestCode, resultCode, resultIntent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause reach the SDK only once it reports being initialised, while stop and
		// destroy are forwarded unconditionally.
		if (VNGameSdk._isInit) {
			MoboSDK.getInstance().onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (VNGameSdk._isInit) {
			MoboSDK.getInstance().onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MoboSDK.getInstance().onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MoboSDK.getInstance().onStop();
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is set before sendTracking so the launch event is sent with it; onStart sets the
		// key again on each start.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
	}
	
	@Override
	public void onLoginListener(String accessToken) {
		Log.d("JNI_LoginResultListener", "VNGameSDK login result: accessToken=" + accessToken);
		int errorCode = 0;
		String playerID = ModelMoboUserInfo.getInstance().getUserId();
		ModelMoboUserInfo.getInstance().getUserServiceId();
		// An empty token marks a failed login with error code -1; otherwise 0 is passed along with
		// the SDK user id and the token.
		if (accessToken.equals("")) errorCode = -1;
		try {
			JniCallback.nativeLoginResultCallback(errorCode, playerID, accessToken);
		} catch (Throwable e) {
			Log.e("JNI_LoginResultListener", e.getMessage(), e);
		}
	}
	@Override
	public void onLogoutListener() {
		Log.d("JNI_LoginResultListener", "onLogoutListener");
		try {
			JniCallback.nativeLogoutCallback(0);
			// The logout flag is set only if the native callback returned without throwing.
			VNGameSdk._isLogout = true;
		} catch (Throwable e) {
			Log.e("JNI_LogoutResultListener", e.getMessage(), e);
		}
	}
	
	public void openWebview(){
	}
}
