/*
 * LogPrinter whose print discards every message; the tag is only stored.
 */
package unnamed;

public class NoOpLogPrinter implements LogPrinter {

    String tag;

    public NoOpLogPrinter(String tag) {
        this.tag = tag;
    }

    @Override
    public void print(String logType, String message) {}

}
