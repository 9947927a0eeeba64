import java.io.IOException;

/**
 * A packet that cannot be read: an unknown name, or fields that do not fit it.
 */
public final class ProtocolException extends IOException {
    public ProtocolException(String message) {
        // The message is the packet's name, or the text that could not be read.
        super(message);
    }
}
