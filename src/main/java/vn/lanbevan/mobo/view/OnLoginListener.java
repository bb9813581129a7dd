package vn.lanbevan.mobo.view;

/**
 * Implemented by the host activity held by MoboSDK: the SDK tells it of a login (with the access
 * token) and of a logout.
 */
public interface OnLoginListener {
	public void onLoginListener(String accessToken);

	public void onLogoutListener();
}
