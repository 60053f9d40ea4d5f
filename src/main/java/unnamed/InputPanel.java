package unnamed;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.im.SessionCustomization;
import com.netease.gamecenter.im.actions.BaseAction;
import com.netease.gamecenter.im.input.ActionsPagerAdapter;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.util.List;

/**
 * The chat's input bar: sends the typed text through the session's handler and opens the pager of
 * actions, whose results come back here by the index in their request codes.
 */
public class InputPanel {
    private SessionContext container;
    private SessionCustomization customization;
    private final List<BaseAction> actions;
    private final EditText editText;
    private final ViewPager actionsPager;

    public InputPanel(SessionContext container, View rootView, List<BaseAction> actions, boolean inputEnabled, boolean isRobot) {
        this.actions = actions;
        editText = (EditText) rootView.findViewById(R.id.editTextMessage);
        actionsPager = (ViewPager) rootView.findViewById(R.id.actionsLayout);
        View send = rootView.findViewById(R.id.buttonSendMessage);
        View more = rootView.findViewById(R.id.buttonMoreFunction);
        editText.setEnabled(inputEnabled);
        send.setEnabled(inputEnabled);
        more.setEnabled(inputEnabled);
        send.setOnClickListener(v -> sendText());
        more.setOnClickListener(v -> actionsPager.setVisibility(actionsPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                collapse(false);
                this.container.callback.onPrepare();
            }
        });
        actionsPager.setAdapter(new ActionsPagerAdapter(actionsPager, actions));
        reset(container, null);
    }

    public void reset(SessionContext container, SessionCustomization customization) {
        this.container = container;
        this.customization = customization;
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(container);
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    private void sendText() {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text.trim())
                && container.callback.canHandle(MessageBuilder.createTextMessage(container.sessionId, container.sessionType, text))) {
            editText.setText("");
        }
    }

    public void collapse(boolean immediately) {
        actionsPager.setVisibility(View.GONE);
    }

    public void onPause() {
        collapse(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) & 0xff;
        if (index > 0 && index <= actions.size()) {
            if (data != null) {
                actions.get(index - 1).onActivityResult(requestCode & 0xff, resultCode, data);
            }
        } else if (customization != null) {
            customization.onActivityResult(container.activity, requestCode, resultCode, data);
        }
    }
}
