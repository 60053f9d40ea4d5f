/*
 * Binding that exposes an ImageInfo to widgets that show an image.
 */
package unnamed;

/**
 * 图片状态
 */
public interface ImageBinding extends Binding {
    ImageInfo getImage();
}
