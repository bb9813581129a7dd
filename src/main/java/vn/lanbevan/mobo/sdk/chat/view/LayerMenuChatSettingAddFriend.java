/*
 * Shows a chat screen for picking friends to add to an existing group chat. The constructor
 * inflates the layout, binds the views, resets the shared state and requests page 0 of the friend
 * list, then installs the search watcher. Each page from GameApi is RC4-decrypted and merged into
 * listFriend. Current group members are filtered out, and the rest is bound through
 * listDynamicFriend. Tapping a row toggles that id in Ids and a matching name tag, and the add
 * button sends Ids to SmartfoxService. Most views and lists are static, which lets the static
 * methods getFriendList, updateConnectionStatus and updateAddFriendFail reach whichever instance
 * built them last.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatFriendList;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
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

/**
 * The layer is its own click listener for the header, add and download buttons, and its own
 * load-more listener for the friend list.
 */
public class LayerMenuChatSettingAddFriend extends LayerBase2 implements View.OnClickListener,
		LoadMoreListViewFriend.LoadMoreListViewListener {

	private static String TAG = LayerMenuChatSettingAddFriend.class.getSimpleName();

	/**
	 * Page size sent with every request; a page 0 that returns fewer than this many items is
	 * treated as the only page.
	 */
	private static int NUMBER_OF_FRIEND_IN_A_PAGE = 10; // Friend loading step.

	/**
	 * Static view references are overwritten by each new instance's initControls, so static
	 * callbacks act on the most recently built screen.
	 */
	private static LinearLayout llHeaderBack, llHeaderClose;
	private static LinearLayout llNoFriend;
	private static LinearLayout llSearchWithDynamicName;
	private static LinearLayout layoutHeaderChatSearch;
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;
	private TextView tvHeaderTitle;
	private EditText etSearchInput;
	private Button btnAddFriend, btnAddMoreFriend;
	private static LoadMoreListViewFriend lvFriendList;

	private Activity mActivity;

	private boolean isCanSearch;

	private String strAddText;
	private static int nFriendPages;

	/**
	 * Selected friend ids in tap order; an index here matches the same index in
	 * listModelFriendSearch and the name tag view at that position in llSearchWithDynamicName.
	 */
	public static List<String> Ids;

	/**
	 * Ids of users already in the group; when non-null and non-empty, these friends are removed
	 * from each loaded page, and pressing add copies them into listTotalIds.
	 */
	public static List<String> listExistMemberIds = null;

	/**
	 * Existing members followed by newly selected ids, rebuilt each time the add button is
	 * pressed.
	 */
	public static List<String> listTotalIds = null;

	/**
	 * Group that addUserToGroup sends the selected ids to.
	 */
	public static String strGroupID = "";

	private static List<ModelFriendSearch> listModelFriendSearch;

	private static List<ModelFriend> listFriend;
	/**
	 * The list currently bound to the adapter, either every named friend or a search result; row
	 * clicks index into this list.
	 */
	private static List<ModelFriend> listDynamicFriend; // For caching search result

	/**
	 * Display models built by addUserToGroup, one slot per selected id in the same order as Ids.
	 */
	private static ModelFriend[] tempList;

	private static AdapterMenuChatFriendList adapterFriend;

	private static Handler mLoadingHandler;

	/**
	 * Order matters: initVariables sets mActivity and the handler that initControlsActions and
	 * checkConnectionStatus use, and it resets nFriendPages to 0 before the first request.
	 */
	public LayerMenuChatSettingAddFriend(final Context context) {
		super(context);

		Log.d("NEW", "LayerMenuChatSettingAddFriend");

		// Marks the add-friend screen as visible; close, back and goToChatScreen clear it.
		ModelMoboChat.getInstance().setAddFriendVisible(true);

		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_setting_add_friend, null);
		addView(parentView);

		initParentView(parentView);

		initVariables();
		initControls();
		initControlsActions();

		getFriendList(nFriendPages);

		initSearchTextBox();
	}

	/**
	 * Builds a blue single-line tag reading "name, " and inserts it at the given index, so tags
	 * sit before the search field in the same container and stay aligned with Ids for later
	 * removal by index.
	 */
	private static void addNameTag(String strText, int nIndexToAdd) {
		TextView text = new TextView(MoboSDK.getInstance().getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(params);
		text.setSingleLine(true);
		text.setTextSize(16);
		text.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.chat_search_input_blue));
		text.setText(strText + ", ");
		llSearchWithDynamicName.addView(text, nIndexToAdd);
	}

	private void addUserToGroup() {
		// On a background thread, turns each selected id into a display model in tempList while
		// caching friend records in DatabaseService, then asks SmartfoxService to add Ids to
		// strGroupID. Any exception is logged and makes the task return false, and then the
		// Smartfox call is skipped; onPostExecute takes no action on either result.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					// Check list friend whether user was FRIEND before searching new & store in temp list
					if (listFriend != null && !listFriend.isEmpty()) {
						// Each model is stored at Ids.indexOf(id), so tempList keeps the selection
						// order.
						tempList = new ModelFriend[Ids.size()];
						for (String id : Ids) {
							ModelFriend newFriendTemp = new ModelFriend();
							// Long.valueOf throws on a non-numeric id, which ends the loop in the
							// catch below, so no one is added to the group.
							DBModelFriend dbFriend = DatabaseService.getFriendById(Long.valueOf(id));
							newFriendTemp.setId(id);

							// Check whether friend in list of friend?
							if (listFriend.indexOf(newFriendTemp) == -1) { // New one
								// A friend not among the loaded pages takes its cached database
								// copy if one exists; otherwise the model keeps only its id, and
								// the display name comes from its empty name fields.
								if (dbFriend != null) {
									newFriendTemp = Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
								}
							} else { // Friend in list
								// The cached record is rewritten from the loaded list when it is
								// missing, has no friend JSON, or belongs to another session; the
								// stored copy is marked isFriend "1".
								if (dbFriend == null
										|| dbFriend.getFriend() == null
										|| !ModelMoboChat.getInstance().getSessionId()
												.equals(dbFriend.getSessionId())) {
									newFriendTemp.setId(id);
									newFriendTemp = listFriend.get(listFriend.indexOf(newFriendTemp));
									newFriendTemp.setIsFriend("1");
									DBModelFriend friendToAdd = new DBModelFriend(new Long(newFriendTemp.getId()),
											Message.GSON.toJson(newFriendTemp), ModelMoboChat
													.getInstance().getSessionId());
									DatabaseService.addOrUpdateFriend(friendToAdd);
								} else {
									newFriendTemp = Message.GSON.fromJson(dbFriend.getFriend(), ModelFriend.class);
								}
							}

							// Full name wins unless null or empty; for example, full name "" and
							// name "abc" display as "abc".
							String strDisplayName = null;
							if (newFriendTemp.getFullName() == null || newFriendTemp.getFullName().isEmpty()) {
								strDisplayName = newFriendTemp.getName();
							} else {
								strDisplayName = newFriendTemp.getFullName();
							}
							ModelFriend tempFriend = new ModelFriend(newFriendTemp.getId(), strDisplayName,
									newFriendTemp.getAvatar(), newFriendTemp.getIsFriend());
							tempList[Ids.indexOf(id)] = tempFriend;
						}
					}
					// Runs even when listFriend is empty, in which case tempList is not rebuilt.
					SmartfoxService.addUserToGroup(strGroupID, Ids);

					return true;
				} catch (Exception e) {
					Log.e(TAG, "Smartfox service error: " + e.getMessage());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
				}
			}

		};
		task.execute();
	}

	/**
	 * Shows the current chat connection state in the banner. For CONNECTION_DONE it shows the
	 * connected text and then hides the banner 2000 ms later through mLoadingHandler, so
	 * mLoadingHandler must already exist. Exceptions are ignored.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
				case ChatConstant.CONNECTION_LOST:
					updateConnectionStatus(ChatConstant.CONNECTION_LOST);
					break;
				case ChatConstant.CONNECTION_DONE:
					updateConnectionStatus(ChatConstant.CONNECTION_DONE);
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
	 * Requests one page from GameApi on a background thread with a waiting dialog around the task;
	 * the listener then parses, decrypts, filters and rebinds the list. It is static so that
	 * onLoadMore, the constructor and initData share one path.
	 */
	public static void getFriendList(final int page) {
		Log.w(TAG, "Page: " + String.valueOf(page));
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			final ResultListener<String> listener = new ResultListener<String>() {

				@Override
				public void onFail(String error) {
					Log.e(TAG, "getFriendList Error: " + error);
				}

				@Override
				public void onSuccess(String message) {
					try {
						ServerResponse serverResponse = Message.GSON.fromJson(message, ServerResponse.class);
						// Code "1" carries data; code "2" and any other code show the empty layout
						// only if listFriend is null.
						if ("1".equals(serverResponse.getCode())) {
							String serverMessage = serverResponse.getData();
							// The data field is RC4-encrypted with the session private key held by
							// ModelMoboChat.
							String responseStr = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(),
									serverMessage);
							if (responseStr != null && !responseStr.isEmpty()) {
								Type type = new TypeToken<List<ModelFriend>>() {
								}.getType();

								// The first visible row is saved before the adapter is replaced
								// and restored, one row further down, after rebinding.
								int nShowItemPos = lvFriendList.getFirstVisiblePosition();

								// Friend loading first page
								if (page == 0) {
									listFriend = Message.GSON.fromJson(responseStr, type);
									if (listFriend.size() < NUMBER_OF_FRIEND_IN_A_PAGE) {
										lvFriendList.setPullLoadEnable(false);
									}
								} else if (page > 0) {
									List<ModelFriend> listFriendInPage = Message.GSON.fromJson(responseStr, type);
									listFriend.addAll(listFriendInPage);
									if (serverResponse.isLastPage()) {
										lvFriendList.setPullLoadEnable(false);
									}
								}

								if (listFriend != null && listFriend.size() != 0) {
									hideNoFriendLayout();

									// Drops friends who are already group members. Each member id
									// is resolved through ChatUtils.getFriendFromId, and removeAll
									// matches the results with equals.
									if (listExistMemberIds != null && listExistMemberIds.size() > 0) {
										List<ModelFriend> listFriendToRemove = new ArrayList<ModelFriend>();
										for (String strUserID : listExistMemberIds) {
											ModelFriend removedModelFriend = ChatUtils.getFriendFromId(strUserID);
											if (removedModelFriend != null) {
												listFriendToRemove.add(removedModelFriend);
											}
										}

										listFriend.removeAll(listFriendToRemove);
										// If filtering emptied the list, the empty layout is shown
										// on the last page; otherwise the next page is fetched at
										// once. For example, if page 0 holds 3 friends who are all
										// members, page 1 is requested.
										if (listFriend == null || listFriend.size() == 0) {
											if (serverResponse.isLastPage()) {
												showNoFriendLayout();
											} else {
												nFriendPages = page + 1;
												getFriendList(nFriendPages);
											}
										}
									}

									// Friends with neither a full name nor a name are left out of
									// the shown list, just as the search skips them.
									if (listDynamicFriend == null) {
										listDynamicFriend = new ArrayList<ModelFriend>();
									}

									listDynamicFriend.clear();

									for (ModelFriend friend : listFriend) {
										if (friend.getFullName() != null || friend.getName() != null) {
											listDynamicFriend.add(friend);
										}
									}

									// A new adapter is created on every response rather than
									// notifying the old one.
									adapterFriend = new AdapterMenuChatFriendList(MoboSDK.getInstance().getActivity(),
											listDynamicFriend);
									lvFriendList.setAdapter(adapterFriend);
									lvFriendList.setSelection(nShowItemPos + 1);
								} else {
									showNoFriendLayout();
								}
							}
						} else if ("2".equals(serverResponse.getCode())) {
							if (listFriend == null) {
								showNoFriendLayout();
							}
						} else {
							if (listFriend == null) {
								showNoFriendLayout();
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "getFriendList Error: " + e.getMessage());
					}
				}
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {
					GameApi.getInstance().getFriendList(page, NUMBER_OF_FRIEND_IN_A_PAGE, listener);
				} catch (Exception e) {
					Log.e(TAG, "getFriendList Error: " + e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				MoboUtil.hideWaitingDialog();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				MoboUtil.showWaitingDialog();
			}
		};
		task.execute();
	}

	/**
	 * Posts to the UI thread, clears the visible flag and switches to the compose chat screen.
	 */
	public static void goToChatScreen() {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ModelMoboChat.getInstance().setAddFriendVisible(false);
				GuiManager2.getInstance().showComposeChat();
			}
		});
	}

	/**
	 * Shows the list and search header and hides the no-friend layout; showNoFriendLayout does the
	 * reverse.
	 */
	private static void hideNoFriendLayout() {
		lvFriendList.setVisibility(View.VISIBLE);
		layoutHeaderChatSearch.setVisibility(View.VISIBLE);
		llNoFriend.setVisibility(View.GONE);
	}

	/**
	 * Most views are looked up under parentView; the connection banner is looked up through the
	 * layer itself, which contains parentView.
	 */
	private void initControls() {
		llHeaderClose = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);

		llNoFriend = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_add_ll_nofriend);
		llSearchWithDynamicName = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_menu_chat_compose_message_ll_search_edittext);
		layoutHeaderChatSearch = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_menu_chat_add_friend_search_layout);

		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);

		etSearchInput = (EditText) parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_et_search);
		btnAddFriend = (Button) parentView.findViewById(R.id.sdk_mobo_menu_chat_compose_message_btn_create);
		btnAddMoreFriend = (Button) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_add_btn_add_friend);

		lvFriendList = (LoadMoreListViewFriend) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_add_lv_friendlist);

		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}

	private void initControlsActions() {
		llHeaderClose.setOnClickListener(this);
		llHeaderBack.setOnClickListener(this);
		btnAddFriend.setOnClickListener(this);
		btnAddMoreFriend.setOnClickListener(this);

		lvFriendList.setPullListViewListener(this);
		lvFriendList.setPullLoadEnable(true);

		// Relies on mActivity having been set by initVariables.
		tvHeaderTitle.setText(mActivity.getResources().getString(R.string.menu_chat_setting_add_friend_title));
		etSearchInput.setTextColor(mActivity.getResources().getColor(R.color.chat_search_input_blue));

		btnAddFriend.setText(MoboSDK.getInstance().getActivity().getResources()
				.getString(R.string.menu_chat_setting_add_friend_button));
		// The bare label is kept so that setUpItemClick can rebuild it with a selection count.
		strAddText = btnAddFriend.getText().toString();
		setBtnAddEnable(false);

		lvFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passing listDynamicFriend makes the click position refer to the rows actually
				// shown, including search results.
				setUpItemClick(position, listDynamicFriend);
			}

		});

		checkConnectionStatus();
	}

	/**
	 * Computes a centred rectangle covering 90% of the screen for GuiManager2's keyboard bounds.
	 * For example, on a 1080x1920 screen the width is 972 and the height 1728, with the left edge
	 * at 540-486=54 and the top at 960-864=96.
	 */
	private void initParentView(View rootView) {
		MoboUtil.applyFontToViews(rootView);

		DisplayMetrics metrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float width = 0.9f;
		float height = 0.9f;

		int middleWidth = metrics.widthPixels / 2;
		int middleHeight = metrics.heightPixels / 2;
		int currentWidth = (int) (metrics.widthPixels * width);
		int currentHeight = (int) (metrics.heightPixels * height);

		GuiManager2.getInstance().setKeyboardBounds(middleWidth - currentWidth / 2, middleHeight - currentHeight / 2,
				currentWidth, currentHeight);
	}

	private void initSearchTextBox() {
		etSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// isCanSearch is false while filtering runs, so a text change fired during the
				// rebind is ignored.
				if (isCanSearch) {
					String strInputText = s.toString();
					// Only the text after the last comma is matched; for example, "an,bo" searches
					// for "bo".
					strInputText = strInputText.substring(strInputText.lastIndexOf(",") + 1);
					int nSearchInputStringLength = strInputText.length();
					List<ModelFriend> listTempFriend = new ArrayList<ModelFriend>();
					if (listFriend != null) {
						isCanSearch = false;
						for (ModelFriend friend : listFriend) {
							if (friend.getFullName() == null && friend.getName() == null) { // Return nothing
							} else {
								// Fall back to the short name when there is no full name
								String strFriendName = friend.getFullName() != null ? friend.getFullName()
										: friend.getName();
								// A name shorter than the query cannot match and is skipped;
								// otherwise the match is a case-insensitive substring test, so an
								// empty query keeps every named friend.
								if (nSearchInputStringLength > strFriendName.length()) { // Ignore
								} else if (strFriendName.toLowerCase()
										.contains(strInputText.toString().toLowerCase())) {
									listTempFriend.add(friend);
								}
							}
						}

						// The search result becomes the bound list, so item clicks and
						// reloadFriendList use it.
						listDynamicFriend = listTempFriend;

						reloadFriendList(listDynamicFriend);

						isCanSearch = true;
					}
				}
			}
		});
	}

	/**
	 * Resets the shared selection and lists, creates the handler on the calling thread, restarts
	 * paging at page 0 and re-enables search. It is used by both the constructor and initData.
	 */
	private void initVariables() {
		mActivity = MoboSDK.getInstance().getActivity();

		Ids = new ArrayList<String>();
		listModelFriendSearch = new ArrayList<ModelFriendSearch>();
		listFriend = new ArrayList<ModelFriend>();
		listDynamicFriend = new ArrayList<ModelFriend>();

		mLoadingHandler = new Handler();

		nFriendPages = 0;

		isCanSearch = true;
	}

	/**
	 * The parameter shadows the static listFriend, so the class-qualified name is needed for the
	 * full list. Pull-to-load stays enabled only when the shown list is as long as the full list,
	 * which means no search filter is active.
	 */
	private static void reloadFriendList(List<ModelFriend> listFriend) {
		adapterFriend = new AdapterMenuChatFriendList(MoboSDK.getInstance().getActivity(), listFriend);
		lvFriendList.setAdapter(adapterFriend);
		int nShowItemPos = lvFriendList.getFirstVisiblePosition();
		lvFriendList.setSelection(nShowItemPos);

		if (listFriend.size() == LayerMenuChatSettingAddFriend.listFriend.size()) {
			lvFriendList.setPullLoadEnable(true);
		} else {
			lvFriendList.setPullLoadEnable(false);
		}
	}

	private void setBtnAddEnable(boolean bEnable) {
		if (bEnable) {
			btnAddFriend.setEnabled(true);
		} else {
			btnAddFriend.setEnabled(false);
		}
	}

	/**
	 * Toggles a friend in the selection. Ids, listModelFriendSearch and the tag views are updated
	 * at the same index so they stay aligned.
	 */
	private void setUpItemClick(int position, List<ModelFriend> listFriend) {
		if (listFriend != null && listFriend.size() > 0) {
			String strFriendId = listFriend.get(position).getId();
			String strFullFriendName = listFriend.get(position).getFullName();
			ModelFriend clickedModel = listFriend.get(position);

			ModelFriendSearch modelFriendSearchTemp = new ModelFriendSearch();
			modelFriendSearchTemp.setName(strFullFriendName);
			modelFriendSearchTemp.setId(strFriendId);

			if (Ids.size() == 0) { // First item
				Ids.add(strFriendId);

				listModelFriendSearch.add(modelFriendSearchTemp);

				// The tag shows the full name, or the id when the full name is null; the short
				// name is not used here.
				String stringToAdd = modelFriendSearchTemp.getName() == null ? modelFriendSearchTemp.getId()
						: modelFriendSearchTemp.getName();

				addNameTag(stringToAdd, 0);

				clickedModel.setChecked(true);

				adapterFriend.notifyDataSetChanged();
			} else {
				boolean bExist = false;

				// Check whether the user selected has existed in selected list or not (reselect to unselect)
				for (String strId : Ids) {
					if (strId.equals(strFriendId)) {
						bExist = true;
					}
				}

				if (bExist == true) { // Exist
					// The index is taken before removal so that the same slot is removed from
					// listModelFriendSearch and from the tag container.
					int nIndexToRemove = Ids.indexOf(strFriendId);
					Ids.remove(strFriendId);
					clickedModel.setChecked(false);

					listModelFriendSearch.remove(nIndexToRemove);
					llSearchWithDynamicName.removeViewAt(nIndexToRemove);

					adapterFriend.notifyDataSetChanged();
				} else {
					Ids.add(strFriendId);
					clickedModel.setChecked(true);

					listModelFriendSearch.add(modelFriendSearchTemp);

					String stringToAdd = modelFriendSearchTemp.getName() == null ? modelFriendSearchTemp.getId()
							: modelFriendSearchTemp.getName();

					// Inserting at size-1 places the new tag after the existing tags and ahead of
					// the search field.
					addNameTag(stringToAdd, (listModelFriendSearch.size() - 1));

					adapterFriend.notifyDataSetChanged();
				}
			}

			if (Ids != null && Ids.size() > 0) { // Enable the add button
				setBtnAddEnable(true);
				// With a label "X" and two selections, the button reads "X(2)".
				btnAddFriend.setText(strAddText + "(" + Ids.size() + ")");
				etSearchInput.setHint("");
			} else { // Disable the add button
				setBtnAddEnable(false);
				btnAddFriend.setText(strAddText);
			}

			// Only a checked friend is marked as a friend; unchecking does not reset the flag.
			if (clickedModel.isChecked()) {
				clickedModel.setIsFriend("1");
			}
		}
	}

	private static void showNoFriendLayout() {
		lvFriendList.setVisibility(View.GONE);
		layoutHeaderChatSearch.setVisibility(View.GONE);
		llNoFriend.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread and maps server error codes -4 to 0 to their own message. Code 2
	 * builds a message naming the user, and any other code shows nothing.
	 */
	public static void updateAddFriendFail(final int errorCode, final String user) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (errorCode) {
					case -4:
						GuiManager2.getInstance().showOkDialog(
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_add_user_to_group_error_code_4),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.common_title_ok));
						break;
					case -3:
						GuiManager2.getInstance().showOkDialog(
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_add_user_to_group_error_code_3),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.common_title_ok));
						break;
					case -2:
						GuiManager2.getInstance().showOkDialog(
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_add_user_to_group_error_code_2),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.common_title_ok));
						break;
					case -1:
						GuiManager2.getInstance().showOkDialog(
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_add_user_to_group_error_code_1),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.common_title_ok));
						break;
					case 0:
						GuiManager2.getInstance().showOkDialog(
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_add_user_to_group_error_code_0),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.menu_chat_setting_delete_messsage_title),
								MoboSDK.getInstance().getActivity().getResources()
										.getString(R.string.common_title_ok));
						break;
					case 2: // Having problem with user
						GuiManager2.getInstance()
								.showOkDialog(
										MoboSDK.getInstance()
												.getActivity()
												.getResources()
												.getString(
														R.string.menu_chat_setting_add_user_content_error_start)
												+ " "
												+ user
												+ " "
												+ MoboSDK.getInstance()
														.getActivity()
														.getResources()
														.getString(R.string.menu_chat_setting_add_user_content_error_end),
										MoboSDK.getInstance().getActivity().getResources()
												.getString(R.string.menu_chat_setting_delete_messsage_title),
										MoboSDK.getInstance().getActivity().getResources()
												.getString(R.string.UpdateVersion_dialog_button_ok));
						break;
				}
			}
		});
	}

	/**
	 * Acts only for an active user and posts to the UI thread. LOST, DONE and DOING show the
	 * banner with their text, and CLOSE hides it.
	 */
	public static void updateConnectionStatus(final int nConnectionStatus) {
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (nConnectionStatus) {
						case ChatConstant.CONNECTION_LOST:
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources()
									.getString(R.string.menu_chat_notify_lost_connection));
							break;
						case ChatConstant.CONNECTION_DONE:
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources()
									.getString(R.string.menu_chat_notify_connected));
							break;
						case ChatConstant.CONNECTION_DOING:
							rlConnectionStatus.setVisibility(View.VISIBLE);
							tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources()
									.getString(R.string.menu_chat_notify_connecting));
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
	 * Re-prepares a reused layer: it resets state, removes every name tag, resets the add label
	 * and fetches page 0.
	 */
	public void initData() {
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());

		ModelMoboChat.getInstance().setAddFriendVisible(true);

		initVariables();

		if (Ids != null) {
			Ids.clear();
		}
		if (listFriend != null) {
			listFriend.clear();
		}
		if (listDynamicFriend != null) {
			listDynamicFriend.clear();
		}
		if (listModelFriendSearch != null) {
			listModelFriendSearch.clear();
		}
		// removeAllViews also removes the search field, so it is added back, and later tags start
		// again from index 0 in front of it.
		if (llSearchWithDynamicName != null) {
			llSearchWithDynamicName.removeAllViews();
			llSearchWithDynamicName.addView(etSearchInput);
		}

		if (btnAddFriend != null) {
			btnAddFriend.setText(MoboSDK.getInstance().getActivity().getResources()
					.getString(R.string.menu_chat_setting_add_friend_button));
		}
		getFriendList(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == llHeaderClose) {
			closeButtonPressed();
			ModelMoboChat.getInstance().setAddFriendVisible(false);
		} else if (v == llHeaderBack) {
			ModelMoboChat.getInstance().setAddFriendVisible(false);
			GuiManager2.getInstance().showGroupSetting();
		} else if (v == btnAddFriend) {
			// Existing members come first and new selections follow, though addUserToGroup sends
			// only Ids.
			listTotalIds = new ArrayList<String>();
			listTotalIds.addAll(listExistMemberIds);
			listTotalIds.addAll(Ids);

			addUserToGroup();
		} else if (v == btnAddMoreFriend) {
			ChatUtils.downloadMoboApp();
		} else if (v == etSearchInput) {

		}
	}

	@Override
	public void onLoadMore() {
		mLoadingHandler.postDelayed(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				nFriendPages++;
				Log.d(TAG, "Number of friend pages: " + LayerMenuChatSettingAddFriend.this.nFriendPages);
				getFriendList(nFriendPages);
				lvFriendList.stopLoadMore();
			}
		}, 2000);
	}
}
