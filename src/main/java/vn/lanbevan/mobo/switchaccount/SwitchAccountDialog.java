/*
 * Lists the user's accounts and lets them add an account, log in with the selected one, or, when
 * switching is allowed, open the account-activation screens. The selection is the Preference index
 * written by AccountAdapter, and reloadListener rebuilds the adapter with hasSelection true so
 * that index survives the rebuild. The add flow goes from re_layout1 to CreateAccountDialog, then
 * to addAccount, and the reply is posted as ReturnMessage tag 121 to the current layer's
 * handleMessage; on "500210" it closes the dialog and refetches the list. The login button
 * authorizes the selected account and, on "500010", swaps the stored access token, notifies the
 * host activity and closes the layer.
 */
package vn.lanbevan.mobo.switchaccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.AuthorizeAccount;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.OnLoginListener;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.view.LayerGuestInputPhone;
import vn.lanbevan.mobo.view.ActiveAccountErrorLayer;
import vn.lanbevan.mobo.view.ActiveAccountLayer;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * A LayerBase2 whose onClick and handleMessage call the base version first, then add
 * switch-account handling.
 */
@SuppressLint("NewApi")
public class SwitchAccountDialog extends LayerBase2 {

    private static final String TAG = "LayerSwitchAccountListAccount";
    Logger logger = new Logger(MoboUtil.getSdkVersion());
    private ListView accountList;
    /**
     * Set only when re_layout1 is clicked; handleMessage tag 121 dismisses it after a successful
     * add.
     */
    private Dialog createAccountDialog;
    /**
     * loginSelectedAccount indexes this list with the stored Preference index, so it must match
     * the order of the list shown in the adapter.
     */
    private List<AccountInfo> accounts;
    private Context context;
    private Button loginButton;
    private Boolean allowSwitch;

    /**
     * Receives the account name from CreateAccountDialog and sends it to the add-account API.
     */
    private ResultListener<String> addAccountListener = new ResultListener<String>() {
        @Override
        public void onFail(String message) {

        }

        @Override
        public void onSuccess(String result) {
            // Here result is the name typed into CreateAccountDialog, sent along with the current
            // session's access token.
            ApiClient.getInstance().addAccount(ModelMoboUserInfo.getInstance().getUserAccessToken(), result, new ResultListener<String>() {
                @Override
                public void onFail(String message) {
                    logger.e("AddAcount", "Fail: " + message);
                }

                @Override
                public void onSuccess(String result) {
                    // The reply goes to whatever layer GuiManager2 reports as current, which is
                    // this one only while it is on top. Tag 121 is matched in handleMessage, and a
                    // reply that fails to parse arrives as a null Message.
                    GuiManager2.getInstance().getCurrentLayer().handleMessage(new ReturnMessage(121, Message.fromJson(result, Message.class)));
                }
            });

        }
    };
    private ResultListener<String> reloadListener = new ResultListener<String>() {
        @Override
        public void onFail(String message) {

        }

        @Override
        public void onSuccess(String result) {
            // Only the literal "reload" from AccountAdapter triggers a rebuild.
            if ("reload".equals(result)) {
                // Scroll position is kept across the rebuild. For example, if row 5 is at the top,
                // setSelection(5) returns there instead of to row 0.
                int i = accountList.getFirstVisiblePosition();
                // Passing true stops the new adapter from overwriting the index the user just
                // picked with the account flagged is_current.
                accountList.setAdapter(new AccountAdapter(context, accounts, reloadListener,true));
                accountList.setSelection(i);

            }
        }
    };
    public SwitchAccountDialog(Context context, List<AccountInfo> accounts, Boolean allowSwitch) {
        super(context);
        this.allowSwitch = allowSwitch;
        this.context = context;
        this.accounts = accounts;
        LayoutInflater inflater = LayoutInflater.from(context);
        // parentView is inherited from LayerBase2 and set here before any findViewById call that
        // relies on it.
        parentView = inflater.inflate(R.layout.sdk_mobo_switch_account, null);
        addView(parentView);

        TextView mobo_id = (TextView) parentView.findViewById(R.id.textView2);
        String text = ModelMoboUserInfo.getInstance().getUserId();
        // The format string from resources receives the user id.
        mobo_id.setText(String.format(getContext().getResources().getString(R.string.LayerSwitchAccount_moboid), text));

        accountList = (ListView) parentView.findViewById(R.id.listView1);
        loginButton = (Button) parentView.findViewById(R.id.login_game);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginSelectedAccount();
            }
        });
        // With a null list, no adapter is set, and loginSelectedAccount also does nothing because
        // accounts is null.
        if (accounts != null) {
            accountList.setAdapter(new AccountAdapter(context, accounts, reloadListener, false));
        }




        RelativeLayout re_layout1 = (RelativeLayout) parentView.findViewById(R.id.re_layout1);
        re_layout1.setOnClickListener(this);

        RelativeLayout re_layout2 = (RelativeLayout) parentView.findViewById(R.id.re_layout2);

        // When switching is not allowed, the close row is hidden and the mobo id row gets no click
        // listener.
        if(!this.allowSwitch){
            re_layout2.setVisibility(View.GONE);
        }

        re_layout2.setOnClickListener(this);

        RelativeLayout layoutMoboId = (RelativeLayout) parentView.findViewById(R.id.layout_mobo_id);
        if(this.allowSwitch){
            layoutMoboId.setOnClickListener(this);
        }
    }

    /**
     * Refetches the accounts after a successful add and shows a full-screen success dialog. After
     * 2000 ms it swaps in the new list and closes that dialog. Replies other than "500200" are
     * ignored silently, and failures are only logged.
     */
    private void reloadAccountList()
    {
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        ApiClient.getInstance().getAccounts(token, new ResultListener<String>() {
            @Override
            public void onFail(String message) {
                logger.e("reloadList", "Fail: " + message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = Message.fromJson(result, Message.class);
                if (message != null && "500200".equals(message.getCode())) {
                    Type infoListType = new TypeToken<List<AccountInfo>>() {
                    }.getType();
                    final List<AccountInfo> lst = (List<AccountInfo>) message.getDataObject(infoListType);

                    // The dialog is translucent and full screen, and a user tap can cancel it
                    // early, but the delayed task still runs and calls dismiss.
                    final Dialog dialog = new Dialog(MoboSDK.getInstance().getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.sdk_mobo_dialog_switchaccount_success);
                    dialog.setCancelable(true);
                    dialog.show();

                    // new Handler() binds to the calling thread's Looper, so the delayed task runs
                    // on that thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          // A null list clears accounts but leaves the previous adapter on screen.
                          accounts = lst;
                          if (accounts != null) {
                              // Passing false makes the new adapter reseed the stored index from
                              // the account flagged is_current.
                              accountList.setAdapter(new AccountAdapter(context, lst, reloadListener, false));
                          }
                          dialog.dismiss();
                      }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Login with selected account
     */
    private void loginSelectedAccount() {
        // A missing key becomes -1, which the range check below rejects.
        int selectedIndex = Integer.parseInt((Preference.getInstance().get("AdapterSwitchAccountListAccount_Pre") == null ? "-1" : Preference.getInstance().get("AdapterSwitchAccountListAccount_Pre")));
        // For example, with three accounts only stored values 0, 1 and 2 proceed; "3" or "-1" do
        // nothing.
        if (accounts != null && !(selectedIndex < 0 || selectedIndex >= accounts.size())) {
            AccountInfo item = accounts.get(selectedIndex);
            // If any of the three fields the authorize call needs is missing, the login is only
            // logged and stops there.
            if (item == null || item.getTokenLogin() == null || item.getMoboId() == null || item.getMoboServiceId() == null) {
                logger.e("onItemClick ", "item == null || item.getTokenLogin() == null || item.getMoboId() == null || item.getMoboServiceId() == null");
            } else {
                String token_login = item.getTokenLogin();
                String mobo_id = item.getMoboId();
                String mobo_service_id = item.getMoboServiceId();
                String accessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
                // Uses the selected account's login token, mobo id and service id, together with
                // the current session's access token.
                ApiClient.getInstance().authorizeService(token_login, mobo_id, mobo_service_id, accessToken, new ResultListener<String>() {
                    @Override
                    public void onFail(String message) {
                        logger.e("AuthorizeService", "Fail: " + message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Message message = Message.fromJson(result, Message.class);
                        if (message != null && message.getCode() != null) {
                            // "500010" is the success code; any other code shows the server's
                            // message, and a null message or code does nothing.
                            if ("500010".equals(message.getCode())) {

                                // The host activity hears of a logout before the new token is
                                // stored. If the activity is not an OnLoginListener, the cast
                                // error is caught and logged and the flow continues.
                                try {
                                    ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
                                } catch (Exception e) {
                                    logger.e(TAG, "authorizeService Error: " + e.getMessage());
                                }

                                //process login success
                                AuthorizeAccount data = message.getDataObject(AuthorizeAccount.class);

                                //If data is success
                                if (data != null &&  data.getAccessToken() != null && !"".equals(data.getAccessToken())) {
                                    //Token verified, take the new access token
                                    final String newAccessToken = data.getAccessToken();

                                    //Save access token
                                    ModelMoboUserInfo.getInstance().setUserAccessToken(newAccessToken);
                                    //And also update database
                                    ModelMoboUserInfo.getInstance().syncDB();
                                    // Runs only after the new token is saved and synced, so the
                                    // login callback and the "LoginSDK" -3 notice see the updated
                                    // session.
                                    try {
                                        //Login success call return method
                                        ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLoginListener(newAccessToken);
                                        //Notify login state
                                        MoboSDK.getInstance().onSdkNotify("LoginSDK", -3, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The layer closes even if the login callbacks above threw,
                                    // but only within the branch where a non-empty token was
                                    // returned.
                                    closeButtonPressed();

                                    try {
                                        // The chat reconnect runs only for an active user with
                                        // both the chat and me-button toggles on.
                                        if (ModelMoboUserInfo.getInstance().isUserActive() && AppFeatureToggles.getInstance().isChat() && AppFeatureToggles.getInstance().isMeButton()) {
                                            MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The order matters: clear the stored host and port,
                                                    // close the current connection, regenerate the key,
                                                    // then connect again.
                                                    ModelMoboChat.getInstance().setSmartfoxIp("");
                                                    ModelMoboChat.getInstance().setSmartfoxPort("");
                                                    SmartfoxService.close();
                                                    GameApi.getInstance().initPrivateKey();// init private key before recreate socket
                                                    SmartfoxService.connectSmartfox();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        logger.e(TAG, "getUserInfo Error: " + e.getMessage());
                                    }
                                }
                            } else {
                                // Any code other than "500010" is reported to the user with the
                                // server's own text.
                                String title = MoboSDK.getInstance().getActivity().getString(R.string.common_title_report);
                                String btOK = MoboSDK.getInstance().getActivity().getString(R.string.common_title_ok);

                                GuiManager2.getInstance().showOkDialog(message.getMessage(), title, btOK);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void handleMessage(ReturnMessage message) {
        // Base handling runs first, then tag 121, the add-account reply posted by
        // addAccountListener.
        super.handleMessage(message);
        switch (message.getTag()) {
            case 121:
                // A null message means the addAccount response did not parse, and nothing is
                // shown.
                if (message.getMessage() == null) {
                    break;
                }
                // "500210" marks a successful add. createAccountDialog is non-null here because
                // only that dialog's submit can trigger the request.
                if ("500210".equals(message.getMessage().getCode())) {
                    createAccountDialog.dismiss();
                    reloadAccountList();
                } else {

                    String title = getResources().getString(R.string.common_title_report);
                    String btOK = getResources().getString(R.string.common_title_ok);

                    GuiManager2.getInstance().showOkDialog(message.getMessage().getMessage(), title, btOK);

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.re_layout1) {
            // Each click builds a new dialog, and the field keeps only the latest one for
            // handleMessage to dismiss.
            createAccountDialog = new CreateAccountDialog(MoboSDK.getInstance().getActivity(), addAccountListener);
            createAccountDialog.show();
        } else if (v.getId() == R.id.re_layout2) {
            closeButtonPressed();
        } else if (v.getId() == R.id.layout_mobo_id) {
            // An active user sees the error layer. Otherwise, an exactly empty phone number leads
            // to phone input, and any other value, including null, leads to activation.
            if (ModelMoboUserInfo.getInstance().isUserActive()) {
                GuiManager2.getInstance().showLayer(new ActiveAccountErrorLayer(getContext()));
            } else {

                if("".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo())){
                    GuiManager2.getInstance().showLayer(new LayerGuestInputPhone(getContext()));
                }else{
                    GuiManager2.getInstance().showLayer(new ActiveAccountLayer(getContext()));
                }
            }
        }
    }
}
