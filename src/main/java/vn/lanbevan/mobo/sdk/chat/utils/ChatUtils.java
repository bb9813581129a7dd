/*
 * Static helpers behind the chat screens: media URLs, the connection banner, keyboard and emoticon
 * panel toggling, phone contacts, last known location, date and time text, launching an installed
 * package or a download link, and deciding whether a conversation id is a group. Most helpers
 * reach the UI through MoboSDK.getInstance().getActivity(), so that activity must be set before
 * they run. Group lookup tries the local DatabaseService row first; on a miss it chains two
 * GameApi calls, group info then members, decrypting each response's data with ModelMoboChat's
 * private key and parsing it with Message.GSON. The fetched values are parked in the static
 * cachedGroupInfo and members fields, and the callback in checkIsGroup reads them to build, save
 * and report a DBModelGroupMember row.
 */
package vn.lanbevan.mobo.sdk.chat.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.EmoticonFactory;
import vn.lanbevan.mobo.sdk.chat.adapter.EmotionListener;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelGroupInfo;
import vn.lanbevan.mobo.sdk.chat.model.ModelMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class ChatUtils {
	/**
	 * Flipped on every setUpEmoticon call, so it records what was last asked of GuiManager2, not
	 * the panel's actual state.
	 */
	public static boolean isEmoticonDisplayed = false;
	public static String chatReceiverAction = "vn.lanbevan.mobo.sdk.chat.chataction";
	/**
	 * Created lazily by the two hide helpers from whatever activity they have, and replaced on
	 * every isKeyboardDisplayed call.
	 */
	private static InputMethodManager imm;
	/**
	 * Same value as ChatConstant.MOBO_PACKAGE_NAME; downloadMoboApp uses this copy.
	 */
	private static String MOBO_PACKAGE_NAME = "vn.me.mobo";
	private static String TAG = "ChatUtils";

	/**
	 * Both formats use the device's default time zone, captured when the class loads; on a UTC+7
	 * device, timeConvert(0) gives "07:00" and dateConvert(0) gives "01/01/1970".
	 */
	private static DateFormat ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
	private static DateFormat HHmm = new SimpleDateFormat("HH:mm");
	/**
	 * Written only by getGroupInfo, under the ChatUtils.class lock, and read by the callback in
	 * checkIsGroup; they hold the most recent fetch, whatever group it was for.
	 */
	private static ModelGroupInfo cachedGroupInfo = null;
	private static List<ModelMember> members = new ArrayList<ModelMember>();

	/**
	 * Null or empty input gives "". Any value containing "http" anywhere is returned unchanged.
	 * Anything else gets the media base URL prepended, so "a/b.png" becomes getMediaURL() +
	 * "a/b.png".
	 */
	public static String getRightImageURL(String media) {
		if (media != null && !media.isEmpty()) {
			if (!media.contains("http")) {
				media = ModelMoboChat.getInstance().getMediaURL() + media;
			}
		} else {
			media = "";
		}

		return media;
	}

	/**
	 * The work is posted to the UI thread, so this can be called from any thread; a status outside
	 * the four CONNECTION_* values changes nothing.
	 */
	public static void updateConnectionStatus(final int status,
			final RelativeLayout rlConnectionStatus,
			final TextView tvConnectionStatus) {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (status) {
				case ChatConstant.CONNECTION_LOST:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus.setText(MoboSDK.getInstance()
							.getActivity().getResources()
							.getString(R.string.menu_chat_notify_lost_connection));
					break;

				case ChatConstant.CONNECTION_DONE:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus
							.setText(MoboSDK.getInstance().getActivity()
									.getResources()
									.getString(R.string.menu_chat_notify_connected));
					break;

				case ChatConstant.CONNECTION_DOING:
					rlConnectionStatus.setVisibility(View.VISIBLE);
					tvConnectionStatus
							.setText(MoboSDK.getInstance().getActivity()
									.getResources()
									.getString(R.string.menu_chat_notify_connecting));
					break;

				case ChatConstant.CONNECTION_CLOSE:
					// Hiding leaves the last text in place, so a later LOST, DONE or DOING call
					// must set its own text.
					rlConnectionStatus.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	/**
	 * Reads the current status from ModelMoboChat and forwards it to updateConnectionStatus; any
	 * exception, including an interrupted sleep, is swallowed.
	 */
	public static void checkConnectionStatus(RelativeLayout rlConnectionStatus,
			TextView tvConnectionStatus) {
		try {
			switch (ModelMoboChat.getInstance().getConnectionStatus()) {
			case ChatConstant.CONNECTION_LOST:
				updateConnectionStatus(ChatConstant.CONNECTION_LOST,
						rlConnectionStatus, tvConnectionStatus);
				break;

			case ChatConstant.CONNECTION_DONE:
				updateConnectionStatus(ChatConstant.CONNECTION_DONE,
						rlConnectionStatus, tvConnectionStatus);
				// This blocks the calling thread for 2000 ms. Both updates are posted to the UI
				// thread, so the "connected" text is only seen for those two seconds when this
				// runs off the UI thread.
				Thread.sleep(2000);
				updateConnectionStatus(ChatConstant.CONNECTION_CLOSE,
						rlConnectionStatus, tvConnectionStatus);
				break;

			case ChatConstant.CONNECTION_DOING:
				updateConnectionStatus(ChatConstant.CONNECTION_DOING,
						rlConnectionStatus, tvConnectionStatus);
				break;

			case ChatConstant.CONNECTION_CLOSE:
				updateConnectionStatus(ChatConstant.CONNECTION_CLOSE,
						rlConnectionStatus, tvConnectionStatus);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets every screen visibility flag on ModelMoboChat to false, so a screen that opens
	 * afterward starts from a clean state.
	 */
	public static void resetAllScreenVisibilityState() {
		ModelMoboChat.getInstance().setRecentChatVisible(false);
		ModelMoboChat.getInstance().setChatMainVisible(false);
		ModelMoboChat.getInstance().setAddFriendVisible(false);
		ModelMoboChat.getInstance().setAddMoreFriendVisible(false);
		ModelMoboChat.getInstance().setAdminMoboVisible(false);
		ModelMoboChat.getInstance().setAssistantMoboVisible(false);
		ModelMoboChat.getInstance().setChatVisible(false);
		ModelMoboChat.getInstance().setSettingGroupVisible(false);
		ModelMoboChat.getInstance().setSettingVisible(false);
		ModelMoboChat.getInstance().setListFriendVisible(false);
	}

	/**
	 * Hides the keyboard using the window token of GuiManager2's keyboard dialog rather than a
	 * view's token. The activity argument is used only when imm has not been created yet.
	 */
	public static void hideKeyboardWithoutEdittext(Activity activity) {
		if (imm == null) {
			imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hide keyboard
		imm.hideSoftInputFromWindow(GuiManager2.getInstance().getKeyboardDialog().getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Each call hides the soft keyboard if it is up and toggles the emoticon panel. It also
	 * re-registers the listener, so the EditText from the latest call receives every picked
	 * smiley.
	 */
	public static void setUpEmoticon(final EditText editText) {
		editText.clearFocus();
		GuiManager2.getInstance().initEmoticons();
		if (isKeyboardDisplayed()) {
			hideKeyboard(editText);
		}

		if (!isEmoticonDisplayed) {
			GuiManager2.getInstance().showEmoticons();
			isEmoticonDisplayed = true;
		} else {
			GuiManager2.getInstance().hideEmoticons();
			isEmoticonDisplayed = false;
		}

		GuiManager2.getInstance().setEmotionListener(new EmotionListener() {

			@Override
			public void onClick(String smiley, int resId) {
				// The smiley text goes in at the cursor, then applyEmoticon renders the field's
				// emoticons as images.
				editText.getText().insert(editText.getSelectionStart(), smiley);
				EmoticonFactory.applyEmoticon(MoboSDK.getInstance()
						.getActivity(), editText, 20);
			}

			@Override
			public void onDelClick() {
				// Action 0 is a key-down DEL with soft-keyboard flags, so the EditText deletes one
				// character just as a keyboard backspace would.
				KeyEvent keyEvent = new KeyEvent(0, 0, 0,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				editText.dispatchKeyEvent(keyEvent);
			}
		});
	}

	// Function check number
	public static boolean isStringNumeric(String str) {
		// Allows an optional leading locale minus sign, then digits with at most one locale
		// decimal separator, and no separator first. With '.' as the separator: "-12.5" and "5."
		// pass; "12.5.1", "-", ".5" and "" fail.
		DecimalFormatSymbols currentLocaleSymbols = DecimalFormatSymbols
				.getInstance();
		char localeMinusSign = currentLocaleSymbols.getMinusSign();

		if (str == null || str.isEmpty())
			return false;

		if (!Character.isDigit(str.charAt(0))) {
			if (str.charAt(0) != localeMinusSign || str.length() == 1)
				return false;
		}

		boolean decimalPointOccured = false;
		char localeDecimalSeperator = currentLocaleSymbols
				.getDecimalSeparator();
		// Starts at index 1 because the first character was already checked as a digit or minus
		// sign.
		for (char c : str.substring(1).toCharArray()) {
			if (!Character.isDigit(c)) {
				if (c == localeDecimalSeperator && !decimalPointOccured) {
					decimalPointOccured = true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns one normalized number per contact that has a phone. Returns null when there are no
	 * contacts or when any step throws, for example when contacts permission is missing.
	 */
	public static List<String> getContact(Context context) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);

			if (cursor.moveToFirst()) {
				ArrayList<String> listPhone = new ArrayList<String>();
				do {
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					if (Integer
							.parseInt(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);
						try {
						while (pCur.moveToNext()) {
							String phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// A "+84" or "84" prefix becomes "0", so "+84 912 345" turns into
							// "0912345"; numbers with any other prefix are dropped.
							if (phone.startsWith("0")) {
								listPhone.add(removeAllSpaces(phone.trim()));
							} else if (phone.startsWith("+84")) {
								listPhone.add("0"
										+ removeAllSpaces(phone.trim()
												.substring(3)));
							} else if (phone.startsWith("84")) {
								listPhone.add("0"
										+ removeAllSpaces(phone.trim()
												.substring(2)));
							}
							// Only the first phone row of each contact is looked at, even when
							// that row is dropped by the prefix checks.
							break;
						}
						} finally {
							pCur.close();
						}
					}

				} while (cursor.moveToNext());

				return listPhone;
			}
		} catch (Exception e) {
			Log.e(TAG, "getContact Error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Walks the enabled providers in the order returned and takes the first non-null last known
	 * fix; returns null if there is none or on error. getLatitude queries separately, so the two
	 * values can come from different fixes.
	 */
	public static String getLongitude(Context context) {
		String longitude = null;
		try {
			LocationManager service = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			List<String> locationProviders = service.getProviders(true);

			for (String locationProvider : locationProviders) {
				Location location = service
						.getLastKnownLocation(locationProvider);
				if (location != null) {
					longitude = Double.toString(location.getLongitude());
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLongitude Error: " + e.getMessage());
		}

		return longitude;
	}

	/**
	 * Mirrors getLongitude, but returns the latitude of the first non-null last known fix.
	 */
	public static String getLatitude(Context context) {
		String latitude = null;
		try {
			LocationManager service = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			List<String> locationProviders = service.getProviders(true);

			for (String locationProvider : locationProviders) {
				Location location = service
						.getLastKnownLocation(locationProvider);
				if (location != null) {
					latitude = Double.toString(location.getLatitude());
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getLatitude Error: " + e.getMessage());
		}

		return latitude;
	}

	public static void hideKeyboard(EditText editText) {
		if (imm == null) {
			imm = (InputMethodManager) MoboSDK.getInstance().getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hide keyboard
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * isAcceptingText reports whether the focused view holds an active text input connection, not
	 * whether the keyboard window is actually on screen.
	 */
	public static boolean isKeyboardDisplayed() {
		imm = (InputMethodManager) MoboSDK.getInstance().getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		return imm.isAcceptingText();
	}

	// Returns 1 in portrait, 0 otherwise
	public static int getOrientation() {
		int orientation = MoboSDK.getInstance().getActivity()
				.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return 1;
		}
		return 0;
	}

	public static String dateConvert(long date) {
		return ddMMyyyy.format(new Date(date));
	}

	public static String timeConvert(long time) {
		return HHmm.format(new Date(time));
	}

	/**
	 * The id is parsed as a Long, so a non-numeric or null id is logged and yields null, the same
	 * as a missing row. The stored friend is JSON that Gson maps back to ModelFriend.
	 */
	public static ModelFriend getFriendFromId(String friendId) {
		try {
			// Get friend information from database
			DBModelFriend dbModelFriend = DatabaseService
					.getFriendById(new Long(friendId));

			if (dbModelFriend != null) {
				String friendJson = dbModelFriend.getFriend();
				ModelFriend friend = Message.GSON.fromJson(friendJson,
						ModelFriend.class);

				return friend;
			}
		} catch (Exception e) {
			Log.e(TAG, "getFriendFromId Error: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Launches the installed package when present. Otherwise it opens ModelMoboChat's link in a
	 * browser, and does nothing when the link is empty. Failures, such as no app to handle the
	 * intent, are only logged.
	 */
	public static void downloadMoboApp() {
		try {
			if (isPackageInstalled(MOBO_PACKAGE_NAME, MoboSDK.getInstance()
					.getActivity())) {
				Intent moboIntent = MoboSDK.getInstance().getActivity()
						.getPackageManager()
						.getLaunchIntentForPackage(MOBO_PACKAGE_NAME);
				MoboSDK.getInstance().getActivity().startActivity(moboIntent);
			} else {
				String link = ModelMoboChat.getInstance().getMoboLink();

				// Check link
				if (link != null && !link.isEmpty()) {
					Intent browser = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));

					MoboSDK.getInstance().getActivity()
							.startActivity(browser);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Open app error: " + e.getMessage());
		}
	}

	/**
	 * The package is treated as installed only when getPackageInfo finds it.
	 */
	private static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * "\\s+" matches tabs and line breaks as well as spaces; a null text throws.
	 */
	public static String removeAllSpaces(String text) {
		return text.replaceAll("\\s+", "");
	}

	public static String genGroupId(String myUserId, String friendUserId) {
		String groupId = "";

		try {
			// Generate group ID
			if (Long.parseLong(myUserId) < Long.parseLong(friendUserId)) {
				groupId = myUserId + "_" + friendUserId;
			} else {
				groupId = friendUserId + "_" + myUserId;
			}
		} catch (Exception e) {
			Log.e(TAG, "Gen group id error: " + e.getMessage());
		}

		return groupId;
	}

	/**
	 * Returns the stored isGroup flag, or -1 for a null or empty sender, a missing row, or an
	 * error. The lookup is local only, unlike checkIsGroup.
	 */
	public static int checkIsGroupFromDB(String sender) {
		int isGroup = -1;

		try {
			if (sender != null && !sender.isEmpty()) {
				// Getting group message, get group member from database
				DBModelGroupMember dbModelGroupMember = DatabaseService
						.getGroupMemberByGroupId(sender);

				if (dbModelGroupMember != null) {
					isGroup = dbModelGroupMember.getIsGroup();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Check is group from db error: " + e.getMessage());
		}

		return isGroup;
	}

	public static List<ModelFriend> getFriendListInGroup(String groupId) {
		List<ModelFriend> memberFiltered = null;

		try {
			DBModelGroupMember dbModelGroupMember = DatabaseService
					.getGroupMemberByGroupId(groupId);

			// Parse json to model
			Type type = new TypeToken<List<ModelFriend>>() {
			}.getType();

			// When no row exists, this toString call throws and the method returns null, the same
			// as a JSON parse failure.
			Log.d(TAG, "getFriendListInGroup log: "
					+ dbModelGroupMember.toString());

			memberFiltered = Message.GSON.fromJson(
					dbModelGroupMember.getMembers(), type);

		} catch (Exception e) {
			Log.e(TAG, "getFriendListInGroup Error: " + e.getMessage());
		}

		return memberFiltered;
	}

	/**
	 * A stored row answers synchronously. On a miss, the answer arrives later through
	 * getGroupInfo, and a row is saved only when the fetched member list is non-empty. An
	 * exception before the callback is only logged, and listenner is never called.
	 */
	public static void checkIsGroup(final String groupId,
			final ResultListener<Integer> listenner) {
		int isGroup = -1;

		try {
			DBModelGroupMember dbModelGroupMember = DatabaseService
					.getGroupMemberByGroupId(groupId);

			// Get group member to check is group
			if (dbModelGroupMember == null) {
				// Get group info and members from game server
				getGroupInfo(groupId, new ResultListener<Boolean>() {

					@Override
					public void onSuccess(Boolean arg0) {
						if (arg0) {
							if (cachedGroupInfo != null && members != null) {
								if (!members.isEmpty()) {
									String memberJson = Message.GSON
											.toJson(members.toArray());

									int groupType = ChatConstant.GROUP_GENERAL;
									// A null isPage means GROUP_GENERAL. A non-numeric isPage or
									// isGroup throws here; getGroupInfo's member callback catches
									// that and reports it through onFail.
									if (cachedGroupInfo.getIsPage() != null) {
										groupType = Integer.parseInt(cachedGroupInfo
												.getIsPage());
									}

									// Save group member info into database
									DBModelGroupMember dbModelGroupMember = new DBModelGroupMember(
											System.currentTimeMillis(),
											groupId,
											cachedGroupInfo.getName(),
											cachedGroupInfo.getAvatar(),
											memberJson,
											Integer.parseInt(cachedGroupInfo.getIsGroup()),
											ModelMoboChat.getInstance()
													.getSessionId(), groupType);

									DatabaseService
											.addOrUpdateGroupMember(dbModelGroupMember);

									listenner.onSuccess(dbModelGroupMember
											.getIsGroup());
									return;
								}
							}
						}
						listenner.onFail("Group info or members are empty");
					}

					@Override
					public void onFail(String arg0) {
						Log.e(TAG, "getGroupInfo onFail: " + arg0);
						listenner.onFail(arg0);
					}
				});

			} else {
				// A cached row skips the server entirely, so group changes made later on the
				// server are not seen here.
				isGroup = dbModelGroupMember.getIsGroup();
				listenner.onSuccess(isGroup);
			}
		} catch (Exception e) {
			Log.e(TAG, "checkIsGroup Error: " + e.toString());
		}
	}

	/**
	 * Success needs code "1" on the group info response and a non-null parsed info; only then are
	 * the members fetched. Any other code is passed on as the failure text, for example "-7".
	 */
	private static void getGroupInfo(final String groupId,
			final ResultListener<Boolean> listener) {
		// Get group info, then group members, from game server
		try {
			GameApi.getInstance().getGroupInfo(groupId,
					new ResultListener<String>() {

						@Override
						public void onSuccess(String arg0) {
							try {
								Message message = Message.GSON.fromJson(arg0,
										Message.class);

								if ("1".equals(message.getCode())) {
									// Decrypt data from server
									String groupInfo = SecurityUtils
											.decryptRC4(ModelMoboChat
													.getInstance()
													.getPrivateKey(), message
													.getData().toString());

									final ModelGroupInfo info = Message.GSON.fromJson(groupInfo,
											ModelGroupInfo.class);

									if (info != null) {
										// Get group members from game server
										GameApi.getInstance().getGroupMembers(
												groupId,
												new ResultListener<String>() {

													@Override
													public void onSuccess(
															String arg0) {
														try {
															Message message = Message.GSON
																	.fromJson(
																			arg0,
																			Message.class);

															String memberInfo = SecurityUtils
																	.decryptRC4(
																			ModelMoboChat
																					.getInstance()
																					.getPrivateKey(),
																			message.getData()
																					.toString());

															Type token = new TypeToken<List<ModelMember>>() {
															}.getType();

															List<ModelMember> memberList = Message.GSON
																	.fromJson(
																			memberInfo,
																			token);

															Log.d(TAG,
																	"getGroupMembers: "
																			+ memberList
																					.toString());

															// Both fields are set and the listener runs while
															// holding the class lock, so checkIsGroup's callback
															// reads the pair from this fetch.
															synchronized (ChatUtils.class) {
																cachedGroupInfo = info;
																members = memberList;
																listener.onSuccess(true);
															}
														} catch (Exception e) {
															Log.e(TAG,
																	"getGroupMembers Error: "
																			+ e.getMessage());
															listener.onFail(e.getMessage());
														}
													}

													@Override
													public void onFail(
															String arg0) {
														Log.e(TAG,
																"getGroupMembers Error: "
																		+ arg0);
														listener.onFail(arg0);
													}
												});
									} else {
										Log.e(TAG,
												"getGroupInfo Error: Data is empty");
										listener.onFail("Data is empty");
									}
								} else {
									listener.onFail(message.getCode());
								}
							} catch (Exception e) {
								Log.e(TAG,
										"getGroupInfo Error: " + e.getMessage());
								listener.onFail(e.getMessage());
							}
						}

						@Override
						public void onFail(String arg0) {
							Log.e(TAG, "getGroupInfo onFail: " + arg0);
							listener.onFail(arg0);
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "getGroupInfo Error: " + e.getMessage());
		}
	}
}
