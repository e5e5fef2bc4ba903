/*
 * Forces the legacy block-list path. A normal initialize first loads the property file, then the
 * private initializeInternal is invoked reflectively with a JreFilterApiProxy that reports the
 * filtering API as unavailable. Blocked classes and packages are then checked by name through
 * checkLegacyBlacklistIfNeeded and isClassAllowed.
 */
package weblogic.utils.io.oif;

import static org.junit.jupiter.api.Assertions.*;
import static weblogic.utils.io.oif.FilterTestSupport.*;
import static weblogic.utils.io.oif.WebLogicObjectInputFilter.*;

import java.io.InvalidClassException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The legacy block list, used when the JRE has no Serialization Filtering API.
 */
class LegacyBlacklistTest {

    @TempDir
    static Path dir;

    @Test
    void legacyBlacklistBlocksListedClassesAndPackages() throws Exception {
        writeFile(dir, "serialfilter.properties", "weblogic.oif.serialFilter=!java.util.Date;!java.rmi.*");
        initialize(dir.toString());
        Method initializeInternal = WebLogicObjectInputFilter.class.getDeclaredMethod("initializeInternal",
            boolean.class, JreFilterApiProxy.class);
        initializeInternal.setAccessible(true);
        // initializeInternal is static, so the invoke target is null.
        initializeInternal.invoke(null, false, new JreFilterApiProxy() {
            public boolean isAvailable() {
                return false;
            }
        });

        assertFalse(isFilterAvailable());
        // !java.rmi.* blocks names directly under java.rmi, so MarshalledObject is rejected like
        // the listed Date class.
        assertThrows(InvalidClassException.class, () -> checkLegacyBlacklistIfNeeded("java.util.Date"));
        assertThrows(InvalidClassException.class, () -> checkLegacyBlacklistIfNeeded("java.rmi.MarshalledObject"));
        // An array-of-Date name and an unlisted class both return without throwing.
        checkLegacyBlacklistIfNeeded("[Ljava.util.Date;");
        checkLegacyBlacklistIfNeeded("java.util.ArrayList");
        // Without the API, isClassAllowed still follows the same block list.
        assertFalse(isClassAllowed(Date.class));
        assertTrue(isClassAllowed(ArrayList.class));
    }
}
