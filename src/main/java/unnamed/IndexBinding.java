/*
 * Binding that exposes an integer index, which the registry pushes again through bindIndex.
 */
package unnamed;

/**
 * 业务状态
 */
public interface IndexBinding extends Binding {
    int getIndex();
}
