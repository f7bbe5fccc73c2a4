// Stand-in for EaseUI (not served here): the messages of one conversation in a list, oldest first, in
// a pull-to-refresh layout. Received messages stand on the left, sent ones on the right with their
// sending state ("发送中", or "!" to resend). Bubble taps and long presses, resend taps and messages
// still in progress reach the app's MessageListItemClickListener.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class EaseChatMessageList extends FrameLayout {
    public interface MessageListItemClickListener {
        void onLeftUserAvatarClick(String username);

        void onUserAvatarClick(String username);

        boolean onResendClick(EMMessage message);

        void onUserAvatarLongClick(String username);

        void onBubbleLongClick(EMMessage message);

        boolean onBubbleClick(EMMessage message);

        void onMessageInProgress(EMMessage message);
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private final MessageAdapter adapter = new MessageAdapter();
    private EMConversation conversation;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context) {
        super(context);
        build();
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    /** Shows the conversation with that member (chat type 1: single chat), scrolled to the end. */
    public void init(String toChatUsername, int chatType) {
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        refreshSelectLast();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /** Shows the conversation's messages as they are now; call on the UI thread. */
    public void refresh() {
        // Unlike EaseUI, whose message adapter refreshes by posting a message to its own handler,
        // this stub swaps the adapter's list and notifies it at once.
        adapter.messages = conversation == null ? Collections.<EMMessage>emptyList() : conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    /** As refresh, then scrolls to the last message. */
    public void refreshSelectLast() {
        refresh();
        if (!adapter.messages.isEmpty()) {
            listView.setSelection(adapter.messages.size() - 1);
        }
    }

    private void build() {
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setAdapter(adapter);
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        swipeRefreshLayout.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private final class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = Collections.emptyList();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(messages.get(position));
        }
    }

    private View row(final EMMessage message) {
        Context context = getContext();
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        LinearLayout row = new LinearLayout(context);
        row.setGravity((sent ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        if (sent) {
            EMMessage.Status status = message.getStatus();
            if (status == EMMessage.Status.FAIL) {
                TextView resend = label("!", Color.RED);
                resend.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                });
                row.addView(resend);
            } else if (status != EMMessage.Status.SUCCESS) {
                row.addView(label("发送中", Color.GRAY));
            }
            if (status == EMMessage.Status.INPROGRESS && itemClickListener != null) {
                itemClickListener.onMessageInProgress(message);
            }
        }
        View bubble = bubble(message, sent);
        bubble.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onBubbleClick(message);
            }
        });
        bubble.setOnLongClickListener(v -> {
            if (itemClickListener == null) {
                return false;
            }
            itemClickListener.onBubbleLongClick(message);
            return true;
        });
        row.addView(bubble);
        return row;
    }

    private View bubble(EMMessage message, boolean sent) {
        Context context = getContext();
        if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            String local = body.getLocalUrl();
            Object source = local != null && new File(local).exists() ? new File(local) : body.getRemoteUrl();
            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(dp(120), dp(120)));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(source).into(image);
            return image;
        }
        TextView text = new TextView(context);
        text.setText(EaseCommonUtils.getMessageDigest(message));
        text.setTextColor(Color.parseColor("#333333"));
        text.setMaxWidth(dp(240));
        if (EaseCommonUtils.isBigExpression(message)) {
            text.setTextSize(28);
            return text;
        }
        text.setTextSize(15);
        text.setPadding(dp(10), dp(8), dp(10), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setColor(sent ? Color.parseColor("#B2EBEB") : Color.WHITE);
        text.setBackground(background);
        return text;
    }

    private TextView label(String text, int color) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(color);
        label.setPadding(dp(8), 0, dp(8), 0);
        return label;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
