package weblogic.utils.io.oif;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers of the tests: property files, streams holding one object, and a MessageLogger that keeps its messages.
 */
final class FilterTestSupport {

    static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    static final MessageLogger LOGGER = new MessageLogger() {
        public void logDeniedMessage(String message) {
            MESSAGES.add(message);
        }

        public void logFilterDeserializationTimeExceeded() {
            MESSAGES.add("time limit exceeded");
        }
    };

    private FilterTestSupport() {
    }

    /**
     * Writes the lines as the file dir/name and returns its path.
     */
    static String writeFile(Path dir, String name, String... lines) throws IOException {
        return Files.write(dir.resolve(name), List.of(lines)).toString();
    }

    /**
     * Returns an unfiltered stream that holds the object.
     */
    static ObjectInputStream stream(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
