package unnamed;

/** A tab fragment telling the bottom bar that its content is shown. */
public interface FragmentReady {
    interface Listener {
        void onReady();
    }
}
