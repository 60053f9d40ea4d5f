/*
 * Subclass of Logger2 that adds nothing of its own.
 */
package unnamed;

public class DebugLog extends Logger2 {
}
