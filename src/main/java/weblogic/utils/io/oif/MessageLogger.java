package weblogic.utils.io.oif;

/**
 * Receives the messages of the serialization filters. It is handed in by the caller of
 * WebLogicObjectInputFilter.setMessageLogger().
 */
public interface MessageLogger {

    /**
     * Logs a message telling that a class was denied, or violated the allow list.
     */
    void logDeniedMessage(String message);

    /**
     * Logs that a stream exceeded the deserialization time limit.
     */
    void logFilterDeserializationTimeExceeded();
}
