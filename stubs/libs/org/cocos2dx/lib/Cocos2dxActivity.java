/* Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). Its game view stands in for
 * the native game's screen: one button per VNGameSdk call the game makes, and initSDK once the view is up. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.vn.gamesdk.jni.VNGameSdk;

public class Cocos2dxActivity extends Activity {
	public static FrameLayout mFramelayout;
	private static Context sContext;
	private boolean mGameStarted;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFramelayout = new FrameLayout(this);
		// Cocos2d-x's activity loads the native engine and shows a GL surface; this stub shows
		// only a column of buttons that call VNGameSdk directly.
		LinearLayout game = new LinearLayout(this);
		game.setOrientation(LinearLayout.VERTICAL);
		addButton(game, "login", new Runnable() { public void run() { VNGameSdk.login(); } });
		addButton(game, "logout", new Runnable() { public void run() { VNGameSdk.logout(); } });
		addButton(game, "pay", new Runnable() { public void run() { VNGameSdk.pay(10f, "1", "1001", "Hero", "gem_pack_1"); } });
		addButton(game, "showUserCenter", new Runnable() { public void run() { VNGameSdk.showUserCenter("1", "1001"); } });
		addButton(game, "changeAccount", new Runnable() { public void run() { VNGameSdk.changeAccount(); } });
		addButton(game, "reLogin", new Runnable() { public void run() { VNGameSdk.reLogin(); } });
		addButton(game, "sendGameInfo", new Runnable() { public void run() { VNGameSdk.sendGameInfo("1", "1001", "Hero"); } });
		game.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				if (!mGameStarted) {
					mGameStarted = true;
					VNGameSdk.initSDK();
				}
			}
			public void onViewDetachedFromWindow(View v) {
			}
		});
		mFramelayout.addView(game);
		setContentView(mFramelayout);
	}

	private void addButton(LinearLayout parent, String name, final Runnable call) {
		Button b = new Button(this);
		b.setId(View.generateViewId());
		b.setText(name);
		b.setTag("game_" + name);
		b.setContentDescription("game_" + name);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call.run();
			}
		});
		parent.addView(b);
	}
}
