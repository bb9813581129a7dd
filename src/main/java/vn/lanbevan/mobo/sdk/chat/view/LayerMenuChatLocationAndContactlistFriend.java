/*
 * Shows the add-friend screen as a layer over the SDK activity, with a header (back, close and
 * title), a connection-status banner and one tab whose content area holds a
 * LayerMenuChatLocationAddFriend. The constructor inflates the layout, looks up the views, wires
 * the listeners, shows the current connection state and then selects the starting tab. Selecting
 * the tab clears the content area and builds a new content layer into it. The banner views are
 * static, so the static updateConnectionStatus, which can be called from anywhere, drives the
 * banner of whichever instance last ran initViews. ModelMoboChat's add-more-friend flag is set on
 * construction and cleared when the user leaves by back or close.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class LayerMenuChatLocationAndContactlistFriend extends LayerBase2 implements View.OnClickListener {
	/**
	 * Static and reassigned by every new instance in initViews, so the banner of the most recently
	 * built layer is the one updated; updateConnectionStatus dereferences these, so an instance
	 * must have been built before it is called.
	 */
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;

	private LinearLayout imgCloseWindow, backBtn;
	private TextView tvHeaderTitle;

	private RelativeLayout layoutTabLocation, layoutContent, contentLocation;

	private ImageView imgLocation;
	private TextView tvLocation;

	/**
	 * Only 0 is handled by setTabSelection; any other value just leaves the content area empty.
	 */
	private int currentSelectTab = 0;

	private Context context;

	public LayerMenuChatLocationAndContactlistFriend(Context context, int currentSelectTab) {
		super(context);
		Log.d("new", "LMQ LayerMenuChatLocationAndContactlistFriend");
		ModelMoboChat.getInstance().setAddMoreFriendVisible(true);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_chat_near_friend, null);
		addView(parentView);
		this.currentSelectTab = currentSelectTab;
		this.context = context;
		// Order matters: initViews must find the views before initAction attaches listeners and
		// checkConnectionStatus touches rlConnectionStatus, and the tab is selected last so the
		// content is built into a found layoutContent.
		initViews();
		initAction();
		setTabSelection(this.currentSelectTab);
	}

	/**
	 * Mirrors the status held by ModelMoboChat on the banner; a status outside the four cases
	 * leaves the banner unchanged, and any exception is swallowed so a banner failure never aborts
	 * construction.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
				case ChatConstant.CONNECTION_LOST:
					updateConnectionStatus(ChatConstant.CONNECTION_LOST);
					break;

				case ChatConstant.CONNECTION_DONE:
					updateConnectionStatus(ChatConstant.CONNECTION_DONE);
					// The "connected" banner is hidden with status 3 after 2 s.
					rlConnectionStatus.postDelayed(new Runnable() {
						@Override
						public void run() {
							updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
						}
					}, 2000);
					break;
				case ChatConstant.CONNECTION_DOING:
					updateConnectionStatus(ChatConstant.CONNECTION_DOING);
					break;

				case ChatConstant.CONNECTION_CLOSE:
					updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
					break;
			}
		} catch (Exception e) {
		}
	};

	private void initAction() {
		layoutTabLocation.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		imgCloseWindow.setOnClickListener(this);
		tvHeaderTitle.setText(context.getResources().getString(R.string.menu_chat_add_friend_title));
		checkConnectionStatus();
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres a box of 90% of the screen; e.g. 1080x1920 gives w=972, h=1728, x=540-486=54,
		// y=960-864=96.
		int w = (int) (dm.widthPixels * 0.9);
		int h = (int) (dm.heightPixels * 0.9);
		int x = dm.widthPixels / 2 - w / 2;
		int y = dm.heightPixels / 2 - h / 2;
		GuiManager2.getInstance().setKeyboardBounds(x, y, w, h);

		layoutTabLocation = (RelativeLayout) parentView.findViewById(R.id.layout_location);

		imgLocation = (ImageView) layoutTabLocation.findViewById(R.id.img_location);
		tvLocation = (TextView) layoutTabLocation.findViewById(R.id.tv_location);

		layoutContent = (RelativeLayout) parentView.findViewById(R.id.layout_contents);

		backBtn = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		imgCloseWindow = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);

		// Looked up through the layer itself, which also searches parentView because parentView
		// was added as its child.
		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}

	private void resetStandardView() {
		// Removes the previous content and restores the unselected icon and grey text, so each
		// selection starts from the same state.
		layoutContent.removeAllViews();
		imgLocation.setImageResource(R.drawable.sdk_mobo_ico_tab_left_loca_up);
		tvLocation.setTextColor(Color.parseColor("#494949"));
	}

	private void setTabSelection(int index) {
		resetStandardView();

		switch (index) {
		case 0:
			imgLocation.setImageResource(R.drawable.sdk_mobo_ico_tab_left_loca_down);
			tvLocation.setTextColor(Color.parseColor("#DF7401"));

			// The waiting dialog appears only on the first build; later selections still replace
			// contentLocation with a new layer, discarding the old one.
			if (contentLocation == null)
				MoboUtil.showWaitingDialog();
			contentLocation = new LayerMenuChatLocationAddFriend(context);
			layoutContent.addView(contentLocation);
			break;
		}

		// Fonts are applied after the content is added so the newly built views are included.
		MoboUtil.applyFontToViews(parentView);
	}

	/**
	 * Does nothing while the user is inactive; otherwise the change is posted to the UI thread, so
	 * it may be called from any thread.
	 */
	public static void updateConnectionStatus(final int status) {
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (status) {
						case ChatConstant.CONNECTION_LOST:
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_lost_connection));
							break;

						case ChatConstant.CONNECTION_DONE:
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connected));
							break;

						case ChatConstant.CONNECTION_DOING:

							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connecting));
							break;

						case ChatConstant.CONNECTION_CLOSE:
							rlConnectionStatus.setVisibility(View.GONE);
							break;
					}
				}
			});
		}
	}

	public void initData() {
		// Unlike checkConnectionStatus, this path schedules no auto-hide for the connected state;
		// reselecting the tab rebuilds the content layer.
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
		setTabSelection(currentSelectTab);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == layoutTabLocation) {
			setTabSelection(0);
		} else if (v == backBtn) { // Handle back button click action

			// The flag set in the constructor is cleared before either exit so ModelMoboChat no
			// longer reports this screen as shown.
			ModelMoboChat.getInstance().setAddMoreFriendVisible(false);
			GuiManager2.getInstance().showLayerByType(1);

		} else if (v == imgCloseWindow) { // Handle click event of
											// close button
			ModelMoboChat.getInstance().setAddMoreFriendVisible(false);
			closeButtonPressed();
		}
	}

}
