/*
 * A layer where a signed-in user enters a phone number to link to the account. Next calls
 * checkPhoneService, and its reply, tagged 122, reaches handleMessage, which branches on three
 * codes: 500060 (phone used, offer to switch), 500061 (phone free: store it, send an activation
 * code, open ActiveAccountLayer), and 500062 (offer to take over). For 500060 and 500062 the
 * parsed CheckPhone goes into the static LayerActivePhoneInvalid.phoneCheckResult. onDialogResult
 * later reads that result to adopt the other account's mobo id and full name, syncs the model,
 * opens LoginLayer and notifies the activity's OnLoginListener. The tag-0 dialog leads to a tag-2
 * confirmation; tag 3 stands alone.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.CheckPhone;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class ActivePhoneLayer extends LayerBase2 implements MessageDialog.DialogListener
{
	private final String TAG = "LayerActivePhone";
	Logger logger = new Logger(MoboUtil.getSdkVersion());
	private EditText phoneInput;
	private ImageView clearButton;
	private ImageView closeButton;
	private Button btnNext;
	private TextView headerText;
	public static String placeholder = "";
	private boolean isMultiClick = false;
	/**
	 * Counts beforeTextChanged calls since the last delayed bold pass, and is reset to 0 by that
	 * pass.
	 */
	private int textChangeCount = 0;

	
	public ActivePhoneLayer(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_active_phone, null);
		addView(parentView);
		initViews();
		initAction();
	}
	
	private void initViews()
	{
		phoneInput = (EditText) findViewById(R.id.well_come_ed_phone);
		clearButton = (ImageView) findViewById(R.id.well_come_bt_clear);
		btnNext = (Button) findViewById(R.id.well_come_bt_next);
		closeButton = (ImageView) findViewById(R.id.header_close_imageview);
		
		headerText = (TextView) findViewById(R.id.well_come_text_header);
		String headerTitle = getResources().getString(R.string.LayerActivePhone_header);
		headerText.setText(headerTitle);
		bold(headerText, headerTitle);
		
		TextView wc_btn = (TextView) findViewById(R.id.me_button_wellcome_text);
		wc_btn.setOnClickListener(this);
		
		String content = String.format(getResources().getString(R.string.LayerActivePhone_title_mobo), ModelMoboUserInfo.getInstance().getUserId());
		TextView view = (TextView)findViewById(R.id.well_come_text_header2);
		view.setText(content);
		bold(view, ModelMoboUserInfo.getInstance().getUserId());
		
		MoboUtil.applyFontToViews(parentView);
		
		// The first watcher batches bolding. Only the edit that brings the count to exactly 1
		// schedules a pass 700 ms later; for example, typing two digits quickly gives counts 1
		// then 2, so one pass runs. That pass bolds whatever the field holds when it runs, resets
		// the count and moves the cursor to the end.
		phoneInput.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(final Editable editable)
			{
				if(textChangeCount == 1)
				{
			        // Handler() binds to the looper of the thread that calls afterTextChanged, so
			        // the runnable runs there.
			        new Handler().postDelayed(new Runnable()
			        {
			        	public void run()
			            {
			        		bold(phoneInput, editable.toString());
			        		textChangeCount = 0;
			        		phoneInput.setSelection(phoneInput.getText().length());
			        	}
			        }, 700);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after)
			{
				textChangeCount += 1;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
	}
	
	private void initAction()
	{
		showKeyBoard(1, phoneInput);
		btnNext.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		// The second watcher shows the clear icon only while the field is non-empty, including
		// after the clear button empties it.
		phoneInput.addTextChangedListener(new TextWatcher()
		{

			public void afterTextChanged(Editable s) 
			{
				if(s.toString().equals(""))
				{
					clearButton.setVisibility(View.GONE);
				}
				else
				{
					clearButton.setVisibility(View.VISIBLE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after){}

			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
	}

	@Override
	public void onDialogResult(MessageDialog dialog, int requestCode, final int button) 
	{
		// Tag 0 is the phone-used dialog from code 500060. Only button 1 acts, opening a
		// confirmation dialog tagged 2 with the phone number in bold.
		if(dialog.tag == 0)
		{
			if(button == 1)
			{
				String titleText = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_title);
				String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_left_button);
				String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_right_button);
				String content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account_confirm), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserId());
				MessageDialog changeDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, content, leftButton, rightButton, this);
				bold(changeDialog.contentText, ModelMoboUserInfo.getInstance().getUserPhoneNo());
				
				changeDialog.tag = 2;
				changeDialog.show();
			}
		}
		else if(dialog.tag == 2)
		{
			// Tag 2 button 0 goes to LayerActivePhoneInvalid. The other button adopts the account
			// from phoneCheckResult, copying mobo id and full name only when each is non-empty,
			// clears the access token and syncs.
			if(button == 0)
			{
				GuiManager2.getInstance().showLayer(new LayerActivePhoneInvalid(getContext()));
			}
			else
			{
				ModelMoboUserInfo.getInstance().setUserActive(true);
				if(LayerActivePhoneInvalid.phoneCheckResult != null)
				{
					if(LayerActivePhoneInvalid.phoneCheckResult.getMoboId() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getMoboId()))
						ModelMoboUserInfo.getInstance().setUserId(LayerActivePhoneInvalid.phoneCheckResult.getMoboId());
					
					if(LayerActivePhoneInvalid.phoneCheckResult.getFullname() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getFullname()))
						ModelMoboUserInfo.getInstance().setUserFullName(LayerActivePhoneInvalid.phoneCheckResult.getFullname());
				}
	    		ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().syncDB();
			    // showLayer runs before the cast, so LoginLayer is shown even if the activity is
			    // not an OnLoginListener and the cast throws.
			    try 
			    {
					GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
					((OnLoginListener)MoboSDK.getInstance().getActivity()).onLogoutListener();
				} 
			    catch (Exception e) 
			    {
					e.printStackTrace();
				}
			}
		}
		else if(dialog.tag == 3)
		{
			if(button == 1)
			{
				ModelMoboUserInfo.getInstance().setMap(true);
				ModelMoboUserInfo.getInstance().setUserActive(true);
	    		if(LayerActivePhoneInvalid.phoneCheckResult != null)
				{
					if(LayerActivePhoneInvalid.phoneCheckResult.getMoboId() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getMoboId()))
						ModelMoboUserInfo.getInstance().setUserId(LayerActivePhoneInvalid.phoneCheckResult.getMoboId());
					
					if(LayerActivePhoneInvalid.phoneCheckResult.getFullname() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getFullname()))
						ModelMoboUserInfo.getInstance().setUserFullName(LayerActivePhoneInvalid.phoneCheckResult.getFullname());
				}
	    		ModelMoboUserInfo.getInstance().syncDB();
			    try 
			    {
					GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
					((OnLoginListener)MoboSDK.getInstance().getActivity()).onLogoutListener();
				} 
			    catch (Exception e) 
			    {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void handleMessage(ReturnMessage returnMessage)
	{
        // Only tag 122 is handled here; any other tag goes only to the base class.
        super.handleMessage(returnMessage);
        switch (returnMessage.getTag())
        {
	        case 122:
	        {
	        	String code = returnMessage.getMessage().getCode();
	        	// For 500060 the typed phone is stored in the model but not synced. The phone
	        	// fills both placeholders, and the labels are passed in right-then-left order.
	        	if("500060".equals(code))
	        	{
	        		LayerActivePhoneInvalid.phoneCheckResult = 
	        				returnMessage.getMessage().getDataObject(CheckPhone.class);
	        		ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
	        		String titleText = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_title);
	        		String leftButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
	        		String rightButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_right_button);
	        		String content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserPhoneNo());
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, content, rightButton, leftButton, this);
	        		
	        		// The phone, the user id and two fixed phrases from the dialog text are
	        		// bolded.
	        		String[] params = new String[4];
	        		params[0] = ModelMoboUserInfo.getInstance().getUserPhoneNo();
	        		params[1] = ModelMoboUserInfo.getInstance().getUserId();
	        		params[2] = "Nhập SĐT Khác";
	        		params[3] = "MoboID";
	        		
	        		if(dialog.contentText != null)
	        			bold(dialog.contentText, params);
	        		
	        		dialog.tag = 0;
	        		dialog.show();
	        	}
	        	else if("500061".equals(code))
	        	{
	        		// For 500061 the full name is blanked and the phone stored and synced before
	        		// the code is requested, so the request reads the new number.
	        		ModelMoboUserInfo.getInstance().setUserFullName("");
	        		ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
		    		ModelMoboUserInfo.getInstance().syncDB();
		    		
	        		// send confirmation code
	        		String userPhoneNo = ModelMoboUserInfo.getInstance().getUserPhoneNo();
    				String userAccessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
    				ApiClient.getInstance().sendCodeActive(userPhoneNo, userAccessToken, new ResultListener<String>() {
    					@Override
    					public void onSuccess(String result) {
    						// On 500032 the whole reply is saved as flash for the next activation
    						// layer to show. ActiveAccountLayer opens whatever the code, and a
    						// failed request does nothing at all.
    						Message message = Message.GSON.fromJson(result, Message.class);
    						if(message != null && message.getCode().equals("500032"))
    						{
    							ModelMoboUserInfo.getInstance().setFlash(result);
    						}
    						GuiManager2.getInstance().showLayer(new ActiveAccountLayer(getContext()));
    					}
    					@Override
    					public void onFail(String errorMsg) {
    					}
    				});
	        	}
	        	else if("500062".equals(code))
	        	{
	        		// For 500062 the CheckPhone result and typed phone are stored as in 500060,
	        		// and the dialog is tagged 3.
	        		LayerActivePhoneInvalid.phoneCheckResult = 
	        				returnMessage.getMessage().getDataObject(CheckPhone.class);
	        		ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
	        		String titleText = getResources().getString(R.string.error_dialog_title);
	        		String leftButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
	        		String rightButton = getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_button_left);
	        		String content = String.format(getResources().getString(R.string.error_dialog_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo());
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, content, rightButton, leftButton, this);
	        		dialog.tag = 3;
	        		dialog.show();
	        	}
	        	else
	        	{
	        		String titleText = getResources().getString(R.string.error_dialog_title);
	        		String buttonText = getResources().getString(R.string.error_dialog_button);
	        		MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), titleText, returnMessage.getMessage().getMessage(), buttonText, this);
	        		// Tag -2 has no handler in onDialogResult.
	        		dialog.tag = -2;
	        		dialog.show();
	        	}
	            break;
	        }
        }
    }

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		isMultiClick = MoboUtil.isFastClick();
		if(!isMultiClick)
		{
			// The map flag is reset on every accepted click, whichever view was clicked.
			ModelMoboUserInfo.getInstance().setMap(false);
			if(v == clearButton)
			{
				phoneInput.setText("");
			}
			else if(v == btnNext)
			{
				String phone = phoneInput.getText().toString();
				// The number is sent as typed; its reply is routed as tag 122 to the current
				// layer.
				ApiClient.getInstance().checkPhoneService(phone, new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						GuiManager2.getInstance().getCurrentLayer()
						.handleMessage(new ReturnMessage(122,
								Message.GSON.fromJson(result, Message.class)));
					}
					@Override
					public void onFail(String errorMsg) {
						logger.e(TAG, "Check phone error: " + errorMsg);
						// A network failure uses GuiManager2's OK dialog, which does not report
						// back to onDialogResult.
						GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail),
								getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
					}
				});
			}
			else if(v == closeButton)
			{
				closeButtonPressed();
			}
			else if(v.getId() == R.id.me_button_wellcome_text)
			{
				// The welcome text ends the session: it clears the Facebook info, token, avatar,
				// device token and password, marks the user inactive, syncs, opens PhoneInputLayer
				// and then notifies logout.
				ModelMoboUserInfo.getInstance().clearUserFbInfo();
				ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().setUserAvatar("");
				ModelMoboUserInfo.getInstance().setUserDeviceToken("");
				ModelMoboUserInfo.getInstance().setUserPassword("");
				ModelMoboUserInfo.getInstance().setUserActive(false);
				ModelMoboUserInfo.getInstance().syncDB();
				GuiManager2.getInstance().showLayer(new PhoneInputLayer(getContext()));
				try 
				{
					((OnLoginListener)MoboSDK.getInstance().getActivity()).onLogoutListener();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
