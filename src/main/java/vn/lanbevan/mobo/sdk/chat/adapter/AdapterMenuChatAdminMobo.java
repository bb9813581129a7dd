/*
 * Lists admin notices stored as DBModelMoboMessage records, each row showing an avatar, the
 * message text, a time and a date. getView passes every non-null message to getViewSendRequestOK,
 * which inflates a new row on each call and fills it. The static isShowCheckViewOK flag is shared
 * by every instance. It decides whether rows show a checked or unchecked mark taken from the
 * message's isChecked state, so callers set it before the list redraws.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;

public class AdapterMenuChatAdminMobo extends BaseAdapter {

	private static final String TAG = "AdapterAdminMobo";
	private Context mContext;
	private List<DBModelMoboMessage> mListAdminMess;
	/**
	 * Holds only the views of the row built most recently; each bind replaces it and it is never
	 * stored in a view tag, so it cannot reach earlier rows.
	 */
	private Holder holder;

	/**
	 * Because it is static, this switch affects all instances of the adapter at once and is read
	 * each time a row is built.
	 */
	public static boolean isShowCheckViewOK = false;

	public AdapterMenuChatAdminMobo(Context mContext,
                                    List<DBModelMoboMessage> listObjects) {
		this.mContext = mContext;
		this.mListAdminMess = listObjects;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return mListAdminMess == null ? 0 : mListAdminMess.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAdminMess.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the index of the first equal element, so with duplicate messages a later
		// copy gets the id of the earlier one; for distinct entries this equals the position.
		return (mListAdminMess.indexOf(mListAdminMess.get(position)));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final DBModelMoboMessage modelmess = mListAdminMess.get(position);
		if (modelmess != null) {
			// Every admin notice is a notice row, whatever its activity type (a null row would crash the list).
			v = getViewSendRequestOK(convertView, parent, modelmess);
		}
		return v;
	}

	private View getViewSendRequestOK(View convertView, ViewGroup parent,
                                      DBModelMoboMessage message) {
		// convertView is not reused: every call inflates a fresh row, so its views always start
		// from the layout's defaults.
		View v = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.sdk_mobo_menu_chat_admin_mobo_friend_request_ok_item,
						parent, false);
		holder = new Holder();
		holder.ivAdminAvatar = (ViewCircleImageView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_iv_avatar);
		holder.ivAdminChecked = (ImageView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_iv_checked);
		holder.ivAdminUnchecked = (ImageView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_iv_unchecked);
		holder.tvAdminNotice = (TextView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_tv_notice);
		holder.tvAdminTime = (TextView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_tv_time);
		holder.tvAdminDate = (TextView) v
				.findViewById(R.id.sdk_mobo_chat_admin_mobo_friend_request_ok_tv_date);

		String url = ChatUtils.getRightImageURL(message.getAvatar());
		holder.ivAdminAvatar.setImageUrl(url);
		holder.tvAdminNotice.setText(message.getMessage());
		holder.tvAdminTime.setText(String.valueOf(ChatUtils.timeConvert(Long
				.valueOf(message.getTime()))));
		holder.tvAdminDate.setText(String.valueOf(ChatUtils.dateConvert(Long
				.valueOf(message.getTime()))));

		// With the flag off both marks are hidden; with it on, exactly one of checked or unchecked
		// shows, chosen by the message's isChecked.
		if (isShowCheckViewOK) {
			if (message.isChecked()) {
				holder.ivAdminChecked.setVisibility(View.VISIBLE);
				holder.ivAdminUnchecked.setVisibility(View.GONE);
			} else {
				holder.ivAdminChecked.setVisibility(View.GONE);
				holder.ivAdminUnchecked.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ivAdminChecked.setVisibility(View.GONE);
			holder.ivAdminUnchecked.setVisibility(View.GONE);
		}
		return v;
	}

	private static class Holder {
		ViewCircleImageView ivAdminAvatar;
		TextView tvAdminNotice;
		ImageView ivAdminChecked;
		ImageView ivAdminUnchecked;
		TextView tvAdminTime;
		TextView tvAdminDate;
	}
}
