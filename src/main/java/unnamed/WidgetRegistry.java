/*
 * Keeps one preview widget per type name and, when a widget is first registered, injects bindings
 * into it from a BindingProvider. setProvider must be called before registering or refreshing any
 * widget that implements a binding interface, because those code paths call the provider.
 * refreshBindings later pushes a fresh index to every cached widget that implements IndexBinding,
 * through bindIndex.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件工厂
 */
public class WidgetRegistry {

    private BindingProvider provider;

    private Map<String, PreviewWidget> widgets;

    private WidgetRegistry() {
        widgets = new HashMap<>(12);
    }

    static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static final WidgetRegistry INSTANCE = new WidgetRegistry();
    }

    public static final WidgetRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void setProvider(BindingProvider provider) {
        this.provider = provider;
    }

    /**
     * 缓存组件实现，将组件支持的绑定注入
     *
     * @param widget to cache
     * @return the cached widget
     */
    public PreviewWidget register(PreviewWidget widget) {
        // A widget whose type name is already cached is discarded and the cached widget is
        // returned instead, so bindings are injected only once per name.
        if (widgets.containsKey(widget.getTypeName())) {
            widget = widgets.get(widget.getTypeName());
        } else {
            widgets.put(widget.getTypeName(), widget);
            if (widget instanceof ImageBinding) {
                ImageBinding imageBinding = provider.getImageBinding();
                widget.bind(imageBinding);
            }
            if (widget instanceof IndexBinding) {
                IndexBinding indexBinding = provider.getIndexBinding();
                // The provider is asked again on every registration, so each widget gets whatever
                // binding the provider returns at that moment.
                widget.bind((Binding) indexBinding);
            }
        }
        return widget;
    }

    /**
     * 刷新index
     */
    public void refreshBindings() {
        for (Map.Entry<String, PreviewWidget> entry : widgets.entrySet()) {
            PreviewWidget widget = entry.getValue();
            if (widget instanceof IndexBinding) {
                IndexBinding indexBinding = provider.getIndexBinding();
                // Calls bindIndex rather than bind, so widgets that do not override it ignore the
                // refresh.
                widget.bindIndex(indexBinding);
            }
        }
    }
}
