/* Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): storage paths. */
package org.cocos2dx.lib;

import android.os.Environment;

public class Cocos2dxHelper {
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static String getCocos2dxWritablePath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	}
}
