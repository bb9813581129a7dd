/*
 * Runs the guest screen where a signed-in user enters a phone number, sends it to the phone-check
 * service and acts on the reply codes. A click on next calls checkPhoneService, and its reply
 * returns as tag 122 to GuiManager2's current layer through handleMessage. That handler may call
 * sendCodeActive, whose reply comes back as tag 107, or it may open dialogs whose tag numbers
 * route the user's choice back into onDialogResult. The steps share state through the
 * ModelMoboUserInfo singleton and the static LayerActivePhoneInvalid.phoneCheckResult, which
 * handleMessage writes and onDialogResult reads. Each path that leaves this screen saves the model
 * with syncDB, shows the next layer and then calls the host activity's onLogoutListener.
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

/**
 * Layer for the guest phone step; it listens both to its own views and to the MessageDialogs it
 * opens, passing itself as their listener.
 */
public class LayerGuestInputPhone extends LayerBase2 implements View.OnClickListener, MessageDialog.DialogListener {


    /**
     * Log tag used by both failure callbacks, for checkPhoneService and for sendCodeActive.
     */
    private static final String TAG = "LayerGuestInputPhone";
    /**
     * The logger is built with the SDK version string.
     */
    Logger logger = new Logger(MoboUtil.getSdkVersion());

    /**
     * These views belong to this instance.
     */
    private TextView headerText;
    private EditText phoneInput;
    private TextView changeAccountText;
    private Button nextButton;
    /**
     * Static fields are shared by every instance of this layer; the fallback branch of
     * onDialogResult copies them into the model.
     */
    private static String userId = "";
    private static String fullName = "";
    /**
     * Holds the latest MoboUtil.isFastClick result; while it is true, onClick ignores the click.
     */
    private boolean isMultiClick = false;
    /**
     * Counts beforeTextChanged calls since the last delayed bold pass, so only the first edit in a
     * burst schedules a pass.
     */
    private int textChangeCount = 0;


    public LayerGuestInputPhone(Context context) {
        super(context);

        // Inflated with no parent, so the layout is attached by the addView call below instead.
        parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_guest_input_phone, null);

        addView(parentView);

        headerText = (TextView) parentView.findViewById(R.id.welcome_text_header);
        changeAccountText = (TextView) parentView.findViewById(R.id.change_account);
        phoneInput = (EditText) parentView.findViewById(R.id.welcome_input_phone);
        nextButton = (Button) parentView.findViewById(R.id.welcome_bt_next);
        // The title format gets the current user id from the singleton, and the next line passes
        // that same id to bold.
        headerText.setText(String.format(MoboSDK.getInstance().getActivity().getString(R.string.LayerGuestInputPhone_title_mobo), ModelMoboUserInfo.getInstance().getUserId()));
        bold(headerText, ModelMoboUserInfo.getInstance().getUserId());

        nextButton.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        ((ImageView) parentView.findViewById(R.id.header_close_imageview)).setOnClickListener(this);

        // Opens the keyboard for the phone field as soon as the layer is built.
        showKeyBoard(1, phoneInput);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so typing three digits quickly raises the count to 3.
                textChangeCount++;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Re-apply bold formatting once, shortly after the first change
                if (textChangeCount == 1) {
                    // The Handler binds to the looper of the thread that builds this layer. Only
                    // an edit that finds the count at 1 posts a pass. With "0", "9", "1" typed
                    // inside 700 ms, the first digit posts one pass and the next two post none.
                    // The Editable is the field's own buffer, so when the pass runs it bolds all
                    // three digits.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            bold(phoneInput, s.toString());
                            // Resetting the count lets the next edit schedule a new pass.
                            textChangeCount = 0;
                            // Moves the caret to the end of the text after the bold pass.
                            phoneInput.setSelection(phoneInput.getText().length());

                        }
                    }, 700);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first, whatever the click-rate check decides
        // afterwards.
        super.onClick(v);

        isMultiClick = MoboUtil.isFastClick();
        if (!isMultiClick) {
            // Every accepted click clears the map flag; only the tag 3 dialog branch sets it back
            // to true.
            ModelMoboUserInfo.getInstance().setMap(false);
            if (v.getId() == R.id.welcome_bt_next) {
                // The raw field text is sent as typed; this method does no checks on it.
                ApiClient.getInstance().checkPhoneService(phoneInput.getText().toString(), new ResultListener<String>() {
                    @Override
                    public void onFail(String message) {
                        logger.e(TAG, "Check phone error: " + message);
                        // Any failure of the check call shows the same generic network error
                        // dialog.
                        GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail),
                                getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The reply goes to whatever layer is current, as tag 122; it reaches this
                        // class's case 122 only while this layer is still on screen.
                        GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(122, Message.GSON.fromJson(data, Message.class)));
                    }
                });
            } else if (v.getId() == R.id.change_account) {

                // Changing account clears the stored token and user id and saves them before the
                // phone input layer is shown.
                ModelMoboUserInfo.getInstance().setUserAccessToken("");
                ModelMoboUserInfo.getInstance().setUserId("");
                ModelMoboUserInfo.getInstance().syncDB();

                try {
                    // If the activity does not implement OnLoginListener, the cast throws, the
                    // catch logs it, and the new layer stays shown without the logout callback.
                    GuiManager2.getInstance().showLayer(new PhoneInputLayer(getContext()));
                    ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (v.getId() == R.id.header_close_imageview) {
                closeButtonPressed();
            }
        }
    }


    /**
     * Routes by dialog.tag: 0 comes from code 500060, 2 from the confirmation below, 3 from code
     * 500062, and -1, -2 or any other tag go to the last branch.
     */
    @Override
    public void onDialogResult(MessageDialog dialog, int requestCode, int result) {
        // result: 0 = left button, 1 = right button
        if (dialog.tag == 0) {

            // Only result 1 on the tag 0 dialog opens the second confirmation; result 0 does
            // nothing in this branch.
            if (result == 1) {

                String title = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_title);
                String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_left_button);
                String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_right_button);

                // The confirmation text names the stored phone number and the current user id, and
                // the phone number is then shown in bold.
                String content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account_confirm), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserId());


                MessageDialog msg = new MessageDialog(MoboSDK.getInstance().getActivity(), title, content, leftButton, rightButton, this);
                bold(msg.contentText, ModelMoboUserInfo.getInstance().getUserPhoneNo());

                // Tag 2 sends the user's answer back into the tag 2 branch of this method.
                msg.tag = 2;
                msg.show();

            }
        } else if (dialog.tag == 2) {
            // Result 0 on the confirmation goes to the invalid-phone layer and keeps the stored
            // user data as it is.
            if (result == 0) {
                GuiManager2.getInstance().showLayer(new LayerActivePhoneInvalid(getContext()));
            } else {
                //thay tai khoan moi di vao luong active map sdt


                ModelMoboUserInfo.getInstance().setUserActive(true);


                // phoneCheckResult is set in case 122; only a non-null, non-empty id or name
                // replaces what the model holds, so empty fields keep the old values.
                if (LayerActivePhoneInvalid.phoneCheckResult != null) {
                    //set thong tin nguoi dung o LayerActivePhoneInvalid.phoneCheckResult vao db

                    if (LayerActivePhoneInvalid.phoneCheckResult.getMoboId() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getMoboId())) {
                        ModelMoboUserInfo.getInstance().setUserId(LayerActivePhoneInvalid.phoneCheckResult.getMoboId());
                    }

                    if (LayerActivePhoneInvalid.phoneCheckResult.getFullname() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getFullname())) {
                        ModelMoboUserInfo.getInstance().setUserFullName(LayerActivePhoneInvalid.phoneCheckResult.getFullname());
                    }

                }

                // The token is cleared before the save, so the model is stored without an access
                // token before LoginLayer opens.
                ModelMoboUserInfo.getInstance().setUserAccessToken("");
                ModelMoboUserInfo.getInstance().syncDB();

                try {
                    GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
                    ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (dialog.tag == 3) {
            // Only result 1 maps the account; result 0 takes no action in this branch.
            if (result == 1) {
                //chon map vao

                ModelMoboUserInfo.getInstance().setMap(true);
                ModelMoboUserInfo.getInstance().setUserActive(true);

                if (LayerActivePhoneInvalid.phoneCheckResult != null) {
                    //set thong tin nguoi dung o LayerActivePhoneInvalid.phoneCheckResult vao db

                    if (LayerActivePhoneInvalid.phoneCheckResult.getMoboId() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getMoboId())) {
                        ModelMoboUserInfo.getInstance().setUserId(LayerActivePhoneInvalid.phoneCheckResult.getMoboId());
                    }

                    if (LayerActivePhoneInvalid.phoneCheckResult.getFullname() != null && !"".equals(LayerActivePhoneInvalid.phoneCheckResult.getFullname())) {
                        ModelMoboUserInfo.getInstance().setUserFullName(LayerActivePhoneInvalid.phoneCheckResult.getFullname());
                    }
                }

                // Unlike the tag 2 branch, this path saves the model without clearing the access
                // token.
                ModelMoboUserInfo.getInstance().syncDB();

                try {
                    GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
                    ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // In the fallback branch, result 0 stores the typed phone and the static userId and
            // fullName, clears the token, marks the user active, saves, and then opens LoginLayer.
            if (result == 0) {

                ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
                ModelMoboUserInfo.getInstance().setUserId(userId);
                ModelMoboUserInfo.getInstance().setUserAccessToken("");
                ModelMoboUserInfo.getInstance().setUserFullName(fullName);
                ModelMoboUserInfo.getInstance().setUserActive(true);
                ModelMoboUserInfo.getInstance().syncDB();

                try {
                    GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
                    ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void handleMessage(ReturnMessage message) {
        // The base class sees each message before this class switches on its tag.
        super.handleMessage(message);

        switch (message.getTag()) {

            // Tag 107 is the sendCodeActive reply that case 122 posts.
            case 107: {
                // The typed phone is stored before the code is checked, so it is saved on every
                // 107 reply.
                ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
                // Codes 500030, 500031 and 500032 all open ActiveAccountGuestLayer; any other code
                // shows the server's message text.
                if ("500030".equals(message.getMessage().getCode())) {
                    GuiManager2.getInstance().showLayer(new ActiveAccountGuestLayer(getContext()));
                } else if ("500031".equals(message.getMessage().getCode())) {

                    GuiManager2.getInstance().showLayer(new ActiveAccountGuestLayer(getContext()));
                } else if ("500032".equals(message.getMessage().getCode())) {
                    GuiManager2.getInstance().showLayer(new ActiveAccountGuestLayer(getContext()));
                } else {
                    String title = getResources().getString(R.string.error_dialog_title);
                    String button = getResources().getString(R.string.error_dialog_button);

                    MessageDialog msg = new MessageDialog(MoboSDK.getInstance().getActivity(), title, message.getMessage().getMessage(), button, this);

                    // Tag -1 sends the error dialog's result into the fallback branch of
                    // onDialogResult.
                    msg.tag = -1;
                    msg.show();
                }
                break;
            }

            // Tag 122 is the checkPhoneService reply that onClick posts.
            case 122: {

                if ("500060".equals(message.getMessage().getCode())) {
                    // Kept in a static field so that onDialogResult can still read it after this
                    // dialog flow has moved on.
                    LayerActivePhoneInvalid.phoneCheckResult = message.getMessage().getDataObject(CheckPhone.class);
                    ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
                    String title = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_title);
                    String leftButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
                    String rightButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_right_button);
                    String mobo = getResources().getString(R.string.LayerGuestInputPhone_MoboId);
                    String content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserPhoneNo());

                    // The right-button label string is passed in the first label position and the
                    // left-button string in the second.
                    MessageDialog msg = new MessageDialog(MoboSDK.getInstance().getActivity(), title, content, rightButton, leftButton, this);
                    // Bold is applied to the phone number, the user id, the right-button label and
                    // the mobo label wherever they appear in the content text.
                    String[] strings = new String[]{ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserId(), rightButton, mobo};
                    // Bold is skipped when the dialog has no content view.
                    if (msg.contentText != null)
                        bold(msg.contentText, strings);

                    msg.tag = 0;
                    msg.show();
                } else if ("500061".equals(message.getMessage().getCode())) {

                    // Code 500061 sends the activation code with the current access token. Success
                    // comes back to the current layer as tag 107, and a failure is only logged,
                    // with no dialog.
                    ApiClient.getInstance().sendCodeActive(phoneInput.getText().toString(), ModelMoboUserInfo.getInstance().getUserAccessToken(), new ResultListener<String>() {
                        @Override
                        public void onFail(String message) {
                            logger.e(TAG, "Send code active error: " + message);
                        }

                        @Override
                        public void onSuccess(String data) {

                            GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(107, Message.GSON.fromJson(data, Message.class)));
                        }
                    });
                } else if ("500062".equals(message.getMessage().getCode())) {

                    // As with 500060, the parsed reply and the typed phone are stored before the
                    // dialog opens.
                    LayerActivePhoneInvalid.phoneCheckResult = message.getMessage().getDataObject(CheckPhone.class);
                    ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());

                    String title = getResources().getString(R.string.error_dialog_title);
                    String leftButton = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
                    String rightButton = getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_button_left);
                    String content = String.format(getResources().getString(R.string.error_dialog_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo());


                    // Labels are again passed with the right-button string first.
                    MessageDialog msg = new MessageDialog(MoboSDK.getInstance().getActivity(), title, content, rightButton, leftButton, this);

                    // Tag 3 routes the choice to the mapping branch of onDialogResult.
                    msg.tag = 3;
                    msg.show();
                } else {
                    String title1 = getResources().getString(R.string.error_dialog_title);
                    String button1 = getResources().getString(R.string.error_dialog_button);

                    MessageDialog msg1 = new MessageDialog(MoboSDK.getInstance().getActivity(), title1, message.getMessage().getMessage(), button1, this);

                    // Tag -2 also falls through to the last branch of onDialogResult.
                    msg1.tag = -2;
                    msg1.show();
                }
                break;
            }
            // Any other tag is ignored here after the base class has handled it.
            default: {
                break;
            }

        }

    }

}
