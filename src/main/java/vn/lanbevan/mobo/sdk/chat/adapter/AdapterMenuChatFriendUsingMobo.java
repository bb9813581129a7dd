/*
 * Shows contacts who already use the service as list rows, each with an avatar, a full name, a
 * "contact name / username" line and an invite button. getView reads each contact's isRequest text
 * and switches the row between its invited and not-invited views. Tapping invite calls
 * inviteContact, which sends the request through GameApi.inviteFriend. On success it sets that
 * contact's isRequest to "true" in the shared list and passes the position to the ResultListener
 * given to the constructor, so the caller can redraw the row.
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
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelUploadContact;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.ResultListener;

public class AdapterMenuChatFriendUsingMobo extends BaseAdapter {

    private static final String TAG = "AdapterMenuChatFriendUsingMobo";
    private Context context;
    /**
     * This class keeps the caller's list reference rather than a copy, so isRequest changes made
     * in inviteContact show up in the caller's list as well.
     */
    private List<ModelUploadContact> listPhoneContact;
    /**
     * Receives the row position after a successful invite; a failed invite never reaches it.
     */
    private ResultListener<Integer> listenner;

    public AdapterMenuChatFriendUsingMobo(Context context, List<ModelUploadContact> users, ResultListener<Integer> listenner) {
        this.context = context;
        this.listenner = listenner;
        this.listPhoneContact = users;
    }

    /**
     * Keeps the row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class Holder {

        ViewCircleImageView avatar;
        ImageView requestSend, request;
        TextView tvName, tvPhoneNumber;
        LinearLayout check, tvRequestSend, tvContent;
    }

    @Override
    public int getCount() {
        return listPhoneContact.size();
    }

    @Override
    public Object getItem(int i) {
        return listPhoneContact.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a contact if the list is reordered.
        return i;
    }

    private void inviteContact(final int position) {
        try {
            ModelUploadContact model = listPhoneContact.get(position);

            // The success callback looks the contact up again by the captured position, so it
            // marks whichever contact is at that index when the reply arrives.
            GameApi.getInstance().inviteFriend(model.getId(), new ResultListener<String>() {
                @Override
                public void onSuccess(String t) {
                    listPhoneContact.get(position).setIsRequest("true");
                    listenner.onSuccess(position);
                }

                @Override
                public void onFail(String errorCode) {
                }
            });
        } catch (Exception ex) {

            // Catches errors thrown before the request goes out, such as a position past the end
            // of the list.
            Log.e(TAG, "inviteContact Error: " + ex.getMessage());
        }
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {
        Holder holder;
        // A row without a holder tag is inflated fresh, because casting a missing tag would give
        // no usable views.
        if (v != null && v.getTag() != null) {
            holder = (Holder) v.getTag();
        } else {

            v = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_friends_contact_mobo_item, vg, false);
            holder = new Holder();
            holder.avatar = (ViewCircleImageView) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_iv_avatar_info);
            holder.tvName = (TextView) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_tv_name);
            holder.tvPhoneNumber = (TextView) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_tv_phone_no);
            holder.request = (ImageView) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_iv_invite);
            holder.check = (LinearLayout) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_ll_avartar_check);
            holder.requestSend = (ImageView) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_iv_request_sent);
            holder.tvRequestSend = (LinearLayout) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_ll_content_check);
            holder.tvContent = (LinearLayout) v.findViewById(R.id.sdk_mobo_chat_friends_contact_mobo_ll_content_uncheck);
            v.setTag(holder);
        }
        ModelUploadContact contactModel = listPhoneContact.get(position);
        // Boolean.parseBoolean is true only for "true" in any letter case; null, an empty string
        // or any other text shows the not-invited state.
        Boolean bRequest = Boolean.parseBoolean(contactModel.getIsRequest());
        // Both branches set all four views, so a recycled row never keeps the previous contact's
        // state.
        if (bRequest) {
            holder.check.setVisibility(View.VISIBLE);
            holder.tvRequestSend.setVisibility(View.VISIBLE);
            holder.requestSend.setVisibility(View.VISIBLE);
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.GONE);
            holder.tvRequestSend.setVisibility(View.GONE);
            holder.requestSend.setVisibility(View.GONE);
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind because it captures this position; otherwise a
        // recycled row would invite its old contact.
        holder.request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteContact(position);
            }
        });

        String avatarUrl = ChatUtils.getRightImageURL(contactModel.getAvatar());

        holder.avatar.setImageUrl(avatarUrl);
        holder.tvName.setText(contactModel.getFullname());
        // For example, contact name "X" and username "y1" are shown as "X / y1".
        holder.tvPhoneNumber.setText(contactModel.getContactName() + " / " + contactModel.getUsername());

        return v;
    }
}
