package weblogic.utils.io.oif;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

/**
 * JreFilterApiProxy is the bridge between WebLogicObjectInputFilter and the JRE Serialization Filtering API,
 * java.io.ObjectInputFilter. Filters are handed around as Object so that callers do not depend on that API.
 */
public class JreFilterApiProxy {

    /**
     * A flag indicating whether the running JRE has the Serialization Filtering API. It is looked up once.
     */
    private static final boolean AVAILABLE = isApiPresent();

    /**
     * A filter that decides nothing, set on a stream in place of a null filter.
     */
    private static final ObjectInputFilter UNDECIDED_FILTER = info -> ObjectInputFilter.Status.UNDECIDED;

    public JreFilterApiProxy() {
    }

    private static boolean isApiPresent() {
        try {
            Class.forName("java.io.ObjectInputFilter");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns whether the JRE Serialization Filtering API is available.
     */
    public boolean isAvailable() {
        return AVAILABLE;
    }

    /**
     * Returns the global JVM Serialization Filter, or null if none is configured.
     */
    public Object getGlobalFilter() {
        return ObjectInputFilter.Config.getSerialFilter();
    }

    /**
     * Sets the global JVM Serialization Filter. The JRE allows this once.
     */
    public void setGlobalFilter(Object filter) {
        ObjectInputFilter.Config.setSerialFilter((ObjectInputFilter) filter);
    }

    /**
     * Creates a filter from a filter String in the JRE pattern syntax, or returns null for a null or blank String.
     */
    public Object createFilterForString(String filter) {
        return (filter == null || filter.isBlank()) ? null : ObjectInputFilter.Config.createFilter(filter);
    }

    /**
     * Returns the filter of the stream.
     */
    public Object getFilterForStream(ObjectInputStream ois) {
        return ois.getObjectInputFilter();
    }

    /**
     * Sets the filter of the stream. A null filter leaves the stream unfiltered.
     */
    public void setFilterForStream(ObjectInputStream ois, Object filter) {
        ois.setObjectInputFilter((filter == null) ? UNDECIDED_FILTER : (ObjectInputFilter) filter);
    }

    /**
     * Returns whether the filter lets the class pass, checked as a single class read at depth 1. A null filter lets
     * every class pass.
     */
    public boolean isClassAllowedByFilter(Object filter, final Class<?> clz) {
        if (filter == null) {
            return true;
        }
        ObjectInputFilter.FilterInfo info = new ObjectInputFilter.FilterInfo() {
            public Class<?> serialClass() {
                return clz;
            }

            public long arrayLength() {
                return -1;
            }

            public long depth() {
                return 1;
            }

            public long references() {
                return 1;
            }

            public long streamBytes() {
                return 0;
            }
        };
        return ((ObjectInputFilter) filter).checkInput(info) != ObjectInputFilter.Status.REJECTED;
    }
}
