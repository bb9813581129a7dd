/*
 * Runs as a started service that draws a draggable floating button and two menus over other apps
 * through the WindowManager, and listens for chat broadcasts to show unread counts or open a menu.
 * onStartCommand reads the "mebtn" extra and routes it to showButton, hideButton, pauseButton or
 * hiding the menus. onCreate must build the window manager, views and layout params in order
 * before the touch listener uses them. The button's position is saved through Preference on hide
 * or pause and restored on show. The flags menuOpen, hidden, pendingAuth, wasDragged and
 * lastTapTime are shared by the click, touch, broadcast and delayed-handler callbacks.
 */
package vn.lanbevan.mobo.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatMessageFroMeButton;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

@SuppressLint("NewApi")
public class METouchService extends Service{

    private static final String TAG = "METouchService";
    private WindowManager windowManager;
    /**
     * Button window params; x and y are the button's top-left in screen pixels, rewritten by
     * dragging, snapping and restored positions.
     */
    private WindowManager.LayoutParams buttonParams;
    /**
     * Shared by both menus; showMenu copies the button's position into it before placing a menu.
     */
    private WindowManager.LayoutParams menuParams;

	/**
	 * Placed by showMenu when the button's x is at or past the screen's horizontal middle.
	 */
	private LeftMenuView rightMenu;
	/**
	 * Placed by showMenu when the button's x is left of the middle.
	 */
	private FloatingMenuView leftMenu;
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_HIDDEN = 2;

	/**
	 * Pixel margin from the top or bottom edge inside which a released button snaps to that edge.
	 */
	private static final int SNAP_DISTANCE = 100;
	public static int LAYOUT_MODE = STATE_HIDDEN;
	/**
	 * Held only for one prompt: the click handler builds it, shows it and clears it again.
	 */
	private static MessageDialog confirmDialog = null;
	private MeButtonView button;
    public static final int SHOW_ME_BUTTON = 1;
    /**
     * Button size in pixels, computed from 50sp in initLayoutParams and used for edge snapping.
     */
    public static int width = 0;
    public static int height = 0;
    private int screenWidth;
    private int screenHeight;
    private boolean dragging;
    /**
     * Read from Preference in showButton and passed to every menu show; null until showButton
     * first runs.
     */
    private Boolean vibrateEnabled;
    private int count =0;
    /**
     * Set on ACTION_UP when the button moved 20 px or more; the click handler then swallows that
     * click and clears the flag.
     */
    private Boolean wasDragged = false;
    /**
     * Parses the JSON extra of the chat broadcast, stores its number in count and hands the
     * message on; a non-numeric number makes Integer.valueOf throw out of onReceive.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String jsonMessage = intent.getStringExtra("message");
            if (action.equals(ChatUtils.chatReceiverAction)) {
                ModelChatMessageFroMeButton chatMessage = Message.fromJson(jsonMessage, ModelChatMessageFroMeButton.class);
                if (chatMessage != null) {
                    count = Integer.valueOf(chatMessage.getNumber());
                    Log.w("123", "Total chat :" + String.valueOf(count));
                    onChatMessage(chatMessage);
                }
            }
        }
    };
	public Boolean menuOpen = false;
	Logger logger = new Logger(MoboUtil.getSdkVersion());
	/**
	 * Counts menu-toggling clicks; resetButton's delayed check clears it once both menus are gone
	 * and skips its cleanup when three or more clicks piled up.
	 */
	private int clickCount = 0;
	// drawable currently shown on the button
	private int imageRes = 0;
	private Boolean hidden = false;
	/**
	 * The click handler acts only while this is true; a success from either menu clears it and
	 * showButton sets it again.
	 */
	private   Boolean pendingAuth = true;
    /**
     * Given to both menus at construction; a success from either one clears pendingAuth.
     */
    ResultListener<String> listener = new ResultListener<String>() {

        @Override
        public void onSuccess(String value) {
            pendingAuth = false;
        }

        @Override
        public void onFail(String errorMessage) {

        }
    };
    /**
     * Uptime of the last accepted click or chat message; it drives the 400 ms double-tap guard and
     * the 5 s auto-hide.
     */
    private long lastTapTime = 0;
	private int orientation = 0;
    private final String xPositionKey = "mebuttonXPosition";
    private final String yPositionKey = "mebuttonYPosition";

	/**
	 * Uptime is unaffected by wall-clock changes, so interval checks stay consistent.
	 */
	private long currentTimeMillis() {
		return SystemClock.uptimeMillis();
	}

    /**
     * Each call posts its own check, and only a check that finds 5000 ms passed since the latest
     * tap hides anything. For example, with taps at 0 and 3000 ms the first check runs at 5000
     * with 2000 ms elapsed and does nothing, and the second runs at 8000 and hides.
     */
    private void scheduleHide(){
        //postDelayed by 5000ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentTimeMillis() - lastTapTime >= 5000) {
                    Log.w(TAG, "hide animation");
                    menuOpen = false;
                    rightMenu.hide();
                    leftMenu.hide();
                    resetButton();
                }
            }
        }, 5000);
    }

    private void setupTouchListener() {
        // Every event returns false, so the view's click listener still fires after ACTION_UP;
        // wasDragged is how that listener tells a drag from a tap.
        button.mParentView.setOnTouchListener(new View.OnTouchListener() {
            int startX = 0;
            int startY = 0;
            int downWindowX, downWindowY;
            float downRawX, downRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While hidden, touches are passed on untouched.
                if (hidden) return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        dragging = false;

                        // Window and raw finger positions at touch-down; ACTION_MOVE adds the
                        // finger's offset to the saved window position.
                        downWindowX = buttonParams.x;
                        downWindowY = buttonParams.y;

                        startX = buttonParams.x;
                        startY = buttonParams.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        // Under 20 px of window movement counts as a tap; the movement is judged
                        // by window position, not finger position.
                        if (distance(startX, startY, buttonParams.x,
                                buttonParams.y) < 20) {
                            wasDragged = false;
                        } else {
                            wasDragged = true;
                        }

                        // Screen size and orientation are read again here, so snapping uses the
                        // current rotation.
                        updateScreenSize();
                        button.showNotificationByPosition(buttonParams.x, screenWidth);
                        // The snap rules are checked in order: near the top gives y 0, near the
                        // bottom puts the button flush with the bottom, and otherwise it goes to
                        // the nearer side. For example, on a 1080×1920 screen with a 150 px
                        // button, a release at (700, 900) has y neither ≤100 nor ≥1670 and x above
                        // 540, so x becomes 930.
                        if (buttonParams.y <= SNAP_DISTANCE) {

                            buttonParams.y = 0;
                        } else if (buttonParams.y >= screenHeight - SNAP_DISTANCE - height) {

                            buttonParams.y = screenHeight - height;
                        } else if (buttonParams.x <= screenWidth / 2) {
                            buttonParams.x = 0;
                        } else if (buttonParams.x > screenWidth / 2) {
                            buttonParams.x = screenWidth - width;
                        }
						// In portrait the side snap is applied again with x = screenWidth for the
						// right half, so a button snapped to the top or bottom is also pushed to a
						// side.
						if(orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							if(buttonParams.x >screenWidth / 2)
							{
								buttonParams.x = screenWidth;
							}
							else
							{
								buttonParams.x = 0;
							}
						}
                        // A finger that moved under 10 px on both axes is treated as not dragged.
                        if (Math.abs(event.getRawX() - downRawX) < 10
                                && Math.abs(event.getRawY() - downRawY) < 10) {
                            dragging = false;
                        }
                        // The snapped position is pushed to the window only after a real drag.
                        if(dragging){
                            synchronized (this) {
                                try {
                                    button.showWithDelay(buttonParams);
                                } catch (Exception e) {
                                }
                            }
                        }
                        dragging = false;
                        refreshButton();

                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // Any move makes the button fully opaque and marks a drag.
                        button.meButton.setAlpha(255);
                        dragging = true;
                        // A visible menu counts as open, and an open menu blocks dragging.
                        if(rightMenu.isShown || leftMenu.isVisible){
                            menuOpen = true;
                        }
					else
					{
						menuOpen = false;
					}
					if(!menuOpen)
					{
						Boolean shouldDrag = rightMenu.isShowing;
						shouldDrag = leftMenu.isAnimating;
						// Dragging also waits until neither menu is mid-show; both menus are
						// forced GONE before the button follows the finger.
						if(rightMenu.isShowing == false && leftMenu.isAnimating == false)
						{
							rightMenu.setVisibility(View.GONE);
							leftMenu.setVisibility(View.GONE);
							rightMenu.isShown = false;
							leftMenu.isVisible = false;
							// The new position is the touch-down window position plus the finger's
							// offset; for example, down at window x 930 with the finger moved −200
							// px gives x 730.
							buttonParams.x = downWindowX
									+ (int) (event.getRawX() - downRawX);
							buttonParams.y = downWindowY
									+ (int) (event.getRawY() - downRawY);
			            	button.showWithDelay(buttonParams);
						}
					}

                    }
                    break;
                }
                return false;
            }
        });
    }

    private void initLayoutParams(){
        // 50sp is converted to pixels, so the button scales with screen density and font scale.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                50, getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50,
                getResources().getDisplayMetrics());

        try {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    50, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50,
                    getResources().getDisplayMetrics());
        } catch (Exception e) {
            logger.d(TAG, "--> ham chay loi cho nay checkTablet");
        }

        buttonParams = new WindowManager.LayoutParams(
                // width and height
                width, height,
                // type
                WindowManager.LayoutParams.TYPE_PHONE,
                // flags
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // make it transparent
                PixelFormat.TRANSLUCENT);

        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        menuParams = new WindowManager.LayoutParams(
                // width and height
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // type
                WindowManager.LayoutParams.TYPE_PHONE,
                // flags
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // make it transparent
                PixelFormat.TRANSLUCENT);
        menuParams.gravity = Gravity.TOP | Gravity.LEFT;
        menuParams.x = 0;
        // Starts at the vertical middle with the button flush to the right edge, until
        // restoreButtonPosition overrides it. This needs the screen size, so updateScreenSize must
        // run first.
        menuParams.y = screenHeight/2;
        buttonParams.x = screenWidth - width;
        buttonParams.y = screenHeight/2;
    }

	private void updateScreenSize(){


		// Orientation is refreshed here too, for the portrait rule in the ACTION_UP snap.
		orientation = getResources().getConfiguration().orientation;

        // windowManager is first assigned here, so this must run before initView passes it to the
        // button.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

	/**
	 * Switches the button to its idle image at once, then after 1 s tidies up the menus and button
	 * if both menus are gone.
	 */
	private void resetButton() {
		imageRes = R.drawable.sdk_mobo_me_bt;
		button.meButton
				.setImageResource(imageRes);
		button.isTouched = false;

		//postDelayed by 1000ms
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if (rightMenu.getVisibility() == View.GONE
					&& leftMenu.getVisibility() == View.GONE) {

					// Cleanup runs only when fewer than three toggling clicks happened, so rapid
					// repeated taps skip it; the counter is cleared whenever both menus are gone.
					if (clickCount < 3) {

						Boolean x = rightMenu.isShown;
						Boolean y = leftMenu.isVisible;
						Boolean m = rightMenu.isShowing;
						Boolean z = leftMenu.isAnimating;
						// The active-image check keeps a menu reopened during the 1 s delay from
						// being reset.
						if (x == false && y == false
								&& rightMenu.getVisibility() == View.GONE
								&& leftMenu.getVisibility() == View.GONE
								&& m == false
								&& z == false
								&& imageRes != R.drawable.sdk_mobo_bubblemobo_1_active) {
							rightMenu.resetState();
							leftMenu.resetAndHide();
							button.setBackgroundTransparent();
							refreshButton();
						}
					}
					clickCount = 0;
				}
			}
		}, 1000);
	}

	/**
	 * Stored as strings under fixed keys, which restoreButtonPosition parses back.
	 */
	private void saveButtonPosition()
	{
		Log.w("333", String.valueOf(buttonParams.x) + "-:-" +String.valueOf(buttonParams.y));
		Preference.getInstance().save("mebuttonXPosition", String.valueOf(buttonParams.x));
		Preference.getInstance().save("mebuttonYPosition", String.valueOf(buttonParams.y));
	}

	private void restoreButtonPosition()
	{
		// Both values are parsed before any is assigned, so a missing or non-numeric value leaves
		// all params unchanged. The menu params get the same point.
		try {
			int x = Integer.parseInt(Preference.getInstance().get("mebuttonXPosition"));
			int y = Integer.parseInt(Preference.getInstance().get("mebuttonYPosition"));
			Log.w("333", String.valueOf(x) + ":" + String.valueOf(y));
			buttonParams.x = x;
			buttonParams.y = y;
			menuParams.x = x;
			menuParams.y = y;
		}catch (Exception e){

		}
	}

    /**
     * Dims the button only when neither menu is shown.
     */
    private void refreshButton(){
		Boolean x = rightMenu.isShown;
		Boolean y = leftMenu.isVisible;
        if (!x && !y) {
            button.dimButtonDelayed();
        }
    }
    /**
     * The rectangle is not used; this opens a menu with no message.
     */
    private void showChatPopup(Rect rect) {
        showMenu(null,false);
    }

    /**
     * Passes false when the menu's x is past the middle and true otherwise; nothing is shown when
     * unread is false.
     */
    private void showUnreadBubble(String str, Boolean unread){
		if(unread)
		{
            if (menuParams.x > screenWidth / 2) {
                button.showNotification(false, str);
            } else {
                button.showNotification(true, str);
            }
		}
	}
    /**
     * The notify preference is read first, then the message is ignored while a menu is mid-show or
     * the button is hidden. Unless the preference is true, the menu is marked open so the next
     * click closes it.
     */
    private void onChatMessage(final ModelChatMessageFroMeButton msg) {
		Boolean vibrate = false;
		try {
			vibrate =  Boolean.parseBoolean(Preference.getInstance().get(MeButtonView.notifyMessageTag));
		}catch (Exception e){
			vibrate = false;
		}
        if (rightMenu.isShowing || leftMenu.isAnimating || hidden)
            return;
		if(!vibrate)
		{
			menuOpen = true;
		}
		button.meButton.setAlpha(255);
        // Messages other than NON_UNREAD open a menu carrying the message, while NON_UNREAD only
        // shows the count bubble; either way the 5 s auto-hide restarts.
        if (!"NON_UNREAD".equals(msg.getType())) {
            showMenu(msg,true);
        }else {
            showUnreadBubble(msg.getNumber(), true);
        }
		lastTapTime = currentTimeMillis();
		scheduleHide();
    }

    /**
     * Euclidean distance; for example, (0,0) to (12,16) is 20, which ACTION_UP counts as a drag.
     */
    private double distance(int startX, int startY, int endX, int endY) {
        return Math.pow(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2), 0.5);
    }

    private float dpToPx(int dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return px;
    }

    /**
     * The menus and button are built with the application context, since a service has no activity
     * window.
     */
    private void initView(){
		rightMenu = new LeftMenuView(getApplicationContext(), listener);
		leftMenu = new FloatingMenuView(getApplicationContext(), listener);
		button = new MeButtonView(getApplicationContext(), windowManager);
        button.mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click that follows a drag is swallowed.
                if (wasDragged) {
                    wasDragged = false;
                    return;
                }
                // Clicks are ignored while the GUI manager marks the button invisible, and within
                // 400 ms of the last tap.
                if (!GuiManager2.mebtnVisible || currentTimeMillis() - lastTapTime <= 400)
                    return;
                // Each accepted click restarts the 5 s auto-hide, even when pendingAuth is false
                // and nothing else happens.
                lastTapTime = currentTimeMillis();
                scheduleHide();
                if(pendingAuth){
                    final int CODE_ERROR_AUTH = -7;
                    // A new dialog is built for each prompt. Clearing the flag sends the next click
                    // to the menu toggle.
                    if (ModelMoboChat.getInstance().isLogout()) {
                        // After a logout, the click shows an error dialog with code −7, and any
                        // result from that dialog calls MoboUtil.logout.
                        String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_report);
                        String btnname = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_button_try_again);
                        String message = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_not_login) + " [Code = "+String.valueOf(CODE_ERROR_AUTH)+"]";
                        if (confirmDialog == null) {
                            confirmDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, message, btnname, new MessageDialog.DialogListener() {
                                @Override
                                public void onDialogResult(MessageDialog dialog, int which, int errorCode) {
                                    MoboUtil.logout();
                                }
                            });
                        }
                        confirmDialog.show();
                        confirmDialog = null;
                        ModelMoboChat.getInstance().setLogout(false);
                    } else if (!rightMenu.isShowing && !leftMenu.isAnimating && !hidden && button.mParentView.getVisibility()==View.VISIBLE) {
                        clickCount++;
                        // Closing hides both menus and lets resetButton restore the idle image.
                        // Opening pins the button, switches to the active image on a circle
                        // background and opens a menu beside it.
                        if (menuOpen){

                            menuOpen = false;
                            rightMenu.hide();
                            leftMenu.hide();
                            resetButton();
                        }
                        else {

                            button.showWithDelay(buttonParams);
                            imageRes = R.drawable.sdk_mobo_bubblemobo_1_active;
                            button.meButton.setImageResource(imageRes);
                            button.meButton.setAlpha(255);
                            button.setBackgroundCircle();
                            button.isTouched = true;
                            showChatPopup(new Rect(menuParams.x, menuParams.y, width, height));
                            menuOpen=true;
                        }
                    }
                }
			}
		});
	}
    /**
     * Saves the position, marks everything hidden and detaches both menus and the button. It
     * differs from hideButton only in calling the menus' hide methods instead of their reset
     * methods.
     */
    public void pauseButton(){
		if(button==null || button.mParentView == null)
			return;
		saveButtonPosition();
		hidden = true;
		button.isTouched = true;
		rightMenu.isCancelled = true;
		leftMenu.isSuspended = true;
		menuOpen=false;
		rightMenu.hide();
		leftMenu.hide();
		resetButton();
		windowManager.removeView(rightMenu);
		windowManager.removeView(leftMenu);
		button.clearAnimations();
		button.removeFromWindow();
    }
    public void hideButton(){
		if(button==null || button.mParentView == null)
			return;
		saveButtonPosition();
		hidden = true;
		button.isTouched = true;
		rightMenu.isCancelled = true;
		leftMenu.isSuspended = true;
		menuOpen=false;
		rightMenu.resetState();
		leftMenu.resetAndHide();
		resetButton();
		windowManager.removeView(rightMenu);
		windowManager.removeView(leftMenu);
		button.clearAnimations();
		button.removeFromWindow();
    }
    /**
     * Sets both menus GONE directly, clears their shown flags and lets the button dim.
     */
    public void hideMenus(){
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		rightMenu.isShown = false;
		leftMenu.isVisible = false;
		button.dimButtonDelayed();
    }
    /**
     * Does nothing when the feature toggle is off or the GUI manager refuses the layer. Otherwise
     * it re-attaches both menus hidden, shows the button at the restored position, reloads the
     * vibrate preference and re-arms pendingAuth.
     */
    public void showButton(){
        if(!AppFeatureToggles.getInstance().isMeButton() || !GuiManager2.getInstance().canShowLayer()){
            return;
        }
		restoreButtonPosition();
        try{
			hidden = false;
			// If either addView throws, the catch logs it and every step after it is skipped,
			// including showing the button.
			windowManager.addView(leftMenu, menuParams);
			windowManager.addView(rightMenu, menuParams);
			leftMenu.setVisibility(View.GONE);
			rightMenu.setVisibility(View.GONE);
			rightMenu.clearFlags();
			leftMenu.reset();
			menuOpen=false;
			resetButton();
			button.show(buttonParams);
			try {
				vibrateEnabled =  Boolean.parseBoolean(Preference.getInstance().get(MeButtonView.notifyMessageTag));
			}catch (Exception e){
				vibrateEnabled = false;
			}
			button.setVibrateAnimaiton(vibrateEnabled);
			// The menus start cancelled; showMenu clears these flags only while the button is
			// visible.
			rightMenu.isCancelled = true;
			leftMenu.isSuspended = true;
			GuiManager2.getInstance().hideKeyboardDialog();
			pendingAuth = true;
            }catch(Exception e){
                logger.e(TAG, e.getMessage());
            }
    }
    /**
     * The menu goes on the button's side: left of the middle uses leftMenu at the button's point,
     * and otherwise rightMenu is shifted 130 dp left to sit beside it. For example, at density 2 a
     * button at x 930 gives menu x 670. msg must be non-null when unRead is true, because its
     * number is read.
     */
    public void showMenu(ModelChatMessageFroMeButton msg,Boolean unRead){
		if(button.mParentView.getVisibility()==View.VISIBLE)
		{	
			rightMenu.isCancelled = false;
			leftMenu.isSuspended = false;
		}
		menuParams.x = buttonParams.x;
		menuParams.y = buttonParams.y;
		if (unRead) {
            showUnreadBubble(msg.getNumber(), unRead);
        }
		if(menuParams.x < screenWidth/2){

			leftMenu.isVisible = true;
			leftMenu.setLayoutParams(menuParams);

			// addView throws when the menu is already attached, as showButton arranges; that error
			// is ignored and updateViewLayout applies the new position.
			try {
				windowManager.addView(leftMenu, menuParams);
			} catch (Exception e) {

			}

			windowManager.updateViewLayout(leftMenu, menuParams);
			leftMenu.show(menuParams,unRead,msg,vibrateEnabled);
		}
		else{

			rightMenu.isShown = true;
			menuParams.x = buttonParams.x - (int)dpToPx(130);
			try {
				windowManager.addView(rightMenu, menuParams);
			} catch (Exception e) {

			}
			rightMenu.setLayoutParams(menuParams);
			windowManager.updateViewLayout(rightMenu, menuParams);
			rightMenu.show(menuParams,unRead,msg,vibrateEnabled);
		}
    }
    /**
     * A started-only service; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Order matters: updateScreenSize sets windowManager and the screen size, initView builds
     * views with it, initLayoutParams needs the screen size, and the touch listener reads the
     * button and its params.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        updateScreenSize();
        dragging = false;
        initView();
        initLayoutParams();
        setupTouchListener();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("vn.lanbevan.mobo.sdk.chat.chataction");
            // Only this app's own broadcasts reach it, where the platform can say so.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        try {
            // Removing the button and the menus shares one try, so if the button removal throws
            // the menus stay attached. The menus' own windows, added when they were built, go first.
            if (button != null && button.mParentView != null) {
                windowManager.removeView(rightMenu.mParentView);
                windowManager.removeView(leftMenu.mParentView);
                windowManager.removeView(button.mParentView);
                windowManager.removeView(rightMenu);
                windowManager.removeView(leftMenu);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Driven by the "mebtn" extra; missing extras and unknown values do nothing.
            if(intent != null && intent.getExtras() != null && intent.getExtras().getString("mebtn")!= null){
                String showType = intent.getExtras().getString("mebtn").toString();
                if("showMebtn".equals(showType)){

                    showButton();

                }else if("hideMebtn".equals(showType)) {

					hideButton();
                } else if ("hideMeMenu".equals(showType)) {
                	if(rightMenu!=null)
                		rightMenu.hide();
                	if(leftMenu!=null)
                		leftMenu.hide();
                }
                else if("hideMebtnonPause".equals(showType)){
					pauseButton();
				}
            }
        }catch (Exception e) {

        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which the check above handles.
        return START_STICKY;

    }


}
