// Stand-in for EaseUI (not served here): the chat input: a text field with a send button, a switch to
// a press-to-speak button, a panel of big expressions and the extend menu (extra actions). Each action
// reaches the app's ChatInputMenuListener.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onTyping(CharSequence s, int start, int before, int count);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    /** The big expressions this menu offers. */
    private static final EaseEmojicon[] EXPRESSIONS = {
            new EaseEmojicon("em_1001", "微笑"),
            new EaseEmojicon("em_1002", "大笑"),
            new EaseEmojicon("em_1003", "爱心"),
            new EaseEmojicon("em_1004", "再见"),
    };

    private EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        super(context);
        build();
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /** Adds an action to the extend menu, which the "+" button shows. */
    public void registerExtendMenuItem(String name, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(name, itemId, listener);
    }

    private void build() {
        Context context = getContext();
        setOrientation(VERTICAL);

        final Button voice = button("语音");
        final EditText editText = new EditText(context);
        final Button speak = button("按住 说话");
        speak.setVisibility(GONE);
        Button emoji = button("表情");
        Button more = button("+");
        Button send = button("发送");
        final LinearLayout expressions = new LinearLayout(context);
        expressions.setVisibility(GONE);
        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setVisibility(GONE);

        voice.setOnClickListener(v -> {
            boolean toSpeak = speak.getVisibility() != VISIBLE;
            speak.setVisibility(toSpeak ? VISIBLE : GONE);
            editText.setVisibility(toSpeak ? GONE : VISIBLE);
            voice.setText(toSpeak ? "键盘" : "语音");
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        speak.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        emoji.setOnClickListener(v -> expressions.setVisibility(expressions.getVisibility() == VISIBLE ? GONE : VISIBLE));
        more.setOnClickListener(v -> extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE));
        send.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (content.isEmpty() || listener == null) {
                return;
            }
            listener.onSendMessage(content);
            editText.setText("");
        });
        // The expression panel always offers only these four; EaseUI's input menu instead fills it
        // from the expression groups passed to its init method, which this stub lacks.
        for (final EaseEmojicon expression : EXPRESSIONS) {
            Button item = button("[" + expression.getName() + "]");
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBigExpressionClicked(expression);
                }
            });
            expressions.addView(item);
        }

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(voice);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(speak, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(emoji);
        bar.addView(more);
        bar.addView(send);
        addView(bar);
        addView(expressions);
        addView(extendMenu);
    }

    private Button button(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        return button;
    }
}
