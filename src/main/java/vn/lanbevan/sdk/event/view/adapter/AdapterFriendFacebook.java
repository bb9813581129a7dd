/*
 * Binds a list of ModelFriendFacebook entries to rows, each showing the friend's picture, name and
 * a check mark taken from getIsChoiseThisPersion. The list reference is held, not copied, and is
 * read on each getCount and getView call.
 */
package vn.lanbevan.sdk.event.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.event.model.ModelFriendFacebook;
import vn.lanbevan.sdk.eventsdk.R;

/**
 * Rows of Facebook friends: picture, name and a checked / unchecked mark for the invite choice.
 */
public class AdapterFriendFacebook extends BaseAdapter {

	private Activity activity;
	private ArrayList<ModelFriendFacebook> arrFriend;

	public AdapterFriendFacebook(Activity activity, ArrayList<ModelFriendFacebook> arrFriend) {
		this.activity = activity;
		this.arrFriend = arrFriend;
	}

	/**
	 * Only swaps the list reference; rows show the new list once the list view asks for them
	 * again, for example after notifyDataSetChanged.
	 */
	public void changeAdapterDataSet(ArrayList<ModelFriendFacebook> arrFriend) {
		this.arrFriend = arrFriend;
	}

	@Override
	public int getCount() {
		return arrFriend.size();
	}

	@Override
	public Object getItem(int position) {
		return arrFriend.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and each child is reset below so it does not keep the
		// previous friend's picture, name or mark.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.sdk_mobo_invitefriend_facebook_item, parent, false);
		}
		ModelFriendFacebook model = arrFriend.get(position);
		// A null picture becomes an empty string before setImageUrl.
		String picture = model.getPictureName();
		((ViewCircleImageView) convertView.findViewById(R.id.iv_avartar_info_fb)).setImageUrl(picture == null ? "" : picture);
		((TextView) convertView.findViewById(R.id.name_fb)).setText(model.getName());
		((ImageView) convertView.findViewById(R.id.img_choise_facebook)).setImageResource(model.getIsChoiseThisPersion()
				? R.drawable.sdk_main_3_chat_ico_list_check : R.drawable.sdk_main_3_chat_ico_list_uncheck);
		return convertView;
	}
}
