package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs shell commands one after another in a single sh process and waits for it.
 */
public class ShellUtils {

    public static void runCommands(String[] commands) {
        try {
            Process process = Runtime.getRuntime().exec("sh");
            try (OutputStream in = process.getOutputStream()) {
                for (String command : commands) {
                    in.write((command + "\n").getBytes());
                }
                in.write("exit\n".getBytes());
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            Logger2.error("ShellUtils", e.toString());
        }
    }
}
