// Stand-in for DanmakuFlameMaster's BaseDanmaku, under the name the code uses: one danmaku and how it is drawn.
package unnamed;

public class DanmakuItem {
    public CharSequence text;
    public String[] lines;
    public int padding;
    public int priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public long time;

    public void setTime(long time) {
        this.time = time;
    }
}
