/* Stand-in for the Cocos2d-x engine's renderer (org.cocos2dx.lib.Cocos2dxRenderer): ending the game ends the activity. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxRenderer {
	public static void nativeEndApp() {
		((Activity) Cocos2dxActivity.getContext()).finish();
	}
}
