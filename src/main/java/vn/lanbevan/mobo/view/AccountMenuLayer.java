/*
 * Builds the account menu overlay. The constructor inflates the menu layout, makes this class the
 * click listener for every menu item and the close icon, and passes keyboard bounds to
 * GuiManager2. onClick then sends each tap to one of four actions: a new layer, a logout, the
 * account switcher or closing the menu. It does this only when MoboUtil.isFastClick says the tap
 * is not a repeat. The fourth item and its divider are hidden unless the shared ModelMoboUserInfo
 * reports multi.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.switchaccount.MoboSwitchAccount;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;

public class AccountMenuLayer extends LayerBase2 implements View.OnClickListener {

    private static final String TAG = "LayerAcount";

    private RelativeLayout menuItem1;
    private RelativeLayout menuItem2;
    private RelativeLayout menuItem3;
    private RelativeLayout menuItem4;
    private ImageView btnClose;
    private boolean isMultiClick = false;
    private RelativeLayout dashLine;


    public AccountMenuLayer(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(R.layout.sdk_mobo_account_menu, null);

        addView(parentView);
        TextView textHeader = (TextView) findViewById(R.id.well_come_text_header);
        bold(textHeader, getResources().getString(R.string.header_account));
        menuItem1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        menuItem2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
        menuItem3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
        menuItem4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
        dashLine = (RelativeLayout) findViewById(R.id.dash_line);

        // Visibility is decided once, at construction. A later change to isMulti does not show or
        // hide the item on a menu that already exists.
        if (!ModelMoboUserInfo.getInstance().isMulti()) {
            menuItem4.setVisibility(GONE);
            dashLine.setVisibility(GONE);
        }

        btnClose = (ImageView) findViewById(R.id.header_account_close_imageview);

        menuItem1.setOnClickListener(this);
        menuItem2.setOnClickListener(this);
        menuItem3.setOnClickListener(this);
        menuItem4.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        //reload font;
        MoboUtil.applyFontToViews(parentView);

        // Metrics come from the SDK activity's display, not from the context passed in, so MoboSDK
        // must already hold an activity when this layer is built.
        DisplayMetrics metrics = new DisplayMetrics();
        MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The box is 90% of the screen and centred. On a 1080x1920 display, width is 972 and
        // height 1728, so x = 540 - 486 = 54 and y = 960 - 864 = 96.
        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.9);
        int x = (metrics.widthPixels / 2 - width / 2);
        int y = (metrics.heightPixels / 2 - height / 2);
        GuiManager2.getInstance().setKeyboardBounds(x, y, width, height);
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs for every tap, including the repeats that the check below
        // then drops.
        super.onClick(v);
        // The field is only read on the next line. When it is true, the tap does nothing further.
        isMultiClick = MoboUtil.isFastClick();
        if (!isMultiClick) {
            if (v.getId() == R.id.RelativeLayout1) {
                GuiManager2.getInstance().showLayer(new ActiveAccountErrorLayer(getContext()));
            } else if (v.getId() == R.id.RelativeLayout2) {
                GuiManager2.getInstance().showLayer(new ChangePasswordLayer(getContext()));
            } else if (v.getId() == R.id.RelativeLayout3) {
                MoboUtil.logout();
            } else if (v.getId() == R.id.header_account_close_imageview) {
                this.closeButtonPressed();
            } else if (v.getId() == R.id.RelativeLayout4) {
                MoboSwitchAccount.getInstance().manageAccount(MoboSDK.getInstance().getActivity(), true);
            }
        }


    }
}
