/* Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog): the request and feed dialogs as a plain
 * dialog with Send / Cancel. Send answers a Bundle with a request id and its recipients ("request", "to[i]"; the
 * recipients are the "to" list or else the friends StandInAccount holds; with none, no request is made) or a post id
 * ("post_id"); Cancel or a closed session answers a FacebookException. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.internal.StandInAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The real SDK loads the dialog as a web page from Facebook; here it is built from native views
 * that list the parameters, and its answers are made locally. The answered flag keeps the listener
 * to at most one call: Send answers and then dismisses, while Cancel answers through the cancel
 * listener.
 */
public class WebDialog extends Dialog {
    private final boolean feed;
    private final Session session;
    private final Bundle params;
    private final OnCompleteListener listener;
    private boolean answered;

    WebDialog(Context context, boolean feed, Session session, Bundle params, OnCompleteListener listener) {
        super(context);
        this.feed = feed;
        this.session = session;
        this.params = params;
        this.listener = listener;
        setTitle(params.getString("title", feed ? "Post to Facebook" : "Facebook requests"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key).append(": ").append(params.get(key)).append('\n');
        }
        text.setText(sb.toString().trim());
        layout.addView(text);
        Button send = new Button(context);
        send.setText(feed ? "Post" : "Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
                dismiss();
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(false);
            }
        });
    }

    private void answer(boolean sent) {
        if (answered) return;
        answered = true;
        if (listener == null) return;
        if (!sent) {
            listener.onComplete(null, new FacebookException("User canceled the dialog"));
        } else if (session == null || !session.isOpened()) {
            listener.onComplete(null, new FacebookException("Session is not open"));
        } else if (feed) {
            Bundle values = new Bundle();
            values.putString("post_id", StandInAccount.newObjectId());
            listener.onComplete(values, null);
        } else {
            List<String> to = new ArrayList<String>();
            // With no "to" given, every stored friend becomes a recipient at once, where the real
            // dialog would let the user pick friends.
            String given = params.getString("to");
            if (!TextUtils.isEmpty(given)) {
                for (String id : given.split(",")) to.add(id.trim());
            } else {
                for (int i = 0; i < StandInAccount.friends.length(); i++) {
                    to.add(StandInAccount.friends.optJSONObject(i).optString("id"));
                }
            }
            Bundle values = new Bundle();
            if (!to.isEmpty()) {
                values.putString("request", StandInAccount.newObjectId());
                for (int i = 0; i < to.size(); i++) values.putString("to[" + i + "]", to.get(i));
            }
            listener.onComplete(values, null);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session) {
            this(context, session, null);
        }

        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }

        public RequestsDialogBuilder setTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public RequestsDialogBuilder setMessage(String message) {
            params.putString("message", message);
            return this;
        }

        public RequestsDialogBuilder setTo(String to) {
            params.putString("to", to);
            return this;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, false, session, params, listener);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, true, session, params, listener);
        }
    }
}
