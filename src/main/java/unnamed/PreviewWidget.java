/*
 * Base widget with a name used as its registry key, a bind step, and an index rebind that does
 * nothing by default.
 */
package unnamed;

/**
 * 具体组件的基类
 */
public abstract class PreviewWidget {

    abstract String getTypeName(); //名称

    public abstract void bind(Binding binding); //绑定view状态

    public void bindIndex(IndexBinding indexBinding) {
    }
}
