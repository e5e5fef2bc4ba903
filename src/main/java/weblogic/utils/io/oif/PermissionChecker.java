package weblogic.utils.io.oif;

/**
 * Checks that the caller may change the serialization filter configuration. It is handed in by the caller of
 * WebLogicObjectInputFilter.setFilterPermissionChecks().
 */
public interface PermissionChecker {

    /**
     * Returns normally when the change is permitted, otherwise throws (for example a SecurityException).
     */
    void check();
}
