package vn.lanbevan.sdk.event.controller.facebook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import vn.lanbevan.sdk.event.mtsdk.MTSDK;

public class FacebookController {
	public static FacebookController facebookController;
	/**
	 * Creates the shared instance on the first call, and every later call returns that same
	 * object.
	 */
	public static FacebookController getInstance() {
		if (facebookController == null) {
			facebookController = new FacebookController();
		}
		return facebookController;
	}
	public void likePage(String pageId) {
		try {
			String uri = "fb://page/" + pageId;
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			MTSDK.getInstance().getActivity().startActivity(intent);
		} // If the Facebook app is not installed then open the mobile web page
		catch (ActivityNotFoundException e) {
			String uri = "http://touch.facebook.com/pages/x/" + pageId;
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			MTSDK.getInstance().getActivity().startActivity(i);
		}
	}
}
