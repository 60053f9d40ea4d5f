package unnamed;

public class RequestParams {
    /** A rating body; score is on the star bar's 10-point scale. */
    public static CommentRating rating(String comment, int score) {
        return new CommentRating(comment, score);
    }
}
