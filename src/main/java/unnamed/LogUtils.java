/*
 * Logger2's static logging methods under another class name, with nothing added.
 */
package unnamed;

public class LogUtils extends Logger2 {
}
