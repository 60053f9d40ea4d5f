/*
 * Declares no members, so it behaves exactly as ResponseChecker.
 */
package unnamed;

public class ResponseV3HandleAction extends ResponseChecker {
}
