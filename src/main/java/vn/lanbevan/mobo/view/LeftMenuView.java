/*
 * Shows a floating menu next to an on-screen control, in its own overlay window, and turns taps on
 * its sections into layer requests. The constructor inflates the layout and wires the click
 * handlers. It also adds an empty FrameLayout container to the window straight away, with the
 * content hidden. show() moves that window beside the control and shows either a compact
 * chat-message strip or the full menu with a scale-in animation. hide() plays a scale-out and
 * restores the idle state. The public and private boolean flags are shared by show, hide,
 * resetState, clearFlags and the animation listeners, and they keep overlapping show and hide
 * calls from running at once.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.EmoticonFactory;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatMessageFroMeButton;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxMessageHandler;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class LeftMenuView extends View {
	Logger logger = new Logger(MoboUtil.getSdkVersion());

	private LinearLayout chatLayout;// CHAT LAYOUT
	private RelativeLayout eventLayout,// EVENT LAYOUT
			gameLayout,// GAME LAYOUT
			chatPopupLayout,// POPUP CHAT LAYOUT
			bodyLayout; // BODY LAYOUT
	private ImageView accountIcon, gameIcon, chatIcon,
	statusIcon;//STATUS ICON IN CHAT BOX
	private ImageView decorIcon; // DECORATION IMAGE VIEW
	private TextView chatMessageText; // TEXT CHAT MESSAGE 

	private final ViewGroup contentView;
	final ViewGroup mParentView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	/**
	 * True while a scale-in or scale-out animation is running, since both onAnimationStart
	 * callbacks set it. While it is true, show() and hide() return at once.
	 */
	public Boolean isShowing = false;
	public Boolean isShown = false;
	public Boolean isCancelled = false;
	
	/**
	 * Set when show() starts. While it stays true, a further show() without isAlwaysShowMenu is
	 * ignored, until resetState, clearFlags or the end of a hide animation clears it.
	 */
	private boolean isAnimating = false;
	private boolean isHideAnimating = false;
	/**
	 * Decides whether the always-show path shows the chat strip. It turns false when a full-menu
	 * scale-in starts, on isInitHide or on a NON_UNREAD message, and turns true again on hide or
	 * resetState.
	 */
	private boolean isShowMessage = true;

	private ResultListener<String> selectListener;

	private final Context mContext;
	private static final String TAG = "MeLayoutLeft";

	public LeftMenuView(Context context,
			ResultListener<String> onItemSelectedListener) {
		super(context);
		mContext = context;
		selectListener = onItemSelectedListener;

		// The window is an overlay that never takes key focus. TOP|LEFT gravity makes
		// layoutParams.x and y offsets from the top-left corner, which is how show() places the
		// menu.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// take WindowManager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with no parent, so its root layout attributes only take effect
		// once it is added to mParentView below.
		contentView = (RelativeLayout) layoutInflater.inflate(
				R.layout.me_menu_left, null);

		contentView.setVisibility(View.GONE);

		// init view from xml
		initView();
		// init action for views
		initAction();

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// overlay container added to the window, holding the menu content
		mParentView = new FrameLayout(mContext);
		// The container is attached once, here. show() only calls updateViewLayout on it, and that
		// call needs the view to be attached already.
		windowManager.addView(mParentView, layoutParams);
		mParentView.addView(contentView);
		contentView.setVisibility(View.GONE);
	}

	private void clearMessage() {
		// Emptying the text keeps an old message from appearing the next time the strip is shown.
		chatMessageText.setText("");
	}
	
	/**
	 * Updates the status icon and the chat message text, fading the text if the chat box is visible
	 */
	private void updateMessage(ModelChatMessageFroMeButton messageChat) {
		String message = messageChat.getMessage();
		String type = messageChat.getType();
		// Only these three types change the status icon. Any other type keeps the previous icon.
		if("CHAT".equals(type))statusIcon.setImageResource(R.drawable.sdk_mobo_ico_tab_chat_up);
		else if("LOGOUT".equals(type))statusIcon.setImageResource(R.drawable.sdk_mobo_ico_stt_offline);
		else if("LOGIN".equals(type))statusIcon.setImageResource(R.drawable.sdk_mobo_ico_stt_online);
		
		// When the strip is visible, the text fades out, is swapped for the HTML-parsed text with
		// emoticons in the fade-out's end callback, and then fades in. When it is not visible, the
		// raw message string is set at once with no HTML or emoticon handling.
		if (chatLayout.getVisibility() == View.VISIBLE) {
			final Animation fadein = AnimationUtils.loadAnimation(mContext, R.anim.sdk_mobo_chat_fade_in);
			final Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.sdk_mobo_chat_fade_out);
			fadeout.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Spannable smiledMessage=EmoticonFactory.getSmiledText(MoboSDK.getInstance().getActivity(), Html.fromHtml(message), 20);
			    	chatMessageText.setText(smiledMessage);
			    	chatMessageText.startAnimation(fadein);
				}
			});
	    	chatMessageText.startAnimation(fadeout);
		} else {
			chatMessageText.setText(messageChat.getMessage());
		}
	}

	
	/**
	 * Multiplies dp by the display density. For example, density 2.0 and 110 dp give 220.0 px.
	 */
	private float dpToPixels(int dp) {
		return getResources().getDisplayMetrics().density * dp;
	}
	
	/**
	 * init action when receive user events
	 */
	private void initAction() {
		//----- [START] CHAT LAYOUT CLICKED -----
		chatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each section reports an empty string to selectListener first, and then asks
				// GuiManager2 for a layer.
				selectListener.onSuccess("");
				
				GuiManager2.getInstance().showLayerByType(1);
			}

		});
		//----- [END] CHAT LAYOUT CLICKED -----
		
		
		//----- [START] EVENT LAYOUT CLICKED -----
		eventLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no support user id, no network, or a chat session that is not logged in,
				// the listener is not notified and layer type 1 is shown instead. Otherwise the
				// listener is notified, and only if canShowLayer() allows it is the menu reset and
				// layer -1 requested.
				String supportUserId = ModelMoboChat.getInstance().getModelSupportUser().getUserId();
				if (supportUserId == null || supportUserId.isEmpty()) {
		    		GuiManager2.getInstance().showLayerByType(1);
		    		return;
		    	}
				if (!MoboUtil.isNetworkAvailable(MoboSDK.getInstance().getActivity()) || !SmartfoxMessageHandler.isLogin) {
		    		GuiManager2.getInstance().showLayerByType(1);
					return;
				} else {
					selectListener.onSuccess("");

					if (GuiManager2.getInstance().canShowLayer()) {
						// Hides the menu at once, with no animation, before the new layer appears.
						resetState();
						GuiManager2.getInstance().showLayerByType(-1);
					}
				}
				
				
			}
		});
		//----- [END] EVENT LAYOUT CLICKED -----
		
		
		//----- [START] GAME LAYOUT CLICKED -----
		gameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectListener.onSuccess("");
				GuiManager2.getInstance().showLayerByType(0);
			}
		});
		//----- [END] GAME LAYOUT CLICKED -----
		
		//----- [START] POPUP CHAT LAYOUT CLICKED -----
		chatPopupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If canShowLayer() is false, the tap does nothing: there is no reset and no
				// listener call.
				if (GuiManager2.getInstance().canShowLayer()) {
					resetState();
					selectListener.onSuccess("");
					GuiManager2.getInstance().showLayerByType(1);
				}					
			}
		});
		//----- [END] POPUP CHAT LAYOUT CLICKED -----

	}

	/**
	 * Needs contentView to be inflated already. statusIcon and chatMessageText are looked up
	 * inside chatLayout, so both must be children of that layout.
	 */
	private void initView() {
		//----- [START] INIT LEFT MENU IMAGE VIEW -----
		chatIcon = (ImageView) contentView
				.findViewById(R.id.image_chat_mebutton);
		gameIcon = (ImageView) contentView
				.findViewById(R.id.image_game_mebutton);
		accountIcon = (ImageView) contentView
				.findViewById(R.id.image_account_mebutton);
		//----- [END] INIT LEFT MENU IMAGE VIEW -----
		
		chatLayout = (LinearLayout) contentView.findViewById(R.id.layout_chat_left);
		statusIcon = (ImageView) chatLayout.findViewById(R.id.img_status);
		chatMessageText = (TextView) chatLayout.findViewById(R.id.tv_mess_chat);			
		
		eventLayout = (RelativeLayout) contentView.findViewById(R.id.popup_event_left);
		gameLayout = (RelativeLayout) contentView.findViewById(R.id.popup_game_left);
		chatPopupLayout = (RelativeLayout) contentView.findViewById(R.id.popup_chat_left);
		
		decorIcon = (ImageView) contentView.findViewById(R.id.imageView4);
		bodyLayout = (RelativeLayout) contentView.findViewById(R.id.layout_body);
	}
	
	/**
	 * Hides the menu at once with no animation. It leaves isCancelled and isHideAnimating
	 * unchanged, unlike clearFlags.
	 */
	public void resetState() {

		isShowing = false;
		isShown = false;
		contentView.setVisibility(View.GONE);
		
		isAnimating = false;
		isShowMessage = true;
		clearMessage();
	}
	
	/**
	 * Resets only the flags, including isCancelled. It does not touch the views' visibility or the
	 * message text.
	 */
	public void clearFlags() {

		isShowing = false;
		isShown = false;
		isCancelled = false;
		
		isAnimating = false;
		isHideAnimating = false;
	}

	public void show(WindowManager.LayoutParams ctrlParams,
			Boolean isAlwaysShowMenu, final ModelChatMessageFroMeButton modelChatMessage, Boolean isInitHide) {
		// A show that is already animating in is never restarted. An always-show request may still
		// pass while isAnimating is set.
		if (isShowing || (isAnimating && !isAlwaysShowMenu)) {
			return;
		}
		
		isAnimating = true;

		// load animation for popup
		final Animation scaleUpAnimation = AnimationUtils.loadAnimation(
				mContext, R.anim.scale_in_left);
		
		final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int screenWidth = outMetrics.widthPixels;
        
        /** Display popup 110dp left of the control, kept within the screen width */
    	layoutParams.x = ctrlParams.x - (int)(dpToPixels(110));
    	Log.w(TAG, "params x : " + layoutParams.x);
    	
    	if (layoutParams.x > (screenWidth - (int)(dpToPixels(300)))) {
    		layoutParams.x = screenWidth - (int)(dpToPixels(300));
    	}

    	layoutParams.y = ctrlParams.y;
		windowManager.updateViewLayout(mParentView, layoutParams);
		// new Handler() binds to the calling thread's Looper, so show() must run on a thread that
		// has one, such as the UI thread.
		final Handler handler1 = new Handler();
		
		// All three parts are made visible first, and the branches below hide the ones they don't
		// use.
		chatLayout.setVisibility(View.VISIBLE);
		decorIcon.setVisibility(View.VISIBLE);
		bodyLayout.setVisibility(View.VISIBLE);
		// The always-show path has no animation and returns early. isInitHide clears the state
		// flags so the menu counts as not shown.
		if (isAlwaysShowMenu) {
			if (isInitHide) {
				isShowMessage = false;
				isAnimating = false;
				isShowing = false;
				isShown = false;
			}
			
			if ("NON_UNREAD".equals(modelChatMessage.getType())) {
				isShowMessage = false;
			}
			
			// Message mode keeps only the chat strip. After 100 ms it fills in the message and
			// makes the content visible. isAnimating stays set, so a later plain show() is ignored
			// until hide or resetState.
			if (isShowMessage) {
				decorIcon.setVisibility(View.GONE);
				bodyLayout.setVisibility(View.GONE);
				
				final Handler handler2 = new Handler();
				
				handler2.postDelayed(new Runnable() {
					public void run() {
						updateMessage(modelChatMessage);
						contentView.setVisibility(View.VISIBLE);
						isShown = true;
					}
				}, 100);
			} else {
				// Only the chat strip is hidden. contentView keeps whatever visibility it already
				// had.
				chatLayout.setVisibility(View.GONE);
			}
			return;
		}
		
		chatLayout.setVisibility(View.GONE);
		scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While this flag is set, hide() is ignored partway through the scale-in.
				isShowing = true;
				isShowMessage = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isShowing = false;
				isShown = true;
				isHideAnimating = false;
			}
		});

		// The scale-in starts after 100 ms, and only if the show was not cancelled and
		// GuiManager2.mebtnAllowed is still true. If it is skipped, isAnimating stays true.
		handler1.postDelayed(new Runnable() {
			public void run() {
				if (!LeftMenuView.this.isCancelled && GuiManager2.mebtnAllowed) {
					contentView.setVisibility(View.VISIBLE);
					contentView.startAnimation(scaleUpAnimation);
				}
			}
		}, 100);
	}

	public void hide() {
		// Nothing happens if the menu is already hidden, is already hiding, or is in the middle of
		// any animation.
		if (contentView.getVisibility() != View.VISIBLE) {
			return;
		}
		
		if (isHideAnimating)
			return;

		if (isShowing)
			return;
			
		isHideAnimating = true;
		// load animation for popup
		final Animation scaleOutAnimation = AnimationUtils.loadAnimation(
				mContext, R.anim.scale_out_left);
		scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.w(TAG, "animation start");
				// Blocks show() and repeated hide() calls until the scale-out ends.
				isShowing = true;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.w(TAG, "animation end");
				// Restores the same state as resetState, and also clears isHideAnimating so a
				// later hide can run.
				contentView.setVisibility(View.GONE);
				isShowing = false;
				isShown = false;
				isAnimating = false;
				isHideAnimating = false;
				isShowMessage = true;
				clearMessage();
			}
		});

		contentView.startAnimation(scaleOutAnimation);
	}	
}
