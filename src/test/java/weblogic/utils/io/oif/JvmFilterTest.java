/*
 * Sets the library's filter mode to disable, which leaves the JVM-wide jdk.serialFilter
 * (!java.util.Date) in force. Both tests share a single initialization from the static temporary
 * folder. isClassAllowed then answers from the JVM filter, and clearObjectFilterForStream lets one
 * stream read a class that filter rejects.
 */
package weblogic.utils.io.oif;

import static org.junit.jupiter.api.Assertions.*;
import static weblogic.utils.io.oif.FilterTestSupport.*;
import static weblogic.utils.io.oif.WebLogicObjectInputFilter.*;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A JVM-wide filter given by -Djdk.serialFilter=!java.util.Date (see pom.xml), with the library's own filter disabled.
 */
class JvmFilterTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void initializeDisabled() throws Exception {
        writeFile(dir, "serialfilter.properties", "weblogic.oif.serialFilterMode=disable");
        initialize(dir.toString());
    }

    @Test
    void isClassAllowedAsksTheJvmFilterWhenDisabled() {
        assertEquals("DISABLE", getFilterMode());
        assertFalse(isClassAllowed(Date.class));
        assertTrue(isClassAllowed(ArrayList.class));
    }

    @Test
    void clearedStreamsAreUnfiltered() throws Exception {
        // The first stream shows Date is rejected; a second stream, cleared before its first read,
        // reads the same kind of object.
        assertThrows(InvalidClassException.class, stream(new Date())::readObject);
        ObjectInputStream in = stream(new Date());
        clearObjectFilterForStream(in);
        assertNotNull(in.readObject());
    }
}
