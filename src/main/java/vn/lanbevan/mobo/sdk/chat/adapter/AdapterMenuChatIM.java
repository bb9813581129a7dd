/*
 * Renders one chat conversation as a list of DBModelChatMessage rows and picks one of eight
 * layouts from each message's type. The layouts are own text, received text, a private-message
 * name line, leave, add and rename notices, an other-media placeholder and a support-finished
 * line. Own messages show error, sending or sent markers based on their status, and only the
 * message whose id matches mLastChatMessage gets the extra send-status label. Tapping the error
 * marker opens a retry dialog whose buttons call retrySendText or deleteErrorMessage. Both of
 * these run an AsyncTask that updates DatabaseService and the recent-chat record before the list
 * or the chat screen is refreshed.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.view.LayerMenuChatComposeChat;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;

public class AdapterMenuChatIM extends BaseAdapter {

    private Context mContext;
    /**
     * May be null, in which case getCount reports zero rows; getItem, getItemId and
     * getItemViewType read it without a null check.
     */
    private List<DBModelChatMessage> mListMess;
    private static final String TAG = "AdapterMenuChatIM";
    /**
     * Public so callers can change which message counts as the last one; getViewSendText compares
     * it by id.
     */
    public DBModelChatMessage mLastChatMessage;

    public AdapterMenuChatIM(Context context, List<DBModelChatMessage> listMess) {
        mContext = context;
        mListMess = listMess;
    }

    public AdapterMenuChatIM(Context context, List<DBModelChatMessage> listMess, DBModelChatMessage lastMessage) {
        mContext = context;
        mListMess = listMess;
        mLastChatMessage = lastMessage;
    }


    @Override
    public int getCount() {
        return mListMess == null ? 0 : mListMess.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMess.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so this equals the position unless an earlier
        // message is equal to this one.
        return mListMess.indexOf(mListMess.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so it has to lie between 0 and 7 to match
        // getViewTypeCount and the switch in getView.
        return mListMess.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each case in getView. ListView keeps a separate recycle pool per type,
        // so a recycled row always comes from the same layout.
        return 8;
    }

    /**
     * Shared by all eight layouts; each layout fills only its own fields and leaves the rest null.
     */
    private static class Holder {

        TextView tvGMDone, tvText, tvTime, tvSenderDate, tvError;
        TextView tvPmPerson, tvSendStatus, tvAddNotice, tvLeaveNotice, tvChangeName, tvOtherMediaMessage, tvOtherMediaTime;
        LinearLayout llSentStatus, llSendingStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final DBModelChatMessage content = mListMess.get(position);
        switch (type) {
            case 0:
                convertView = getViewSendText(convertView, parent, content);
                break;
            case 1:
                convertView = getViewReceiveText(convertView, parent, content);
                break;
            case 2:
                convertView = getViewPmPersonText(convertView, parent, content);
                break;
            case 3:
                convertView = getViewLeaveNoticeText(convertView, parent, content);
                break;
            case 4:
                convertView = getViewAddNoticeText(convertView, parent, content);
                break;
            case 5:
                convertView = getViewChangeGroupText(convertView, parent, content);
                break;
            case 6:
                convertView = getViewOtherMediaText(convertView, parent, content);
                break;
            case 7:
                convertView = getViewGMDone(convertView, parent, content);
                break;
            // Any other type returns convertView as it was passed in.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Own outgoing text row. Status -1 or -2 shows the error marker, 1 or 2 shows the sent
     * state, and 3 shows the sending state. Any other status leaves those views as they were.
     */
    private View getViewSendText(View convertView, ViewGroup parent, final DBModelChatMessage content) {
        Holder holder;
        // A recycled row of the same view type already carries its holder on the tag; only a new
        // or untagged row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_mine_item, parent, false);

            holder = new Holder();
            holder.tvText = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_mine_item_tv_message);
            holder.tvTime = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_mine_item_tv_time);
            holder.tvSenderDate = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_mine_item_tv_date);
            holder.tvError = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_mine_item_tv_error);
            holder.llSentStatus = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_menu_chat_ll_sent_status);
            holder.llSendingStatus = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_mine_item_ll_sending);
            holder.tvSendStatus = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_im_mine_item_tv_send_status);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        String message = content.getMessage();

        holder.tvText.setText(EmoticonFactory.getSmiledText(MoboSDK.getInstance().getActivity(), message, 20));
        // The light background is the default. Status 1 or 2 below swaps in the darker one, so
        // sending and failed rows keep the light style.
        holder.tvText.setBackgroundResource(R.drawable.sdk_mobo_bogoc_border_textview_im_nen_xanh_nhat);

        holder.tvSenderDate.setText(", " + content.getDateChat());
        // The date label is hidden on every bind and shown again only for a message from another
        // day, so a recycled row never keeps a stale date.
        holder.tvSenderDate.setVisibility(View.GONE);


        if (content.getId() > 0L) {

            // The id is used as a millisecond timestamp. retrySendText creates ids from
            // System.currentTimeMillis, so a message retried yesterday shows its date and one from
            // today does not.
            if (!DateUtils.isToday(content.getId())) {
                holder.tvSenderDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvSenderDate.setVisibility(View.GONE);
            }

        }

        // Statuses -1 and -2 share the error display. The value also matters in
        // deleteErrorMessage, where a newest stored message with status -2 gives the recent entry
        // isRead -1.
        switch (content.getStatus()) {
            case -2:
            case -1:

                holder.tvError.setVisibility(View.VISIBLE);
                holder.llSendingStatus.setVisibility(View.GONE);
                holder.llSentStatus.setVisibility(View.GONE);

                break;
            case 1:
            case 2:
                holder.tvError.setVisibility(View.GONE);
                holder.llSendingStatus.setVisibility(View.GONE);
                holder.llSentStatus.setVisibility(View.VISIBLE);

                // Is last mess
                if (mLastChatMessage != null) {
                    // Nếu time lưu = lastmessge time => is last
                    if (mLastChatMessage.getId() == content.getId()) {
                        // Only the row whose id equals the saved last message shows the label, so
                        // in a thread of ten sent messages exactly one shows it.
                        holder.tvSendStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvSendStatus.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvSendStatus.setVisibility(View.GONE);
                }


                holder.tvTime.setText(content.getTimeChat());
                holder.tvText.setBackgroundResource(R.drawable.sdk_mobo_bogoc_border_textview_im_nen_xanh);

                break;
            case 3:
                holder.tvError.setVisibility(View.GONE);
                holder.llSentStatus.setVisibility(View.GONE);
                holder.llSendingStatus.setVisibility(View.VISIBLE);
                // The sending state sets the time but keeps the light background set above.
                holder.tvTime.setText(content.getTimeChat());
                break;
            default:
                break;
        }
        // The listener is rebound on every bind because it captures this row's message; it only
        // matters once tvError is visible.
        holder.tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GuiManager2.getInstance().showRetryDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retrySendText(content);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared GuiManager2.dialog is closed before the delete starts, while
                        // the retry path closes it only at the end of its onPostExecute.
                        GuiManager2.dialog.dismiss();
                        deleteErrorMessage(content);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuiManager2.dialog.dismiss();
                    }
                });

            }
        });

        return convertView;
    }

    /**
     * Removes a failed message. For any group other than the user's support chat, the stored copy
     * is fetched by cid and deleted from the database. For the support chat, nothing is deleted
     * and the passed object itself is removed from the list.
     */
    private void deleteErrorMessage(final DBModelChatMessage chatMessage) {
        final String groupID = chatMessage.getGroupId();
        // The support conversation id is built from the current user and the support user;
        // messages in that group are only removed from the list.
        final String supportGroupID = ChatUtils.genGroupId(ModelMoboUserInfo.getInstance().getUserId(),
                ModelMoboChat.getInstance().getModelSupportUser().getUserId());

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground has finished.
            private DBModelChatMessage deleteMessage;

            @Override
            protected Void doInBackground(Void... params) {

                if (!groupID.equals(supportGroupID)) {
                    // Get message to delete
                    deleteMessage = DatabaseService.getChatMessageByCID(chatMessage.getCid());

                    DatabaseService.deleteChatMessageByCid(chatMessage.getCid());
                } else {
                    deleteMessage = chatMessage;
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // List.remove compares with equals, so the fetched copy leaves the list only if it
                // equals a shown message; if nothing matches, the list stays as it is.
                mListMess.remove(deleteMessage);

                // These lookups run after the delete has finished. The newest stored message is
                // therefore the one before the deleted one, or none if it was the only message.
                if (!groupID.equals(supportGroupID)) {
                    DBModelChatRecent modelRecent = DatabaseService.getChatRecentByGroupId(groupID);
                    DBModelChatMessage lastestMess = DatabaseService.getLastChatMessage(groupID);

                    if (lastestMess != null && modelRecent != null) {
                        modelRecent.setLastMessage(lastestMess.getMessage());

                        // A newest message with status -2 gives the recent entry isRead -1; any
                        // other status gives 0.
                        if (lastestMess.getStatus() == -2) {
                            modelRecent.setIsRead(-1);
                        } else {
                            modelRecent.setIsRead(0);
                        }

                        DatabaseService.addOrUpdateChatRecent(modelRecent);

                    } else if (lastestMess == null) {
                        // When no stored message remains, the recent entry shows the no-message
                        // string. The compose screen is redrawn even if there is no recent entry.
                        if (modelRecent != null) {
                            modelRecent.setLastMessage(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_no_message_title));
                            modelRecent.setIsRead(0);
                            DatabaseService.addOrUpdateChatRecent(modelRecent);
                        }

                        // Update UI
                        LayerMenuChatComposeChat.updateScreen();
                    }
                }

                // Runs in both branches so the removed row disappears from this list.
                notifyDataSetChanged();

            }
        };

        task.execute();
    }

    /**
     * Received rows show only the message and its time, with no status or date handling.
     */
    private View getViewReceiveText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_not_mine_item, parent, false);

            holder = new Holder();
            holder.tvText = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_not_mine_item_tv_message);
            holder.tvTime = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_not_mine_item_tv_time);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        String message = content.getMessage();

        holder.tvText.setText(EmoticonFactory.getSmiledText(MoboSDK.getInstance().getActivity(), message, 20));
        holder.tvTime.setText(content.getTimeChat());
        return convertView;
    }

    private View getViewPmPersonText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_pm_person_item, parent, false);

            holder = new Holder();
            holder.tvPmPerson = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_pm_person_item_tv_name);


            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }


        String message = content.getMessage();

        // Set as plain text, unlike the notice rows, which parse HTML.
        holder.tvPmPerson.setText(message);
        return convertView;
    }


    private View getViewLeaveNoticeText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_leave_item, parent, false);

            holder = new Holder();
            holder.tvLeaveNotice = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_group_status_item_tv_leave);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        String message = content.getMessage();

        // The message is parsed as HTML, so markup stored in the text is rendered as formatting.
        holder.tvLeaveNotice.setText(Html.fromHtml(message));
        return convertView;
    }

    private View getViewAddNoticeText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_added_item, parent, false);

            holder = new Holder();
            holder.tvAddNotice = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_group_status_item_tv_added);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        String message = content.getMessage();

        holder.tvAddNotice.setText(Html.fromHtml(message));
        return convertView;
    }

    private View getViewChangeGroupText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_change_group_name_item, parent, false);

            holder = new Holder();
            holder.tvChangeName = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_group_status_item_tv_change_name);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        String message = content.getMessage();

        holder.tvChangeName.setText(Html.fromHtml(message));
        return convertView;
    }

    private View getViewOtherMediaText(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_other_media_item, parent, false);

            holder = new Holder();
            holder.tvOtherMediaMessage = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_other_media_tv_message);
            holder.tvOtherMediaTime = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_other_media_item_tv_time);


            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // The stored message text is ignored; every other-media row shows the same resource
        // string.
        final String message = MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_chat_other_media_message);

        holder.tvOtherMediaMessage.setText(Html.fromHtml(message));
        holder.tvOtherMediaTime.setText(content.getTimeChat());
        return convertView;
    }

    private View getViewGMDone(View convertView, ViewGroup parent, DBModelChatMessage content) {
        Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inf = LayoutInflater.from(mContext);
            convertView = inf.inflate(R.layout.sdk_mobo_menu_chat_im_gm_support_done_item, parent, false);

            holder = new Holder();
            holder.tvGMDone = (TextView) convertView.findViewById(R.id.sdk_mobo_menu_chat_im_gm_support_tv_done);


            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        final String message = "<b>" + MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_compose_chat_support_done) + "</b>";

        // The row reads as the bold done text, a space, the message time, a comma and the message
        // date.
        String fullMess = message + " " + content.getTimeChat() + ", " + content.getDateChat();

        holder.tvGMDone.setText(Html.fromHtml(fullMess));
        return convertView;
    }

    /**
     * Resends a failed message as a new one. The old row is deleted by cid in the background while
     * a waiting dialog shows. onPostExecute then builds a fresh message, stores it, updates the
     * recent entry and sends it through SmartfoxService.
     */
    private void retrySendText(final DBModelChatMessage chatmessage) {


        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failed delete is only logged, and the resend in onPostExecute still runs.
                    DatabaseService.deleteChatMessageByCid(chatmessage.getCid());
                } catch (Exception e) {
                    Log.e(TAG, "Delete message from database error: " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                MoboUtil.hideWaitingDialog();

                try {
                    DBModelChatMessage message = new DBModelChatMessage();
                    // One timestamp serves as id, cid and the date and time texts, so the cid sent
                    // below and the date check in getViewSendText work from the same value.
                    Long messageId = System.currentTimeMillis();
                    message.setId(messageId);
                    message.setMessage(chatmessage.getMessage());
                    message.setFromUserId(ModelMoboUserInfo.getInstance().getUserId());
                    message.setGroupId(chatmessage.getGroupId());
                    message.setDateChat(ChatUtils.dateConvert(messageId));
                    message.setTimeChat(ChatUtils.timeConvert(messageId));
                    message.setIsGroup(chatmessage.getIsGroup());
                    message.setCid(String.valueOf(messageId));
                    // Type 0 makes getViewSendText render the new row.
                    message.setType(0);
                    // Status 3 shows the row in the sending state in getViewSendText.
                    message.setStatus(3);

                    DatabaseService.addOrUpdateChatMessage(message);

                    // Get active screen and refresh
                    if (ModelMoboChat.getInstance().isChatVisible()) {
                        // The chat screen is told about the new cid only while chat is visible;
                        // this adapter's list is not edited here.
                        LayerMenuChatComposeChat.updateSentStatus(String.valueOf(messageId));
                    }

                    // Limit message for recent
                    String limitMes = chatmessage.getMessage();
                    // For example, a 50-character message keeps its first 40 characters plus
                    // "...", 43 characters in all; messages of 40 characters or fewer stay as they
                    // are.
                    if (limitMes.length() > 40) {
                        limitMes = limitMes.substring(0, 40) + "...";
                    }

                    if (chatmessage.getIsGroup() == 1) {
                        // In group chats the preview is prefixed with the sender's full name in
                        // bold black HTML.
                        limitMes = "<font color=#000000><b>" + ModelMoboUserInfo.getInstance().getUserFullName() + "</b></font>" + ": " + limitMes;
                    }

                    DBModelChatRecent model = DatabaseService.getChatRecentByGroupId(chatmessage.getGroupId());

                    // If there is no recent entry, the preview update is skipped but the message
                    // is still sent.
                    if (model != null) {
                        model.setIsRead(0);
                        model.setLastMessage(limitMes);
                        model.setLastMessageTime(ChatUtils.timeConvert(messageId));
                        model.setLastMessageDate(ChatUtils.dateConvert(messageId));
                        model.setLastTime(messageId);

                        DatabaseService.addOrUpdateChatRecent(model);
                    }

                    // Send message via SmartFox
                    SmartfoxService.sendTextMessage(chatmessage.getMessage(), chatmessage.getGroupId(), String.valueOf(messageId));

                    // The retry dialog closes only after the message has been sent with the new id
                    // as its cid.
                    GuiManager2.dialog.dismiss();

                } catch (JSONException e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the main thread before the background delete; hideWaitingDialog in
                // onPostExecute closes the dialog again.
                MoboUtil.showWaitingDialog();
            }
        };

        task.execute();
    }

    public void resetData(List<DBModelChatMessage> listData) {
        // Only the list reference changes and nothing here calls notifyDataSetChanged, so the view
        // redraws only when the caller triggers it.
        mListMess = listData;
    }


}
