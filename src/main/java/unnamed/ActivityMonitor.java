package unnamed;

/** Counts the resumes of the older screens and keeps the time of the last one. */
public class ActivityMonitor {
    private static final ActivityMonitor instance = new ActivityMonitor();
    private int resumeCount;
    private long lastResumedAt;

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public void notifyResumed() {
        resumeCount++;
        lastResumedAt = System.currentTimeMillis();
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public long getLastResumedAt() {
        return lastResumedAt;
    }
}
