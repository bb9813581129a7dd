/*
 * Shows a modal message with one or two buttons and sends each press back through DialogListener.
 * Both public constructors delegate to the private one, which inflates the layout and fills the
 * title and text, and then wire their own buttons. onClick dismisses the dialog, may launch a
 * pending SMS from the shared static fields, and then reports the button.
 */
package vn.lanbevan.mobo.view.uis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

/**
 * The SDK's message box: a title, a text and one or two buttons. A press closes it and reports
 * the button (0 left, 1 right or only) with the dialog's tag to the listener. When smsPhone and
 * smsContent are set, the one-button dialog's press also opens that SMS (manual activation) and
 * clears them.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so one pending SMS is shared by every MessageDialog; onClick uses it only when both
     * fields are non-null.
     */
    public static String smsContent;
    public static String smsPhone;

    /**
     * Passed back as requestCode in onDialogResult; it is 0 unless the caller sets it.
     */
    public int tag;
    public TextView contentText;
    private final Activity activity;
    private final DialogListener listener;
    private TextView button0, button1;

    public interface DialogListener {
        void onDialogResult(MessageDialog dialog, int requestCode, int button);
    }

    public MessageDialog(Activity activity, String title, String content, String button, DialogListener listener) {
        // The buttons are looked up after this(...) because findViewById finds views only once the
        // private constructor has run setContentView.
        this(activity, R.layout.sdk_mobo_dialog_ok, title, content, listener);
        button0 = (TextView) findViewById(R.id.well_come_text_header);
        button0.setText(button);
        button0.setOnClickListener(this);
    }

    public MessageDialog(Activity activity, String title, String content, String leftButton, String rightButton,
                         DialogListener listener) {
        this(activity, R.layout.sdk_mobo_dialog_action, title, content, listener);
        button0 = (TextView) findViewById(R.id.btnMoboDialog1);
        button1 = (TextView) findViewById(R.id.btnMoboDialog2);
        button0.setText(leftButton);
        button1.setText(rightButton);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
    }

    private MessageDialog(Activity activity, int layout, String title, String content, DialogListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.listener = listener;
        setContentView(layout);
        setCancelable(true);
        ((TextView) findViewById(R.id.tvMoboDialogTitle)).setText(title);
        contentText = (TextView) findViewById(R.id.tvDialogMessage);
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // button1 is null only for the one-button constructor, so a two-button dialog never sends
        // the SMS.
        if (button1 == null && smsPhone != null && smsContent != null) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsPhone));
            sms.putExtra("sms_body", smsContent);
            // Both fields are cleared before starting the activity, so the SMS is offered once
            // even when startActivity throws.
            smsPhone = null;
            smsContent = null;
            try {
                activity.startActivity(sms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            // With two buttons, button0 reports 0 and button1 reports 1; with one button, button1
            // is null, so the press reports 1.
            listener.onDialogResult(this, tag, v == button0 && button1 != null ? 0 : 1);
        }
    }
}
