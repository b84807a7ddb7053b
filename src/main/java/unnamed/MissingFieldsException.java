/*
 * Runtime exception for a message lacking required fields; it always carries a fixed text and
 * leaves fields null.
 */
package unnamed;

import com.google.protobuf.MessageLite;

import java.util.List;

public final class MissingFieldsException extends RuntimeException {

    public final List fields;

    public MissingFieldsException(MessageLite message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
        this.fields = null;
    }
}
