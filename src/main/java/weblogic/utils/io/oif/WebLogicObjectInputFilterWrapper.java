package weblogic.utils.io.oif;

import java.io.ObjectInputFilter;

/**
 * WebLogicObjectInputFilterWrapper applies a block filter and, when the allow list is enabled, an allow filter. Its
 * filters can be replaced, so that the streams and the global JVM filter holding the wrapper see the change. It also
 * records the names of the classes it lets pass when allow list recording is enabled.
 */
public class WebLogicObjectInputFilterWrapper implements ObjectInputFilter {

    private volatile ObjectInputFilter allowFilter;

    private volatile ObjectInputFilter blockFilter;

    /**
     * A flag indicating whether this is the block list wrapper, which never applies the allow list.
     */
    private final boolean isBlockListOnly;

    /**
     * A flag indicating whether class names are recorded into the global list rather than the serial list.
     */
    private final boolean isGlobal;

    public WebLogicObjectInputFilterWrapper(Object allowFilter, Object blockFilter, boolean isBlockListOnly,
        boolean isGlobal) {
        this.isBlockListOnly = isBlockListOnly;
        this.isGlobal = isGlobal;
        replaceFilters(allowFilter, blockFilter);
    }

    public void replaceFilters(Object allowFilter, Object blockFilter) {
        this.allowFilter = (ObjectInputFilter) allowFilter;
        this.blockFilter = (ObjectInputFilter) blockFilter;
    }

    public Status checkInput(FilterInfo info) {
        ObjectInputFilter allow = allowFilter;
        ObjectInputFilter block = blockFilter;
        Status status = (block == null) ? Status.UNDECIDED : block.checkInput(info);
        Class<?> clz = info.serialClass();
        String className = (clz == null) ? null : WebLogicObjectInputFilter.normalizeClassName(clz.getName());

        if (status != Status.REJECTED && className != null) {
            if (WebLogicObjectInputFilter.isAllowListRecordingEnabled()) {
                WebLogicObjectInputFilterWrapperHelper.recordClass(className, isGlobal);
            }
            if (!isBlockListOnly && WebLogicObjectInputFilter.isAllowListEnabled()
                && (allow == null || allow.checkInput(info) != Status.ALLOWED)) {
                String action = WebLogicObjectInputFilter.getAllowListViolationAction();
                if (WebLogicObjectInputFilter.ViolationAction.DENY.name().equals(action)) {
                    status = Status.REJECTED;
                } else if (WebLogicObjectInputFilter.ViolationAction.LOG.name().equals(action)) {
                    WebLogicObjectInputFilter.setDeniedMessage("Class " + className + " is not in the allow list");
                }
            }
        }
        if (status == Status.REJECTED && WebLogicObjectInputFilter.isFilterLoggingEnabled()) {
            WebLogicObjectInputFilter.setDeniedMessage("Deserialization of " + ((clz == null) ? "stream" : clz.getName())
                + " rejected by filter: depth " + info.depth() + ", references " + info.references() + ", bytes "
                + info.streamBytes() + ", array length " + info.arrayLength());
        }
        return status;
    }
}
