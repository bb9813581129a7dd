/*
 * Shows a screen after Facebook sign-in that asks for a phone number, registers the Facebook token
 * with that number, and acts on the server's reply code. The constructor fills the header with the
 * Facebook full name and fetches the profile picture, whose URL reaches a static handler that sets
 * the avatar. It also restyles the typed number after a short pause. Pressing next sends the
 * registration, and the reply comes back as a ReturnMessage tagged 103 to the current layer's
 * handleMessage. That method either saves the login or opens a dialog, which onDialogResult
 * answers using the static fullName set just before.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.AvatarInfo;
import vn.lanbevan.mobo.model.LoginResult;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;

public class FacebookInputPhoneLayer extends LayerBase2 implements MessageDialog.DialogListener {

	private static final String TAG = "LayerFacebookInputPhone";
	Logger logger = new Logger(MoboUtil.getSdkVersion());
	private Button nextButton;
	private EditText phoneInput;
	private TextView headerText;
	private RelativeLayout messageLayout;
	/**
	 * Holds the latest fast-click check; a click is acted on only while this is false.
	 */
	private boolean isMultiClick = false;
	private static final int MSG_SET_AVATAR = 1;
	/**
	 * Static so the static handler can reach it; each new instance overwrites it, so avatar
	 * updates go to the view of the most recently built layer.
	 */
	private static ViewCircleImageView avatarImage;
	private static MessageDialog dialog;
	/**
	 * Tracks whether the help message is showing and picks the help icon image; being static, it
	 * is shared by all instances and reset by each constructor.
	 */
	private static boolean isTooltipActive = false;
	private ImageView helpIcon;
	/**
	 * Full name from the latest 500016 or 500017 reply, kept until the user answers the dialog.
	 */
	private static String fullName = "";

	/**
	 * Posting through this handler runs the avatar update on the handler's looper thread, whatever
	 * thread the HTTP callback uses.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// Only MSG_SET_AVATAR is acted on; other message codes are ignored.
			switch (message.what) {
			case MSG_SET_AVATAR:
				avatarImage.setImageUrl((String)message.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Counts beforeTextChanged calls since the last restyle, so only the first edit in a burst
	 * schedules the bold pass.
	 */
	private int textChangeCount = 0;

	public FacebookInputPhoneLayer(Context context) {
		super(context);

		// Inflate the layout
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_facebook_input_phone, null);
		addView(parentView);

		nextButton = (Button) parentView.findViewById(R.id.well_come_bt_next);
		phoneInput = (EditText) parentView.findViewById(R.id.well_come_ed_phone);
		headerText = (TextView) parentView.findViewById(R.id.well_come_text_header);
		avatarImage = (ViewCircleImageView) parentView.findViewById(R.id.iv_avartar_info);
		messageLayout = (RelativeLayout) parentView.findViewById(R.id.mobo_facebook_input_phone_message);
		helpIcon = (ImageView) parentView.findViewById(R.id.my_image_custome);
		// Seeds the tooltip flag from the layout so the first help click shows the matching icon.
		isTooltipActive = messageLayout.getVisibility() == View.VISIBLE;

		nextButton.setOnClickListener(this);
		helpIcon.setOnClickListener(this);

		// The header string in the layout is used as a format pattern, with the Facebook full name
		// as its one argument.
		headerText.setText(String.format(headerText.getText().toString(), ModelMoboUserInfo.getInstance().getUserFbFullName()));
		// With redirect=false the Graph picture endpoint returns JSON describing the image instead
		// of the image itself, so the URL can be read from the reply.
		HTTPUtils.sendHttpRequest("http://graph.facebook.com/" + ModelMoboUserInfo.getInstance().getUserFbId() + "/picture?type=large&redirect=false", "GET", new ResultListener<String>() {

			@Override
			public void onSuccess(String result) {
				// The reply is parsed into the SDK Message and then AvatarInfo; the URL is stored
				// in the user model before it is posted for display.
				vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(result, vn.lanbevan.sdk.lib.Message.class);
				AvatarInfo avatarInfo = message.getDataObject(AvatarInfo.class);
				ModelMoboUserInfo.getInstance().setUserFbAvatar(avatarInfo.getUrl());
				Message msg = new Message();
				msg.what = MSG_SET_AVATAR;
				msg.obj = avatarInfo.getUrl();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFail(String error) {
				// On failure the error is only logged and the avatar view is left as it is.
				logger.e(TAG, "Facebook http fail: " + error);
			}
		});

		// Adjust font for all views
		MoboUtil.applyFontToViews(parentView);

		showKeyBoard(1, phoneInput, 160);

		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
				// Runs before afterTextChanged for the same edit, so the check below sees this
				// edit counted.
				textChangeCount++;
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// Example: the first keystroke brings the count to 1 and schedules a restyle 700
				// ms later; keys typed in that window raise it to 2, 3 and schedule nothing, and
				// the runnable then bolds the current text and resets the count to 0.
				if(textChangeCount == 1){
					// TextWatcher callbacks run on the UI thread, so this handler posts back to
					// it.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							LayerBase2.bold(phoneInput, s.toString());
							textChangeCount = 0;
							// Puts the cursor back at the end of the text after the restyle.
							phoneInput.setSelection(phoneInput.getText().length());
						}
					}, 700);
				} 				
			}
		});
	}

	/**
	 * Tag 1 is the connect prompt (code 500016) and tag 2 the already-used prompt (code 500017);
	 * they treat button 0 in opposite ways. The error dialog uses tag -1 and gets no handling here.
	 */
	@Override
	public void onDialogResult(MessageDialog messageDialog, int requestCode, int button) {
		if (messageDialog.tag == 1) {
			if (button == 0) {
				messageDialog.dismiss();
			}
			else {
				// Confirming the connect prompt keeps the Facebook login, with the name from the
				// server reply, and opens the login layer.
				ModelMoboUserInfo.getInstance().setUserFullName(fullName);
				ModelMoboUserInfo.getInstance().setUserFbLogin(true);
				GuiManager2.getInstance().showLayer(new LoginLayer(MoboSDK.getInstance().getActivity()));
			}
		} else if (messageDialog.tag == 2) {
			if (button == 0) {
				// Button 0 on the already-used prompt drops the Facebook data, keeps only the
				// typed phone number and opens the login layer.
				ModelMoboUserInfo.getInstance().setUserFullName(fullName);
				ModelMoboUserInfo.getInstance().clearUserFbInfo();
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
				GuiManager2.getInstance().showLayer(new LoginLayer(MoboSDK.getInstance().getActivity()));
			}
			else {
				messageDialog.dismiss();
			}
		}
	}

	@Override
	public void handleMessage(ReturnMessage msg) {
		// The base class handles the message first; only tag 103 gets extra handling here.
		super.handleMessage(msg);
		switch (msg.getTag()) {
		// Handle facebook register result
		case 103:
			String code = msg.getMessage().getCode();
			// On 500019 the reply's token, id and name are stored, the user is marked inactive and
			// logged in through Facebook, then the record is saved and routing is handed to
			// LoginRouter.
			if (code.equals("500019")) {
				LoginResult loginResult = msg.getMessage().getDataObject(LoginResult.class);
				ModelMoboUserInfo.getInstance().setUserAccessToken(loginResult.getAccessToken());
				ModelMoboUserInfo.getInstance().setUserId(loginResult.getMoboId());
				ModelMoboUserInfo.getInstance().setUserFullName(loginResult.getFullname());
				ModelMoboUserInfo.getInstance().setUserActive(false);
				ModelMoboUserInfo.getInstance().setUserFbLogin(true);
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
				// Runs after every setter above so the saved record holds all the new fields.
				ModelMoboUserInfo.getInstance().syncDB();
				GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
			} else if (code.equals("500016")) {
				LoginResult loginResult = msg.getMessage().getDataObject(LoginResult.class);
				// fullName is static and is read later by onDialogResult when the dialog is
				// answered.
				fullName = loginResult.getFullname();
				// The phone number is stored before the dialog so it is already in the model
				// whichever button is pressed.
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
				String titleDialog = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_title);
				// Format arguments are Facebook name, user id and phone number; the same three
				// values, in the same order, are then bolded in the dialog text.
				String contentDialog = String.format(MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_content),
						ModelMoboUserInfo.getInstance().getUserFbFullName(), ModelMoboUserInfo.getInstance().getUserId(), phoneInput.getText().toString());
				String leftButton = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_left_button);
				String rightButton = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_connect_require_right_button);
				dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleDialog, contentDialog, leftButton, rightButton, this);
				String[] showBoldParameterArr = { ModelMoboUserInfo.getInstance().getUserFbFullName(), ModelMoboUserInfo.getInstance().getUserId(),
						phoneInput.getText().toString() };
				// Bolding is skipped when the dialog exposes no content text view.
				if(dialog.contentText!=null){
					LayerBase2.bold(dialog.contentText, showBoldParameterArr);
				}

				dialog.tag = 1;
				dialog.show();
			} else if (code.equals("500017")) {
				LoginResult loginResult = msg.getMessage().getDataObject(LoginResult.class);
				fullName = loginResult.getFullname();
				String titleDialog = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_title);
				// Here the order is phone number, user id, Facebook name; the bold list adds the
				// "another phone number" string so that phrase is emphasised too.
				String contentDialog = String.format(MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_content),
						phoneInput.getText().toString(), ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserFbFullName());
				String leftButton = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_left_button);
				String rightButton = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerFacebookInputPhone_dialog_already_used_right_button);
				dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleDialog, contentDialog, leftButton, rightButton, this);
				String[] params = { phoneInput.getText().toString(), ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserFbFullName(),
						MoboSDK.getInstance().getActivity().getString(R.string.LayerFacebookInputPhone_dialog_another_phone_number) };
				if(dialog.contentText!=null){
					LayerBase2.bold(dialog.contentText, params);
				}
				dialog.tag = 2;
				dialog.show();
			} else {
				// Any other code shows the server's own message in a one-button error dialog,
				// tagged -1.
				String title = getResources().getString(R.string.error_dialog_title);
				String dialogButton = getResources().getString(R.string.error_dialog_button);
				MessageDialog messageDiaglog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, msg.getMessage().getMessage(), dialogButton, this);
				messageDiaglog.tag = -1;
				messageDiaglog.show();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The fast-click check runs once per click; a fast repeat is ignored entirely, the help
		// icon included.
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (v.getId() == R.id.well_come_bt_next) {
				// An empty number sends nothing and shows no feedback.
				if (!"".equals(phoneInput.getText().toString())) {
					ApiClient.getInstance().registerFacebook(ModelMoboUserInfo.getInstance().getUserFbAccessToken(), phoneInput.getText().toString(), new ResultListener<String>() {

						@Override
						public void onSuccess(String result) {
							vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.fromJson(result, vn.lanbevan.sdk.lib.Message.class);
							// The result goes to whichever layer is current when it arrives, which
							// may no longer be this one.
							GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(103, message));

						}

						@Override
						public void onFail(String error) {
							logger.e(TAG, "Register Facebook error: " + error);
						}
					});
				}

			} else if (v.getId() == R.id.my_image_custome) {
				// Each help click toggles the message panel between shown and gone.
				if (messageLayout.getVisibility() == RelativeLayout.GONE) {
					messageLayout.setVisibility(RelativeLayout.VISIBLE);
				} else {
					messageLayout.setVisibility(RelativeLayout.GONE);
				}
			}
			// The help icon is the same view as the my_image_custome id, so one click both toggles
			// the panel and swaps the icon image.
			if (v == helpIcon) {
				if (!isTooltipActive) {
					helpIcon.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionactive);
				} else {
					helpIcon.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionnormal);
				}
				isTooltipActive = !isTooltipActive;
			}
		}
	}

}
