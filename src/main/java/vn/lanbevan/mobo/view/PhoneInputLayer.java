/*
 * Runs the phone-number sign-in screen, where the user types a number or picks one from a history
 * list, switches language, signs in with Facebook, or continues as a guest. Each server reply
 * arrives in a ResultListener, which wraps the JSON in a ReturnMessage tagged 111 (number
 * history), 100 (quick registration) or 120 (guest registration). It hands that message to
 * whichever layer GuiManager2 is showing, so this layer's handleMessage sees it only if the layer
 * is still on screen. Outcomes are written into the shared ModelMoboUserInfo singleton and saved
 * with syncDB, then the screen moves to LoginRouter or LoginLayer or shows a MessageDialog.
 * Dialogs tagged 1 answer through onDialogResult, which reads static fields that handleMessage
 * filled.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.facebook.FacebookLogin;
import vn.lanbevan.mobo.model.AuthorizeFacebook;
import vn.lanbevan.mobo.model.AuthorizeTemporaryId;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.QuickRegistration;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.util.PhoneInformation;
import vn.lanbevan.mobo.util.SdkProperties;
import vn.lanbevan.mobo.view.chatmenu.DeviceInfoDialog;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Implements MessageDialog.DialogListener because every MessageDialog built here passes this layer
 * as its listener; only dialogs tagged 1 lead to any action in onDialogResult.
 */
public class PhoneInputLayer extends LayerBase2 implements MessageDialog.DialogListener {
  private static final String TAG = "LayerInputPhone";
  private EditText phoneInput;
  private LinearLayout loginNowButton;
  private LinearLayout facebookButton;
  private RelativeLayout clearLayout, countryLayout, languageLayout;
  private ImageView clearIcon, countryAvatar, arrowIcon;
  private ListView phoneHistoryList, countryListView;
  private LinearLayout phoneListLayout;
  /**
   * Goes up on every edit and goes back to 0 only when the delayed bold runnable runs, so while it
   * is above 1 no further runnable is posted.
   */
  private int textChangeCount = 0;
  private CountryAdapter countryAdapter;
  /**
   * Decides what the clear/arrow button does: with input it empties the field, and without input
   * it opens or closes the history list.
   */
  private boolean hasInput = false;
  /**
   * Holds the result of MoboUtil.isFastClick for the latest click; onClick ignores the click when
   * this is true.
   */
  private boolean isMultiClick = false;
  Logger logger = new Logger(MoboUtil.getSdkVersion());
  /**
   * Starts as an empty list so the size checks in onClick work before the history reply arrives;
   * case 111 replaces it with whatever the server returned, which may be null.
   */
  private List<AuthorizeTemporaryId> phoneHistory = new ArrayList<AuthorizeTemporaryId>();
  /** The context the layer was built with; the history adapter in case 111 uses it. */
  private Context mContext;
  /**
   * Static, so every instance shares these values, including the new layer built on a language
   * change; case 120 fills them and onDialogResult reads them.
   */
  private static String userId, fullName, userPhone;

  public PhoneInputLayer(Context context) {
    super(context);
    mContext = context;
    // The history request starts before the layout is inflated; its result is applied later, when
    // case 111 of handleMessage runs on the layer current at that time.
    getLishPhone();
    parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_login, null);
    this.addView(parentView);

    Button nextButton = (Button) parentView.findViewById(R.id.well_come_bt_next);
    phoneHistoryList = (ListView) parentView.findViewById(R.id.listView1);
    nextButton.setOnClickListener(this);
    phoneInput = (EditText) parentView.findViewById(R.id.well_come_ed_phone);
    clearIcon = (ImageView) parentView.findViewById(R.id.well_come_bt_clear);
    clearLayout = (RelativeLayout) parentView.findViewById(R.id.well_come_bt_clear_layout);
    facebookButton = (LinearLayout) parentView.findViewById(R.id.login_facebook_connect);
    loginNowButton = (LinearLayout) parentView.findViewById(R.id.login_now);
    phoneListLayout = (LinearLayout) parentView.findViewById(R.id.input_phone_list_layout);
    countryLayout = (RelativeLayout) parentView.findViewById(R.id.re_country_layout);
    countryListView = (ListView) parentView.findViewById(R.id.list_country);
    countryAvatar = (ImageView) parentView.findViewById(R.id.img_contry_avatar);
    arrowIcon = (ImageView) parentView.findViewById(R.id.img_arrow_down);
    languageLayout = (RelativeLayout) parentView.findViewById(R.id.re_layout_select_language);
    facebookButton.setOnClickListener(this);
    clearLayout.setOnClickListener(this);
    loginNowButton.setOnClickListener(this);

    countryAdapter = new CountryAdapter(MoboSDK.getInstance().getActivity());
    countryListView.setAdapter(countryAdapter);
    int selectedLanguage = GuiManager2.getInstance().getLanguage();
    // The stored language is used as a row index into the country list, and only an index inside
    // the adapter is acted on. With index 1 and three rows, only row 1 is marked and its image is
    // shown; an index out of range leaves both the rows and the avatar unchanged.
    if (selectedLanguage < countryAdapter.getCount()) {
      for (int i = 0; i < countryAdapter.getCount(); i++) {
        if (i == selectedLanguage) {
          countryAdapter.setSelected(i, true);
        } else {
          countryAdapter.setSelected(i, false);
        }
      }
      countryAdapter.notifyDataSetChanged();
      // Each adapter item is an Integer drawable resource id, which is shown as the current
      // country avatar.
      countryAvatar.setImageResource((Integer) countryAdapter.getItem(selectedLanguage));
    }

    // Fills the field with the number already held in the user model, if there is one, and puts
    // the cursor after it.
    if (ModelMoboUserInfo.getInstance().getUserPhoneNo() != null
        && !"".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo())) {
      phoneInput.setText(ModelMoboUserInfo.getInstance().getUserPhoneNo());
      phoneInput.setSelection(ModelMoboUserInfo.getInstance().getUserPhoneNo().length());
      bold(phoneInput, ModelMoboUserInfo.getInstance().getUserPhoneNo());

      phoneInput.setSelection(ModelMoboUserInfo.getInstance().getUserPhoneNo().length());
    }
    showKeyBoard(1, phoneInput);
    MoboUtil.applyFontToViews(parentView);
    // Opens and closes the country list, and flips the arrow so it points up while the list is
    // open.
    languageLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (countryLayout.getVisibility() == View.VISIBLE) {
          countryLayout.setVisibility(View.GONE);
          arrowIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
        } else {
          countryLayout.setVisibility(View.VISIBLE);
          arrowIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowup);
        }
      }
    });
    countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the chosen index and swaps in a brand-new PhoneInputLayer, whose constructor
        // reads this index to mark the row and set the avatar.
        GuiManager2.getInstance().setLanguage(position);
        GuiManager2.getInstance().showLayer(new PhoneInputLayer(MoboSDK.getInstance().getActivity()));
      }
    });
    phoneHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View returnedView, int position, long id) {
        // setText runs the text watcher first, which hides the list and sets hasInput because the
        // text is not empty. The arrow image set below then replaces the delete icon the watcher
        // chose.
        AuthorizeTemporaryId targetTemporary = (AuthorizeTemporaryId) adapterView.getItemAtPosition(position);

        String phoneNo = targetTemporary.getTemporary();
        phoneInput.setText(phoneNo);
        bold(phoneInput, phoneNo);
        phoneListLayout.setVisibility(View.GONE);
        clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
      }
    });
    clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
    phoneInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, so a burst of typing keeps raising the count until the delayed
        // runnable resets it.
        textChangeCount++;
        if (s == null || "".equals(s)) {
          clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
        }
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        // An empty field shows the arrow and clears hasInput. Any text shows the delete icon,
        // hides the history list and sets hasInput, so the next click on the button empties the
        // field.
        if (editable != null && !"".equals(editable)) {
          if (phoneInput.getText().toString().length() == 0) {
            clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
            hasInput = false;
          }
          if (phoneInput.getText().length() > 0) {
            clearIcon.setImageResource(R.drawable.sdk_mobo_ico_input_delete);
            phoneListLayout.setVisibility(View.GONE);
            hasInput = true;
          }
          // only the first change of a burst schedules the delayed bold formatting
          if (textChangeCount == 1) {
            // The Handler binds to the looper of the thread running the watcher, so the runnable
            // runs there 700 ms later. Because editable is the field's own live buffer, toString
            // at that moment gives the text after the whole burst, not the text at the first
            // keystroke.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                bold(phoneInput, editable.toString());
                textChangeCount = 0;
                phoneInput.setSelection(phoneInput.getText().length());
              }
            }, 700);
          }
        }
      }
    });
  }

  /**
   * Static and posted through runOnUiThread, so any thread, such as an ApiClient listener, can
   * show the error dialog with the standard title and button text.
   */
  public static void showErrorDialog(final String errorMessage) {
    MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        String title = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_title);
        String btnText = MoboSDK.getInstance().getActivity().getResources().getString(R.string.error_dialog_button);
        GuiManager2.getInstance().showOkDialog(errorMessage, title, btnText);
      }
    });
  }

  /**
   * Exchanges the Facebook token for a session on the server. A failure is only logged, so the
   * screen stays as it is.
   */
  private void authorizeFacebook(String fbAccessToken) {
    logger.d(TAG, "~~> Facebook accesstoken received");
    ApiClient.getInstance().authorizeFacebook(fbAccessToken, new ResultListener<String>() {

      @Override
      public void onFail(String errorMsg) {
        logger.e(TAG, "Authorize Facebook error: " + errorMsg);
      }

      @Override
      public void onSuccess(String result) {
        Message m = Message.fromJson(result, Message.class);
        String code = m.getCode();
        // Code 500013 copies the returned account into the user model, marks it as a Facebook
        // login, saves it, and routes on through LoginRouter. Code 500014 asks for a phone number
        // on FacebookInputPhoneLayer. Code 500015 does nothing, and any other code shows the
        // server message in an error dialog.
        if (code.equals("500013")) {
          AuthorizeFacebook data = m.getDataObject(AuthorizeFacebook.class);
          ModelMoboUserInfo.getInstance().setUserAccessToken(data.getAccessToken());
          ModelMoboUserInfo.getInstance().setUserFullName(data.getFullname());
          ModelMoboUserInfo.getInstance().setUserPhoneNo(data.getPhone());
          ModelMoboUserInfo.getInstance().setUserId(data.getMoboId());
          ModelMoboUserInfo.getInstance().setUserActive(data.isActive());
          ModelMoboUserInfo.getInstance().setUserFbLogin(true);
          ModelMoboUserInfo.getInstance().syncDB();

          String dialogText = (data.getFullname() == null || "".equals(data.getFullname())) ?
            data.getMoboId() : data.getFullname();

          GuiManager2.getInstance().handleNoop(new LoginRouter(MoboSDK.getInstance().getActivity()));
        } else if (code.equals("500014")) {
          GuiManager2.getInstance().showLayer(new FacebookInputPhoneLayer(MoboSDK.getInstance().getActivity()));
        } else if (code.equals("500015")) {
          // no action for this code
        } else {
          showErrorDialog(m.getMessage());
        }
      }
    });
  }

  @Override
  public void onDialogResult(MessageDialog sender, int requestCode, int resultCode) {
    // Only the two-button dialog tagged 1 from case 120 (code 500024) is handled here; dialogs
    // tagged -1 produce no action. A non-zero result marks the account active, copies the saved
    // name, id and phone into the model, and opens LoginLayer. A zero result just closes the
    // dialog.
    if (sender.tag == 1) {
      if (resultCode != 0) {
        ModelMoboUserInfo.getInstance().setUserActive(true);
        ModelMoboUserInfo.getInstance().setUserFullName(fullName);
        ModelMoboUserInfo.getInstance().setUserId(userId);
        ModelMoboUserInfo.getInstance().setUserPhoneNo(userPhone);
        GuiManager2.getInstance().showLayer(new LoginLayer(MoboSDK.getInstance().getActivity()));
      } else {
        sender.dismiss();
      }
    }
  }

  /**
   * Asks the server for the stored trial numbers; a reply becomes a tag-111 message that fills the
   * history list.
   */
  public void getLishPhone() {
    ApiClient.getInstance().getAccountTrial(new ResultListener<String>() {

      @Override
      public void onFail(String error) {
        logger.e(TAG, "Fail: " + error);
      }

      @Override
      public void onSuccess(String data) {
        // Sent through getCurrentLayer rather than this, so if another layer has replaced this
        // one, that layer receives the reply.
        GuiManager2.getInstance().getCurrentLayer()
            .handleMessage(new ReturnMessage(111, Message.fromJson(data, Message.class)));
      }
    });
  }

  @Override
  public void handleMessage(ReturnMessage msg) {
    super.handleMessage(msg);
    switch (msg.getTag()) {
      case 111:
        if ("500090".equals(msg.getMessage().getCode())) {
          // The anonymous TypeToken subclass keeps the full generic type
          // List<AuthorizeTemporaryId>, which erasure would otherwise drop, so getDataObject can
          // build a typed list.
          Type t = new TypeToken<List<AuthorizeTemporaryId>>() {

          }.getType();
          if (msg.getMessage() != null) {
            phoneHistory = msg.getMessage().getDataObject(t);

            // A null or empty list leaves the existing adapter in place, but phoneHistory has already
            // been replaced.
            if (phoneHistory != null && phoneHistory.size() > 0) {
              phoneHistoryList.setAdapter(new SignOnAdapter(mContext, phoneHistory));
            }
          }
        }
        break;
      case 100:
        // The user model is cleared first, so nothing from an earlier account survives into either
        // success branch.
        QuickRegistration qr = new QuickRegistration();
        ModelMoboUserInfo.getInstance().clearUserInfo();

        // With code 500020 the number is stored in the model and in preferences, and the id and
        // token are taken only when non-empty. The account is saved as inactive and routing goes
        // through LoginRouter.
        if ("500020".equals(msg.getMessage().getCode())) {
          MoboSDK.getInstance().sendDimensionGA();
          ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
          Preference.getInstance().save("mobo_sdk_phone_number", phoneInput.getText().toString());

          qr = msg.getMessage().getDataObject(QuickRegistration.class);
          if (qr.getMoboId() != null && !"".equals(qr.getMoboId())) {
            ModelMoboUserInfo.getInstance().setUserId(qr.getMoboId());
          }
          if (qr.getAccessToken() != null && !"".equals(qr.getAccessToken())) {
            ModelMoboUserInfo.getInstance().setUserAccessToken(qr.getAccessToken());
          }
          ModelMoboUserInfo.getInstance().setUserActive(false);
          ModelMoboUserInfo.getInstance().syncDB();
          GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
        } else if ("100".equals(msg.getMessage().getCode())) {
          ModelMoboUserInfo.getInstance().setUserPhoneNo(phoneInput.getText().toString());
          Preference.getInstance().save("mobo_sdk_phone_number", phoneInput.getText().toString());
          qr = msg.getMessage().getDataObject(QuickRegistration.class);
          if (qr.getMoboId() != null && !"".equals(qr.getMoboId())) {
            ModelMoboUserInfo.getInstance().setUserId(qr.getMoboId());
          }
          if (qr.getFullname() != null && !"".equals(qr.getFullname())) {
            ModelMoboUserInfo.getInstance().setUserFullName(qr.getFullname());
          }

          MoboSDK.getInstance().setJsonForPaymentCallback(ModelMoboUserInfo.getInstance().getUserAccessToken(),
            ModelMoboUserInfo.getInstance().getUserId());

          ModelMoboUserInfo.getInstance().setUserActive(true);
          ModelMoboUserInfo.getInstance().syncDB();

          GuiManager2.getInstance().showLayer(new LoginLayer(getContext()));
        } else {
          String title = getResources().getString(R.string.error_dialog_title);
          String btnText = getResources().getString(R.string.error_dialog_button);
          MessageDialog messageDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title,
            msg.getMessage().getMessage(), btnText, this);
          messageDialog.tag = -1;
          messageDialog.show();
        }
        break;
      case 120:
        QuickRegistration afterLoginUserInfo;
        // A guest reply with code 500020 saves the current field text in preferences and keeps the
        // returned id and token. It blanks the phone and name and saves the account as inactive.
        // This path does not call clearUserInfo, so the model's other fields keep their values.
        if ("500020".equals(msg.getMessage().getCode())) {
          System.out.println("======================================");
          MoboSDK.getInstance().sendDimensionGA();
          Preference.getInstance().save("mobo_sdk_phone_number", phoneInput.getText().toString());
          afterLoginUserInfo = msg.getMessage().getDataObject(QuickRegistration.class);
          if (afterLoginUserInfo.getMoboId() != null && !"".equals(afterLoginUserInfo.getMoboId())) {
            ModelMoboUserInfo.getInstance().setUserId(afterLoginUserInfo.getMoboId());
          }
          if (afterLoginUserInfo.getAccessToken() != null && !"".equals(afterLoginUserInfo.getAccessToken())) {
            ModelMoboUserInfo.getInstance().setUserAccessToken(afterLoginUserInfo.getAccessToken());
          }
          ModelMoboUserInfo.getInstance().setUserPhoneNo("");
          ModelMoboUserInfo.getInstance().setUserFullName("");
          ModelMoboUserInfo.getInstance().setUserActive(false);
          ModelMoboUserInfo.getInstance().syncDB();
          GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));
        } else if ("500024".equals(msg.getMessage().getCode())) {
          // With code 500024 the three static fields are reset to null, then each is filled only
          // from a non-empty value. This keeps stale data from an earlier reply out of
          // onDialogResult, which reads them once the two-button dialog tagged 1 is answered.
          afterLoginUserInfo = msg.getMessage().getDataObject(QuickRegistration.class);
          userId = fullName = userPhone = null;
          if (afterLoginUserInfo.getFullname() != null && !afterLoginUserInfo.getFullname().isEmpty()) {
            fullName = afterLoginUserInfo.getFullname();
          }
          if (afterLoginUserInfo.getMoboId() != null && !afterLoginUserInfo.getMoboId().isEmpty()) {
            userId = afterLoginUserInfo.getMoboId();
          }
          if (afterLoginUserInfo.getPhone() != null && !afterLoginUserInfo.getPhone().isEmpty()) {
            userPhone = afterLoginUserInfo.getPhone();
          }
          String title = getResources().getString(R.string.error_dialog_title);
          String btnCancel = getResources().getString(R.string.error_dialog_button);
          String btnOk = getResources().getString(R.string.error_dialog_button_ok);
          MessageDialog messageDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title,
            msg.getMessage().getMessage(), btnCancel, btnOk, this);
          messageDialog.tag = 1;
          messageDialog.show();
        } else {
          String title = getResources().getString(R.string.error_dialog_title);
          String btnText = getResources().getString(R.string.error_dialog_button);
          MessageDialog messageDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title,
            msg.getMessage().getMessage(), btnText, this);
          messageDialog.tag = -1;
          messageDialog.show();
        }
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);

    // The fast-click check runs after super.onClick, so the base class still sees every click;
    // only this layer's handling is skipped for rapid repeats.
    isMultiClick = MoboUtil.isFastClick();
    if (isMultiClick) {
      return;
    } else {
      if (view.getId() == R.id.well_come_bt_clear_layout) {
        // With text present the button empties the field, and the text watcher then also runs.
        // With no text it opens or closes the history list, but only when the list has entries;
        // with no history the click does nothing.
        if (hasInput) {
          phoneInput.setText("");
          clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
          hasInput = false;
        } else {
          if (phoneHistory != null && phoneHistory.size() > 0) {
            if (phoneListLayout.getVisibility() == View.GONE) {
              phoneListLayout.setVisibility(View.VISIBLE);
              clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowup);
            } else {
              phoneListLayout.setVisibility(View.GONE);
              clearIcon.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
            }
          }
        }
      } else if (view.getId() == R.id.well_come_bt_next) {
        // Entering exactly this string, instead of a phone number, hides two layers and shows a
        // dialog with the device id, channel, device token, language and SDK version string.
        if (phoneInput.getText().toString().equals("123456789101112")) {
          // hidden 2 layer
          GuiManager2.getInstance().hideLayer();
          GuiManager2.getInstance().hideLayer();
          String mobosdkver = MoboSDK.getInstance().getActivity().getResources().getString(R.string.mobosdk_ver);
          String deviceInfo = "Device id : " + PhoneInformation.getInstance().getDeviceId() + "\n" + "Channel link : "
            + SdkRequestInfo.getInstance().getChannel() + "\n" + "Device token : "
            + PhoneInformation.getInstance().getDeviceToken() + "\n" + "Language : "
            + SdkProperties.getInstance(getContext()).getLang() + "\n" + "SDKVersion : " + mobosdkver;
          DeviceInfoDialog deviceInfoDialog = new DeviceInfoDialog(getContext(), deviceInfo);
          deviceInfoDialog.show();
        } else if (phoneInput.getText().toString().length() > 12 || phoneInput.getText().toString().length() < 10) {
          String title = getResources().getString(R.string.error_dialog_title);
          String text = getResources().getString(R.string.error_dialog_phone_invalid);
          String btnText = getResources().getString(R.string.error_dialog_button_repeat);
          MessageDialog messageDialog = new MessageDialog(MoboSDK.getInstance().getActivity(), title, text, btnText,
            this);
          messageDialog.tag = -1;
          messageDialog.show();
        } else {
          ApiClient.getInstance().registerQuickly(phoneInput.getText().toString(), new ResultListener<String>() {

            @Override
            public void onFail(String error) {
              logger.e(TAG, "Fail: " + error);
            }

            @Override
            public void onSuccess(String data) {
              GuiManager2.getInstance().getCurrentLayer()
                  .handleMessage(new ReturnMessage(100, Message.fromJson(data, Message.class)));
            }
          });
        }
      } else if (view.getId() == R.id.login_facebook_connect) {
        // Login errors are ignored. On success a Graph "me" request runs only if the active
        // session is open, and its callback acts only if that session is still active and a user
        // was returned. It then stores the Facebook token, name and id and calls
        // authorizeFacebook.
        FacebookLogin.login(MoboSDK.getInstance().getActivity(), new FacebookLogin.LoginCallback() {

          @Override
          public void onError(Exception e) {
          }

          @Override
          public void onSuccess(final Object o) {
            final Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
              Request req = Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                  if (session == Session.getActiveSession() && user != null) {
                    ModelMoboUserInfo.getInstance().setUserFbAccessToken(session.getAccessToken());
                    ModelMoboUserInfo.getInstance().setUserFbFullName(user.getName());
                    ModelMoboUserInfo.getInstance().setUserFbId(user.getId());
                    // The login result is cast to String and used as the token, so the callback
                    // must hand over a String or the cast throws.
                    authorizeFacebook((String) o);
                  }
                }
              });
              Request.executeBatchAsync(req);
            }
          }
        });
      } else if (view.getId() == R.id.login_now) {
        // Registers a guest account; the reply is logged and sent to the current layer as a
        // tag-120 message.
        ApiClient.getInstance().registerGuest(new ResultListener<String>() {

          @Override
          public void onFail(String error) {
            logger.e(TAG, "Register guest error: " + error);
          }

          @Override
          public void onSuccess(String data) {
            Log.d(TAG, "Result = " + data);
            GuiManager2.getInstance().getCurrentLayer()
                .handleMessage(new ReturnMessage(120, Message.fromJson(data, Message.class)));
          }
        });
      }
    }
  }
}
