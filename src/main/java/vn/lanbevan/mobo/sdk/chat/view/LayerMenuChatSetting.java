/*
 * Shows the settings screen for a one-to-one chat: the other member with avatar and online marker,
 * an entry to add members, an entry to delete the history, and a connection banner. Callers set
 * the static strAvatar, strName and strGroupID to pick the conversation before constructing the
 * layer or calling initData. The constructor inflates the layout, sets keyboard bounds, reads
 * orientation and shows a waiting dialog. An AsyncTask then posts initSettingView to the UI thread
 * to find views and derive strMemberID, and its onPostExecute hides the dialog and adds the member
 * entry. initData rebuilds the member strip when the layer is shown again.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class LayerMenuChatSetting extends LayerBase2 implements View.OnClickListener {

	/**
	 * Id of the other participant, derived from strGroupID; addPerson uses it to load that
	 * friend's online state from the database.
	 */
	public String strMemberID = "";
	public static String strAvatar = "", strName = "", strGroupID = "";
	/**
	 * Appended to the members label; the strip shows exactly one member entry, so the count is
	 * fixed.
	 */
	private static String MEMBER_SINGLE_CHAT = " (1)";
	private ImageView imgLogo;
	private RelativeLayout reDashLine;

	/**
	 * Static, reassigned by each new instance, so the static updateConnectionStatus drives the
	 * banner of the latest layer built.
	 */
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;

	private static String TAG = "LayerMenuChatSetting";

	private LinearLayout llHeaderClose, llHeaderBack, llAddPerson;
	/**
	 * Static so initData can test it for null: it stays null until initSettingView has run once.
	 */
	private static LinearLayout llAddPersonContent;
	private RelativeLayout rlDeleteMessage;
	private static ImageView ivAdd;
	private TextView tvHeaderTitle, tvMember;

	private int orientation;

	public LayerMenuChatSetting(Context context) {
		super(context);

		Log.d("NEW", "LayerMenuChatSetting");

		ModelMoboChat.getInstance().setSettingVisible(true);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_setting, null);
		addView(parentView);
		initParentView(parentView);
		initVariables();
		// Paired with hideWaitingDialog in asyncInitSettingView's onPostExecute.
		MoboUtil.showWaitingDialog();
		asyncInitSettingView();
	}

	/**
	 * Builds one member entry (avatar with an online or offline marker, name below) and appends it
	 * to llAddPersonContent; ivAdd and llAddPersonContent must already be found by
	 * initSettingView.
	 */
	private void addPerson(String avatar, String name) {
		Log.d(TAG, "Member: " + name);
		try {
			ModelFriend modelFriend = new ModelFriend();
			// The friend record is stored as JSON in the database and decoded with Gson; a
			// non-numeric id or a missing record throws, is logged below and no entry is added.
			if (strMemberID != null && !strMemberID.isEmpty()) {
				DBModelFriend dbModelFriend = DatabaseService.getFriendById(new Long(strMemberID));
				modelFriend = Message.GSON.fromJson(dbModelFriend.getFriend(), ModelFriend.class);
			}

			LinearLayout ll = new LinearLayout(getContext());
			LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParam.setMargins(10, 0, 0, 0);
			ll.setLayoutParams(llParam);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);

			RelativeLayout rl = new RelativeLayout(getContext());
			// The entry and avatar take the add icon's size so every icon in the strip lines up;
			// before layout these sizes are 0.
			LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(ivAdd.getWidth(), ivAdd.getHeight());
			rl.setLayoutParams(rlParam);

			ViewCircleImageView circleImageView = new ViewCircleImageView(getContext());
			RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(ivAdd.getMeasuredWidth(), ivAdd.getMeasuredHeight());
			circleImageView.setLayoutParams(ivParam);
			// The avatar path is relative and is prefixed with the chat media URL; an empty or
			// null path sets an empty URL.
			if (avatar != null && !avatar.isEmpty())
				circleImageView.setImageUrl(ModelMoboChat.getInstance().getMediaURL() + avatar);
			else
				circleImageView.setImageUrl("");
			circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageView ivOnline = new ImageView(getContext());
			RelativeLayout.LayoutParams ivOnlineParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ivOnlineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ivOnlineParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivOnlineParam.setMargins(0, 0, 2, 0);
			ivOnline.setLayoutParams(ivOnlineParam);
			ivOnline.setImageResource(R.drawable.sdk_mobo_ico_chat_online);

			ImageView ivOffline = new ImageView(getContext());
			RelativeLayout.LayoutParams ivOfflineParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ivOfflineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ivOfflineParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivOfflineParam.setMargins(0, 0, 2, 0);
			ivOffline.setLayoutParams(ivOfflineParam);
			ivOffline.setImageResource(R.drawable.sdk_mobo_ico_chat_offline);

			// The online marker is the default, used when no friend record was loaded; with a
			// record, only getOnline() equal to 1 keeps it, any other value shows the offline
			// marker.
			ivOnline.setVisibility(View.VISIBLE);
			ivOffline.setVisibility(View.GONE);

			if (modelFriend != null) {
				if (modelFriend.getOnline().intValue() == 1) {
					ivOnline.setVisibility(View.VISIBLE);
					ivOffline.setVisibility(View.GONE);
				} else {
					ivOnline.setVisibility(View.GONE);
					ivOffline.setVisibility(View.VISIBLE);
				}
			}

			rl.addView(circleImageView);
			rl.addView(ivOnline);
			rl.addView(ivOffline);

			TextView tvName = new TextView(getContext());
			LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParam.setMargins(0, 8, 0, 0);
			tvName.setLayoutParams(tvParam);
			tvName.setSingleLine(true);
			tvName.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.c_black_1));
			tvName.setText(name);

			ll.addView(rl);
			ll.addView(tvName);
			llAddPersonContent.addView(ll);
		} catch (Exception e) {
			Log.e(TAG, "Add member error: " + e.getMessage());
		}
	}

	private void asyncInitSettingView() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The view setup runs on the UI thread because it touches views; it is posted
				// before doInBackground returns, so it is queued ahead of onPostExecute and the
				// views exist when addPerson runs.
				MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initSettingView();
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				MoboUtil.hideWaitingDialog();
				// Done here rather than in the constructor so it runs after initSettingView has
				// found the strip and set strMemberID.
				addPerson(strAvatar, strName);
				tvMember.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_members) + MEMBER_SINGLE_CHAT);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Mirrors the model's connection status on the banner; the connected state is hidden again
	 * after 2 s, and any exception, such as a banner not yet found, is swallowed.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
				case ChatConstant.CONNECTION_LOST:
					updateConnectionStatus(ChatConstant.CONNECTION_LOST);
					break;

				case ChatConstant.CONNECTION_DONE:
					updateConnectionStatus(ChatConstant.CONNECTION_DONE);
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

	/**
	 * Splits the group id on "_" and keeps the last part not equal to the current user's id; e.g.
	 * "12_34" with user "12" gives "34". Returns "" for an empty or null group id or when every
	 * part is the user's id.
	 */
	private String getMemberGroupIdExceptOwner(String groupId) {
		String strFriendID = "";
		String strUserID = ModelMoboUserInfo.getInstance().getUserId();
		if (groupId != null && !groupId.isEmpty()) {
			String[] array = groupId.split("_");
			for (int i = 0; i < array.length; i++) {
				if (!strUserID.equals(array[i]))
					strFriendID = array[i];
			}
		}

		return strFriendID;
	}

	/**
	 * Returns the same last part as getMemberGroupIdExceptOwner, here by skipping the user's own
	 * id inside a for-each loop.
	 */
	private String getMemberID(String groupId) {
		String strFriendID = "";
		String strUserID = ModelMoboUserInfo.getInstance().getUserId();
		if (groupId != null && !groupId.isEmpty()) {
			String[] array = groupId.split("_");
			for (String item : array) {
				if (strUserID.equals(item))
					continue;
				strFriendID = item;
			}
		}

		return strFriendID;
	}

	private void initParentView(View view) {
		MoboUtil.applyFontToViews(view);
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = (int) (dm.widthPixels * 0.9);
		int h = (int) (dm.heightPixels * 0.9);
		int x = dm.widthPixels / 2 - w / 2;
		int y = dm.heightPixels / 2 - h / 2;
		// Centres a box of 90% of the screen; e.g. 1080x1920 gives x=54, y=96, w=972, h=1728.
		GuiManager2.getInstance().setKeyboardBounds(x, y, w, h);
	}

	private void initSettingView() {
		llHeaderClose = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		tvMember = (TextView) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_tv_member);
		llAddPerson = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_ll_add_member);
		llAddPersonContent = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_ll_add_member_content);
		rlDeleteMessage = (RelativeLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_rl_delete);
		ivAdd = (ImageView) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_iv_add_person);

		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);

		imgLogo = (ImageView) findViewById(R.id.img_logo);
		reDashLine = (RelativeLayout) findViewById(R.id.re_dash_line);

		llHeaderClose.setOnClickListener(this);
		llHeaderBack.setOnClickListener(this);
		llAddPerson.setOnClickListener(this);
		rlDeleteMessage.setOnClickListener(this);

		tvHeaderTitle.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting));
		checkConnectionStatus();

		// The logo and dash line are shown only when orientation is 1; otherwise they keep the
		// visibility set in the layout.
		if (orientation == 1) {
			imgLogo.setVisibility(View.VISIBLE);
			reDashLine.setVisibility(View.VISIBLE);
		}

		// Must run before addPerson, which reads strMemberID to look up the friend.
		strMemberID = getMemberID(strGroupID);
	}

	private void initVariables() {
		orientation = ChatUtils.getOrientation();
		// Emoticons still open from the chat screen are hidden when the settings screen opens.
		if (ChatUtils.isEmoticonDisplayed) {
			GuiManager2.getInstance().hideEmoticons();

		}
	}

	/**
	 * Asks for confirmation first; cancel only dismisses the dialog.
	 */
	private void processDeleteMessage() {
		GuiManager2.getInstance().showActionDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title), MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_content),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_cancel), MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuiManager2.dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Removes both the recent-chat entry and the stored messages for this
							// group; a database error is logged, but the dialog is still dismissed
							// and the layer switch still happens.
							DatabaseService.deleteChatRecentByGroupId(strGroupID);
							DatabaseService.deleteChatMessageByGroupId(strGroupID);
						} catch (Exception e) {
							Log.e(TAG, "DB error: " + e.getMessage());
						}

						GuiManager2.dialog.dismiss();
						GuiManager2.getInstance().showLayerByType(1);
					}
				});
	}

	/**
	 * Does nothing while the user is inactive; otherwise the change is posted to the UI thread, so
	 * callers may be on any thread.
	 */
	public static void updateConnectionStatus(final int status) {
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (status) {
						case ChatConstant.CONNECTION_LOST:// fail
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_lost_connection));
							break;

						case ChatConstant.CONNECTION_DONE:// success
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connected));
							break;

						case ChatConstant.CONNECTION_DOING:// reconnecting

							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connecting));
							break;

						case ChatConstant.CONNECTION_CLOSE:// ok
							rlConnectionStatus.setVisibility(View.GONE);
							break;
					}
				}
			});
		}
	}

	/**
	 * Refreshes the screen when it is shown again: re-reads the connection status, re-derives
	 * strMemberID from the current strGroupID and rebuilds the member strip.
	 */
	public void initData() {
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
		ModelMoboChat.getInstance().setSettingVisible(true);
		strMemberID = getMemberID(strGroupID);

		// Clearing first keeps repeated calls from stacking duplicate entries; the null check
		// covers a call made before initSettingView has run.
		if (llAddPersonContent != null)
			llAddPersonContent.removeAllViews();

		addPerson(strAvatar, strName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == llHeaderClose) {
			// Closing resets every chat screen's visibility state, whereas back only clears the
			// settings flag.
			ChatUtils.resetAllScreenVisibilityState();
			closeButtonPressed();
		} else if (v == llHeaderBack) {
			ModelMoboChat.getInstance().setSettingVisible(false);
			GuiManager2.getInstance().showComposeChat();
		} else if (v == llAddPerson) {
			// Hands the current member's id and name to the compose screen through its static
			// fields and marks the request as coming from settings before switching screens.
			LayerMenuChatComposeMessage.strExistMemberID = getMemberGroupIdExceptOwner(strGroupID);
			LayerMenuChatComposeMessage.strExistMemberName = strName;
			LayerMenuChatComposeMessage.isFromSetting = true;
			ModelMoboChat.getInstance().setSettingVisible(false);
			GuiManager2.getInstance().showComposeMessage();
		} else if (v == rlDeleteMessage) {
			processDeleteMessage();
		}
	}
}
