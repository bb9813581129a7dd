/*
 * Routing runs entirely in the constructor, so no state is kept. If MoboUtil.isFirstAccount
 * accepts the current access token, account management opens; otherwise WelcomeLayer is shown.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.switchaccount.MoboSwitchAccount;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;

public class LoginRouter {

    public LoginRouter(Context context) {
        if(MoboUtil.isFirstAccount(ModelMoboUserInfo.getInstance().getUserAccessToken())){
            // Account management is posted to the activity's UI thread, since the caller may not
            // be on it.
            MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoboSwitchAccount.getInstance().manageAccount(MoboSDK.getInstance().getActivity(), false);
                }
            });

        }else {
            GuiManager2.getInstance().showLayer(new WelcomeLayer(context));
        }
    }
}
