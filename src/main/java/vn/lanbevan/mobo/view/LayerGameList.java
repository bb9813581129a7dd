/*
 * Builds the SDK's main tabbed screen: a header, four tab buttons (game, chat, event, account) and
 * a content area that shows the chosen tab's view. The constructor inflates the layout and calls
 * initView, which binds views, badges and listeners and then runs updateTabSelection and
 * refreshContentView. Each later tab switch sets the static currentTab and repeats those two
 * calls. The chat badge and GM support views are static so static methods can update them on the
 * UI thread, and opening GM support finds a support user id, fetching the friend list if needed,
 * before it creates a group chat.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.lanbevan.mobo.model.AppFeatureToggles;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatMessageFroMeButton;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriendIdList;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeMessage;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.chatmenu.AccountLayerView;
import vn.lanbevan.mobo.view.chatmenu.GameListChatView;
import vn.lanbevan.mobo.view.chatmenu.GameListUnsupportView;
import vn.lanbevan.mobo.view.chatmenu.GameListView;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.view.LayerEvent;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

/**
 * Class use to create the main screen.
 */
public class LayerGameList extends LayerBase2 implements View.OnClickListener {

    private static String TAG = "LayerGameList";

    /**
     * Static, so every instance shares it and the last write wins. Values 0 to 3 select the game,
     * chat, event and account tabs in both updateTabSelection and refreshContentView. The
     * constructor that takes a tab also treats -1 as a request to open GM support directly.
     */
    public static int currentTab = 0;

    private TextView headerText;

    private RelativeLayout tabOneLayout;

    private RelativeLayout tabTwoLayout;

    private RelativeLayout tabThreeLayout;

    private RelativeLayout tabFourLayout;

    private ImageView tabIcon1;

    private ImageView tabIcon2;

    private ImageView tabIcon3;

    private ImageView tabIcon4;

    private TextView tabText1;

    private TextView tabText2;

    private TextView tabText3;

    private TextView tabText4;

    /**
     * Cached tab content views, built lazily by refreshContentView on the first visit so that
     * later switches reuse them. chatView and accountView can still be replaced on later visits.
     */
    private RelativeLayout gameView;

    private RelativeLayout chatView;

    private RelativeLayout eventView;

    private RelativeLayout accountView;

    private LinearLayout composeMessageLayout;

    private RelativeLayout refreshLayout;

    private ImageView refreshImage;

    private LinearLayout addFriendLayout;

    private RelativeLayout mainView;

    private RelativeLayout eventLayout;

    private ImageView btnClose;

    /**
     * The badge and GM support views are static so that the static refreshChatNotificationAsync
     * and setGmSupportCount can reach them. Each initView call rebinds them to the layout it has
     * just inflated, so they always point at the most recently built screen.
     */
    private static RelativeLayout messagesNotificationLayout;

    private static TextView messagesNotificationText;

    private static RelativeLayout gmSupportLayout;

    private static RelativeLayout gmSupportNotificationLayout;

    private static TextView gmSupportNotificationText;

    /**
     * List of the user ids for the group chat that GM support opens. It is recreated just before
     * each open, and getFriendIDList appends to it, so that list must already exist when the
     * friend-list callback runs.
     */
    private static List<String> supportUserIds;

    /**
     * Count sent in the broadcast when the model holds no unread-chat count.
     */
    private static String NON_UNREAD_MESSAGE = "0";

    /**
     * Set when the event tab builds its LayerEvent. The header's refresh, back and forward buttons
     * read these fields and do nothing while webView is null.
     */
    public static WebView webView;

    public static String webLink;

    private Context context;

    public LayerGameList(Context context) {
        super(context);

        // Kept because refreshContentView and the lazily built tab views need a Context after
        // construction.
        this.context = context;
        Log.d("new", "XYZ LayerGameList");
        currentTab = 0;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; addView attaches it to this layer. initView then looks up
        // every child view, so the inflate and addView must come first.
        parentView = inflater.inflate(R.layout.sdk_mobo_game_list, null);

        messagesNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
        messagesNotificationText = (TextView) findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);

        // initView binds the badge fields again after the layout is attached, so the lookups just
        // above are repeated there.
        addView(parentView);
        initView(context);

    }

    public LayerGameList(Context context, int tab) {
        super(context);

        this.context = context;
        Log.d("new", "XYZ LayerGameList");
        currentTab = tab;

        // Computes the keyboard bounds first, because the -1 branch may skip inflating this
        // layout.
        applyDisplayBounds();

        // -1 opens the GM support chat directly
        if (currentTab == -1) {
            // Without a network, the GM chat is not attempted; GuiManager2 shows another layer
            // instead. With a network, openGmSupport either builds the chat tab itself or goes
            // straight to the group chat without inflating this layout.
            if (MoboUtil.isNetworkAvailable(context)) {
                openGmSupport();
            } else {
                GuiManager2.getInstance().showLayerByType(1);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            parentView = inflater.inflate(R.layout.sdk_mobo_game_list, null);

            messagesNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
            messagesNotificationText = (TextView) findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);

            addView(parentView);
            initView(context);
        }

    }

    /**
     * Returns all four tab icons to their unselected drawables and all four labels to the default
     * color. updateTabSelection calls it before it highlights exactly one tab.
     */
    private void resetTabIcons() {
        tabIcon1.setImageResource(R.drawable.sdk_mobo_ico_tab_game_up);
        tabIcon2.setImageResource(R.drawable.sdk_mobo_ico_tab_chat_up);
        tabIcon3.setImageResource(R.drawable.sdk_mobo_ico_tab_event_up);
        tabIcon4.setImageResource(R.drawable.sdk_mobo_ico_tab_setting_up);
        tabText1.setTextColor(getResources().getColorStateList(R.color.c_black_1));
        tabText2.setTextColor(getResources().getColorStateList(R.color.c_black_1));
        tabText3.setTextColor(getResources().getColorStateList(R.color.c_black_1));
        tabText4.setTextColor(getResources().getColorStateList(R.color.c_black_1));
    }

    /**
     * Hides the compose, add-friend and GM support buttons in the header. This is used whenever
     * chat is off or the user is inactive.
     */
    private void hideChatViews() {
        composeMessageLayout.setVisibility(View.GONE);
        addFriendLayout.setVisibility(View.GONE);
        gmSupportLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the content for currentTab in mainView and sets the header title. Each tab's view is
     * created only when its field is null and then reused. The game, chat and event tabs each pick
     * a real view or GameListUnsupportView according to AppFeatureToggles. Any other value, such
     * as -1, shows GameListView under the generic header.
     */
    private void refreshContentView() {
        RelativeLayout newView = null;

        Boolean reloadTabData = false;

        switch (currentTab) {
            case 0:
                headerText.setText(context.getString(R.string.Game_tab_game));

                if (gameView == null) {
                    reloadTabData = true;
                    if (AppFeatureToggles.getInstance().isGame()) {
                        this.gameView = new GameListView(context);
                    } else {
                        this.gameView = new GameListUnsupportView(context, 0);    
                    }
                }

                newView = gameView;
                break;
            case 1:
                headerText.setText(context.getString(R.string.Game_tab_chat));

                if (this.chatView == null) {
                    reloadTabData = true;
                    if (AppFeatureToggles.getInstance().isChat()) {
                        Log.d("NEW", "new GameListChatView");
                        this.chatView = new GameListChatView(context);    
                    } else {
                        this.chatView = new GameListUnsupportView(context, 1);
                        hideChatViews();
                    }
                    
                }
                // On every visit to the chat tab, header controls are hidden when the user is
                // inactive or chat is off; otherwise refreshChatView runs. refreshChatView may
                // replace chatView (for example an unsupported view built earlier becomes a
                // GameListChatView once chat is enabled), so newView must be read after this call.
                if (!ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
                    hideChatViews();
                } else {
                    refreshChatView();
                }
                newView = chatView;
                break;
            case 2:
                headerText.setText(context.getString(R.string.Game_tab_event));
                if (eventView == null) {
                    reloadTabData = true;
                    if (AppFeatureToggles.getInstance().isEvent()) {
                        // The game data must be handed to MTSDK before LayerEvent is built from
                        // MTSDK.moboSDKData. eventListener drives the refresh icon animation while
                        // the page loads.
                        MTSDK.getInstance().setGameData(MoboSDK.getInfoGame());
                        LayerEvent layerEvent = new LayerEvent(context, MTSDK.moboSDKData, eventListener);
                        eventView = layerEvent;
                        // Saves the event page's WebView and link in the static fields that the
                        // header's browser buttons use.
                        webView = layerEvent.getWebview();
                        webLink = layerEvent.getLink();
                    } else {
                        eventView = new GameListUnsupportView(context, 2);
                    }
                }

                newView = eventView;
                break;
            case 3:
                headerText.setText(context.getString(R.string.Game_tab_account));

                if (accountView == null) {
                    reloadTabData = true;
                    accountView = new AccountLayerView(context);
                }
                // For an active user the account view is rebuilt on every visit, replacing the
                // cached one. Only inactive users reuse the first instance.
                if (ModelMoboUserInfo.getInstance().isUserActive()) {
                    accountView = new AccountLayerView(context);
                }
                newView = accountView;
                break;
            default:
                headerText.setText(context.getString(R.string.Game_header));

                if (gameView == null) {
                    reloadTabData = true;
                    this.gameView = new GameListView(context);
                }

                newView = gameView;
                break;
        }

        // Add the selected tab to the content.
        try {
            // Clears the previous tab's view so that mainView holds one child at a time. An
            // exception thrown while swapping is caught here and ignored.
            mainView.removeAllViews();
            mainView.addView(newView);
        } catch (Exception e) {
        }
    }

    /**
     * Resets every tab's background, icon and label, then highlights the tab in currentTab. Values
     * outside 0 to 3 leave all four tabs unselected.
     */
    private void updateTabSelection() {
        tabOneLayout.setBackgroundResource(R.color.c_black_3);
        tabTwoLayout.setBackgroundResource(R.color.c_black_3);
        tabThreeLayout.setBackgroundResource(R.color.c_black_3);
        tabFourLayout.setBackgroundResource(R.color.c_black_3);

        resetTabIcons();

        switch (currentTab) {
            case 0:
                tabIcon1.setImageResource(R.drawable.sdk_mobo_ico_tab_game_down);
                tabText1.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 1:
                tabIcon2.setImageResource(R.drawable.sdk_mobo_ico_tab_chat_down);
                tabText2.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 2:
                tabIcon3.setImageResource(R.drawable.sdk_mobo_ico_tab_event_down);
                tabText3.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 3:
                tabIcon4.setImageResource(R.drawable.sdk_mobo_ico_tab_setting_down);
                tabText4.setTextColor(Color.parseColor("#FF8000"));
                break;
        }

    }

    /**
     * Can be called from any thread, because the work is posted to the SDK activity's UI thread.
     * The unread badge is hidden for a null, empty or "0" count, an inactive user or chat turned
     * off. Otherwise a numeric count is shown and broadcast, for example "5" displays 5 and sends
     * number 5. A non-numeric count leaves the badge as it was.
     */
    public static void refreshChatNotificationAsync() {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String messagesNumber = ModelMoboChat.getInstance().getNumberOfChat();
                // Null until some instance has run initView, so the badge update is skipped until
                // then.
                if (messagesNotificationLayout != null) {
                    if (messagesNumber == null || messagesNumber.isEmpty() || ("0").equals(messagesNumber)
                            || !ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
                        messagesNotificationLayout.setVisibility(View.GONE);
                    } else {
                        if (ChatUtils.isStringNumeric(messagesNumber)) {
                            messagesNotificationLayout.setVisibility(View.VISIBLE);
                            messagesNotificationText.setText(messagesNumber);
                            updateNotifyMessage("", "empty", "NON_UNREAD", Integer.parseInt(messagesNumber));
                        }
                    }
                }

                if (!ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
                    gmSupportLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Clears the recent-chat and main-chat visibility flags and shows only the compose button
     * among the header controls. It then asks GuiManager2 to open the compose screen as not coming
     * from settings.
     */
    private void openComposeMessage() {
        ModelMoboChat.getInstance().setRecentChatVisible(false);
        ModelMoboChat.getInstance().setChatMainVisible(false);
        composeMessageLayout.setVisibility(View.VISIBLE);
        gmSupportLayout.setVisibility(View.GONE);
        addFriendLayout.setVisibility(View.GONE);

        LayerMenuChatComposeMessage.isFromSetting = false;
        GuiManager2.getInstance().showComposeMessage();
    }

    /**
     * Posted to the UI thread. A count of zero or less hides the GM badge and resets its text to
     * "0"; a positive count, such as 3, shows the badge with the text "3".
     */
    public static void setGmSupportCount(final int count) {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (count <= 0) {
                    gmSupportNotificationLayout.setVisibility(View.GONE);
                    gmSupportNotificationText.setText("0");
                } else {
                    gmSupportNotificationLayout.setVisibility(View.VISIBLE);
                    gmSupportNotificationText.setText(String.valueOf(count));
                }
            }
        });
    }

    /**
     * Asks GameApi for the friend id list, used when no support user id is cached yet. Success
     * parses a ServerResponse, RC4-decrypts its data with the chat private key, and parses the
     * result as ModelFriendIdList. Errors at any of these steps are logged and nothing further
     * happens.
     */
    private void getFriendIDList() {
        try {
            GameApi.getInstance().getFriendIdList(new ResultListener<String>() {

                @Override
                public void onFail(String error) {
                    Log.e(TAG, "getFriendIDList Error: " + error);

                }

                @Override
                public void onSuccess(final String message) {
                    try {
                        final String data = Message.GSON.fromJson(message, ServerResponse.class)
                                .getData();
                        // An empty payload ends the callback with no chat opened.
                        if (data == null || data.isEmpty()) {
                            return;
                        }

                        String responseStr = SecurityUtils.decryptRC4(ModelMoboChat.getInstance()
                                .getPrivateKey(), data);
                        Log.d(TAG, "getFriendIDList: " + responseStr);

                        ModelFriendIdList modelFriendIdList = Message.GSON.fromJson(responseStr,
                                ModelFriendIdList.class);

                        if (modelFriendIdList != null) {

                            // A response without a support user also ends here, before the friend
                            // ids are stored.
                            if (modelFriendIdList.getModelSupportUser() == null) {
                                return;
                            }

                            // Friend ids replace the stored list only when the array is non-empty,
                            // so an empty array keeps the previous ids.
                            if (modelFriendIdList.getFriends() != null
                                    && modelFriendIdList.getFriends().length > 0) {
                                ModelMoboChat.getInstance().setFriendIds(
                                        Arrays.asList(modelFriendIdList.getFriends()));
                            }

                            ModelMoboChat.getInstance().setModelSupportUser(
                                    modelFriendIdList.getModelSupportUser());
                            // supportUserIds must already be the list created by the caller
                            // (openGmSupport or the GM support click) before this line runs. The
                            // support user's id is added, and a group chat is created with it.
                            supportUserIds.add(modelFriendIdList.getModelSupportUser().getUserId());

                            SmartfoxService.createGroupChat(supportUserIds);
                            ModelMoboChat.getInstance().setChatMainVisible(false);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "getFriendIDList Error: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getFriendIDList Error: " + e.getMessage());
        }
    }

    /**
     * Binds every view of the freshly inflated layout and attaches the listeners. It also sets the
     * unread and GM badges from ModelMoboChat, shows the header controls that suit currentTab, and
     * ends by drawing the tab bar and content. Each constructor and each re-init path in
     * openGmSupport calls it after addView.
     */
    private void initView(Context context) {

        MoboUtil.hideWaitingDialog();

        // Marks the main chat screen as visible in the shared chat model. Opening a GM chat or the
        // compose screen clears this flag again.
        ModelMoboChat.getInstance().setChatMainVisible(true);

        eventLayout = (RelativeLayout) findViewById(R.id.layout_event);
        addFriendLayout = (LinearLayout) findViewById(R.id.sdk_mobo_header_menu_layout_compose_add_friend);
        addFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuiManager2.getInstance().showLocationList(0);

            }
        });

        // The event browser bar is shown only when the screen opens on the event tab; onClick
        // toggles it afterward.
        if (currentTab == 2) {
            eventLayout.setVisibility(View.VISIBLE);
        }

        headerText = (TextView) findViewById(R.id.well_come_text_header);

        mainView = (RelativeLayout) parentView.findViewById(R.id.main_view);

        composeMessageLayout = (LinearLayout) findViewById(R.id.sdk_mobo_header_menu_layout_compose_message);
        composeMessageLayout.setOnClickListener(this);
        // Broadcasts an unread count of 0 when the screen is built; the badge logic below then
        // shows the real count.
        updateNotifyMessage("", "empty", "NON_UNREAD", 0);

        gmSupportLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_header_rl_gm_support);

        messagesNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
        messagesNotificationText = (TextView) findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);

        String messagesNotification = ModelMoboChat.getInstance().getNumberOfChat();
        if (messagesNotification == null || messagesNotification.isEmpty()
                || ("0").equals(messagesNotification)
                || !ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
            messagesNotificationLayout.setVisibility(View.GONE);
        } else {
            if (ChatUtils.isStringNumeric(messagesNotification)) {
                messagesNotificationText.setText(messagesNotification);
                messagesNotificationLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
            gmSupportLayout.setVisibility(View.GONE);
        }

        gmSupportNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_gm_support_rl_messages_notification);
        gmSupportNotificationText = (TextView) findViewById(R.id.sdk_mobo_gm_support_tv_notify_messages);

        gmSupportLayout.setOnClickListener(this);
        String gmNumber = ModelMoboChat.getInstance().getNumberOfGMChat();
        // Only the exact string "0" hides the GM badge. Any other value is shown as the badge
        // text.
        if (("0").equals(gmNumber)) {
            gmSupportNotificationLayout.setVisibility(View.GONE);
            gmSupportNotificationText.setText("0");

        } else {
            gmSupportNotificationLayout.setVisibility(View.VISIBLE);
            gmSupportNotificationText.setText(gmNumber);
        }

        // Only the chat tab needs the compose and add-friend controls at startup.
        if (currentTab == 1) {
            setHeaderControlsChatVisible(true);
        }

        btnClose = (ImageView) parentView.findViewById(R.id.header_close_imageview);
        btnClose.setOnClickListener(this);

        tabOneLayout = (RelativeLayout) parentView.findViewById(R.id.tab_one);
        tabTwoLayout = (RelativeLayout) parentView.findViewById(R.id.tab_two);
        tabThreeLayout = (RelativeLayout) parentView.findViewById(R.id.tab_there);
        tabFourLayout = (RelativeLayout) parentView.findViewById(R.id.tab_four);

        tabIcon1 = (ImageView) parentView.findViewById(R.id.image_tab_1);
        tabIcon2 = (ImageView) parentView.findViewById(R.id.image_tab_2);
        tabIcon3 = (ImageView) parentView.findViewById(R.id.image_tab_3);
        tabIcon4 = (ImageView) parentView.findViewById(R.id.image_tab_4);

        tabText1 = (TextView) parentView.findViewById(R.id.text_1);
        tabText2 = (TextView) parentView.findViewById(R.id.text_2);
        tabText3 = (TextView) parentView.findViewById(R.id.text_3);
        tabText4 = (TextView) parentView.findViewById(R.id.text_4);

        tabOneLayout.setOnClickListener(this);
        tabTwoLayout.setOnClickListener(this);
        tabThreeLayout.setOnClickListener(this);
        tabFourLayout.setOnClickListener(this);

        RelativeLayout moveBackButton = (RelativeLayout) findViewById(R.id.bt_back);

        RelativeLayout moveForwardButton = (RelativeLayout) findViewById(R.id.bt_next);

        refreshLayout = (RelativeLayout) findViewById(R.id.img_refresh);

        refreshImage = (ImageView) findViewById(R.id.img_refresh_child);

        // The browser buttons act on the static event WebView. Refresh reloads the stored link,
        // and back and forward move only when the WebView history allows it.
        refreshLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                if (webView != null) {
                    webView.loadUrl(webLink);
                }
            }
        });
        moveBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        moveForwardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // Both calls read currentTab, and the content must be placed before fonts are applied.
        // applyFontToViews therefore runs last so it covers the views just added to mainView.
        updateTabSelection();
        refreshContentView();

        MoboUtil.applyFontToViews(parentView);
    }

    /**
     * Behavior depends on ChatUtils.getOrientation. With 0, the compose and add-friend buttons
     * follow isVisible. With 1, they are hidden together with GM support whatever isVisible says.
     * Any other value changes nothing.
     */
    private void setHeaderControlsChatVisible(boolean isVisible) {
        int orientation = ChatUtils.getOrientation();
        switch (orientation) {
            case 0:
                if (isVisible) {
                    composeMessageLayout.setVisibility(View.VISIBLE);
                    addFriendLayout.setVisibility(View.VISIBLE);
                } else {
                    composeMessageLayout.setVisibility(View.GONE);
                    addFriendLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                composeMessageLayout.setVisibility(View.GONE);
                addFriendLayout.setVisibility(View.GONE);
                gmSupportLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Broadcasts a JSON message on ChatUtils.chatReceiverAction through the SDK activity. The
     * NON_UNREAD type sends a fixed JSON string with the given number and returns early. For other
     * types with a user id, it builds a ModelChatMessageFroMeButton whose message is prefixed with
     * the friend's name (or full name if the name is empty) and whose number is the stored unread
     * count. Exceptions are caught and end the call silently.
     */
    private static void updateNotifyMessage(String userId, String message, String type, int number) {
        String jsonMessage = "";
        try {
            if ("NON_UNREAD".equals(type)) {
                jsonMessage = "{\"type\":\"NON_UNREAD\",\"name\":\"An\", \"message\":\"chat chat\", \"number\":"
                        + String.valueOf(number) + "}";
                Intent sendIntent = new Intent();
                sendIntent.setAction(ChatUtils.chatReceiverAction);
                sendIntent.putExtra("message", jsonMessage);
                MoboSDK.getInstance().getActivity().sendBroadcast(sendIntent);
                return;
            }

            // When the user id is null or empty, the broadcast below still goes out, with
            // jsonMessage left as the empty string.
            if (userId != null && !userId.isEmpty()) {
                ModelFriend modelFriend = ChatUtils.getFriendFromId(userId);

                ModelChatMessageFroMeButton modelChatMessageFroMeButton = new ModelChatMessageFroMeButton();

                message = "<font color='#FF8000'>"
                        + (modelFriend.getName() != null && !modelFriend.getName().isEmpty() ? modelFriend.getName() : modelFriend.getFullName())
                        + ": </font>"
                        + message;

                modelChatMessageFroMeButton.setMessage(message);
                String messagesNotification = ModelMoboChat.getInstance().getNumberOfChat();
                if (messagesNotification != null && !messagesNotification.isEmpty()) {
                    modelChatMessageFroMeButton.setNumber(messagesNotification);
                } else {
                    modelChatMessageFroMeButton.setNumber(NON_UNREAD_MESSAGE);
                }
                modelChatMessageFroMeButton.setType(type);
                jsonMessage = Message.GSON.toJson(modelChatMessageFroMeButton);
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(ChatUtils.chatReceiverAction);
            sendIntent.putExtra("message", jsonMessage);

            MoboSDK.getInstance().getActivity().sendBroadcast(sendIntent);

        } catch (Exception e) {
        }
    }

    /**
     * Marks the main chat screen visible, updates the unread badge and hides GM support when the
     * user is inactive or chat is off. When chat is on, it makes sure chatView is a
     * GameListChatView, replacing any other view, and reloads its data with initData.
     * refreshContentView reads chatView after this call, so any replacement is what gets shown.
     */
    public void refreshChatView() {

        ModelMoboChat.getInstance().setChatMainVisible(true);
        String messagesNotification = ModelMoboChat.getInstance().getNumberOfChat();
        if (messagesNotification == null || messagesNotification.isEmpty()
                || ("0").equals(messagesNotification)
                || !ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
            messagesNotificationLayout.setVisibility(View.GONE);
        } else {
            if (ChatUtils.isStringNumeric(messagesNotification)) {
                messagesNotificationText.setText(messagesNotification);
                messagesNotificationLayout.setVisibility(View.VISIBLE);
            }
        }


        if (!ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
            gmSupportLayout.setVisibility(View.GONE);
        }

	// The cast in this branch is valid because chatView has just been made a GameListChatView if
	// it was anything else.
	if (AppFeatureToggles.getInstance().isChat()) {
    		setHeaderControlsChatVisible(true);
    		if (!(chatView instanceof GameListChatView)) {
    			this.chatView = new GameListChatView(context);
    		}
    		((GameListChatView) chatView).initData();    
	} else {
        	this.chatView = new GameListUnsupportView(context, 1);
        	hideChatViews();
	}
        

        // Runs after setHeaderControlsChatVisible(true) above so that an inactive user ends with
        // the header chat controls hidden.
        if (!ModelMoboUserInfo.getInstance().isUserActive() || !AppFeatureToggles.getInstance().isChat()) {
            hideChatViews();
        }

    }

    /**
     * For an inactive user, or when chat is off, it builds the screen on the chat tab instead of
     * opening a chat. Otherwise it clears the GM unread count, refreshes the badges and opens a
     * group chat with the support user. If no support user id is cached, getFriendIDList fetches
     * one first.
     */
    public void openGmSupport() {

        if (!ModelMoboUserInfo.getInstance().isUserActive()) {
            currentTab = 1;

            // Re init view
            LayoutInflater inflater = LayoutInflater.from(context);
            parentView = inflater.inflate(R.layout.sdk_mobo_game_list, null);

            messagesNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
            messagesNotificationText = (TextView) findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);

            addView(parentView);
            initView(context);
            return;
        }

        if (AppFeatureToggles.getInstance().isChat()) {
            ModelMoboChat.getInstance().updateNumberOfGMChat("0");
            refreshChatNotificationAsync();

            // A fresh list is made on every open so the ids of earlier support chats do not build
            // up. getFriendIDList relies on this list existing.
            supportUserIds = new ArrayList<String>();
            String userId = ModelMoboChat.getInstance().getModelSupportUser().getUserId();

            if (userId == null || userId.isEmpty()) {
                this.getFriendIDList();
            } else {
                supportUserIds.add(userId);

                SmartfoxService.createGroupChat(supportUserIds);
                ModelMoboChat.getInstance().setChatMainVisible(false);
            }
        } else {
            currentTab = 1;

            // Re init view
            LayoutInflater inflater = LayoutInflater.from(context);
            parentView = inflater.inflate(R.layout.sdk_mobo_game_list, null);

            messagesNotificationLayout = (RelativeLayout) findViewById(R.id.sdk_mobo_tab_chat_rl_messages_notification);
            messagesNotificationText = (TextView) findViewById(R.id.sdk_mobo_tab_chat_tv_notify_messages);

            addView(parentView);
            initView(context);

        }

    }

    /**
     * Only acts on the game tab. It rebuilds the game view even when one is cached, choosing the
     * real or unsupported view from the current toggle, and puts it in mainView.
     */
    public void resetGameView() {
        RelativeLayout newView = null;

        if (currentTab == 0) {
            headerText.setText(context.getString(R.string.Game_tab_game));
            if (AppFeatureToggles.getInstance().isGame()) {
                this.gameView = new GameListView(context);
            } else {
                this.gameView = new GameListUnsupportView(context, 0);    
            }
            newView = gameView;
            mainView.removeAllViews();
            mainView.addView(newView);
        }
    }

    /**
     * The keyboard bounds are a box of 90% of the screen, centered. Example: on 1080x1920, width =
     * 972 and height = 1728, so left = 540 - 486 = 54 and top = 960 - 864 = 96.
     */
    public void applyDisplayBounds() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = MoboSDK.getInstance().getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.9);

        int left = (metrics.widthPixels / 2) - (width / 2);
        int top = (metrics.heightPixels / 2) - (height / 2);

        GuiManager2.getInstance().setKeyboardBounds(left, top, width, height);
    }

    /**
     * Lets outside callers switch tabs. currentTab must be set before the redraw, because both
     * methods read it.
     */
    public void setTab(int value) {
        currentTab = value;
        updateTabSelection();
        refreshContentView();
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the event browser bar and the chat header controls, then the
        // branches below show what the chosen tab needs. super.onClick runs before the tab
        // handling.
        eventLayout.setVisibility(View.GONE);
        setHeaderControlsChatVisible(false);

        super.onClick(v);

        if (v == tabOneLayout) {
            setHeaderControlsChatVisible(false);
            currentTab = 0;

            updateTabSelection();
            refreshContentView();
        } else if (v == tabTwoLayout) {
            setHeaderControlsChatVisible(true);

            currentTab = 1;

            updateTabSelection();
            refreshContentView();

        } else if (v == tabThreeLayout) {
            eventLayout.setVisibility(View.VISIBLE);
            setHeaderControlsChatVisible(false);

            currentTab = 2;

            updateTabSelection();
            refreshContentView();
        } else if (v == tabFourLayout) {
            setHeaderControlsChatVisible(false);

            currentTab = 3;

            updateTabSelection();
            refreshContentView();

        } else if (v == composeMessageLayout) {
            openComposeMessage();
        } else if (v == gmSupportLayout) {
            setHeaderControlsChatVisible(true);
            ModelMoboChat.getInstance().updateNumberOfGMChat("0");
            refreshChatNotificationAsync();

            supportUserIds = new ArrayList<String>();
            String userId = ModelMoboChat.getInstance().getModelSupportUser().getUserId();

            if (userId == null || userId.isEmpty()) {
                this.getFriendIDList();
            } else {
                supportUserIds.add(userId);

                SmartfoxService.createGroupChat(supportUserIds);
                ModelMoboChat.getInstance().setChatMainVisible(false);
            }

        } else if (v == btnClose) {
            ModelMoboChat.getInstance().setChatVisible(false);
            ModelMoboChat.getInstance().setRecentChatVisible(false);
            ModelMoboChat.getInstance().setChatMainVisible(false);

            closeButtonPressed();
        }

    }

    /**
     * Receives loading events from LayerEvent. "start" loads the rotate animation and shows the
     * active refresh icon. "finish" stops the animation and restores the normal icon. Other
     * messages and failures are ignored.
     */
    private ResultListener<String> eventListener = new ResultListener<String>() {

        @Override
        public void onFail(final String error) {
        }

        @Override
        public void onSuccess(final String message) {
            if (("start").equals(message)) {

                Animation anim = AnimationUtils.loadAnimation(MoboSDK.getInstance().getActivity(),
                        R.anim.sdk_mobo_rotate_event_layout_reload_button);

                refreshImage.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh_active);
                refreshImage.startAnimation(anim);
            } else if (("finish").equals(message)) {

                refreshImage.clearAnimation();
                refreshImage.setImageResource(R.drawable.sdk_mobo_ico_header_browser_refresh);
            }
        }

    };

}
