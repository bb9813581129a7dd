/*
 * Shows a dialog with one block of text that the user can copy. The dialog has no title, a
 * transparent window background, a blank header and a hidden close button. Tapping the text copies
 * the string passed to the constructor to the clipboard and shows a toast.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;

public class DeviceInfoDialog extends Dialog implements View.OnClickListener {

	private ImageView closeButton;
	private TextView headerText;
	private TextView contentText;
	private String   content;

	public DeviceInfoDialog(Context context, String content) {
		super(context);
		this.content=content;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.sdk_mobo_show_device_info);
		// The close button is hidden below, so the dialog is dismissed only by cancelling it,
		// which this allows.
		setCancelable(true);
		closeButton=(ImageView)findViewById(R.id.header_account_close_imageview);
		headerText=(TextView)findViewById(R.id.well_come_text_header);
		headerText.setText("");
		contentText=(TextView)findViewById(R.id.tv_content);
		closeButton.setVisibility(View.GONE);
		contentText.setOnClickListener(this);
		contentText.setText(content);

	}

	@Override
	public void onClick(View view) {
		// Copies the stored content rather than the TextView's current text. Any exception while
		// copying or showing the toast is caught and ignored, so nothing is shown then.
		if (view==contentText) {
			try {
				ClipboardManager clipboard=(ClipboardManager)MoboSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			    clipboard.setText(this.content);
				Toast.makeText(MoboSDK.getInstance().getActivity(), "\u0111\u00e3 coppy v\u00e0o b\u1ed9 nh\u1edb t\u1ea1m", 3000).show();
			} catch (Exception e) {
			}	    
		}

	}
}
