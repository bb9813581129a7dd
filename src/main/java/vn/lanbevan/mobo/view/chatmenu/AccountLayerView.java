/*
 * Builds the account tab of the chat menu from an inflated layout and sends taps on its rows to
 * other layers, to logout, to account switching or to chat creation. The constructor reads the
 * shared ModelMoboUserInfo singleton. It hides the switch-account row and its divider unless the
 * user is multi. For an inactive user it swaps the scrollable content for a message panel naming
 * the user id. initData later switches that panel back to the content once the user is active.
 * Every tap goes through onClick, which first drops fast repeat taps and then dispatches on the
 * view id; creating a chat may first ask the server to check the stored phone number.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.switchaccount.MoboSwitchAccount;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.ActiveAccountErrorLayer;
import vn.lanbevan.mobo.view.ActiveAccountLayer;
import vn.lanbevan.mobo.view.ChangePasswordLayer;
import vn.lanbevan.mobo.view.LayerActivePhoneInvalid;
import vn.lanbevan.mobo.view.LayerGuestInputPhone;
import vn.lanbevan.mobo.view.SettingLayer;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class AccountLayerView extends RelativeLayout implements View.OnClickListener{
	private RelativeLayout notificationLayout;
	private RelativeLayout profileRow;
	private RelativeLayout changePasswordRow;
	private RelativeLayout logoutRow;

	private LinearLayout noMessageLayout;
	private TextView welcomeText;
	private TextView userIdText;
	private TextView userIdSecondText;
	private TextView logoutText;
	private Button createChatButton;
	private ScrollView contentScroll;
	private TextView noMessageText;
	private RelativeLayout switchAccountLayout;
	private RelativeLayout dashLine;

	private static final String TAG = "LayerAcount";
	private Typeface typeface;
	/**
	 * Holds the result of the latest fast-click check; it is only read inside onClick right after
	 * being set.
	 */
	private boolean isMultiClick = false;
	
	public AccountLayerView(Context context) {
		super(context);
		// The font is loaded from the SDK activity's assets rather than the given context, so
		// MoboSDK must already hold an activity when this view is built.
		typeface = Typeface.createFromAsset(MoboSDK.getInstance().getActivity().getAssets(), MoboUtil.fontPath);
		// Inflating with this as root attaches the layout's children directly to this
		// RelativeLayout, so the findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.sdk_mobo_gamelist_account, this);
		notificationLayout = (RelativeLayout)findViewById(R.id.layout_thongbao);
		profileRow = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		changePasswordRow = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		logoutRow = (RelativeLayout)findViewById(R.id.RelativeLayout3);
		
		noMessageLayout = (LinearLayout) findViewById(R.id.sdk_mobo_menu_chat_ll_no_message);
		welcomeText = (TextView) findViewById(R.id.well_come_text_header);
		userIdText = (TextView) findViewById(R.id.mobo_update_user_mobo_id);
		userIdSecondText = (TextView) findViewById(R.id.mobo_update_user_mobo_id1);
		logoutText = (TextView) findViewById(R.id.tv_mobo_logout);
		createChatButton = (Button) findViewById(R.id.sdk_mobo_menu_chat_btn_create_chat);
		
		contentScroll = (ScrollView)findViewById(R.id.scroll_content);
		noMessageText = (TextView) findViewById(R.id.tv_nomessage);
		
		welcomeText.setTypeface(typeface);
		userIdText.setTypeface(typeface);
		userIdSecondText.setTypeface(typeface);
		logoutText.setTypeface(typeface);
		noMessageText.setTypeface(typeface);
		
		
		
		profileRow.setOnClickListener(this);
		changePasswordRow.setOnClickListener(this);
		logoutRow.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		switchAccountLayout = (RelativeLayout)findViewById(R.id.RelativeLayout4);
		dashLine = (RelativeLayout)findViewById(R.id.dash_line);
		
		// Only a multi user keeps the switch-account row and its dash line; the click listener is
		// still set below, but a GONE row cannot be tapped.
		if (!ModelMoboUserInfo.getInstance().isMulti()) {
			switchAccountLayout.setVisibility(View.GONE);
			dashLine.setVisibility(View.GONE);
		}
		switchAccountLayout.setOnClickListener(this);
		createChatButton.setOnClickListener(this);
		
		// For an inactive user the message panel replaces the content, with the user id filled
		// into the string resource. bold reads the text already on the view, so it must run after
		// setText.
		if (!ModelMoboUserInfo.getInstance().isUserActive()) {
			noMessageText.setText(
					String.format(MoboSDK.getInstance()
							.getActivity().getString(R.string.menu_chat_account_not_active),
							ModelMoboUserInfo.getInstance().getUserId()));
			bold(noMessageText, ModelMoboUserInfo.getInstance().getUserId());
			noMessageLayout.setVisibility(View.VISIBLE);
			contentScroll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes each given string bold at its first and at its last occurrence in the view's current
	 * text, then sets the styled text back. For example, in "id 42, not 42" with "42", both
	 * occurrences become bold; a third occurrence between them would stay plain, and a single
	 * occurrence gets two spans over the same range. A string that is not found is skipped.
	 */
	private void bold(TextView v, String... tb) {
	    String originalText = v.getText().toString();
	    SpannableString ss = new SpannableString(originalText);

	    for (String t : tb) {
	        int startIndexOfLink = originalText.indexOf(t);
	        int length = t.length();
	        if (startIndexOfLink != -1)
	            ss.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLink, startIndexOfLink + length, 0);
	        startIndexOfLink = originalText.lastIndexOf(t);
	        if (startIndexOfLink != -1)
	            ss.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLink, startIndexOfLink + length, 0);
	    }

	    v.setText(ss);
	}
	
	/**
	 * Undoes the inactive-user panel once the user is active; for an inactive user it changes
	 * nothing, and it never shows the panel again.
	 */
	public void initData() {
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			noMessageText.setVisibility(View.GONE);
			noMessageLayout.setVisibility(View.INVISIBLE);
			contentScroll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps that MoboUtil.isFastClick reports as fast repeats are dropped entirely.
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
	
			if (v.getId() == R.id.layout_thongbao){
				GuiManager2.getInstance().showLayer(new SettingLayer(getContext()));
			} else if (v.getId() == R.id.RelativeLayout1) {
				// Marks the chat main screen as not visible in ModelMoboChat before the new layer
				// is pushed over it.
				ModelMoboChat.getInstance().setChatMainVisible(false);
				GuiManager2.getInstance().showLayer(new ActiveAccountErrorLayer(getContext()));
			} else if (v.getId() == R.id.RelativeLayout2) {
				ModelMoboChat.getInstance().setChatMainVisible(false);
				GuiManager2.getInstance().showLayer(new ChangePasswordLayer(getContext()));
			} else if (v.getId() == R.id.RelativeLayout3) {
				// The recent-chat flag is cleared before logging out.
				ModelMoboChat.getInstance().setRecentChatVisible(false);
				MoboUtil.logout();
			} else if (v.getId() == R.id.RelativeLayout4) {
				MoboSwitchAccount.getInstance().manageAccount(MoboSDK.getInstance().getActivity(), true);
			}else if (v == createChatButton) {
				// An empty stored phone number leads to the phone input layer; any other number is
				// first checked by the server.
				if ("".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo())) {
					GuiManager2.getInstance().showLayer(new LayerGuestInputPhone(MoboSDK.getInstance().getActivity()));
				} else {
					ApiClient.getInstance().checkPhone(ModelMoboUserInfo.getInstance().getUserPhoneNo(), new ResultListener<String>() {
	
						@Override
						public void onFail(String resultCode) {
							Activity activity = MoboSDK.getInstance().getActivity();
							GuiManager2.getInstance().showOkDialog(activity.getResources().getString(R.string.error_dialog_network_fail),
									activity.getResources().getString(R.string.error_dialog_title),
									activity.getResources().getString(R.string.error_dialog_button));
						}
	
						@Override
						public void onSuccess(String result) {
							Message message = Message.fromJson(result, Message.class);
							if (message == null) {//show loi mang
								Activity activity = MoboSDK.getInstance().getActivity();
								GuiManager2.getInstance().showOkDialog(activity.getResources().getString(R.string.error_dialog_network_fail),
										activity.getResources().getString(R.string.error_dialog_title),
										activity.getResources().getString(R.string.error_dialog_button));
								return;
							}
							// ham kich hoat
							if (message.getCode() != null && !"500060".equals(message.getCode())) {
								GuiManager2.getInstance().showLayer(new ActiveAccountLayer(MoboSDK.getInstance().getActivity()));
							} else {	
								GuiManager2.getInstance().showLayer(new LayerActivePhoneInvalid(MoboSDK.getInstance().getActivity()));
							}					
						}
					});
				}
			}
		}
			
	}

}
