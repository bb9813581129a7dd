/*
 * Fills the profile screen once, in the constructor, from the ModelMoboUserInfo singleton. Nothing
 * updates it later, so changed details appear only in a new instance. The close button is its only
 * action: onClick sends it to closeButtonPressed.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.MoboUtil;

/**
 * The account's profile as this device holds it (MoboID, name, phone and its activation,
 * Facebook link), read from ModelMoboUserInfo; opened from the account menu and after activation.
 */
public class ActiveAccountErrorLayer extends LayerBase2 {

    public ActiveAccountErrorLayer(Context context) {
        super(context);
        parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_update_user_info_info, null);
        addView(parentView);
        ModelMoboUserInfo user = ModelMoboUserInfo.getInstance();
        TextView moboId = (TextView) findViewById(R.id.mobo_update_user_mobo_id);
        moboId.setText(String.format(getResources().getString(R.string.LayerUpdateUserInfo_moboid), user.getUserId()));
        // bold finds the first occurrence of the id inside the formatted line.
        bold(moboId, user.getUserId());
        ((TextView) findViewById(R.id.mobo_update_user_name)).setText(user.getUserFullName());
        // A null phone is treated as empty.
        String phone = user.getUserPhoneNo() == null ? "" : user.getUserPhoneNo();
        ((TextView) findViewById(R.id.mobo_update_user_phone)).setText(user.isUserActive() && !"".equals(phone)
                ? phone + " (" + getResources().getString(R.string.LayerUpdateUserInfo_activated) + ")" : phone);
        ((TextView) findViewById(R.id.mobo_update_user_facebook)).setText(user.isUserFbLogin()
                ? getResources().getString(R.string.LayerUpdateUserInfo_facebook_connected) + " " + user.getUserFbFullName()
                : getResources().getString(R.string.LayerUpdateUserInfo_facebook_hint));
        // The layer itself is the listener, since LayerBase2 implements OnClickListener.
        findViewById(R.id.header_account_close_imageview).setOnClickListener(this);
        MoboUtil.applyFontToViews(parentView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_account_close_imageview) {
            closeButtonPressed();
        }
    }
}
