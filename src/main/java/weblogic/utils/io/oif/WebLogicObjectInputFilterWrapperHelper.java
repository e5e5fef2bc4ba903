package weblogic.utils.io.oif;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * WebLogicObjectInputFilterWrapperHelper keeps the class names recorded by the filter wrappers, one store for the
 * serial list and one for the global list. Each store holds a name once, and at most
 * WebLogicObjectInputFilter.getSerialRecordingMaxArraySize() names until it is copied.
 */
public final class WebLogicObjectInputFilterWrapperHelper {

    private static final Set<String> serialRecorded = new LinkedHashSet<String>();

    private static final Set<String> globalRecorded = new LinkedHashSet<String>();

    private WebLogicObjectInputFilterWrapperHelper() {
    }

    public static void recordClass(String className, boolean isGlobal) {
        int maxSize = WebLogicObjectInputFilter.getSerialRecordingMaxArraySize();
        Set<String> store = isGlobal ? globalRecorded : serialRecorded;
        synchronized (store) {
            if (store.size() < maxSize) {
                store.add(className);
            }
        }
    }

    public static List<String> copySerialArrayToList() {
        return copyToList(serialRecorded);
    }

    public static List<String> copyGlobalArrayToList() {
        return copyToList(globalRecorded);
    }

    /**
     * Returns the names recorded since the last copy and empties the store.
     */
    private static List<String> copyToList(Set<String> store) {
        synchronized (store) {
            List<String> copy = new ArrayList<String>(store);
            store.clear();
            return copy;
        }
    }
}
