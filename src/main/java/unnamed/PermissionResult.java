/*
 * Pairs a permission name with whether it was granted.
 */
package unnamed;

public class PermissionResult {
    public final String permission;
    public final boolean granted;

    public PermissionResult(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
