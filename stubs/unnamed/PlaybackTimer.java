// Stand-in for DanmakuFlameMaster's DanmakuTimer, under the name the code uses: the play clock of a danmaku view.
package unnamed;

import android.os.SystemClock;

public class PlaybackTimer {
    private long base;
    private long start;
    public boolean running;

    public long get() {
        return running ? base + SystemClock.uptimeMillis() - start : base;
    }

    public void set(long millis, boolean run) {
        base = millis;
        start = SystemClock.uptimeMillis();
        running = run;
    }
}
