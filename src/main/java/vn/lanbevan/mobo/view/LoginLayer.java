/*
 * Password screen of a login flow: it greets the stored user, takes a password and, on "next",
 * sends one of three requests chosen by flags in the ModelMoboUserInfo singleton (Facebook
 * mapping, service map, or plain authorize). Each request listener parses the JSON reply into a
 * Message and wraps it in a ReturnMessage with a numeric tag. The listener hands that message to
 * whatever layer GuiManager2 reports as current, so replies reach handleMessage here only while
 * this layer is on top. handleMessage copies reply data into the singleton, persists it with
 * syncDB and routes on through LoginRouter; failures show dialogs.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.AuthorizeFacebook;
import vn.lanbevan.mobo.model.AuthorizeWithToken;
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

public class LoginLayer extends LayerBase2 implements View.OnClickListener, MessageDialog.DialogListener {

    private static final String TAG = "LayerLogin";
    private EditText passwordInput;
    private ImageView clearButton;
    private TextView nextButton, backText, forgetText;
    private TextView headerText;

    /**
     * Set on every click from MoboUtil.isFastClick; a true value makes onClick ignore that click
     * entirely.
     */
    private boolean isMultiClick = false;
    /**
     * Tags log lines with the SDK version; used by the request failure listeners below.
     */
    Logger logger = new Logger(MoboUtil.getSdkVersion());

    /**
     * The layout must be inflated and added before initViews, because the lookups there go through
     * this view's findViewById.
     */
    public LoginLayer(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(R.layout.sdk_mobo_wellcome, null);
        addView(parentView);
        initViews();
        initAction();
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.well_come_ed_phone);
        clearButton = (ImageView) findViewById(R.id.well_come_bt_clear);
        nextButton = (Button) findViewById(R.id.well_come_bt_next);
        backText = (TextView) findViewById(R.id.well_come_back);
        forgetText = (TextView) findViewById(R.id.well_come_forget);

        headerText = (TextView) parentView.findViewById(R.id.well_come_text_header);
        // The greeting string is a format pattern with a placeholder for the name; bold then
        // emphasises that same name inside the rendered text.
        String name = ModelMoboUserInfo.getInstance().getSayHelloUser();
        headerText.setText(String.format(getResources().getString(R.string.LayerLogin_greeting), name));
        bold(headerText, name);

        MoboUtil.applyFontToViews(parentView);
    }

    private void initAction() {
        // Opens the soft keyboard on the password field so the user can type at once.
        showKeyBoard(InputMethodManager.SHOW_IMPLICIT, passwordInput);
        nextButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is hidden only when the field is empty; any other content, or a
                // null editable, shows it.
                if (editable != null && "".equals(editable.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Dialogs opened by this layer pass it as listener with tag -1, and nothing is done on their
     * result, so closing them leaves the user on this screen.
     */
    @Override
    public void onDialogResult(MessageDialog dialog, int action, int tag) {
    }

    @Override
    public void handleMessage(ReturnMessage message) {
        // Base handling runs first; the switch then acts on the tag that the request listeners in
        // onClick attach.
        super.handleMessage(message);
        String title, button;
        switch (message.getTag()) {

            // result of the password login with the server
            case 112:
                // Only this exact code string takes the success path; any other code shows the
                // server's own message text in an error dialog.
                if ("500010".equals(message.getMessage().getCode())) {
                    // The password is read back from the input field at the moment the reply
                    // arrives and saved with the user data.
                    ModelMoboUserInfo.getInstance().setUserPassword(passwordInput.getText().toString());
                    AuthorizeWithToken authorizeWithToken = message.getMessage().getDataObject(AuthorizeWithToken.class);
                    // Each reply field overwrites the stored value only when non-empty. A missing
                    // or empty field keeps what the singleton already held; for example, a reply
                    // without a full name keeps the name used in the greeting.
                    if (authorizeWithToken.getAccessToken() != null && !"".equals(authorizeWithToken.getAccessToken())) {
                        ModelMoboUserInfo.getInstance().setUserAccessToken(authorizeWithToken.getAccessToken());
                    }
                    if (authorizeWithToken.getFullName() != null && !"".equals(authorizeWithToken.getFullName())) {
                        ModelMoboUserInfo.getInstance().setUserFullName(authorizeWithToken.getFullName());
                    }
                    if (authorizeWithToken.getMoboId() != null && !"".equals(authorizeWithToken.getMoboId())) {
                        ModelMoboUserInfo.getInstance().setUserId(authorizeWithToken.getMoboId());
                    }
                    // A successful password login always marks the user active before syncDB
                    // persists the record.
                    ModelMoboUserInfo.getInstance().setUserActive(true);
                    ModelMoboUserInfo.getInstance().syncDB();

                    // LoginRouter does its routing in its constructor, so creating it is what
                    // moves the UI on.
                    GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
                } else {
                    title = getResources().getString(R.string.error_dialog_title);
                    button = getResources().getString(R.string.error_dialog_button);

                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, message.getMessage().getMessage(), button, this);
                    dialog.tag = -1;
                    dialog.show();
                }
                break;
            // result of the Facebook authorization
            case 102:
                // Unlike the password cases, every field here is copied without checks, so null
                // values in the reply replace stored ones.
                if ("500013".equals(message.getMessage().getCode())) {
                    AuthorizeFacebook authorizeFacebook = message.getMessage().getDataObject(AuthorizeFacebook.class);
                    ModelMoboUserInfo.getInstance().setUserAccessToken(authorizeFacebook.getAccessToken());
                    ModelMoboUserInfo.getInstance().setUserFullName(authorizeFacebook.getFullname());
                    ModelMoboUserInfo.getInstance().setUserPhoneNo(authorizeFacebook.getPhone());
                    ModelMoboUserInfo.getInstance().setUserId(authorizeFacebook.getMoboId());
                    ModelMoboUserInfo.getInstance().setUserActive(authorizeFacebook.isActive());
                    // Marks the session as a Facebook login; while set, the next button sends a
                    // Facebook mapping request instead of a plain authorize.
                    ModelMoboUserInfo.getInstance().setUserFbLogin(true);
                    ModelMoboUserInfo.getInstance().syncDB();
                    String name = authorizeFacebook.getFullname();
                    if (name == null || "".equals(name)) {
                        name = authorizeFacebook.getMoboId();
                    }
                    GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
                } else {
                    title = getResources().getString(R.string.error_dialog_title);
                    button = getResources().getString(R.string.error_dialog_button);
                    // This branch uses the shared OK dialog rather than a MessageDialog bound to
                    // this layer.
                    GuiManager2.getInstance().showOkDialog(message.getMessage().getMessage(), title, button);
                }
                break;
            // result of mapping the account to Facebook
            case 104:
                // After the account is mapped, a Facebook authorization is sent with the stored
                // Facebook token. Its reply is posted back as tag 102, so the flow finishes in the
                // case above.
                if ("500120".equals(message.getMessage().getCode())) {
                    MoboSDK.getInstance().sendDimensionGA();
                    ApiClient.getInstance().authorizeFacebook(ModelMoboUserInfo.getInstance().getUserFbAccessToken(), new ResultListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Message obj = Message.GSON.fromJson(result, Message.class);
                            GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(102, obj));
                        }

                        @Override
                        public void onFail(String error) {
                            // A failure here is only logged; no dialog appears.
                            logger.e(TAG, "Authorize Facebook error: " + error);
                        }
                    });
                } else {
                    title = getResources().getString(R.string.error_dialog_title);
                    button = getResources().getString(R.string.error_dialog_button);

                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, message.getMessage().getMessage(), button, this);
                    dialog.tag = -1;
                    dialog.show();
                }
                break;
            // result of the service map authorization
            case 113:
                // Same handling as the password login reply; this tag is attached by the service
                // map authorization listener.
                if ("500010".equals(message.getMessage().getCode())) {
                    ModelMoboUserInfo.getInstance().setUserPassword(passwordInput.getText().toString());
                    AuthorizeWithToken authorizeWithToken = message.getMessage().getDataObject(AuthorizeWithToken.class);
                    if (authorizeWithToken.getAccessToken() != null && !"".equals(authorizeWithToken.getAccessToken())) {
                        ModelMoboUserInfo.getInstance().setUserAccessToken(authorizeWithToken.getAccessToken());
                    }
                    if (authorizeWithToken.getFullName() != null && !"".equals(authorizeWithToken.getFullName())) {
                        ModelMoboUserInfo.getInstance().setUserFullName(authorizeWithToken.getFullName());
                    }
                    if (authorizeWithToken.getMoboId() != null && !"".equals(authorizeWithToken.getMoboId())) {
                        ModelMoboUserInfo.getInstance().setUserId(authorizeWithToken.getMoboId());
                    }
                    ModelMoboUserInfo.getInstance().setUserActive(true);
                    ModelMoboUserInfo.getInstance().syncDB();

                    GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
                } else {
                    title = getResources().getString(R.string.error_dialog_title);
                    button = getResources().getString(R.string.error_dialog_button);

                    MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, message.getMessage().getMessage(), button, this);
                    dialog.tag = -1;
                    dialog.show();
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // When isFastClick reports a rapid repeat, none of the branches below run.
        isMultiClick = MoboUtil.isFastClick();

        if (!isMultiClick) {
            if (view == backText) {
                GuiManager2.getInstance().showLayer(new PhoneInputLayer(getContext()));
            } else if (view == clearButton) {
                passwordInput.setText("");
            } else if (view == forgetText) {
                // The reset code goes to the phone number already stored in the singleton, not to
                // anything typed on this screen.
                String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();
                ApiClient.getInstance().sendCodeForget(phone, new ResultListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Any success reply opens the new-password layer; the result text is not
                        // inspected.
                        GuiManager2.getInstance().showLayer(new CreateNewPasswordLayer(getContext()));
                    }

                    @Override
                    public void onFail(String error) {
                        // Any failure shows the generic network error dialog, whatever the error
                        // text.
                        GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail), getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
                    }
                });
            } else if (view == nextButton) {
                String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_title);
                String button = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_button);
                // An empty field stops here with a prompt; no request is sent.
                if ("".equals(passwordInput.getText().toString())) {
                    String notSelectService = MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerLogin_password);
                    GuiManager2.getInstance().showOkDialog(notSelectService, title, button);
                } else {
                    // Login facebook
                    if (ModelMoboUserInfo.getInstance().isUserFbLogin()) {
                        // The Facebook flag is checked before the map flag, so a Facebook session
                        // that also has the map flag set still takes this path.
                        ApiClient.getInstance().mapAccountFacebook(
                                ModelMoboUserInfo.getInstance().getUserPhoneNo(),
                                passwordInput.getText().toString(), // passWord
                                ModelMoboUserInfo.getInstance().getUserFbAccessToken() // fbAccessToken
                                , new ResultListener<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Message obj = Message.GSON.fromJson(result, Message.class);
                                        // The reply is posted as tag 104, which handleMessage
                                        // turns into the follow-up Facebook authorization.
                                        GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(104, obj));
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        logger.e(TAG, "Mapp account Facebook error: " + error);
                                        GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail), getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
                                    }
                                });
                    } else if (ModelMoboUserInfo.getInstance().isMap()) {
                        //Authorize Account
                        ModelMoboUserInfo.getInstance().setMap(false);
                        // The map flag was cleared just before this request. onFail sets it back
                        // so the next attempt takes this path again, while any reply, even an
                        // error one, leaves it cleared.
                        ApiClient.getInstance().authorizeServiceMap(ModelMoboUserInfo.getInstance().getUserPhoneNo(),
                                passwordInput.getText().toString(),
                                ModelMoboUserInfo.getInstance().getUserAccessToken(),
                                new ResultListener<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Message obj = Message.GSON.fromJson(result, Message.class);
                                        GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(113, obj));
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        logger.e(TAG, "Authorize error: " + error);
                                        // Restores the flag cleared before the request.
                                        ModelMoboUserInfo.getInstance().setMap(true);
                                        GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail), getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
                                    }
                                });
                    } else {
                        //login with server
                        String phoneNo = ModelMoboUserInfo.getInstance().getUserPhoneNo();
                        // Default path: plain phone and password authorization, answered as tag
                        // 112.
                        ApiClient.getInstance().authorize(phoneNo, passwordInput.getText().toString(), new ResultListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Message obj = Message.GSON.fromJson(result, Message.class);
                                GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(112, obj));
                            }

                            @Override
                            public void onFail(String error) {
                                logger.e(TAG, "Authorize error: " + error);
                                // Transport failures show the generic network error dialog; the
                                // error text only goes to the log.
                                GuiManager2.getInstance().showOkDialog(getResources().getString(R.string.error_dialog_network_fail), getResources().getString(R.string.error_dialog_title), getResources().getString(R.string.error_dialog_button));
                            }
                        });
                    }
                }
            }
        }
    }
}
