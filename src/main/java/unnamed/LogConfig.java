/*
 * Holds logger settings, with setters that return this so calls can be chained. The defaults are
 * five stack frames, thread info on, offset 0, no printer, border shown, and logging enabled.
 */
package unnamed;

public final class LogConfig {

    /**
     * LogManager passes this count to withTag for the variants that print a method stack.
     */
    private int methodCount = 5;
    private boolean threadInfoEnabled = true;
    private int stackOffset = 0;
    private LogPrinter printer = null;
    private boolean showBorder = true;
    private boolean enabled = true;

    public LogConfig disableThreadInfo() {
        threadInfoEnabled = false;
        return this;
    }
    public LogConfig setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    public LogConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMethodCount() {
        return methodCount;
    }
}
