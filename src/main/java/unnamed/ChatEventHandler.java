package unnamed;

/** What a chat list hands its rows to report events to. */
public interface ChatEventHandler {
}
