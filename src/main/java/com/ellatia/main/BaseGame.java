/*
 * Hosts the game as a Cocos2d-x activity and drives its startup and shutdown screens. On create,
 * the subclass supplies resource ids and SDK setup, then a timed chain of handler messages shows
 * each logo, fades it out and finally opens the menu web dialog. Static entry points let other
 * threads show, update or hide a loading dialog, open URLs, install packages or end the app by
 * posting work to a handler. The shared static `msActivity` must be set before any of these
 * messages are handled. The class also manages a launcher shortcut, a crash log directory, a
 * notification service toggle and lifecycle forwarding to DataManager.
 */
package com.ellatia.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ellatia.dataeye.DataManager;
import com.ellatia.syssetting.GameSystemSetting;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public abstract class BaseGame extends Cocos2dxActivity {
	public static String STR_PASTE;
	public static String STR_DONE;
	public static String STR_MSGTITLE;
	public static String STR_MSGCONTENT;

	static {
		System.loadLibrary("game");
		STR_PASTE = "\u7c98\u8d34";
		STR_DONE = "\u5b8c\u6210";
		STR_MSGTITLE = "\u9738\u5929\u4e0b";
		STR_MSGCONTENT = "\u6bcf\u665a8:00\uff0c\u56fd\u6218\u5f00\u542f\uff01\u636d\u9616\u7eb5\u6a2a\uff0c\u79f0\u9738\u5929\u4e0b\uff01";
	}

	@Override
	protected void onDestroy() {
		// After normal teardown, the whole process is killed, so any native state and static
		// fields such as `msActivity` and `msLoadingDlg` are discarded too.
		super.onDestroy();
		Log.e("SimpleGame", "onDestroy called");
		// 退出时，完全退出进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected abstract void prepareSdk();

	protected abstract void initLayoutId();

	/**
	 * Replaces the visible content with a blank full-screen FrameLayout and stores it in
	 * `mFramelayout`, which `BeginMenu` later puts back on screen.
	 */
	private void SetEmptyView() {
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);
		setContentView(framelayout);
		mFramelayout = framelayout;
	}

	/**
	 * Order matters: the blank view goes up first, then the native side is told to end, then
	 * `finish()` leads to `onDestroy`, which kills the process.
	 */
	public void MyEndApp() {
		SetEmptyView();
		Cocos2dxRenderer.nativeEndApp();
		finish();
	}

	// 以下为初 加载logo以及退出时提示框等代码
	public final static int STATE_START_LOGO = 0;
	public final static int STATE_END_LOGO = 1;
	public final static int STATE_ANIME = 2;
	public final static int STATE_MENU = 3;

	public final static int CMD_START_LOADING_DLG = 4;
	public final static int CMD_END_LOADING_DLG = 5;
	public final static int CMD_SET_LOADING_PERCENT = 6;

	protected int m_layout_logo[];
	/**
	 * Capacity of `m_layout_logo`; `BeginLogo` only shows logos while `m_layout_logoCount` is
	 * below this, so at most four logo slots are usable.
	 */
	final int MaxLogo = 5;
	protected int m_drawable_compress;
	protected int m_layout_video_view;
	protected int m_id_video_view;
	protected int m_layout_logoCount;
	protected int m_layout_logoCur;

	protected int m_id_logoLayout;

	protected int m_anim_fadeout;
	protected int m_anim_fadein;
	protected int m_layout_exit_dialog;
	protected int m_layout_loading;

	protected int m_id_exitGameConfirm;
	protected int m_id_exitGameCancel;
	protected int m_id_exitGameDialog;
	protected int m_id_unseeView;
	protected int m_id_loading_text;

	/**
	 * Each logo stays on screen for 3000 ms before `EndLogo` runs, and the next step follows 1000
	 * ms after the fade-out starts.
	 */
	private static final long SPLASHTIME = 3000;
	private static final long FADEOUTTIME = 1000;

	public static int m_drawable_ic_launcher;
	public static int m_string_app_name;

	/**
	 * The defaults are one logo starting at index 0; `initLayoutId`, which runs later in
	 * `onCreate`, can fill `m_layout_logo` and change the count.
	 */
	public BaseGame() {
		m_layout_logo = new int[MaxLogo];
		m_layout_logoCount = 1;
		m_layout_logoCur = 0;
	}

	public static BaseGame msActivity = null;

	/**
	 * Every case dispatches through the static `msActivity`, so any message handled before
	 * `onCreate` sets it would fail.
	 */
	private static Handler handlerFlash = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATE_START_LOGO: {
					msActivity.BeginLogo();
					break;
				}
				case STATE_END_LOGO: {
					msActivity.EndLogo();
					break;
				}
				case STATE_ANIME: {
					msActivity.BeginAnime();
					break;
				}
				case STATE_MENU: {
					msActivity.BeginMenu();
					break;
				}
				case CMD_START_LOADING_DLG: {
					msActivity.BeginLoading();
					break;
				}
				case CMD_END_LOADING_DLG: {
					msActivity.EndLoading();
					break;
				}
				case CMD_SET_LOADING_PERCENT: {
					msActivity.SetPercent(msg.arg1);
					break;
				}
				default: {
					break;
				}
			}
		}
	};
	/**
	 * This static field ensures only one loading dialog exists; while it is non-null, further
	 * `BeginLoading` calls do nothing.
	 */
	public static AlertDialog msLoadingDlg = null;

	public void BeginLoading() {
		Log.i("boxi", "BeginLoading()");
		if (msLoadingDlg == null) {
			Log.i("boxi", "enter BeginLoading");
			// The dialog is shown before its content view is set, then stretched to the full
			// display size and made non-cancelable, so the back key cannot dismiss it.
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Display display = msActivity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			dlg.setCancelable(false);
			dlg.setContentView(m_layout_loading);
			dlg.getWindow().setLayout(width, height);
			Log.i("boxi", "screen width = " + width + ", height = " + height);

			msLoadingDlg = dlg;
			Log.i("boxi", "success to create loading dlg");
			SetPercent(0);
		}
	}

	public void EndLoading() {
		if (msLoadingDlg != null) {
			Log.i("boxi", "enter EndLoading()");
			msLoadingDlg.cancel();
			msLoadingDlg = null;
		}
	}

	/**
	 * This does nothing when no dialog is open. For example, 42 is rendered as "42%" in black in
	 * the loading text view.
	 */
	public void SetPercent(int percent) {
		if (msLoadingDlg != null) {
			Log.i("boxi", "enter SetPercent(), percent=" + percent);
			TextView tv = (TextView) msLoadingDlg
					.findViewById(m_id_loading_text);
			if (tv != null) {
				tv.setText(Integer.toString(percent) + "%");
				tv.setTextColor(Color.BLACK);
			}
		}
	}

	public void BeginAnime() {
		// If the layout has no video view, the app skips straight to the menu. Otherwise the clip
		// is played from the app's own resource id and the menu opens when playback completes.
		setContentView(m_layout_video_view);

		VideoView videoView = (VideoView) findViewById(m_id_video_view);
		if (videoView == null)
			BeginMenu();
		else {
			videoView.setVideoURI(Uri.parse("android.resource://"
					+ this.getPackageName() + "/" + m_drawable_compress));
			videoView.start();

			MediaController controller = new MediaController(this);
			// The controller is attached but hidden, so the player gets no visible playback
			// controls.
			controller.setVisibility(View.INVISIBLE);
			videoView.setMediaController(controller);

			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Message message = new Message();
							message.what = STATE_MENU;
							handlerFlash.sendMessage(message);
						}
					});
		}
	}

	public void BeginMenu() {
		SimpleGame.msActivity.setContentView(SimpleGame.mFramelayout);
		openWebview();
	}

	/**
	 * With the defaults (count 1, current index 0), logo 0 is shown and the index becomes 1. Three
	 * seconds later, `EndLogo` finds 1 < 1 false and schedules the menu one second after that.
	 */
	public void BeginLogo() {
		if (m_layout_logoCur < m_layout_logoCount
				&& m_layout_logoCount < MaxLogo
				&& m_layout_logo[m_layout_logoCur] != 0) {
			setContentView(m_layout_logo[m_layout_logoCur]);

			Animation logoFadeIn = AnimationUtils.loadAnimation(this,
					m_anim_fadein);

			RelativeLayout logoLayout = (RelativeLayout) findViewById(m_id_logoLayout);
			logoLayout.startAnimation(logoFadeIn);

			m_layout_logoCur++;
		}
		// The end-of-logo message is scheduled even when the condition above shows nothing.
		Message msg = new Message();
		msg.what = STATE_END_LOGO;
		handlerFlash.sendMessageDelayed(msg, SPLASHTIME);
	}

	public void EndLogo() {
		Animation logoFadeOut = AnimationUtils.loadAnimation(this,
				m_anim_fadeout);

		RelativeLayout logoLayout = (RelativeLayout) findViewById(m_id_logoLayout);
		logoLayout.startAnimation(logoFadeOut);

		// While more logos remain, the loop returns to `BeginLogo` after the fade-out delay;
		// otherwise it moves on to the menu.
		if (m_layout_logoCur < m_layout_logoCount) {
			Message msg = new Message();
			msg.what = STATE_START_LOGO;
			handlerFlash.sendMessageDelayed(msg, FADEOUTTIME);
		} else {
			Message message = new Message();
			message.what = STATE_MENU;

			PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"first_time", true);
			handlerFlash.sendMessageDelayed(message, FADEOUTTIME);
		}
	}

	public void UpdateMessageService() {
		// A nonzero setting means notifications are on and the service is started; zero stops it.
		if (GameSystemSetting.getOpenSysNotify() != 0) {
			MessageService.Start(this);
		} else {
			MessageService.Stop(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resource ids must be set before SDK setup and before `BeginLogo`, which uses them
		// immediately.
		initLayoutId();

		prepareSdk();

		// 进入游戏后则隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This must be assigned before `BeginLogo` schedules its first message, because the
		// handler reaches the activity only through this field.
		msActivity = this;
		BeginLogo();

		createCrashDir();
		UpdateMessageService();
	}

	@Override
	public void onBackPressed() {
		// When the setting is on, the native side is told to end right away. Otherwise a custom
		// confirm dialog is built.
		if (GameSystemSetting.isUseSdkExitDialog()) {
			Cocos2dxRenderer.nativeEndApp();
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(m_layout_exit_dialog);

			ImageButton ok = (ImageButton) window
					.findViewById(m_id_exitGameConfirm);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyEndApp();
				}
			});
			ImageButton cancel = (ImageButton) window
					.findViewById(m_id_exitGameCancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});

			ImageView dialogView = (ImageView) window
					.findViewById(m_id_exitGameDialog);
			// The empty listener makes the dialog image clickable, so a tap on it is consumed and
			// does nothing instead of closing the dialog.
			dialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			ImageView unseeView = (ImageView) window
					.findViewById(m_id_unseeView);
			// A tap on this view cancels the dialog, just like the cancel button.
			unseeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}
	}

	/**
	 * This and the next two methods only post a message, so the actual dialog work runs on
	 * `handlerFlash`'s thread in the order the messages were sent.
	 */
	public static void setLoadingPercent(int percent) {
		Log.i("boxi", "setLoadingPercent(), percent="
				+ Integer.toString(percent));
		Message message = new Message();
		message.what = CMD_SET_LOADING_PERCENT;
		message.arg1 = percent;
		handlerFlash.sendMessage(message);
	}

	public static void showLoadingScreen() {
		Log.i("boxi", "showLoadingScreen()");
		Message message = new Message();
		message.what = CMD_START_LOADING_DLG;
		handlerFlash.sendMessage(message);
	}

	public static void hideLoadingScreen() {
		Log.i("boxi", "hideLoadingScreen()");
		Message message = new Message();
		message.what = CMD_END_LOADING_DLG;
		handlerFlash.sendMessage(message);
	}

	public static void jlog(String header, String info) {
		Log.i(header, info);
	}

	/**
	 * `MyEndApp` touches views, so it is posted to the main looper rather than run on the caller's
	 * thread.
	 */
	public static void terminateProcess() {
		Log.i("boxi", "terminateProcess()");

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				msActivity.MyEndApp();
			}
		});
	}

	public static void openUrl(final String url) {
		Log.i("boxi", "open url: " + url);

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					String real = url;
					if (!url.startsWith("http://")
							&& !url.startsWith("https://")) {
						real = "http://" + url;
					}

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(real));
					msActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void startInstallAPK(String apk_url) {
		Log.i("boxi", "java:startInstallAPK(), apk =" + apk_url);
		File apkfile = new File(apk_url);

		// A missing file is ignored silently. Unlike the methods above, this one starts the
		// activity on the caller's thread.
		if (apkfile.exists()) {
			Log.i("boxi", "file = " + apkfile.toString());
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			msActivity.startActivity(i);
		}
	}

	public void tryAddShortCut() {
		if (!isShortcutInstalled()) {
			addShortcutToDesktop();
		}
	}

	private void addShortcutToDesktop() {
		// 快捷方式名称
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(m_string_app_name));
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				m_drawable_ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式的动作
		Intent shortcutIntent = new Intent(this, getClass());
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);

	}

	public boolean isShortcutInstalled() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();
		String AUTHORITY = null;
		Uri CONTENT_URI = null;

		// The launcher settings provider authority is picked by SDK level: API 8 (FROYO) and above
		// query launcher2, older versions query the original launcher.
		if (getSystemVersion() >= Build.VERSION_CODES.FROYO) {
			AUTHORITY = "com.android.launcher2.settings";
		} else {
			AUTHORITY = "com.android.launcher.settings";
		}
		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?"
				+ "notify=true");
		// A shortcut counts as installed when any favorites row has a title equal to the app name.
		Cursor c = cr.query(CONTENT_URI,
				new String[] { "title", "iconResource" }, "title=?",
				new String[] { getString(m_string_app_name) }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
			c.close();
		} else if (c == null) {
			// launcher database not readable: treat as installed so nothing is added
			isInstallShortcut = true;
		} else {
			c.close();
		}
		return isInstallShortcut;
	}

	private int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void onNativeCrashed()
	{
		// The intent is limited to this app's own package, so only a service declared in this
		// package can receive the crash action.
		msActivity.startService(new Intent("com.ellatia.SERVICE_CRASH").setPackage(msActivity.getPackageName()));
	}

	private void createCrashDir()
	{
		// The directory is created through external shell commands. `mkdir` is waited on so that
		// `chmod` runs after it exists, and any failure is only printed.
		String path = Cocos2dxHelper.getSdCardPath() + "crash_log";
		try {
			Runtime.getRuntime().exec(new String[]{"mkdir", path}).waitFor();
			Runtime.getRuntime().exec(new String[]{"chmod", "777", path});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	WebDialog m_webDlg;
	int m_layout_weblialog;
	int m_id_webDialog;
	int m_id_webClose;

	/**
	 * The WebDialog is created lazily once and reused. Opening it is posted to the main looper,
	 * with the layout and view ids from the fields above.
	 */
	public void openWebview (){

		if (m_webDlg == null){
			m_webDlg = new WebDialog ();
		}

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					m_webDlg.openWebView(msActivity, m_layout_weblialog, m_id_webDialog, m_id_webClose);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause events are forwarded to DataManager after the superclass handles them.
		DataManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DataManager.onPause(this);
	}

}
