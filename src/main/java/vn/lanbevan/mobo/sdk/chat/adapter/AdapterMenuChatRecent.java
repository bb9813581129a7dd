package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.model.ModelGroupInfo;
import vn.lanbevan.mobo.sdk.chat.model.ModelMember;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.mobo.sdk.chat.utils.ChatConstant;

public class AdapterMenuChatRecent extends BaseAdapter {
	private static final String TAG = "AdapterMenuChatRecent";
	private List<DBModelChatRecent> mListRecent;
	private Context mContext;
	private int isRead;

	private static int STATUS_NON = 0;
	private static int STATUS_ERROR = -1;
	private static int STATUS_NEW = 1;

	private static ModelGroupInfo mgi;
	private static List<ModelMember> members = new ArrayList<ModelMember>();
	private Holder holder;
	String strOwnerID;
	private  int isGroup = -1;
	
	public AdapterMenuChatRecent(Context context, List<DBModelChatRecent> list) {
		this.mContext = context;
		mListRecent = new ArrayList<DBModelChatRecent>();
		mListRecent = sortListByTime(list);
		strOwnerID = ModelMoboUserInfo.getInstance().getUserId();
	}

	private void showAvatarStatus(int avatarType) {

		switch (avatarType) {
		case ChatConstant.AVATAR_GROUP:
			holder.ivGroup.setVisibility(View.VISIBLE);
			holder.ivUnfriend.setVisibility(View.GONE);
			holder.ivOffLine.setVisibility(View.GONE);
			holder.ivOnLine.setVisibility(View.GONE);
			holder.ivAdmin.setVisibility(View.GONE);
			holder.ivGroupPage.setVisibility(View.GONE);
			break;
		case ChatConstant.AVATAR_UNFRIEND:
			holder.ivGroup.setVisibility(View.GONE);
			holder.ivUnfriend.setVisibility(View.VISIBLE);
			holder.ivOffLine.setVisibility(View.GONE);
			holder.ivOnLine.setVisibility(View.GONE);
			holder.ivAdmin.setVisibility(View.GONE);
			holder.ivGroupPage.setVisibility(View.GONE);
			break;
		case ChatConstant.AVATAR_ONLINE:
			holder.ivGroup.setVisibility(View.GONE);
			holder.ivUnfriend.setVisibility(View.GONE);
			holder.ivOffLine.setVisibility(View.GONE);
			holder.ivOnLine.setVisibility(View.VISIBLE);
			holder.ivAdmin.setVisibility(View.GONE);
			holder.ivGroupPage.setVisibility(View.GONE);
			break;
		case ChatConstant.AVATAR_OFFLINE:
			holder.ivGroup.setVisibility(View.GONE);
			holder.ivUnfriend.setVisibility(View.GONE);
			holder.ivOffLine.setVisibility(View.VISIBLE);
			holder.ivOnLine.setVisibility(View.GONE);
			holder.ivAdmin.setVisibility(View.GONE);
			holder.ivGroupPage.setVisibility(View.GONE);
			break;
		case ChatConstant.AVATAR_ADMIN:
			holder.ivGroup.setVisibility(View.GONE);
			holder.ivUnfriend.setVisibility(View.GONE);
			holder.ivOffLine.setVisibility(View.GONE);
			holder.ivOnLine.setVisibility(View.GONE);
			holder.ivAdmin.setVisibility(View.VISIBLE);
			holder.ivGroupPage.setVisibility(View.GONE);
			break;
		case ChatConstant.AVATAR_GROUP_PAGE:
			holder.ivGroup.setVisibility(View.GONE);
			holder.ivUnfriend.setVisibility(View.GONE);
			holder.ivOffLine.setVisibility(View.GONE);
			holder.ivOnLine.setVisibility(View.GONE);
			holder.ivAdmin.setVisibility(View.GONE);
			holder.ivGroupPage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void showRecentMessageStatus(int status) {
		if (status == STATUS_ERROR) {
			holder.ivCheck.setVisibility(View.GONE);
			holder.rlNotifyMessages.setVisibility(View.GONE);
			holder.ivError.setVisibility(View.VISIBLE);
			holder.tvLastMess.setTextColor(Color.parseColor("#FF0000"));
		} else if (status == STATUS_NON) {
			holder.ivCheck.setVisibility(View.VISIBLE);
			holder.rlNotifyMessages.setVisibility(View.GONE);
			holder.ivError.setVisibility(View.GONE);
			holder.tvLastMess.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.gray));
		} else if (status == STATUS_NEW) {
			holder.ivCheck.setVisibility(View.GONE);
			holder.rlNotifyMessages.setVisibility(View.VISIBLE);
			holder.ivError.setVisibility(View.GONE);
			holder.tvLastMess.setTextColor(Color.parseColor("#302C29"));
			holder.tvNotifyMessages.setText(String.valueOf(isRead));
			holder.tvTime.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.chat_recent_time_blue));
		}
		
	}

	private List<DBModelChatRecent> sortListByTime(List<DBModelChatRecent> list) {
		for (int i = 0; i < (list.size() - 1); i++) {
			for (int j = i + 1; j < list.size();) {
				if (list.get(i).getIsAdmin() == 1)
					break;
				if (list.get(j).getIsAdmin() == 1) {
					DBModelChatRecent temp = list.get(i);

					list.remove(i);
					list.add(i, list.get(j - 1));

					list.remove(j);
					list.add(j, temp);
					break;
				}
				if (list.get(i).getLastTime() < list.get(j).getLastTime()) {
					DBModelChatRecent temp = list.get(i);

					list.remove(i);
					list.add(i, list.get(j - 1));

					list.remove(j);
					list.add(j, temp);
				}
				j++;
			}
		}

		return list;
	}

	@Override
	public int getCount() {
		return mListRecent == null ? 0 : mListRecent.size();
	}

	@Override
	public Object getItem(int location) {
		return mListRecent.get(location);
	}

	@Override
	public long getItemId(int position) {
		return mListRecent.indexOf(mListRecent.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.sdk_mobo_menu_chat_recent_items, parent, false);
			Typeface typeFace = Typeface.createFromAsset(MoboSDK.getInstance().getActivity().getAssets(), MoboUtil.fontPath);
			holder = new Holder();

			holder.ivAvatar = (ViewCircleImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_avatar_info);
			holder.ivAdmin = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_admin);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_check);
			holder.ivOffLine = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_offline);
			holder.ivOnLine = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_online);
			holder.ivError = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_error_recent);
			holder.ivGroup = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_group);
			holder.ivGroupPage = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_group_page);
			holder.ivUnfriend = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_iv_unfriend);
			holder.tvName = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_tv_name);
			holder.tvName.setTypeface(typeFace);
			holder.tvLastMess = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_tv_last_message);
			holder.tvLastMess.setTypeface(typeFace);
			holder.tvTime = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_tv_time);
			holder.tvTime.setTypeface(typeFace);
			holder.tvNotifyMessages = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_tv_notify_messages);
			holder.tvNotifyMessages.setTypeface(typeFace);
			holder.rlNotifyMessages = (RelativeLayout) convertView.findViewById(R.id.sdk_mobo_chat_rl_notify_messages);
			holder.rlDashline = (RelativeLayout) convertView.findViewById(R.id.sdk_mobo_chat_iv_dashline);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DBModelChatRecent recent = mListRecent.get(position);
		if (recent == null) {
			return convertView;
		}
		
		try {
			if (recent.getIsAdmin() == 1) {
				DBModelMoboAdmin item = DatabaseService.getMoboAdminById(recent.getId());
				if (item != null) {
					holder.tvName.setText(item.getName());
					holder.tvLastMess.setText(recent.getLastMessage());
					holder.tvTime.setText(ChatUtils.timeConvert(Long.valueOf(recent.getLastTime())));
					holder.rlNotifyMessages.setVisibility(View.GONE);
					String url = ChatUtils.getRightImageURL(item.getAvatar());
					if (url != null && !url.isEmpty()) {
						showAvatarStatus(ChatConstant.AVATAR_ADMIN);
					}
					holder.ivAvatar.setImageUrl(url);
					if (item.getIsRead() == 0) {
						showRecentMessageStatus(STATUS_NON);
					}
				}
			} else {
				DBModelGroupMember temp = new DBModelGroupMember();
				temp.setGroupId(recent.getGroupId());
				int indexof = ModelMoboChat.getInstance().getGroupMembers().indexOf(temp);
				DBModelGroupMember member = null;
				
				if (indexof != -1) {
					member = ModelMoboChat.getInstance().getGroupMembers().get(indexof);
				} else {
					member = DatabaseService.getGroupMemberByGroupId(recent.getGroupId());
				}

				if (member != null) {
					holder.tvName.setText(member.getName().trim());
					String avatarUrl = member.getAvatar();
					if (avatarUrl == null || avatarUrl.isEmpty()) {
						holder.ivAvatar.setImageUrl("");
					} else {
						String url = ModelMoboChat.getInstance().getMediaURL() + member.getAvatar();
						holder.ivAvatar.setImageUrl(url);
					}
				}
				
				Spannable span = EmoticonFactory.getSmiledText(MoboSDK.getInstance().getActivity(), Html.fromHtml(recent.getLastMessage()), 20);
				holder.tvLastMess.setText(span);
				holder.tvTime.setText(recent.getLastMessageTime());
				holder.tvTime.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.gray));
				
				// A last message with status -2 marks the recent entry as failed
				DBModelChatMessage lastMessage = DatabaseService.getLastChatMessage(recent.getGroupId());
				if (lastMessage != null && (lastMessage.getStatus() == -2)) {
					recent.setIsRead(-1);
				}
				
				isRead = recent.getIsRead();
				if (isRead > 0) {
					showRecentMessageStatus(STATUS_NEW);
				} else if ((isRead < 0) && (lastMessage.getStatus() != 2)){
					showRecentMessageStatus(STATUS_ERROR);
				} else {
					showRecentMessageStatus(STATUS_NON);
				}
				
				String recentUserId = recent.getUserId();
				isGroup = ChatUtils.checkIsGroupFromDB(recent.getGroupId());
				// show avatar status
				if (isGroup == 0) {
					if ((recentUserId != null) && (!recentUserId.isEmpty()) && (!strOwnerID.equals(recentUserId))) {
						ModelFriend friend = ChatUtils.getFriendFromId(recentUserId);
						if (friend != null) {
							if ("1".equals(friend.getIsFriend())) {
								if (friend.getOnline() != null) {
									if (friend.getOnline() == 1) {
										showAvatarStatus(ChatConstant.AVATAR_ONLINE);
									} else {
										showAvatarStatus(ChatConstant.AVATAR_OFFLINE);
									}
								}
							} else {
								showAvatarStatus(ChatConstant.AVATAR_UNFRIEND);
							}
						} else {
							showAvatarStatus(ChatConstant.AVATAR_ONLINE);
						}
					}
				} else {
					if (isGroup == 1) {
						if(member.getGroupType() == 1){
							showAvatarStatus(ChatConstant.AVATAR_GROUP_PAGE);
						}
						else{
							showAvatarStatus(ChatConstant.AVATAR_GROUP);
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} 

		return convertView;
	}

	private static class Holder {
		ViewCircleImageView ivAvatar;
		ImageView ivOnLine, ivOffLine, ivAdmin, ivCheck, ivError, ivGroup, ivUnfriend, ivGroupPage;
		TextView tvName, tvTime, tvLastMess, tvNotifyMessages;
		RelativeLayout rlNotifyMessages, rlDashline;
	}
}
