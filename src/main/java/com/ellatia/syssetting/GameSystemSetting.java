/*
 * Static helpers for the game layer that report device and app state: network class, total memory,
 * MAC address, the screen wake lock, the SDK type and download list read from assets, and a notify
 * flag kept in a file. Wake lock state lives in static fields, so onPause and onResume must come
 * in pairs around setScreenLight. Most helpers take their context from Cocos2dxActivity. The three
 * track methods pass through to GameSdkManager, which needs prepareSdk to have run.
 */
package com.ellatia.syssetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.ellatia.main.BaseGame;
import com.ellatia.sdkmanager.GameSdkManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Scanner;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

//usage:this class can be called from lib file

public class GameSystemSetting {
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * 1 while the wake lock is held, 0 otherwise; setScreenLight checks it so that acquire and
	 * release each run at most once per change.
	 */
	private static int s_bLock = 0;
	/**
	 * Lock state saved by onPause for onResume to restore.
	 */
	private static int s_lastLockState = 0;
	private static Boolean m_bSdkPause = false;//sdk暂停
	private static Boolean m_bUseSdkExitDialog = false;

	/**
	 * Returns 0 when there is no context, no connected network, a network type other than Wi-Fi or
	 * mobile, or a mobile subtype outside both lists below.
	 */
	public static int getNetworkType()//0:none  1:wifi  2:2g  3:3g
	{
		Context context = Cocos2dxActivity.getContext();
		if(context!=null)
		{
			
			
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);	
		
			 
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		
			Integer.parseInt(Build.VERSION.SDK);
			
			if(info !=null && info.isAvailable() && info.getState()==NetworkInfo.State.CONNECTED) {
				switch (info.getType()){
				case ConnectivityManager.TYPE_WIFI:
					return 1;
				case ConnectivityManager.TYPE_MOBILE:
					switch (info.getSubtype()){
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:			
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						 return 2;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
						 return 3;
					}
				}
			}
		}
		return 0;
	}
	
	public static float getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine="";
	    float memSize = 0;
	    
		try {
			
			FileReader fr = new FileReader(memInfoPath);
			
			BufferedReader reader = new BufferedReader(fr, 8192);
		        
			firstLine=reader.readLine();
		
			// Splits the first line on whitespace; for "MemTotal: 2048000 kB" fields[1] is
			// "2048000", and dividing that by 1048576 gives about 1.95, so the kB value comes back
			// in gigabytes.
			String[] fields = firstLine.split("\\s+");
		
			memSize=Integer.valueOf(fields[1]).intValue();
			
			reader.close();
		
		}
		 
		catch (Exception e) {
		}
		
		
		
		 // Any read or parse failure leaves memSize at 0, so the result is 0.
		 return (float) (memSize / 1048576.0d);
	}

	public static void setScreenLight(int nLight)
	{
		// The wake lock is created once, on the first call, and reused after that.
		if(wakeLock==null)
		{
			PowerManager pm=((PowerManager) Cocos2dxActivity.getContext().getSystemService(Context.POWER_SERVICE));
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"My Lock");
		}
		
		// Only 0 and 1 act, and only when the state changes: calling with 1 twice acquires once,
		// and any other value does nothing.
		if(nLight==0&&s_bLock!=0)
		{
		  wakeLock.release();
		  s_bLock=0;
		}
		else if(nLight==1&&s_bLock==0)
		{
			wakeLock.acquire();
			s_bLock=1;
		}
	}
	
	public static void onPause()
	{
		// The state is saved before setScreenLight(0), which resets s_bLock to 0.
		s_lastLockState = s_bLock;
		setScreenLight(0);
	}
	public static void onResume()
	{
		// Without an earlier onPause the saved state is 0, so nothing is acquired.
		setScreenLight(s_lastLockState);
	}
	public static String getPhoneModel()
	{
		String phoneModel=android.os.Build.MODEL;
		return phoneModel;
	}
	public static String getPhoneVersion()
	{
		String phoneVersion="Android "+android.os.Build.VERSION.RELEASE;
		return phoneVersion;
	}
	public static String getPhoneMac()
	{
		String macSerial = null;
		Context context = Cocos2dxActivity.getContext();
		if (context != null) 
		{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) 
			{
				WifiInfo info = wifi.getConnectionInfo();
				macSerial =  info.getMacAddress();
			}
		}
		
		// Falls back to the eth0 address file when Wi-Fi gives no address; the loop keeps only the
		// first line read, and null is returned if both sources fail.
		if(macSerial==null)
		{
			Process pp = null;
			try 
			{
				String str = "";
	            pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
	            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	            LineNumberReader input = new LineNumberReader(ir);
	            while (null != str) 
	            {
	                if (null != str) 
	                {
	                    str = input.readLine();
	                    if (str != null) 
	                    {
	                        macSerial = str.trim();
	                        break;
	                    }
	                }
	            }
	        } 
	        catch (Exception ex) 
	        {
	            ex.printStackTrace();
	        }
	        finally
	        {
	            if (pp != null)
	            {
	                pp.destroy();
	            }
	        }
		}
		
		return macSerial;
	}
	public static int getSdkType()
	{		
		// Returned when the sdktype asset is missing, empty or not an integer.
		int sdkType = 10000;
		Context context = Cocos2dxActivity.getContext();
		String fileName = "sdktype";
		
		
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			line = bufReader.readLine();
			// Only the first line counts, trimmed; a null line throws and the default stays.
			sdkType = Integer.parseInt(line.trim());
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try { inputReader.close(); } catch (Exception e) { }
			}
		}
		
		
		return sdkType;
	}
	
	
	public static Boolean IsSdkPause()
	{
		return m_bSdkPause;
	}
	
	public static void SetSdkPause(Boolean b)
	{
		m_bSdkPause = b;
	}

	public static String getRemainResDownloadList()
	{		

		Context context = Cocos2dxActivity.getContext();
		String fileName = "download_file_list";
		
		
		InputStreamReader inputReader = null;
		String result = "";
		try {
			inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
			// Makes a single read of up to 204800 chars, so only what that call returns is kept;
			// an empty asset makes read return -1, substring throws, and the result stays empty.
			char buf []= new char[1024*200];
			int len = inputReader.read( buf );
			result = String.valueOf(buf).substring(0, len);
			len = result.length() ;
			System.out.println(len);
		} catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try { inputReader.close(); } catch (Exception e) { }
			}
		}
		
		
		return result;
	}
	
	public static void setUseSdkExitDialog(Boolean bUse)
	{
		m_bUseSdkExitDialog = bUse;
	}
	
	public static Boolean isUseSdkExitDialog()
	{
		return m_bUseSdkExitDialog;
	}
	
	/**
	 * Writes nOpen as decimal text, replacing the file; when userSet is true the message service
	 * is updated only after a successful write. Errors are ignored.
	 */
	public static void setOpenSysNotify(int nOpen,boolean userSet){
		String sdCardDir=Cocos2dxHelper.getCocos2dxWritablePath(); 
		String fileName = sdCardDir+"/notify";
		try {
            FileOutputStream out = new FileOutputStream(fileName);
            out.write(String.valueOf(nOpen).getBytes());
            out.close();
            if(userSet==true){
            	BaseGame.msActivity.UpdateMessageService();
            }
        } catch (Exception e) {
        }
	}
    public static int getOpenSysNotify(){
    	String sdCardDir=Cocos2dxHelper.getCocos2dxWritablePath(); 
		String fileName = sdCardDir+ "/notify";
        // Defaults to 1 when the file is missing or does not start with an integer.
        int nRet=1;
		try {
            FileReader fin = new FileReader(fileName);
            try {
                Scanner sc = new Scanner(fin);
                nRet = sc.nextInt();
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            nRet=1;
        }
        return nRet;
    }  
    
    public static void showAnnouncement(){
    	 BaseGame.msActivity.openWebview();
    }
    
	public static void trackStartDownload() {
		GameSdkManager.trackStartDownload();
	}
	
	public static void trackDownloading() {
		GameSdkManager.trackDownloading();
	}
	
	public static void trackFinishDownload() {
		GameSdkManager.trackFinishDownload();
	}
}
