package weblogic.utils.io.oif;

import static org.junit.jupiter.api.Assertions.*;
import static weblogic.utils.io.oif.FilterTestSupport.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * initialize() without a folder reads no property file, not even one in the temporary directory.
 */
class InitializeWithoutFolderTest {

    @TempDir
    static Path dir;

    @Test
    void initializeWithoutFolderIgnoresTheTemporaryDirectory() throws Exception {
        writeFile(dir, "serialfilter.properties", "weblogic.oif.serialFilterMode=replace");
        System.setProperty("java.io.tmpdir", dir.toString());
        WebLogicObjectInputFilter.initialize();
        assertEquals("COMBINE", WebLogicObjectInputFilter.getFilterMode());
    }
}
