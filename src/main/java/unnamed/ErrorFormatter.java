package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ErrorFormatter {
    /** The throwable and at most maxLines lines of its stack. */
    public static List<String> format(Throwable throwable, int maxLines) {
        List<String> lines = new ArrayList<>();
        lines.add(throwable.toString());
        StackTraceElement[] trace = throwable.getStackTrace();
        for (int i = 0; i < trace.length && i < maxLines; i++) lines.add("at " + trace[i]);
        return lines;
    }
}
