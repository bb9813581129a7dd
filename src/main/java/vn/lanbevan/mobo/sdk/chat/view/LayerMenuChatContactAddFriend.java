/*
 * Builds the contact-based add-friend screen: it reads the device address book into normalized
 * phone numbers with names, uploads a contact list to the server, and merges the decrypted reply
 * with the local contacts. The constructor inflates the layout and finds the three state layouts.
 * It then starts a background thread that runs getContactList and callAPIToGetInfomation in that
 * order, because fillData, reached from the upload reply, reads the phone list the first step
 * stores. fillData hands both lists to loadDatatoView, which picks a view state and adds a
 * LayerMenuChatContactAddFriendNotUseMobo child; every outcome of the upload call ends with the
 * waiting dialog hidden.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.model.ModelPhoneContact;
import vn.lanbevan.mobo.sdk.chat.model.ModelUploadContact;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class LayerMenuChatContactAddFriend extends RelativeLayout {

    private final String TAG = "LayerMenuChatContactAddFriend";
    
    /**
     * Phone contacts from getContactList; fillData removes each entry that matches an uploaded
     * contact, so afterwards it holds only the unmatched ones.
     */
    private List<ModelPhoneContact> listModelphoneContact;
    /**
     * Decrypted server reply to the upload; it stays null until a non-empty reply parses.
     */
    private List<ModelUploadContact> listModelUploadContact;
    
    private LinearLayout mainLayout;
    private LinearLayout emptyDataLayout;
    private LinearLayout contactDeny;
    
    /**
     * View states for setViewStatus, each showing exactly one of mainLayout, emptyDataLayout and
     * contactDeny.
     */
    private final int STATUS_NORMAL = 0;
    private final int STATUS_EMPTY = 1;
    private final int STATUS_DENY = 2;
    
    
    public LayerMenuChatContactAddFriend(Context context) {
        super(context);
        
        Log.d("new", "LMQ LayerMenuChatContactAddFriend");
        // Inflating into this layout must come before initViews, since findViewById only finds the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.sdk_mobo_menu_chat_friends_contact, this);
        
        initViews();
        initAction();

        // Address book queries and the upload run off the constructor's thread; the phone list is
        // assigned before the upload starts so it is in place when the reply reaches fillData.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                listModelphoneContact = getContactList();
                callAPIToGetInfomation();
                
            }
        }).start();
    }
    private void callAPIToGetInfomation() {
        Log.d("LMQ", "callAPIToGetInfomation start");
        // The upload sends the list from ChatUtils.getContact as a JSON array, not the parsed
        // listModelphoneContact.
        List<String> lstContact = ChatUtils.getContact(MoboSDK.getInstance().getActivity());
        try {
            GameApi.getInstance().uploadContacts(Message.toJson(lstContact.toArray()), new ResultListener<String>() {
                public void onSuccess(String result) {
                    try {
                        Log.d(TAG,"uploadContact: " +result);
                        ServerResponse response = Message.GSON.fromJson(result, ServerResponse.class);
                        String data = response.getData();
                        // A missing or empty data field ends the flow with only the dialog hidden,
                        // leaving listModelUploadContact null and no child view added.
                        if(data ==null || data.isEmpty()) {
                            MoboUtil.hideWaitingDialog();
                        }else {
                            // The payload is RC4-decrypted with the chat private key before it is
                            // parsed as a JSON list of ModelUploadContact.
                            data = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
                            Log.d(TAG,"uploadContact: " +data);
                            Type type = new TypeToken<List<ModelUploadContact>>() {
                            }.getType();
                            listModelUploadContact = Message.GSON.fromJson(data, type);
                            fillData();
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"uploadContact Error: " +e.getMessage());
                        MoboUtil.hideWaitingDialog();
                    }
                }
                
                public void onFail(String msg) {
                    // Failed.
                    MoboUtil.hideWaitingDialog();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MoboUtil.hideWaitingDialog();
        }
        Log.d("LMQ", "callAPIToGetInfomation end");
    }
    private void fillData() {
        Log.d("LMQ", "fillData start");
        // Merging needs both lists; if either is null, only the dialog is hidden and no view state
        // is set.
        if(listModelphoneContact!= null && listModelUploadContact!= null ) {
            for(int i=0;i<listModelUploadContact.size();i++)
                for(int j=0;j<listModelphoneContact.size();j++) {
                    // The username is normalized to match local numbers: trimmed, its first two
                    // characters dropped, passed through removeAllSpaces and given a leading 0, so
                    // 84901 becomes 0901 and equals a phone entry stored as 0901.
                    if(("0"+ChatUtils.removeAllSpaces(listModelUploadContact.get(i).getUsername().trim().substring(2))).equals(listModelphoneContact.get(j).getPhoneNumber())) {
                        listModelUploadContact.get(i).setContactName(listModelphoneContact.get(j).getName());
                        // Removing the matched phone contact stops it from naming a second
                        // uploaded contact and leaves only non-matching contacts in the phone
                        // list; the break ends the inner scan right after the removal so index j
                        // is not reused.
                        listModelphoneContact.remove(j);
                        break;
                    }
                }
            loadDatatoView();
        }else {
            MoboUtil.hideWaitingDialog();
        }
        Log.d("LMQ", "fillData end");
    }
    private List<ModelPhoneContact> getContactList() {
        Log.d("LMQ", "getContactList start");
        List<ModelPhoneContact> contacts = new ArrayList<ModelPhoneContact>();
        ContentResolver cr = MoboSDK.getInstance().getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // Only contacts whose HAS_PHONE_NUMBER parses above zero get a second query on the
                // phone table, filtered by their CONTACT_ID.
                if (Integer
                        .parseInt(cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?",
                                    new String[] { id }, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Only three prefixes are kept and rewritten to start with 0: a 0 number
                        // as it is, +84 with three characters stripped, 84 with two stripped, so
                        // +84901 and 84901 both become 0901; any other form is dropped. The prefix
                        // test runs on the untrimmed string.
                        if(phoneNo.startsWith("0")) {
                            contacts.add(new ModelPhoneContact(ChatUtils.removeAllSpaces(phoneNo.trim()), name));
                        }else if(phoneNo.startsWith("+84")) {
                            contacts.add(new ModelPhoneContact("0"+ChatUtils.removeAllSpaces(phoneNo.trim().substring(3)), name));
                        }else if(phoneNo.startsWith("84")) {
                            contacts.add(new ModelPhoneContact("0"+ChatUtils.removeAllSpaces(phoneNo.trim().substring(2)), name));
                        }
                    }
                    // Each per-contact cursor is closed inside the loop, so only one is open at a
                    // time besides the outer cursor.
                    pCur.close();
                }
            }
        }
        cur.close();
        Log.d("LMQ", "getContactList end");
        return contacts;
    }
    
    private void initAction() {
        
    }
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        emptyDataLayout = (LinearLayout) findViewById(R.id.sdk_mobo_menu_chat_friends_contact_empty_view);
        contactDeny = (LinearLayout) findViewById(R.id.sdk_mobo_menu_chat_friends_contact_deny);
    }
    private void loadDatatoView() {
        Log.d("LMQ", "loadDatatoView start");
        if(listModelphoneContact ==null || listModelUploadContact== null) {
            setViewStatus(STATUS_DENY);
        }else {
            // The normal state is chosen if either list has entries and the empty state only when
            // both are empty; the child layer is added in both cases.
            if(listModelphoneContact.size()>0 || listModelUploadContact.size()>0)
                setViewStatus(STATUS_NORMAL);
            else
                setViewStatus(STATUS_EMPTY);
            // The child receives the unmatched phone contacts and the uploaded contacts with their
            // names filled in.
            LayerMenuChatContactAddFriendNotUseMobo layerMenuChatContactAddFriendNotUseMobo = new LayerMenuChatContactAddFriendNotUseMobo(MoboSDK.getInstance().getActivity(), listModelphoneContact,listModelUploadContact );
            mainLayout.addView(layerMenuChatContactAddFriendNotUseMobo);
        }
        MoboUtil.hideWaitingDialog();
        Log.d("LMQ", "loadDatatoView end");
    }
    
    private void setViewStatus(int status) {
        // A value other than the three constants leaves all visibilities unchanged.
        switch (status) {
        case STATUS_NORMAL:
            mainLayout.setVisibility(View.VISIBLE);
            emptyDataLayout.setVisibility(View.GONE);
            contactDeny.setVisibility(View.GONE);
            break;
        case STATUS_EMPTY:
            mainLayout.setVisibility(View.GONE);
            emptyDataLayout.setVisibility(View.VISIBLE);
            contactDeny.setVisibility(View.GONE);
            break;
        case STATUS_DENY:
            mainLayout.setVisibility(View.GONE);
            emptyDataLayout.setVisibility(View.GONE);
            contactDeny.setVisibility(View.VISIBLE);
            break;
        }
    }

}
