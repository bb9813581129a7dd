/*
 * Shows a password-change form over the SDK's host activity. It validates the old, new and confirm
 * fields locally, then sends the request through ApiClient. The raw response is wrapped in a
 * ReturnMessage with tag 115 and handed to whichever layer GuiManager2 reports as current; when
 * that is this layer, handleMessage turns it into a dialog. Dialog tags connect the two halves:
 * only a tag-1 dialog, raised for response code 500130, makes onDialogResult switch to the layer
 * shown by showLayerByType(3). The checkbox unmasks all three fields together, and the constructor
 * also sets the keyboard bounds in GuiManager2.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Layer for changing the user's password.
 * 
 */
public class ChangePasswordLayer extends LayerBase2 implements
		MessageDialog.DialogListener {
	private final String TAG = "LayerChangePass";

	Logger logger = new Logger(MoboUtil.getSdkVersion());

	private EditText oldPasswordField, newPasswordField, confirmPasswordField;

	private Button saveButton;

	private CheckBox showPasswordCheckBox;

	private RelativeLayout headerLayout;

	private TextView welcomeMessageView, subtitleView, descriptionView;

	private ImageView btnClose, logoImage;

	/**
	 * Holds the result of the latest MoboUtil.isFastClick() check made in onClick; when it is
	 * true, that click is ignored entirely.
	 */
	private boolean isMultiClick = false;

	/**
	 * Static, so all instances share it and each constructor overwrites it; it is only read here
	 * to choose which layout to inflate.
	 */
	private static int orientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Instantiates a new layer change_password.
	 * 
	 * @param context
	 *            the context
	 */
	public ChangePasswordLayer(final Context context) {
		super(context);
		// The orientation is read once at construction, so this instance keeps the layout chosen
		// here even if the device rotates later.
		orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.parentView = LayoutInflater.from(context).inflate(
					R.layout.sdk_mobo_change_password_portrail, null);
		} else {
			this.parentView = LayoutInflater.from(context).inflate(
					R.layout.sdk_mobo_change_password, null);
		}

		this.addView(this.parentView);

		TextView headerTextView = (TextView) findViewById(R.id.textView1);
		headerTextView.setText(getResources().getString(
				R.string.LayerChangePassword_header));
		// The whole header string is passed to bold, so the entire header is emphasised.
		bold(headerTextView,
				getResources().getString(R.string.LayerChangePassword_header));

		this.oldPasswordField = (EditText) findViewById(R.id.editText1);
		this.newPasswordField = (EditText) findViewById(R.id.editText2);
		this.confirmPasswordField = (EditText) findViewById(R.id.editText3);
		this.showPasswordCheckBox = (CheckBox) this
				.findViewById(R.id.CheckBox1);
		this.headerLayout = (RelativeLayout) findViewById(R.id.tv_change_pass_header_layout);
		this.welcomeMessageView = (TextView) findViewById(R.id.wellcome_message_name);
		this.subtitleView = (TextView) findViewById(R.id.textView3);
		this.descriptionView = (TextView) findViewById(R.id.textView4);

		
		// Click listener for header and titles
		headerLayout.setOnClickListener(clickListener);
		// clickListener is a field initializer, so it is already assigned by the time the
		// constructor body runs; tapping any of these titles hides the layer.
		welcomeMessageView.setOnClickListener(clickListener);
		subtitleView.setOnClickListener(clickListener);
		descriptionView.setOnClickListener(clickListener);

		// Click listener for check box, does nothing
		this.showPasswordCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		// Show Password
		this.showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows all three fields as plain text; unchecked restores TEXT
						// plus PASSWORD masking, so the three fields always share one visibility
						// state.
						if (isChecked) {
							oldPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT);
							newPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT);
							confirmPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT);
						} else {
							oldPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							newPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							confirmPasswordField
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

					}
				});

		this.btnClose = (ImageView) findViewById(R.id.header_back_arrow_close_imageview);
		this.btnClose.setOnClickListener(this);

		this.logoImage = (ImageView) findViewById(R.id.imageView1);
		this.logoImage.setOnClickListener(this);

		showKeyBoardWithOutType(InputType.TYPE_CLASS_TEXT, oldPasswordField,
				120);
		showKeyBoardWithOutType(InputType.TYPE_CLASS_TEXT, newPasswordField,
				120);
		showKeyBoardWithOutType(InputType.TYPE_CLASS_TEXT,
				confirmPasswordField, 120);

		// The masked input types are applied after the showKeyBoardWithOutType calls, so all three
		// fields start hidden, which matches the initially unchecked box.
		oldPasswordField
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordField
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordField
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		this.saveButton = (Button) findViewById(R.id.mobo_update_save);
		this.saveButton.setOnClickListener(this);

		MoboUtil.applyFontToViews(this.parentView);
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(dm);
		// The keyboard bounds are 90% of the screen, centred: on a 1080x1920 display w=972,
		// h=1728, x=540-486=54, y=960-864=96.
		int w = (int) (dm.widthPixels * 0.9);
		int h = (int) (dm.heightPixels * 0.9);
		int x = dm.widthPixels / 2 - w / 2;
		int y = dm.heightPixels / 2 - h / 2;
		GuiManager2.getInstance().setKeyboardBounds(x, y, w, h);
	}

	/**
	 * Click listener for header and titles
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Tapping any header or title view closes the layer through GuiManager2.
			GuiManager2.getInstance().hideLayer();
		}
	};

	/**
	 * Listener for customize dialog for case success
	 */
	@Override
	public void onDialogResult(MessageDialog dialog, int which,
			final int bundleValue) {
		// Only tag 1, set for response code 500130, navigates; dialogs tagged -1 or left untagged
		// reach this method but do nothing.
		if (dialog.tag == 1) {
			GuiManager2.getInstance().showLayerByType(3);
		}
	}

	@Override
	public void handleMessage(ReturnMessage message) {
		super.handleMessage(message);

		String dialogTitle = getResources().getString(
				R.string.error_dialog_title);
		String dialogButton = getResources().getString(
				R.string.error_dialog_button_ok);

		// Tag 115 is the one onSuccess in onClick wraps around the change-password response; any
		// other tag gets only the base class handling.
		switch (message.getTag()) {
		// change password response
		case 115:

			// The response code decides the dialog tag: 500130 gives tag 1, so closing the dialog
			// moves on. Every other code gives tag -1, so the user stays on the form. Both show
			// the server's message text.
			if ("500130".equals(message.getMessage().getCode())) {
				MessageDialog mg = new MessageDialog(
						MoboSDK.getInstance().getActivity(),
						dialogTitle,
						message.getMessage().getMessage(),
						dialogButton,
						this);
				mg.tag = 1;
				mg.show();
				break;
			} else {
				MessageDialog mg = new MessageDialog(
						MoboSDK.getInstance().getActivity(),
						dialogTitle,
						message.getMessage().getMessage(),
						dialogButton, 
						this);
				mg.tag = -1;
				mg.show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// A fast repeat tap is dropped before any id check, so it cannot fire a second request or
		// dialog.
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (arg0.getId() == R.id.mobo_update_save) {
				String oldPass = oldPasswordField.getText().toString();
				String newPass = newPasswordField.getText().toString();
				String confirmPass = confirmPasswordField.getText().toString();

				// The checks run in order and only the first failure is reported: old password
				// empty, then new password invalid, then confirmation invalid, then mismatch. For
				// example, "abc123" and "abc124" both pass isValidPassword and only fail at the
				// equality check.
				if ("".equals(oldPass)) {
					String dialogTitle = getResources().getString(
							R.string.error_dialog_title);
					String dialogButton = getResources().getString(
							R.string.error_dialog_button);
					String message = getResources()
							.getString(
									R.string.LayerChangePassword_dialog_error_old_password);

					new MessageDialog(MoboSDK.getInstance().getActivity(),
							dialogTitle, message, dialogButton, this).show();
				} else

				if (!MoboUtil.isValidPassword(newPass)) {
					String dialogTitle = getResources().getString(
							R.string.error_dialog_title);
					String dialogButton = getResources().getString(
							R.string.error_dialog_button);
					String message = getResources()
							.getString(
									R.string.LayerChangePassword_dialog_error_new_password);

					new MessageDialog(MoboSDK.getInstance().getActivity(),
							dialogTitle, message, dialogButton, this).show();

				} else

				if (!MoboUtil.isValidPassword(confirmPass)) {
					String dialogTitle = getResources().getString(
							R.string.error_dialog_title);
					String dialogButton = getResources().getString(
							R.string.error_dialog_button);
					String message = getResources()
							.getString(
									R.string.LayerChangePassword_dialog_error_confirm_new_password);

					new MessageDialog(MoboSDK.getInstance().getActivity(),
							dialogTitle, message, dialogButton, this).show();

				} else

				if (!newPass.equals(confirmPass)) {
					String dialogTitle = getResources().getString(
							R.string.error_dialog_title);
					String dialogButton = getResources().getString(
							R.string.error_dialog_button);
					String message = getResources()
							.getString(
									R.string.LayerChangePassword_dialog_error_password_not_match);

					new MessageDialog(MoboSDK.getInstance().getActivity(),
							dialogTitle, message, dialogButton, this).show();
				} else {
					// confirmPass is sent as the new password, which is safe to do here because
					// the previous branch guarantees it equals newPass. The user id and access
					// token are read from the ModelMoboUserInfo singleton at the moment of the
					// click.
					ApiClient.getInstance().changePassword(
							ModelMoboUserInfo.getInstance().getUserId(),
							oldPass, confirmPass,
							ModelMoboUserInfo.getInstance().getUserAccessToken(),
							new ResultListener<String>() {

								@Override
								public void onFail(String message) {
									// A failed request is logged and reported to the user in a
									// dialog.
									logger.e(TAG, "Fail: " + message);
									// A network failure gets tag -1, so closing this dialog leaves
									// the user on the form.
									MessageDialog mg = new MessageDialog(
											MoboSDK.getInstance().getActivity(),
											getResources().getString(
													R.string.error_dialog_title),
											getResources().getString(
													R.string.error_dialog_network_fail),
											getResources().getString(
													R.string.error_dialog_button_ok),
											ChangePasswordLayer.this);
									mg.tag = -1;
									mg.show();
								}

								@Override
								public void onSuccess(String result) {
									// The response goes to whatever layer is current when it
									// arrives, not necessarily this one; it is parsed into a
									// Message and tagged 115 to match handleMessage.
									GuiManager2
									.getInstance()
									.getCurrentLayer()
									.handleMessage(
											new ReturnMessage(
													115,
													Message.fromJson(
															result,
															Message.class)));

								}
							});
				}

			} else if (arg0.getId() == R.id.header_back_arrow_close_imageview) {
				// The close arrow uses the base layer's close behaviour.
				closeButtonPressed();
			} else if (arg0.getId() == R.id.imageView1) {
				// Tapping the logo goes to the same layer type (3) that a successful change leads
				// to.
				GuiManager2.getInstance().showLayerByType(3);
			}
		}
	}
}
