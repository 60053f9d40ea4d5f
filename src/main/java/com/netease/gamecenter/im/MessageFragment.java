/*
 * Runs one chat session screen on the NIM SDK. onCreateView inflates the layout and drops any list
 * and panel from an earlier view; onActivityCreated then reads the session arguments and builds a
 * MessageList and InputPanel on that view. It also registers observers for incoming messages and
 * read receipts. While resumed, the session is marked as the current chatting account, and this is
 * cleared on pause. As the MessageHandler, it sends outgoing messages and adds them to the list,
 * and onDestroy unregisters the observers.
 */
package com.netease.gamecenter.im;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.im.actions.BaseAction;
import com.netease.gamecenter.im.actions.ImageAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

import unnamed.InputPanel;
import unnamed.MessageHandler;
import unnamed.MessageList;
import unnamed.SessionContext;

public class MessageFragment extends Fragment implements MessageHandler {

    protected String account;// 聊天对象帐号
    protected SessionTypeEnum sessionType;// 聊天类型
    /**
     * Read from the fragment arguments and may be null; it supplies extra actions and the list
     * background.
     */
    private SessionCustomization customization;
    /**
     * Comes from the "enable_input" argument and defaults to true when absent.
     */
    private boolean inputEnabled = true;

    private View rootView;

    protected MessageList messageList;
    protected InputPanel inputPanel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        if (messageList != null) {
            // A new view needs a new list and panel bound to it.
            messageList.onDestroy();
            messageList = null;
            inputPanel = null;
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the current chatting account while the screen is paused; onResume sets it back to
        // this session.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        // The panel and list are built in onActivityCreated, which runs before the first resume,
        // so they are set by the time pause and resume run.
        inputPanel.onPause();
        messageList.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        messageList.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);

        // While this screen is active, the volume keys control the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageList.onDestroy();
        // Unregisters the same observer instances that setupSession registered, so they stop
        // receiving events.
        observeIncomingMessages(false);
    }

    /**
     * Needs arguments carrying "account" and "type"; "anchor", "enable_input" and "customization"
     * are optional.
     */
    private void setupSession() {
        // 聊天对象
        account = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        inputEnabled = getArguments().getBoolean("enable_input", true);
        customization = (SessionCustomization) getArguments().getSerializable("customization");

        // One context is shared by the list and the panel, with this fragment as the handler for
        // sends and panel events.
        SessionContext sessionContext = new SessionContext(getActivity(), account, sessionType, this);

        // 消息列表
        if (messageList == null) {
            // Created for each new view. Otherwise the existing list and panel are reset with the new context.
            messageList = new MessageList(sessionContext, rootView, anchor, false, false);
        } else {
            messageList.reset(sessionContext, anchor);
        }

        // 输入面板
        if (inputPanel == null) {
            // customization is assigned before buildActions() runs, so its extra actions are
            // included in the panel.
            inputPanel = new InputPanel(sessionContext, rootView, buildActions(), inputEnabled, false);
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reset(sessionContext, customization);
        }

        observeIncomingMessages(true); // 监听

        // 背景
        if (customization != null) {
            messageList.setBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    /**
     * Hook checked before each send; returning false leaves the message unsent and out of the
     * list.
     */
    protected boolean canSendMessage(IMMessage msg) {
        return true;
    }

    private void observeIncomingMessages(boolean enable) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // The same flag drives both registrations, so messages and receipts are always observed or
        // ignored together.
        service.observeReceiveMessage(messageObserver, enable);
        service.observeMessageReceipt(receiptObserver, enable);
    }

    /**
     * Register and unregister must get this same instance, which is why it is held in a field.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            messageList.onIncomingMessage(messages);
        }
    };

    /**
     * 已读回执实时监听
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // The receipt contents are not read; any receipt batch refreshes the whole message
            // list.
            reloadMessages();
        }
    };

    /**
     * ************************ 消息收发 **********************
     */

    // 发送消息
    @Override
    public boolean canHandle(IMMessage message) {
        // Returns false without sending when canSendMessage() rejects the message.
        if (!canSendMessage(message)) {
            return false;
        }
        // send message to server
        NIMClient.getService(MsgService.class).sendMessage(message, false);

        // The message is added to the list right after the send call, without waiting for the
        // server.
        messageList.onMsgSend(message);
        return true;
    }

    @Override
    public void onPrepare() {
        messageList.prepare();
        messageList.updateView();
    }

    @Override
    public void onRelease() {
        inputPanel.collapse(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the panel and the list receive every result; the panel gets it first.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageList.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image action always comes first, followed by any custom actions in their given order.
     */
    protected List<BaseAction> buildActions() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());

        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    public void reloadMessages() {
        messageList.refreshMessages();
    }
}
