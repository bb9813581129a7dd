/*
 * Keeps a lazily created singleton that fetches the user's accounts and opens the switch-account
 * layer. manageAccount records the activity and the allowSwitch flag, and loadAccounts asks
 * ApiClient for the accounts of the stored access token. A reply with code "500200" is decoded
 * into an AccountInfo list and shown in a new SwitchAccountDialog through GuiManager2. Any other
 * reply that parses shows its message in an OK dialog, and failures are only logged.
 */
package vn.lanbevan.mobo.switchaccount;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class MoboSwitchAccount {

    private static final String TAG = "MoboSwitchAccount";
    Logger logger = new Logger(MoboUtil.getSdkVersion());

    private static MoboSwitchAccount instance = null;

    /**
     * Static and overwritten by each manageAccount call; the response callback uses whichever
     * activity was set last.
     */
    private static Activity mActivity;


    private Boolean allowSwitch;

    private MoboSwitchAccount() {
    }

    private void loadAccounts()
    {
        String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
        // With no token, nothing is requested and no UI appears.
        if (token == null || "".equals(token)) return;


        ApiClient.getInstance().getAccounts(token, new ResultListener<String>() {
            @Override
            public void onFail(String message) {
                logger.e(TAG, "Fail: " + message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = Message.fromJson(result, Message.class);
                // Only code "500200" counts as success; a reply that does not parse into a Message
                // shows nothing.
                if (message != null && "500200".equals(message.getCode())) {
                    Type infoListType = new TypeToken<List<AccountInfo>>() {
                    }.getType();
                    List<AccountInfo> lstAccount = (List<AccountInfo>) message.getDataObject(infoListType);


                    GuiManager2.getInstance().showLayer(new SwitchAccountDialog(mActivity, lstAccount,allowSwitch));
                } else if (message != null) {

                    String title = mActivity.getResources().getString(R.string.common_title_report);
                    String btOK = mActivity.getString(R.string.common_title_ok);

                    GuiManager2.getInstance().showOkDialog(message.getMessage(), title, btOK);
                }
            }
        });
    }

    public static MoboSwitchAccount getInstance() {
        if (instance == null) {
            instance = new MoboSwitchAccount();
        }
        return instance;
    }

    /**
     * The callback reads the allowSwitch field when the response arrives, not when the request
     * starts.
     */
    public void manageAccount(Activity a, Boolean allowSwitch) {
        mActivity = a;
        loadAccounts();
        this.allowSwitch = allowSwitch;
    }



}
