/*
 * Shows a list of accounts known on this device and lets the user sign in by picking one, or go on
 * to phone entry with the next button. Picking an item copies that account's phone, id, access
 * token, name and active flag into the ModelMoboUserInfo singleton. It then persists them with
 * syncDB and hands routing to LoginRouter.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import vn.lanbevan.mobo.model.AuthorizeDevice;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ReturnMessage;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;

public class AccountSelectLayer extends LayerBase2 {
    private static final String TAG = "LayerSelectAccount";
    private ListView listView;
    private Context mContext;

    public AccountSelectLayer(Context context, List<AuthorizeDevice> userList) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        parentView = inflater.inflate(R.layout.sdk_mobo_single_sign_on, null);
        addView(parentView);

        listView = (ListView)parentView.findViewById(R.id.listView1);
        listView.setAdapter(new ActiveStatusAdapter(mContext,userList));

        MoboUtil.applyFontToViews(parentView);

        ((Button) findViewById(R.id.well_come_bt_next)).setOnClickListener(this);

        // The account comes from the adapter item at the tapped position. syncDB runs after all
        // five setters, so the persisted record holds the whole selection before LoginRouter reads
        // the access token.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                AuthorizeDevice user =  (AuthorizeDevice) l.getItemAtPosition(position);
                ModelMoboUserInfo.getInstance().setUserPhoneNo(user.getPhone());
                ModelMoboUserInfo.getInstance().setUserId(user.getMoboId());
                ModelMoboUserInfo.getInstance().setUserAccessToken(user.getAccessToken());
                ModelMoboUserInfo.getInstance().setUserFullName(user.getFullName());
                ModelMoboUserInfo.getInstance().setUserActive(user.isActive());
                ModelMoboUserInfo.getInstance().syncDB();

                GuiManager2.getInstance().handleNoop(new LoginRouter(getContext()));

            }
        });

    }


    @Override
    public void handleMessage(ReturnMessage message) {
        super.handleMessage(message);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Base handling runs first; only the next button is acted on here.
        if (view.getId() == R.id.well_come_bt_next) {
            GuiManager2.getInstance().showLayer(new PhoneInputLayer(getContext()));
        }
    }
}
