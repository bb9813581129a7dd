/*
 * Groups static hooks for init, login, logout, pause and resume; each body is empty, so any call
 * returns at once with no effect.
 */
package com.ellatia.dataeye;

import android.content.Context;

public class DataManager {
	public static void onInit()
	{
	}
	
	public static void onLogin(int accountType, String account, String serverName)
	{
	}
	
	public static void onLogout()
	{
	}

	public static void onPause(Context context)
	{
	}
	
	public static void onResume(Context context)
	{
	}
}
