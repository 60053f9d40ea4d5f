/*
 * Receives Xiaomi push callbacks, keeps the latest content, topic, alias and command results in
 * instance fields, and sends the push registration id to the account server. Message content is
 * read as a URL query string whose ntype value picks the case. When a notification arrives, some
 * types clear it, send an in-app broadcast and map the notify id to a message id. When one is
 * clicked, the types that have a screen open TopActivity. A successful register command stores the
 * id and submits it through submitRegId, first loading the user from the server when
 * AccountManager reports no login.
 */
package com.netease.gamecenter.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.Logger2;
import unnamed.NoOpErrorHandler;
import unnamed.PushAccountManager;

public class MiMessageReceiver extends MiPushMessageReceiver {

    private final static String TAG = "MiMessageReceiver";
    /**
     * Values of the ntype query parameter; the names differ from the strings, so TYPE_NEW_GAME
     * matches "recommend" and TYPE_NEW_SUBJECT matches "collection".
     */
    private final static String TYPE_COMMENT = "comment";
    private final static String TYPE_NEW_GAME = "recommend";
    private final static String TYPE_NEW_SUBJECT = "collection";
    private final static String TYPE_MESSAGE = "message";
    private final static String TYPE_CREDIT = "credit";

    /**
     * Registration id from the last successful register result; submitRegId sends whatever this
     * holds, so it must be set before that call.
     */
    private String mRegId;
    private long mResultCode = -1L;
    private String mReason;
    private String mCommand;
    private String mMessage;
    /**
     * Overwritten by each message that carries a topic or alias and by successful topic or alias
     * commands; a message with a non-empty topic leaves mAlias as it was.
     */
    private String mTopic;
    private String mAlias;
    /**
     * Start and end of the accept-time window, the first and second arguments of a successful
     * accept-time command.
     */
    private String mStartTime;
    private String mEndTime;
 
    public MiMessageReceiver() { }

    /**
     * Only records the content and the topic, or the alias when the topic is empty; pass-through
     * messages trigger no action.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger2.log(TAG, "onReceivePassThroughMessage, " + miPushMessage.toString());
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }

    }

    /**
     * Runs when the user taps a shown notification; here the type only decides which screen opens.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger2.log(TAG, "onNotificationMessageClicked, " + miPushMessage.toString());
        mMessage = miPushMessage.getContent();

        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }

        String param = miPushMessage.getContent();
        if (!TextUtils.isEmpty(param)) {
            Uri data = Uri.parse("http://?" + param);
            String type = data.getQueryParameter("ntype");
            int messageId = -1;
            @SuppressWarnings("UnusedAssignment") int gameId = -1;
            // A missing or non-numeric id makes Integer.valueOf throw, keeping -1; message_id is
            // parsed first, so a bad nid still leaves a valid messageId.
            try {
                messageId = Integer.valueOf(data.getQueryParameter("message_id"));
                gameId = Integer.valueOf(data.getQueryParameter("nid"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(AppContext.getInstance());
            // comment, message and credit open no screen; every other type, including a missing
            // ntype, opens TopActivity.
            if (TYPE_COMMENT.equals(type)) {
                // no activity is opened for this type
            } else if (TYPE_MESSAGE.equals(type)) {
                // no activity is opened for this type
            } else if (TYPE_CREDIT.equals(type)) {
                // no activity is opened for this type
            } else {
                Intent intent;
                // recommend selects fragment 1 and collection fragment 3; an unknown type starts
                // TopActivity without the extra.
                if (TYPE_NEW_GAME.equals(type)) {
                    intent = new Intent(context, TopActivity.class);
                    intent.putExtra("fragment", 1);
                } else if (TYPE_NEW_SUBJECT.equals(type)) {
                    intent = new Intent(context, TopActivity.class);
                    intent.putExtra("fragment", 3);
                } else {
                    intent = new Intent(context, TopActivity.class);
                }
                taskStackBuilder.addNextIntent(intent);
                // getIntents adds the new-task flag to the first intent, which lets the
                // application context start it outside any activity.
                AppContext.getInstance().startActivities(taskStackBuilder.getIntents());
            }

        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger2.log(TAG, "onNotificationMessageArrived, " + miPushMessage.toString());
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }
        String param = miPushMessage.getContent();
        if (!TextUtils.isEmpty(param)) {
            Uri data = Uri.parse("http://?" + param);
            String type = data.getQueryParameter("ntype");
            int messageId = -1;
            @SuppressWarnings("UnusedAssignment") int gameId = -1;
            try {
                messageId = Integer.valueOf(data.getQueryParameter("message_id"));
                gameId = Integer.valueOf(data.getQueryParameter("nid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For comment, message and credit the notification is cleared at once, "push_message"
            // is broadcast, and the notify id is mapped to messageId, which is -1 when message_id
            // was missing or not a number.
            if (TYPE_COMMENT.equals(type)) {
                MiPushClient.clearNotification(AppContext.getInstance(), miPushMessage.getNotifyId());
                context.sendBroadcast(new Intent("push_message"));
                PushAccountManager.getInstance().putMapping(miPushMessage.getNotifyId(), messageId);
            } else if (TYPE_NEW_GAME.equals(type)) {
                // new game notifications need no handling here
            } else if (TYPE_NEW_SUBJECT.equals(type)) {
                // collection only broadcasts "push_new_subject" and leaves the notification shown.
                context.sendBroadcast(new Intent("push_new_subject"));
            } else if (TYPE_MESSAGE.equals(type)) {
                MiPushClient.clearNotification(AppContext.getInstance(), miPushMessage.getNotifyId());
                context.sendBroadcast(new Intent("push_message"));
                PushAccountManager.getInstance().putMapping(miPushMessage.getNotifyId(), messageId);

                // message notifications also reload the paid-game set; both callbacks ignore what
                // they receive.
                GameDataManager.getInstance().loadPaidGames()
                        .subscribe(new Action1<Set<Integer>>() {
                            @Override
                            public void call(Set<Integer> result) {
                                handleResult(result);
                            }

                            public void handleResult(Set<Integer> result) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleThrowable(throwable);
                            }

                            public void handleThrowable(Throwable throwable) {
                            }
                        });
            } else if (TYPE_CREDIT.equals(type)) {
                MiPushClient.clearNotification(AppContext.getInstance(), miPushMessage.getNotifyId());
                context.sendBroadcast(new Intent("push_message"));
                PushAccountManager.getInstance().putMapping(miPushMessage.getNotifyId(), messageId);
            }
        }
    }

    /**
     * Only a result code of 0 counts as success; a failed command leaves every field as it was.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger2.log(TAG, "onCommandResult, " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the list is null or too short.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        @SuppressWarnings("UnusedAssignment") String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Logger2.log(TAG, "COMMAND_REGISTER SUCCESS, mRegId: " + mRegId);
                // When logged in the id goes out at once; otherwise the user is fetched on an io
                // thread and handled on the main thread.
                if (AccountManager.isLoggedIn()) {
                    submitRegId();
                } else {
                    ApiService.getInstance().api.getMyUserInfo()
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<User>() {
                                @Override
                                public void call(User user) {
                                    handleUser(user);
                                }

                                public void handleUser(User user) {
                                    // The fetched user becomes the current user even when null;
                                    // submitRegId runs only for a non-null user and checks the
                                    // login state again itself.
                                    AccountManager.setCurrentUser(user);
                                    if (user != null) {
                                        submitRegId();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    handleThrowable(throwable);
                                }

                                public void handleThrowable(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // set-alias and unset-alias both store their argument as the alias, as the two
                // topic commands do for mTopic.
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }

        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * Stores the id from a successful register result but, unlike onCommandResult, does not submit
     * it.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger2.log(TAG, "onReceiveRegisterResult, " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        @SuppressWarnings("UnusedAssignment") String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    /**
     * Does nothing without a login. The id is set on the clone of the current user, which is sent
     * as the update on an io thread; the main thread only logs success or failure.
     */
    private void submitRegId() {
        if (AccountManager.isLoggedIn()) {
            User user = AccountManager.getCurrentUser().clone();
            user.miPushRegId = mRegId;
            ApiService.getInstance().api.updateUserInfoRx(user)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<User>() {
                        @Override
                        public void call(User user) {
                            handleUser(user);
                        }

                        public void handleUser(User user) {
                            Logger2.log(TAG, "Submit RegId sucess!");
                        }
                    }, new NoOpErrorHandler() {
                        @Override
                        public void onErrorFinished(int msgId) {
                            Logger2.log(TAG, "Submit RegId failed!!!");
                        }
                    });
            // The push account is set to the current user id as soon as the request starts,
            // without waiting for the reply.
            PushAccountManager.getInstance().setAccount(String.valueOf(AccountManager.getCurrentUserId()));
        }
    }
}
