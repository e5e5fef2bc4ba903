package weblogic.utils.io.oif;

import java.io.ObjectInputFilter;

/**
 * WebLogicObjectInputFilterWrapperPerStream applies a deserialization time limit to one stream: once the limit has
 * passed since the wrapper was created or reset, every check is rejected. Otherwise the inner filter decides.
 */
public class WebLogicObjectInputFilterWrapperPerStream implements ObjectInputFilter {

    private volatile ObjectInputFilter innerFilter;

    private volatile long limitMillis;

    private volatile long startNanos;

    public WebLogicObjectInputFilterWrapperPerStream(Object filter, long limitMillis) {
        replaceInnerFilter(limitMillis, filter);
    }

    public Status checkInput(FilterInfo info) {
        if (limitMillis > 0 && (System.nanoTime() - startNanos) / 1000000L > limitMillis) {
            WebLogicObjectInputFilter.setFilterDeserializationTimeExceeded();
            return Status.REJECTED;
        }
        ObjectInputFilter filter = innerFilter;
        return (filter == null) ? Status.UNDECIDED : filter.checkInput(info);
    }

    /**
     * Sets the time limit and restarts the clock.
     */
    public void replaceInnerFilter(long limitMillis) {
        this.limitMillis = limitMillis;
        this.startNanos = System.nanoTime();
    }

    /**
     * Sets the time limit and the inner filter, and restarts the clock.
     */
    public void replaceInnerFilter(long limitMillis, Object filter) {
        this.innerFilter = (ObjectInputFilter) filter;
        replaceInnerFilter(limitMillis);
    }
}
