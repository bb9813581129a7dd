/*
 * Lets the user set a new password with a 4-character PIN sent to their phone, and can re-request
 * that PIN. Clicks validate the PIN and password, then call ApiClient. Responses return through
 * GuiManager2's current layer as ReturnMessages tagged 116 (new password) or 108 (resend PIN), and
 * handleMessage turns them into dialogs. A successful 116 response updates the ModelMoboUserInfo
 * singleton and persists it with syncDB. The resulting tag-1 dialog then makes onDialogResult
 * route to a LoginRouter. A tooltip toggle and a back button to LogoutScreen complete the screen.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ForgetPassword;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.model.SmsRequest;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class CreateNewPasswordLayer extends LayerBase2 implements
		MessageDialog.DialogListener {

	private static final String TAG = "LayerCreateNewPassword";
	private EditText pinField, passwordField;
	private Button btnNext;

	private ImageView clearButton;

	private RelativeLayout tooltipLayout;

	/**
	 * Static field; it is reset for each new instance so it matches the freshly inflated layout.
	 */
	private static boolean tooltipShown = false;

	Logger logger = new Logger(MoboUtil.getSdkVersion());
	private boolean isMultiClick = false;

	public CreateNewPasswordLayer(Context context) {
		super(context);

		this.parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_create_new_pass, null);
		this.addView(this.parentView);
		// initViews must run first because initAction uses pinField, passwordField, btnNext and
		// clearButton, which initViews assigns.
		initViews();
		initAction();
	}

	private void initViews() {
		this.pinField = (EditText) this.findViewById(R.id.well_come_ed_phone0);
		this.clearButton = (ImageView) this.findViewById(R.id.well_come_bt_clear);
		this.btnNext = (Button) this.findViewById(R.id.well_come_bt_next);
		this.passwordField = (EditText) this
				.findViewById(R.id.well_come_ed_phone);
		this.tooltipLayout = (RelativeLayout) this
				.findViewById(R.id.create_pass_layout_text_tootip);
		// The shared flag is seeded from the freshly inflated tooltip's visibility, so the first
		// toggle flips the state this layout actually shows.
		tooltipShown = tooltipLayout.getVisibility() == View.VISIBLE;
		// The title template is filled with the user id and phone number, and both values are then
		// bolded inside it.
		String headerText = String.format(
				getResources().getString(R.string.LayerCreateNewPassword_title_mobo),
				ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo
						.getInstance().getUserPhoneNo());

		TextView header = (TextView) parentView
				.findViewById(R.id.well_come_text_header2);
		header.setText(headerText);
		bold(header, ModelMoboUserInfo.getInstance().getUserId(),
				ModelMoboUserInfo.getInstance().getUserPhoneNo());
		TextView textResendPin = ((TextView) findViewById(R.id.well_come_forget));
		textResendPin.setText(getResources().getString(R.string.LayerCreateNewPassword_resend_pin));
		textResendPin.setOnClickListener(this);
		(this.findViewById(R.id.well_come_back)).setOnClickListener(this);
		MoboUtil.applyFontToViews(this.parentView);
	}

	private void initAction() {
		showKeyBoard(InputType.TYPE_CLASS_TEXT, pinField);
		showKeyBoard(InputType.TYPE_CLASS_TEXT, passwordField);

		this.btnNext.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);

	}

	@Override
	public void onDialogResult(MessageDialog dialog, int which,
			final int bundleValue) {
		// Only tag 1, a successful new-password response, acts: it routes through handleNoop with
		// a new LoginRouter. Dialogs tagged 0, -1 or 2 do nothing here.
		if (dialog.tag == 1) {
			GuiManager2.getInstance().handleNoop(
					new LoginRouter(getContext()));
		}
	}

	@Override
	public void handleMessage(ReturnMessage message) {
		super.handleMessage(message);
		switch (message.getTag()) {
		// send code forget password response
		case 108:
			// Only response code 500032 is acted on for tag 108; any other code for a PIN resend
			// shows nothing.
			if ("500032".equals(message.getMessage().getCode())) {
				SmsRequest smsRequest = message.getMessage().getDataObject(
						SmsRequest.class);

				String wrongSMSMessage = smsRequest.getMessage();
				// A null or empty message becomes an empty string, so the dialog always receives
				// non-null text.
				if (wrongSMSMessage == null || "".equals(wrongSMSMessage)) {
					wrongSMSMessage = "";
				}

				String sendSMSTitle = getResources().getString(R.string.error_dialog_manual_active_title);
				String sendSMSBtn = getResources().getString(R.string.LayerCreateNewPassword_dialog_wrong_pin_button);

				// These are static fields on MessageDialog set before the dialog is built, so the
				// most recent 108 response decides the SMS content and phone.
				MessageDialog.smsContent = smsRequest.getContent();
				MessageDialog.smsPhone = smsRequest.getPhone();

				MessageDialog dialog = new MessageDialog(
						MoboSDK.getInstance().getActivity(),
						sendSMSTitle,
						wrongSMSMessage,
						sendSMSBtn,
						this);
				dialog.tag = 2;
				dialog.show();
			}
			break;

		// create new password response
		case 116:
			if ("500130".equals(message.getMessage().getCode())) {
				// The password is taken from the field as it is when the response arrives, not
				// when the request was sent.
				ModelMoboUserInfo.getInstance()
						.setUserPassword(passwordField.getText().toString());
				
				ForgetPassword forgetPassword = message.getMessage()
						.getDataObject(ForgetPassword.class);
				if (forgetPassword != null) {
					// Each value overwrites the stored one only when it is non-null and non-empty;
					// for example, an empty access token in the response keeps the previous token.
					if (forgetPassword.getMoboId() != null
							&& !"".equals(forgetPassword.getMoboId())) {
						ModelMoboUserInfo.getInstance()
								.setUserId(forgetPassword.getMoboId());
					}
					
					if (forgetPassword.getFullname() != null
							&& !"".equals(forgetPassword.getFullname())) {
						ModelMoboUserInfo.getInstance()
								.setUserFullName(forgetPassword.getFullname());
					}
					if (forgetPassword.getAccessToken() != null
							&& !"".equals(forgetPassword.getAccessToken())) {
						ModelMoboUserInfo.getInstance()
								.setUserAccessToken(forgetPassword.getAccessToken());
					}
					
					// syncDB runs only when the response carries a data object; otherwise only the
					// in-memory password is changed.
					ModelMoboUserInfo.getInstance()
					.syncDB();
				}
				
				String dialogTitle = getResources().getString(R.string.error_dialog_title);
				String dialogButton = getResources().getString(R.string.error_dialog_button_ok);

				MessageDialog dialog = new MessageDialog(
						MoboSDK.getInstance().getActivity(),
						dialogTitle, message.getMessage().getMessage(),
						dialogButton, this);
				dialog.tag = 1;
				dialog.show();
				break;
			} else {
				String dialogTitle = getResources()
						.getString(R.string.error_dialog_title);
				String dialogButton = getResources().getString(
						R.string.error_dialog_button);

				MessageDialog dialog = new MessageDialog(MoboSDK.getInstance()
						.getActivity(), dialogTitle, message.getMessage()
						.getMessage(), dialogButton, this);
				dialog.tag = -1;
				dialog.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (v == clearButton) {
				// Swaps the icon and shows or hides the tooltip, then flips the flag so the next
				// tap does the opposite.
				if(!tooltipShown){
					clearButton.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionactive);
					tooltipLayout.setVisibility(View.VISIBLE);
				}else {
					clearButton.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionnormal);
					tooltipLayout.setVisibility(View.GONE);
				}
				tooltipShown = !tooltipShown;
			} else if (v == btnNext) {
				// The PIN must be exactly 4 characters: "123" and "12345" are both rejected. The
				// dialog appears only while the current layer is shown.
				if (pinField.getText().length() != 4) {
					String dialogTitle = getResources().getString(R.string.error_dialog_title);
					String dialogButton = getResources().getString(R.string.error_dialog_button_ok);
					String message = getResources().getString(R.string.LayerCreateNewPassword_dialog_wrong_pin);

					MessageDialog dialog = new MessageDialog(MoboSDK
							.getInstance().getActivity(), dialogTitle,
							message, dialogButton, this);
					dialog.tag = 0;
					if (GuiManager2.getInstance().getCurrentLayer().isShown()) {
						dialog.show();
					}
				} else if (!MoboUtil.isValidPassword(passwordField.getText()
						.toString())) {
					String dialogTitle = getResources().getString(
							R.string.error_dialog_title);
					String dialogButton = getResources().getString(
							R.string.error_dialog_button_ok);
					String message = getResources().getString(
							R.string.error_pass);

					MessageDialog dialog = new MessageDialog(MoboSDK
							.getInstance().getActivity(), dialogTitle,
							message, dialogButton, this);
					dialog.tag = 0;
					if (GuiManager2.getInstance().getCurrentLayer().isShown()) {
						dialog.show();
					}
				} else {
					
					// The phone is read from the model, the same number shown in the header.
					String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();

					ApiClient.getInstance().forgotPassword(
							pinField.getText().toString(),
							passwordField.getText().toString(),
							phone,
							new ResultListener<String>() {

								@Override
								public void onSuccess(String result) {
									GuiManager2
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ReturnMessage(
															116,
															Message.fromJson(
																	result,
																	Message.class)));
								}

								@Override
								public void onFail(String message) {
									// A failed request is only logged; the user sees no dialog.
									logger.e(TAG, "Fail: " + message);
								}
							});
				}
			} else if (v.getId() == R.id.well_come_back) {
				// Back replaces this layer with a new LogoutScreen.
				GuiManager2.getInstance().showLayer(new LogoutScreen(getContext()));
			} else if (v.getId() == R.id.well_come_forget) {
				String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();

				// Requests a new PIN for the stored phone number; the reply comes back as tag 108
				// and is handled in handleMessage.
				ApiClient.getInstance().sendCodeForget(phone,
						new ResultListener<String>() {
							@Override
							public void onSuccess(String response) {
								GuiManager2.getInstance().getCurrentLayer()
										.handleMessage(
												new ReturnMessage(
														108,
														Message.GSON.fromJson(
																response,
																Message.class)));
							}

							@Override
							public void onFail(String message) {
								logger.e(TAG, "Send code forget error: "
										+ message);
							}
						});
			}
		}
	}

}
