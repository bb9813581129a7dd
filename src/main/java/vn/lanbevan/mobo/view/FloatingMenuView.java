/*
 * Shows a small overlay menu in its own window beside a floating button. The constructor adds a
 * non-focusable FrameLayout window through the WindowManager and puts the inflated menu inside it,
 * hidden. show() moves that window next to the caller's layout params. A normal call scales in the
 * full menu. A forced call shows only the chat-message bubble. hide() plays a scale-out, and
 * resetAndHide() hides at once; both clear the open and animating flags. The isOpening,
 * isAnimating and isClosing flags stop overlapping show and hide calls from starting a second
 * animation.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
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

/**
 * The Class FloatingMenuView.
 */
public class FloatingMenuView extends View {
	private static final String TAG = "MeLayoutRight";

	/**
	 * Used to load animations; every view and window in this class is built from it.
	 */
	private final Context mContext;

	/**
	 * Overlay container added to the WindowManager once in the constructor; only its layout params
	 * are updated later, from show().
	 */
	final ViewGroup mParentView;

	/**
	 * Inflated menu layout inside mParentView; show and hide work by changing its visibility and
	 * animating it.
	 */
	private final ViewGroup menuRoot;

	/**
	 * Window params shared by every updateViewLayout call; show() rewrites x and y on each call.
	 */
	private WindowManager.LayoutParams layoutParams;

	private WindowManager windowManager;

	private ImageView bodyIcon;

	private RelativeLayout eventPopup;

	private RelativeLayout gamePopup;

	private RelativeLayout chatPopup;

	private RelativeLayout body;

	private LinearLayout chatLayout;

	private ImageView statusIcon;

	private TextView messageText;

	private ImageView chatButton;

	private ImageView gameButton;

	private ImageView accountButton;

	Logger logger = new Logger(MoboUtil.getSdkVersion());

	/**
	 * Set while a scale-in or scale-out animation is running; both show() and hide() return at
	 * once while it is true.
	 */
	public Boolean isAnimating = false;

	public Boolean isVisible = false;

	/**
	 * Read only by the delayed runnable in show(); when true, a non-forced show never reveals the
	 * menu. Only reset() clears it.
	 */
	public Boolean isSuspended = false;

	/**
	 * Set by show() and blocks further non-forced shows until hide's end, resetAndHide, reset or a
	 * resetState forced show clears it.
	 */
	private boolean isOpening = false;

	private boolean isClosing = false;

	/**
	 * Allows the forced show() path to show the chat bubble. It is set false when the full menu
	 * starts scaling in, so a forced message then keeps the bubble hidden. Closing the menu sets
	 * it back to true.
	 */
	private boolean showChatMessage = true;

	/**
	 * Called with an empty string before most menu actions hand over to GuiManager2.
	 */
	private ResultListener<String> clickListener;

	/**
	 * Instantiates a new floating menu view.
	 *
	 * @param context       the context
	 * @param clickListener the click listener
	 */
	public FloatingMenuView(final Context context, ResultListener<String> clickListener) {
		super(context);
		mContext = context;
		this.clickListener = clickListener;
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE draws the menu above other apps without taking key
		// focus from the activity behind it.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuRoot = (RelativeLayout) layoutInflater.inflate(R.layout.me_menu, null);
		menuRoot.setVisibility(View.GONE);
		initView();
		initAction();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParentView = new FrameLayout(mContext);
		windowManager.addView(mParentView, layoutParams);
		mParentView.addView(menuRoot);
		menuRoot.setVisibility(View.GONE);
	}

	private void clearMessage() {
		messageText.setText("");
	}

	/**
	 * Sets the status icon from the message type; any type other than CHAT, LOGOUT or LOGIN leaves
	 * the icon unchanged. If the bubble is already visible, the text fades out. When that fade
	 * ends, the HTML message is parsed, its emoticons are converted and the text fades back in. A
	 * hidden bubble gets the raw message string with no HTML parsing.
	 */
	private void showButtonMessage(final ModelChatMessageFroMeButton button) {
		final String message = button.getMessage();
		String type = button.getType();
		if ("CHAT".equals(type)) {
			statusIcon.setImageResource(R.drawable.sdk_mobo_ico_tab_chat_up);
		} else if ("LOGOUT".equals(type)) {
			statusIcon.setImageResource(R.drawable.sdk_mobo_ico_stt_offline);
		} else if ("LOGIN".equals(type)) {
			statusIcon.setImageResource(R.drawable.sdk_mobo_ico_stt_online);
		}
		if (chatLayout.getVisibility() == View.VISIBLE) {
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sdk_mobo_chat_fade_in);
			final Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sdk_mobo_chat_fade_out);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// This runs after the fade-out, so the old text stays on screen until it has
					// faded.
					Spannable span = EmoticonFactory.getSmiledText(MoboSDK.getInstance().getActivity(), Html.fromHtml(message), 20);
					messageText.setText(span);
					messageText.startAnimation(fadeInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			messageText.startAnimation(fadeOutAnimation);
		} else {
			messageText.setText(button.getMessage());
		}
	}

	/**
	 * Converts density-independent pixels to pixels using the screen density. For example, density
	 * 2.0 with 30 dp gives 60.0.
	 */
	private float dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return displayMetrics.density * dp;
	}

	/**
	 * Inits the action.
	 */
	private void initAction() {
		// Tapping the bubble or the chat popup notifies the listener and opens layer 1 without
		// hiding the menu.
		chatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onSuccess("");
				GuiManager2.getInstance().showLayerByType(1);
			}
		});

		gamePopup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = ModelMoboChat.getInstance().getModelSupportUser().getUserId();
				// If there is no support-user id, no network or no login, layer 1 opens without
				// notifying the listener. Otherwise the listener is notified, and layer -1 opens
				// only when GuiManager2 allows it.
				if (userId == null || userId.isEmpty() || !MoboUtil.isNetworkAvailable(MoboSDK.getInstance().getActivity())
						|| !SmartfoxMessageHandler.isLogin) {
					GuiManager2.getInstance().showLayerByType(1);
				} else {
					clickListener.onSuccess("");
					if (GuiManager2.getInstance().canShowLayer()) {
						// Hides the menu at once, without animation, before the new layer is
						// shown.
						resetAndHide();
						GuiManager2.getInstance().showLayerByType(-1);
					}
				}
			}
		});

		eventPopup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GuiManager2.getInstance().canShowLayer()) {
					resetAndHide();
					clickListener.onSuccess("");
					GuiManager2.getInstance().showLayerByType(0);
				}
			}
		});

		chatPopup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onSuccess("");
				GuiManager2.getInstance().showLayerByType(1);
			}

		});
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		eventPopup = (RelativeLayout) menuRoot.findViewById(R.id.popup_event);
		gamePopup = (RelativeLayout) menuRoot.findViewById(R.id.popup_game);
		chatPopup = (RelativeLayout) menuRoot.findViewById(R.id.popup_chat);
		chatButton = (ImageView) menuRoot.findViewById(R.id.image_chat_mebutton2);
		gameButton = (ImageView) menuRoot.findViewById(R.id.image_game_mebutton2);
		accountButton = (ImageView) menuRoot.findViewById(R.id.image_account_mebutton2);
		chatLayout = (LinearLayout) menuRoot.findViewById(R.id.layout_chat_right);
		// Status icon and message text are looked up inside chatLayout, so chatLayout must be
		// found first.
		statusIcon = (ImageView) chatLayout.findViewById(R.id.img_status);
		messageText = (TextView) chatLayout.findViewById(R.id.tv_mess_chat);
		bodyIcon = (ImageView) menuRoot.findViewById(R.id.imageView4);
		body = (RelativeLayout) menuRoot.findViewById(R.id.layout_body);
	}

	/**
	 * Hides immediately and clears the open and animating state so the next show() can run. It
	 * leaves isSuspended and isClosing unchanged.
	 */
	public void resetAndHide() {
		isAnimating = false;
		isVisible = false;
		menuRoot.setVisibility(View.GONE);
		isOpening = false;
		showChatMessage = true;
		clearMessage();
	}

	/**
	 * Clears every state flag, including isSuspended and isClosing, but does not change visibility
	 * or the message text.
	 */
	public void reset() {
		isAnimating = false;
		isVisible = false;
		isSuspended = false;
		isOpening = false;
		isClosing = false;
	}

	/**
	 * Show.
	 *
	 * @param lpb        the lpb
	 * @param force      the force
	 * @param message    the message
	 * @param resetState the reset state
	 */
	public void show(final WindowManager.LayoutParams lpb, Boolean force, final ModelChatMessageFroMeButton message,
					 Boolean resetState) {
		if (isAnimating) return;
		if (isOpening && !force) return;
		isOpening = true;
		final Animation scaleInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_in_right);
		// Places the menu 30 dp to the right of the button and never left of 30 dp. With density
		// 2, lpb.x = 100 gives x = 160, and lpb.x = -100 gives -40, which is clamped to 60.
		layoutParams.x = lpb.x + (int) dpToPx(30);
		if (layoutParams.x < (int) dpToPx(30)) layoutParams.x = (int) dpToPx(30);
		layoutParams.y = lpb.y;
		windowManager.updateViewLayout(mParentView, layoutParams);
		// Makes every part visible first; each branch below then hides what it does not need.
		chatLayout.setVisibility(View.VISIBLE);
		bodyIcon.setVisibility(View.VISIBLE);
		body.setVisibility(View.VISIBLE);
		// Non-forced path: hides the bubble and scales in the full menu.
		if (!force) {
			chatLayout.setVisibility(View.GONE);
			scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimating = true;
					showChatMessage = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimating = false;
					isVisible = true;
					isClosing = false;
				}
			});
			// The menu is revealed 100 ms later, and only if it is not suspended and
			// GuiManager2.mebtnAllowed is true. If either check fails, the menu stays hidden while
			// isOpening stays set.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isSuspended && GuiManager2.mebtnAllowed) {
						menuRoot.setVisibility(View.VISIBLE);
						menuRoot.startAnimation(scaleInAnimation);
					}
				}
			}, 100);

		} else {
			// resetState clears showChatMessage, so this forced call never shows the bubble, and
			// it also clears isOpening.
			if (resetState) {
				showChatMessage = false;
				isOpening = false;
				isAnimating = false;
				isVisible = false;
			}
			// A NON_UNREAD message never shows the bubble.
			if ("NON_UNREAD".equals(message.getType())) {
				showChatMessage = false;
			}
			if (showChatMessage) {
				// Bubble-only mode hides the menu body so only the chat layout appears once
				// menuRoot is revealed.
				bodyIcon.setVisibility(View.GONE);
				body.setVisibility(View.GONE);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showButtonMessage(message);
						menuRoot.setVisibility(View.VISIBLE);
						isVisible = true;
					}
				}, 100);
			} else {
				chatLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignored when the menu is not visible, is already closing or is animating. isClosing is set
	 * before the animation starts so repeated calls during it are ignored.
	 */
	public void hide() {
		if (menuRoot.getVisibility() != View.VISIBLE || isClosing || isAnimating) {
			return;
		} else {
			isClosing = true;
			final Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_right);
			animationHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the scale-out ends, the menu is hidden and the flags return to their
					// closed state, matching resetAndHide.
					menuRoot.setVisibility(View.GONE);
					isAnimating = false;
					isVisible = false;
					isOpening = false;
					isClosing = false;
					showChatMessage = true;
					clearMessage();
				}
			});
			menuRoot.startAnimation(animationHide);
		}
	}
}
