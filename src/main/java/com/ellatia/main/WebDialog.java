package com.ellatia.main;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The game's web notice: a full-screen dialog of the given layout, holding a WebView and a close
 * button. The dialog is built on the first open and shown again on later ones.
 */
public class WebDialog {

	private Dialog m_dialog;

	public void openWebView(BaseGame activity, int layout, int webViewId, int closeId) {
		if (m_dialog == null) {
			m_dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			m_dialog.setContentView(layout);
			WebView webView = (WebView) m_dialog.findViewById(webViewId);
			webView.setWebViewClient(new WebViewClient());
			m_dialog.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dialog.dismiss();
				}
			});
		}
		m_dialog.show();
	}
}
