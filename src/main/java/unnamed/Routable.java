/*
 * Marker type for requests a router can handle, tied to a UriSpec type; it declares no members.
 */
package unnamed;

public interface Routable<T extends UriSpec> {
}
