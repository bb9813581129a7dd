/*
 * Shows a panel that lists the assistant's system messages, which are the rows with group id "1"
 * in the local message database, and lets the user delete some or all of them on the server and
 * then locally. The constructor inflates the layout and then, in order, sets up variables, finds
 * the views, wires the click handlers, queues a list load on mHandler, installs the item-click
 * toggle and sizes the keyboard bounds. The message list, adapter, list view, confirm bar and
 * status views are static fields. The static mHandler and the static update methods therefore act
 * on the views of the most recently constructed layer. Delete mode is shared with the adapter
 * through its static isShowCheckView and isShowCheckViewOK flags.
 */
package vn.lanbevan.mobo.sdk.chat.view;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatAssistantMobo;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.LayerBase2;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

/**
 * Handles every header and delete-bar tap itself through onClick, and drives the adapter's
 * check-box mode through the adapter's static flags.
 */
public class LayerMenuChatAssistantMobo extends LayerBase2 implements View.OnClickListener{
    
	private static String TAG="LayerMenuChatAdminMobo";
	/**
	 * The only message code mHandler acts on; it rebuilds the list and adapter from the database.
	 */
	private static final int UPDATE_ADMIN_MESSAGE = 1;
	private Activity mActivity;
	private LinearLayout llHeaderClose, llHeaderBack, llHeaderDelete, llHeaderBackDeleting,
							llDeleteSingleSub, llDeleteSingle, llDeleteAll, llDeleteAllSub;
	private TextView tvHeaderTitle, tvDeleteSingleSub;					
	/**
	 * Static, so each new layer overwrites it, and static callers always reach the latest layer's
	 * views.
	 */
	private static FrameLayout flDeleteConfirming;
	private static ListView lvAdminMoboNotice;
	/**
	 * Holds only messages whose group id is "1". Each reload replaces it with a new list and a new
	 * adapter, so the two always match.
	 */
	private static List<DBModelMoboMessage> listAdminMessage;
	private static AdapterMenuChatAssistantMobo adapterAssistantMessage;
	/**
	 * Messages the user has ticked in delete mode. Their cids are joined to make the server delete
	 * request.
	 */
	private static List<DBModelMoboMessage> listAdminMessageChecked;
	private boolean isMultiClick=false;
	/**
	 * True only between getButtonDeleteProcess and getButtonBackDeleteProcess. While false,
	 * tapping a row does nothing.
	 */
	private boolean isItemClickEnabled;
	private static RelativeLayout rlConnectionStatus;
	private static TextView tvConnectionStatus;
	/**
	 * Handle update new message into view
	 * */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case UPDATE_ADMIN_MESSAGE:
				
				try {
					// Any exception from the query or the view calls is only logged, and the list
					// view keeps whatever adapter it had before.
					List<DBModelMoboMessage> listMoboMessage = DatabaseService
							.getAllMoboMessage();
					listAdminMessage=new ArrayList<DBModelMoboMessage>();
					if (listMoboMessage != null && !listMoboMessage.isEmpty()) {
						// Update adapter
						for (DBModelMoboMessage dbMessage : listMoboMessage) {
							if ("1".equals(dbMessage.getGroupId())) {
								listAdminMessage.add(dbMessage);
							}
							Log.d(TAG, "Mobo message: " + dbMessage.toString());
						}
					}
						// The adapter is rebuilt and set even when the query returned null or no
						// rows, so an empty database gives an empty list rather than stale rows.
						adapterAssistantMessage = new AdapterMenuChatAssistantMobo(
								MoboSDK.getInstance().getActivity(),
								listAdminMessage);

						lvAdminMoboNotice
								.setAdapter(adapterAssistantMessage);
				} catch (Exception e) {
					Log.e(TAG, "UPDATE_ADMIN_MESSAGE Error: " + e.getMessage());
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	
	public LayerMenuChatAssistantMobo(Context context) {
		super(context);
		Log.d("NEW","LayerMenuChatAssistantMobo");
		parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_menu_chat_admin_mobo, null);
		addView(parentView);
		// Marks the assistant panel as visible in the shared chat model. Back and close set this
		// to false again.
		ModelMoboChat.getInstance().setAssistantMoboVisible(true);
		initVariables();
		initControls();
		initControlsActions();
		
		// Update the message into listview
		Message msg = new Message();
		msg.what = UPDATE_ADMIN_MESSAGE;
		mHandler.sendMessage(msg);
		
		// The listener reads listAdminMessage at tap time, so it sees the list the queued load
		// installs.
		initListAdminMessage();
		initParentView(parentView);
	}
	
	/**
	 * Copies the chat model's current connection state into the status bar. Any exception is
	 * silently dropped.
	 */
	private void checkConnectionStatus() {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				updateConnectionStatus(ChatConstant.CONNECTION_LOST);
				break;
			case ChatConstant.CONNECTION_DONE:
				// For example, on a status of CONNECTION_DONE the bar shows the connected text
				// now, and 2000 ms later it is set to CONNECTION_CLOSE, which hides it.
				updateConnectionStatus(ChatConstant.CONNECTION_DONE);
				// Keeps the "connected" notice visible for two seconds, then hides the status bar.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// Disable connection status view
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
		} catch (Exception e) {
		}
	}
	
	/**
	 * Joins the cids of the checked messages with commas. For example, "a" and "b" build "a,b,"
	 * and then the last character is cut, giving "a,b". The list must not be empty: with no items
	 * allCids stays "" and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String getAllDeleteCheckedCids(List<DBModelMoboMessage> listMessageChecked) {

		String allCids = "";
		List<String> listCid = new ArrayList<String>();
		for (DBModelMoboMessage moboMessage : listMessageChecked) {

			listCid.add(moboMessage.getCid());
		}
		for (String cid : listCid) {
			allCids += cid + ",";
		}
		
		return allCids.substring(0, allCids.length() - 1);
	}
	
	/**
	 * Leaves delete mode. It brings back the delete header button, hides the back-from-delete
	 * button and the confirm bar, turns off the adapter's check boxes and row selection, and
	 * redraws the list.
	 */
	private void getButtonBackDeleteProcess() {
		if(!llHeaderDelete.isShown()){
			llHeaderDelete.setVisibility(View.VISIBLE);
		}
		llHeaderBackDeleting.setVisibility(View.GONE);
		flDeleteConfirming.setVisibility(View.GONE);
		AdapterMenuChatAssistantMobo.isShowCheckView = false;
		AdapterMenuChatAssistantMobo.isShowCheckViewOK=false;
		isItemClickEnabled=false;
		adapterAssistantMessage.notifyDataSetChanged();
		
	}
	
	/**
	 * Marks the panel hidden, clears the adapter's check flags and hands control to GuiManager2 to
	 * show layer type 1.
	 */
	private void getButtonBackProcess() {
		ModelMoboChat.getInstance().setAssistantMoboVisible(false);
		AdapterMenuChatAssistantMobo.isShowCheckView = false;
		AdapterMenuChatAssistantMobo.isShowCheckViewOK=false;
		GuiManager2.getInstance().showLayerByType(1);
	}
	
	/**
	 * Asks the server to delete every system message. Only on a success code does it clear the
	 * local table, the admin show flag and the list. Other codes are logged, and onFail and thrown
	 * exceptions change nothing.
	 */
	private void getButtonDeleteAllProcess() {
		
		try {
			GameApi.getInstance().deleteAllSystemMessages(new ResultListener<String>() {

				@Override
				public void onSuccess(String result) {
					
					vn.lanbevan.sdk.lib.Message msgMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(result,
									vn.lanbevan.sdk.lib.Message.class);
					String code = msgMessage.getCode();
					// "1" is the success code here, as in the single-delete path.
					if ("1".equals(code)) {
						// Delete all message successfully
						DatabaseService.deleteAllMoboMessage();
						
						// Update the status
						DBModelMoboAdmin moboAdmin = DatabaseService.getMoboAdmin();
						// The admin record may not exist. When it does, isShown is set to 0 so
						// that no messages are flagged for display.
						if (moboAdmin != null) {
							moboAdmin.setIsShown(0);
							DatabaseService.addOrUpdateMoboAdmin(moboAdmin);
						}
						listAdminMessage.clear();
						adapterAssistantMessage.notifyDataSetChanged();
						flDeleteConfirming.setVisibility(View.GONE);
					} else {
						Log.e(TAG, "deleteAllSystemMessages Error: code = " + code);
					}
				}

				@Override
				public void onFail(String error) {
					
				}
				
			});
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Enters delete mode. It swaps the delete header button for the back-from-delete button, shows
	 * the confirm bar and turns on the adapter's check boxes and row selection.
	 */
	private void getButtonDeleteProcess() {
		if (!llHeaderBackDeleting.isShown()) {
			llHeaderBackDeleting.setVisibility(View.VISIBLE);
		}
	
		llHeaderDelete.setVisibility(View.GONE);
		flDeleteConfirming.setVisibility(View.VISIBLE);
		AdapterMenuChatAssistantMobo.isShowCheckView = true;
		AdapterMenuChatAssistantMobo.isShowCheckViewOK=true;
		isItemClickEnabled=true;
		adapterAssistantMessage.notifyDataSetChanged();
		
	
	}
	
	private void getButtonDeleteSingleProcess() {
		
	
		// Shows a confirm dialog with the delete title and message and cancel and OK labels. The
		// first listener only closes the dialog; the second runs the server and local deletion.
		GuiManager2.getInstance().showActionDialog(
						MoboSDK.getInstance().getActivity().getResources()
								.getString(
										R.string.menu_chat_setting_delete_messsage_title),
						MoboSDK.getInstance().getActivity().getResources()
								.getString(
										R.string.menu_chat_admin_mobo_delete_confirm_message),
						MoboSDK.getInstance().getActivity().getResources()
								.getString(
										R.string.menu_chat_setting_delete_messsage_cancel),
						MoboSDK.getInstance().getActivity().getResources()
								.getString(
										R.string.menu_chat_setting_delete_messsage_ok),
						new View.OnClickListener() {
							public void onClick(View v) {
								GuiManager2.dialog.dismiss();
							}
						}, new View.OnClickListener() {
							public void onClick(View v) {

								// Delete on server
								final String allCids = getAllDeleteCheckedCids(listAdminMessageChecked);

								try {

									GameApi.getInstance()
											.deleteSystemMessages(allCids,
													new ResultListener<String>() {
														public void onSuccess(
																String result) {
															vn.lanbevan.sdk.lib.Message msgMessage = vn.lanbevan.sdk.lib.Message.GSON
																	.fromJson(
																			result,
																			vn.lanbevan.sdk.lib.Message.class);
															String code = msgMessage
																	.getCode();

															// Only on code "1" does the local state change: the
															// dialog closes, the rows are deleted, the list and
															// checked set are emptied, the label and bar reset
															// and the list redraws. On any other code, or on
															// onFail, the dialog stays open and nothing changes.
															if ("1"
																	.equals(code)) {
																GuiManager2.dialog
																		.dismiss();
																// Delete local
																DatabaseService
																		.deleteMoboMessageByListCid(Arrays.asList(allCids
																				.split(",")));
																// Update the status of admin mobo
																DBModelMoboMessage moboMessage = DatabaseService
																		.getNewestMoboMessage();
																// With no message left, the admin record is marked
																// not shown. Otherwise the newest remaining message
																// is flagged as the last one.
																if (moboMessage == null) {
																	DBModelMoboAdmin moboAdmin = DatabaseService
																			.getMoboAdmin();
																	if (moboAdmin != null) {
																		moboAdmin
																				.setIsShown(0);
																		DatabaseService
																				.addOrUpdateMoboAdmin(moboAdmin);
																	}
																} else {
																	moboMessage
																			.setIsLast(1);
																	DatabaseService
																			.addOrUpdateMoboMessage(moboMessage);
																}
																// removeAll matches by DBModelMoboMessage.equals,
																// the same test the item-click toggle uses to find a
																// checked message.
																listAdminMessage
																		.removeAll(listAdminMessageChecked);
																listAdminMessageChecked.clear();
																tvDeleteSingleSub.setText(mActivity.getResources()
																		.getString(R.string.menu_chat_setting_delete_messsage_ok));
																// After a delete nothing is checked, so the bar
																// switches back to the delete-all control.
																showDeleteConfimingViewByType(true);
																adapterAssistantMessage
																		.notifyDataSetChanged();
																flDeleteConfirming
																		.setVisibility(View.GONE);
															}
														}

														public void onFail(
																String error) {

														}

													});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						});
	}
	
	private void initControls() {
		llHeaderClose = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
		llHeaderBack = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
		llHeaderDelete = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_delete);
		llHeaderBackDeleting = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back_deleting);
		tvHeaderTitle = (TextView) parentView
				.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);
		llDeleteSingleSub = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_ll_delete_single_sub);
		llDeleteSingle = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_ll_delete_single);
		llDeleteAll = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_ll_delete_all);
		llDeleteAllSub = (LinearLayout) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_ll_delete_all_sub);
		flDeleteConfirming = (FrameLayout) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_fl_delete_confirming);
		lvAdminMoboNotice = (ListView) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_lv_notice);
		tvDeleteSingleSub = (TextView) parentView
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_tv_delete_single_sub);
		
		// Get connection status
		rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
		tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
	}
	
	private void initControlsActions() {
		llHeaderBack.setOnClickListener(this);
		llHeaderDelete.setOnClickListener(this);
		llHeaderClose.setOnClickListener(this);
		llHeaderBackDeleting.setOnClickListener(this);
		llDeleteSingleSub.setOnClickListener(this);
		llDeleteAll.setOnClickListener(this);
		llDeleteSingle.setOnClickListener(this);
		llDeleteAllSub.setOnClickListener(this);
		
		// mActivity is only set by initVariables, so that call must run before this one, as the
		// constructor does.
		tvHeaderTitle.setText(mActivity.getResources().getString(R.string.menu_chat_assistant_mobo_title));
		llHeaderDelete.setVisibility(View.VISIBLE);
		// Runs only after initControls has filled the static status views that
		// updateConnectionStatus writes to.
		checkConnectionStatus();
	}
	
	private void initListAdminMessage() {
		lvAdminMoboNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listAdminMessage directly. This holds because the adapter
				// is always built on that same list.
				if(isItemClickEnabled){
					DBModelMoboMessage moboMessage = listAdminMessage
							.get(position);
					// A tap toggles the message: it is added and checked if it is absent from the
					// checked list, or removed and unchecked if equals finds it already there.
					if (listAdminMessageChecked.size() == 0) {
						listAdminMessageChecked.add(moboMessage);
						moboMessage.setChecked(true);
					} else {
						boolean isExist = false;
						for (DBModelMoboMessage temp : listAdminMessageChecked) {
							if (moboMessage.equals(temp))
								isExist = true;
						}
						if (isExist) {
							listAdminMessageChecked.remove(moboMessage);
							moboMessage.setChecked(false);
						} else {
							listAdminMessageChecked.add(moboMessage);
							moboMessage.setChecked(true);
						}
					}
					//Update adapter
					adapterAssistantMessage.notifyDataSetChanged();
					String textDelete = mActivity
							.getResources()
							.getString(R.string.menu_chat_setting_delete_messsage_ok);
					// Change text
					if (listAdminMessageChecked.size() > 0) {
						showDeleteConfimingViewByType(false);
						tvDeleteSingleSub.setText(textDelete
								+ "("
								+ listAdminMessageChecked
										.size() + ")");
					} else {
						showDeleteConfimingViewByType(true);
						tvDeleteSingleSub
								.setText(textDelete);
					}
				}
				
			}

		});
	}
	
	/**
	 * Applies the SDK font to the layout and reports a centred box of 90% of the screen as the
	 * keyboard bounds.
	 */
	private void initParentView(View parentView) {
		
		MoboUtil.applyFontToViews(parentView);
		DisplayMetrics dm = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Centre a box of 90% of the screen size
		int width = (int) (dm.widthPixels * 0.9);
		int height = (int) (dm.heightPixels * 0.9);
		// For a 1080x1920 screen, width is 972 and height 1728, so marginX = 540 - 486 = 54 and
		// marginY = 960 - 864 = 96. The casts truncate any fraction.
		int marginX = dm.widthPixels / 2 - width / 2;
		int marginY = dm.heightPixels / 2 - height / 2;
		
		GuiManager2.getInstance().setKeyboardBounds(marginX, marginY, width, height);
		
	}

	/**
	 * Each layer starts with an empty checked list and row selection turned off.
	 */
	private void initVariables() {
		mActivity = MoboSDK.getInstance().getActivity();
		listAdminMessageChecked=new ArrayList<DBModelMoboMessage>();
		isItemClickEnabled=false;
	}
	
	/**
	 * True shows the delete-all control, and false shows the single-delete control that carries
	 * the checked count.
	 */
	private void showDeleteConfimingViewByType(boolean isDeleteAll) {
		if (isDeleteAll) {
			llDeleteAll.setVisibility(View.VISIBLE);
			llDeleteSingle.setVisibility(View.GONE);
		} else {
			llDeleteAll.setVisibility(View.GONE);
			llDeleteSingle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Update the connection status of the player when chatting
	 * 
	 * @param status
	 *            0: connection lost, 1: connected, 2: connecting, 3: hide the status view
	 * */
	public static void updateConnectionStatus(final int status) {
		// Does nothing while the user is not active. Otherwise the view change is posted to the UI
		// thread, so any thread may call this once a layer has filled the static status views.
		if (ModelMoboUserInfo.getInstance().isUserActive()) {
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					switch (status) {
					case ChatConstant.CONNECTION_LOST:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus
								.setText(MoboSDK
										.getInstance()
										.getActivity()
										.getResources()
										.getString(
												R.string.menu_chat_notify_lost_connection));
						break;
					case ChatConstant.CONNECTION_DONE:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus
								.setText(MoboSDK
										.getInstance()
										.getActivity()
										.getResources()
										.getString(
												R.string.menu_chat_notify_connected));
						break;
					case ChatConstant.CONNECTION_DOING:
						rlConnectionStatus.setVisibility(View.VISIBLE);
						tvConnectionStatus
								.setText(MoboSDK
										.getInstance()
										.getActivity()
										.getResources()
										.getString(
												R.string.menu_chat_notify_connecting));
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
	 * Update delete messages into listview of the chat assistant mobo
	 * @param isAll
	 * True: delete all messages. False: delete single message
	 * */
	public static void updateDeleteAllMessage(final boolean isAll) {
		// Only refreshes the list. It never touches the database or the server. The null check
		// skips the work when no list has been loaded yet.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				if (listAdminMessage != null) {
					if (isAll) {
						listAdminMessage.clear();
						adapterAssistantMessage.notifyDataSetChanged();
						flDeleteConfirming.setVisibility(View.GONE);
					} else {
						adapterAssistantMessage.notifyDataSetChanged();
					}
				}
			}
		});
	}
	/**
	 * Update the message from game or system assistant mobo
	 * @param moboMessage
	 * The message from game or system assistant mobo
	 * */
	public static void updateMoboMessage(final DBModelMoboMessage moboMessage) {
		// Appends the message as given, without the group id "1" filter, and redraws. Unlike
		// updateDeleteAllMessage it does not check for null, so a list and adapter must already
		// have been loaded.
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
			
				listAdminMessage.add(moboMessage);
				adapterAssistantMessage.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Pushes the current connection state to the status bar, marks the panel visible and reloads
	 * the list at once, in the same way as the handler's load.
	 */
	public void initData() {
	
		updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
		ModelMoboChat.getInstance().setAssistantMoboVisible(true);
		
		try {
			List<DBModelMoboMessage> listMoboMessage = DatabaseService
					.getAllMoboMessage();

			listAdminMessage = new ArrayList<DBModelMoboMessage>();

			if (listMoboMessage != null && !listMoboMessage.isEmpty()) {
				
				for (DBModelMoboMessage dbMessage : listMoboMessage) {
					if ("1".equals(dbMessage.getGroupId())) {
						listAdminMessage.add(dbMessage);
					}
					Log.d(TAG, "Mobo message: " + dbMessage.toString());
				}
			}
				adapterAssistantMessage = new AdapterMenuChatAssistantMobo(
						MoboSDK.getInstance().getActivity(), listAdminMessage);
				lvAdminMoboNotice.setAdapter(adapterAssistantMessage);
		} catch (Exception e) {
			Log.e(TAG, "UPDATE_ADMIN_MESSAGE Error: " + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the tap first. A tap that MoboUtil.isFastClick reports as too
		// fast is then ignored.
		super.onClick(v);
		//Check fast click
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (v == llHeaderBack) {
				getButtonBackProcess();
			} else if (v == llHeaderClose) {
				// Close also marks the panel hidden and clears the adapter's check flags, as back
				// does, but it leaves through closeButtonPressed instead of showing another layer.
				closeButtonPressed();
				ModelMoboChat.getInstance().setAssistantMoboVisible(false);
				AdapterMenuChatAssistantMobo.isShowCheckView = false;
				AdapterMenuChatAssistantMobo.isShowCheckViewOK=false;
			} else if (v == llHeaderDelete) {
				getButtonDeleteProcess();
			} else if (v == llHeaderBackDeleting) {
				getButtonBackDeleteProcess();
			} else if (v == llDeleteSingleSub || v == llDeleteSingle) {
				getButtonDeleteSingleProcess();
			} else if (v == llDeleteAll) {
				// Both delete-all controls start the same server request, just as both
				// single-delete controls open the same confirm dialog.
				getButtonDeleteAllProcess();
			} else if(v==llDeleteAllSub){
				getButtonDeleteAllProcess();
			}
		}

	}

}
