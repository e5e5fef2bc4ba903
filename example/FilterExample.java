import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import weblogic.utils.io.oif.MessageLogger;
import weblogic.utils.io.oif.WebLogicObjectInputFilter;

/**
 * Initializes the serialization filters from the serialfilter.properties in DIR, then tells for each CLASS whether the
 * filters allow it and, where the class is Serializable with a public no-arg constructor, reads an instance back
 * through a filtered stream.
 *
 * mvn -B -q package -DskipTests && java -cp target/classes example/FilterExample.java DIR CLASS...
 */
public class FilterExample {

    public static void main(String[] args) throws Exception {
        WebLogicObjectInputFilter.setMessageLogger(new MessageLogger() {
            public void logDeniedMessage(String message) {
                System.out.println("logger: " + message);
            }

            public void logFilterDeserializationTimeExceeded() {
                System.out.println("logger: deserialization time limit exceeded");
            }
        });
        WebLogicObjectInputFilter.initialize(args[0]);
        System.out.println("mode: " + WebLogicObjectInputFilter.getFilterMode() + ", scope: "
            + WebLogicObjectInputFilter.getFilterScope());
        System.out.println("filter: " + WebLogicObjectInputFilter.getSerialFilter());

        for (int i = 1; i < args.length; i++) {
            Class<?> clz;
            try {
                clz = Class.forName(args[i]);
            } catch (ClassNotFoundException e) {
                System.out.println(args[i] + ": error: no such class");
                continue;
            }
            String result = WebLogicObjectInputFilter.isClassAllowed(clz) ? "allowed" : "not allowed";
            if (Serializable.class.isAssignableFrom(clz)) {
                result += ", " + readBack(clz);
            }
            System.out.println(args[i] + ": " + result);
        }
    }

    /**
     * Writes an instance of the class to bytes and reads it back through a stream filtered by the WebLogic filter.
     */
    private static String readBack(Class<?> clz) throws ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(clz.getConstructor().newInstance());
        } catch (ReflectiveOperationException | IOException e) {
            return "not written (" + e.getClass().getSimpleName() + ")";
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            WebLogicObjectInputFilter.setWebLogicFilterForStream(in);
            in.readObject();
            return "read";
        } catch (InvalidClassException e) {
            return e.getMessage();
        } catch (IOException e) {
            return "not read (" + e.getClass().getSimpleName() + ")";
        }
    }
}
