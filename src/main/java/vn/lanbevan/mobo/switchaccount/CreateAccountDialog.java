/*
 * Builds a dialog without a title, on a transparent window, that cannot be cancelled, and wires a
 * close icon and a submit button to its own onClick. The close icon dismisses it. Submit reads the
 * text field and either warns, through a MessageDialog on the SDK's activity, that the field is
 * empty, or hands the text to the listener.
 */
package vn.lanbevan.mobo.switchaccount;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Modal dialog that asks for an account name. A non-empty entry goes to submitListener, and this
 * dialog stays open until its owner dismisses it.
 */
public class CreateAccountDialog extends Dialog implements View.OnClickListener, MessageDialog.DialogListener{

    private ResultListener<String> submitListener;
    private TextView nameInput;

    public CreateAccountDialog(Context context, ResultListener<String> submitListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Huỷ bỏ tiêu đề của hộp thoại đi đó.
        // The window background is cleared so that only the inflated layout's own shape is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.sdk_mobo_switch_account_create_new);
        // The back key and taps outside cannot close the dialog, so only the close icon or the
        // owner's dismiss call end it.
        setCancelable(false);
        this.submitListener = submitListener;
        ((ImageView) findViewById(R.id.header_account_close_imageview)).setOnClickListener(this);
        ((Button) findViewById(R.id.well_come_bt_next)).setOnClickListener(this);
        // The field is only read as a TextView, so any TextView subclass in the layout works.
        nameInput = (TextView) findViewById(R.id.well_come_ed_phone);
    }

    /**
     * Lets the owner close the dialog once it has handled the name.
     */
    public  void closeDialog(){
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.header_account_close_imageview){ //Nếu người dùng kích vào nút nào đó có id là header_account_close_imageview thì...
            this.dismiss();
        }else if(v.getId() == R.id.well_come_bt_next){
            String accountName = nameInput.getText().toString();
            // Only exactly empty text is rejected; a name made of spaces is passed through
            // unchanged.
            if("".equals(accountName)){
                String title = MoboSDK.getInstance().getActivity().getString(R.string.common_title_report);
                String btOK = MoboSDK.getInstance().getActivity().getString(R.string.common_title_ok);
                String message = MoboSDK.getInstance().getActivity().getString(R.string.LayerSwitchAccount_dialog_content);
                // The warning reports back to this dialog, whose handler does nothing, so the
                // warning closes and the typed entry stays in place.
                new MessageDialog(MoboSDK.getInstance().getActivity(), title, message, btOK, this).show();
            }else{
                submitListener.onSuccess(accountName);
            }
        }
    }
    @Override
    public void onDialogResult(MessageDialog dialog, int which, int requestCode) {}
}
