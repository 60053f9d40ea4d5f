package unnamed;

/** A screen hosting an enabled plugin; PluginRegistry keeps those registered while they are open. */
public interface PluginContainer {
}
