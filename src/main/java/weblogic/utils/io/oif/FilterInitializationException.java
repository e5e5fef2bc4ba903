package weblogic.utils.io.oif;

/**
 * Thrown when a call finds that an earlier initialization of the serialization filters failed.
 */
public class FilterInitializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FilterInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
