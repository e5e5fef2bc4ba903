package weblogic.utils.io.oif;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * WebLogicFilterConfig holds the serialization filter configuration. Each setting is read from the serial filter
 * property file when the file sets it, else from the system property of the same name, else its default applies.
 * Filter Strings use the JRE pattern syntax, for example "a.b.C;!a.b.*;maxdepth=20".
 */
public class WebLogicFilterConfig {

    public enum FilterMode {
        COMBINE, REPLACE, DISABLE
    };

    public enum FilterScope {
        WEBLOGIC, GLOBAL
    };

    public enum ElementType {
        CLASS, PACKAGE, LIMIT, ALLOWLIST
    };

    public static final String SERIAL_FILTER_PROP = "weblogic.oif.serialFilter";

    public static final String SERIAL_GLOBAL_FILTER_PROP = "weblogic.oif.serialGlobalFilter";

    public static final String UNAUTHENTICATED_SERIAL_FILTER_PROP = "weblogic.oif.unauthenticatedSerialFilter";

    public static final String SERIAL_FILTER_MODE_PROP = "weblogic.oif.serialFilterMode";

    public static final String SERIAL_FILTER_SCOPE_PROP = "weblogic.oif.serialFilterScope";

    public static final String SERIAL_FILTER_LOG_ENABLED_PROP = "weblogic.oif.serialFilterLogEnabled";

    public static final String ALLOW_LIST_ENABLED_PROP = "weblogic.oif.allowListEnabled";

    public static final String ALLOW_LIST_VIOLATION_ACTION_PROP = "weblogic.oif.allowListViolationAction";

    public static final String ALLOW_LIST_RECORDING_ENABLED_PROP = "weblogic.oif.allowListRecordingEnabled";

    public static final String SERIAL_FILTER_POLLING_INTERVAL_PROP = "weblogic.oif.serialFilterPollingInterval";

    public static final String SERIAL_RECORDING_SENDER_INTERVAL_PROP = "weblogic.oif.serialRecordingSenderInterval";

    public static final String SERIAL_RECORDING_MAX_ARRAY_SIZE_PROP = "weblogic.oif.serialRecordingMaxArraySize";

    public static final String PROP_FILE_NAME = "serialfilter.properties";

    /**
     * The built-in block list of well-known gadget-chain classes and packages. Unless the filter mode is REPLACE, it
     * is combined with the configured filters.
     */
    public static final String DEFAULT_BLOCK_LIST = "!org.apache.commons.collections.functors.*;"
        + "!org.apache.commons.collections4.functors.*;!org.codehaus.groovy.runtime.*;!javassist.*;"
        + "!com.sun.org.apache.xalan.internal.xsltc.trax.*;!org.apache.xalan.xsltc.trax.*;!com.sun.rowset.JdbcRowSetImpl;"
        + "!com.mchange.v2.c3p0.*;!sun.rmi.server.*;!java.rmi.server.RemoteObjectInvocationHandler";

    private final boolean isGlobalJreFilterConfigured;

    private final String propFileDir;

    private String propFileLocation;

    private Properties fileProperties;

    private String serialFilter;

    private String serialGlobalFilter;

    private String unauthenticatedSerialFilter;

    private FilterMode filterMode;

    private FilterScope filterScope;

    private boolean logEnabled;

    private boolean allowListEnabled;

    private boolean allowListRecordingEnabled;

    private WebLogicObjectInputFilter.ViolationAction configuredViolationAction;

    private WebLogicObjectInputFilter.ViolationAction violationAction;

    private long pollingInterval;

    private int recordingSenderInterval;

    private int recordingMaxArraySize;

    /**
     * Reads the configuration from the serial filter property file in propFileDir (an absent file or directory is no
     * error) and from the system properties. When a global JVM filter is already configured, the scope is always WEBLOGIC.
     */
    public WebLogicFilterConfig(boolean isJreFilteringAvailable, boolean isGlobalJreFilterConfigured, String propFileDir)
        throws IOException {
        this.isGlobalJreFilterConfigured = isGlobalJreFilterConfigured;
        this.propFileDir = propFileDir;
        loadProperties(new File(propFileDir, PROP_FILE_NAME), false);
    }

    /**
     * Reads the configuration anew, with the given file in place of the serial filter property file. Values set
     * through the setters give way to it.
     */
    public void processWebLogicSerialFilterProperties(String file) throws IOException {
        loadProperties(new File(file), true);
    }

    private void loadProperties(File file, boolean required) throws IOException {
        Properties props = new Properties();
        if (required || propFileDir != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        fileProperties = props;
        propFileLocation = file.getPath();

        serialFilter = getProperty(SERIAL_FILTER_PROP, null);
        serialGlobalFilter = getProperty(SERIAL_GLOBAL_FILTER_PROP, null);
        unauthenticatedSerialFilter = getProperty(UNAUTHENTICATED_SERIAL_FILTER_PROP, null);
        filterMode = FilterMode.valueOf(toName(getProperty(SERIAL_FILTER_MODE_PROP, "combine")));
        filterScope = isGlobalJreFilterConfigured ? FilterScope.WEBLOGIC
            : FilterScope.valueOf(toName(getProperty(SERIAL_FILTER_SCOPE_PROP, "weblogic")));
        logEnabled = Boolean.parseBoolean(getProperty(SERIAL_FILTER_LOG_ENABLED_PROP, "false").trim());
        allowListEnabled = Boolean.parseBoolean(getProperty(ALLOW_LIST_ENABLED_PROP, "false").trim());
        configuredViolationAction = WebLogicObjectInputFilter.ViolationAction.valueOf(
            toName(getProperty(ALLOW_LIST_VIOLATION_ACTION_PROP, "deny")));
        violationAction = configuredViolationAction;
        allowListRecordingEnabled = Boolean.parseBoolean(getProperty(ALLOW_LIST_RECORDING_ENABLED_PROP, "false").trim());
        pollingInterval = Long.parseLong(getProperty(SERIAL_FILTER_POLLING_INTERVAL_PROP, "0").trim());
        recordingSenderInterval = Integer.parseInt(getProperty(SERIAL_RECORDING_SENDER_INTERVAL_PROP, "0").trim());
        recordingMaxArraySize = Integer.parseInt(getProperty(SERIAL_RECORDING_MAX_ARRAY_SIZE_PROP, "1000").trim());
    }

    private String getProperty(String key, String defaultValue) {
        String value = fileProperties.getProperty(key);
        if (value == null) {
            value = System.getProperty(key, defaultValue);
        }
        return value;
    }

    private static String toName(String value) {
        return value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Combines a filter with the default block list, unless the filter mode is REPLACE.
     */
    private String applyFilterMode(String filter) {
        if (filterMode == FilterMode.REPLACE) {
            return filter;
        }
        return (filter == null || filter.isBlank()) ? DEFAULT_BLOCK_LIST : DEFAULT_BLOCK_LIST + ";" + filter;
    }

    /**
     * Splits a filter String into its trimmed, non-empty elements.
     */
    private static List<String> getElements(String filter) {
        List<String> elements = new ArrayList<String>();
        if (filter != null) {
            for (String element : filter.split(";")) {
                if (!element.trim().isEmpty()) {
                    elements.add(element.trim());
                }
            }
        }
        return elements;
    }

    /**
     * Returns the positive elements (allow) or the limits and negative elements (block) of a filter, joined by ';',
     * or null when there are none.
     */
    private static String joinElements(String filter, boolean allow) {
        List<String> selected = new ArrayList<String>();
        for (String element : getElements(filter)) {
            if (allow != (element.contains("=") || element.startsWith("!"))) {
                selected.add(element);
            }
        }
        return selected.isEmpty() ? null : String.join(";", selected);
    }

    public String getWebLogicSerialFilter() {
        return applyFilterMode(serialFilter);
    }

    public String getWebLogicSerialGlobalFilter() {
        return applyFilterMode((serialGlobalFilter != null) ? serialGlobalFilter : serialFilter);
    }

    public String getUnauthenticatedSerialFilter() {
        return (unauthenticatedSerialFilter != null) ? unauthenticatedSerialFilter : getWebLogicSerialFilter();
    }

    public String getWebLogicAllowSerialFilter() {
        return joinElements(getWebLogicSerialFilter(), true);
    }

    public String getWebLogicBlockSerialFilter() {
        return joinElements(getWebLogicSerialFilter(), false);
    }

    public String getWebLogicAllowSerialGlobalFilter() {
        return joinElements(getWebLogicSerialGlobalFilter(), true);
    }

    public String getWebLogicBlockSerialGlobalFilter() {
        return joinElements(getWebLogicSerialGlobalFilter(), false);
    }

    /**
     * Returns the elements of the given type of the WEBLOGIC or GLOBAL filter: CLASS, the negative elements naming a
     * class, without '!'; PACKAGE, the package names of the negative elements ending in ".*" or ".**"; LIMIT and
     * ALLOWLIST, the limits and the positive elements as written.
     */
    public ArrayList<String> getWebLogicSerialFilterElements(ElementType type, FilterScope scope) {
        String filter = (scope == FilterScope.GLOBAL) ? getWebLogicSerialGlobalFilter() : getWebLogicSerialFilter();
        ArrayList<String> result = new ArrayList<String>();
        for (String element : getElements(filter)) {
            boolean isLimit = element.contains("=");
            boolean isNegative = !isLimit && element.startsWith("!");
            String name = isNegative ? element.substring(1) : element;
            boolean matches;
            switch (type) {
            case CLASS:
                matches = isNegative && !name.contains("*");
                break;
            case PACKAGE:
                matches = isNegative && (name.endsWith(".*") || name.endsWith(".**"));
                name = matches ? name.substring(0, name.lastIndexOf(".*")) : name;
                break;
            case LIMIT:
                matches = isLimit;
                break;
            default:
                matches = !isLimit && !isNegative;
            }
            if (matches) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Returns the class and package names blocked by the WEBLOGIC filter, used when the JRE Serialization Filtering
     * API is unavailable.
     */
    public Set<String> getLegacyBlacklist() {
        Set<String> blacklist = new HashSet<String>(getWebLogicSerialFilterElements(ElementType.CLASS, FilterScope.WEBLOGIC));
        blacklist.addAll(getWebLogicSerialFilterElements(ElementType.PACKAGE, FilterScope.WEBLOGIC));
        return blacklist;
    }

    public void setWebLogicSerialFilter(String filter) {
        serialFilter = filter;
    }

    public void setWebLogicSerialGlobalFilter(String filter) {
        serialGlobalFilter = filter;
    }

    public FilterMode getWebLogicSerialFilterMode() {
        return filterMode;
    }

    public FilterScope getWebLogicSerialFilterScope() {
        return filterScope;
    }

    public boolean isWebLogicSerialFilterLogEnabled() {
        return logEnabled;
    }

    public boolean isWebLogicAllowListEnabled() {
        return allowListEnabled;
    }

    public String getWebLogicAllowListViolationAction() {
        return violationAction.name();
    }

    public boolean isWebLogicAllowListLogViolationAction() {
        return violationAction == WebLogicObjectInputFilter.ViolationAction.LOG;
    }

    /**
     * Sets the allow list violation action: log, deny or ignore, in any case. Unknown text throws an
     * IllegalArgumentException and changes nothing.
     */
    public void setWebLogicAllowListViolationAction(String action) {
        violationAction = WebLogicObjectInputFilter.ViolationAction.valueOf(toName(action));
    }

    public boolean isWebLogicAllowListViolationActionChanged() {
        return violationAction != configuredViolationAction;
    }

    public boolean isWebLogicAllowListRecordingEnabled() {
        return allowListRecordingEnabled;
    }

    public void setWebLogicAllowListRecordingEnabled(boolean enabled) {
        allowListRecordingEnabled = enabled;
    }

    public long getWebLogicSerialFilterPollingInterval() {
        return pollingInterval;
    }

    public int getWebLogicSerialRecordingSenderInterval() {
        return recordingSenderInterval;
    }

    public int getWebLogicSerialRecordingMaxArraySize() {
        return recordingMaxArraySize;
    }

    public String getPropFileLocation() {
        return propFileLocation;
    }

    public String getPropFileName() {
        return new File(propFileLocation).getName();
    }

    public String getWebLogicSerialFilterPropDirs() {
        return propFileDir;
    }

    public String getSerialFilterProperty() {
        return System.getProperty(SERIAL_FILTER_PROP);
    }

    public String getSerialGlobalFilterProperty() {
        return System.getProperty(SERIAL_GLOBAL_FILTER_PROP);
    }

    public String getSerialUnauthenticatedFilterProperty() {
        return System.getProperty(UNAUTHENTICATED_SERIAL_FILTER_PROP);
    }

    public String getPropUnauthenticatedSerialFilter() {
        return fileProperties.getProperty(UNAUTHENTICATED_SERIAL_FILTER_PROP);
    }
}
