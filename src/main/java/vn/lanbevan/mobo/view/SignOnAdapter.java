/*
 * Feeds a list view with one row per AuthorizeTemporaryId. Each row shows the temporary value in
 * its header and a MoboID line that bold styles in grey and bold.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.AuthorizeTemporaryId;
import vn.lanbevan.mobo.sdk.R;

public class SignOnAdapter extends BaseAdapter {
    private Context context;
    private List<AuthorizeTemporaryId> accounts;

    public SignOnAdapter(Context context, List<AuthorizeTemporaryId> accounts) {
        this.context = context;
        this.accounts = accounts;
    }


    /**
     * Each non-null, non-empty string is wrapped in a grey bold font tag inside the view's current
     * text, and the result is then parsed as HTML into spannable text. For the text MoboID:42,
     * passing that same string styles the whole line.
     */
    public void bold(TextView tv, String... texts) {
        String text = tv.getText().toString();
        for (String s : texts) {
            if (s != null && !s.isEmpty()) {
                text = text.replaceAll(s, "<font color='#9A9A9A'><b>" + s.toString() + "</b></font>");
            }
        }
        tv.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view is not reused.
        view = inflater.inflate(R.layout.sdk_mobo_sign_on_list_item, null);

        TextView text = (TextView) view.findViewById(R.id.well_come_text_header);
        text.setText(accounts.get(i).getTemporary());

        TextView text1 = (TextView) view.findViewById(R.id.wellcome_message_name);
        String text1Value = "MoboID:" + accounts.get(i).getMoboId();
        text1.setText(text1Value);

        // The full line is passed as the string to emphasize, so the whole MoboID line comes out
        // grey and bold.
        bold(text1, text1Value);
        return view;
    }
}
