/*
 * Shows a list of friends, one row per friend with an avatar, a name, an online marker and a check
 * overlay. Rows are recycled through a Holder stored as the view tag. Each bind sets every
 * changing view in both branches, so no state leaks from one friend to the next. updateAdapter
 * swaps in a new list and refreshes the view.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;

public class AdapterMenuChatFriendList extends BaseAdapter {
    private Context mContext;
    private List<ModelFriend> mListFriend;

    /**
     * Keeps the given list reference; updateAdapter can replace it later.
     */
    public AdapterMenuChatFriendList(Context context, List<ModelFriend> mList) {
        this.mContext = context;
        this.mListFriend = mList;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it directly.
        return mListFriend.size();
    }

    @Override
    public Object getItem(int position) {
        return mListFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is a single row layout, so any recycled view fits any position.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row is reused only when it carries a Holder tag. Otherwise a new row is
        // inflated and tagged.
        if(convertView != null && convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sdk_mobo_menu_chat_compose_message_friendlist_items, parent, false);
            holder = new Holder();
            holder.ivAvatar = (ViewCircleImageView) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_iv_avatar_info);
            holder.ivOnLine = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_iv_online);
            holder.ivOffLine = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_iv_offline);
            holder.tvName = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_tv_name);
            holder.rlDashline = (RelativeLayout) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_rl_dashline);
            holder.llCheck = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_chat_compose_message_ll_avartar_check);
            convertView.setTag(holder);
        }
        ModelFriend mFriend = new ModelFriend();
        mFriend = mListFriend.get(position);
        // The dashed divider is hidden when the list has zero or one friend. Otherwise it is shown
        // on every row, including the last.
        if(mListFriend.size() < 2) {
            holder.rlDashline.setVisibility(View.GONE);
        }else {
            holder.rlDashline.setVisibility(View.VISIBLE);
        }
        // The name falls back from full name, to name, to id. For example, a friend with the name
        // "an" and no full name shows "an".
        if(mFriend.getFullName() != null || mFriend.getName() != null) {
            holder.tvName.setText(mFriend.getFullName() == null ? mFriend.getName() : mFriend.getFullName());
        }else {
            holder.tvName.setText(mFriend.getId());
        }
        String urlImage = ChatUtils.getRightImageURL(mFriend.getAvatar());
        holder.ivAvatar.setImageUrl(urlImage);
        // A checked friend shows the check overlay, an avatar at alpha 127 (about half of the 255
        // used when unchecked) and the c_black_2 name color. An unchecked friend gets alpha 255
        // and c_black_1 restored, which matters because the row may be recycled from a checked
        // friend.
        if(mFriend.isChecked()) {
            holder.llCheck.setVisibility(View.VISIBLE);
            holder.ivAvatar.setAlpha(127);
            holder.tvName.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.c_black_2));
        }else {
            holder.llCheck.setVisibility(View.GONE);
            holder.ivAvatar.setAlpha(255);
            holder.tvName.setTextColor(MoboSDK.getInstance().getActivity().getResources().getColor(R.color.c_black_1));
        }
        // Only an online value of exactly 1 counts as online; any other value shows the offline
        // icon.
        if(mFriend.getOnline() == 1) {
            holder.ivOnLine.setVisibility(View.VISIBLE);
            holder.ivOffLine.setVisibility(View.GONE);
        }else {
            holder.ivOnLine.setVisibility(View.GONE);
            holder.ivOffLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Stores the given reference without copying it, then redraws. Later changes to the passed
     * list appear on the next refresh.
     */
    public void updateAdapter(List<ModelFriend> mList) {
        mListFriend = mList;
        notifyDataSetChanged();
    }
    private static class Holder {
        ViewCircleImageView ivAvatar;
        ImageView ivOnLine;
        ImageView ivOffLine;
        TextView tvName;
        RelativeLayout rlDashline;
        LinearLayout llCheck;
    }

}
