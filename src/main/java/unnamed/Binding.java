package unnamed;

/**
 * UI 状态
 */
public interface Binding {

}
