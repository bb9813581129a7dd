/*
 * Keeps the game Activity in one static field and shares it with VNGameSdk and MoboSDK; prepareSdk
 * must run first, since the three track methods pass that stored Activity to MoboSDK tracking with
 * codes 0, 1 and 2.
 */
package com.ellatia.sdkmanager;

import android.app.Activity;

import cn.vn.gamesdk.jni.VNGameSdk;

import vn.lanbevan.mobo.sdk.MoboSDK;

public class GameSdkManager {

	/**
	 * Null until prepareSdk or setGameActivity runs.
	 */
	private static Activity m_gameActivity = null;

	public static void prepareSdk(Activity activity) {

		setGameActivity(activity);
		
		VNGameSdk.setCurrentActivity(m_gameActivity);

		MoboSDK.getInstance().onCreate(activity);
	}

	public static Activity getGameActivity() {
		return m_gameActivity;
	}

	public static void setGameActivity(Activity m_gameActivity) {
		GameSdkManager.m_gameActivity = m_gameActivity;
	}

	// tracking codes: 0 = download start, 1 = downloading, 2 = download finished
	public static void trackStartDownload() {
		MoboSDK.getInstance().moboTracking(m_gameActivity, 0);
	}

	public static void trackDownloading() {
		MoboSDK.getInstance().moboTracking(m_gameActivity, 1);
	}

	public static void trackFinishDownload() {
		MoboSDK.getInstance().moboTracking(m_gameActivity, 2);
	}
}
