/*
 * Android chat screen layer that shows one conversation, personal, group or game-support, and lets
 * the user type and send messages in it. Callers set the public static fields (strGroupID,
 * strToName, strAvatar, strGroupName) before constructing the layer or calling initData, and the
 * views and message lists are also kept in static fields. That lets other code reach the screen
 * through the static entry points updateChatReceiver, updateSentStatus, updateConnectionStatus and
 * updateScreen, each of which posts its work to the UI thread. Reloading the history goes through
 * mHandler's UPDATE_CHAT case: the support conversation is fetched from the server with
 * loadSupportMessage, and every other conversation is read from DatabaseService. Sending stores
 * and shows the message first in saveDBAndUpdateLayout, then hands it to SmartfoxService on a
 * background thread.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatIM;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatContent;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.model.ModelSupportMessage;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.utils.PullListView;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.view.LayerGameList;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

/**
 * Each construction reassigns the static view fields in initControls, so the static methods act on
 * the views of the most recently built instance.
 */
public class LayerMenuChatComposeChat extends LayerBase2 implements View.OnClickListener, View.OnTouchListener, PullListView.IPullListViewListener {
	private static final String TAG = "MenuChatComposeChat";
	private static LinearLayout llHeaderClose, llHeaderBack;
	private RelativeLayout llHeaderSetting;
	private static LinearLayout llHeaderHomeAdminGroup;
	private static TextView tvHeaderTitle;
	private EditText etInput;
	private TextWatcher inputWatcher;
	private ImageView ivEmoticons;
	private Button btnSend;
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;
	private static LinearLayout llNoMessage;
	private DBModelGroupMember groupMember;
	private static PullListView lvChatContent;
	/**
	 * Group id built from the current user's id and the support user's id; whenever strGroupID
	 * equals it, the screen works in support mode, where history comes from the server instead of
	 * the local DB.
	 */
	private static String strSupportGroupId;
	
	private String strChatMessage;
	/**
	 * listChatMessages holds the raw rows of the open conversation; for group chats listGroupChat
	 * holds what is actually displayed, which is those rows plus inserted sender-name rows of type
	 * 2.
	 */
	public static List<DBModelChatMessage> listChatMessages, listGroupChat;
	private static AdapterMenuChatIM adapterMenuChatIM;
	private static Handler mLoadingHandler;
	/**
	 * Offset for the next pull-to-refresh DB page: set to 20 in initVariables and raised by 20
	 * after each full page in onRefresh.
	 */
	private static int nNumberOfLoadingItem;
	/**
	 * Timestamp of the message being sent, used as its id and cid; saveDBAndUpdateLayout sets it
	 * in onPreExecute, before doInBackground reads it for the Smartfox send.
	 */
	private static long lCurrentTime;
	/**
	 * Per group id, the id of the sender whose name row was inserted last; an empty string means
	 * the user's own message came last.
	 */
	private static HashMap<String, String> mapNameChat;
	
	public static String strCreateMessage = "", strToName = "", strAvatar = "", strGroupID = "", strGroupName = "";
	
	private static int nSelectionPosition = 20;
	private static final int UPDATE_CHAT = 1;
	/**
	 * Set from the result of ChatUtils.checkIsGroup: 1 selects the group list and name rows, while
	 * goToSetting treats 0 as a personal chat and any other value as a group; it starts at -1 and
	 * keeps its last value between screens.
	 */
	public static int isGroup = -1;
	
	public LayerMenuChatComposeChat(Context context) {
		super(context);
		Log.d("NEW", "LayerMenuChatComposeChat");
		// Marks the chat as visible in the shared model; the back and settings handlers in onClick
		// clear this flag again.
		ModelMoboChat.getInstance().setChatVisible(true);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_compose_chat, null);
		addView(parentView);
		// The steps run in a fixed order: initControls finds the views, initVariables fills
		// groupMember, strSupportGroupId and isGroup, and only then can initControlsActions read
		// them.
		initParentView(parentView);
		initControls();
		initVariables();
		initControlsActions();
		initTextSendMessageSettings();
		// The history is not loaded here; UPDATE_CHAT is queued on the main looper, so mHandler
		// loads it after the constructor has returned.
		Message msg = new Message();
		msg.what = UPDATE_CHAT;
		mHandler.sendMessage(msg);
		
		// Chat process
		lvChatContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The offset of one maps list positions to message indexes, so position 0 becomes
				// -1 and is rejected by the bounds check below.
				int pos = position - 1;
				List<DBModelChatMessage> messages = null;
				if (isGroup == 1) {
					messages = listGroupChat;
				} else {
					messages = listChatMessages;
				}
				if (messages == null || pos >= messages.size() || pos < 0) {
					// The position is not valid
				}
				else {
					Log.d(TAG, "Chat - click message item position: " + String.valueOf(position));
					DBModelChatMessage modelChat = messages.get(pos);
					// Tapping a message of type 6 starts the app download; other message types do
					// nothing on click.
					if (modelChat != null && modelChat.getType() == 6) {
						ChatUtils.downloadMoboApp();
					}
				}
			}
		});
	}
	
	// Update connection status on main UI thread
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				updateConnectionStatus(ChatConstant.CONNECTION_LOST);
				break;
			
			case ChatConstant.CONNECTION_DONE:
				updateConnectionStatus(ChatConstant.CONNECTION_DONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
					}
				}, 2000);
				break;
				
			case ChatConstant.CONNECTION_DOING:
				updateConnectionStatus(ChatConstant.CONNECTION_DOING);
				break;
				
			case ChatConstant.CONNECTION_CLOSE:
				updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
				break;
			}
		} catch (Exception ex) {
			// Just ignore this exception
		}
	}
	
	/**
	 * Copies the group id, the avatar and the shown header title into the static fields of the
	 * chosen settings layer before showing that layer; it does nothing while strGroupID is null or
	 * empty.
	 */
	private void goToSetting() {
		if (strGroupID != null && !strGroupID.isEmpty()) {
			if (isGroup == 0) {
				// Move to the personal chat settings
				LayerMenuChatSetting.strGroupID = strGroupID;
				LayerMenuChatSetting.strAvatar = strAvatar;
				LayerMenuChatSetting.strName = tvHeaderTitle.getText().toString();
				GuiManager2.getInstance().showChatSetting();
			} else {
				// Move to group chat settings
				LayerMenuChatSettingGroup.strGroupID = strGroupID;
				LayerMenuChatSettingGroup.strAvatar = strAvatar;
				LayerMenuChatSettingGroup.strName = tvHeaderTitle.getText().toString();
				GuiManager2.getInstance().showGroupSetting();
			}
		}
	}
	
	/**
	 * The null checks let this static method run even before any instance has found its views.
	 */
	private static void hideNoMessageLayout() {
		if (lvChatContent != null && llNoMessage != null) {
			lvChatContent.setVisibility(View.VISIBLE);
			llNoMessage.setVisibility(View.GONE);
		}
	}
	
	private void initControls() {
		llHeaderClose = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		llHeaderHomeAdminGroup = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_home_admin_group);
		llHeaderSetting = (RelativeLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_setting);
		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		llNoMessage = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_chat_rl_nomsg);
		lvChatContent = (PullListView) parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_chat_lv_content);
		etInput = (EditText) parentView.findViewById(R.id.sdk_mobo_footer_menu_chat_compose_et_input);
		btnSend = (Button) parentView.findViewById(R.id.sdk_mobo_footer_menu_chat_compose_btn_submit);
		ivEmoticons = (ImageView) parentView.findViewById(R.id.sdk_mobo_footer_menu_chat_compose_iv_emoticon);
		
		// These two lookups go through the layer itself rather than parentView; they still find
		// the views because parentView was added as a child in the constructor.
		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}
	
	private void initControlsActions() {
		llHeaderClose.setOnClickListener(this);
		llHeaderBack.setOnClickListener(this);
		llHeaderSetting.setOnClickListener(this);
		llHeaderHomeAdminGroup.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		ivEmoticons.setOnClickListener(this);
		
		llNoMessage.setOnTouchListener(this);
		lvChatContent.setOnTouchListener(this);
		
		lvChatContent.setPullListViewListener(this);
		
		// Names longer than 25 characters are cut to their first 25 characters plus "...", so a
		// 30-character name is shown as 28 characters. Only a shorter name is checked against the
		// support group, which then gets the support title instead of the name.
		if (strToName.length() > 25) {
			String name = strToName.substring(0, 25) + "...";
			tvHeaderTitle.setText(name);
		} else {
			if (strSupportGroupId.equals(strGroupID)) {
				tvHeaderTitle.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_gm_support_title));
			} else {
				tvHeaderTitle.setText(strToName);
			}
		}
		
		btnSend.setText(MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_message_chat_send));
		
		// Pull-to-refresh is turned off when fewer rows than one page are loaded. Right after
		// initVariables both lists are new and empty, so size 0 < 20 turns it off here, and the
		// later UPDATE_CHAT load turns it on again once 20 or more rows are present.
		if (isGroup == 1) {
			if (listGroupChat != null && listGroupChat.size() < nNumberOfLoadingItem) {
				lvChatContent.setPullRefreshEnable(false);
			}
		} else {
			if (listChatMessages != null && listChatMessages.size() < nNumberOfLoadingItem) {
				lvChatContent.setPullRefreshEnable(false);
			}
		}
		
		llHeaderSetting.setVisibility(View.VISIBLE);
		if (isGroup == 1) {
			// Group type 1 is treated as an admin group: it shows the home button, which opens the
			// download dialog, and hides the settings button.
			if (groupMember.getGroupType() == 1) {
				// Show admin group
				llHeaderHomeAdminGroup.setVisibility(View.VISIBLE);
				llHeaderSetting.setVisibility(View.INVISIBLE);
			} else {
				// Show user group
				llHeaderHomeAdminGroup.setVisibility(View.GONE);
				llHeaderSetting.setVisibility(View.VISIBLE);
			}
			llHeaderBack.setVisibility(View.VISIBLE);
		} else {
			// Hide the setting button if it is support for first initialization
			if (strGroupID.equals(ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId()))) {
				llHeaderSetting.setVisibility(View.INVISIBLE);
				llHeaderBack.setVisibility(View.INVISIBLE);
			} else {
				llHeaderSetting.setVisibility(View.VISIBLE);
				llHeaderBack.setVisibility(View.VISIBLE);
			}
		}
		
		checkConnectionStatus();
	}
	
	/**
	 * Gives the keyboard dialog the centred area covering 90% of the screen in each direction. On
	 * a 1080x1920 display that gives width 972 and height 1728, with x = 540 - 486 = 54 and y =
	 * 960 - 864 = 96.
	 */
	private void initParentView(View parentView) {
		MoboUtil.applyFontToViews(parentView);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        int width = (int)(displayMetrics.widthPixels*0.9);
        int height = (int)(displayMetrics.heightPixels*0.9);
  
        int x = (displayMetrics.widthPixels/2)-(width/2);
        int y = (displayMetrics.heightPixels/2)-(height/2);
        
        GuiManager2.getInstance().setKeyboardBounds(x, y, width, height);
	}
	
	private void initScreen() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.what = UPDATE_CHAT;
				mHandler.sendMessage(msg);
			}
		}.execute();
	}

	
	private void initTextSendMessageSettings() {
		// Removes the previous watcher first, so that repeated calls from initData do not stack
		// several watchers on the same field.
		if (inputWatcher != null) {
			etInput.removeTextChangedListener(inputWatcher);
		}
		etInput.addTextChangedListener(inputWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Send is enabled only when the text has something other than whitespace, so "   "
				// disables it and " hi " enables it; the state changes only after an edit.
				if (s != null && s.toString().trim().length() > 0) {
					btnSend.setEnabled(true);
				} else {
					btnSend.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
		
		etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the text field closes the emoticon panel, so the panel and the soft
				// keyboard are not shown together.
				if (hasFocus) {
					if (ChatUtils.isEmoticonDisplayed) {
						GuiManager2.getInstance().hideEmoticons();
						ChatUtils.isEmoticonDisplayed = false;
					}
				}
			}
		});
	}
	
	/**
	 * Runs from both the constructor and initData, so each call replaces the loading Handler,
	 * resets the page offset to 20 and starts with new empty lists.
	 */
	private void initVariables() {
		mLoadingHandler = new Handler();
		nNumberOfLoadingItem = 20;
		// groupMember is read again on every call; initControlsActions and initData call
		// getGroupType on it whenever isGroup is 1.
		groupMember = DatabaseService.getGroupMemberByGroupId(strGroupID);
		listGroupChat = new ArrayList<DBModelChatMessage>();
		listChatMessages = new ArrayList<DBModelChatMessage>();
		strSupportGroupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId());
		// isGroup changes only in onSuccess. On failure it keeps its previous value and the
		// waiting dialog is hidden.
		ChatUtils.checkIsGroup(strGroupID, new ResultListener<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				isGroup = result;
			}

			@Override
			public void onFail(String error) {
				MoboUtil.hideWaitingDialog();
			}
		});
		
		if (ChatUtils.isEmoticonDisplayed) {
			GuiManager2.getInstance().hideEmoticons();
		}
	}
	
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	private static void loadGMMessageOffline() throws Exception {
		DBModelChatMessage latestChatMessage = DatabaseService.getLastChatMessage(strGroupID);
		GameApi.getInstance().getSupportMessagesOffline(latestChatMessage.getId(), new ResultListener<String>() {
			@Override
			public void onSuccess(String data) {
				try {
					ServerResponse response = vn.lanbevan.sdk.lib.Message.GSON.fromJson(data, ServerResponse.class);
					data = response.getData();
					if (data == null || data.isEmpty()) {
						// Refresh UI
						DBModelChatMessage latestChatMessage = DatabaseService.getLastChatMessage(strGroupID);
						adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, latestChatMessage);
						lvChatContent.setAdapter(adapterMenuChatIM);
					} else {
						String decryptData = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
						Log.d(TAG, "getSupportMessagesOffline: " + decryptData);
						// Convert JSON data to array
						Type listType = new TypeToken<List<ModelSupportMessage>>(){}.getType();
						List<ModelSupportMessage> listMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptData, listType);
						List<DBModelChatMessage> tempListMessage = new ArrayList<DBModelChatMessage>();
						if (listMessage != null) {
							for (ModelSupportMessage model : listMessage) {
								// Create content data
								ModelChatContent contentModel = vn.lanbevan.sdk.lib.Message.GSON.fromJson(model.getContent(), ModelChatContent.class);
								String message = URLDecoder.decode(contentModel.getMessage(), "UTF-8");
								DBModelChatMessage chat = new DBModelChatMessage(contentModel.getTime(), message, model.getUserId(), contentModel.getRoomId(),
										ChatUtils.timeConvert(contentModel.getTime()), ChatUtils.dateConvert(contentModel.getTime()), 0,
										contentModel.getChatId(), model.getUserId().equals(ModelMoboUserInfo.getInstance().getUserId()) ? 0 : 1, 1);
								if (message.equals("<server_notify>issue done")) {
									chat.setType(7);
								}
								// Store the message into DB
								DatabaseService.addOrUpdateChatMessage(chat);
								tempListMessage.add(chat);
							}
							listChatMessages.addAll(tempListMessage);
						}
						// Refresh UI
						DBModelChatMessage latestChatMessageTemp = DatabaseService.getLastChatMessage(strGroupID);
						adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, latestChatMessageTemp);
						lvChatContent.setAdapter(adapterMenuChatIM);
					}
				} catch (Exception e) {
					Log.e(TAG, "Get support messages error: " + e.getMessage());
				}
			}

			@Override
			public void onFail(String error) {
				
			}
		});
	}
	
	/**
	 * Requests support history, passing the current time. The response is a ServerResponse whose
	 * data field is RC4-encrypted with the chat private key. Once decrypted it is a JSON list of
	 * ModelSupportMessage, and each item's content is itself JSON of ModelChatContent with a
	 * URL-encoded UTF-8 text.
	 */
	private static void loadSupportMessage() {
		try {
			GameApi.getInstance().getSupportMessages(System.currentTimeMillis(), new ResultListener<String>() {
				@Override
				public void onSuccess(String data) {
					// The waiting dialog is hidden on both the success and the failure path.
					MoboUtil.hideWaitingDialog();
					try {
						ServerResponse response = vn.lanbevan.sdk.lib.Message.GSON.fromJson(data, ServerResponse.class);
						data = response.getData();
						// An empty data field leaves the list and layout exactly as they were.
						if (data == null || data.isEmpty()) {
							// Do nothing here
						} else {
							String decryptData = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
							Log.d(TAG, "getSupportMessages: " + decryptData);
							// Convert JSON data to array
							Type listType = new TypeToken<List<ModelSupportMessage>>(){}.getType();
							List<ModelSupportMessage> listMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(decryptData, listType);
							if (listMessage != null) {
								for (ModelSupportMessage model : listMessage) {
									// Create content data
									ModelChatContent contentModel = vn.lanbevan.sdk.lib.Message.GSON.fromJson(model.getContent(), ModelChatContent.class);
									String message = URLDecoder.decode(contentModel.getMessage(), "UTF-8");
									DBModelChatMessage chat = new DBModelChatMessage(contentModel.getTime(), message, model.getUserId(), contentModel.getRoomId(),
											ChatUtils.timeConvert(contentModel.getTime()), ChatUtils.dateConvert(contentModel.getTime()), 0,
											contentModel.getChatId(), model.getUserId().equals(ModelMoboUserInfo.getInstance().getUserId()) ? 0 : 1, 1);
									// This exact server text marks a closed support issue and is
									// stored as type 7.
									if (message.equals("<server_notify>issue done")) {
										chat.setType(7);
									}
									// Store the message into DB
									DatabaseService.addOrUpdateChatMessage(chat);
									// Each row is inserted at the front, which reverses the server
									// order: a response [A, B, C] ends up as [C, B, A] ahead of
									// any rows already in the list.
									listChatMessages.add(0, chat);
								}
								// Refresh UI
								DBModelChatMessage latestChatMessageTemp = DatabaseService.getLastChatMessage(strGroupID);
								adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, latestChatMessageTemp);
								lvChatContent.setAdapter(adapterMenuChatIM);
								hideNoMessageLayout();
							} else {
								showNoMesageLayout();
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "Get support messages error: " + e.getMessage());
						showNoMesageLayout();
					}
				}

				@Override
				public void onFail(String error) {
					Log.e(TAG, "getSupportMessage Error: " + error);
					MoboUtil.hideWaitingDialog();
				}
			});
		} catch (Exception ex) {
			// Just ignore this exception
		}
	}
	
	/**
	 * Stops the pull header's spinner and stamps it with the current time; onRefresh calls this on
	 * every path.
	 */
	private void onLoad() {
		lvChatContent.stopRefresh();
		lvChatContent.setRefreshTime(ChatUtils.timeConvert(System.currentTimeMillis()));
	}
	
	/**
	 * Empties the shared name map in ModelMoboChat, so the next showNameInGroup pass inserts a
	 * name row before the first incoming message again; the map is stored back even when it is
	 * null.
	 */
	private static void resetMapNameInGroup() {
		mapNameChat = ModelMoboChat.getInstance().getNameMessageData();
		if (mapNameChat != null && mapNameChat.size() > 0) {
			mapNameChat.clear();
		}
		ModelMoboChat.getInstance().setNameMessageData(mapNameChat);
	}
	
	/**
	 * Runs on the UI thread from sendMessage's onPreExecute. The message counts as pending (status
	 * -2) when there is no network or Smartfox is not connected, and as sent (status 2) otherwise.
	 */
	private void saveDBAndUpdateLayout() {
		Log.d(TAG, "Save db and update layout into chat screen");
		lCurrentTime = System.currentTimeMillis();
		DBModelChatMessage chat = new DBModelChatMessage();
		try {
			boolean isPending = false;
			if (MoboUtil.checkNetworkConnection(MoboSDK.getInstance().getActivity())) {
				if (SmartfoxService.isConnected()) {
					isPending = false;
				} else {
					isPending = true;
				}
			} else {
				isPending = true;
			}
			
			// Init model chat data before storing into the db
			chat.setId(lCurrentTime);
			chat.setMessage(strChatMessage);
			chat.setFromUserId(ModelMoboUserInfo.getInstance().getUserId());
			chat.setGroupId(strGroupID);
			chat.setDateChat(ChatUtils.dateConvert(lCurrentTime));
			chat.setTimeChat(ChatUtils.timeConvert(lCurrentTime));
			chat.setIsGroup(isGroup);
			chat.setCid(String.valueOf(lCurrentTime));
			chat.setType(0);
			
			if (isPending) {
				chat.setStatus(-2);
			} else {
				chat.setStatus(2);
			}
			
			// Store the sent message into DB, except for GM support chats
			if (!strSupportGroupId.equals(strGroupID)) {
				DatabaseService.addOrUpdateChatMessage(chat);
			}
			if (isGroup == 1) {
				updateListChat(chat, listGroupChat);
			} else {
				updateListChat(chat, listChatMessages);
			}
			
			// Clear the input
			etInput.setText("");
			String messageSent = strChatMessage;
			
			// The recent-chat preview keeps at most 40 characters: a 50-character message becomes
			// its first 40 characters plus "...".
			if (messageSent.length() > 40) {
				// Keep the first 40 characters and put "..."
				messageSent = messageSent.substring(0, 40) + "...";
			}
			
			// Group previews are prefixed with the sender's full name in bold HTML markup.
			if (isGroup == 1) {
				messageSent = "<font color=#000000><b>" + ModelMoboUserInfo.getInstance().getUserFullName() + "</b></font>: " + messageSent;
			}
			
			// Update recent chat
			DBModelChatRecent recent = DatabaseService.getChatRecentByGroupId(strGroupID);
			// Without a recent-chat row only the message itself is saved. Any exception in this
			// method, including one from the group-member update, is logged and skips the
			// remaining steps.
			if (recent != null) {
				Log.d(TAG, "Store chat recent and group member into db");
				recent.setLastMessage(messageSent);
				recent.setLastMessageTime(ChatUtils.timeConvert(lCurrentTime));
				recent.setLastMessageDate(ChatUtils.dateConvert(lCurrentTime));
				recent.setLastTime(lCurrentTime);
				
				if (isPending) {
					// A pending send marks the recent entry with read state -1.
					recent.setIsRead(-1);
				}
				
				DatabaseService.addOrUpdateChatRecent(recent);
				DBModelGroupMember group = DatabaseService.getGroupMemberByGroupId(strGroupID);
				// The group member's stored name is overwritten with whatever the header currently
				// shows, which may be the truncated or support title.
				group.setName(tvHeaderTitle.getText().toString());
				DatabaseService.addOrUpdateGroupMember(group);
			} else {
				Log.d(TAG, "model recent chat is null");
			}
		} catch (Exception e) {
			Log.e(TAG, "DB error: " + e.getMessage());
		}
	}
	
	/**
	 * The message is shown and stored before the network call, so it appears at once with a
	 * pending or sent status; only the Smartfox send runs in the background.
	 */
	private void sendMessage() {
		Log.d(TAG, "Send message function");
		new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {
				saveDBAndUpdateLayout();
				super.onPreExecute();
			};
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean process = false;
				try {
					// Send message to smartfox
					String strSend = SmartfoxService.sendTextMessage(strChatMessage, strGroupID, String.valueOf(lCurrentTime));
					Log.d(TAG, "Send message: strSend = " + strSend);
					
					// A send counts as successful only when Smartfox returns a non-empty string;
					// exceptions count as failure.
					if (strSend != null && !strSend.isEmpty()) {
						process = true;
					}
				} catch (Exception e) {
					process = false;
					Log.e(TAG, "Send chat message error: " + e.getMessage());
				}
				return process;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// After a successful send the name map is cleared, so the next incoming
					// message in a group gets a name row.
					resetMapNameInGroup();
				}
			};
		}.execute();
	}
	
	/**
	 * Rebuilds listGroupChat from listChat. listChat must not be listGroupChat itself, because
	 * listGroupChat is cleared first; every caller passes listChatMessages.
	 */
	private static void showNameInGroup(List<DBModelChatMessage> listChat) {
		resetMapNameInGroup();
		mapNameChat = ModelMoboChat.getInstance().getNameMessageData();
		ModelFriend friend = new ModelFriend();
		if (listGroupChat != null) {
			listGroupChat.clear();
		}
		for (DBModelChatMessage chat : listChat) {
			// For incoming types 1 and 6, the sender is read from the friend DB. A name row of
			// type 2 is inserted only when the sender differs from the one recorded last, so rows
			// from U1, U1, self, U1 are shown as name(U1), U1, U1, self, name(U1), U1.
			if (chat.getType() == 1 || chat.getType() == 6) {
				friend.setId(chat.getFromUserId());
				DBModelFriend dbModelFriend = DatabaseService.getFriendById(new Long(chat.getFromUserId()));
				friend = vn.lanbevan.sdk.lib.Message.GSON.fromJson(dbModelFriend.getFriend(), ModelFriend.class);
				if (!chat.getFromUserId().equals(mapNameChat.get(strGroupID))) {
					mapNameChat.put(strGroupID, chat.getFromUserId());
					DBModelChatMessage chatName = new DBModelChatMessage();
					
					// The name row shows the name, falls back to the full name, and shows the raw
					// id when both are null.
					if (friend.getName() == null && friend.getFullName() == null) {
						chatName.setMessage(friend.getId());
					} else {
						chatName.setMessage(friend.getName() != null ? friend.getName() : friend.getFullName());
					}
					
					chatName.setType(2);
					listGroupChat.add(chatName);
				}
			} else if (chat.getType() == 0) {
				// The user's own message resets the record to "", so the next incoming message
				// again gets a name row.
				mapNameChat.put(strGroupID, "");
			}
			listGroupChat.add(chat);
			// get last chat
			DBModelChatMessage model = DatabaseService.getLastChatMessage(strGroupID);
			adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listGroupChat, model);
			lvChatContent.setAdapter(adapterMenuChatIM);
			// Pull-to-refresh is enabled only once at least 20 display rows, name rows included,
			// have been built.
			if (listGroupChat.size() < 20) {
				lvChatContent.setPullRefreshEnable(false);
			} else {
				lvChatContent.setPullRefreshEnable(true);
			}
		}
	}
	
	/**
	 * Besides switching to the empty layout, this hides the soft keyboard if it is open.
	 */
	private static void showNoMesageLayout() {
		lvChatContent.setVisibility(View.GONE);
		llNoMessage.setVisibility(View.VISIBLE);
		if (ChatUtils.isKeyboardDisplayed()) {
			ChatUtils.hideKeyboardWithoutEdittext(MoboSDK.getInstance().getActivity());
		}
	}
	
	/**
	 * Entry point for an incoming message from outside code, usable from any thread. Only messages
	 * whose group id equals strGroupID are appended, but the empty layout is hidden for any
	 * non-null message.
	 */
	public static void updateChatReceiver(final DBModelChatMessage receiveMessage) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (receiveMessage != null) {
					// Hide no message layout
					hideNoMessageLayout();
					
					if (strGroupID.equals(receiveMessage.getGroupId())) {
						// The null check is on listChatMessages even when the message goes to
						// listGroupChat.
						if (listChatMessages != null) {
							// Refresh Adapter
							if (isGroup == 1) {
								updateListChat(receiveMessage, listGroupChat);
							} else {
								updateListChat(receiveMessage, listChatMessages);
							}
						}
						
						// Update the title when the group name changes
						if (receiveMessage.getType() == 5) {
							if (strGroupName != null && !strGroupName.isEmpty()) {
								tvHeaderTitle.setText(strGroupName);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * When a message with this cid exists in the DB, the whole first page of the open conversation
	 * is reloaded and redrawn. Group chats go through showNameInGroup, which also rebuilds the
	 * name rows.
	 */
	public static void updateSentStatus(final String cid) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DBModelChatMessage chat = DatabaseService.getChatMessageByCID(cid);
				if (chat != null) {
					// Update UI
					DBModelChatMessage latestChatMessageTemp = DatabaseService.getLastChatMessage(strGroupID);
					listChatMessages = DatabaseService.getChatMessageByGroupId(strGroupID, "0");
					if (chat.getIsGroup() == 1 ) {
						showNameInGroup(listChatMessages);
					} else {
						adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, latestChatMessageTemp);
						lvChatContent.setAdapter(adapterMenuChatIM);
					}
				}
			}
		});
	}
	
	/**
	 * Does nothing unless the user is active; otherwise it switches the status bar on the UI
	 * thread.
	 */
	public static void updateConnectionStatus(final int status) {
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (status) {
					case ChatConstant.CONNECTION_LOST:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_lost_connection));
						break;
						
					case ChatConstant.CONNECTION_DONE:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connected));
						// When the connection comes back in the support chat, the list is cleared
						// and support history is fetched again from the server.
						if (strSupportGroupId != null && strSupportGroupId.equals(strGroupID)) {
							// Reload the message
							listChatMessages.clear();
							loadSupportMessage();
						}
						break;
						
					case ChatConstant.CONNECTION_DOING:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connecting));
						break;
						
					case ChatConstant.CONNECTION_CLOSE:
						rlConnectionStatus.setVisibility(View.GONE);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Appends one message and rebuilds the adapter. The adapter's latest message is the DB's last
	 * message, or the appended one when the DB has none; in support mode the appended one is
	 * always used.
	 */
	private static void updateListChat(DBModelChatMessage chat, List<DBModelChatMessage> list) {
		list.add(chat);
		DBModelChatMessage latestChatMessageTemp = DatabaseService.getLastChatMessage(strGroupID);
		if (latestChatMessageTemp == null) {
			latestChatMessageTemp = chat;
		}
		
		if (strSupportGroupId.equals(strGroupID)) {
			latestChatMessageTemp = chat;
		}
		adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), list, latestChatMessageTemp);
		lvChatContent.setAdapter(adapterMenuChatIM);
	}
	
	/**
	 * Lets other code trigger a full history reload from any thread, by posting UPDATE_CHAT
	 * through the UI thread.
	 */
	public static void updateScreen() {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = UPDATE_CHAT;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == llHeaderClose) {
			ChatUtils.resetAllScreenVisibilityState();
			closeButtonPressed();
		}
		else if (view == llHeaderBack) {
			ModelMoboChat.getInstance().setChatVisible(false);
			ModelMoboChat.getInstance().setChatMainVisible(false);
			ModelMoboChat.getInstance().setRecentChatVisible(false);
			// Leaving the screen resets the GM chat counter to "0" and empties the shared message
			// list.
			ModelMoboChat.getInstance().updateNumberOfGMChat("0");
			listChatMessages.clear();
			if (strSupportGroupId != null && strSupportGroupId.equals(strGroupID)) {
				// The support chat returns to the game list tab it was opened from, and closes
				// instead when currentTab is -1; other chats go to layer type 1.
				if (LayerGameList.currentTab == -1) {
					closeButtonPressed();
				} else {
					GuiManager2.getInstance().showLayerByType(LayerGameList.currentTab);
				}
			} else {
				GuiManager2.getInstance().showLayerByType(1);
			}
		}
		else if (view == llHeaderSetting) {
			ModelMoboChat.getInstance().setChatVisible(false);
			ModelMoboChat.getInstance().setChatMainVisible(false);
			ModelMoboChat.getInstance().setRecentChatVisible(false);
			goToSetting();
		}
		else if (view == btnSend) {
			strChatMessage = etInput.getText().toString();
			// Empty text is ignored; text made only of spaces is still sent if the button was
			// enabled.
			if (strChatMessage != null && !"".equals(strChatMessage)) {
				hideNoMessageLayout();
				sendMessage();
			}
		} 
		else if (view == ivEmoticons) {
			// The emoticon panel is shown as the keyboard dialog on the current layer and is bound
			// to the input field.
			GuiManager2.getInstance().getKeyboardDialog().showOnLayer(GuiManager2.getInstance().getCurrentLayer());
			ChatUtils.setUpEmoticon(etInput);
		}
		else if (view == llHeaderHomeAdminGroup) {
			GuiManager2.getInstance().showActionDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title), 
					MoboSDK.getInstance().getActivity().getResources().getString(R.string.sdk_mobo_compose_chat_group_page_dialog_content), 
					MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_cancel), 
					MoboSDK.getInstance().getActivity().getResources().getString(R.string.sdk_mobo_compose_chat_group_page_dialog_btn_open), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GuiManager2.dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The open button of the admin-group dialog starts the app download;
							// both buttons dismiss the dialog.
							ChatUtils.downloadMoboApp();
							GuiManager2.dialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * Public re-entry that reuses this layer for a new conversation: callers update the static
	 * fields first, and this method repeats the header setup, resets the input and reloads history
	 * the same way the UPDATE_CHAT case does.
	 */
	public void initData() {
		try {
			updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
			ModelMoboChat.getInstance().setChatVisible(true);
			
			// Init screen data
			hideNoMessageLayout();
			initVariables();
			
			if (strToName.length() > 25) {
				String name = strToName.substring(0, 25) + "...";
				tvHeaderTitle.setText(name);
			} else {
				if (strSupportGroupId.equals(strGroupID)) {
					tvHeaderTitle.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_gm_support_title));
				} else {
					tvHeaderTitle.setText(strToName);
				}
			}
			
			btnSend.setText(MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_message_chat_send));
			
			// Hide the setting button if it is support for first initialization
			llHeaderSetting.setVisibility(View.INVISIBLE);

			if (isGroup == 1) {
				if (groupMember.getGroupType() == 1) {
					// Show admin group
					llHeaderHomeAdminGroup.setVisibility(View.VISIBLE);
					llHeaderSetting.setVisibility(View.INVISIBLE);
				} else {
					// Show user group
					llHeaderHomeAdminGroup.setVisibility(View.GONE);
					llHeaderSetting.setVisibility(View.VISIBLE);
				}
				llHeaderBack.setVisibility(View.VISIBLE);
			} else {
				// Hide the setting button if it is support for first initialization
				if (strGroupID.equals(ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), ModelMoboChat.getInstance().getModelSupportUser().getUserId()))) {
					llHeaderSetting.setVisibility(View.INVISIBLE);
					llHeaderBack.setVisibility(View.INVISIBLE);
				} else {
					llHeaderSetting.setVisibility(View.VISIBLE);
					llHeaderBack.setVisibility(View.VISIBLE);
				}
			}
			
			// Clearing the text before re-attaching the watcher leaves the field empty for the new
			// conversation.
			if (etInput != null) {
				etInput.setText("");
				initTextSendMessageSettings();
			}
			
			// Load the history messages
			if (listChatMessages != null) {
				listChatMessages.clear();
			}
			
			if (strSupportGroupId != null && strSupportGroupId.equals(strGroupID)) {
				// Load support message
				loadSupportMessage();
			} else {
				// Page "0" is the newest page; older pages are added by onRefresh.
				listChatMessages = DatabaseService.getChatMessageByGroupId(strGroupID, "0");
				if (listChatMessages != null && listChatMessages.size() != 0) {
					if (isGroup == 1 ) {
						showNameInGroup(listChatMessages);
					} else {
						// get last chat
						DBModelChatMessage model = DatabaseService.getLastChatMessage(strGroupID);
						adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, model);
						lvChatContent.setAdapter(adapterMenuChatIM);
						if (listChatMessages.size() < 20) {
							lvChatContent.setPullRefreshEnable(false);
						} else {
							lvChatContent.setPullRefreshEnable(true);
						}
					}
				} else {
					showNoMesageLayout();
				}
				MoboUtil.hideWaitingDialog();
			}
	        
	        // Set layout show message
	        if (listChatMessages != null && listChatMessages.size() > 0) {
	        	hideNoMessageLayout();
	        } else {
	        	showNoMesageLayout();
	        }
		} catch (Exception ex) {
			Log.e(TAG, "initData error: " + ex.getMessage());
		}
	}

	@Override
	public void onRefresh() {
		mLoadingHandler.postDelayed(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				//get more data and add to list then refresh data
				List<DBModelChatMessage> listGroupChatTemp = null;
				listGroupChatTemp = DatabaseService.getChatMessageByGroupId(strGroupID, String.valueOf(nNumberOfLoadingItem));
				if (listGroupChatTemp != null && !listGroupChatTemp.isEmpty()) {
					// Iterating from the end and inserting at index 0 keeps the page's order: a
					// page [A, B, C] is added as C, then B, then A, ending as A, B, C in front of
					// the current rows.
					for (int i = listGroupChatTemp.size() - 1; i > -1; i--) {
						listChatMessages.add(0, listGroupChatTemp.get(i));
					}
					if (isGroup == 1 ) {
						showNameInGroup(listChatMessages);
					} else {
						DBModelChatMessage model = DatabaseService.getLastChatMessage(strGroupID);
						adapterMenuChatIM = new AdapterMenuChatIM(getContext(), listChatMessages, model);
						lvChatContent.setAdapter(adapterMenuChatIM);
					}
					
					// Reading the first visible row's top offset lets the list stay on the row
					// that was at the top before the older rows were added.
					View view = lvChatContent.getChildAt(0);
					int top = (view == null) ? 0 : view.getTop();
					// A short page is the last one: a page of 7 selects position 7 and disables
					// pulling. A full page of 20 moves the offset from 20 to 40 for the next pull.
					if (listGroupChatTemp.size() < 20) {
						nSelectionPosition = listGroupChatTemp.size();
						lvChatContent.setSelectionFromTop(nSelectionPosition, top);
						lvChatContent.setPullRefreshEnable(false);
						onLoad();
					} else {
						nSelectionPosition = 20;
						lvChatContent.setSelectionFromTop(nSelectionPosition, top);
						nNumberOfLoadingItem += 20;
						onLoad();
					}
				} else {
					onLoad();
				}
			}
		}, 2000);
	}

	//NO MESSAGE LAYOUT
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == llNoMessage) {
			if (ChatUtils.isKeyboardDisplayed()) {
				ChatUtils.hideKeyboard(etInput);
			}
			if (ChatUtils.isEmoticonDisplayed) {
				GuiManager2.getInstance().hideEmoticons();
				ChatUtils.isEmoticonDisplayed = false;
			}
		} else if (v == lvChatContent) {
			if (ChatUtils.isKeyboardDisplayed()) {
				ChatUtils.hideKeyboard(etInput);
			}
			if (ChatUtils.isEmoticonDisplayed) {
				GuiManager2.getInstance().hideEmoticons();
				ChatUtils.isEmoticonDisplayed = false;
			}
		}
		// Returning false leaves the touch to the view, so list scrolling and item clicks still
		// work.
		return false;
	}
	
	/**
	 * Created on the main looper when the class loads and shared by all instances. UPDATE_CHAT
	 * clears the list and reloads it: support mode from the server, other chats from DB page "0".
	 * Any error hides the waiting dialog and is logged.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message mesg) {
			switch (mesg.what) {
			case UPDATE_CHAT:
				try {
					Log.d(TAG, "Update list chat handler");
					if (listChatMessages != null) {
						listChatMessages.clear();
					}
					
					// Support GM messages
					if (strSupportGroupId != null && strSupportGroupId.equals(strGroupID)) {
						// Load support message
						loadSupportMessage();
					} else {
						listChatMessages = DatabaseService.getChatMessageByGroupId(strGroupID, "0");
						if (listChatMessages != null && listChatMessages.size() != 0) {
							if (isGroup == 1) {
								showNameInGroup(listChatMessages);
							} else {
								// get last chat
								DBModelChatMessage model = DatabaseService.getLastChatMessage(strGroupID);
								adapterMenuChatIM = new AdapterMenuChatIM(MoboSDK.getInstance().getActivity(), listChatMessages, model);
								lvChatContent.setAdapter(adapterMenuChatIM);
								if (listChatMessages.size() < 20) {
									lvChatContent.setPullRefreshEnable(false);
								} else {
									lvChatContent.setPullRefreshEnable(true);
								}
							}
						} else {
							showNoMesageLayout();
						}
						MoboUtil.hideWaitingDialog();
					}
				} catch (Exception ex) {
					MoboUtil.hideWaitingDialog();
					Log.e(TAG, "DB Error: " + ex.toString());
				}
				break;

			default:
				break;
			}
			// Every message counts as handled, including unknown codes.
			return true;
		}
	});
}
