/*
 * Shows the chat's admin message list, which holds the locally stored messages whose group id is
 * "2", in an Android layer. The user can switch into a selection mode and delete the checked
 * messages, or all of them, through the server API; only after the server reports success is the
 * local database updated. It also shows a connection-status banner and, on pull-to-refresh,
 * fetches and decrypts more messages from the server. The views and lists sit in static fields, so
 * the static update methods act on whichever instance was built last and need one to exist first.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatAdminMobo;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatAssistantMobo;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelChatContent;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.utils.PullListView;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class LayerMenuChatAdminMobo extends LayerBase2 implements View.OnClickListener,
		PullListView.IPullListViewListener {
	
	private LinearLayout llHeaderBack, llHeaderBackDeleting;
	private LinearLayout llHeaderDelete;
	private LinearLayout llHeaderClose;
	private LinearLayout llDeleteSingle, llDeleteAll;
	private LinearLayout llDeleteSingleSub, llDeleteAllSub;
	private TextView tvHeaderTitle, tvDeleteSingleSub;
	/**
	 * Static so that the static update methods can hide the confirmation panel; it points at the
	 * panel of the most recently constructed layer.
	 */
	private static FrameLayout flDeleteConfirming;
	private Activity mActivity;
	/**
	 * Set on every click from MoboUtil.isFastClick(); when true, onClick ignores the click.
	 */
	private boolean isMultiClick = false;
	private static String TAG = "LayerMenuChatAssistantMobo";
	private static PullListView lvAdminMoboNotice;
	/**
	 * listAdminMessage is replaced by a new list on every reload, while listAdminMessageChecked
	 * holds the messages ticked in selection mode and is reset in initVariables.
	 */
	private static List<DBModelMoboMessage> listAdminMessage, listAdminMessageChecked;
	private static AdapterMenuChatAdminMobo adapterAdminMessage;
	/**
	 * True only in selection mode, between getButtonDeleteProcess and getButtonBackDeleteProcess;
	 * item clicks toggle selection only while it is set.
	 */
	private boolean isItemClickEnabled;
	/**
	 * Runs the delayed banner-hide task and the delayed refresh request; created anew for each
	 * layer in initVariables.
	 */
	private static Handler mLoadingHandler;
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;
	
	// MessageHandler
	private static final int UPDATE_ADMIN_MESSAGE = 1;
	/**
	 * Built once when the class loads and bound to the looper of the thread that loads it; on
	 * UPDATE_ADMIN_MESSAGE it reloads the admin list from the database.
	 */
	public static Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_ADMIN_MESSAGE:
					try {
						// Every stored message is read, but only those with group id "2" are kept;
						// the others are only logged.
						List<DBModelMoboMessage> listModelMoboMessage = DatabaseService
								.getAllMoboMessage();
						listAdminMessage = new ArrayList<DBModelMoboMessage>();
						if (listModelMoboMessage != null && !listModelMoboMessage.isEmpty()) {
							for (DBModelMoboMessage message : listModelMoboMessage) {
								if ("2".equals(message.getGroupId())) {
									listAdminMessage.add(message);
								}
								Log.d(TAG, "Mobo message: " + message.toString());
							}
						}
							// A new adapter is built around the new list object and set on the
							// list view, rather than notifying the old adapter, which was built on
							// the previous list.
							adapterAdminMessage = new AdapterMenuChatAdminMobo(MoboSDK.getInstance()
									.getActivity(), listAdminMessage);
							lvAdminMoboNotice.setAdapter(adapterAdminMessage);
					} catch (Exception e) {
						Log.e(TAG, "UPDATE_ADMIN_MESSAGE Error: " + e.getMessage());
					}
					break;

				default:
					break;
			}
			return true;
		}
	});
	
	
	/**
	 * Instantiates a new layer menu chat admin mobo.
	 * 
	 * @param context
	 *            the context
	 */
	public LayerMenuChatAdminMobo(Context context) {
		// The steps run in order: state, view lookup, listeners and banner, a queued list load,
		// item-click handling, then sizing. The load queued at the handler runs on a later pass of
		// its looper, once the views found in initControls are set.
		super(context);
		Log.d("NEW", "LayerMenuChatAdminMobo");
		// Flags the admin view as visible in the shared chat model; back, close and initData
		// change this flag again.
		ModelMoboChat.getInstance().setAdminMoboVisible(true);
		parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_menu_chat_assistant_mobo, null);
		addView(parentView);
		initVariables();
		initControls();
		initControlsActions();
		Message msg = new Message();
		msg.what = UPDATE_ADMIN_MESSAGE;
		mHandler.sendMessage(msg);
		initListAdminMessage();
		initParentView(parentView);
	}

	
	/**
	 * Inits the variables.
	 */
	private void initVariables() {
		mActivity = MoboSDK.getInstance().getActivity();
		listAdminMessageChecked = new ArrayList<DBModelMoboMessage>();
		isItemClickEnabled = false;
		mLoadingHandler = new Handler();
	}

	/**
	 * Inits the controls.
	 */
	private void initControls() {
		llHeaderClose = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		llHeaderDelete = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_delete);
		llHeaderBackDeleting = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back_deleting);
		tvHeaderTitle = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		llDeleteSingleSub = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_ll_delete_single_sub);
		llDeleteSingle = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_ll_delete_single);
		llDeleteAll = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_ll_delete_all);
		llDeleteAllSub = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_ll_delete_all_sub);
		flDeleteConfirming = (FrameLayout) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_fl_delete_confirming);
		lvAdminMoboNotice = (PullListView) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_lv_notice);
		tvDeleteSingleSub = (TextView) parentView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_tv_delete_single_sub);
		// Looked up on the layer itself rather than on parentView; the lookup finds them because
		// parentView was added as a child above.
		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}

	/**
	 * Inits the controls actions.
	 */
	private void initControlsActions() {
		llHeaderBack.setOnClickListener(this);
		llHeaderDelete.setOnClickListener(this);
		llHeaderClose.setOnClickListener(this);
		llHeaderBackDeleting.setOnClickListener(this);
		llDeleteSingleSub.setOnClickListener(this);
		llDeleteAll.setOnClickListener(this);
		llDeleteSingle.setOnClickListener(this);
		llDeleteAllSub.setOnClickListener(this);
		tvHeaderTitle.setText(mActivity.getResources().getString(R.string.menu_chat_admin_mobo_title));
		llHeaderDelete.setVisibility(View.VISIBLE);
		// Shows the banner for the connection state the chat model holds when the layer is built.
		checkConnectionStatus();
		
	}
	
	
	/**
	 * Check connection status.
	 */
	private void checkConnectionStatus() {
		try {
			// Each state maps to a banner update; CONNECTION_DONE also posts a hide after 2000 ms.
			// Unknown states do nothing, and any exception is swallowed.
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				// Show lost connection.
				updateConnectionStatus(ChatConstant.CONNECTION_LOST);
				break;

			case ChatConstant.CONNECTION_DONE:
				// Show connected and hide after two seconds.
				updateConnectionStatus(ChatConstant.CONNECTION_DONE);
				// The delayed task calls the static updater, so it hides the banner of whichever
				// layer set the static views last.
				mLoadingHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
					}
				}, 2000);
				break;

			case ChatConstant.CONNECTION_DOING:
				// Show connecting.
				updateConnectionStatus(ChatConstant.CONNECTION_DOING);
				break;

			case ChatConstant.CONNECTION_CLOSE:
				updateConnectionStatus(ChatConstant.CONNECTION_CLOSE);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}	

	/**
	 * Inits the list admin message.
	 */
	private void initListAdminMessage() {
		lvAdminMoboNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isItemClickEnabled) {
					// The list view position is shifted by one to index listAdminMessage, so
					// position 1 selects the first message.
					DBModelMoboMessage selectedMessage = listAdminMessage.get(position - 1);
					// Toggles membership by equals(): a message is added and checked if absent, or
					// removed and unchecked if present. Example: tapping A, then B, then A again
					// leaves only B checked.
					if (listAdminMessageChecked.size() == 0) {
						listAdminMessageChecked.add(selectedMessage);
						selectedMessage.setChecked(true);
					} else {
						boolean isContains = false;
						for (DBModelMoboMessage checkedMessage : listAdminMessageChecked) {
							if (selectedMessage.equals(checkedMessage)) {
								isContains = true;
							}
						}
						if (isContains == true) {
							listAdminMessageChecked.remove(selectedMessage);
							selectedMessage.setChecked(false);
						} else {
							listAdminMessageChecked.add(selectedMessage);
							selectedMessage.setChecked(true);
						}
					}
					// Redraws the rows so the check state set on the message objects above is
					// shown.
					adapterAdminMessage.notifyDataSetChanged();
					String tDeleteText = mActivity.getResources().getString(R.string.menu_chat_setting_delete_messsage_ok);
					// With any message checked, the single-delete button shows the label followed
					// by the count, for example "(2)" for two; with none checked, the delete-all
					// button comes back and the label drops the count.
					if (listAdminMessageChecked.size() > 0) {
						// Confirming view > 0.
						showDeleteConfimingViewByType(false);
						tvDeleteSingleSub.setText(tDeleteText + "(" + listAdminMessageChecked.size()+ ")");
					} else {
						// Confirming view = 0.
						showDeleteConfimingViewByType(true);
						tvDeleteSingleSub.setText(tDeleteText);
					}
				}
			}
		});
	}

	/**
	 * Inits the parent view.
	 * 
	 * @param parentView
	 *            the parent view
	 */
	private void initParentView(View parentView) {
		// After applying the SDK font, sets the keyboard bounds to a centred rectangle 90% of the
		// screen. Example: 1080x1920 gives width 972, height 1728, marginLeft 540-486=54 and
		// marginTop 960-864=96.
		MoboUtil.applyFontToViews(parentView);
		// ------------
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = (int) (dm.widthPixels * 0.9);
		int height = (int) (dm.heightPixels * 0.9);
		int marginLeft = (dm.widthPixels / 2) - (width / 2);
		int marginTop = (dm.heightPixels / 2) - (height / 2);
		GuiManager2.getInstance().setKeyboardBounds(marginLeft, marginTop,
				width, height);
	}
	
	/**
	 * Show delete confimimg view by type.
	 * 
	 * @param isAll
	 *            the is all
	 */
	private void showDeleteConfimingViewByType(boolean isAll) {
		// Exactly one of the two delete buttons is visible after each call.
		if (isAll) {
			// Delete all.
			llDeleteAll.setVisibility(View.VISIBLE);
			llDeleteSingle.setVisibility(View.GONE);
		} else {
			// Delete single.
			llDeleteAll.setVisibility(View.GONE);
			llDeleteSingle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Update connection status.
	 * 
	 * @param status
	 *            the status
	 */
	public static void updateConnectionStatus(final int status) {
		// Posts to the UI thread, so it may be called from any thread. It changes the static
		// banner views of the latest layer; unknown status values leave the banner as it is.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				case ChatConstant.CONNECTION_CLOSE:
					rlConnectionStatus.setVisibility(View.GONE);
					break;

				case ChatConstant.CONNECTION_LOST:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus.setText(MoboSDK.getInstance()
							.getActivity().getResources().getString(
									R.string.menu_chat_notify_lost_connection));
					break;

				case ChatConstant.CONNECTION_DONE:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus.setText(MoboSDK.getInstance()
							.getActivity().getResources().getString(
									R.string.menu_chat_notify_connected));
					break;

				case ChatConstant.CONNECTION_DOING:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus.setText(MoboSDK.getInstance()
							.getActivity().getResources().getString(
									R.string.menu_chat_notify_connecting));
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Update delete all message.
	 * 
	 * @param isDeleteAll
	 *            the is delete all
	 */
	public static void updateDeleteAllMessage(final boolean isDeleteAll) {
		// Does nothing until a list has been loaded. With isDeleteAll it clears the list and hides
		// the confirmation panel; otherwise it only redraws the rows.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (listAdminMessage != null) {
					if (isDeleteAll) {
						listAdminMessage.clear();
						adapterAdminMessage.notifyDataSetChanged();
						flDeleteConfirming.setVisibility(View.GONE);
					} else {
						adapterAdminMessage.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	
	/**
	 * Update mobo message.
	 * 
	 * @param message
	 *            the mobo message
	 */
	public static void updateMoboMessage(final DBModelMoboMessage message) {
		// Appends the message at the end of the shown list on the UI thread, without the group "2"
		// filter used when loading.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listAdminMessage.add(message);
				adapterAdminMessage.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * Inits the data.
	 */
	public void initData() {
		// Does the same reload as the UPDATE_ADMIN_MESSAGE handler, but at once on the calling
		// thread, and marks the admin view visible again.
		ModelMoboChat.getInstance().setAdminMoboVisible(true);
		try {
			List<DBModelMoboMessage> listModelMoboMessage = DatabaseService
					.getAllMoboMessage();
			listAdminMessage = new ArrayList<DBModelMoboMessage>();
			if (listModelMoboMessage != null && !listModelMoboMessage.isEmpty()) {
				for (DBModelMoboMessage message : listModelMoboMessage) {
					if ("2".equals(message.getGroupId())) {
						listAdminMessage.add(message);
					}
					Log.d(TAG, "Mobo message: " + message.toString());
				}
			}
				adapterAdminMessage = new AdapterMenuChatAdminMobo(MoboSDK.getInstance()
						.getActivity(), listAdminMessage);
				lvAdminMoboNotice.setAdapter(adapterAdminMessage);
		} catch (Exception e) {
			Log.e(TAG, "UPDATE_ADMIN_MESSAGE Error: " + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The base class handles the click first, and then the fast-click guard decides whether
		// this layer acts on it.
		super.onClick(v);
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (v == llHeaderBack) {
				getButtonBackProcess();
			} else if (v == llHeaderClose) {
				// Close and back both reset the selection flags of the assistant adapter, not the
				// admin adapter's isShowCheckViewOK.
				closeButtonPressed();
				ModelMoboChat.getInstance().setAdminMoboVisible(false);
				AdapterMenuChatAssistantMobo.isShowCheckView = false;
				AdapterMenuChatAssistantMobo.isShowCheckViewOK = false;
			}else if (v == llHeaderDelete) {
				getButtonDeleteProcess();
			}else if (v == llHeaderBackDeleting) {
				getButtonBackDeleteProcess();
			}else if (v == llDeleteSingleSub || v == llDeleteSingle) {
				// Start delete single message process.
				getButtonDeleteSingleProcess();
			} else if (v == llDeleteAll) {
				// Start delete all message process.
				getButtonDeleteAllProcess();
			} else if (v == llDeleteAllSub) {
				// Start delete all message process.
				getButtonDeleteAllProcess();
			}
		}
	}
	
	/**
	 * Gets the button delete all process.
	 */
	private void getButtonDeleteAllProcess() {
		try {
			// The server is asked first. Only when the reply code is "1" are the stored messages
			// deleted, the admin record set to not shown, and the in-memory list cleared. Any
			// other code is logged, while onFail and any exceptions leave everything unchanged.
			GameApi.getInstance().deleteAllSystemMessages(new ResultListener<String>() {

				@Override
				public void onSuccess(String strData) {
					vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(strData,
							vn.lanbevan.sdk.lib.Message.class);
					if ("1".equals(message.getCode())) {
						// Delete all mobo message from local.
						DatabaseService.deleteAllMoboMessage();
						
						// Update mobo admin record.
						DBModelMoboAdmin moboAdmin = DatabaseService.getMoboAdmin();
						if (moboAdmin != null) {
							moboAdmin.setIsShown(0);
							DatabaseService.addOrUpdateMoboAdmin(moboAdmin);
						}
						
						// Notify to update list admin message.
						listAdminMessage.clear();
						adapterAdminMessage.notifyDataSetChanged();
						flDeleteConfirming.setVisibility(View.GONE);
					} else {
						Log.e(TAG, "deleteAllSystemMessages Error: code = " + message.getCode());
					}
				}
				
				@Override
				public void onFail(String messageFail) {
				}
			});
			
		} catch (Exception e) {
		}
		
	}

	/**
	 * Gets the button delete single process.
	 */
	private void getButtonDeleteSingleProcess() {
		// Asks for confirmation first; cancel only closes the dialog, while OK sends the checked
		// messages' cids to the server.
		GuiManager2.getInstance().showActionDialog(
				MoboSDK.getInstance().getActivity().getResources()
						.getString(R.string.menu_chat_setting_delete_messsage_title),
				MoboSDK.getInstance().getActivity().getResources()
						.getString(R.string.menu_chat_admin_mobo_delete_confirm_message),
				MoboSDK.getInstance().getActivity().getResources()
						.getString(R.string.menu_chat_setting_delete_messsage_cancel),
				MoboSDK.getInstance().getActivity().getResources()
						.getString(R.string.menu_chat_setting_delete_messsage_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Close confirm dialog.
						GuiManager2.dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cids are read from the checked list when OK is pressed, not when the
						// dialog opens.
						final String strCids = getAllDeleteCheckedCids(listAdminMessageChecked);
						
						try {
							GameApi.getInstance().deleteSystemMessages(strCids, new ResultListener<String>() {

								@Override
								public void onSuccess(String strData) {
									vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(strData,
											vn.lanbevan.sdk.lib.Message.class);
									if ("1".equals(message.getCode())) {
										// Close confirm dialog.
										GuiManager2.dialog.dismiss();
										
										// Delete mobo message by list cid
										List<String> listCid = Arrays.asList(strCids.split(","));
										DatabaseService.deleteMoboMessageByListCid(listCid);
										
										// Flag the newest mobo message left as the last message.
										DBModelMoboMessage newestMessage = DatabaseService.getNewestMoboMessage();
										if (newestMessage == null) {
											DBModelMoboAdmin moboAdmin = DatabaseService.getMoboAdmin();
											if (moboAdmin != null) {
												// Update mobo admin visible status.
												moboAdmin.setIsShown(0);
												DatabaseService.addOrUpdateMoboAdmin(moboAdmin);
											}
										} else {
											newestMessage.setIsLast(1);
											DatabaseService.addOrUpdateMoboMessage(newestMessage);
										}

										// Notify to update list admin message.
										listAdminMessage.removeAll(listAdminMessageChecked);
										listAdminMessageChecked.clear();
										showDeleteConfimingViewByType(true);
										tvDeleteSingleSub.setText(mActivity.getResources().getString(R.string.menu_chat_setting_delete_messsage_ok));
										adapterAdminMessage.notifyDataSetChanged();
										flDeleteConfirming.setVisibility(View.GONE);
									}
								}
								
								@Override
								public void onFail(String messageFail) {
								}
							});
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Gets the all delete checked cids.
	 * 
	 * @param checkedMessages
	 *            the list of checked messages
	 * @return the comma separated cids
	 */
	private String getAllDeleteCheckedCids(List<DBModelMoboMessage> checkedMessages) {
		// Joins the cids with commas and drops the trailing one. Example: ["a","b"] builds "a,b,"
		// and returns "a,b". It needs at least one message, because with none the substring end is
		// -1 and substring throws.
		List<String> listCids = new ArrayList<String>();
		for (DBModelMoboMessage message : checkedMessages) {
			listCids.add(message.getCid());
		}
		String cids = "";
		for (String cid : listCids) {
			cids += cid + ",";
		}
		cids = cids.substring(0, cids.length() - 1);
		return cids;
	}

	/**
	 * Gets the button delete process.
	 */
	private void getButtonDeleteProcess() {
		// Enters selection mode: the back-from-deleting header replaces the delete header, the
		// confirmation panel shows, the adapter draws check boxes through its static flag, and
		// item clicks start toggling.
		if (!llHeaderBackDeleting.isShown()) {
			llHeaderBackDeleting.setVisibility(View.VISIBLE);
		}
		llHeaderDelete.setVisibility(View.GONE);
		flDeleteConfirming.setVisibility(View.VISIBLE);
		AdapterMenuChatAdminMobo.isShowCheckViewOK = true;
		isItemClickEnabled =true;
		adapterAdminMessage.notifyDataSetChanged();
	}
	

	/**
	 * Gets the button back delete process.
	 */
	private void getButtonBackDeleteProcess() {
		// Leaves selection mode by reversing each of the steps of getButtonDeleteProcess.
		if (!llHeaderDelete.isShown()) {
			llHeaderDelete.setVisibility(View.VISIBLE);
		}
		llHeaderBackDeleting.setVisibility(View.GONE);
		flDeleteConfirming.setVisibility(View.GONE);
		AdapterMenuChatAdminMobo.isShowCheckViewOK = false;
		isItemClickEnabled =false;
		adapterAdminMessage.notifyDataSetChanged();
	}

	/**
	 * Gets the button back process.
	 */
	private void getButtonBackProcess() {
		// Clears the visible flag and the assistant adapter's check flags before asking the GUI
		// manager to show layer type 1.
		ModelMoboChat.getInstance().setAdminMoboVisible(false);
		AdapterMenuChatAssistantMobo.isShowCheckView = false;
		AdapterMenuChatAssistantMobo.isShowCheckViewOK = false;
		GuiManager2.getInstance().showLayerByType(1);
	}
	
	@Override
	public void onRefresh() {
		// Load messages from server and save them in local database.
		mLoadingHandler.postDelayed(new Runnable() {
			
			@Override
			@SuppressLint("NewApi")
			public void run() {
				try {
					DBModelMoboMessage message = new DBModelMoboMessage();
					// With no message shown yet, the server is asked for those before now.
					message.setTime(String.valueOf(System.currentTimeMillis()));
					if (listAdminMessage != null && !listAdminMessage.isEmpty()) {
						// When messages are shown, the time of the first one is used as the
						// cursor, replacing the current-time default set above.
						message = listAdminMessage.get(0);
					}
					if (message != null) {
						// The stored time string is parsed as a long, and group "2" is requested.
						GameApi.getInstance().getSystemMessages(Long.parseLong(message.getTime()), 
								"2", new ResultListener<String>() {

							@Override
							public void onSuccess(String strData) {
								try {
									// The reply's data field is RC4-decrypted with the chat
									// model's private key into a JSON list. Each item's content is
									// itself JSON holding the chat details.
									String data = vn.lanbevan.sdk.lib.Message.GSON.fromJson(strData, ServerResponse.class).getData();
									if (data != null && !data.isEmpty()) {
										// Decrypt data.
										String strDataDecrypted = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
										Type typeOfListModelChatContent = new TypeToken<List<ModelMoboMessage>>() {}.getType();
										List<ModelMoboMessage> listMoboMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(strDataDecrypted, typeOfListModelChatContent);
										if (listMoboMessage != null && !listMoboMessage.isEmpty()) {
											for (ModelMoboMessage mmMoboMessage : listMoboMessage) {
												ModelChatContent modelChatContent = vn.lanbevan.sdk.lib.Message.GSON.fromJson(mmMoboMessage.getContent(), ModelChatContent.class);
												// Each fetched message is stored with a last
												// argument of 1, saved to the database, appended to
												// the end of the shown list, and redrawn one at a
												// time.
												DBModelMoboMessage dbMessage = new DBModelMoboMessage(modelChatContent.getTime(), 
														mmMoboMessage.getUserId(), mmMoboMessage.getFullname(), mmMoboMessage.getAvatar(),
														modelChatContent.getRoomId(), modelChatContent.getMessage(), mmMoboMessage.getTime(),
														modelChatContent.getChatId(), modelChatContent.getActivityType(), 1);
												// Save mobo message in local database.
												DatabaseService.addOrUpdateMoboMessage(dbMessage);
												listAdminMessage.add(dbMessage);
												adapterAdminMessage.notifyDataSetChanged();
											}
										}
									}
								} catch (Exception e) {
									// Parse or decrypt errors are logged, and onFail ignores
									// network failures, so a failed refresh leaves the list as it
									// was.
									Log.e(TAG, "getSystemConversations Error: " + e.getMessage());
								}
							}	
							
							@Override
							public void onFail(String messageFail) {
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}, 2000);
	}	
}
