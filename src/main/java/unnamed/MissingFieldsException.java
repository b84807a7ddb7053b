package unnamed;

import java.util.List;

public final class MissingFieldsException extends RuntimeException {

    public final List fields;

    /**
     * The lite runtime cannot name the missing fields, so fields stays null.
     */
    public MissingFieldsException(LiteMessage message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
        this.fields = null;
    }
}
