/*
 * Shows an event page in a WebView whose URL is fetched from the server, using the user's access
 * token, as soon as the view is built. A waiting dialog is shown before the request. On failure,
 * or on a reply without a link, the dialog is hidden; on success the link is stored here and in
 * LayerGameList.webLink and then loaded. Page results reported by ResultWebViewClient are passed
 * on to the caller's callback, and the WebView itself is published through the static
 * LayerGameList.webView.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.EventLinkInfo;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.ResultWebViewClient;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerGameList;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class GameListEventView extends RelativeLayout {
	private static final String TAG = "GameListEventView";
	private WebView webView;
	private ResultListener<String> callback;
	private String link = "";
	/**
	 * Forwards only successful page results and ignores failures; callback must be non-null by the
	 * time the page reports success.
	 */
	private ResultListener<String> loadListener = new ResultListener<String>() {
		@Override
		public void onFail(String resultCode) {
		}

		@Override
		public void onSuccess(String result) {
			callback.onSuccess(result);
		}
	};

	public GameListEventView(Context context, ResultListener<String> callback) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.sdk_mobo_gamelist_event,
				this);
		this.callback = callback;
		webView = (WebView) findViewById(R.id.wb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ResultWebViewClient(loadListener));
		LayerGameList.webView = webView;

		iniWebview();
	}

	private void iniWebview() {

		MoboUtil.showWaitingDialog();
		ApiClient.getInstance().getLink(
				ModelMoboUserInfo.getInstance().getUserAccessToken(),
				new ResultListener<String>() {

					@Override
					public void onFail(String resultCode) {
						Log.e(TAG, "Get link error: " + resultCode);
						MoboUtil.hideWaitingDialog();
					}

					@Override
					public void onSuccess(String result) {
						Log.w(TAG, result);
						Message message = Message.fromJson(result, Message.class);
	
						// A null message, or one carrying no link, falls through to hiding the
						// dialog.
						if (message != null) {
							EventLinkInfo eventLink = message.getDataObject(EventLinkInfo.class);
	
							if (eventLink != null && eventLink.getLink() != null) {
								link = eventLink.getLink();
								LayerGameList.webLink = eventLink.getLink();
								// This path returns without hiding the waiting dialog.
								webView.loadUrl(link);
								return;
							}
						}
						MoboUtil.hideWaitingDialog();
					}
				});
	}
}
