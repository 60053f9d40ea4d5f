package unnamed;

/**
 * A stored object that sets itself up when constructed.
 */
public interface Initializable {
    void init();

    void initialize();
}
