package weblogic.utils.io.oif;

/**
 * WebLogicObjectInputFilterHelper holds the filter wrappers: the WebLogic-specific wrapper (allow and block filters),
 * the WebLogic block list wrapper (block filter only) and the global wrapper (allow and block filters). The set methods
 * create a new wrapper; the update methods replace the filters inside the existing one.
 */
public final class WebLogicObjectInputFilterHelper {

    private static volatile WebLogicObjectInputFilterWrapper webLogicFilterWrapper = null;

    private static volatile WebLogicObjectInputFilterWrapper webLogicBlockListFilterWrapper = null;

    private static volatile WebLogicObjectInputFilterWrapper globalFilterWrapper = null;

    private WebLogicObjectInputFilterHelper() {
    }

    public static void setWebLogicFilterWrapper(Object allowFilter, Object blockFilter) {
        webLogicFilterWrapper = new WebLogicObjectInputFilterWrapper(allowFilter, blockFilter, false, false);
    }

    public static void setWebLogicBlockListFilterWrapper(Object blockFilter) {
        webLogicBlockListFilterWrapper = new WebLogicObjectInputFilterWrapper(null, blockFilter, true, false);
    }

    public static void setGlobalFilterWrapper(Object allowFilter, Object blockFilter) {
        globalFilterWrapper = new WebLogicObjectInputFilterWrapper(allowFilter, blockFilter, false, true);
    }

    public static void updateWebLogicFilterWrapper(Object allowFilter, Object blockFilter) {
        webLogicFilterWrapper.replaceFilters(allowFilter, blockFilter);
    }

    public static void updateWebLogicBlockListFilterWrapper(Object blockFilter) {
        webLogicBlockListFilterWrapper.replaceFilters(null, blockFilter);
    }

    public static void updateGlobalFilterWrapper(Object allowFilter, Object blockFilter) {
        globalFilterWrapper.replaceFilters(allowFilter, blockFilter);
    }

    public static WebLogicObjectInputFilterWrapper getWebLogicFilterWrapper() {
        return webLogicFilterWrapper;
    }

    public static WebLogicObjectInputFilterWrapper getWebLogicBlockListFilterWrapper() {
        return webLogicBlockListFilterWrapper;
    }

    public static WebLogicObjectInputFilterWrapper getGlobalFilterWrapper() {
        return globalFilterWrapper;
    }
}
