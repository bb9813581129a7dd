/*
 * Builds the contacts page once, from two lists handed to the constructor. Uploaded contacts go
 * into a LayerMenuChatContactAddFriendUsingMobo added to the top layout, and phone contacts go
 * into the list through an adapter. A section whose list is null or empty is set to GONE. The
 * adapter reports back through listennerReloadListNoUseMobo, whose success redraws the rows.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatFriedListNoUseMobo;
import vn.lanbevan.mobo.sdk.chat.model.ModelPhoneContact;
import vn.lanbevan.mobo.sdk.chat.model.ModelUploadContact;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * The contacts page: the contacts that use Mobo (invite as friend) above the ones that do not
 * (invite by SMS).
 */
public class LayerMenuChatContactAddFriendNotUseMobo extends RelativeLayout {

    private Context context;
    private List<ModelPhoneContact> listPhoneContact;
    private List<ModelUploadContact> listUploadContact;
    private AdapterMenuChatFriedListNoUseMobo adapter;

    /**
     * Given only to the adapter. Success redraws the rows from the same list and ignores its
     * Integer; failure is ignored.
     */
    private ResultListener<Integer> listennerReloadListNoUseMobo = new ResultListener<Integer>() {

        @Override
        public void onSuccess(Integer result) {
            // adapter is set only when phone contacts exist, and only that adapter holds this
            // listener, so it is non-null here.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(String msg) {
        }
    };

    public LayerMenuChatContactAddFriendNotUseMobo(Context context, List<ModelPhoneContact> listPhoneContact,
            List<ModelUploadContact> listUploadContact) {
        super(context);
        Log.d("new", "LMQ LayerMenuChatContactAddFriendNotUseMobo");
        this.context = context;
        this.listPhoneContact = listPhoneContact;
        this.listUploadContact = listUploadContact;
        // The layout is inflated into this view first, so the lookups in initView find its
        // children; initView must run after this.
        LayoutInflater.from(context).inflate(R.layout.sdk_mobo_chat_near_friend_contact_list_no_use_mobo, this);

        initView();
    }

    private void initView() {
        LinearLayout usingMoboLayout = (LinearLayout) findViewById(R.id.layout_contents);
        ListView list = (ListView) findViewById(R.id.content_layout);

        if (listUploadContact != null && listUploadContact.size() > 0) {
            usingMoboLayout.addView(new LayerMenuChatContactAddFriendUsingMobo(context, listUploadContact));
        } else {
            usingMoboLayout.setVisibility(View.GONE);
        }

        if (listPhoneContact == null || listPhoneContact.size() <= 0) {
            list.setVisibility(View.GONE);
        } else {
            adapter = new AdapterMenuChatFriedListNoUseMobo(context, listPhoneContact, listennerReloadListNoUseMobo);
            list.setAdapter(adapter);

            // List height is fixed to 70dp per item, as in the Mobo users list
            int totalHeight = GuiManager2.dpToPx(context, 70.0F) * adapter.getCount();
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.height = totalHeight;
            list.setLayoutParams(params);
        }
    }
}
