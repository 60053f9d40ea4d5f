/*
 * Keeps one process-wide stack of pages. Entering pushes, leaving pops, replacing pops then
 * pushes, and currentPage reads the top. Every method locks the single instance, so callers on
 * different threads share one consistent stack.
 */
package unnamed;

import com.netease.gamecenter.trace.TraceZone;

import java.util.ArrayDeque;
import java.util.Deque;

/** The stack of pages the older screens entered, each with the zone it was reached from. */
public class PageTracer {
    public static class Page {
        public final String name;
        public final TraceZone zone;

        Page(String name, TraceZone zone) {
            this.name = name;
            this.zone = zone;
        }
    }

    private static final PageTracer instance = new PageTracer();
    private final Deque<Page> pages = new ArrayDeque<>();

    public static PageTracer getInstance() {
        return instance;
    }

    public synchronized void enterPage(String name, TraceZone zone) {
        pages.push(new Page(name, zone));
    }

    public synchronized void replacePage(String name, TraceZone zone) {
        // poll on an empty stack returns null instead of throwing, so a replace with nothing
        // entered just pushes.
        pages.poll();
        enterPage(name, zone);
    }

    public synchronized void leavePage() {
        pages.poll();
    }

    public synchronized Page currentPage() {
        // Null when no page has been entered.
        return pages.peek();
    }
}
