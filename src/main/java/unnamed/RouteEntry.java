/*
 * Pairs a registered URI pattern with the handler invoked when a request matches it.
 */
package unnamed;

public class RouteEntry {
    protected RouteHandler handler;
    protected UriSpec uri;

    public RouteEntry(UriSpec uri, RouteHandler handler) {
        this.uri = uri;
        this.handler = handler;
    }

    public UriSpec getUri() {
        return uri;
    }

    public RouteHandler getHandler() {
        return this.handler;
    }
}
