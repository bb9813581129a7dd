/*
 * Backs a two-entry language list, with one row per language showing its flag, its name and a tick
 * when selected. Names, flags and selection flags are parallel arrays indexed by list position,
 * and the first entry starts selected.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;

public class CountryAdapter extends BaseAdapter {
    /**
     * This initializer runs during construction and reads strings from MoboSDK's activity, so that
     * activity must be set before the adapter is created.
     */
    String[] languageNames = {MoboSDK.getInstance().getActivity().getString(R.string.layeraccount_account_setting_language_vn),
                MoboSDK.getInstance().getActivity().getString(R.string.layeraccount_account_setting_language_eng) };

    int[] languageFlags = {R.drawable.sdk_mobo_ico_account_lang_1_vi,
                R.drawable.sdk_mobo_ico_account_lang_2_en};

    Boolean[] languageSelected={true,false};

    Context context;

    public void setSelected(int i, Boolean selected) {
        // Indexes at or past the array length are ignored. The change appears the next time
        // getView draws that row; this method does not refresh the list itself.
        if(i<languageSelected.length){
            languageSelected[i]=selected;
        }
    }

    public CountryAdapter(Context context) {
        this.context = context;
    }

    public String getLanguageName(int i){
        if(i<languageNames.length){
            return languageNames[i];
        }
        // Positions past the end, meaning 2 or higher, return null.
        return null;
    }

    @Override
    public int getCount() {
        return languageNames.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is the flag's drawable resource id, boxed as an Integer, not the language name.
        return languageFlags[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sdk_mobo_list_country_item, null);
        ImageView flagImg = (ImageView) view.findViewById(R.id.img_country_avatar_item);
        TextView languageName = (TextView) view.findViewById(R.id.well_come_text_header);

        ImageView seclected = (ImageView) view.findViewById(R.id.img_select_status);

        flagImg.setImageResource(languageFlags[i]);
        languageName.setText(languageNames[i]);
        // The tick icon is shown or hidden on every draw, so a row always matches its current
        // selection flag.
        if(languageSelected[i]){
            seclected.setVisibility(View.VISIBLE);
        }else{
            seclected.setVisibility(View.GONE);
        }

        return view;
    }
}
