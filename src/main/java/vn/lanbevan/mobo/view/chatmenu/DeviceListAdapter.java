/*
 * Turns a list of AuthorizeDevice records into list rows that reuse the sign-on row layout. Each
 * row shows the device's phone as the header and "MoboID: " followed by its id. It also shows
 * either the active or the inactive sub-layout.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.AuthorizeDevice;
import vn.lanbevan.mobo.sdk.R;

public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, kept by reference; later changes to it show up after the list view asks
	 * again.
	 */
	private List<AuthorizeDevice> devices;

	public DeviceListAdapter(Context context, List<AuthorizeDevice> data) {
		this.context = context;
		this.devices = data;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = mInflater.inflate(
				R.layout.sdk_mobo_sign_on_list_item, null);
		TextView wctextheader = (TextView) itemView
				.findViewById(R.id.well_come_text_header);
		wctextheader.setText(devices.get(position).getPhone());
		TextView wcname = (TextView) itemView
				.findViewById(R.id.wellcome_message_name);
		String stringid = "MoboID: " + devices.get(position).getMoboId();
		wcname.setText(stringid);
		boolean isactive = devices.get(position).isActive();
		LinearLayout layoutactive = (LinearLayout) itemView
				.findViewById(R.id.layout_active);
		LinearLayout layoutunactive = (LinearLayout) itemView
				.findViewById(R.id.layout_unactive);
		// Exactly one of the two status layouts is visible, chosen by isActive().
		if (isactive) {
			layoutactive.setVisibility(View.VISIBLE);
			layoutunactive.setVisibility(View.GONE);
		} else {
			layoutunactive.setVisibility(View.VISIBLE);
			layoutactive.setVisibility(View.GONE);
		}

		return itemView;
	}

}
