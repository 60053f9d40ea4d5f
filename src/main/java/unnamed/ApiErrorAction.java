/*
 * An ErrorHandler subtype that adds nothing of its own.
 */
package unnamed;

public class ApiErrorAction extends ErrorHandler {
}
