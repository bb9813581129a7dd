/*
 * Shows the account activation form, where the user enters a PIN and a password, and handles the
 * server replies. The constructor inflates the layout, fills the texts from the shared
 * ModelMoboUserInfo, and may open an SMS dialog at once from stored flash data. Requests go
 * through ApiClient. Each success reply is parsed into a Message and passed to GuiManager2's
 * current layer as a ReturnMessage, with tag 107 for the resend-code call and tag 118 for
 * activation. handleMessage turns these replies into dialogs. Each dialog carries a tag that
 * onDialogResult reads to choose the next step.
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

import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.model.SmsRequest;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class ActiveAccountLayer extends LayerBase2 implements View.OnClickListener, MessageDialog.DialogListener {
    private TextView headerText;
    private EditText passwordEdit;
    private EditText pinEdit;
    private ImageView clearButton;
    private RelativeLayout questionLayout;
    private Button btnNext;
    private ImageView btnClose;
    private TextView backText;
    private TextView forgetText;
    private final String TAG = "LayerActiveAccount";
    Logger logger = new Logger(MoboUtil.getSdkVersion());
    private boolean isMultiClick = false;

    /**
     * Inflating and calling addView must come first, because every lookup in initViews searches
     * this layer's children. initAction then relies on the views that initViews stored.
     */
    public ActiveAccountLayer(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(R.layout.sdk_mobo_active_account, null);
        addView(parentView);
        initViews();
        initAction();
    }

    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.well_come_ed_phone);
        clearButton = (ImageView) findViewById(R.id.well_come_bt_clear);
        btnNext = (Button) findViewById(R.id.well_come_bt_next);
        btnClose = (ImageView) findViewById(R.id.header_close_imageview);
        headerText = (TextView) findViewById(R.id.well_come_text_header);
        String textHeader = getResources().getString(R.string.LayerActiveAccount_next);
        headerText.setText(textHeader);
        // The header is bolded over its own full text, so the whole header line is emphasized.
        bold(headerText, textHeader);
        pinEdit = (EditText) findViewById(R.id.well_come_ed_phone0);

        questionLayout = (RelativeLayout) findViewById(R.id.active_accout_question_text);
        backText = (TextView) findViewById(R.id.well_come_back);
        String back = getResources().getString(R.string.LayerActiveAccount_change_phone);
        backText.setText(back);

        forgetText = (TextView) findViewById(R.id.well_come_forget);
        String forgetPin = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_title);
        forgetText.setText(forgetPin);
        String title = getResources().getString(R.string.LayerActiveAccount_title_mobo);
        // The title resource is a format string filled with the user id and then the phone number,
        // in that order. Both values are then bolded inside the finished text.
        title = String.format(title, ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserPhoneNo());
        TextView text = (TextView) parentView.findViewById(R.id.well_come_text_header2);
        text.setText(title);
        bold(text, ModelMoboUserInfo.getInstance().getUserId(), ModelMoboUserInfo.getInstance().getUserPhoneNo());

        // Flash data, when present, is a serialized Message whose data object holds an SmsRequest.
        // A null or empty value skips the dialog entirely.
        String data = ModelMoboUserInfo.getInstance().getFlash();
        if (data != null && !"".equals(data)) {
            SmsRequest request = Message.GSON.fromJson(data, Message.class).getDataObject(SmsRequest.class);

            // The dialog body falls back to an empty string when the request carries no message.
            String errorContent = "";
            if (request.getMessage() != null && !"".equals(request.getMessage())) {
                errorContent = request.getMessage();
            }

            String title_dialog = getResources().getString(R.string.error_dialog_manual_active_title);
            String button = getResources().getString(R.string.error_dialog_manual_active_button);
            // These are static fields on MessageDialog, so they must be set before the dialog is
            // built, and every dialog that reads them shares them. The 500032 branch in
            // handleMessage sets them the same way.
            MessageDialog.smsContent = request.getContent();
            MessageDialog.smsPhone = request.getPhone();

            MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
                    title_dialog, errorContent, button, ActiveAccountLayer.this);
            // Tag 2 has no branch in onDialogResult, so pressing this dialog's button leads to no
            // further step here.
            dialog.tag = 2;
            dialog.show();
        }
        MoboUtil.applyFontToViews(parentView);
    }

    private void initAction() {
        showKeyBoard(1, pinEdit);
        showKeyBoard(1, passwordEdit);
        btnNext.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
    }

    @Override
    public void onDialogResult(MessageDialog dialog, int requestCode, int which) {
        if (dialog.tag == 0) {
            if (which == 0) {
                // Button 0 hands a new LoginRouter to handleNoop; any other button opens
                // ActiveAccountErrorLayer instead.
                GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
            } else {
                GuiManager2.getInstance().showLayer(new ActiveAccountErrorLayer(getContext()));
            }
        } else if (dialog.tag == 1) {
            if (which == 0) {
                dialog.dismiss();
            } else {
                // The other button resends the code using the stored phone and access token. A
                // failure is only logged. A success returns as tag 107, which can show this same
                // offer again.
                String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();
                String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
                ApiClient.getInstance().sendCodeActive(phone, token, new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {
                        logger.e(TAG, "Send code active error: " + error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(107, Message.GSON.fromJson(data, Message.class)));
                    }
                });
            }
        }
    }

    @Override
    public void handleMessage(ReturnMessage msg) {
        // The base handling runs first. Tags other than 107 and 118 get only that base handling.
        super.handleMessage(msg);
        switch (msg.getTag()) {
            case 107: {
                // The reply code picks the dialog. 500030 and 500032 each have their own dialog.
                // Any other code shows the server's message text in a plain error dialog tagged
                // -1.
                String code = msg.getMessage().getCode();
                if ("500030".equals(code)) { // offer to resend the PIN
                    String title = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_title);
                    String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_left_button);
                    String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_right_button);
                    String content = String.format(getResources().getString(R.string.LayerActiveAccount_dialog_resend_pin_content),
                            ModelMoboUserInfo.getInstance().getUserPhoneNo());
                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, content,
                            leftButton, rightButton, this);
                    dialog.tag = 1;
                    dialog.show();
                } else if ("500032".equals(code)) { // show the self-activation dialog
                    // The SMS details come from the reply's data object, parsed as SmsRequest.
                    // This is the same shape the constructor reads from flash data.
                    SmsRequest request = msg.getMessage().getDataObject(SmsRequest.class);

                    String errorContent = "";
                    if (request.getMessage() != null && !"".equals(request.getMessage())) {
                        errorContent = request.getMessage();
                    }

                    String title = getResources().getString(R.string.LayerActiveAccount_dialog_self_active_title);
                    String button = getResources().getString(R.string.LayerActiveAccount_dialog_self_active_button);

                    MessageDialog.smsContent = request.getContent();
                    MessageDialog.smsPhone = request.getPhone();

                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
                            title, errorContent, button, ActiveAccountLayer.this);
                    dialog.tag = 2;
                    dialog.show();
                } else {
                    String title = getResources().getString(R.string.error_dialog_title);
                    String button = getResources().getString(R.string.error_dialog_button);
                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
                            title, msg.getMessage().getMessage(), button, ActiveAccountLayer.this);
                    dialog.tag = -1;
                    dialog.show();
                }
            }
            break;

            case 118: {
                String code = msg.getMessage().getCode();
                if ("500070".equals(code)) { //active account success
                    // The local active flag is set before any dialog is built, so it holds
                    // whichever button the user later presses.
                    ModelMoboUserInfo.getInstance().setUserActive(true);
                    // connect chat now that the account is active
                    if (AppFeatureToggles.getInstance().isChat() && AppFeatureToggles.getInstance().isMeButton()) {
                        // Chat connects only when both the chat toggle and the me-button toggle
                        // are on. The connect call is posted to the SDK activity's UI thread.
                        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SmartfoxService.connectSmartfox();
                            }
                        });
                    }

                    String title = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_title);
                    String leftButton = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_left_button);
                    String rightButton = getResources().getString(R.string.LayerActiveAccount_dialog_active_success_right_button);
                    // The success text is formatted with the user id. That id is then bolded in
                    // the dialog body, but only when MessageDialog exposes contentText.
                    String content = String.format(getResources().getString(R.string.LayerActiveAccount_dialog_active_success_content),
                            ModelMoboUserInfo.getInstance().getUserId());
                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, content,
                            leftButton, rightButton, this);
                    if (dialog.contentText != null) {
                        bold(dialog.contentText, ModelMoboUserInfo.getInstance().getUserId());
                    }
                    // Tag 0 sends this dialog's buttons to the login branch or the error-layer
                    // branch of onDialogResult.
                    dialog.tag = 0;
                    dialog.show();
                } else {
                    String title = getResources().getString(R.string.error_dialog_title);
                    String button = getResources().getString(R.string.error_dialog_button);
                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
                            title, msg.getMessage().getMessage(), button, ActiveAccountLayer.this);
                    dialog.tag = -1;
                    dialog.show();
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        isMultiClick = MoboUtil.isFastClick();
        if (!isMultiClick) {
            // This button does not clear a field. It toggles questionLayout between visible and
            // gone.
            if (v == clearButton) {
                if (questionLayout.getVisibility() == View.GONE) {
                    questionLayout.setVisibility(View.VISIBLE);
                } else {
                    questionLayout.setVisibility(View.GONE);
                }
            } else if (v == btnNext) {
                // The title and button text are read before the checks because each error dialog,
                // and the network-failure callback below, use them.
                String title_dialog = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_title);
                String button = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_button);
                // Checks run in order: an empty PIN first, then passwordEdit's text must pass
                // isValidPassword. The request goes out only when both checks pass.
                if ("".equals(pinEdit.getText().toString())) {
                    String errorContent = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerActiveAccount_dialog_pin_empty);
                    GuiManager2.getInstance().showOkDialog(errorContent, title_dialog, button);
                } else if (!MoboUtil.isValidPassword(passwordEdit.getText().toString())) {
                    String errorContent = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_pass);
                    GuiManager2.getInstance().showOkDialog(errorContent, title_dialog, button);
                } else {
                    // Argument order is user id, PIN, passwordEdit text, access token. The reply is
                    // routed as tag 118 to the current layer, and a failure shows the network error.
                    ApiClient.getInstance().activeAccount(ModelMoboUserInfo.getInstance().getUserId(), pinEdit
                            .getText().toString(), passwordEdit.getText().toString(), ModelMoboUserInfo.getInstance()
                            .getUserAccessToken(), new ResultListener<String>() {
                        @Override
                        public void onFail(String error) {
                            logger.e(TAG, "Active account error: " + error);
                            GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail), title_dialog, button);
                        }

                        @Override
                        public void onSuccess(String data) {
                            GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(118, Message.GSON.fromJson(data, Message.class)));
                        }
                    });
                }
            } else if (v.getId() == R.id.well_come_back) {
                // The FbLogin flag on the user info is set to false before ActivePhoneLayer
                // replaces this form.
                ModelMoboUserInfo.getInstance().setUserFbLogin(false);
                GuiManager2.getInstance().showLayer(new ActivePhoneLayer(getContext()));
            } else if (v.getId() == R.id.well_come_forget) {
                String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();
                String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
                // This sends the same request as the resend-offer dialog: the reply arrives as tag
                // 107, and a failure is only logged, with no dialog shown.
                ApiClient.getInstance().sendCodeActive(phone, token, new ResultListener<String>() {
                    @Override
                    public void onFail(String error) {
                        logger.e(TAG, "Send code active error: " + error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(107, Message.GSON.fromJson(data, Message.class)));
                    }
                });
            } else if (v.getId() == R.id.header_close_imageview) {
                this.closeButtonPressed();
            }
        }
    }
}
