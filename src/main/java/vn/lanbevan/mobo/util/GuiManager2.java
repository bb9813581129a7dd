/*
 * A lazily created singleton that drives the SDK's on-screen UI. One LayerDialog hosts whichever
 * LayerBase2 layer is current, together with a custom keyboard view, an emoticon pager and the
 * floating button that METouchService controls. The menu show methods cache their layers, refresh
 * them with initData and all pass through showLayer, which hides the keyboard, hides the button
 * once it has been shown, records the layer and shows the dialog. Keyboard actions come back
 * through responseListener as tagged messages that switch among the Keyboard layouts. The MoboSDK
 * activity must exist before the first getInstance call, and initServiceIntent must run before any
 * mebtn method, because those methods send mIntent.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.model.AuthorizeDevice;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.EmoticonFactory;
import vn.lanbevan.mobo.sdk.chat.adapter.EmoticonsAdapter;
import vn.lanbevan.mobo.sdk.chat.adapter.EmotionListener;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatAdminMobo;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatAssistantMobo;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeChat;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeMessage;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatLocationAndContactlistFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSetting;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingAddFriend;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatSettingGroup;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.view.LayerGameList;
import vn.lanbevan.mobo.view.PhoneInputLayer;
import vn.lanbevan.mobo.view.AccountSelectLayer;
import vn.lanbevan.mobo.view.uis.LayerDialog;
import vn.lanbevan.mobo.view.uis.MessageDialog;
import vn.lanbevan.mobo.view.uis.ViewCustomKeyboard;
import vn.lanbevan.mobo.view.LoginRouter;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class GuiManager2 {

  private static final String TAG = "GuiManager";
  private static GuiManager2 instance;
  /**
   * Holds the most recent dialog built by showDownloadDialog, showRetryDialog,
   * showForceUpdateDialog or showActionDialog; each call overwrites it, while showOkDialog keeps
   * its dialog in a local instead.
   */
  public static Dialog dialog;
  /**
   * Set true by showMebtn and never reset in this class; until it is true, showLayer does not ask
   * the service to hide the button.
   */
  private static boolean mebtnShown = false;
  public static boolean mebtnAllowed = false;
  public static boolean mebtnVisible = true;
  /**
   * Shared Intent for METouchService, built by initServiceIntent; every mebtn method overwrites
   * its "mebtn" extra before starting the service.
   */
  public static Intent mIntent = null;

  /**
   * Set by showLayer and setCurrentLayer; hideLayer and hideEmoticons call moveViewUp(-1) on it,
   * and showEmoticons assumes it is non-null.
   */
  private LayerBase2 currentLayer;
  private ViewCustomKeyboard keyboardView;
  private Animation slideInAnimation;

  /**
   * The five layouts are switched by object identity: toggleCaseKeyboard compares against
   * lowercaseKeyboard and toggleSymbolKeyboard against numberKeyboard, so replacing one of these
   * fields changes what those checks match.
   */
  private Keyboard defaultKeyboard;
  private Keyboard lowercaseKeyboard;
  private Keyboard uppercaseKeyboard;
  private Keyboard numberKeyboard;
  private Keyboard characterKeyboard;

  public LayerGameList settingLayer;
  /**
   * Cached menu layers, built on first show and reused afterwards; clearLayers sets them all back
   * to null so the next show builds them again.
   */
  private LayerMenuChatComposeMessage composeMessageLayer;
  private LayerMenuChatComposeChat composeChatLayer;
  private LayerMenuChatAdminMobo adminMenuLayer;
  private LayerMenuChatAssistantMobo assistantMenuLayer;
  LayerMenuChatLocationAndContactlistFriend locationLayer;
  LayerMenuChatSetting chatSettingLayer;
  LayerMenuChatSettingGroup groupSettingLayer;
  LayerMenuChatSettingAddFriend addFriendLayer;

  /**
   * Emoticon state filled in by initEmoticons; showEmoticons reads emoticonLayout and mActivity,
   * so initEmoticons has to have run before it.
   */
  EmoticonsAdapter emoticonsAdapter;

  List<Integer> emoticonIds;
  LinearLayout indicatorLayout;
  LinearLayout emoticonLayout;
  private EmotionListener emotionListener;


  /**
   * Created in the constructor before initKeyboards, because initKeyboards looks up the keyboard
   * view inside this dialog.
   */
  private LayerDialog keyboardDialog;

  Activity mActivity;
  ViewPager viewPager;

  // Logger.
  Logger logger = new Logger(MoboUtil.getSdkVersion());

  /**
   * Must run before hideMebtn, hideMebtnOnPause or showMebtn, since those call putExtras on
   * mIntent.
   */
  public static void initServiceIntent() {
    // Intent for the touch button service
    mIntent = new Intent(MoboSDK.getInstance().getActivity(),
        METouchService.class);
  }

  /**
   * Builds the instance on the first call; the constructor needs MoboSDK's activity to be set
   * already.
   */
  public static GuiManager2 getInstance() {
    if (instance == null) {
      instance = new GuiManager2();
    }
    return instance;
  }

  /**
   * This method converts dp unit to equivalent pixels, depending on device
   * density.
   */
  public static int dpToPx(Context context, float dp) {
    // The cast truncates: 12dp at density 2.0 gives 24 px, while 10dp at density 1.33 gives 13.3,
    // which becomes 13.
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }

  private GuiManager2() {
    keyboardDialog = new LayerDialog(MoboSDK.getInstance().getActivity());
    initKeyboards(MoboSDK.getInstance().getActivity());
  }

  // Action handler.
  private ResultListener<ReturnMessage> responseListener
      = new ResultListener<ReturnMessage>() {
    /**
     * Dispatches keyboard actions by their tag.
     */
    public void handleMessage(ReturnMessage message) {
      // Tags 4 to 7 hide the keyboard, toggle letter case, show numbers or toggle symbols; any
      // other tag is ignored.
      switch (message.getTag()) {
        case 4:
          hideLayer();
          break;
        case 5:
          toggleCaseKeyboard();
          break;
        case 6:
          showNumberKeyboard();
          break;
        case 7:
          toggleSymbolKeyboard();
          break;
      }
    }

    @Override
    public void onFail(String errorMessage) {
      // A failure is only logged, and the keyboard state stays as it was.
      logger.e(TAG, "Error: " + errorMessage);
    }

    @Override
    public void onSuccess(ReturnMessage result) {
      handleMessage(result);
    }

  };

  /**
   * Stored under "mobo_language", the key that getLanguage and initLanguageIfNeeded read back.
   */
  private void saveLanguage(int type) {
    PreferenceStore.getInstance()
        .saveInt("mobo_language", type);
  }

  private void initKeyboards(Activity context) {
    defaultKeyboard = new Keyboard(context, R.xml.sdk_mobo_keyboard);
    lowercaseKeyboard = new Keyboard(context, R.xml.sdk_mobo_keyboard_lowercase);
    uppercaseKeyboard = new Keyboard(context, R.xml.sdk_mobo_keyboard_uppercase);
    numberKeyboard = new Keyboard(context, R.xml.sdk_mobo_keyboard_number);
    characterKeyboard = new Keyboard(context, R.xml.sdk_mobo_keyboard_character);

    // The view starts on defaultKeyboard; toggleCaseKeyboard then moves from it to lowercase,
    // because the default is not the lowercase instance.
    keyboardView = (ViewCustomKeyboard) keyboardDialog.findViewById(R.id.keyboard_view);
    keyboardView.setKeyboard(defaultKeyboard);

    // listen for events
    keyboardView.setOnKeyboardActionListener(
        new KeyboardInputListener(keyboardDialog, responseListener));

    // load animations
    initAnimation(context);
  }

  private void initAnimation(Activity context) {
    // Loaded once and reused by setKeyboardLayout; the slide-out animations in hideLayer and
    // hideEmoticons are loaded fresh on each call.
    slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.sdk_mobo_slide_in_bottom);
  }

  public LayerBase2 getCurrentLayer() {
    return currentLayer;
  }

  /**
   * Passes the current layer through showLayer again, hiding the keyboard and button as usual; any
   * exception it throws is swallowed.
   */
  public void reshowCurrentLayer() {
    if (currentLayer != null) {
      try {
        showLayer(currentLayer);
      }
      catch (Exception e){

      }
    }
  }

  /**
   * Stops METouchService before dismissing the dialog, so the floating button goes away along with
   * it.
   */
  public void dismissKeyboardDialog() {
    if (keyboardDialog != null) {
      MoboSDK.getInstance().getActivity().stopService(new Intent(MoboSDK.getInstance().getActivity(),
          METouchService.class));
      keyboardDialog.dismiss();
    }
  }

  /**
   * Shows the button first, which also sets mebtnShown, then posts hide to the UI thread; unlike
   * dismiss, hide keeps the dialog so that showLayer can show it again.
   */
  public void hideKeyboardDialog() {
    showMebtn();
    if (keyboardDialog != null) {
      MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
        public void run() {
          keyboardDialog.hide();
        }
      });
    }
  }

  /**
   * Builds the layer on first use; on later calls initData refreshes the cached instance before it
   * is shown.
   */
  public void showComposeMessage() {
    if (composeMessageLayer == null) {
      composeMessageLayer = new LayerMenuChatComposeMessage(MoboSDK.getInstance().getActivity());
    } else {
      composeMessageLayer.initData();
    }
    showLayer(composeMessageLayer);
  }

  public void showComposeChat() {
    if (composeChatLayer == null) {
      composeChatLayer = new LayerMenuChatComposeChat(MoboSDK.getInstance().getActivity());
    } else {
      composeChatLayer.initData();
    }
    showLayer(composeChatLayer);
  }

  public void showAdminMenu() {
    if (adminMenuLayer == null) {
      adminMenuLayer = new LayerMenuChatAdminMobo(MoboSDK.getInstance().getActivity());
    } else {
      adminMenuLayer.initData();
    }
    showLayer(adminMenuLayer);
  }

  public void showAssistantMenu() {
    if (assistantMenuLayer == null) {
      assistantMenuLayer = new LayerMenuChatAssistantMobo(MoboSDK.getInstance().getActivity());
    } else {
      assistantMenuLayer.initData();
    }
    showLayer(assistantMenuLayer);
  }

  public void showChatSetting() {
    if (chatSettingLayer == null) {
      chatSettingLayer = new LayerMenuChatSetting(MoboSDK.getInstance().getActivity());
    } else {
      chatSettingLayer.initData();
    }
    showLayer(chatSettingLayer);
  }

  /**
   * Unlike the methods above, this one and showAddFriend call initData even right after creating
   * the layer.
   */
  public void showGroupSetting() {
    if (groupSettingLayer == null) {
      groupSettingLayer = new LayerMenuChatSettingGroup(MoboSDK.getInstance().getActivity());
    }
    groupSettingLayer.initData();
    showLayer(groupSettingLayer);
  }

  public void showAddFriend() {
    if (addFriendLayer == null) {
      addFriendLayer = new LayerMenuChatSettingAddFriend(MoboSDK.getInstance().getActivity());
    }
    addFriendLayer.initData();
    showLayer(addFriendLayer);
  }

  /**
   * Only the lowercase layout switches to uppercase; any other current layout, including default,
   * number or character, switches to lowercase.
   */
  public void toggleCaseKeyboard() {
    if (keyboardView.getKeyboard() == lowercaseKeyboard) {
      keyboardView.setKeyboard(uppercaseKeyboard);
    } else {
      keyboardView.setKeyboard(lowercaseKeyboard);
    }
  }

  /**
   * A new Keyboard instance replaces numberKeyboard on each call, and toggleSymbolKeyboard's
   * identity check then matches this new instance.
   */
  public void showNumberKeyboard() {
    numberKeyboard = new Keyboard(MoboSDK.getInstance().getActivity(),
        R.xml.sdk_mobo_keyboard_number);
    keyboardView.setKeyboard(numberKeyboard);
  }

  /**
   * Number goes to character; every other layout, including letters, goes to number.
   */
  public void toggleSymbolKeyboard() {
    if (keyboardView.getKeyboard() == numberKeyboard) {
      keyboardView.setKeyboard(characterKeyboard);
    } else {
      keyboardView.setKeyboard(numberKeyboard);
    }
  }

  /**
   * Hide layer and keyboard
   */
  public void hideLayer() {
    // Slides the keyboard out only while it is VISIBLE, but always asks the current layer to move
    // back with moveViewUp(-1), even when the keyboard was already hidden.
    if (keyboardView.getVisibility() == View.VISIBLE) {
      Animation slideOut = AnimationUtils.loadAnimation(MoboSDK.getInstance().getActivity(),
          R.anim.sdk_mobo_slide_out_bottom);
      keyboardView.hideWithAnimation(slideOut);
    }

    // getInstance returns this same singleton, so this reads the currentLayer field.
    LayerBase2 layer = GuiManager2.getInstance().getCurrentLayer();
    if (layer != null) {
      layer.moveViewUp(-1);
    }
  }

  /**
   * The dialog is built inside runOnUiThread, so this method can be called from any thread, for
   * example a network callback.
   */
  public void showNetworkError() {
    MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
      public void run() {
        Resources res = MoboSDK.getInstance().getActivity().getResources();
        String message = res.
            getString(R.string.error_dialog_network_fail);
        String title = res.getString(R.string.common_title_report);

        String btn = res.getString(R.string.common_title_ok);
        showOkDialog(message, title, btn);
      }
    });
  }

  public LayerDialog getKeyboardDialog() {
    return keyboardDialog;
  }

  public boolean canShowLayer() {
    // True only when all three flags are false, for example false while LayerBase2.showLayerFlag
    // is set.
    return !LayerBase2.showLayerFlag && !MoboUtil.isInitialized && !MoboUtil.isDebug;
  }

  /**
   * Updates the static METouchService.LAYOUT_MODE and sends the "hideMebtn" extra to the service;
   * hideMebtnOnPause differs only in the extra value it sends.
   */
  public void hideMebtn() {
    mebtnVisible = false;
    METouchService.LAYOUT_MODE = METouchService.STATE_HIDDEN;
    Bundle data = new Bundle();
    data.putString("mebtn", "hideMebtn");
    mIntent.putExtras(data);
    MoboSDK.getInstance().getActivity().startService(mIntent);
  }

  public void hideMebtnOnPause() {
    mebtnVisible = false;
    METouchService.LAYOUT_MODE = METouchService.STATE_HIDDEN;
    Bundle data = new Bundle();
    data.putString("mebtn", "hideMebtnonPause");
    mIntent.putExtras(data);
    MoboSDK.getInstance().getActivity().startService(mIntent);
  }

  /**
   * Unlike the hide methods, this checks for a null activity, but mIntent still has to be set by
   * initServiceIntent.
   */
  public void showMebtn() {
    mebtnShown = true;
    mebtnVisible = true;
    METouchService.LAYOUT_MODE = METouchService.STATE_VISIBLE;
    if (MoboSDK.getInstance().getActivity() != null) {
      Bundle data = new Bundle();
      data.putString("mebtn", "showMebtn");
      mIntent.putExtras(data);
      MoboSDK.getInstance().getActivity().startService(mIntent);
    }
  }

  /**
   * Wires the emoticon pager inside the keyboard dialog and adds one indicator dot per adapter
   * page, with the first dot in the selected drawable.
   */
  public void initEmoticons() {
    mActivity = MoboSDK.getInstance().getActivity();
    emoticonLayout = (LinearLayout) keyboardDialog.findViewById(R.id.emoticon_layout);
    viewPager = (ViewPager) keyboardDialog.findViewById(R.id.chat_footer_viewpager_emotion);
    emoticonIds = EmoticonFactory.getListEmotionsResId();
    emoticonsAdapter = new EmoticonsAdapter(mActivity, emoticonIds, viewPager,
        emoticonClickListener);
    viewPager.setAdapter(emoticonsAdapter);

    indicatorLayout = (LinearLayout) keyboardDialog.findViewById(R.id.chat_footer_layout_indicator);
    // Clearing first keeps repeated calls from adding a second set of dots.
    indicatorLayout.removeAllViews();

    // Each dot is 12dp square, converted through dpToPx, while the margins of 5 are raw pixels.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        dpToPx(mActivity, 12), dpToPx(mActivity, 12));
    params.setMargins(5, 0, 5, 0);
    for (int i = 0; i < emoticonsAdapter.getCount(); i++) {
      View iv = new View(mActivity);
      iv.setLayoutParams(params);
      iv.setBackgroundResource(i == 0 ? R.drawable.sdk_mobo_ico_chat_slider_down
          : R.drawable.sdk_mobo_ico_chat_slider_up);
      indicatorLayout.addView(iv);
    }
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int arg0) {
        // Marks only the dot whose index equals the selected page; the dots stay in step with the
        // pages because the loop above adds one per page.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
          indicatorLayout.getChildAt(i).setBackgroundResource(
              arg0 == i ? R.drawable.sdk_mobo_ico_chat_slider_down
                  : R.drawable.sdk_mobo_ico_chat_slider_up);
        }
      }
    });
    // The delete icon is forwarded to emotionListener only when one has been set through
    // setEmotionListener.
    keyboardDialog.findViewById(R.id.chat_footer_icon_delete).
        setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (emotionListener != null) {
          emotionListener.onDelClick();
        }
      }
    });
  }

  /**
   * Pushes the current layer up by 162dp to make room for the panel; at density 2.0 that is 324
   * px.
   */
  public void showEmoticons() {
    emoticonLayout.setVisibility(View.VISIBLE);
    getCurrentLayer().moveViewUp(dpToPx(mActivity, 162));
  }

  /**
   * Visibility is set to GONE before the slide-out starts, and the current layer is moved back
   * even when the panel was already hidden.
   */
  public void hideEmoticons() {
    if (emoticonLayout != null) {
      if (emoticonLayout.getVisibility() == View.VISIBLE) {
        Animation slideOut = AnimationUtils.loadAnimation(MoboSDK.getInstance().getActivity(),
            R.anim.sdk_mobo_slide_out_bottom);
        emoticonLayout.setVisibility(View.GONE);
        emoticonLayout.startAnimation(slideOut);
      }

    }

    LayerBase2 layer = GuiManager2.getInstance().getCurrentLayer();
    if (layer != null) {
      layer.moveViewUp(-1);
    }
  }

  /**
   * setLanguage treats 0 as Vietnamese and 1 as English.
   */
  public int getLanguage() {
    Integer currentLang = PreferenceStore.getInstance().
        getIntegerOrZero("mobo_language");
    // If the lookup still yields null, 0 is used. setLanguage maps 0 to "vi".
    if (currentLang == null) {
      currentLang = 0;
    }

    return currentLang;
  }

  /**
   * The show methods rebuild any layer that is null, so after this call each layer is created anew
   * on its next show; System.gc only requests a collection.
   */
  public void clearLayers() {
    settingLayer = null;
    composeMessageLayer = null;
    composeChatLayer = null;
    adminMenuLayer = null;
    assistantMenuLayer = null;
    locationLayer = null;
    chatSettingLayer = null;
    groupSettingLayer = null;
    addFriendLayer = null;

    System.gc();
  }

  /**
   * Returns true only when the stored value is -1, in which case a language is chosen and applied;
   * otherwise nothing changes.
   */
  public Boolean initLanguageIfNeeded() {
    Boolean result = false;

    Integer currentLang = PreferenceStore.getInstance().
        getInteger("mobo_language");
    if (currentLang == -1) {
      // get language from sdk properties
      String language = SdkProperties.getInstance(MoboSDK.getInstance().getActivity()).getLang();
      // Any value other than "vi", including null, maps to 1, which setLanguage treats as
      // English.
      int type = (!"vi".equals(language))?1:0;

      setLanguage(type);

      result = true;
    }

    return result;
  }

  /**
   * Full-screen, translucent and cancelable; the dialog is also kept in the static dialog field
   * and returned, so callers can dismiss it from their listeners.
   */
  public Dialog showDownloadDialog(View.OnClickListener onClickCloseListener,
                                   View.OnClickListener onClickDownloadListener) {

    Context mContext = MoboSDK.getInstance().getActivity();
    dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.sdk_mobo_dialog_home_download_mobo);
    dialog.setCancelable(true);
    ImageView close = (ImageView) dialog.findViewById(R.id.sdk_mobo_dialog_home_download_mobo_img_close);
    Button download = (Button) dialog.findViewById(R.id.sdk_mobo_dialog_home_download_mobo_btn_download);

    close.setOnClickListener(onClickCloseListener);
    download.setOnClickListener(onClickDownloadListener);
    dialog.show();

    return dialog;
  }

  /**
   * Each of the three text views gets its own listener; none of them closes the dialog here, so
   * that is left to the caller through the returned Dialog.
   */
  public Dialog showRetryDialog(View.OnClickListener onClickRetry, View.OnClickListener onClickDelete,
                                View.OnClickListener onClickDestroy) {

    Context mContext = MoboSDK.getInstance().getActivity();
    dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.sdk_mobo_dialog_chat_error_menu);
    dialog.setCancelable(true);
    TextView retry = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_retry);
    TextView delete = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_delete);
    TextView remove = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_destroy);

    retry.setOnClickListener(onClickRetry);
    delete.setOnClickListener(onClickDelete);
    remove.setOnClickListener(onClickDestroy);

    dialog.show();

    return dialog;

  }

  /**
   * Despite taking a single button listener, the dialog is still cancelable, so the back key can
   * close it without any callback running.
   */
  public Dialog showForceUpdateDialog(String title, String message, String button, View.OnClickListener mListener) {

    Activity mActivity = MoboSDK.getInstance().getActivity();
    dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.sdk_mobo_dialog_action_force_update);
    dialog.setCancelable(true);

    TextView tvTitle = (TextView) dialog.findViewById(R.id.tvMoboDialogTitleForeUpdate);
    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvDialogMessageForceUpdate);
    TextView btn1 = (TextView) dialog.findViewById(R.id.btnMoboDialog1ForceUpdate);

    tvTitle.setText(title);
    tvMessage.setText(message);
    btn1.setText(button);
    btn1.setOnClickListener(mListener);

    dialog.show();

    return dialog;
  }

  /**
   * button1 and mListener go to btnMoboDialog1, while button2 and mListener2 go to btnMoboDialog2.
   */
  public Dialog showActionDialog(String title, String msg, String button1, String button2,
                                 View.OnClickListener mListener, View.OnClickListener mListener2) {

    Activity mActivity = MoboSDK.getInstance().getActivity();
    dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.sdk_mobo_dialog_action);
    dialog.setCancelable(true);

    TextView tvTitle = (TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvDialogMessage);
    TextView btn2 = (TextView) dialog.findViewById(R.id.btnMoboDialog2);
    TextView btn1 = (TextView) dialog.findViewById(R.id.btnMoboDialog1);

    tvTitle.setText(title);
    tvMessage.setText(msg);
    btn1.setText(button1);
    btn2.setText(button2);

    btn1.setOnClickListener(mListener);
    btn2.setOnClickListener(mListener2);

    dialog.show();

    return dialog;
  }


  /**
   * Forwards the bounds to the keyboard dialog unchanged.
   */
  public void setKeyboardBounds(float left, float top, float right, float bottom) {
    keyboardDialog.setLayerBounds(left, top, right, bottom);
  }

  public void setEmotionListener(EmotionListener emotionListener) {
    this.emotionListener = emotionListener;
  }

  // Emoji Listener.
  View.OnClickListener emoticonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int position = (Integer) view.getTag();
      if (emotionListener != null) {
        String key = EmoticonFactory.EMOTIONS_SMILE[position];
        emotionListener.onClick(key, emoticonIds.get(position));
      }
    }
  };


  public void setCurrentLayer(LayerBase2 currentLayer) {
    this.currentLayer = currentLayer;
  }

  public void handleNoop(LoginRouter data) {
  }

  /**
   * Skipped only when debug is on and initialization has not happened; for example isDebug true
   * with isInitialized false does nothing. hideLayer runs before currentLayer is replaced, so the
   * outgoing layer is the one moved back.
   */
  public void showLayer(LayerBase2 layer) {
    if (!MoboUtil.isDebug || MoboUtil.isInitialized) {
      hideLayer();

      if (mebtnShown)
        hideMebtn();

      currentLayer = layer;
      keyboardDialog.setLayer(layer);
      keyboardDialog.show();
    }
  }

  /**
   * Uses its own local dialog, so the static dialog field is left untouched; the single button
   * only cancels the dialog.
   */
  public void showOkDialog(String message, String titleText, String btnText) {
    final Dialog dialog = new Dialog(MoboSDK.getInstance().getActivity(),
        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.sdk_mobo_dialog_ok);
    dialog.setCancelable(true);

    TextView title = (TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
    TextView messageText = (TextView) dialog.findViewById(R.id.tvDialogMessage);
    TextView btn = (TextView) dialog.findViewById(R.id.well_come_text_header);
    title.setText(titleText);
    messageText.setText(message);
    btn.setText(btnText);

    // Handle buttons here...
    btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    dialog.show();
  }

  /**
   * With no network it shows a retry dialog whose result calls this method again whatever the
   * resultCode, repeating until the network is back.
   */
  public void checkNetworkAndAuthorize(final boolean isRegisteredDevice) {
    if (MoboUtil.isNetworkAvailable(MoboSDK.getInstance().getActivity())) {
      authorizeDevice(isRegisteredDevice);
    } else {
      Activity mActivity = MoboSDK.getInstance().getActivity();
      Resources res = mActivity.getResources();
      String title = res.getString(R.string.common_title_report);
      String btn = res.getString(R.string.error_dialog_button_try_again);
      String message = res.getString(R.string.error_dialog_network_fail);
      MessageDialog messageDialog = new MessageDialog(MoboSDK.getInstance().getActivity(),
          title, message, btn,
          new MessageDialog.DialogListener() {
            @Override
            public void onDialogResult(MessageDialog dialog, int dialogId, int resultCode) {
              checkNetworkAndAuthorize(isRegisteredDevice);
            }
          });
      messageDialog.show();
    }
  }

  /**
   * A registered device goes through the API: a reply with code "500010" and data is parsed into
   * AuthorizeDevice entries, and a non-empty list opens AccountSelectLayer. An empty or unparsed
   * reply opens PhoneInputLayer, and so does an unregistered device straight away.
   */
  public void authorizeDevice(final boolean isRegisteredDevice) {
    final Activity activity = MoboSDK.getInstance().getActivity();

    if (isRegisteredDevice) {
      // Authorize this device.
      ApiClient.getInstance().authorizeDevice(new ResultListener<String>() {
        @Override
        public void onFail(String errorMessage) {
          logger.e(TAG, "Authorize device error: " + errorMessage);
          // On failure no layer is opened, and the keyboard and button are both hidden.
          hideLayer();
          hideMebtn();
        }

        @Override
        public void onSuccess(String result) {
          List<AuthorizeDevice> list = null;
          Message m = Message.fromJson(result, Message.class);
          if (m != null
              && "500010".equals(m.getCode())
              && m.getData() != null) {
            // The anonymous TypeToken subclass keeps the generic List<AuthorizeDevice> type so
            // that Gson can build the list.
            Type mType = new TypeToken<List<AuthorizeDevice>>() {
            }.getType();
            list = (List<AuthorizeDevice>) m.getDataObject(mType);
          }

          if (list != null && list.size() > 0) {
            showLayer(new AccountSelectLayer(activity, list));
          } else {
            showLayer(new PhoneInputLayer(activity));
          }
        }
      });
    } else {
      showLayer(new PhoneInputLayer(activity));
    }
  }

  /**
   * Builds the layer with argument 1 on the first call; an existing one has its chat view
   * refreshed only for tab 1. A tab of -1 opens GM support without going through showLayer, while
   * any other tab is selected and the layer shown.
   */
  public void showLayerByType(int currentTab) {
    if (settingLayer == null)
      settingLayer = new LayerGameList(MoboSDK.getInstance().getActivity(), 1);
    else if (currentTab == 1) {
      settingLayer.refreshChatView();
    }
    settingLayer.applyDisplayBounds();
    if (currentTab == -1) {
      settingLayer.openGmSupport();
    } else {
      settingLayer.setTab(currentTab);
      showLayer(settingLayer);
    }
  }

  public void showLocationList(int tabCode) {
    if (locationLayer == null) {
      locationLayer = new LayerMenuChatLocationAndContactlistFriend(
          MoboSDK.getInstance().getActivity(), tabCode);
    } else {
      locationLayer.initData();
    }
    showLayer(locationLayer);
  }

  /**
   * 0 selects a freshly built default layout and any other value a fresh lowercase one; the
   * keyboard slides in only when it is GONE.
   */
  public void setKeyboardLayout(int type) {
    if (type == 0) {
      defaultKeyboard = new Keyboard(MoboSDK.getInstance().getActivity(),
          R.xml.sdk_mobo_keyboard);

      keyboardView.setKeyboard(defaultKeyboard);
    } else {
      lowercaseKeyboard = new Keyboard(MoboSDK.getInstance().getActivity(),
          R.xml.sdk_mobo_keyboard_lowercase);

      keyboardView.setKeyboard(lowercaseKeyboard);
    }

    if (keyboardView.getVisibility() == View.GONE)
      keyboardView.showWithAnimation(slideInAnimation);
  }

  /**
   * 0 applies "vi" and 1 applies "en" to the device info, the request info and the activity's base
   * resources; any other value changes none of these but is still saved, and the steps after the
   * branches still run.
   */
  public void setLanguage(int type) {
    Bundle deviceInfo = PhoneInformation.getInstance().getDeviceInfo();
    if (type == 0) {
      deviceInfo.putString("lang", "vi");
      SdkRequestInfo.getInstance().setLanguage("vi");
      Configuration config = new Configuration();
      config.locale = new Locale("vi");
      MoboSDK.getInstance().getActivity().getBaseContext().getResources().updateConfiguration(config,
          MoboSDK.getInstance().getActivity().getBaseContext().getResources().
          getDisplayMetrics());
    } else if (type == 1) {
      deviceInfo.putString("lang", "en");
      SdkRequestInfo.getInstance().setLanguage("en");
      Configuration config = new Configuration();
      config.locale = new Locale("en");
      MoboSDK.getInstance().getActivity().getBaseContext().getResources().updateConfiguration(config,
          MoboSDK.getInstance().getActivity().getBaseContext().getResources().
          getDisplayMetrics());
    }
    // Saving here lets getLanguage and initLanguageIfNeeded see the choice later.
    saveLanguage(type);

    // Update new parameters to ApiClient.
    ApiClient.getInstance().setParams(deviceInfo);
    String userAccessToken = ModelMoboUserInfo.getInstance().getUserAccessToken();
    String openId = ModelMoboUserInfo.getInstance().getUserId();
    // Rebuilds the payment callback data from the user's current access token and id.
    MoboSDK.getInstance().setJsonForPaymentCallback(userAccessToken, openId);
    // Runs last so that every cached layer is rebuilt on its next show using the updated
    // resources.
    clearLayers();
  }

  /**
   * Passes the text to the keyboard dialog unchanged.
   */
  public void showKeyboardText(String message) {
    keyboardDialog.showText(message);
  }
}
