package weblogic.utils.io.oif;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * WebLogicObjectInputFilter provides a set of APIs that allow applications to configure and use the ObjectInputFilter
 * mechanisms to perform programmatic Serialization Filtering. This class can be used to:
 * <p><ul>
 * <li> perform the required initialization, state management, and task coordination for those filters.
 * <li> configure WebLogic-specific serialization filters using the Java Serialization Filtering properties.
 * <li> process and coordinate WebLogic-specific serialization filters and global JVM serialization filters for
 * Serialization streams.
 * <li> select the relevant filters to be used to validate each stream.</ul>
 *
 * To use this API, invoke the initialize() method to initialize and configure the serialization filters. Following
 * this, use the setXXXFilterForStream(ObjectInputStream ois) methods to apply the serialization filters to
 * deserialization streams. Finally, use the isClassAllowed(Class clz) method to determine whether a deserialized class
 * would pass validation by the configured filters, and is therefore permitted for inclusion in the deserialization
 * stream.
 */
public final class WebLogicObjectInputFilter {

    public enum Scope {
        GLOBAL, WEBLOGIC
    };

    /**
     * Contains the names of all primitive Java types, plus void. Primitive types are not checked against the legacy
     * blacklist.
     */
    private static final Set<String> PRIMITIVE_TYPES = new HashSet<String>(Arrays.asList(new String[] { "boolean",
        "byte", "char", "double", "float", "int", "long", "short", "void" }));

    /**
     * Contains a reference to the JreFilterApiProxy instance to be invoked
     */
    private static JreFilterApiProxy filterApiProxy = null;

    /**
     * Contains the filter configurator
     */
    private static WebLogicFilterConfig filterConfig = null;

    /**
     * A flag indicating whether the JRE Serialization Filtering API is available. If the underlying JRE does not
     * indicate the Serialization Filtering API is available, then this flag is set to false and filtering services
     * cannot be used.
     */
    private static boolean isJreFilteringAvailable = false;

    /**
     * A flag indicating whether a global JVM Serialization Filter has been configured.
     */
    private static boolean isGlobalJreFilterConfigured = false;

    /**
     * A flag indicating whether a WebLogic-specific Serialization Filter has been configured.
     */
    private static boolean isWebLogicJreFilterConfigured = false;

    /**
     * A reference to the global JVM Serialization Filter. If the global scope is configured by this class, this refers
     * to the internal global filter wrapper which coordinates filter access and records filtering information, such as
     * accepted class names.
     * <p>
     * If no global JVM Serialization Filter is configured, then this filter is left set to null.
     */
    private static Object jreFilterGlobal = null;

    /**
     * A reference to the internal WebLogic-specific filter wrapper.
     */
    private static Object jreFilterWebLogic = null;

    /**
     * A reference to the internal JVM filter used for WebLogic streams not associated with authenticated requests.
     */
    private static Object jreFilterUnauthenticated = null;

    /**
     * Unauthenticated filter String from the property file. This is used to validate if a the unauthenticated String
     * has been changed
     */
    private static String unauthenticatedSerialFilter = null;

    /**
     * Contains the legacy WebLogic class blacklist if the JRE Serialization Filtering API is unavailable.
     */
    private static Set<String> LEGACY_BLACKLIST = null;

    /**
     * A flag indicating whether the WebLogicObjectInputFilter have been initialized.
     */
    private static boolean initialized = false;

    private static boolean globalScopeAllowed = false;

    public static final String MAX_DESERIL_TIME_LIMIT_PROP = "weblogic.rmi.stream.deserialization.timelimitmillis";

    public static final long MAX_DESERIL_TIME_LIMIT_DEF = 0L;

    /**
     * A possible exception that was thrown from internal initialization.
     */
    private static Exception initializationException = null;

    public static final Set<String> serialListRecordedClasses = Collections.synchronizedSet(new HashSet<>());

    public static final Set<String> globalListRecordedClasses = Collections.synchronizedSet(new HashSet<>());

    private static PermissionChecker permissionChecker = null;

    private static boolean isKernelPermissionSet = false;

    public enum RaElementType {
        LIMITS, POSITIVE, NEGATIVE
    };

    public enum ViolationAction {
        LOG, DENY, IGNORE
    };

    private static MessageLogger messageLogger = null;

    private static long maxTimeLimit = MAX_DESERIL_TIME_LIMIT_DEF;

    private static String propFileDir;

    /**
     * The constructor is protected to enforce use of this class as a utility class.
     */
    protected WebLogicObjectInputFilter() {
    }

    /**
     * Performs the internal initialization of the filters. The global JVM Serialization Filter is read through the
     * filter API proxy, the filter configuration is read from the serial filter property file located in the property
     * file directory, and the WebLogic-specific, global and unauthenticated filters are created from it. If a proxy is
     * passed, the initialization is always redone with that proxy.
     */
    private static synchronized void initializeInternal(boolean isStaticInit, JreFilterApiProxy proxy) {

        if (!globalScopeAllowed && proxy != null) {
            globalScopeAllowed = true;
        }

        if (initialized && proxy == null) {
            return;
        }

        if ( (initializationException != null) && (proxy == null) ) {
            // There was an exception during an earlier initialization.
            if (isStaticInit) {
                throw new IllegalStateException("Static initializer called twice!");
            } else {
                // Throw the FilterInitializationException with initializationException as its cause.
                throw new FilterInitializationException("Exception during initalization", initializationException);
            }
        }

        try {
            // Reset the state before initializing
            initialized = false;
            initializationException = null;
            isGlobalJreFilterConfigured = false;
            jreFilterGlobal = null;
            isWebLogicJreFilterConfigured = false;
            jreFilterWebLogic = null;
            jreFilterUnauthenticated = null;
            WebLogicObjectInputFilter.LEGACY_BLACKLIST = null;

            if (globalScopeAllowed) {
                // Create the filterApiProxy instance. If JRE Serial Filtering Services are unavailable,
                // then the filterApiProxy will be non-functional and will report that the services are
                // unavailable
                filterApiProxy = (proxy == null)? new JreFilterApiProxy() : proxy;
                WebLogicObjectInputFilter.isJreFilteringAvailable = filterApiProxy.isAvailable();

                // If services are available, acquire a reference to the global JRE Serial Filter (if a
                // global filter has been previously configured).
                if (WebLogicObjectInputFilter.isJreFilteringAvailable) {
                    jreFilterGlobal = filterApiProxy.getGlobalFilter();
                    isGlobalJreFilterConfigured = jreFilterGlobal != null;
                }

                // Initialize the filter configuration, providing the property file directory where such
                // should be located, and flags indicating whether filter services are available.
                filterConfig = new WebLogicFilterConfig(isJreFilteringAvailable, isGlobalJreFilterConfigured, propFileDir);

                // If the services are available, create the WebLogic-specific filters.
                if (WebLogicObjectInputFilter.isJreFilteringAvailable) {
                    // If the filter mode is DISABLE, then the WebLogic specific filter is not configured.
                    if (filterConfig.getWebLogicSerialFilterMode() == WebLogicFilterConfig.FilterMode.DISABLE) {
                        jreFilterWebLogic = null;
                        isWebLogicJreFilterConfigured = false;
                    } else {

                        // Create the WebLogic-specific allow and block filters
                        String allowSerialFilter = filterConfig.getWebLogicAllowSerialFilter();
                        Object allowFilter = filterApiProxy.createFilterForString(allowSerialFilter);
                        String blockSerialFilter = filterConfig.getWebLogicBlockSerialFilter();
                        Object blockFilter = filterApiProxy.createFilterForString(blockSerialFilter);

                        WebLogicObjectInputFilterHelper.setWebLogicFilterWrapper(allowFilter, blockFilter);
                        WebLogicObjectInputFilterHelper.setWebLogicBlockListFilterWrapper(blockFilter);

                        if (filterConfig.getWebLogicSerialFilterScope() != WebLogicFilterConfig.FilterScope.WEBLOGIC && globalScopeAllowed) {
                            String allowSerialGlobalFilter = filterConfig.getWebLogicAllowSerialGlobalFilter();
                            Object allowGlobalFilter = filterApiProxy.createFilterForString(allowSerialGlobalFilter);
                            String blockSerialGlobalFilter = filterConfig.getWebLogicBlockSerialGlobalFilter();
                            Object blockGlobalFilter = filterApiProxy.createFilterForString(blockSerialGlobalFilter);

                            // Configure the global filter wrapper using the WebLogicObjectInputFilterHelper.
                            WebLogicObjectInputFilterHelper.setGlobalFilterWrapper(allowGlobalFilter, blockGlobalFilter);
                            // If both allow and block global filters are null, the global filter will be unchanged
                            if ( (allowGlobalFilter != null) || (blockGlobalFilter != null) ) {
                                filterApiProxy.setGlobalFilter(WebLogicObjectInputFilterHelper.getGlobalFilterWrapper());
                                isGlobalJreFilterConfigured = true;
                            }

                            // set the references to the filters.
                            jreFilterGlobal = WebLogicObjectInputFilterHelper.getGlobalFilterWrapper();
                            jreFilterWebLogic = WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper();
                            isWebLogicJreFilterConfigured = true;
                        } else {
                            // Set a reference to the filter wrapper. This reference is used to set individual stream filters.
                            jreFilterWebLogic = WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper();
                            isWebLogicJreFilterConfigured = true;
                        }
                        // Set the stream filter for unauthenticated streams
                        unauthenticatedSerialFilter = filterConfig.getUnauthenticatedSerialFilter();
                        jreFilterUnauthenticated = filterApiProxy.createFilterForString(unauthenticatedSerialFilter);
                    }
                } else {
                    // Otherwise, since the services are not available we use the legacy weblogic blacklist if available.
                    LEGACY_BLACKLIST = filterConfig.getLegacyBlacklist();
                }
                // Set the initialized flag when we are done configuring the WebLogic filters
                initialized = true;
            } else {
                return;
            }
        } catch (Exception e) {
            // In case an exception is thrown, set initialized to false to disable filtering
            initialized = false;
            // Keep the exception that forced this initialization to fail if no proxy was passed
            if (proxy == null) initializationException = e;
        }
    }

    public static void setRMIDeserializationMaxTimeLimit(long limit) {
        maxTimeLimit = limit;
    }

    /**
     * The following methods can be used to force the WebLogicObjectInputFilter wrappers to be updated from the
     * WebLogicFilterConfig class variables.
     * Used in cases where WebLogicFilterConfig values are dynamically changed.
     */
    public static void updateWeblogicFilterWrappers() {
        // Make sure WebLogicObjectInputFilter has been initialized first
        checkInitialized();

        if (permissionChecker != null) {
            permissionChecker.check();
        }

        String allowListSerialFilter = filterConfig.getWebLogicAllowSerialFilter();
        Object allowSerialFilter = filterApiProxy.createFilterForString(allowListSerialFilter);
        String blockListSerialFilter = filterConfig.getWebLogicBlockSerialFilter();
        Object blockSerialFilter = filterApiProxy.createFilterForString(blockListSerialFilter);

        if (WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper() != null) WebLogicObjectInputFilterHelper.updateWebLogicFilterWrapper(allowSerialFilter,
                blockSerialFilter);

        if (WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper() != null) WebLogicObjectInputFilterHelper
                .updateWebLogicBlockListFilterWrapper(blockSerialFilter);

    }

    public static void updateGlobalFilterWrappers() {
        // Make sure WebLogicObjectInputFilter has been initialized first
        checkInitialized();

        if (permissionChecker != null) {
            permissionChecker.check();
        }

        String allowListSerialGlobalFilter = filterConfig.getWebLogicAllowSerialGlobalFilter();
        Object allowGlobalFilter = filterApiProxy.createFilterForString(allowListSerialGlobalFilter);
        String blockListSerialGlobalFilter = filterConfig.getWebLogicBlockSerialGlobalFilter();
        Object blockGlobalFilter = filterApiProxy.createFilterForString(blockListSerialGlobalFilter);

        if (WebLogicObjectInputFilterHelper.getGlobalFilterWrapper() != null) WebLogicObjectInputFilterHelper.updateGlobalFilterWrapper(allowGlobalFilter,
                blockGlobalFilter);
    }

    /**
     * processSerialFilterFile() This method is a 'wrapper' method for the appropriate method in WebLogicFilterConfig.
     *
     * @param file
     */
    public static void processSerialFilterFile(String file) throws Exception {
        if (permissionChecker != null) {
            permissionChecker.check();
        }
        filterConfig.processWebLogicSerialFilterProperties(file);
    }

    /**
     * Accessor methods: These methods provide property accessor methods for the serial filter properties. Each entry
     * point corresponds to a single property.
     */
    public static String getPropFileLocation() {
        return filterConfig.getPropFileLocation();
    }

    public static String getPropFileFileName() {
        return filterConfig.getPropFileName();
    }

    public static String getSerialFilterProperty() {
        return filterConfig.getSerialFilterProperty();
    }

    public static String getSerialGlobalFilterProperty() {
        return filterConfig.getSerialGlobalFilterProperty();
    }

    public static String getSerialUnauthenticatedFilterProperty() {
        return filterConfig.getSerialUnauthenticatedFilterProperty();
    }

    public static String getSerialFilter() {
        return filterConfig.getWebLogicSerialFilter();
    }

    public static String getAllowListSerialFilter() {
        return filterConfig.getWebLogicAllowSerialFilter();
    }

    public static String getBlocklistSerialFilter() {
        return filterConfig.getWebLogicBlockSerialFilter();
    }

    public static String getSerialGlobalFilter() {
        return filterConfig.getWebLogicSerialGlobalFilter();
    }

    public static String getAllowListSerialGlobalFilter() {
        return filterConfig.getWebLogicAllowSerialGlobalFilter();
    }

    public static String getPropUnauthenticatedSerialFilter() {
        return filterConfig.getPropUnauthenticatedSerialFilter();
    }

    public static long getSerialFilterPollingInterval() {
        return filterConfig.getWebLogicSerialFilterPollingInterval();
    }

    public static int getSerialRecordingSenderInterval() {
        return filterConfig.getWebLogicSerialRecordingSenderInterval();
    }

    public static int getSerialRecordingMaxArraySize() {
        return filterConfig.getWebLogicSerialRecordingMaxArraySize();
    }

    public static String getSerialFilterPropDirs() {
        return filterConfig.getWebLogicSerialFilterPropDirs();
    }

    /**
     * Internal Helper Methods These methods are used to allow other methods to provide on-the-fly corrective initialize
     * in case the application fails to call the expected initialization process.
     */
    private static void checkInitialized() {
        if (!initialized) {
            initializeInternal(false, null);
        }
    }

    private static void reInitialize() {
        initializeInternal(false, null);
    }

    /**
     * Enables global filtering and initializes the filters, reading the property file from the given directory; no
     * property file is read if none is given.
     */
    public static void initialize(String propDir) throws FilterInitializationException {

        globalScopeAllowed = true;
        propFileDir = propDir;
        initializeInternal(false, null);
    }

    /**
     * Public entry point used to initialize the WebLogicObjectInputFilter class and all the associated JRE
     * serialization filter functionality. Application code should call initialize() to begin using the serialization
     * filter services.
     *
     * Methods are provided in the WebLogicFilterConfig class to allow dynamic editing of the weblogic filtering
     * parameters, such as the weblogic serial filter value. When editing these values, call
     * updateWeblogicFilterWrappers() or updateGlobalFilterWrappers() so that the modified values are applied.
     */
    public static void initialize() throws FilterInitializationException {
        initialize(null);
    }

    public static void setFilterPermissionChecks(PermissionChecker pChecker) throws FilterInitializationException {
        if (isKernelPermissionSet)
            throw new IllegalStateException("KernelPermission already set.");
        permissionChecker = pChecker;
        isKernelPermissionSet = true;
    }

    /**
     * The following methods are provided to allow the WebLogicObjectInputFilter class and associated JRE serialization
     * filter functionality to be used by downstream classes or code. For each stream to be filtered, these methods
     * should be called prior to using readObject on the ObjectInputStream. Application code should call initialize()
     * before using any of the set filter methods below.
     */
    public static void setWebLogicFilterForStream(final ObjectInputStream ois) {
        checkInitialized();

        if (isJreFilteringAvailable && isWebLogicJreFilterConfigured) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    long value = getMaxTimeLimitMillis();
                    if (value > 0) {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois, isAllowListEnabled()
                                ? new WebLogicObjectInputFilterWrapperPerStream(WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper(), value)
                                : new WebLogicObjectInputFilterWrapperPerStream(WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper(),
                                        value));
                    } else {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois,
                                isAllowListEnabled() ? WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper()
                                        : WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper());
                    }
                    return null;
                }
            });
        }
    }

    public static void resetMTLFilter(final ObjectInputStream ois) {
        checkInitialized();

        if (isJreFilteringAvailable && isWebLogicJreFilterConfigured) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Object obj = filterApiProxy.getFilterForStream(ois);
                    if (obj != null && obj instanceof WebLogicObjectInputFilterWrapperPerStream) {
                        WebLogicObjectInputFilterWrapperPerStream filter = (WebLogicObjectInputFilterWrapperPerStream) obj;
                        filter.replaceInnerFilter(getMaxTimeLimitMillis());
                    }

                    return null;
                }
            });
        }
    }

    /*
     * public static void setWebLogicFilterForStreamWithOnlyBlock(final ObjectInputStream ois) This method is the same as
     * setWebLogicFilterForStream, only it does not check whether the allow list is enabled but always sets the
     * block list filter on the stream.
     */
    public static void setWebLogicFilterForStreamWithOnlyBlock(final ObjectInputStream ois) {
        checkInitialized();
        setWebLogicFilterForStreamWithOnlyBlockInternal(ois);
    }

    private static void setWebLogicFilterForStreamWithOnlyBlockInternal(final ObjectInputStream ois) {
        if (isJreFilteringAvailable && isWebLogicJreFilterConfigured) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    long value = getMaxTimeLimitMillis();
                    if (value > 0) {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois,
                                new WebLogicObjectInputFilterWrapperPerStream(WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper(),
                                      value));
                    } else {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois, WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Sets the Unauthenticated serial filter to the stream
     *
     * @param ois
     */
    public static void setUnauthenticatedFilterForStream(final ObjectInputStream ois) {
        checkInitialized();
        if (isJreFilteringAvailable && (jreFilterUnauthenticated != null)) {

            // Create new filter if the property file was changed
            if (!unauthenticatedSerialFilter.equals(filterConfig.getUnauthenticatedSerialFilter())) {
                jreFilterUnauthenticated = filterApiProxy.createFilterForString(filterConfig.getUnauthenticatedSerialFilter());
            }
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    long value = getMaxTimeLimitMillis();
                    Object obj = filterApiProxy.getFilterForStream(ois);
                    if (obj != null && obj instanceof WebLogicObjectInputFilterWrapperPerStream) {
                        WebLogicObjectInputFilterWrapperPerStream filter = (WebLogicObjectInputFilterWrapperPerStream) obj;
                        filter.replaceInnerFilter(value, jreFilterUnauthenticated);
                    }
                    else if (value > 0) {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois,
                                new WebLogicObjectInputFilterWrapperPerStream(jreFilterUnauthenticated, value));
                    } else {
                        WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois, jreFilterUnauthenticated);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Clears the serial filter.
     *
     * @param ois
     */
    public static void clearObjectFilterForStream(final ObjectInputStream ois) {
        checkInitialized();
        if (isJreFilteringAvailable) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    WebLogicObjectInputFilter.filterApiProxy.setFilterForStream(ois, null);
                    return null;
                }
            });
        }
    }

    /**
     * This method is used by downstream methods to use the weblogic blacklist adapter when the JRE Serialization API is
     * unavailable.
     */
    public static void checkLegacyBlacklistIfNeeded(String className) throws InvalidClassException {
        checkInitialized();

        if (isJreFilteringAvailable) {
            return;
        }

        // Check the class against the legacy blacklist
        if (isBlacklistedLegacy(className)) {
            throw new InvalidClassException(className, "Unauthorized deserialization attempt");
        }
    }

    /**
     * This method is used by weblogic methods that check for if a given class is allowed by the serialization filters.
     */
    public static boolean isClassAllowed(Class<?> clz) {
        checkInitialized();

        if (isJreFilteringAvailable) {
            Object filter = null;
            if (isWebLogicJreFilterConfigured) {
                filter = isAllowListEnabled() ? WebLogicObjectInputFilterHelper.getWebLogicFilterWrapper() : WebLogicObjectInputFilterHelper.getWebLogicBlockListFilterWrapper();
            } else {
                filter = jreFilterGlobal;
            }
            // Let the filter API proxy evaluate the class against the selected filter
            return filterApiProxy.isClassAllowedByFilter(filter, clz);
        } else {
            // Otherwise, since the services are not available we use the legacy weblogic blacklist
            return !isBlacklistedLegacy(clz.getName());
        }
    }

    /**
     * The following entry points are provided to allow callers to retrieve the status of the filter.
     */
    public static boolean isFilterAvailable() {
        checkInitialized();
        return isJreFilteringAvailable;
    }

    public static boolean isFilterLoggingEnabled() {
        checkInitialized();
        return filterConfig.isWebLogicSerialFilterLogEnabled();
    }

    public static boolean isAllowListLogViolationAction() {
        checkInitialized();
        return filterConfig.isWebLogicAllowListLogViolationAction();
    }

    public static boolean isAllowListViolationActionChanged() {
        checkInitialized();
        return filterConfig.isWebLogicAllowListViolationActionChanged();
    }

    public static void setAllowListViolationAction(String violation) {
        checkInitialized();
        try {
            filterConfig.setWebLogicAllowListViolationAction(violation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAllowListViolationAction() {
        checkInitialized();
        return filterConfig.getWebLogicAllowListViolationAction();
    }

    public static boolean isAllowListEnabled() {
        checkInitialized();
        return filterConfig.isWebLogicAllowListEnabled();
    }

    public static boolean isAllowListRecordingEnabled() {
        checkInitialized();
        return filterConfig.isWebLogicAllowListRecordingEnabled();
    }

    public static void setAllowListRecordingEnabled(boolean enabled) {
        checkInitialized();
        try {
            filterConfig.setWebLogicAllowListRecordingEnabled(enabled);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to set allow list recording", e);
        }

    }

    /**
     * This method provides access to the filter configuration instance.
     */
    public static WebLogicFilterConfig getWebLogicFilterConfig() {
        checkInitialized();
        return filterConfig;
    }

    public static void setMessageLogger(MessageLogger mLogger) throws FilterInitializationException {
        messageLogger = mLogger;
    }

    public static void setDeniedMessage(String message) {
        checkInitialized();
        if (messageLogger != null) {
            messageLogger.logDeniedMessage(message);
        }
    }

    public static void setFilterDeserializationTimeExceeded() {
        checkInitialized();
        if (messageLogger != null) {
            messageLogger.logFilterDeserializationTimeExceeded();
        }
    }

    public static void setSerialListRecordedClasses(List<String> classes) {
        checkInitialized();
        serialListRecordedClasses.addAll(classes);
    }

    public static List<String> getSerialListRecordedClasses() {
        checkInitialized();
        serialListRecordedClasses.addAll(WebLogicObjectInputFilterWrapperHelper.copySerialArrayToList());
        return new ArrayList<String>(serialListRecordedClasses);
    }

    public static void setGlobalListRecordedClasses(List<String> classes) {
        checkInitialized();
        globalListRecordedClasses.addAll(classes);
    }

    public static List<String> getGlobalListRecordedClasses() {
        checkInitialized();
        globalListRecordedClasses.addAll(WebLogicObjectInputFilterWrapperHelper.copyGlobalArrayToList());
        return new ArrayList<String>(globalListRecordedClasses);
    }

    public static void clearRecordedLists() {
        serialListRecordedClasses.clear();
        globalListRecordedClasses.clear();
    }

    public static String getFilterMode() {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterMode().toString();
    }

    public static Set<String> getWebLogicRaSerialFilterElements(RaElementType type, Scope scope) {
        checkInitialized();

        // use specified scope to get filter
        String filter = (scope == Scope.WEBLOGIC) ? filterConfig.getWebLogicSerialFilter() : filterConfig.getWebLogicSerialGlobalFilter();
        if (filter == null)
            return new HashSet<String>();

        // for each filter element split up into limits, positive, negative
        HashSet<String> limits = new HashSet<String>();
        HashSet<String> positives = new HashSet<String>();
        HashSet<String> negatives = new HashSet<String>();

        String[] elements = filter.split(";");
        for (int i = 0; i < elements.length; i++) {
            String element = elements[i];
            // LIMITS contain '='
            if (element.contains("=")) {
                limits.add(element);
                // NEGATIVE start with '!'
            } else if (element.startsWith("!")) {
                negatives.add(element.substring(1));
                // POSITIVE are anything else
            } else {
                positives.add(element);
            }
        }

        // return requested RaElementType
        if (type.equals(RaElementType.LIMITS)) {
            return limits;
        } else if (type.equals(RaElementType.NEGATIVE)) {
            return negatives;
        } else if (type.equals(RaElementType.POSITIVE)) {
            return positives;
        }
        // should never get here
        return new HashSet<String>(); // empty set
    }

    public static ArrayList<String> getFilterBlacklistClasses(Scope scope) {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterElements(WebLogicFilterConfig.ElementType.CLASS,
                (scope == Scope.WEBLOGIC) ? WebLogicFilterConfig.FilterScope.WEBLOGIC : WebLogicFilterConfig.FilterScope.GLOBAL);
    }

    public static ArrayList<String> getFilterBlacklistPackages(Scope scope) {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterElements(WebLogicFilterConfig.ElementType.PACKAGE,
                (scope == Scope.WEBLOGIC) ? WebLogicFilterConfig.FilterScope.WEBLOGIC : WebLogicFilterConfig.FilterScope.GLOBAL);
    }

    public static ArrayList<String> getFilterLimits(Scope scope) {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterElements(WebLogicFilterConfig.ElementType.LIMIT,
                (scope == Scope.WEBLOGIC) ? WebLogicFilterConfig.FilterScope.WEBLOGIC : WebLogicFilterConfig.FilterScope.GLOBAL);
    }

    public static ArrayList<String> getFilterAllowlists(Scope scope) {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterElements(WebLogicFilterConfig.ElementType.ALLOWLIST,
                (scope == Scope.WEBLOGIC) ? WebLogicFilterConfig.FilterScope.WEBLOGIC : WebLogicFilterConfig.FilterScope.GLOBAL);
    }

    public static String getFilterScope() {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterScope().toString();
    }

    public static boolean isGlobalFilterScope() {
        checkInitialized();
        return filterConfig.getWebLogicSerialFilterScope() == WebLogicFilterConfig.FilterScope.GLOBAL;
    }

    /**
     * Private legacy blacklist helper. It is used by checkLegacyBlacklistIfNeeded and isClassAllowed when the JRE
     * Serialization Filtering API is unavailable.
     */
    private static boolean isBlacklistedLegacy(String className) {
        
        String normalizedName = normalizeClassName(className);

        // LEGACY_BLACKLIST can be null if the property initialization failed, so that must be checked.
        // Array and primitive types normalize to null, so they always pass.
        if ((LEGACY_BLACKLIST == null) || (normalizedName == null)) {
            return false;
        } else {
            if (LEGACY_BLACKLIST.contains(normalizedName)) {
                // the current className is on the blacklist
                return true;
            }
        }
        String pkgName = null;
        try {
            // Also check whether the package of the class is on the legacy blacklist
            pkgName = normalizedName.substring(0, normalizedName.lastIndexOf('.'));
        } catch (Exception e) {
            // if there is no '.' in the name, there is no package to check
            return false;
        }
        if (pkgName != null && !pkgName.isEmpty() && LEGACY_BLACKLIST.contains(pkgName)) {
            return true;
        }
        return false;
    }


    /**
     * Normalizes the className by returning null for array and primitive types,
     * otherwise returning the className.
     * @param className Name of the class to be deserialized
     * @return normalized name
     */
    static String normalizeClassName(String className) {
        String newName = (className == null) ? null : className.trim();
        if (newName == null || newName.isEmpty() || newName.startsWith("[") || PRIMITIVE_TYPES.contains(newName)) {
            newName = null;
        }
        return newName;
    }

    public static long getMaxTimeLimitMillis() {
        return Long.getLong(MAX_DESERIL_TIME_LIMIT_PROP, maxTimeLimit);
    }

}
