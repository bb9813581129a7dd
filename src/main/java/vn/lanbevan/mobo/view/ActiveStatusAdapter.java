/*
 * Feeds a list view with one row per AuthorizeDevice. Each row shows the device's phone, its
 * MoboID, and one of two status layouts. The list is kept as given, so the row count follows its
 * size whenever the view asks.
 */
package vn.lanbevan.mobo.view;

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

public class ActiveStatusAdapter extends BaseAdapter {
    private Context context;
    private List<AuthorizeDevice> accounts;

    public ActiveStatusAdapter(Context context, List<AuthorizeDevice> accounts) {
        this.context = context;
        this.accounts = accounts;
    }


    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // device.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every call inflates a fresh row and ignores the recycled view passed in. The row layout
        // is the same one SignOnAdapter uses.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sdk_mobo_sign_on_list_item, null);
        TextView textPhone = (TextView) view.findViewById(R.id.well_come_text_header);
        textPhone.setText(accounts.get(i).getPhone());
        TextView textMoboId = (TextView) view.findViewById(R.id.wellcome_message_name);
        textMoboId.setText("MoboID: " + accounts.get(i).getMoboId());
        boolean isActive = accounts.get(i).isActive();
        LinearLayout linearLayoutActive = (LinearLayout) view.findViewById(R.id.layout_active);
        LinearLayout linearLayoutUnactive = (LinearLayout) view.findViewById(R.id.layout_unactive);
        // Each row shows exactly one of the active and unactive layouts, chosen by isActive.
        if (isActive) {
            linearLayoutActive.setVisibility(View.VISIBLE);
            linearLayoutUnactive.setVisibility(View.GONE);
        } else {
            linearLayoutUnactive.setVisibility(View.VISIBLE);
            linearLayoutActive.setVisibility(View.GONE);
        }
        return view;
    }
}
