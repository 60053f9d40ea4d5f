package unnamed;

/**
 * Where the older comment screens report a failed request. code names the request: 101 loading the
 * comment, 102 its replies, 103 like, 104 delete, 105 report, 106 send.
 */
public interface CommentSource {
    void onError(int code, Throwable error);
}
