package unnamed;

/** A view shown as one page of a module. */
public interface PageView {
}
