/*
 * Tests the WebLogic scope in one JVM. System properties and a property file are set, then
 * initialize runs once, and resetSettings reprocesses the base file before each test so earlier
 * changes do not leak. Streams get the WebLogic, unauthenticated or block-only filter. Tests
 * change settings either by processing a second file or by editing the config, and either way the
 * wrappers must then be updated. The shared LOGGER collects log output into MESSAGES for
 * assertions.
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the WebLogic scope, in one JVM initialized once from a property folder. Each test starts from the
 * settings of that folder, read anew.
 */
class WebLogicObjectInputFilterTest {

    /**
     * Date is blocked ahead of java.util.*, so Date is rejected while other java.util classes such
     * as ArrayList and HashMap are accepted.
     */
    private static final String FILTER = "weblogic.oif.serialFilter=!java.util.Date;java.util.*;maxdepth=20;!java.rmi.**";

    private static final String LOGGING = "weblogic.oif.serialFilterLogEnabled=true";

    private static final String UNAUTHENTICATED = "weblogic.oif.unauthenticatedSerialFilter=!java.util.ArrayList";

    @TempDir
    static Path dir;

    private static String propFile;

    /**
     * Read by the permission check installed in dynamicEditingIsAppliedOnlyWhenPermitted; volatile
     * so that each call of the check sees the latest value.
     */
    private static volatile boolean refuse = false;

    @BeforeAll
    static void initializeFromFolder() throws Exception {
        // Set before initialize so getSerialFilterProperty reports it; the file's filter still
        // decides on streams, since HashMap reads as allowed.
        System.setProperty(WebLogicFilterConfig.SERIAL_FILTER_PROP, "!java.util.HashMap");
        // Bounds the recorded list to two classes, as recordingKeepsReadClassesUpToTheBound
        // expects.
        System.setProperty(WebLogicFilterConfig.SERIAL_RECORDING_MAX_ARRAY_SIZE_PROP, "2");
        propFile = writeFile(dir, "serialfilter.properties", FILTER, LOGGING, UNAUTHENTICATED);
        setMessageLogger(LOGGER);
        initialize(dir.toString());
    }

    @BeforeEach
    void resetSettings() throws Exception {
        processSerialFilterFile(propFile);
        updateWeblogicFilterWrappers();
        getSerialListRecordedClasses();
        // Each test starts with empty recorded lists and no logged messages.
        clearRecordedLists();
        MESSAGES.clear();
    }

    /** Applies the settings of a new property file on top of the base ones. */
    private static void process(String... lines) throws Exception {
        // Every call overwrites the same other.properties, so only the lines passed here are
        // applied.
        processSerialFilterFile(writeFile(dir, "other.properties", lines));
        updateWeblogicFilterWrappers();
    }

    private static ObjectInputStream webLogicStream(Object o) throws Exception {
        ObjectInputStream in = stream(o);
        // The filter is attached before any read, so it applies to the first object.
        setWebLogicFilterForStream(in);
        return in;
    }

    @Test
    void initializeReadsThePropertyFolderBeforeSystemProperties() {
        assertEquals("COMBINE", getFilterMode());
        assertEquals("WEBLOGIC", getFilterScope());
        // Combine mode puts DEFAULT_BLOCK_LIST before the file's filter, joined by a semicolon.
        assertEquals(WebLogicFilterConfig.DEFAULT_BLOCK_LIST + ";!java.util.Date;java.util.*;maxdepth=20;!java.rmi.**",
            getSerialFilter());
        // The allow list keeps only the positive entry of the filter.
        assertEquals("java.util.*", getAllowListSerialFilter());
        assertEquals("!java.util.ArrayList", getPropUnauthenticatedSerialFilter());
        assertEquals("!java.util.HashMap", getSerialFilterProperty());
        assertEquals(2, getSerialRecordingMaxArraySize());
        assertEquals(dir.toString(), getSerialFilterPropDirs());
    }

    @Test
    void webLogicFilterRejectsBlockedClassesOnStreams() throws Exception {
        assertThrows(InvalidClassException.class, webLogicStream(new Date())::readObject);
        assertEquals(new ArrayList<String>(), webLogicStream(new ArrayList<String>()).readObject());
    }

    @Test
    void allowListAppliesItsViolationAction() throws Exception {
        // With the allow list on, StringBuilder is outside java.util.* and is rejected, while
        // HashMap matches.
        process(FILTER, "weblogic.oif.allowListEnabled=true");
        assertThrows(InvalidClassException.class, webLogicStream(new StringBuilder())::readObject);
        assertNotNull(webLogicStream(new HashMap<String, String>()).readObject());

        setAllowListViolationAction("log");
        // An unknown action leaves the earlier one, and lower-case input is reported upper-case,
        // so the getter still returns LOG.
        setAllowListViolationAction("sometimes");
        assertEquals("LOG", getAllowListViolationAction());
        assertTrue(isAllowListViolationActionChanged());
        // Under LOG a violating class is read but named in a message; under IGNORE it is read
        // silently.
        assertNotNull(webLogicStream(new StringBuilder()).readObject());
        assertTrue(MESSAGES.stream().anyMatch(m -> m.contains("java.lang.StringBuilder")));

        MESSAGES.clear();
        setAllowListViolationAction("IGNORE");
        assertNotNull(webLogicStream(new StringBuilder()).readObject());
        assertTrue(MESSAGES.isEmpty());
    }

    @Test
    void onlyBlockStreamsSkipTheAllowList() throws Exception {
        process(FILTER, "weblogic.oif.allowListEnabled=true");
        ObjectInputStream in = stream(new StringBuilder());
        // Block-only streams let StringBuilder through despite the allow list but still reject the
        // blocked Date.
        setWebLogicFilterForStreamWithOnlyBlock(in);
        assertNotNull(in.readObject());
        ObjectInputStream blocked = stream(new Date());
        setWebLogicFilterForStreamWithOnlyBlock(blocked);
        assertThrows(InvalidClassException.class, blocked::readObject);
    }

    @Test
    void unauthenticatedFilterFollowsTheProcessedFile() throws Exception {
        ObjectInputStream in = stream(new ArrayList<String>());
        setUnauthenticatedFilterForStream(in);
        // The base unauthenticated filter !java.util.ArrayList rejects ArrayList; after the new
        // file it is replaced, so ArrayList reads and Date is rejected.
        assertThrows(InvalidClassException.class, in::readObject);

        process(FILTER, "weblogic.oif.unauthenticatedSerialFilter=!java.util.Date");
        in = stream(new ArrayList<String>());
        setUnauthenticatedFilterForStream(in);
        assertNotNull(in.readObject());
        in = stream(new Date());
        setUnauthenticatedFilterForStream(in);
        assertThrows(InvalidClassException.class, in::readObject);
    }

    @Test
    void timeLimitRejectsLateReadsUntilReset() throws Exception {
        // Both streams are created before the 600 ms sleep, which outlasts the limit of 500; the
        // property is cleared in finally so later tests have no limit.
        System.setProperty(MAX_DESERIL_TIME_LIMIT_PROP, "500");
        try {
            ObjectInputStream late = webLogicStream(new ArrayList<String>());
            ObjectInputStream reset = webLogicStream(new ArrayList<String>());
            Thread.sleep(600);
            assertThrows(InvalidClassException.class, late::readObject);
            assertEquals(List.of("time limit exceeded"), MESSAGES);
            // Resetting the second stream lets it read after the delay, and the only message
            // logged is the one for the late stream.
            resetMTLFilter(reset);
            assertNotNull(reset.readObject());
        } finally {
            System.clearProperty(MAX_DESERIL_TIME_LIMIT_PROP);
        }
    }

    @Test
    void isClassAllowedAsksTheWebLogicFilter() throws Exception {
        assertFalse(isClassAllowed(Date.class));
        // The file does not name this class, so its rejection comes from the default block list.
        assertFalse(isClassAllowed(Class.forName("com.sun.rowset.JdbcRowSetImpl")));
        assertTrue(isClassAllowed(StringBuilder.class));
        process(FILTER, "weblogic.oif.allowListEnabled=true");
        // With the allow list on, isClassAllowed rejects StringBuilder too.
        assertFalse(isClassAllowed(StringBuilder.class));
        assertTrue(isClassAllowed(ArrayList.class));
    }

    @Test
    void replaceModeDropsTheDefaultBlockList() throws Exception {
        // Mixed-case "Replace" is accepted; dropping the default block list makes JdbcRowSetImpl
        // allowed.
        process(FILTER, "weblogic.oif.serialFilterMode=Replace");
        assertEquals("!java.util.Date;java.util.*;maxdepth=20;!java.rmi.**", getSerialFilter());
        assertTrue(isClassAllowed(Class.forName("com.sun.rowset.JdbcRowSetImpl")));
    }

    @Test
    void dynamicEditingIsAppliedOnlyWhenPermitted() throws Exception {
        setFilterPermissionChecks(() -> {
            if (refuse) throw new SecurityException("refused");
        });
        // The permission check can be installed once; a second attempt throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> setFilterPermissionChecks(() -> { }));

        getWebLogicFilterConfig().setWebLogicSerialFilter("!java.util.ArrayList");
        updateWeblogicFilterWrappers();
        assertThrows(InvalidClassException.class, webLogicStream(new ArrayList<String>())::readObject);
        assertNotNull(webLogicStream(new Date()).readObject());

        refuse = true;
        try {
            getWebLogicFilterConfig().setWebLogicSerialFilter("!java.util.Date");
            // Setting the filter does not throw; the update does, and the earlier
            // !java.util.ArrayList filter stays in force, so Date still reads.
            assertThrows(SecurityException.class, WebLogicObjectInputFilter::updateWeblogicFilterWrappers);
            assertNotNull(webLogicStream(new Date()).readObject());
        } finally {
            refuse = false;
        }
    }

    @Test
    void recordingKeepsReadClassesUpToTheBound() throws Exception {
        setAllowListRecordingEnabled(true);
        webLogicStream(new ArrayList<String>()).readObject();
        // A rejected class is not recorded, so only ArrayList is in the list.
        assertThrows(InvalidClassException.class, webLogicStream(new Date())::readObject);
        assertEquals(List.of("java.util.ArrayList"), getSerialListRecordedClasses());
        clearRecordedLists();
        assertTrue(getSerialListRecordedClasses().isEmpty());

        webLogicStream(new HashMap<String, String>()).readObject();
        webLogicStream(new LinkedList<String>()).readObject();
        webLogicStream(new ArrayList<String>()).readObject();
        // Three distinct classes are read, but with the bound of 2 only two are kept.
        assertEquals(2, getSerialListRecordedClasses().size());
    }

    @Test
    void filterElementsAreSplitByKind() {
        assertTrue(getFilterBlacklistClasses(Scope.WEBLOGIC).containsAll(List.of("java.util.Date", "com.sun.rowset.JdbcRowSetImpl")));
        // java.rmi.** yields the package java.rmi, and javassist comes from the default block
        // list.
        assertTrue(getFilterBlacklistPackages(Scope.WEBLOGIC).containsAll(List.of("java.rmi", "javassist")));
        assertEquals(List.of("maxdepth=20"), getFilterLimits(Scope.WEBLOGIC));
        assertEquals(List.of("java.util.*"), getFilterAllowlists(Scope.GLOBAL));
        assertEquals(Set.of("maxdepth=20"), getWebLogicRaSerialFilterElements(RaElementType.LIMITS, Scope.WEBLOGIC));
        assertEquals(Set.of("java.util.*"), getWebLogicRaSerialFilterElements(RaElementType.POSITIVE, Scope.WEBLOGIC));
        assertTrue(getWebLogicRaSerialFilterElements(RaElementType.NEGATIVE, Scope.WEBLOGIC).contains("java.rmi.**"));

        // Entries are trimmed and empty ones skipped; !d.*.E, with a wildcard in the middle, is
        // not taken as package d. The lists change without updating the wrappers.
        getWebLogicFilterConfig().setWebLogicSerialFilter(" !a.B ;;c.* ;!d.*.E");
        assertTrue(getFilterBlacklistClasses(Scope.WEBLOGIC).contains("a.B"));
        assertFalse(getFilterBlacklistPackages(Scope.WEBLOGIC).contains("d"));
        assertEquals(List.of("c.*"), getFilterAllowlists(Scope.WEBLOGIC));
    }

    @Test
    void deniedMessagesReachTheLoggerWhenLoggingIsOn() throws Exception {
        assertThrows(InvalidClassException.class, webLogicStream(new Date())::readObject);
        assertTrue(MESSAGES.stream().anyMatch(m -> m.contains("java.util.Date")));

        // The file without LOGGING turns logging off, so settings absent from a processed file do
        // not carry over and the denial is silent.
        process(FILTER);
        MESSAGES.clear();
        assertThrows(InvalidClassException.class, webLogicStream(new Date())::readObject);
        assertTrue(MESSAGES.isEmpty());
    }
}
