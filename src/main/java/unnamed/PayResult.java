package unnamed;

/** Outcome of the payment channel: 0 paid on its side, 2 backed out, 3 open activitySuffix. */
public class PayResult {
    public int code;
    public String activitySuffix;

    public PayResult(int code, String activitySuffix) {
        this.code = code;
        this.activitySuffix = activitySuffix;
    }
}
