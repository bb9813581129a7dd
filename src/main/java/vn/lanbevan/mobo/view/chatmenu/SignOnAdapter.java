/*
 * Turns a list of AuthorizeTemporaryId accounts into rows that show the temporary name as the
 * header and "MoboID:" followed by the id beneath it. The id line is rebuilt as HTML so that the
 * whole line shows in bold grey.
 */
package vn.lanbevan.mobo.view.chatmenu;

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
	

	
	
	public SignOnAdapter(Context context, List<AuthorizeTemporaryId> data){
		this.context=context;
		this.accounts=data;
	}
	/**
	 * Wraps every non-null, non-empty string found in the TextView's current text in a grey bold
	 * font tag, then sets the result as spannable HTML. Each string is passed to replaceAll as a
	 * regular expression.
	 */
	public void bold(TextView text, String... strings) {

	    String str = text.getText().toString();

	    for (String s : strings) {
	                   if(s!=null&&!s.isEmpty()) {
	    str = str.replaceAll(s, "<font color='#9A9A9A'><b>" + s.toString() + "</b></font>");
	                   }
	    }

	    text.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);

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
		return position;
	}
	

	/**
	 * A new row is inflated on every call and convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = mInflater.inflate(R.layout.sdk_mobo_sign_on_list_item, null);
		TextView wctextheader=(TextView)itemView.findViewById(R.id.well_come_text_header);
		wctextheader.setText(accounts.get(position).getTemporary());
		TextView wcname=(TextView)itemView.findViewById(R.id.wellcome_message_name);

		String moboId="MoboID:"+accounts.get(position).getMoboId();
		wcname.setText(moboId);
		// The term equals the whole line, so bold() styles it all. For example, id 42 gives
		// "MoboID:42" shown in bold grey.
		String[] term = {moboId};
		bold(wcname,term );

		return itemView;
	}

	

}
