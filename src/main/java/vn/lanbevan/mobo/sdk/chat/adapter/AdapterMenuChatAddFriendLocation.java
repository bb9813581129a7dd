/*
 * Shows suggested friends near the user as list rows, each with an avatar, a name, a distance and
 * an add button that turns into a request-sent mark. getView fills a row from the
 * ModelFriendSuggest at its position, reusing inflated rows through a Holder kept in the view tag.
 * Tapping the add button calls setRequestSent, which sets the model's isRequest flag to "1",
 * switches the row's views at once, asks the list to redraw and then calls sendFriendInvitation to
 * post the invite through GameApi. The adapter keeps the caller's list itself, and later binds of
 * a row read the flag set on its model.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriendSuggest;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.ResultListener;

public class AdapterMenuChatAddFriendLocation extends BaseAdapter {

	private static String TAG = AdapterMenuChatAddFriendLocation.class.getSimpleName();
	private static String KILOMETER = "km";
	private static String METER = "m";

	private Context mContext;
	private List<ModelFriendSuggest> mListFriend;

	/**
	 * Keeps the caller's list reference; no method here changes the list, so callers edit it
	 * themselves and then call notifyDataSetChanged.
	 */
	public AdapterMenuChatAddFriendLocation(Context mContext,
                                            List<ModelFriendSuggest> listFriend) {
		this.mContext = mContext;
		this.mListFriend = listFriend;
	}

	@Override
	public int getCount() {
		return mListFriend.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFriend.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the Holder stored in its tag, so every row passes through this branch once before it is
		// reused.
		if (convertView == null) {
			v = LayoutInflater
					.from(mContext)
					.inflate(
							R.layout.sdk_mobo_menu_chat_friends_location_item,
							parent, false);
			holder = new Holder();

			holder.ivAvatar = (ViewCircleImageView) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_iv_avatar_info);
			holder.llCheck = (LinearLayout) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_ll_avartar_check);
			holder.tvName = (TextView) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_tv_name);
			holder.tvDistance = (TextView) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_tv_distance);
			holder.llContentCheck = (LinearLayout) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_ll_content_check);
			holder.llContentUncheck = (LinearLayout) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_ll_content_uncheck);
			holder.rlDashline = (RelativeLayout) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_rl_dashline);
			holder.llButtonCheck = (LinearLayout) v
					.findViewById(R.id.sdk_mobo_chat_friends_location_ll_add);
			holder.ivInvite = (ImageView)v.findViewById(R.id.sdk_mobo_chat_friends_location_iv_invite);
			holder.ivRequestSent = (ImageView)v.findViewById(R.id.sdk_mobo_chat_friends_location_iv_request_sent);

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		final ModelFriendSuggest modelFriend = mListFriend.get(position);
		// The dashed divider shows only when there are two or more friends; a single row hides it.
		if (mListFriend.size() < 2) {
			holder.rlDashline.setVisibility(View.GONE);
		} else {
			holder.rlDashline.setVisibility(View.VISIBLE);
		}

		if (modelFriend != null) {
			String avatar = ChatUtils.getRightImageURL(modelFriend.getAvatar());
			String username = modelFriend.getFullname();
			int distance = modelFriend.getDistance();
			holder.ivAvatar.setImageUrl(avatar);

			if (username != null) {
				holder.tvName.setText(username);
			}
			// Distances under 1000 are shown as whole meters, e.g. 850 gives "850 m"; from 1000 up
			// they are scaled by 0.001 and printed with two decimals, e.g. 1500 gives "1.50 km",
			// with the decimal mark set by the default locale. A negative distance skips the
			// update.
			if (distance >= 0) {
				if (distance < 1000) {
					holder.tvDistance.setText(distance + " " + METER);
				} else {
					holder.tvDistance.setText(String.format("%.2f", (double)distance*0.001) + " " + KILOMETER);
				}
			}
			// A friend whose isRequest is "1" already has a pending request, so the request-sent
			// icon, the checked content and the check overlay replace the invite icon and the
			// unchecked content. The avatar drops to alpha 127 of 255, about half opacity. Any
			// other value, including null, gives the invite state.
			if ("1".equals(modelFriend.getIsRequest())){
				holder.ivRequestSent.setVisibility(View.VISIBLE);
				holder.ivInvite.setVisibility(View.GONE);
				holder.llContentCheck.setVisibility(View.VISIBLE);
				holder.llContentUncheck.setVisibility(View.GONE);
				holder.llCheck.setVisibility(View.VISIBLE);
				holder.ivAvatar.setAlpha(127);
			}
			else {
				holder.ivRequestSent.setVisibility(View.GONE);
				holder.ivInvite.setVisibility(View.VISIBLE);
				holder.llContentCheck.setVisibility(View.GONE);
				holder.llContentUncheck.setVisibility(View.VISIBLE);
				holder.llCheck.setVisibility(View.GONE);
				holder.ivAvatar.setAlpha(255);
			}
		}

		// The listener is attached again on each bind so that a recycled row acts on the friend it
		// now shows, not the one it was inflated for.
		holder.llButtonCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestSent(modelFriend,holder);
			}
		});
		return v;
	}

	/**
	 * Sends the invite and only logs the result; neither the failure callback nor an exception
	 * from the call changes the row, which already shows the request as sent.
	 */
	private void sendFriendInvitation(String idFriend){
		try {
			GameApi.getInstance().inviteFriend(idFriend, new ResultListener<String>() {
				@Override
				public void onSuccess(String data) {
					Log.d(TAG,"Inviting friend is successful");
				}

				@Override
				public void onFail(String error) {
					Log.d(TAG,"Inviting friend is unsuccessful");
				}
			});
		}catch (Exception e){
			Log.d(TAG,"Inviting friend is error");
		}
	}

	/**
	 * Marks the friend as invited and repeats the request-sent branch of getView on the tapped
	 * row, so the row changes without waiting for a redraw.
	 */
	private void setRequestSent(ModelFriendSuggest modelFriend, Holder holder){
		if (modelFriend != null) {
			// The flag is set on the model before notifyDataSetChanged, so the rebind that follows
			// reads "1" and keeps the sent state.
			modelFriend.setIsRequest("1");
			holder.ivRequestSent.setVisibility(View.VISIBLE);
			holder.ivInvite.setVisibility(View.GONE);
			holder.llContentCheck.setVisibility(View.VISIBLE);
			holder.llContentUncheck.setVisibility(View.GONE);
			holder.llCheck.setVisibility(View.VISIBLE);
			holder.ivAvatar.setAlpha(127);
			notifyDataSetChanged();
			// The invite is posted only for a non-null, non-empty id; without one the row still
			// shows as sent but nothing is sent.
			if (modelFriend.getId() != null && !modelFriend.getId().isEmpty()) {
				sendFriendInvitation(modelFriend.getId());
			}
		}
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	private static class Holder {
		ViewCircleImageView ivAvatar;
		LinearLayout llCheck;
		TextView tvName;
		TextView tvDistance;
		LinearLayout llContentCheck;
		LinearLayout llContentUncheck;
		LinearLayout llButtonCheck;
		RelativeLayout rlDashline;
		ImageView ivInvite;
		ImageView ivRequestSent;
	}
}
