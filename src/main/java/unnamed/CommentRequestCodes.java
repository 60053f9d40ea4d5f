/*
 * Holds numeric request codes for comment like, delete, report and sort.
 */
package unnamed;

public class CommentRequestCodes {
    public static int COMMENT_LIKE = 4100;
    public static int COMMENT_DELETE = 4101;
    public static int COMMENT_REPORT = 4102;

    public static int COMMENT_SORT = 4200;
}
