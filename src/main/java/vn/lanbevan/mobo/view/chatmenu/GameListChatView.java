/*
 * initData fills listRecent from the database, skipping system rooms that are not shown.
 * refreshList then builds a new adapter and switches between the list and the empty placeholder.
 * The static entry points post to the UI thread and change that same static list; they do nothing
 * until initData has run once. Tapping a row clears its unread count and, for ordinary rooms,
 * lowers the global chat counter. It then opens the assistant, admin or compose screen, first
 * setting the compose screen's static fields.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeChat;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.LayerGameList;

/**
 * The chat tab: the recent conversations, newest first with the system rooms on top, and the
 * connection banner. A tap opens the conversation, or the assistant ("1") / admin ("2") screen.
 * In portrait its footer holds the compose-message and add-friend buttons.
 * The views are static: the pushes update the list of the tab built last.
 */
public class GameListChatView extends RelativeLayout {

    /**
     * Each constructor overwrites all of these. refreshList reads mContext and lvRecent, so it
     * needs one built instance.
     */
    private static Context mContext;
    private static ListView lvRecent;
    private static ImageView ivNoMessage;
    private static TextView tvNoMessage;
    private static RelativeLayout rlConnectionStatus;
    private static TextView tvConnectionStatus;
    /**
     * Null until initData runs. The static entry points check it to tell whether a tab was ever
     * loaded.
     */
    private static List<DBModelChatRecent> listRecent;
    private static AdapterMenuChatRecent adapter;

    public GameListChatView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.sdk_mobo_gamelist_chat, this);
        lvRecent = (ListView) findViewById(R.id.sdk_mobo_menu_chat_listview);
        ivNoMessage = (ImageView) findViewById(R.id.image_nomessage_content_chat_view);
        tvNoMessage = (TextView) findViewById(R.id.tv_nomessage_chat_view);
        rlConnectionStatus = (RelativeLayout) findViewById(R.id.sdk_mobo_menu_chat_connection_layout);
        tvConnectionStatus = (TextView) findViewById(R.id.sdk_mobo_menu_chat_connection_tv_status);
        lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's DBModelChatRecent, taken from the adapter.
                openConversation((DBModelChatRecent) parent.getItemAtPosition(position));
            }
        });
        // In portrait the header hides its compose and add-friend buttons (LayerGameList.setHeaderControlsChatVisible):
        // the tab's footer shows instead, its images doing what those buttons do.
        findViewById(R.id.sdk_mobo_menu_chat_recent_footer).setVisibility(ChatUtils.getOrientation() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.sdk_mobo_menu_chat_recent_img_compose_mess).setOnClickListener(headerButton(R.id.sdk_mobo_header_menu_layout_compose_message));
        findViewById(R.id.sdk_mobo_menu_chat_recent_img_add_friend).setOnClickListener(headerButton(R.id.sdk_mobo_header_menu_layout_compose_add_friend));
    }

    /** A click handed on to the header's button of this id (hidden, but its handler is the one to run). */
    private OnClickListener headerButton(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up from the root view, so the header button must be in the same view
                // hierarchy as this tab.
                getRootView().findViewById(id).performClick();
            }
        };
    }

    public void initData() {
        // Set while the tab is shown; openConversation clears it before leaving.
        ModelMoboChat.getInstance().setRecentChatVisible(true);
        updateConnectionStatus(ModelMoboChat.getInstance().getConnectionStatus());
        listRecent = new ArrayList<DBModelChatRecent>();
        for (DBModelChatRecent recent : DatabaseService.getAllChatRecent()) {
            if (recent.getIsAdmin() == 1) {
                // A system room is listed only while it has messages to show.
                DBModelMoboAdmin admin = DatabaseService.getMoboAdminById(recent.getId());
                // A system room with no admin record is skipped too.
                if (admin == null || admin.getIsShown() == 0) {
                    continue;
                }
            }
            listRecent.add(recent);
        }
        refreshList();
    }

    private static void refreshList() {
        adapter = new AdapterMenuChatRecent(mContext, listRecent);
        lvRecent.setAdapter(adapter);
        // An empty list shows the image and text and hides the list; otherwise the reverse.
        int empty = listRecent.isEmpty() ? View.VISIBLE : View.GONE;
        ivNoMessage.setVisibility(empty);
        tvNoMessage.setVisibility(empty);
        lvRecent.setVisibility(listRecent.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openConversation(DBModelChatRecent recent) {
        // getIsRead is used as the unread count. With a global counter of "7" and 3 unread, it
        // becomes "4".
        if (recent.getIsRead() > 0) {
            // System rooms' unread counts are not taken off the global counter.
            if (recent.getIsAdmin() != 1) {
                String count = ModelMoboChat.getInstance().getNumberOfChat();
                // A non-numeric counter becomes 0, and a negative result is clamped: "2" minus 3
                // gives "0".
                int left = ChatUtils.isStringNumeric(count) ? Integer.parseInt(count) - recent.getIsRead() : 0;
                ModelMoboChat.getInstance().updateNumberOfChat(String.valueOf(Math.max(left, 0)));
                LayerGameList.refreshChatNotificationAsync();
            }
            // Saved as read before the screen changes.
            recent.setIsRead(0);
            DatabaseService.addOrUpdateChatRecent(recent);
        }
        ModelMoboChat.getInstance().setRecentChatVisible(false);
        ModelMoboChat.getInstance().setChatMainVisible(false);
        if (recent.getIsAdmin() == 1) {
            // Group id "1" opens the assistant; any other system room opens the admin menu.
            if ("1".equals(recent.getGroupId())) {
                GuiManager2.getInstance().showAssistantMenu();
            } else {
                GuiManager2.getInstance().showAdminMenu();
            }
            return;
        }
        DBModelGroupMember member = DatabaseService.getGroupMemberByGroupId(recent.getGroupId());
        // The compose screen reads these statics, so they are set before showComposeChat. With no
        // member record, the name and avatar are empty and isGroup is 0.
        LayerMenuChatComposeChat.strGroupID = recent.getGroupId();
        LayerMenuChatComposeChat.strToName = member != null ? member.getName() : "";
        LayerMenuChatComposeChat.strAvatar = member != null && member.getAvatar() != null ? member.getAvatar() : "";
        LayerMenuChatComposeChat.isGroup = member != null ? member.getIsGroup() : 0;
        GuiManager2.getInstance().showComposeChat();
    }

    /** Puts the row of the recent's room on the list (replacing an older one) and re-sorts it. */
    public static void addRecentChat(final DBModelChatRecent recent) {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pushes that arrive before any initData are dropped.
                if (listRecent == null) {
                    return;
                }
                // Walks backwards so a removal does not shift rows still to be checked. Every row
                // of the same group goes, including duplicates.
                for (int i = listRecent.size() - 1; i >= 0; i--) {
                    if (listRecent.get(i).getGroupId().equals(recent.getGroupId())) {
                        listRecent.remove(i);
                    }
                }
                // The new row is appended; refreshList then rebuilds the adapter over the list.
                listRecent.add(recent);
                refreshList();
            }
        });
    }

    /**
     * After system messages were deleted: with isAll the system rooms leave the list, otherwise
     * each shows its newest remaining message (or leaves when it has none).
     */
    public static void removeAdminChats(final boolean isAll) {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listRecent == null) {
                    return;
                }
                // Read once and reused for every system row.
                List<DBModelMoboMessage> messages = DatabaseService.getAllMoboMessage();
                for (int i = listRecent.size() - 1; i >= 0; i--) {
                    DBModelChatRecent recent = listRecent.get(i);
                    if (recent.getIsAdmin() != 1) {
                        continue;
                    }
                    DBModelMoboMessage last = null;
                    // The first matching message, in the order the database returns them, becomes
                    // the row's shown message.
                    for (DBModelMoboMessage message : messages) {
                        // With isAll nothing matches, so every system row is deleted.
                        if (!isAll && recent.getGroupId().equals(message.getGroupId())) {
                            last = message;
                            break;
                        }
                    }
                    if (last == null) {
                        // Removed from the database as well as the list, so the next initData does
                        // not bring it back.
                        DatabaseService.deleteChatRecentByGroupId(recent.getGroupId());
                        listRecent.remove(i);
                    } else {
                        recent.setLastMessage(last.getMessage());
                        // The message id doubles as its time; the time and date text are derived
                        // from it.
                        recent.setLastTime(last.getId());
                        recent.setLastMessageTime(ChatUtils.timeConvert(last.getId()));
                        recent.setLastMessageDate(ChatUtils.dateConvert(last.getId()));
                        DatabaseService.addOrUpdateChatRecent(recent);
                    }
                }
                refreshList();
            }
        });
    }

    /** A friend went on or off line: the rows read the friend's state again. */
    public static void updateOnlineStatus(final String friendId, final int status) {
        MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // friendId and status are not used; every row is redrawn and reads its state
                    // again.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** 0 connection lost, 1 connected, 2 connecting, 3 hides the banner. */
    public static void updateConnectionStatus(int status) {
        // Ignored until an instance has been built. Unlike the other statics, it runs on the
        // caller's thread.
        if (rlConnectionStatus != null) {
            ChatUtils.updateConnectionStatus(status, rlConnectionStatus, tvConnectionStatus);
        }
    }
}
