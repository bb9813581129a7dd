/*
 * Shows the chat settings screen for one group: member tiles, an editable group name, and actions
 * to add members, delete the group's messages or leave it. Construction reads the group from the
 * local database by the static strGroupID and fetches it from the server when it is absent or
 * belongs to another session. It then wires the views on the main thread and fills the member row.
 * Many views and lists are static so that static methods such as updateConnectionStatus and
 * initMembers reach the most recently built screen, while initData refreshes an existing instance
 * and a visible flag in the shared chat model records whether this screen is open.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelGroupInfo;
import vn.lanbevan.mobo.sdk.chat.model.ModelMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

/**
 * Acts as its own click listener, so onClick dispatches by comparing the clicked view against the
 * stored view fields.
 */
@SuppressLint("InflateParams")
public class LayerMenuChatSettingGroup extends LayerBase2 implements View.OnClickListener {
	private static String TAG = "LayerMenuChatSettingGroup";
	private LinearLayout llHeaderClose, llHeaderBack;
	private static LinearLayout llAddPersonContent, llAddPerson;
	private TextView tvHeaderTitle;
	private static TextView tvNumOfMembers;
	private EditText etGroupName;
	private RelativeLayout rlDeleteMessage, rlLeaveGroup;
	private ViewCircleImageView ivGroupAvatar;
	private Button btnSaveNameGroup;
	/**
	 * Set by the caller before construction: the constructor reads strGroupID to look up the
	 * group, and strName fills the name field once the controls are wired.
	 */
	public static String strGroupID, strName, strAvatar;
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;
	private int orientation;
	private ImageView imgLogo;
	private RelativeLayout reDashLine;
	private String strOwnerId = "";
	/**
	 * Each initVariables call replaces this with an empty list, and getTotalListIds fills it with
	 * every member id except the current user's; the add-friend screen receives this same list
	 * object.
	 */
	public static List<String> curListIds;
	/**
	 * Holds the last group info fetched from the server so the nested members callback can read
	 * its name, avatar and flags.
	 */
	private static ModelGroupInfo groupInfo = null;
	private static List<ModelMember> members = new ArrayList<ModelMember>();
	private List<ModelMember> memberList;
	/**
	 * Parsed from the stored member JSON by initMembers and cleared by initData before reloading.
	 */
	private static List<ModelFriend> listFriendInGroup;
	private DBModelGroupMember groupMember;
	private static ImageView ivAdd;
	/**
	 * The name shown when the screen was filled or last saved; a save is sent only when the edited
	 * name differs from it.
	 */
	private String strOldGroupName ="";
	/**
	 * Time of the last edit in the name field, which checkIsLongTime compares against to debounce
	 * reformatting.
	 */
	private long lastChangeTextTime =0;

	/**
	 * Order matters: initVariables loads groupMember before the async view setup and
	 * getTotalListIds read it, and initMembers hides the waiting dialog shown here on either
	 * outcome.
	 */
	public LayerMenuChatSettingGroup(Context context) {
		super(context);
		Log.d("NEW", "LayerMenuChatSettingGroup");
		// Set at once so that a server reply arriving in getGroupInfo can tell this screen is open
		// and redraw it.
		ModelMoboChat.getInstance().setSettingGroupVisible(true);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_setting_group, null);
		addView(parentView);
		initParentView(parentView);
		initVariables();
		MoboUtil.showWaitingDialog();
		asyncInitSettingGroupView();
		getTotalListIds();
	}

	/**
	 * Builds one member tile and appends it to the member row. The tile is a vertical layout 320
	 * px tall with a 30 px left margin, holding a circular avatar sized to the add-person icon's
	 * measured size and the name centred below it. Errors are logged and the tile is skipped.
	 */
	private static void addPerson(String avatar, String name) {
		Log.d(TAG, "Member: " + name);
		try {
			LinearLayout ll = new LinearLayout(MoboSDK.getInstance().getActivity());
			LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 320);
			layoutParameter.setMargins(30, 0, 0, 0);
			ll.setLayoutParams(layoutParameter);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ViewCircleImageView iv = new ViewCircleImageView(MoboSDK.getInstance().getActivity());
			iv.setLayoutParams(new LinearLayout.LayoutParams(ivAdd.getMeasuredWidth(), ivAdd.getMeasuredHeight()));
			iv.setImageUrl(ChatUtils.getRightImageURL(avatar));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			TextView tv = new TextView(MoboSDK.getInstance().getActivity());
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins(0, 0, 0, 0);
			tv.setLayoutParams(params2);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.c_black_1));
			tv.setText(name);
			ll.addView(iv);
			ll.addView(tv);
			llAddPersonContent.addView(ll);
		} catch (Exception ex) {
			Log.e(TAG, "Add member error: " + ex.getMessage());
		}
	}

	/**
	 * Nothing real runs in the background: doInBackground only queues initControls and
	 * initControlsActions onto the main thread. That runnable is queued before doInBackground
	 * returns, so it runs before onPostExecute and the views exist when initMembers fills them.
	 */
	private void asyncInitSettingGroupView() {
		(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {

				MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						initControls();
						initControlsActions();
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				initMembers(groupMember);
				super.onPostExecute(aVoid);
			}
		}).execute();
	}

	/**
	 * Writes the new name and avatar into the local group row first, in onPreExecute on the main
	 * thread, then sends the change from the background thread; a failed send is only logged.
	 */
	private void changeGroupInfo(String groupId, String grName, String strAva) {
		(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {

				try {
					SmartfoxService.changeGroupInfo(groupId, grName);
				} catch (Exception ex) {
					Log.e(TAG, "smartfox service error: " + ex.getMessage());
				}
				return null;
			}
			@Override
			protected void onPreExecute() {
				if (groupId !=null && !groupId.isEmpty()) {
					DBModelGroupMember gm = DatabaseService.getGroupMemberByGroupId(groupId);
					if (gm != null) {
						gm.setAvatar(strAva);
						gm.setName(grName);
						DatabaseService.addOrUpdateGroupMember(gm);
					}
				}
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Dropping focus also hides the save button through the focus listener set in
				// initGroupName.
				etGroupName.clearFocus();
				ChatUtils.hideKeyboard(etGroupName);
			}
		}).execute();
	}

	/**
	 * Shows the banner for the current shared connection status. A completed connection shows its
	 * message, then hides the banner two seconds later by switching to the closed state.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				updateConnectionStatus(ChatConstant.CONNECTION_LOST);
				break;
			case ChatConstant.CONNECTION_DONE:
				updateConnectionStatus(ChatConstant.CONNECTION_DONE);
				new Handler().postDelayed(new Runnable() {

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
			default:
				break;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * True once at least 700 ms have passed since the last edit. Example: an edit at 1000 ms
	 * checked at 1700 ms gives 700, so true; if another edit came at 1300 ms, the same check gives
	 * 400, so false, and only the check scheduled by that later edit, at 2000 ms, passes.
	 */
	private Boolean checkIsLongTime(long currentTimeMillis) {
		if ((currentTimeMillis - lastChangeTextTime)>=700) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches the group's info, then its member list, decrypting each reply with the chat private
	 * key and parsing it with GSON. The combined result is stored as the local group row under
	 * groupMemberId, tagged with the current session id. A failure at either step is logged, and
	 * this method hides the waiting dialog only when the member step fails.
	 */
	private static void getGroupInfo(final String groupId, final long groupMemberId) {
		try {
			GameApi.getInstance().getGroupInfo(groupId, new ResultListener<String>() {

				@Override
				public void onFail(String msg) {
					Log.e(TAG, "getGroupInfo Error: " + msg);
				}

				@Override
				public void onSuccess(String msg) {
					try {
						Message message = Message.GSON.fromJson(msg, Message.class);
						String strDecrypt = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), message.getData().toString());
						groupInfo = Message.GSON.fromJson(strDecrypt, ModelGroupInfo.class);
						if (groupInfo != null) {
							GameApi.getInstance().getGroupMembers(groupId, new ResultListener<String>() {

								@Override
								public void onFail(String msg) {
									MoboUtil.hideWaitingDialog();
									Log.e(TAG, "getGroupMembers Error: " + msg);
								}

								@Override
								public void onSuccess(String msg) {
									try {
										Message message = Message.GSON.fromJson(msg, Message.class);
										String strDecrypt = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), message.getData().toString());
										// isGroup and isPage arrive as strings and are parsed to
										// ints here; a non-numeric value throws and lands in the
										// catch below.
										DatabaseService.addOrUpdateGroupMember(new DBModelGroupMember(groupMemberId, groupId, groupInfo.getName(), groupInfo.getAvatar(), strDecrypt, Integer.parseInt(groupInfo.getIsGroup()), ModelMoboChat.getInstance()
												.getSessionId(), Integer.parseInt(groupInfo.getIsPage())));
										// The open settings were drawn before this reply: draw them again from the stored group.
										MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Skips the redraw if the user left this screen or
												// switched to another group while the requests were
												// in flight.
												if (ModelMoboChat.getInstance().isSettingGroupVisible() && groupId.equals(strGroupID)) {
													GuiManager2.getInstance().showGroupSetting();
												}
											}
										});
									} catch (Exception ex) {
										MoboUtil.hideWaitingDialog();
										Log.e(TAG, "getGroupMembers Error: " + ex.getMessage());
									}
								}
							});

						} else {
							Log.e(TAG, "getGroupInfo Error: Data is empty");
						}
					} catch (Exception ex) {
						Log.e(TAG, "getGroupInfo Error: " + ex.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "getGroupInfo Error: " + ex.getMessage());
		}
	}

	/**
	 * Parses the stored member JSON and adds every member id except the current user's to
	 * curListIds. When no group row is stored, the null access throws, the error is logged and the
	 * list stays empty.
	 */
	private void getTotalListIds() {
		try {
			Type listType = new TypeToken<List<ModelMember>>() {
			}.getType();

			memberList = Message.GSON.fromJson(groupMember.getMembers(), listType);
			strOwnerId = ModelMoboUserInfo.getInstance().getUserId();
			for (ModelMember member : memberList) {
				if (member != null && !strOwnerId.equals(member.getId())) {
					curListIds.add(member.getId());
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getTotalListIds Error:" + ex.getMessage());
		}
	}

	/**
	 * Looks up every view used later; the connection, logo and dash-line views are found through
	 * this layer rather than through parentView.
	 */
	private void initControls() {
		llHeaderClose = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		llAddPerson = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_ll_add_member);
		llAddPersonContent = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_ll_add_member_content);
		rlDeleteMessage = (RelativeLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_rl_delete);
		rlLeaveGroup = (RelativeLayout) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_rl_leave);
		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		tvNumOfMembers = (TextView) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_tv_members);
		etGroupName = (EditText) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_et_name);
		ivGroupAvatar = (ViewCircleImageView) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_iv_avatar);
		ivAdd = (ImageView) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_iv_add_person);
		btnSaveNameGroup = (Button) parentView.findViewById(R.id.sdk_mobo_menu_chat_setting_group_btn_save_name);
		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		reDashLine = (RelativeLayout) findViewById(R.id.re_dash_line);
	}

	/**
	 * Registers the click targets and shows the logo and dashed line only in portrait. When a
	 * stored group exists, it fills the avatar and name and records the name as the baseline for
	 * saving.
	 */
	private void initControlsActions() {

		llHeaderClose.setOnClickListener(this);
		llHeaderBack.setOnClickListener(this);
		llAddPerson.setOnClickListener(this);
		rlDeleteMessage.setOnClickListener(this);
		rlLeaveGroup.setOnClickListener(this);
		btnSaveNameGroup.setOnClickListener(this);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			imgLogo.setVisibility(View.VISIBLE);
			reDashLine.setVisibility(View.VISIBLE);
		}

		tvHeaderTitle.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_group));
		etGroupName.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit restarts the debounce, because the delayed check scheduled by
				// setBoldEdittext passes only if no newer edit followed it.
				lastChangeTextTime = System.currentTimeMillis();
				setBoldEdittext(etGroupName);
			}

			public void afterTextChanged(Editable editable) {
			}
		});
		if (groupMember != null) {
			String strAvatar = ChatUtils.getRightImageURL(groupMember.getAvatar());
			ivGroupAvatar.setImageUrl(strAvatar);
			ivGroupAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			etGroupName.setText(strName);
			setBoldEdittext(etGroupName);
			strOldGroupName = etGroupName.getText().toString();
			initGroupName();
		}
		checkConnectionStatus();
	}
	
	/**
	 * Keeps the save button visible only while the name field has focus; INVISIBLE keeps the
	 * button's space in the layout.
	 */
	private void initGroupName() {
		etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnSaveNameGroup.setVisibility(View.VISIBLE);
				} else {
					btnSaveNameGroup.setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}

	/**
	 * Static so it can run after the async setup and from initData. Each entry whose id differs
	 * from the current user's becomes a tile labelled by full name, else name, else id, and is
	 * counted. The header then shows the members label with that count, so four entries including
	 * the user give "(3)". The waiting dialog is hidden on success and on failure.
	 */
	private static void initMembers(DBModelGroupMember gm) {
		try {
			String strOwnerId = ModelMoboUserInfo.getInstance().getUserId();
			int count = 0;
			StringBuilder strBld = new StringBuilder();
			Type listType = new TypeToken<List<ModelFriend>>() {
			}.getType();

			listFriendInGroup = Message.GSON.fromJson(gm.getMembers(), listType);
			for (ModelFriend member : listFriendInGroup) {
				if (!strOwnerId.equals(member.getId())) {
					if (member != null) {
						if (member.getFullName() == null && member.getName() == null) {
							addPerson(member.getAvatar(), member.getId());
						} else
							addPerson(member.getAvatar(), member.getFullName() == null ? member.getName() : member.getFullName());
					}
					count++;
				}
			}
			tvNumOfMembers.setText(strBld.append(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_members)).append(" (").append(String.valueOf(count)).append(")")
					.toString());
			MoboUtil.hideWaitingDialog();
		} catch (Exception ex) {
			MoboUtil.hideWaitingDialog();
			Log.e(TAG, "Load members error: " + ex.getMessage());
		}
	}

	/**
	 * Reserves a centred box covering 90% of the screen in each dimension for keyboard handling.
	 * Example: on a 1080 by 1920 px screen the box is 972 by 1728 px, with left 540 − 486 = 54 and
	 * top 960 − 864 = 96.
	 */
	private void initParentView(View parentView) {
		MoboUtil.applyFontToViews(parentView);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int layoutWidth = (int) (displayMetrics.widthPixels * 0.9);
		int layoutHeight = (int) (displayMetrics.heightPixels * 0.9);
		int layoutLeft = displayMetrics.widthPixels / 2 - layoutWidth / 2;
		int layoutTop = displayMetrics.heightPixels / 2 - layoutHeight / 2;
		GuiManager2.getInstance().setKeyboardBounds(layoutLeft, layoutTop, layoutWidth, layoutHeight);
	}

	/**
	 * Uses the cached group row when it belongs to the current session. Otherwise it refetches,
	 * reusing the row's id, or taking a new id from the current time when no row exists. The
	 * refetch is asynchronous, so groupMember keeps the value read here, which may be null.
	 */
	private void initVariables() {
		orientation = ChatUtils.getOrientation();
		curListIds = new ArrayList<String>();
		groupMember = DatabaseService.getGroupMemberByGroupId(strGroupID);
		if (groupMember == null) {
			getGroupInfo(strGroupID, System.currentTimeMillis());
		} else {
			if (!ModelMoboChat.getInstance().getSessionId().equals(groupMember.getSessionId())) {
				getGroupInfo(strGroupID, groupMember.getId());
			}
		}

		// Closes an open emoticon panel before this screen is used.
		if (ChatUtils.isEmoticonDisplayed) {
			GuiManager2.getInstance().hideEmoticons();
		}
	}

	/**
	 * Back goes to the compose-chat screen instead of closing the chat layer.
	 */
	private void onBackProcess() {
		GuiManager2.getInstance().showComposeChat();
	}

	/**
	 * Asks for confirmation first. On OK it removes the group's recent-chat entry and stored
	 * messages, then shows layer type 1; a database error is logged and the navigation still
	 * happens.
	 */
	private void processDeleteMessage() {
		GuiManager2.getInstance().showActionDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_content),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_cancel),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GuiManager2.dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							DatabaseService.deleteChatRecentByGroupId(strGroupID);
							DatabaseService.deleteChatMessageByGroupId(strGroupID);
						} catch (Exception ex) {
							Log.e(TAG, "DB error: " + ex.getMessage());
						}
						GuiManager2.dialog.dismiss();
						GuiManager2.getInstance().showLayerByType(1);
					}
				});
	}

	/**
	 * On confirmation it sends the leave request for strGroupID and clears the visible flag; this
	 * method does not navigate away itself.
	 */
	private void processLeaveGroup() {
		GuiManager2.getInstance().showActionDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_leave_group_content),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_cancel),
				MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_leave_group_ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GuiManager2.dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SmartfoxService.leaveGroup(strGroupID);
						GuiManager2.dialog.dismiss();
						ModelMoboChat.getInstance().setSettingGroupVisible(false);
					}
				});
	}

	/**
	 * Schedules a check 700 ms later that passes the current text to bold and moves the cursor to
	 * the end. Each call posts its own runnable, so rapid edits leave several pending checks, and
	 * each earlier check fails because a later edit reset the timer.
	 */
	private void setBoldEdittext(final EditText edText){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               long currentTime = System.currentTimeMillis();
               // only bold once typing has paused long enough
               if(checkIsLongTime(currentTime)){
            	   bold(edText, edText.getText().toString());
            	   edText.setSelection(edText.getText().length());
               }
            }
         }, 700);
	}
	
	/**
	 * Static so connection events can reach the screen without an instance. It does nothing until
	 * initControls has found the banner, or while no user is active. It posts the change to the
	 * main thread, so it can be called from any thread.
	 */
	public static void updateConnectionStatus(final int status) {
		if (ModelMoboUserInfo.getInstance().isUserActive() && rlConnectionStatus != null) {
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
						break;
					case ChatConstant.CONNECTION_DOING:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus.setText(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_notify_connecting));
						break;
					case ChatConstant.CONNECTION_CLOSE:
						rlConnectionStatus.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Returns to layer type 1 on the main thread, the same target used after messages are deleted.
	 */
	public static void updateMovingToMainMenu() {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GuiManager2.getInstance().showLayerByType(1);
			}
		});
	}

	/**
	 * Refreshes an already built screen when it is shown again: it clears the old tiles and member
	 * data, rereads the group, rebuilds the ids and tiles, and resets the name field and its save
	 * baseline. Unlike the constructor, it runs these steps directly on the calling thread.
	 */
	public void initData() {
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
		ModelMoboChat.getInstance().setSettingGroupVisible(true);
		if (llAddPersonContent != null) {
			llAddPersonContent.removeAllViews();
		}
		if (listFriendInGroup != null) {
			listFriendInGroup.clear();
		}
		initVariables();
		getTotalListIds();
		initMembers(groupMember);
		if (etGroupName != null) {
			etGroupName.setText(strName);
			setBoldEdittext(etGroupName);
			strOldGroupName = etGroupName.getText().toString();
			initGroupName();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Close and back also clear the visible flag, so a late server reply in getGroupInfo does
		// not redraw this screen.
		if (v == llHeaderClose) {
			closeButtonPressed();
			ModelMoboChat.getInstance().setSettingGroupVisible(false);
		} else if (v == llHeaderBack) {
			onBackProcess();
			ModelMoboChat.getInstance().setSettingGroupVisible(false);
		} else if (v == llAddPerson) {
			// Hands the group id and this screen's member-id list to the add-friend screen before
			// showing it.
			ModelMoboChat.getInstance().setSettingGroupVisible(false);
			LayerMenuChatSettingAddFriend.strGroupID = strGroupID;
			LayerMenuChatSettingAddFriend.listExistMemberIds = curListIds;
			GuiManager2.getInstance().showAddFriend();
		} else if (v == rlDeleteMessage) {
			processDeleteMessage();
		} else if (v == rlLeaveGroup) {
			try {
				// Leaving needs a group id; with none, the tap does nothing.
				if (strGroupID != null && !strGroupID.isEmpty()) {
					processLeaveGroup();
				}
			} catch (Exception ex) {
				Log.d(TAG, "Send message leave group error: " + ex.getMessage());
			}
		} else if (v == btnSaveNameGroup) {
			String strNewName = etGroupName.getText().toString();
			// Sends a change only for a non-empty name that differs from a non-empty baseline. The
			// baseline moves to the new name at once, before the send completes.
			if (!strNewName.isEmpty() && !strOldGroupName.isEmpty() && !strOldGroupName.equals(strNewName)) {
				changeGroupInfo(strGroupID, strNewName, strAvatar);
				strOldGroupName = strNewName;
			}
			// The compose screen's name takes the field text even when no change was sent.
			LayerMenuChatComposeChat.strToName = etGroupName.getText().toString();
		}
	}
}
