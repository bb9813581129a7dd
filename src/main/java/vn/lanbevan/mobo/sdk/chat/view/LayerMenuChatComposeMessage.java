/*
 * A chat screen layer that loads the user's friends page by page from the game API, lets the user
 * tick friends in a list that a search box can filter, and then opens a one-to-one chat or asks
 * the chat server to create a group. The constructor inflates the layout, wires the controls and
 * fetches page 0. Each page fills the static listFriend, and setFriendListActions rebuilds the
 * adapter from it. Item clicks go through setUpItemClick, which keeps Ids, listModelFriendSearch
 * and the name tag views aligned by index, and submit hands Ids to createGroup. Most state is
 * static, so the static callbacks (connection, online status, group creation errors) act on the
 * views of the latest instance, and initData resets that state before the layer is reused.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatFriendList;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriendSearch;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.utils.LoadMoreListViewFriend;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class LayerMenuChatComposeMessage extends LayerBase2 implements View.OnClickListener, LoadMoreListViewFriend.LoadMoreListViewListener {

	private static String TAG = "LayerMenuChatComposeMessage";

	/**
	 * Set from MoboUtil.isFastClick on every click; while it is true the click is ignored.
	 */
	private boolean isMultiClick = false;

	/**
	 * Page size sent to the server. If page 0 returns fewer rows than this, load more is turned
	 * off.
	 */
	private static int NUMBER_OF_FRIEND_IN_A_PAGE = 10;
	
	private LinearLayout llHeaderClose;
	private LinearLayout llHeaderBack;
	/**
	 * These views are static so that the static callbacks below can reach them; each new instance
	 * overwrites them.
	 */
	private static LinearLayout llSearchWithDynamicName;
	private static LinearLayout llNoFriend;
	private RelativeLayout rlDownloadMoboApp;
	private static View layoutHeaderChatSearch;
	/**
	 * All friends loaded so far. Page 0 replaces it and later pages append to it. It stays null
	 * until a first successful page, and the no-friend checks rely on that null.
	 */
	public static List<ModelFriend> listFriend;
	/**
	 * Filled by createGroup with one entry per selected id, in Ids order; read through
	 * getTempList.
	 */
	private static ModelFriend[] tempList;
	/**
	 * The list the adapter shows. It holds the same objects as listFriend, so flag changes made
	 * through either list show in both.
	 */
	public static List<ModelFriend> listDynamicFriend;
	private static AdapterMenuChatFriendList adapterFriend;
	private static List<ModelFriendSearch> listModelFriendSearch; // save friend
																	// selected
																	// name to
																	// display
																	// header
	private static LoadMoreListViewFriend lvFriendList;
	private boolean isEmoticonClicked = false;
	private boolean isCanSearch;
	private static RelativeLayout rlConnectionStatus;

	private TextView tvHeaderTitle;
	private static TextView tvConnectionStatus;
	private static EditText etSearchInput;
	private static Button btnSubmit;

	/**
	 * Selected friend ids in tick order. Index i matches listModelFriendSearch index i and tag
	 * view i in llSearchWithDynamicName; setUpItemClick relies on this to remove the right tag.
	 */
	private static List<String> Ids;
	/**
	 * Holds the selected id when exactly one friend is ticked, and is empty otherwise.
	 */
	public static String strUserID = "";
	/**
	 * Button label read from the layout before any change; setUpItemClick appends the "(n)" count
	 * to it.
	 */
	private static String strTextSubmitButton;

	/**
	 * Created in initVariables on the constructing thread. It is used for the delayed hiding of
	 * the connected banner and for the delayed load more.
	 */
	private static Handler mLoadingHandler;

	/**
	 * Zero-based number of the last page requested.
	 */
	private int nFriendPages;
	
	/**
	 * When isFromSetting is true, setFriendListActions preselects this id after the friend list
	 * loads.
	 */
	public static String strExistMemberID = "";
	public static String strExistMemberName = "";

	public static boolean isFromSetting = false;
	private String groupId;

	/**
	 * The steps must run in this order. initVariables creates mLoadingHandler and Ids, which
	 * checkConnectionStatus and the list code use. initControls finds the views that
	 * initControlsActions and getFriendList touch.
	 */
	public LayerMenuChatComposeMessage(Context context) {
		super(context);
		Log.d("NEW", "LayerMenuChatComposeMessage");

		ModelMoboChat.getInstance().setListFriendVisible(true);

		// init parent view
		this.parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_compose_message, null);
		this.addView(this.parentView);

		// init parent view styles
		initParentView(parentView);

		// init all variables
		initVariables();

		// init all control in this layout
		initControls();

		// init all controls' actions in this layout
		initControlsActions();

		// get list friend from server
		MoboUtil.showWaitingDialog();
		// nFriendPages is 0 here because initVariables just set it.
		getFriendList(nFriendPages);

		// init search text box
		initSearchTextBox();
	}

	/**
	 * Adds a single-line blue "name, " label at nIndex inside the search row. The search EditText
	 * is also a child of that row, so the tag index must match the Ids position for later removal
	 * by index.
	 */
	private static void addNameTag(String strName, int nIndex) {
		final TextView tvNameText = new TextView(MoboSDK.getInstance().getActivity());
		tvNameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvNameText.setSingleLine(true);
		tvNameText.setTextSize(16);
		tvNameText.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.chat_search_input_blue));
		tvNameText.setText(strName + ", ");
		tvNameText.setPadding(5, 0, 0, 0);

		llSearchWithDynamicName.addView(tvNameText, nIndex);
	}

	/**
	 * Shows the banner for the current chat connection state. Any exception is swallowed, so a
	 * missing view leaves the banner as it was.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				updateConnectionStatus(ChatConstant.CONNECTION_LOST);
				break;
			case ChatConstant.CONNECTION_DONE:
				// show connected state for a while, then hide it
				updateConnectionStatus(ChatConstant.CONNECTION_DONE);
				// The connected state is shown for 2000 ms and then the banner is hidden.
				mLoadingHandler.postDelayed(new Runnable() {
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
		} catch (Exception e) {
		}

	}

	/**
	 * For each selected id, picks a ModelFriend. If the id is not in listFriend, it uses the
	 * database copy when there is one, or keeps the object that has only the id. If the id is in
	 * listFriend, it uses the database copy only when that copy was saved under the current
	 * session; otherwise it marks the list entry as a friend and caches it in the database. A
	 * short copy holding the full name (or the name when the full name is empty) goes into
	 * tempList, and then the chat is opened or created.
	 */
	private void createGroup() {
		try {
			if (listFriend != null && !listFriend.isEmpty()) {
				tempList = new ModelFriend[Ids.size()];
				
				for (String item : Ids) {
					ModelFriend modelFriendSearch = new ModelFriend();
					DBModelFriend friend = DatabaseService.getFriendById(Long.valueOf(item));
					modelFriendSearch.setId(item);

					// indexOf is given an object that carries only the id, so a match depends on
					// how ModelFriend defines equality.
					if (listFriend.indexOf(modelFriendSearch) == -1) { // not in friend list => get friend from DB
						if (friend != null) {
							modelFriendSearch = Message.GSON.fromJson(friend.getFriend(), ModelFriend.class);
						} 
					} else { // friend in friend list
						// A cached copy from another session is treated as stale, and the list
						// entry is written back over it.
						if (friend != null && friend.getFriend() != null && ModelMoboChat.getInstance().getSessionId().equals(friend.getSessionId())) {
							modelFriendSearch = Message.GSON.fromJson(friend.getFriend(), ModelFriend.class);
						} else {
							modelFriendSearch.setId(item);
							modelFriendSearch = listFriend.get(listFriend.indexOf(modelFriendSearch));
							
							// This changes the shared listFriend entry itself, not a copy.
							modelFriendSearch.setIsFriend("1");
							
							DBModelFriend newFriend = new DBModelFriend(new Long(modelFriendSearch.getId()), Message.GSON.toJson(modelFriendSearch),
									ModelMoboChat.getInstance().getSessionId());
							DatabaseService.addOrUpdateFriend(newFriend);
						}						
					}
					
					String strName = (modelFriendSearch.getFullName() != null && !modelFriendSearch.getFullName().isEmpty()) ? modelFriendSearch.getFullName() : modelFriendSearch.getName();
					// Ids holds no duplicates because setUpItemClick toggles them, so indexOf
					// gives this item's own slot.
					tempList[Ids.indexOf(item)] = new ModelFriend(modelFriendSearch.getId(), strName, modelFriendSearch.getAvatar(), modelFriendSearch.getIsFriend());
					
				}
			} else {
				Log.e(TAG, "Get list friend error: list friend is null");
			}
			
			// With one id, for example ["42"], the group id is built from the own user id and
			// "42". If there is no recent chat with that group, the server is asked to create it.
			// Otherwise the compose chat opens at once with the stored member name and isGroup 0.
			// Two or more ids always go to the server.
			if (Ids.size() == 1) { // 1-1 chat
				Log.d(TAG, "Go into chat 1-1");
				groupId = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(), Ids.get(0));
				if (DatabaseService.getChatRecentByGroupId(groupId) == null) { // in case not exist in recent get from DB
					Log.d(TAG, "Go into chat 1-1 : create group in case not exist in recent get from DB");
					SmartfoxService.createGroupChat(Ids);
					LayerMenuChatComposeChat.strCreateMessage = ""; // avoid keep value before
				} else {
					Log.d(TAG, "Go into chat 1-1 : create group in case exist in recent get from DB");
					DBModelGroupMember groupMember = DatabaseService.getGroupMemberByGroupId(groupId);
					LayerMenuChatComposeChat.strGroupID = groupId;
					LayerMenuChatComposeChat.strToName = groupMember.getName();
					LayerMenuChatComposeChat.isGroup = 0;
					GuiManager2.getInstance().showComposeChat();
				}
			} else {
				Log.d(TAG, "Go into chat 1-n");
				SmartfoxService.createGroupChat(Ids);
				LayerMenuChatComposeChat.strCreateMessage = ""; // avoid keep value before
			}

			if (isEmoticonClicked) {
				GuiManager2.getInstance().hideEmoticons();
				isEmoticonClicked = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Create group error: " + e.getMessage());
			ModelMoboChat.getInstance().setListFriendVisible(true);
			Ids.clear();
			btnSubmit.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_message_button));
		}
	}

	/**
	 * Runs the GameApi request from an AsyncTask. On code "1", the data is RC4-decrypted with the
	 * chat private key and parsed as a friend list. Page 0 replaces listFriend and keeps load more
	 * only for a full page (7 rows < 10 turns it off). Later pages are appended and turn load more
	 * off when the server reports the last page. Code "2" or any other code shows the no-friend
	 * layout only if nothing has loaded yet. Failures are only logged.
	 */
	private static void getFriendList(final int page) {
		Log.w(TAG, "Page: " + String.valueOf(page));
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					GameApi.getInstance().getFriendList(page, NUMBER_OF_FRIEND_IN_A_PAGE, new ResultListener<String>() {

						@Override
						public void onSuccess(String data) {
							try {
								ServerResponse response = Message.GSON.fromJson(data, ServerResponse.class);

								if ("1".equals(response.getCode())) { // OK
									String ORGData = response.getData();
									String strContent = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), ORGData);
									if (strContent != null && !strContent.isEmpty()) {
										Type listType = new TypeToken<List<ModelFriend>>() {
										}.getType();
										// list all friend
										int nLstFriendCurrentPosition = lvFriendList.getFirstVisiblePosition();
										if (page == 0) {
											listFriend = Message.GSON.fromJson(strContent, listType);
											
											// show load more view
											lvFriendList.setPullLoadEnable(true);

											// in this case, not show load more view
											if (listFriend.size() < NUMBER_OF_FRIEND_IN_A_PAGE) {
												lvFriendList.setPullLoadEnable(false);
											}

											// set friend list action
											setFriendListActions();
										} else if (page > 0) {
											List<ModelFriend> listFriendCurrent = Message.GSON.fromJson(strContent, listType);
											// Appending needs a non-null listFriend from an
											// earlier page. If it is null, the exception is caught
											// and logged.
											listFriend.addAll(listFriendCurrent);

											// show load more view
											lvFriendList.setPullLoadEnable(true);
											if (response.isLastPage()) {
												lvFriendList.setPullLoadEnable(false);
											}

											// set friend list action
											setFriendListActions();

											// set current position for listview
											lvFriendList.setSelection(nLstFriendCurrentPosition);
										}
									}
								} else if ("2".equals(response.getCode())) { // no
									// friend
									if (listFriend == null) {
										showNoFriendLayout();
									}
								} else { // other error
									if (listFriend == null) {
										showNoFriendLayout();
									}
								}
							} catch (Exception e) {
								Log.e(TAG, "getFriendList Error: " + e.getMessage());
							}
						}

						@Override
						public void onFail(String message) {
							Log.e(TAG, "getFriendList Error: " + message);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "getFriendList Error: " + e.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// The waiting dialog shown by the constructor is hidden here, and also the
				// keyboard if it is open.
				MoboUtil.hideWaitingDialog();

				// hide the keyboard
				if (ChatUtils.isKeyboardDisplayed()) {
					ChatUtils.hideKeyboard(etSearchInput);
				}
			}
		};

		task.execute();
	}

	/**
	 * Returns the array built by the last createGroup call, or null before the first call.
	 */
	public static ModelFriend[] getTempList() {
		return tempList;
	}
	
	/**
	 * Runs on the UI thread. Only a non-empty name, group id or avatar, and an isGroup of zero or
	 * more, are copied into LayerMenuChatComposeChat. Any other argument keeps the value set
	 * earlier. It then hides the recent chat and opens compose chat.
	 */
	public static void goToChatScreen(final String name,final String groupId,final String avatar,	final int isGroup) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (avatar != null && !avatar.isEmpty()) {
					LayerMenuChatComposeChat.strAvatar = avatar;
				}
				
				if (groupId != null && !groupId.isEmpty()) {
					LayerMenuChatComposeChat.strGroupID = groupId;
				}
				
				if (name != null && !name.isEmpty()) {
					LayerMenuChatComposeChat.strToName = name;
				}
				
				if (isGroup >= 0) {
					LayerMenuChatComposeChat.isGroup = isGroup;
				}
				
				ModelMoboChat.getInstance().setRecentChatVisible(false);
				GuiManager2.getInstance().showComposeChat();
			}
		});
	}

	/**
	 * Shows the list and the search header and hides the no-friend panel; showNoFriendLayout does
	 * the reverse.
	 */
	private static void hideNoFriendLayout() {
		lvFriendList.setVisibility(VISIBLE);
		layoutHeaderChatSearch.setVisibility(VISIBLE);
		llNoFriend.setVisibility(GONE);
	}

	/**
	 * Init Control For MoboChatCompose layout
	 */
	private void initControls() {
		llHeaderClose = (LinearLayout) this.parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) this.parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		llNoFriend = (LinearLayout) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_ll_nofriend);
		rlDownloadMoboApp = (RelativeLayout) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_rl_mobo_download);
		llSearchWithDynamicName = (LinearLayout) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_ll_search_edittext);
		layoutHeaderChatSearch = parentView.findViewById(R.id.headerChatSearch);
		tvHeaderTitle = (TextView) this.parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		btnSubmit = (Button) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_btn_create);
		etSearchInput = (EditText) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_et_search);
		lvFriendList = (LoadMoreListViewFriend) this.parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_lv_friendlist);

		// connection state
		rlConnectionStatus = (RelativeLayout) this.findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}

	/**
	 * Init Controls Actions For MoboChatCompose layout
	 */
	private void initControlsActions() {
		llHeaderClose.setOnClickListener(this);
		llHeaderBack.setOnClickListener(this);
		rlDownloadMoboApp.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		lvFriendList.setPullListViewListener(this);
		// set pull load default of listview enable, will hidden if friend list count < 10
		lvFriendList.setPullLoadEnable(true);

		// set button default is disable
		setInviteMessageEnable(false);

		// set hint search edit text for input
		etSearchInput.setHint(MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_friend_search_hint));

		// set text title layer
		tvHeaderTitle.setText(MoboSDK.getInstance().getActivity().getString(R.string.menu_chat_compose_message_title));

		// set text submit button
		strTextSubmitButton = btnSubmit.getText().toString();

		// check connection status
		checkConnectionStatus();
	}

	/**
	 * Init parent view styles ensure Mobo screen is 90% main screen and
	 * positioned at center
	 * 
	 * @param parentView
	 */
	private void initParentView(View parentView) {
		// Computes a box of 90% of the screen, centred. For 1080x1920 this gives width 972 and
		// height 1728, with left 540-486=54 and top 960-864=96. Only the keyboard bounds in
		// GuiManager2 receive it; the view itself is not resized.
		MoboUtil.applyFontToViews(parentView);
		DisplayMetrics metrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = (int) (metrics.widthPixels * 0.9);
		int screenHeight = (int) (metrics.heightPixels * 0.9);

		int moboLeft = metrics.widthPixels / 2 - screenWidth / 2;
		int moboTop = metrics.heightPixels / 2 - screenHeight / 2;

		// for keyboard
		GuiManager2.getInstance().setKeyboardBounds(moboLeft, moboTop, screenWidth, screenHeight);
	}

	/**
	 * Init search textbox
	 */
	private void initSearchTextBox() {
		// Filters the friends on each edit. isCanSearch is false during the loop so that a nested
		// change cannot start a second pass. Matching is a case-insensitive substring test on the
		// full name, or on the name when the full name is null, so "an" matches both "Lan" and
		// "Anh".
		etSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isCanSearch) {
					// When there is no comma, lastIndexOf gives -1 and +1 gives 0, so the whole
					// text is used.
					String searchText = s.toString().substring(s.toString().lastIndexOf(",") + 1);
					List<ModelFriend> listTemp = new ArrayList<ModelFriend>();
					String strName;
					int nSearchLength = searchText.length();
					if (listFriend != null) {
						isCanSearch = false;
						for (int i = 0; i < listFriend.size(); i++) {
							if (listFriend.get(i).getFullName() != null || listFriend.get(i).getName() != null) {
								strName = listFriend.get(i).getFullName() != null ? listFriend.get(i).getFullName() : listFriend.get(i).getName();
								int nStringLength = strName.length();
								// A search longer than the name cannot be contained in it, so the
								// substring test is skipped.
								if (nSearchLength <= nStringLength) {
									if ((strName.toLowerCase()).contains(searchText.toLowerCase())) {
										listTemp.add(listFriend.get(i));
									}
								}
							}
						}

						// A new list object replaces the field. The item click listener reads the
						// static field when clicked, so click positions refer to the filtered
						// rows.
						listDynamicFriend = listTemp;
						reloadFriendList(listDynamicFriend);
						isCanSearch = true;
					}
				}
			}
		});
	}

	/**
	 * init variables
	 */
	private void initVariables() {
		// The Handler binds to the Looper of the thread that builds this layer.
		mLoadingHandler = new Handler();
		Ids = new ArrayList<String>();
		listModelFriendSearch = new ArrayList<ModelFriendSearch>();
		listDynamicFriend = new ArrayList<ModelFriend>();
		nFriendPages = 0;
		isCanSearch = true;
	}

	@SuppressWarnings("unused")
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Pushes the list into the adapter and keeps the top visible row. Load more stays on only when
	 * the shown list is as long as listFriend, meaning no filter is active. If a filter leaves 3
	 * of 20 rows, load more is turned off. This needs adapterFriend and listFriend to be set.
	 */
	private static void reloadFriendList(List<ModelFriend> listUpdate) {
		if (listUpdate != null) {
			adapterFriend.updateAdapter(listUpdate);
			// set friend listview current position
			int nLstFriendCurrentPosition = lvFriendList.getFirstVisiblePosition();
			lvFriendList.setSelection(nLstFriendCurrentPosition);

			// show load more view
			if (listUpdate.size() == listFriend.size()) {
				lvFriendList.setPullLoadEnable(true);
			} else {
				lvFriendList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Rebuilds listDynamicFriend from listFriend, keeping only entries with a full name or a name.
	 * It then binds a new adapter, applies the settings preselection and sets the click listener.
	 * It runs after every loaded page.
	 */
	private static void setFriendListActions() {

		listDynamicFriend.clear();
		if (listFriend != null) {
			for (int i = 0; i < listFriend.size(); i++) {
				if (listFriend.get(i).getFullName() != null || listFriend.get(i).getName() != null) {
					listDynamicFriend.add(listFriend.get(i));
				}
			}

			// Inside this block listFriend is non-null, so only the size decides which layout is
			// shown.
			if (listFriend == null || listFriend.size() == 0) {
				showNoFriendLayout();
			} else {
				hideNoFriendLayout();
				adapterFriend = new AdapterMenuChatFriendList(MoboSDK.getInstance().getActivity(), listDynamicFriend);
				lvFriendList.setAdapter(adapterFriend);
			}

			// Runs again after each page, but the Ids.contains check adds the preselected member
			// only once. Its name comes from the database cache, and the member is ticked in
			// listFriend.
			if (isFromSetting) {
				if (strExistMemberID != null && !strExistMemberID.isEmpty()) {
					if (!Ids.contains(strExistMemberID)) {
						Ids.add(strExistMemberID);
						DBModelFriend friend = DatabaseService.getFriendById(new Long(strExistMemberID));
						if (friend != null) { // friend case
							ModelFriend modelFriend = Message.GSON.fromJson(friend.getFriend(), ModelFriend.class);
							if (modelFriend != null) {
								ModelFriendSearch friendChecked = new ModelFriendSearch();
								friendChecked.setId(strExistMemberID);
								String strName = (modelFriend.getFullName() != null && !modelFriend.getFullName().isEmpty()) ? modelFriend.getFullName() : modelFriend.getName();
								friendChecked.setName(strName);
								listModelFriendSearch.add(friendChecked);
								addNameTag(friendChecked.getName(), 0);
								etSearchInput.setHint("");

								for (ModelFriend friendTick : listFriend) {
									if (strExistMemberID.equals(friendTick.getId())) {
										friendTick.setChecked(true);
									}
								}

							}
						}
					}
				}
			}
			// click friend item listener
			lvFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setUpItemClick(position, listDynamicFriend);
				}
			});
		}
	}

	/**
	 * The submit button is enabled only while at least one friend is selected.
	 */
	private static void setInviteMessageEnable(boolean isEnabled) {
		if (isEnabled) {
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setEnabled(false);
		}
	}

	/**
	 * Toggles the tapped friend. Ticking A and then B gives Ids [A,B] and tags "A, " and "B, " at
	 * 0 and 1. Unticking A removes index 0 from Ids, from listModelFriendSearch and from the tag
	 * views, which leaves B at 0. A position outside listTo throws, because it is not checked.
	 */
	private static void setUpItemClick(int position, List<ModelFriend> listTo) {

		if (listTo != null && listTo.size() > 0) {

			String strID = listTo.get(position).getId();

			// Only the full name is used. When it is null, the tag shows the id instead.
			String strUserName = listTo.get(position).getFullName();

			ModelFriend friendChecked = listTo.get(position);
			ModelFriendSearch friendSearch = new ModelFriendSearch();
			friendSearch.setName(strUserName);
			friendSearch.setId(strID);

			if (Ids.size() == 0) {
				friendChecked.setChecked(true);
				adapterFriend.notifyDataSetChanged();
				Ids.add(strID);
				listModelFriendSearch.add(friendSearch);
				addNameTag(friendSearch.getName() == null ? friendSearch.getId() : friendSearch.getName(), 0);
			} else {
				boolean isExisted = false;
				// search if any ID match to ID send to queue
				for (String id : Ids) {
					if (id.equals(strID)) {
						isExisted = true;
					}
				}

				if (isExisted) {
					// disable tick
					friendChecked.setChecked(false);
					adapterFriend.notifyDataSetChanged();

					int nIndexExisted = Ids.indexOf(strID);

					// remove this id from Array List
					Ids.remove(strID);

					// remove ModelFriendSearch from list
					listModelFriendSearch.remove(nIndexExisted);

					// remove title from tag list
					llSearchWithDynamicName.removeViewAt(nIndexExisted);
				} else {
					// add new id to queue
					Ids.add(strID);

					listModelFriendSearch.add(friendSearch);

					addNameTag(friendSearch.getName() == null ? friendSearch.getId() : friendSearch.getName(), listModelFriendSearch.size() - 1);

					// enable tick
					friendChecked.setChecked(true);
					adapterFriend.notifyDataSetChanged();
				}
			}

			if (Ids != null && Ids.size() > 0) {
				setInviteMessageEnable(true);
				// With two selected, the label becomes the original text followed by "(2)".
				btnSubmit.setText(strTextSubmitButton + "(" + Ids.size() + ")");
				if (Ids.size() == 1) { // 1-1 chat
					strUserID = strID;
				} else { // n-m chat
					strUserID = "";
				}
				etSearchInput.setHint("");
			} else {
				setInviteMessageEnable(false);
				btnSubmit.setText(strTextSubmitButton);
			}

			// Clearing the text fires the TextWatcher with an empty search. Every name contains
			// the empty string, so the full named list is shown again.
			etSearchInput.setText("");
		}
	}

	private static void showNoFriendLayout() {
		lvFriendList.setVisibility(GONE);
		layoutHeaderChatSearch.setVisibility(GONE);
		llNoFriend.setVisibility(VISIBLE);
	}

	/**
	 * Update Connection Status
	 * 0: lost connection, 1: connected, 2: connecting, 3: hide status bar
	 * 
	 * @param nStatus
	 */
	public static void updateConnectionStatus(final int nStatus) {

		// check user is active
		if (ModelMoboUserInfo.getInstance().isUserActive()) {

			// Nothing happens unless the user is active. The view update is posted to the UI
			// thread so that callers on other threads can use this method. CONNECTION_CLOSE hides
			// the banner, and unknown values change nothing.
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (nStatus) {
					case ChatConstant.CONNECTION_LOST:
						rlConnectionStatus.setVisibility(VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_lost_connection));
						break;
					case ChatConstant.CONNECTION_DONE:
						rlConnectionStatus.setVisibility(VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connected));
						break;
					case ChatConstant.CONNECTION_DOING:
						rlConnectionStatus.setVisibility(VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connecting));
						break;
					case ChatConstant.CONNECTION_CLOSE:
						rlConnectionStatus.setVisibility(GONE);
						break;
					}
				}
			});
		}
	}

	/**
	 * Shows a dialog for a failed or partial group creation, on the UI thread. Codes 0, -1, -2 and
	 * -3 show a plain OK dialog. Code 1 offers to retry over the network. Code 2 lists the blocked
	 * members, and its OK button still opens compose chat. Any other code shows nothing.
	 */
	public static void updateCreateGroupFail(final int errorCode, final String listBlockedIds) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (errorCode) {
				case 0:
					GuiManager2.getInstance().showOkDialog(
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_create_group_error_code_0),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_ok));
					break;
				case -1:
					GuiManager2.getInstance().showOkDialog(
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_create_group_error_code_1),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_ok));

					break;
				case 2:
					// Create group chat successful but some members are blocked
					List<String> listErrorID = Arrays.asList(listBlockedIds.split(";"));
					
					String strName = "";
					for (String item : listErrorID) {
						DBModelFriend friend = DatabaseService.getFriendById(new Long(item));
						if (friend != null) {
							ModelFriend modelFriend = Message.GSON.fromJson(friend.getFriend(), ModelFriend.class);
							if (modelFriend != null) {
								// Unlike the other methods, this one prefers the short name over
								// the full name.
								String strNameTemp = (modelFriend.getName() != null && !modelFriend.getName().isEmpty()) ? modelFriend.getName() : modelFriend.getFullName();
								// For "5;9" with cached names Minh and Lan this builds "Minh, Lan,
								// ", and the trim below turns it into "Minh, Lan".
								strName += strNameTemp + ", ";
							}
						}
					}
					// drop the trailing ", "
					if (strName.length() >= 2) {
						strName = strName.substring(0, strName.length() -2);
					}
					GuiManager2.getInstance().showForceUpdateDialog(
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
							"Error code: 2: Create group chat successful but" + strName +
							" have not add to group because is blocked.",
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ModelMoboChat.getInstance().setRecentChatVisible(false);
									GuiManager2.getInstance().showComposeChat();
								}
							});
					break;
				case 1:
					// NetWork Error
					GuiManager2.getInstance().showActionDialog(
							MoboSDK
								.getInstance()
								.getActivity()
								.getResources()
								.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK
								.getInstance()
								.getActivity()
								.getResources()
								.getString(R.string.menu_chat_setting_add_user_content_error_network),
								MoboSDK
								.getInstance()
								.getActivity()
								.getResources()
								.getString(R.string.menu_chat_setting_delete_messsage_cancel),
								MoboSDK
								.getInstance()
								.getActivity()
								.getResources()
								.getString(R.string.error_dialog_button_try_again),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									GuiManager2.dialog.dismiss();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									GuiManager2.dialog.dismiss();
									// The retry sends the current Ids, so the selection must still
									// be intact when the dialog is shown.
									SmartfoxService.createGroupChat(Ids);
								}
							});
					break;
				case -2:
					GuiManager2.getInstance().showOkDialog(
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_create_group_error_code_2),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_ok));
					break;
				case -3:
					GuiManager2.getInstance().showOkDialog(
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_create_group_error_code_3),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
							MoboSDK.getInstance().getActivity().getResources().getString(R.string.common_title_ok));
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Update Friend Online Status
	 * 
	 * @param userID
	 * @param nStatus
	 */
	public static void updateOnlineStatus(final String userID, final int nStatus) {
		// Looks up the friend by id through contains and indexOf on an object that carries only
		// the id, and sets the online flag on the shared object. It then redraws the shown list,
		// which holds the same objects, so the new status appears even while a filter is active.
		try {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ModelFriend friend = new ModelFriend();
					friend.setId(userID);
					if (friend != null) {
						if (listFriend != null) {
							if(listFriend.contains(friend)){
								int indexTo = listFriend.indexOf(friend);
								listFriend.get(indexTo).setOnline(nStatus);
							}
							reloadFriendList(listDynamicFriend);
						}
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "updateOnlineStatus Error: " + e.getMessage());
		}
	}

	/**
	 * Resets the layer for reuse. It refreshes the banner and clears the selection and the lists
	 * in place, so listFriend stays non-null. It then rebuilds the search row with only the
	 * EditText, which drops all tags, restores the button label and requests page 0 again.
	 */
	public void initData() {
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());

		ModelMoboChat.getInstance().setListFriendVisible(true);

		if (Ids != null)
			Ids.clear();
		if (listFriend != null)
			listFriend.clear();
		if (listDynamicFriend != null)
			listDynamicFriend.clear();
		if (listModelFriendSearch != null)
			listModelFriendSearch.clear();

		// reset layout search
		if (llSearchWithDynamicName != null) {
			llSearchWithDynamicName.removeAllViews();
			llSearchWithDynamicName.addView(etSearchInput);
		}

		// reset button
		if (btnSubmit != null)
			btnSubmit.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_message_button));

		// re-get friend list
		nFriendPages = 0;
		getFriendList(0);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs before the fast-click check, so the base layer sees every click.
		super.onClick(v);

		// Check for multiple fast clicks
		isMultiClick = MoboUtil.isFastClick();

		if (!isMultiClick) {
			if (v == llHeaderClose) {
				ChatUtils.resetAllScreenVisibilityState();
				closeButtonPressed();
			} else if (v == llHeaderBack) {
				ModelMoboChat.getInstance().setListFriendVisible(false);
				// The friend list is marked hidden before another layer is shown.
				GuiManager2.getInstance().showLayerByType(1);
			} else if (v == btnSubmit) {
				// The button is disabled to block a second submit. It is enabled again only when
				// there is no network or the chat server is not connected; after createGroup runs,
				// this method leaves it disabled.
				btnSubmit.setEnabled(false);
				if (MoboUtil.checkNetworkConnection(MoboSDK.getInstance().getActivity())) {
					if (SmartfoxService.isConnected()) {
						createGroup();
					} else {
						btnSubmit.setEnabled(true);
					}
					
				} else {
					btnSubmit.setEnabled(true);
				}
			} else if (v == rlDownloadMoboApp) {
				ChatUtils.downloadMoboApp();
			}
		}
	}

	/**
	 * Waits 2000 ms, then requests the next page. stopLoadMore runs right after the request has
	 * started, not when the rows arrive, because getFriendList returns at once.
	 */
	@Override
	public void onLoadMore() {
		// load 10 friend more
		mLoadingHandler.postDelayed(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				nFriendPages += 1;
				Log.d(TAG, "Number of friend pages: " + nFriendPages);
				getFriendList(nFriendPages);

				// stop load more view
				lvFriendList.stopLoadMore();

			}

		}, 2000);

	}
}
