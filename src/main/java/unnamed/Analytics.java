/*
 * Formats each tracking call as its event kind followed by its values, separated by spaces, and
 * writes it as one plain log line. Nothing is written until init stores a config whose enabled
 * flag is true.
 */
package unnamed;

import android.content.Context;

/**
 * Page and comment events, written to the log once init has run with an enabled config.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();
    /**
     * Null until init runs, which makes track drop every call.
     */
    private AnalyticsConfig config;

    public static void init(Context context, AnalyticsConfig config) {
        instance.config = config;
    }

    public static Analytics getInstance() {
        return instance;
    }

    private void track(String event, Object... values) {
        if (config != null && config.enabled) {
            // For trackEvent("share", "wx") the line is "event share wx"; a null value appears as
            // "null".
            StringBuilder text = new StringBuilder(event);
            for (Object value : values) {
                text.append(' ').append(value);
            }
            LogManager.logPlain(text.toString());
        }
    }

    public void trackEvent(String event, String label) {
        track("event", event, label);
    }

    public void trackPage(String page) {
        track("page", page);
    }

    public void recordPage(String page) {
        trackPage(page);
    }

    /**
     * Values go in argument order: id, content, comment id, reply id.
     */
    public void trackComment(int gameId, String content, int commentId, int replyId) {
        track("comment", gameId, content, commentId, replyId);
    }

    public void trackGameComment(int gameId, String content, int commentId, int replyId) {
        track("game_comment", gameId, content, commentId, replyId);
    }

    public void trackTopicComment(int topicId, String content, int commentId, int replyId) {
        track("topic_comment", topicId, content, commentId, replyId);
    }
}
