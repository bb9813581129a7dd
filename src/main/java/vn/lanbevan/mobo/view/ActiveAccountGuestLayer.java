/*
 * A layer where a user whose account is not yet active types a PIN and a password to activate it,
 * reading user id, phone number, access token and a pending flash reply from the ModelMoboUserInfo
 * singleton. Clicks call ApiClient's activeAccount or sendCodeActive, and the success callbacks
 * wrap the JSON reply in a ReturnMessage tagged 118 or 107 and pass it to the layer GuiManager2
 * reports as current. handleMessage then picks a MessageDialog by server code and gives it a
 * numeric tag. onDialogResult branches on that tag and the pressed button index to route to login,
 * to an error layer, or to resend the code.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ActiveAccountGuestLayer extends LayerBase2 implements View.OnClickListener, MessageDialog.DialogListener
{
	/**
	 * Log tag used by the failure callbacks below.
	 */
	private final String TAG = "LayerActiveAccountGuest";
	Logger logger = new Logger(MoboUtil.getSdkVersion());
	private ImageView clearButton;
	private Button btnNext;
	private TextView headerText;
	private TextView backText;
	private TextView forgetText;
	private EditText guestPasswordInput;
	private EditText guestPinInput;
	private RelativeLayout questionLayout;
	/**
	 * Refreshed from MoboUtil.isFastClick on every click; while true the click is ignored.
	 */
	private boolean isMultiClick = false;
	private ImageView btnClose;
	
	/**
	 * initViews must run before initAction because initAction attaches listeners to the views
	 * initViews looks up.
	 */
	public ActiveAccountGuestLayer(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_active_account, null);
		addView(parentView);
		initViews();
		initAction();
	}
	
	private void initViews()
	{
		// In this layout the well_come_ed_phone field holds the password and well_come_ed_phone0
		// holds the PIN; activeAccount receives them in PIN, password order.
		guestPasswordInput = (EditText) findViewById(R.id.well_come_ed_phone);
		clearButton = (ImageView) findViewById(R.id.well_come_bt_clear);
		btnNext = (Button) findViewById(R.id.well_come_bt_next);
		btnClose = (ImageView) findViewById(R.id.header_close_imageview);
		
		// The header close icon is hidden, and this layer never registers a listener on it.
		btnClose.setVisibility(View.GONE);
		
		headerText = (TextView) findViewById(R.id.well_come_text_header);
		String headerTitle = getResources().getString(R.string.LayerGuestInputPhone_active_account);
		headerText.setText(headerTitle);
		bold(headerText, headerTitle);
		
		guestPinInput = (EditText) findViewById(R.id.well_come_ed_phone0);
		questionLayout = (RelativeLayout) findViewById(R.id.active_accout_question_text);
		backText = (TextView) findViewById(R.id.well_come_back);
		String backLabel = getResources().getString(R.string.LayerGuestInputPhone_change_phone);
		backText.setText(backLabel);
		
		forgetText = (TextView) findViewById(R.id.well_come_forget);
		String forgetLabel = getResources().getString(R.string.LayerGuestInputPhone_dialog_resend_pin_title);
		forgetText.setText(forgetLabel);
		
		// The format string takes the user id first and the phone number second; both values are
		// then bolded inside the resulting text.
		String content = String.format(getResources().getString(R.string.LayerActiveAccount_title_mobo), ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserPhoneNo());
		TextView view = (TextView)parentView.findViewById(R.id.well_come_text_header2);
		view.setText(content);
		bold(view, ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserPhoneNo());
		
		// flash holds a raw JSON server reply; ActivePhoneLayer stores one when sendCodeActive
		// answers with code 500032. When it is non-empty, the manual-activation dialog opens as
		// soon as this layer is built.
		String flash = ModelMoboUserInfo.getInstance().getFlash();
		if(flash != null && !"".equals(flash))
		{
			// The flash string is parsed as a Message, and its data object is read as an
			// SmsRequest.
			SmsRequest dataObject = Message.GSON.fromJson(flash, Message.class).getDataObject(SmsRequest.class);
			// Falls back to an empty string when the SmsRequest message is null or empty, so the
			// dialog is never given null text.
			String message = "";
			if(dataObject.getMessage() != null && !"".equals(dataObject.getMessage()))
				message = dataObject.getMessage();
			
			String titleText = getResources().getString(R.string.error_dialog_manual_active_title);
			String buttonText = getResources().getString(R.string.error_dialog_manual_active_button);
			// smsContent and smsPhone are static on MessageDialog, so they are shared by every
			// dialog instance; they are set before this dialog is created.
			MessageDialog.smsContent = dataObject.getContent();
			MessageDialog.smsPhone = dataObject.getPhone();
			MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, message, buttonText, this);
			// Tag 2 has no branch in onDialogResult, so this dialog's button triggers nothing in
			// this layer.
			dialog.tag = 2;
			dialog.show();
		}
		
		// Runs after all texts are set, so the font applies to the final views.
		MoboUtil.applyFontToViews(parentView);
	}
	
	private void initAction()
	{
		// The PIN field is passed first and the password field second, using the same first
		// argument both times.
		showKeyBoard(1, guestPinInput);
		showKeyBoard(1, guestPasswordInput);
		btnNext.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		forgetText.setOnClickListener(this);
	}

	@Override
	public void onDialogResult(MessageDialog dialog, int requestCode, final int button) {
		// Tag 0 is the activation-success dialog from reply 118. Button 0 goes through LoginRouter
		// via handleNoop, and any other button opens ActiveAccountErrorLayer.
		if(dialog.tag == 0)
		{
			if(button == 0)
			{
				GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
			}
			else
			{
				GuiManager2.getInstance().showLayer(new ActiveAccountErrorLayer(getContext()));
			}
		}
		else if(dialog.tag == 1)
		{
			if(button == 0)
			{
				dialog.dismiss();
			}
			else
			{
				String userPhoneNo = ModelMoboUserInfo.getInstance().getUserPhoneNo();
				String userAccessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
				ApiClient.getInstance().sendCodeActive(userPhoneNo, userAccessToken, new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						// Delivered to whichever layer is current when the reply arrives, which
						// may no longer be this one.
						GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(107, Message.GSON.fromJson(result, Message.class)));
					}
					@Override
					public void onFail(String errorMsg) {
						// A failed resend is only logged; the user sees no dialog.
						logger.e(TAG, "Send code active error: " + errorMsg);
					}
				});
			}
		}
	}
	
	@Override
	public void handleMessage(ReturnMessage returnMessage)
	{
        // The base class gets the message first; the switch below handles only tags 107 and 118
        // and ignores every other tag.
        super.handleMessage(returnMessage);
        switch (returnMessage.getTag())
        {
	        // Tag 107 carries the reply of sendCodeActive, whether it came from the forget link or
	        // from the resend prompt.
	        case 107:
	        {
	        	String code = returnMessage.getMessage().getCode();
	        	// For 500030 the resend prompt shows the stored phone number and is tagged 1, so
	        	// its right-hand button calls sendCodeActive again.
	        	if("500030".equals(code))
	        	{
	        		String titleText = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_title);
	        		String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_left_button);
	        		String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_right_button);
	        		// get phone number from ModelMoboUserInfo
	        		String content = String.format(getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_content), ModelMoboUserInfo.getInstance().getUserPhoneNo());
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, content, leftButton, rightButton, this);
	        		dialog.tag = 1;
	        		dialog.show();
	        	}
	        	else if("500032".equals(code))
	        	{
	        		// For 500032 the reply is handled the same way as a stored flash: the SMS
	        		// content and phone go to the shared MessageDialog fields.
	        		SmsRequest dataObject = returnMessage.getMessage().getDataObject(SmsRequest.class);
	        		String message = "";
	        		if(dataObject.getMessage() != null && !"".equals(dataObject.getMessage()))
	        			message = dataObject.getMessage();
	        		String titleText = getResources().getString(R.string.LayerActiveAccount_dialog_self_active_title);
	        		String buttonText = getResources().getString(R.string.LayerActiveAccount_dialog_self_active_button);
	        		MessageDialog.smsContent = dataObject.getContent();
	    			MessageDialog.smsPhone = dataObject.getPhone();
	    			MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, message, buttonText, this);
	    			dialog.tag = 2;
	    			dialog.show();
	        	}
	        	else
	        	{
	        		// Any other code shows the server's own message in a single-button error
	        		// dialog tagged -1.
	        		String titleText = getResources().getString(R.string.error_dialog_title);
	        		String buttonText = getResources().getString(R.string.error_dialog_button);
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, returnMessage.getMessage().getMessage(), buttonText, this);
	        		dialog.tag = -1;
	        		dialog.show();
	        	}
	            break;
	        }
	        // Tag 118 carries the reply of activeAccount; only 500070 counts as success.
	        case 118:
	        {
	        	if("500070".equals(returnMessage.getMessage().getCode()))
	        	{
	        		// Marks the user active in the model before the success dialog, which shows
	        		// the user id in bold and is tagged 0.
	        		ModelMoboUserInfo.getInstance().setUserActive(true);
	        		String titleText = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_title);
	        		String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_left_button);
	        		String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_right_button);
	        		String content = String.format(getResources().getString(R.string.LayerActiveAccount_dialog_active_success_content), ModelMoboUserInfo.getInstance().getUserId());
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, content, leftButton, rightButton, this);
	        		// contentText is checked for null before bolding, since a dialog may not
	        		// expose a content view.
	        		if(dialog.contentText != null)
	        			bold(dialog.contentText, ModelMoboUserInfo.getInstance().getUserId());
	        		dialog.tag = 0;
	        		dialog.show();
	        	}
	        	else
	        	{
	        		String titleText = getResources().getString(R.string.error_dialog_title);
	        		String buttonText = getResources().getString(R.string.error_dialog_button);
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, returnMessage.getMessage().getMessage(), buttonText, this);
	        		dialog.tag = -1;
	        		dialog.show();
	        	}
	        	break;
	        }
        }
    }

	@Override
	public void onClick(View v) 
	{
		// The base class sees every click, including fast repeats that this layer then drops.
		super.onClick(v);
		isMultiClick = MoboUtil.isFastClick();
		if(!isMultiClick)
		{
			if(v == clearButton)
			{
				// This icon toggles questionLayout between GONE and VISIBLE; it does not clear any
				// input.
				if(questionLayout.getVisibility() == View.GONE)
				{
					questionLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					questionLayout.setVisibility(View.GONE);
				}
			}
			else if(v == btnNext)
			{
				// Sends user id, PIN, password and access token, with the inputs taken as typed
				// and no local check.
				ApiClient.getInstance().activeAccount(ModelMoboUserInfo.getInstance().getUserId(), guestPinInput.getText().toString(), 
						guestPasswordInput.getText().toString(),
						ModelMoboUserInfo.getInstance().getUserAccessToken(),
						new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(118, Message.GSON.fromJson(result, Message.class)));
					}
					@Override
					public void onFail(String errorMsg) {
						// A transport failure is logged and shown as a generic network-error
						// dialog tagged -1.
						logger.e(TAG, "Active account error: " + errorMsg);
						String titleText = getResources().getString(R.string.error_dialog_title);
						String buttonText = getResources().getString(R.string.error_dialog_button);
						MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, getResources().getString(R.string.error_dialog_network_fail), buttonText, ActiveAccountGuestLayer.this);
						dialog.tag = -1;
						dialog.show();
					}
				});
			}
			else if(v.getId() == R.id.well_come_back)
			{
				// Clears the Facebook-login flag before returning to phone entry.
				ModelMoboUserInfo.getInstance().setUserFbLogin(false);
				GuiManager2.getInstance().showLayer(new ActivePhoneLayer(getContext()));
			}
			else if(v.getId() == R.id.well_come_forget)
			{
				// Same request as the resend branch of onDialogResult; its reply arrives as tag
				// 107.
				String userPhoneNo = ModelMoboUserInfo.getInstance().getUserPhoneNo();
				String userAccessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
				ApiClient.getInstance().sendCodeActive(userPhoneNo, userAccessToken, new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(107, Message.GSON.fromJson(result, Message.class)));
					}
					@Override
					public void onFail(String errorMsg) {
						logger.e(TAG, "Send code active error: " + errorMsg);
					}
				});
			}
		}
	}
}
