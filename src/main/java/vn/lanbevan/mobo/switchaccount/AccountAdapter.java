/*
 * Shows one row per account, each with a name and a radio button, and keeps the chosen row's index
 * as a string in the shared Preference store under one key instead of in the adapter. The
 * constructor seeds that key with the first account flagged current, unless the caller says a
 * selection already exists. getView reads the key to decide which radio is checked. Tapping a row
 * or checking its radio writes that row's index and sends "reload" to the listener, which is
 * expected to rebuild the adapter so every row's radio matches the new index.
 */
package vn.lanbevan.mobo.switchaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

public class AccountAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the stored index is only meaningful against the order of
     * this same list.
     */
    private List<AccountInfo> accounts;
    private Context context;
    /**
     * When true, construction leaves the stored index alone; when false, saveCurrentAccountIndex
     * may overwrite it.
     */
    private boolean hasSelection = false;
    private ResultListener<String> listenner;

    public AccountAdapter(Context context, List<AccountInfo> accounts, ResultListener<String> listenner, Boolean hasSelectedAccount) {
        super();
        this.context = context;
        this.accounts = accounts;
        this.listenner = listenner;
        this.hasSelection = hasSelectedAccount;
        saveCurrentAccountIndex();
    }

    /**
     * Stores the position of the first account whose isCurrent is TRUE; a null flag counts as not
     * current. For example, flags [false, null, true, true] store "2". If nothing matches, the key
     * keeps whatever value it already had.
     */
    private void saveCurrentAccountIndex()
    {
        if (!hasSelection)
        {
            for (int i=0; i < accounts.size(); i++)
            {
                if (Boolean.TRUE.equals(accounts.get(i).isCurrent()))
                {
                    Preference.getInstance().save("AdapterSwitchAccountListAccount_Pre", String.valueOf(i));
                    hasSelection = true;
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, matching the index kept in the Preference key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so each row
        // starts from the layout's defaults.
        convertView = inflater.inflate(R.layout.sdk_mobo_switch_account_item, null);

        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
        tv.setText(accounts.get(position).getFullname());

        RadioButton ra = (RadioButton) convertView.findViewById(R.id.ra_account);

        int selectedIndex = -1;
        try {
            String str = Preference.getInstance().get("AdapterSwitchAccountListAccount_Pre");
            // A missing key parses as "-1". A non-numeric value throws, the throw is swallowed and
            // the index stays -1, so no row is checked.
            selectedIndex = Integer.parseInt(str == null ? "-1" : Preference.getInstance().get("AdapterSwitchAccountListAccount_Pre"));
        } catch (Exception e) {
        }
        if (selectedIndex != -1 && selectedIndex == position) {
            ra.setChecked(true);
        } else {
            ra.setChecked(false);
        }

        // The listener is attached after setChecked, so setting the initial state does not itself
        // save an index or fire "reload".
        ra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    Preference.getInstance().save("AdapterSwitchAccountListAccount_Pre", String.valueOf(position));
                    listenner.onSuccess("reload");
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row has the same effect as checking its radio button.
                Preference.getInstance().save("AdapterSwitchAccountListAccount_Pre", String.valueOf(position));
                listenner.onSuccess("reload");
            }
        });
        return convertView;
    }

}
