/*
 * Widget registered under the name "image_preview". It stores an image and an index copied from
 * bindings, and it also exposes both values again through the image and index binding interfaces.
 */
package unnamed;

/**
 * 图片组件
 */
public class ImagePreviewWidget extends PreviewWidget implements ImageBinding, IndexBinding {

    public ImageInfo image = null;
    /**
     * Stays -1 until an index binding has been applied.
     */
    public int index = -1;

    @Override
    String getTypeName() {
        return "image_preview";
    }

    @Override
    public void bind(Binding binding) {
        /**
         * 分别绑定
         */
        if (binding instanceof ImageBinding)
            image = ((ImageBinding) binding).getImage();
        // This is not an else, so one binding object that implements both interfaces fills both
        // fields. A binding that implements neither leaves both fields unchanged.
        if (binding instanceof IndexBinding)
            index = ((IndexBinding) binding).getIndex();
    }

    @Override
    public void bindIndex(IndexBinding indexBinding) {
        index = indexBinding.getIndex();
    }

    @Override
    public ImageInfo getImage() {
        return image;
    }

    @Override
    public int getIndex() {
        return index;
    }
}
