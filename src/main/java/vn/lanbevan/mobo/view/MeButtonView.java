/*
 * Manages a floating button in its own overlay window, with unread-count badges on its left and
 * right sides. The constructor only builds the view tree. show() or showWithDelay() attach
 * mParentView to the window at the given x,y and set GuiManager2.mebtnAllowed to true, while
 * hideWindow() and removeFromWindow() set it back to false. showNotification() stores the count in
 * both badge texts and shows one side. showNotificationByPosition() later picks the side from the
 * button's x position. The shake animation on the badges runs only after
 * setVibrateAnimaiton(true).
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager2;

public class MeButtonView extends View {


    public ImageView meButton, meIcon;
    private RelativeLayout backgroundLayout, chatNotifyLayout, chatNotifyLayoutRight;
    private TextView chatNotifyText,chatNotifyTextRight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final Context mContext;
    private final ViewGroup rootView;
    /**parent view of meButton */
    public final ViewGroup mParentView;

    /**
     * dimButtonDelayed() reads this after one second and skips dimming while it is true.
     */
    public Boolean isTouched = false;
	public static String notifyMessageTag = "SDKMoboNotifyMessage";
    private Animation vibrateAnimation;
    /**
     * Starts false, so the badges don't shake until setVibrateAnimaiton(true) is called.
     */
    private Boolean vibrateEnabled = false;
    
    public MeButtonView(Context context, WindowManager windowManager) {
        super(context);
        this.windowManager = windowManager;
        mContext = context;
        // TOP|LEFT gravity makes the x and y copied in show() offsets from the top-left corner.
        // FLAG_NOT_FOCUSABLE keeps key focus with the app underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
		            Context.LAYOUT_INFLATER_SERVICE);
		    rootView = (RelativeLayout) layoutInflater.inflate(
		    					R.layout.me_button, null);
		    initView();
        initAction();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
       
        // mParentView is the view that is added to and removed from the window. It is not attached
        // here.
        mParentView = new FrameLayout(mContext);
        mParentView.addView(rootView);
        
    	// One animation instance is loaded once and shared by both badges.
    	vibrateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sdk_mobo_image_vibrate_animation);
    	vibrateAnimation.setFillEnabled(true);
    }

    /**
     * Stops any shake and hides both badges. Every show call runs this first, so at most one side
     * is visible afterwards.
     */
    private void hideNotifications(){
    	clearAnimations();
        chatNotifyLayout.setVisibility(View.GONE);
        chatNotifyLayoutRight.setVisibility(View.GONE);
    }
    
    private void initAction() {}

    private void initView(){
    	meButton = (ImageView)rootView.findViewById(R.id.my_popup_me_button);
    	backgroundLayout = (RelativeLayout)rootView.findViewById(R.id.back_ground);
        chatNotifyLayout = (RelativeLayout)rootView.findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
        chatNotifyLayoutRight = (RelativeLayout)rootView.findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification_r);
        chatNotifyText = (TextView)rootView.findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);
        chatNotifyTextRight = (TextView)rootView.findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages_r);
        
        // Both badges start hidden.
        hideNotifications();
    }
    
    public void setBackgroundTransparent() {
    	backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
    
    public void setBackgroundCircle() {
    	backgroundLayout.setBackgroundResource(R.drawable.circle_background);
    }

    public void clearAnimations() {
    	chatNotifyLayout.clearAnimation();
    	chatNotifyLayoutRight.clearAnimation();
    }
    
    /**
     * Clearing mebtnAllowed stops a pending LeftMenuView scale-in. WindowManager.removeView needs
     * mParentView to be attached.
     */
    public void removeFromWindow(){
    	GuiManager2.mebtnAllowed = false;
        windowManager.removeView(mParentView);
    }

    /**
     * The view stays attached and only becomes GONE, unlike removeFromWindow.
     */
    public void hideWindow() {
    	GuiManager2.mebtnAllowed = false;
        mParentView.setVisibility(View.GONE);
    }

    public void showButton() {
    	// ImageView.setAlpha(int) takes 0–255, where 255 is fully opaque.
    	meButton.setAlpha(255);
    }

    public void dimButtonDelayed() {
    	meButton.setAlpha(255);
    	// The Handler uses the calling thread's Looper. After 1000 ms the button is dimmed to 170
    	// of 255, about 67% opacity, unless isTouched is set.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isTouched){
					meButton.setAlpha(170);
				}
			}
		}, 1000);
    }

    public void	show(WindowManager.LayoutParams mLayoutParams) {
    	GuiManager2.mebtnAllowed = true;
		layoutParams.x = mLayoutParams.x;
		layoutParams.y = mLayoutParams.y;
        try {
            windowManager.addView(mParentView, layoutParams);
            mParentView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
    }
    
    public void animateNotifications(Boolean left, Boolean right)  {
    	// Callers check vibrateEnabled too, but this repeats the check so direct calls also
    	// respect it.
    	if (vibrateEnabled) {
    		if (right) 
    			chatNotifyLayoutRight.startAnimation(vibrateAnimation);
    		if (left)
    			chatNotifyLayout.startAnimation(vibrateAnimation);
    	}
    }
    
    /**
     * True shows the left badge (the button is on the left half). Both texts get the count, so
     * showNotificationByPosition can switch sides later. A count of "0" hides the badge.
     */
    public void showNotification(Boolean isLeftSide,String number){
    	hideNotifications();
    	if(isLeftSide){
    		chatNotifyLayout.setVisibility(View.VISIBLE);
    		chatNotifyText.setText(number);
    		chatNotifyTextRight.setText(number);
    		// Only the exact text "0" hides the badge. Any other string, including an empty one,
    		// leaves it visible.
    		if("0".equals(number))
    			chatNotifyLayout.setVisibility(View.GONE);
    		if (vibrateEnabled)
    			animateNotifications(true, false);
    	} else {
    		chatNotifyLayoutRight.setVisibility(View.VISIBLE);
    		chatNotifyText.setText(number);
    		chatNotifyTextRight.setText(number);
    		if("0".equals(number))
    			chatNotifyLayoutRight.setVisibility(View.GONE);
    		if (vibrateEnabled)
    			animateNotifications(false, true);
    	}
    }
    
    public void showNotificationByPosition(int x,int width){
    	hideNotifications();
    	// Both badges are hidden first, and one is shown again only if both count texts pass the
    	// null and "0" checks. The counts come from an earlier showNotification call.
    	if(chatNotifyText == null || chatNotifyTextRight == null 
    			|| "0".equals(chatNotifyText.getText()) 
    			|| "0".equals(chatNotifyTextRight.getText() ) )
    		return;
    	else{
			// Picks the side from the screen midpoint. With width 1080, x 600 shows the right
			// badge, and x 540 shows the left one.
			if(x>width/2){
    			chatNotifyLayoutRight.setVisibility(View.VISIBLE);
    			if (vibrateEnabled)
    				animateNotifications(false, true);
    		}
			else{
				chatNotifyLayout.setVisibility(View.VISIBLE);
				if (vibrateEnabled)
					animateNotifications(true, false);
			}
    	}
    }

    /**
     * Attaches the view, applies the position, and makes it visible 50 ms later.
     */
    public void	showWithDelay(WindowManager.LayoutParams mLayoutParams) {
    	GuiManager2.mebtnAllowed = true;
    	Handler handler = new Handler();
		layoutParams.x = mLayoutParams.x;
		layoutParams.y = mLayoutParams.y;
        try {
            // If addView throws, for example because the view is already attached, the exception
            // is ignored.
            windowManager.addView(mParentView, layoutParams);
		} catch (Exception e) {
		}
        // Applies the new x and y whether or not the addView above succeeded.
        windowManager.updateViewLayout(mParentView, layoutParams);
        handler.postDelayed(new Runnable() {
			public void run() {
				mParentView.setVisibility(View.VISIBLE);
			}
		}, 50);
    }
    
    public void setVibrateAnimaiton(Boolean vibrate) {
    	this.vibrateEnabled = vibrate;
    }
}
