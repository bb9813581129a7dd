/*
 * Shows a page from a given link in a WebView, with back, forward, refresh and close buttons.
 * ResultWebViewClient reports page loading as "start" and "finish" strings to pageLoadListener,
 * which spins and restores the refresh icon. The constructor also sets GuiManager2's keyboard
 * bounds to 90% of the screen, centred.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.ResultWebViewClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.ResultListener;

public class EventWebViewLayer extends LayerBase2{
	
	private static final String TAG = "LayerEvent";
	private Animation rotateAnimation;
	
	private ImageView refreshButton;

	public EventWebViewLayer(Context context, final String link) {
		super(context);
		this.parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_event_webview, null);
		this.addView(this.parentView);	
		
		// The animation is loaded once and reused for every page start.
		rotateAnimation = AnimationUtils.loadAnimation(MoboSDK.getInstance().getActivity(), R.anim.sdk_mobo_rotate_event_layout_reload_button);
		
		MoboUtil.applyFontToViews(this.parentView);
		
		final WebView webView = (WebView) this.parentView.findViewById(R.id.wb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(link);
		
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
		// pageLoadListener is a field initializer, so it is already assigned when the constructor
		// body passes it here.
		webView.setWebViewClient(   
                new ResultWebViewClient(pageLoadListener));
		
		ImageView closeButton = (ImageView) this.parentView.findViewById(R.id.bt_close);
		ImageView backButton = (ImageView) this.parentView.findViewById(R.id.bt_back);
		ImageView nextButton = (ImageView) this.parentView.findViewById(R.id.bt_next);
		refreshButton = (ImageView) this.parentView.findViewById(R.id.bt_refresh);
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back and forward act only when history allows it, so taps at either end of the
				// history do nothing.
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
			}
		});
		
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh reloads the link given to the constructor, not the page currently shown
				// after navigation.
				webView.loadUrl(link);
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeButtonPressed();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same centred 90% bounds as the other layers: a 720-pixel width gives w=648 and
		// x=360-324=36.
		int w = (int)(dm.widthPixels *0.9);
		int h = (int)(dm.heightPixels *0.9);
		int x = dm.widthPixels/2 - (w/2);
		int y = dm.heightPixels/2 - (h/2);
		GuiManager2.getInstance().setKeyboardBounds(x, y, w, h);
	}
	
	// Animates the refresh button while a page is loading
	private ResultListener<String>  pageLoadListener = new ResultListener<String>() {
        @Override
        public void onSuccess(String type) {
            // Only "start" and "finish" change the icon; any other value, and onFail, leave it as
            // it is.
            if("start".equals(type)) {
                refreshButton.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh_active);
                refreshButton.startAnimation(rotateAnimation);
            } else if("finish".equals(type)) {
                refreshButton.clearAnimation();
                refreshButton.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh);
            }
        }
        @Override
        public void onFail(String error) {
        }
    };
	
}
