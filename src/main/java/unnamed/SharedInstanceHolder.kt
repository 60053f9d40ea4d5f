/*
 * Defines an empty singleton object; Kotlin creates its single instance on first use.
 */
package unnamed

object SharedInstanceHolder
