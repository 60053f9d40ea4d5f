/*
 * Supplies the image binding and the index binding that the widget registry injects into widgets.
 */
package unnamed;

/**
 * 数据提供者
 */
public interface BindingProvider {

    ImageBinding getImageBinding();

    IndexBinding getIndexBinding();
}
