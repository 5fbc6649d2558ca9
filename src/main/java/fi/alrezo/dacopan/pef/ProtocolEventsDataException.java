package fi.alrezo.dacopan.pef;

/**
 * Thrown when there's something wrong with the PEF's data.
 */
public class ProtocolEventsDataException extends RuntimeException {

    /**
     * Unchecked, so code that calls a reader need not declare or catch it.
     */
    public ProtocolEventsDataException(String message) {
        super(message);
    }

    public ProtocolEventsDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
