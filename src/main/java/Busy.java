import java.util.Vector;

/**
 * Responses that the user stopped waiting for, by leaving their wait screen; each is dropped
 * once when it comes.
 */
public final class Busy {
    private static final Vector dropped = new Vector(4);

    private Busy() {
    }

    /**
     * The user left the wait screen for this response; null names none.
     */
    public static final void show(String response) {
        if (response != null) {
            dropped.addElement(response);
        }
    }

    /**
     * True, once, for a response that the user left.
     */
    public static final boolean drop(String response) {
        // Only one entry is removed per call, so a response that was left twice is dropped twice.
        return dropped.removeElement(response);
    }
}
