/*
 * Writes a property file whose filter mode names no FilterMode, then checks that initialize
 * returns and that the next getFilterMode call throws FilterInitializationException caused by
 * IllegalArgumentException.
 */
package weblogic.utils.io.oif;

import static org.junit.jupiter.api.Assertions.*;
import static weblogic.utils.io.oif.FilterTestSupport.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A setting that does not parse fails the initialization, and the next call tells so.
 */
class BadSettingTest {

    @TempDir
    static Path dir;

    @Test
    void unparsableSettingFailsTheNextCall() throws Exception {
        // Read as "SOMETIMES" after toName, which FilterMode.valueOf rejects with an
        // IllegalArgumentException.
        writeFile(dir, "serialfilter.properties", "weblogic.oif.serialFilterMode=sometimes");
        WebLogicObjectInputFilter.initialize(dir.toString());
        FilterInitializationException e = assertThrows(FilterInitializationException.class,
            WebLogicObjectInputFilter::getFilterMode);
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }
}
