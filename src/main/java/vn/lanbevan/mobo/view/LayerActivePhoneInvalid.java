/*
 * Shows another MoboID, read from the static phoneCheckResult, and lets the user log in as it or
 * go back to enter a new phone. The constructor notes which phone-entry screen is current so
 * "next" can rebuild the same kind. The login button opens a MessageDialog tagged 1. Its right
 * button rewrites the stored user to that MoboID, clears the token, saves, shows LoginLayer and
 * tells the host activity of a logout.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.model.CheckPhone;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.MessageDialog;

/**
 * Shown when the phone the user tried to attach already belongs to another MoboID
 * (phoneCheckResult) and the user declined to switch: log in as that MoboID, or go back and enter
 * another phone.
 */
public class LayerActivePhoneInvalid extends LayerBase2 implements MessageDialog.DialogListener {
    /**
     * Static and shared, so it holds whatever the last check stored. Every read falls back to an
     * empty id when it is null.
     */
    public static CheckPhone phoneCheckResult;
    /** The phone-entry screen that opened this one: the guest one or the account one. */
    private final boolean fromGuest;

    public LayerActivePhoneInvalid(Context context) {
        super(context);
        // Checked while constructing, so it reflects whatever layer is current at that moment.
        fromGuest = GuiManager2.getInstance().getCurrentLayer() instanceof LayerGuestInputPhone;
        parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_active_phone_invalid, null);
        addView(parentView);
        String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();
        String moboId = phoneCheckResult == null ? "" : phoneCheckResult.getMoboId();
        TextView header = (TextView) findViewById(R.id.well_come_text_header);
        header.setText(String.format(getResources().getString(R.string.LayerActivePhoneInvalid_phone_activated), phone, moboId));
        // bold skips a null phone, so only the id is bolded then.
        bold(header, phone, moboId);
        findViewById(R.id.active_phone_invalid_login).setOnClickListener(this);
        findViewById(R.id.well_come_bt_next).setOnClickListener(this);
        findViewById(R.id.header_close_imageview).setOnClickListener(this);
        MoboUtil.applyFontToViews(parentView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checked after super.onClick, so fast repeated taps skip this screen's actions.
        if (MoboUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.active_phone_invalid_login) {
            String moboId = phoneCheckResult == null ? "" : phoneCheckResult.getMoboId();
            MessageDialog dialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
                    getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_title),
                    String.format(getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_content), moboId),
                    getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_button_left),
                    getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_button_right), this);
            // The tag lets onDialogResult recognise this dialog; only tag 1 is acted on.
            dialog.tag = 1;
            dialog.show();
        } else if (v.getId() == R.id.well_come_bt_next) {
            // Returns to a fresh instance of the same entry screen, not to the one that opened
            // this.
            GuiManager2.getInstance().showLayer(fromGuest ? new LayerGuestInputPhone(getContext()) : new ActivePhoneLayer(getContext()));
        } else if (v.getId() == R.id.header_close_imageview) {
            closeButtonPressed();
        }
    }

    /** The right button logs in as the phone's MoboID: its id and name are taken, the old token dropped. */
    @Override
    public void onDialogResult(MessageDialog dialog, int requestCode, int button) {
        // Button 1 is the right button. The left button leaves the stored user unchanged.
        if (dialog.tag == 1 && button == 1) {
            ModelMoboUserInfo.getInstance().setUserActive(true);
            if (phoneCheckResult != null) {
                // A null or empty id or name from the check keeps the local value.
                if (phoneCheckResult.getMoboId() != null && !"".equals(phoneCheckResult.getMoboId()))
                    ModelMoboUserInfo.getInstance().setUserId(phoneCheckResult.getMoboId());
                if (phoneCheckResult.getFullname() != null && !"".equals(phoneCheckResult.getFullname()))
                    ModelMoboUserInfo.getInstance().setUserFullName(phoneCheckResult.getFullname());
            }
            // The cleared token means the new MoboID must log in again.
            ModelMoboUserInfo.getInstance().setUserAccessToken("");
            // Saved before LoginLayer is built, so the new identity is stored by then.
            ModelMoboUserInfo.getInstance().syncDB();
            GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
            // If the host activity is not an OnLoginListener, the cast failure is caught and only
            // printed; LoginLayer is already showing.
            try {
                ((OnLoginListener) MoboSDK.getInstance().getActivity()).onLogoutListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
