/*
 * Checks the global scope, where a property file sets serialFilterScope=global so that streams
 * with no filter of their own are checked against serialGlobalFilter rather than serialFilter. The
 * static temporary folder is filled and passed to initialize once, before both tests, so they
 * share one initialized state. The first test edits the global filter. The second only reads a
 * Date, which neither !java.util.ArrayList nor !java.util.HashMap blocks, so the order of the
 * tests does not matter.
 */
package weblogic.utils.io.oif;

import static org.junit.jupiter.api.Assertions.*;
import static weblogic.utils.io.oif.FilterTestSupport.*;
import static weblogic.utils.io.oif.WebLogicObjectInputFilter.*;

import java.io.InvalidClassException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The global scope: the JVM-wide filter is the library's global wrapper, so plain streams are filtered.
 */
class GlobalScopeTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void initializeGlobalScope() throws Exception {
        writeFile(dir, "serialfilter.properties", "weblogic.oif.serialFilterScope=global",
            "weblogic.oif.serialFilter=!java.util.Date", "weblogic.oif.serialGlobalFilter=!java.util.ArrayList",
            "weblogic.oif.allowListRecordingEnabled=true");
        initialize(dir.toString());
    }

    @Test
    void plainStreamsUseTheEditableGlobalFilter() throws Exception {
        assertTrue(isGlobalFilterScope());
        assertThrows(InvalidClassException.class, stream(new ArrayList<String>())::readObject);
        // Date is blocked only by serialFilter, so reading it here shows that serialFilter does
        // not govern plain streams in the global scope.
        assertNotNull(stream(new Date()).readObject());

        // The edited pattern takes effect only after updateGlobalFilterWrappers, and it replaces
        // the old one: HashMap is then rejected while ArrayList reads again.
        getWebLogicFilterConfig().setWebLogicSerialGlobalFilter("!java.util.HashMap");
        updateGlobalFilterWrappers();
        assertThrows(InvalidClassException.class, stream(new HashMap<String, String>())::readObject);
        assertNotNull(stream(new ArrayList<String>()).readObject());
    }

    @Test
    void globalRecordingKeepsClassesOfPlainStreams() throws Exception {
        stream(new Date()).readObject();
        // With recording on, a class read on a plain stream lands in the global recorded list and
        // not in the serial list.
        assertTrue(getGlobalListRecordedClasses().contains("java.util.Date"));
        assertFalse(getSerialListRecordedClasses().contains("java.util.Date"));
    }
}
