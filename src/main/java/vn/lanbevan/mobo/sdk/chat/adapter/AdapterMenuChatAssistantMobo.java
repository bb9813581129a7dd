/*
 * Binds the assistant's message list to a list view. Rows whose activity type is "1" are drawn as
 * pending friend requests with accept and deny buttons, and rows of type "2" as accepted-request
 * notices showing a time and a date. Accept and deny call GameApi. On a reply whose code is "1",
 * they update the cached friend record, delete the message from the database and from the backing
 * list, then either move the "last" flag or hide the admin entry, and refresh the list. Two static
 * flags, shared by every instance, decide whether each kind of row shows its check marks.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.db.DatabaseService;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriend;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class AdapterMenuChatAssistantMobo extends BaseAdapter {
    private static final String TAG = "AdapterAdminMobo";
    private Context mContext;
    private List<DBModelMoboMessage> mListAssistantMess;
    /**
     * Static, so setting it affects every instance of this adapter. It is read only while a row is
     * bound, so rows already on screen change only when they are rebound, for example after
     * notifyDataSetChanged.
     */
    public static boolean isShowCheckView = false;
    /**
     * Plays the same role as isShowCheckView, but for rows of type "2". The two kinds of row can
     * therefore be in selection mode independently.
     */
    public static boolean isShowCheckViewOK = false;
    /**
     * Overwritten each time a row of its kind is built and never stored as a view tag, so it only
     * ever refers to the most recently built row. The click listeners capture the message, not the
     * holder.
     */
    private Holder holder;
    private HolderOK holderOK;

    /**
     * Keeps the caller's list reference itself. Accept and deny remove items from this same list,
     * so the caller sees those removals too.
     */
    public AdapterMenuChatAssistantMobo(Context mContext, List<DBModelMoboMessage> mListAssistantMess) {
        this.mContext = mContext;
        this.mListAssistantMess = mListAssistantMess;
    }


    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return mListAssistantMess == null ? 0 : mListAssistantMess.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAssistantMess.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element. If the list holds equal messages, the id can be
        // an earlier index than position; otherwise it equals position.
        return mListAssistantMess.indexOf(mListAssistantMess.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only types "1" and "2" produce a row. Any other type returns the recycled view exactly
        // as it was passed in.
        String activityType = mListAssistantMess.get(position).getActivityType();
        DBModelMoboMessage mModel = mListAssistantMess.get(position);
        if (mModel != null) {
            if (activityType.equals("1")) {
                convertView = getViewSendRequest(convertView, parent, mModel);
            } else if (activityType.equals("2")) {
                convertView = getViewSendRequestOK(convertView, parent, mModel);
            }
        }
        return convertView;
    }

    private View getViewSendRequest(View convertView, ViewGroup parent, final DBModelMoboMessage content) {
        // A new layout is inflated on every call and convertView is never reused. Each row
        // therefore starts from the layout's own defaults, which is why some fields below can be
        // left unset.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sdk_mobo_menu_chat_assistant_mobo_friend_request_item, parent, false);
        holder = new Holder();
        holder.ivRequestAvatar = (ViewCircleImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_iv_avatar);
        holder.ivRequestChecked = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_iv_check);
        holder.ivRequestUnchecked = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_iv_uncheck);
        holder.tvRequestNotice = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_tv_notice);
        holder.tvRequestTime = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_tv_time);
        holder.btnRequestAccept = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ll_accept);
        holder.btnRequestDeny = (LinearLayout) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ll_deny);

        String urlImage = ChatUtils.getRightImageURL(content.getAvatar());
        holder.ivRequestAvatar.setImageUrl(urlImage);

        // The check marks appear only in selection mode. In that mode exactly one of the two is
        // visible, matching the message's checked state; outside it, both are hidden.
        if (isShowCheckView) {
            if (content.isChecked()) {
                holder.ivRequestChecked.setVisibility(View.VISIBLE);
                holder.ivRequestUnchecked.setVisibility(View.GONE);
            } else {
                holder.ivRequestChecked.setVisibility(View.GONE);
                holder.ivRequestUnchecked.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivRequestChecked.setVisibility(View.GONE);
            holder.ivRequestUnchecked.setVisibility(View.GONE);
        }

        // A missing or empty message or time is skipped, so the freshly inflated layout keeps its
        // default text for that field.
        if (content.getMessage() != null && !content.getMessage().isEmpty()) {
            holder.tvRequestNotice.setText(content.getMessage());
        }
        if (content.getTime() != null && !content.getTime().isEmpty()) {
            // The time is stored as a numeric string, parsed with Long.valueOf and formatted by
            // ChatUtils.timeConvert. A non-numeric string throws NumberFormatException while the
            // row is being bound.
            holder.tvRequestTime.setText(String.valueOf(ChatUtils.timeConvert(Long.valueOf(content.getTime()))));
        }
        // Accept sends the sender's user id, whereas deny below sends the message's cid.
        holder.btnRequestAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This try only covers exceptions thrown while starting the request. Failures
                // reported by GameApi arrive in onFail and are only logged; the user sees no
                // message.
                try {
                    GameApi.getInstance().acceptFriend(content.getUserId(), new ResultListener<String>() {
                        @Override
                        public void onFail(String e) {
                            Log.e(TAG, "friendAccept Error: " + e);
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                // The reply is JSON parsed into a Message. A code of "1" means
                                // success; any other code leads to an error dialog that includes
                                // the code in brackets.
                                vn.lanbevan.sdk.lib.Message mMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(s, vn.lanbevan.sdk.lib.Message.class);
                                if (mMessage != null) {
                                    if ("1".equals(mMessage.getCode())) {
                                        // The cached friend is stored as a JSON string, so it is
                                        // parsed, its isFriend set to "1", serialized again and
                                        // written back. If the friend is not cached, this step is
                                        // skipped but the request is still removed.
                                        DBModelFriend db_mFriend = DatabaseService.getFriendById(new Long(content.getUserId()));
                                        if (db_mFriend != null) {
                                            ModelFriend mFriend = Message.GSON.fromJson(db_mFriend.getFriend(), ModelFriend.class);
                                            mFriend.setIsFriend("1");
                                            db_mFriend.setFriend(Message.GSON.toJson(mFriend));
                                            DatabaseService.addOrUpdateFriend(db_mFriend);
                                        }
                                        // The message is deleted by cid before the remaining
                                        // messages are read. This ordering means the query below
                                        // already excludes the handled message.
                                        DatabaseService.deleteMoboMessageByCid(content.getCid());
                                        mListAssistantMess.remove(content);
                                        DBModelMoboAdmin admin = DatabaseService.getMoboAdmin();
                                        List<DBModelMoboMessage> listMess = DatabaseService.getAllMoboMessage();
                                        // If messages remain, the newest one left is flagged as
                                        // last. If none remain, the admin entry is hidden with
                                        // isShown 0.
                                        if(listMess != null && !listMess.isEmpty()) {
                                            DBModelMoboMessage model = DatabaseService.getNewestMoboMessage();
                                            if(model != null) {
                                                model.setIsLast(1);
                                                DatabaseService.addOrUpdateMoboMessage(model);
                                            }

                                        }else {
                                            admin.setIsShown(0);
                                            DatabaseService.addOrUpdateMoboAdmin(admin);
                                        }
                                        // Redraws from mListAssistantMess, which by now no longer
                                        // holds the handled message.
                                        notifyDataSetChanged();
                                    } else {
                                        Log.e(TAG, "friendAccept fail: code = " + mMessage.getCode());
                                        // Strings are read through MoboSDK's current activity
                                        // rather than mContext. If that activity is null when the
                                        // reply arrives, the exception is caught below and only
                                        // logged.
                                        GuiManager2.getInstance().showOkDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_friend_accept_fail) + "[" + mMessage.getCode() + "]", MoboSDK.getInstance().getActivity().getResources().getString(R.string.LayerActivePhone_dialog_phone_used_title), MoboSDK.getInstance().getActivity().getResources().getString(R.string.UpdateVersion_dialog_button_ok));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "friendAccept Error: " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "friendAccept Error: " + e.getMessage());
                }
            }
        });
        // Deny asks for confirmation first. Only the second listener, attached to the confirming
        // button, sends the request.
        holder.btnRequestDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiManager2.getInstance().showActionDialog(MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_title),
                        MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_admin_mobo_deny_confirm_message),
                        MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_setting_delete_messsage_cancel),
                        MoboSDK.getInstance().getActivity().getResources().getString(R.string.menu_chat_admin_mobo_friend_request_deny), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog held in GuiManager2.dialog;
                                // nothing is sent.
                                GuiManager2.dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The request is keyed by the message cid, unlike accept,
                                    // which uses the sender's user id.
                                    GameApi.getInstance().denyFriend(content.getCid(), new ResultListener<String>() {
                                        @Override
                                        public void onFail(String e) {
                                            // A failed call is only logged; no database or list
                                            // changes are made.
                                            Log.e(TAG, "friendDeny Error: " + e);
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            try {
                                                vn.lanbevan.sdk.lib.Message mMessage = vn.lanbevan.sdk.lib.Message.GSON.fromJson(s, vn.lanbevan.sdk.lib.Message.class);
                                                if (mMessage != null) {
                                                    // Unlike accept, a reply code other than "1" is
                                                    // ignored entirely: nothing is logged, no dialog is
                                                    // shown, and nothing is dismissed here.
                                                    if ("1".equals(mMessage.getCode())) {
                                                        DBModelFriend db_mFriend = DatabaseService.getFriendById(new Long(content.getUserId()));
                                                        if (db_mFriend != null) {
                                                            ModelFriend mFriend = Message.GSON.fromJson(db_mFriend.getFriend(), ModelFriend.class);
                                                            // Marks the cached friend as not a friend, using the
                                                            // same parse, modify and write-back steps as accept.
                                                            mFriend.setIsFriend("0");
                                                            db_mFriend.setFriend(Message.GSON.toJson(mFriend));
                                                            DatabaseService.addOrUpdateFriend(db_mFriend);
                                                        }
                                                        // The confirmation dialog is closed only on a
                                                        // successful reply, before the message is removed.
                                                        GuiManager2.dialog.dismiss();
                                                        DatabaseService.deleteMoboMessageByCid(content.getCid());
                                                        mListAssistantMess.remove(content);
                                                        DBModelMoboAdmin admin = DatabaseService.getMoboAdmin();
                                                        List<DBModelMoboMessage> listMess = DatabaseService.getAllMoboMessage();
                                                        // Same cleanup as on accept, with the branches
                                                        // swapped: no messages left hides the admin entry,
                                                        // otherwise the newest message left is flagged as
                                                        // last.
                                                        if(listMess == null || listMess.isEmpty()) {
                                                            admin.setIsShown(0);
                                                            DatabaseService.addOrUpdateMoboAdmin(admin);
                                                        }else {
                                                            DBModelMoboMessage model = DatabaseService.getNewestMoboMessage();
                                                            if(model != null) {
                                                                model.setIsLast(1);
                                                                DatabaseService.addOrUpdateMoboMessage(model);
                                                            }
                                                           
                                                        }
                                                        
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "friendDeny Error: " + e.getMessage());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG, "friendDeny Error: " + e.getMessage());
                                }
                            }
                        });
            }
        });
        return convertView;
    }

    private View getViewSendRequestOK(View convertView, ViewGroup parent, final DBModelMoboMessage content) {
        // Also inflated fresh on every bind, so nothing carries over from a recycled row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sdk_mobo_menu_chat_assistant_mobo_friend_request_ok_item, parent, false);
        holderOK = new HolderOK();
        holderOK.ivRequestOKAvatar = (ViewCircleImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_iv_avatar);
        holderOK.ivRequestOKChecked = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_iv_checked);
        holderOK.ivRequestOKUnchecked = (ImageView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_iv_unchecked);
        holderOK.tvRequestOKNotice = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_tv_notice);
        holderOK.tvRequestOKTime = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_tv_time);
        holderOK.tvRequestOKDate = (TextView) convertView.findViewById(R.id.sdk_mobo_chat_assistant_mobo_friend_request_ok_tv_date);

        String urlImage = ChatUtils.getRightImageURL(content.getAvatar());

        holderOK.ivRequestOKAvatar.setImageUrl(urlImage);

        holderOK.tvRequestOKNotice.setText(content.getMessage());
        // The same stored timestamp string is parsed twice, once for the time through timeConvert
        // and once for the date through dateConvert. A null or non-numeric value throws from
        // Long.valueOf.
        holderOK.tvRequestOKTime.setText(String.valueOf(ChatUtils.timeConvert(Long.valueOf(content.getTime()))));
        holderOK.tvRequestOKDate.setText(String.valueOf(ChatUtils.dateConvert(Long.valueOf(content.getTime()))));


        // Driven by isShowCheckViewOK rather than isShowCheckView, so check marks on these rows
        // are switched separately from request rows.
        if (isShowCheckViewOK) {
            if (content.isChecked()) {
                holderOK.ivRequestOKChecked.setVisibility(View.VISIBLE);
                holderOK.ivRequestOKUnchecked.setVisibility(View.GONE);
            } else {
                holderOK.ivRequestOKChecked.setVisibility(View.GONE);
                holderOK.ivRequestOKUnchecked.setVisibility(View.VISIBLE);
            }

        } else {
            holderOK.ivRequestOKChecked.setVisibility(View.GONE);
            holderOK.ivRequestOKUnchecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views of one friend-request row. A new instance is created for every bind.
     */
    private static class Holder {
        ViewCircleImageView ivRequestAvatar;
        ImageView ivRequestChecked;
        ImageView ivRequestUnchecked;
        TextView tvRequestNotice;
        TextView tvRequestTime;
        LinearLayout btnRequestAccept;
        LinearLayout btnRequestDeny;
    }

    /**
     * Views of one accepted-request row, which has an extra date field and no buttons.
     */
    private static class HolderOK {
        ViewCircleImageView ivRequestOKAvatar;
        ImageView ivRequestOKChecked;
        ImageView ivRequestOKUnchecked;
        TextView tvRequestOKNotice;
        TextView tvRequestOKTime;
        TextView tvRequestOKDate;
    }
}
