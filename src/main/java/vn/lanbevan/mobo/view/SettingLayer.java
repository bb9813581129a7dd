/*
 * Settings screen with a collapsible language list and a notification on/off toggle. The
 * constructor inflates the layout, marks the language from GuiManager2 as selected, wires the
 * listeners and sizes the keyboard area to 90% of the display, and only then adds the view.
 * Picking a language stores it through GuiManager2 and replaces this screen with a fresh
 * SettingLayer. The back button returns to layer type 3 and, once a language has been picked,
 * sends the stored language to GameApi. The notification setting is kept as a "true"/"false"
 * string in Preference under MeButtonView.notifyMessageTag.
 */
package vn.lanbevan.mobo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.PreferenceStore;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;

public class SettingLayer extends LayerBase2 implements View.OnClickListener {

    private ImageView arrowDownImage;
    private ImageView countryAvatar;
    private TextView countryName;
    private RelativeLayout notificationLayout;
    private RelativeLayout countryLayout;
    private ListView countryList;
    private CountryAdapter countryAdapter;
    private TextView title;
    private LinearLayout backArrowLayout, closeLayout;
    /**
     * Static, so the flag survives the rebuild after a language pick and is still set when the
     * back button on the new instance is pressed.
     */
    private static boolean isSettingChanged = false;
    private RelativeLayout languageParentLayout;
    private TextView notificationTitle;

    public SettingLayer(final Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(R.layout.sdk_mobo_setting, null);

        notificationTitle = (TextView) parentView.findViewById(R.id.tv_tb_tt);
        notificationLayout = (RelativeLayout) parentView.findViewById(R.id.layout_thongbao);
        languageParentLayout = (RelativeLayout) parentView.findViewById(R.id.re_layout_language_parent);
        countryLayout = (RelativeLayout) parentView.findViewById(R.id.re_country_layout);
        countryList = (ListView) parentView.findViewById(R.id.list_country);
        arrowDownImage = (ImageView) parentView.findViewById(R.id.img_arrow_down);
        countryAvatar = (ImageView) parentView.findViewById(R.id.img_contry_avatar);
        countryName = (TextView) parentView.findViewById(R.id.tv_country_name);
        backArrowLayout = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_back);
        closeLayout = (LinearLayout) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_ll_close);
        title = (TextView) parentView.findViewById(R.id.sdk_mobo_header_menu_back_arrow_tv_title);

        countryAdapter = new CountryAdapter(MoboSDK.getInstance().getActivity());
        countryList.setAdapter(countryAdapter);
        title.setText(MoboSDK.getInstance().getActivity().getString(R.string.layeraccount_account_setting));
        title.setTypeface(null, Typeface.NORMAL);
        int currentLangg = GuiManager2.getInstance().getLanguage();
        // Guards getItem: an index at or past the adapter size leaves every item unselected, and
        // the avatar and name stay as the layout defines them.
        if (currentLangg < countryAdapter.getCount()) {
            for (int i = 0; i < countryAdapter.getCount(); i++) {
                if (i == currentLangg) {
                    countryAdapter.setSelected(i, true);
                } else {
                    countryAdapter.setSelected(i, false);
                }
            }
            countryAdapter.notifyDataSetChanged();
            // The adapter item is cast to Integer and used as an image resource id.
            countryAvatar.setImageResource((Integer) countryAdapter.getItem(currentLangg));
            countryName.setText(countryAdapter.getLanguageName(currentLangg));
        }
        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.layout_thongbao) {
                    showErrorMenuDialog();
                }
            }
        });

        languageParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the language list between shown and hidden and swaps the arrow
                // icon to match.
                if (countryLayout.getVisibility() == View.VISIBLE) {
                    countryLayout.setVisibility(View.GONE);
                    arrowDownImage.setImageResource(R.drawable.sdk_mobo_ico_list_arrowdown);
                } else {
                    countryLayout.setVisibility(View.VISIBLE);
                    arrowDownImage.setImageResource(R.drawable.sdk_mobo_ico_list_arrowup);
                }
            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Set before the rebuild so the new instance's back button sees it.
                isSettingChanged = true;
                GuiManager2.getInstance().setLanguage(position);
                // Rather than updating views in place, a whole new layer is built so every text is
                // reloaded for the chosen language.
                GuiManager2.getInstance().showLayer(new SettingLayer(MoboSDK.getInstance().getActivity()));
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens first; the language update is sent in the background, and its
                // failure is only logged.
                GuiManager2.getInstance().showLayerByType(3);
                if (isSettingChanged) {
                    // The try covers both the preference read and the request call, so an
                    // exception from either is logged instead of escaping the click handler.
                    try {
                        int lang = PreferenceStore.getInstance().getIntegerOrZero("mobo_language");
                        GameApi.getInstance().updateUserInfo(lang, new ResultListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                            }

                            @Override
                            public void onFail(String error) {
                                Log.e("LayerSetting", "updateUserInfo onFail: " + error);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("LayerSetting", "updateUserInfo Error: " + e.getMessage());
                    }
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1080 x 1920 display gives _w = 972, _h = 1728, _l = 540 - 486 = 54 and _t
        // = 960 - 864 = 96, a box centred with a 5% margin on each side.
        int _w = (int) (displaymetrics.widthPixels * 0.9);
        int _h = (int) (displaymetrics.heightPixels * 0.9);
        int _l = (displaymetrics.widthPixels / 2) - (_w / 2);
        int _t = (displaymetrics.heightPixels / 2) - (_h / 2);
        GuiManager2.getInstance().setKeyboardBounds(_l, _t, _w, _h);
        // The title is set from the stored setting before the view is added.
        updateNotificationText();
        addView(parentView);
    }

    private void updateNotificationText() {
        // A stored true selects the string ending in _off; false or a missing value selects the
        // plain one.
        if (getOnOffSaveData()) {
            notificationTitle.setText(MoboSDK.getInstance().getActivity().getString(R.string.sdk_mobo_gamelist_account_tb_tt_off));
        } else {
            notificationTitle.setText(MoboSDK.getInstance().getActivity().getString(R.string.sdk_mobo_gamelist_account_tb_tt));
        }
    }

    /**
     * Called directly by the dialog's toggle button rather than by an asynchronous operation. It
     * saves the new value as "true" or "false" and refreshes the title.
     */
    private ResultListener<Boolean> saveCallback = new ResultListener<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            Preference.getInstance().save(MeButtonView.notifyMessageTag, String.valueOf(result));
            updateNotificationText();
        }

        @Override
        public void onFail(String error) {

        }
    };

    private Boolean getOnOffSaveData() {
        boolean result = false;
        try {
            // Boolean.parseBoolean yields true only for "true" ignoring case, so a missing value
            // gives false. The catch also maps any exception from the preference read to false.
            result = Boolean.parseBoolean(Preference.getInstance().get(MeButtonView.notifyMessageTag));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Builds a fullscreen translucent dialog from a three-button layout: the first button toggles
     * the setting, the second just closes, and the third button and its divider are hidden. The
     * dialog is shown before it is returned.
     */
    public Dialog showErrorMenuDialog() {

        Activity activity = MoboSDK.getInstance().getActivity();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.sdk_mobo_dialog_chat_error_menu);
        dialog.setCancelable(true);

        final TextView retryButton = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_retry);
        final TextView deleteButton = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_delete);
        final TextView destroyButton = (TextView) dialog.findViewById(R.id.sdk_mobo_dialog_chat_error_tv_destroy);

        final TextView dashline = (TextView) dialog.findViewById(R.id.dashlone);

        // The first button's label depends on the current stored value.
        if (getOnOffSaveData()) {
            retryButton.setText(MoboSDK.getInstance().getActivity().getString(R.string.sdk_mobo_gamelist_account_tb_tt_dialog_on));
        } else {
            retryButton.setText(MoboSDK.getInstance().getActivity().getString(R.string.sdk_mobo_gamelist_account_tb_tt_dialog_off));
        }
        deleteButton.setText(MoboSDK.getInstance().getActivity().getString(R.string.sdk_mobo_gamelist_account_tb_tt_dialog_cancel));

        // toggles the saved notification setting
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the negation of the current stored value, e.g. a stored "false" becomes
                // "true", and the notification title updates before the dialog closes.
                saveCallback.onSuccess(!getOnOffSaveData());
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteButton.setTextColor(Color.parseColor("#DF013A"));

        destroyButton.setVisibility(View.GONE);
        dashline.setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }
}
