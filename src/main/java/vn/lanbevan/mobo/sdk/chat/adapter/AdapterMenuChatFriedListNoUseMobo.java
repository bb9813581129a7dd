/*
 * Lists phone contacts with their name and number and lets the user invite each one by SMS. Rows
 * are recycled through a Holder stored as the view tag. A contact whose send flag is true shows
 * the sent layout; otherwise the invite layout is shown. Tapping the invite icon opens an SMS app
 * for that number, marks the contact as sent and calls the listener with 0.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import vn.lanbevan.mobo.sdk.chat.model.ModelPhoneContact;
import vn.lanbevan.sdk.lib.ResultListener;

public class AdapterMenuChatFriedListNoUseMobo extends BaseAdapter {

	private static final String TAG = "AdapterMenuChatFriedListNoUseMobo";
	private Context context;
	private List<ModelPhoneContact> listPhoneContact;
	private ResultListener<Integer> listenner;

	/**
	 * Keeps the caller's list and listener references, and clicks change the contacts inside this
	 * same list.
	 */
	public AdapterMenuChatFriedListNoUseMobo(Context context, List<ModelPhoneContact> listPhoneContact, ResultListener<Integer> listenner) {
		super();
		this.context = context;
		this.listenner = listenner;
		this.listPhoneContact = listPhoneContact;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() is called on it directly.
		return listPhoneContact.size();
	}

	@Override
	public Object getItem(int position) {
		return listPhoneContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row is reused only when it carries a Holder tag. Otherwise a new row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_friends_contact_not_mobo_item, parent, false);
			holder = new Holder();

			holder.tvName = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_tv_name);
			holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_tv_phone_no);
			holder.imgSend = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_iv_send_add);
			holder.imgDontSend = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_iv_request_add);
			holder.sent = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_ll_content_check);
			holder.dontSend = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_chat_friends_contact_not_mobo_ll_main_content);
			convertView.setTag(holder);
		}

		final ModelPhoneContact model = listPhoneContact.get(position);
		// A null send flag counts as not sent. Every visibility is set in both branches, so a
		// recycled row never keeps the state of its previous contact.
		if (model.getIsSend() != null && model.getIsSend()) {
			holder.imgSend.setVisibility(View.VISIBLE);
			holder.sent.setVisibility(View.VISIBLE);
			holder.dontSend.setVisibility(View.GONE);
		} else {
			holder.sent.setVisibility(View.GONE);
			holder.dontSend.setVisibility(View.VISIBLE);
			holder.imgSend.setVisibility(View.GONE);
		}
		// The listener is replaced on each bind, so it captures this row's position and contact
		// rather than those from the row's earlier use.
		holder.imgDontSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The sms: URI built from the number opens a messaging app. If no app can
					// handle it, startActivity throws, the contact stays unsent and the listener
					// is not called.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", model.getPhoneNumber(), null)));
					listPhoneContact.get(position).setIsSend(true);
					// The flag is set on the list item but the row is not redrawn here. The sent
					// layout appears on the row's next bind.
					listenner.onSuccess(0);
				} catch (Exception e) {
					Log.e(TAG, "getView Error: " + e.getMessage());
				}
			}
		});


		holder.tvName.setText(listPhoneContact.get(position).getName());
		holder.tvPhoneNumber.setText(listPhoneContact.get(position).getPhoneNumber());

		return convertView;
	}

	private static class Holder {
		TextView tvName;
		TextView tvPhoneNumber;
		ImageView imgSend;
		ImageView imgDontSend;
		LinearLayout sent;
		LinearLayout dontSend;
	}
}
