/*
 * Bridges native game code to the Mobo SDK through static calls that report results back through
 * JniCallback. setCurrentActivity must run first, because login, showUserCenter, exitSDK,
 * changeAccount, reLogin and sendGameInfo post work to that activity's UI thread without a null
 * check. initSDK starts the SDK on the main looper. Login and logout are linked by the shared
 * _isLogout flag: after a logout, the next login only clears the flag.
 */
package cn.vn.gamesdk.jni;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import com.ellatia.syssetting.GameSystemSetting;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.switchaccount.MoboSwitchAccount;

public class VNGameSdk 
{

	private static final String TAG = "JNI_VNGameSdk";
	
	/**
	 * Set on the main thread only after onStart returns normally; it stays false if onStart
	 * throws, and nothing here resets it.
	 */
	public static boolean _isInit = false;
	/**
	 * Set by logout and cleared by the next login, which then skips both the cached-session check
	 * and the SDK login screen.
	 */
	public static boolean _isLogout = false;
	private static Activity _gameActivity = null;
	
    public static final int LOGLEVEL_ERROR = 0;
    public static final int LOGLEVEL_WARN = 1;
    public static final int LOGLEVEL_DEBUG = 2;
	
	public static void setCurrentActivity(final Activity gameActivity) 
	{
		Log.d(TAG, "setCurrentActivity calling...");
		_gameActivity = gameActivity;
	}
	
	public static void initSDK() 
	{
		Log.d(TAG, "initSDK calling...");
		try{
			// Start the SDK on the application's main thread
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable runnable = new Runnable(){
				public void run(){
					try{
						MoboSDK.getInstance().onStart();
						_isInit = true;
					
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			// post returns at once, so initSDK can return before onStart has run and while _isInit
			// is still false.
			mainHandler.post(runnable);
			Log.d(TAG, "after init SDK invoked");			
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}

	}
		
	public static void login() 
	{
		Log.d(TAG, "login calling...");
			_gameActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try {
						// A login right after logout only resets the flag, so no login callback
						// reaches native code on that call.
						if (_isLogout) {
							_isLogout = false;
						} 
						else 
						{
							
							String userId = ModelMoboUserInfo.getInstance().getUserId();
							String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
							// A cached id and token that are both non-null and non-empty count as
							// a live session; for example, id "123" with an empty token falls
							// through to the SDK login screen.
							if (userId != null && !userId.isEmpty() && token != null && !token.isEmpty()) 
							{
								// Reports success at once, passing the cached id and token as
								// signedData and signString.
								JniCallback.nativeLoginResultCallback(0,userId, token);
								
							} 
							else
							{
								
								// Pauses the game before the SDK takes the screen; the catch below
								// lifts the pause if starting the SDK throws.
								GameSystemSetting.SetSdkPause(true);
								
								MoboSDK.getInstance().runMoboSDK(
										_gameActivity);
							}
						}
						

					} catch (Exception e) {
						 GameSystemSetting.SetSdkPause(false);
						e.printStackTrace();
						Log.e(TAG, e.getMessage(), e);
					}
				}
			});
	}
	
	public static void logout()
	{
		Log.d(TAG, "logout calling...");	
		try
		{
			// Native code hears of success only if the SDK logout does not throw; the flag is set
			// after the callback, so a throwing callback leaves it false.
			MoboSDK.getInstance().logout();
			JniCallback.nativeLogoutCallback(0);
			_isLogout = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}
	public static void pay(final float amount, 
							final String serverId, 
							final String roleId, 
							final String roleName, 
							final String customInfo)
	{
		Log.d(TAG, "pay calling...");
		
		try
		{
			// Payment starts only when the cached token is not the empty string; a null token also
			// passes, since "".equals(null) is false.
			if (false == "".equals(ModelMoboUserInfo.getInstance()
					.getUserAccessToken())) {
				MoboSDK.getInstance().callPayment();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void showUserCenter(final String serverId, final String roleId)
	{
		_gameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String sInfo = "{\"character_id\":\"" + roleId
						+ "\",\"server_id\":\"" + serverId
						+ "\"}";

				MoboSDK.getInstance().getGeneralInfo();
			}
		});
	}

	public static void exitSDK() 
	{
		Log.d(TAG, "exitSDK calling...");	
		_gameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				
			}
		});
	}
	
	public static void changeAccount() 
	{
		
		Log.d(TAG, "changeAccount calling...");	
		_gameActivity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run() 
			{
				try 
				{
					MoboSwitchAccount.getInstance().manageAccount(_gameActivity,false);
					
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
				
			}
			
		});
	}
	
	public static void reLogin() 
	{
		Log.d(TAG, "reLogin calling...");	
		_gameActivity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run() 
			{
				try 
				{
					// Unlike login, this goes straight to the SDK login without checking the
					// cached session or _isLogout, and does not pause the game.
					MoboSDK.getInstance().loginMoboSDK(_gameActivity);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
			
		});
	}
	
	public static void sendGameInfo(final String serverId, 
			final String roleId, 
			final String roleName)
	{
		Log.d(TAG, "sendGameInfo calling...");
		_gameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try{
					// Values are quoted and escaped so they cannot break the JSON
					String sInfo = "{\"character_id\":" + JSONObject.quote(roleId)
							+ ",\"character_name\":" + JSONObject.quote(roleName) + ",\"server_id\":" + JSONObject.quote(serverId)
							+ "}";

					// For example, roleId "7", roleName "Ann" and serverId "s1" give
					// {"character_id":"7","character_name":"Ann","server_id":"s1"};
					// JSONObject.quote turns a null value into an empty string.
					MoboSDK.getInstance().sendGameInfo(sInfo);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		
	}
	
}
