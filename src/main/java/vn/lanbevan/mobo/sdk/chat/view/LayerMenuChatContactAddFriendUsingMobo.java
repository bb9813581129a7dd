/*
 * Shows a list of uploaded contacts in a ListView through AdapterMenuChatFriendUsingMobo, with the
 * list sized to fit all its rows. The adapter is given listennerReloadListUsingMobo, whose
 * onSuccess redraws the list through notifyDataSetChanged.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatFriendUsingMobo;
import vn.lanbevan.mobo.sdk.chat.model.ModelUploadContact;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerMenuChatContactAddFriendUsingMobo extends RelativeLayout{
    
    private Context context;
    private List<ModelUploadContact> listModel;
    private ListView list;
    private AdapterMenuChatFriendUsingMobo adapter;
    
    
    /**
     * Passed to the adapter as its reload hook; onFail does nothing.
     */
    private ResultListener<Integer> listennerReloadListUsingMobo = new ResultListener<Integer>() {

        @Override
        public void onSuccess(Integer result) {
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onFail(String msg) {
        }
        
    };
    
    
    public LayerMenuChatContactAddFriendUsingMobo(Context context,List<ModelUploadContact> listModel) {
        super(context);
        Log.d("new", "LMQ LayerMenuChatContactAddFriendUsingMobo");
        this.context = context;
        this.listModel = listModel;
        LayoutInflater.from(context).inflate(R.layout.sdk_mobo_chat_near_friend_contact_list_using_mobo,
                this);
        
        initView();
    }
    private void initView() {
        list = (ListView) findViewById(R.id.content_layout);
        
        // A null or empty list leaves the ListView without an adapter and at its inflated height.
        if(listModel== null || listModel.size()<=0) {
        }else {
            
            adapter = new AdapterMenuChatFriendUsingMobo(context, listModel,listennerReloadListUsingMobo);
            list.setAdapter(adapter);
            
            // List height is fixed to 70dp per item
            GuiManager2.getInstance();
            // Five rows, for example, give 350dp converted to pixels, making the ListView tall
            // enough for every row at once.
            int totalHeight= GuiManager2.dpToPx(context, 70.0F) * adapter.getCount(); 
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.height = totalHeight;
            list.setLayoutParams(params);

        }
    }
}
