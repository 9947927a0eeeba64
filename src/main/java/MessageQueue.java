import java.util.Vector;

/**
 * First-in first-out queue of messages. The queue itself does no
 * synchronization.
 */
public final class MessageQueue {

    /**
     * The instance is created eagerly, so this never returns null.
     */
    public static final MessageQueue getInstance() {
        return instance;
    }

    private MessageQueue() {
        // Singleton constructor
    }

    public final void enqueue(Tag message) {
        items.addElement(message);
    }

    /**
     * Returns null when the queue is empty. Callers on different threads must synchronize outside,
     * because the check and the removal are not atomic.
     */
    public final Tag dequeue() {
        Tag message = null;
        if (items.size() > 0) {
            message = (Tag) items.elementAt(0);
            items.removeElementAt(0);
        }
        return message;
    }

    public final boolean hasMessages() {
        if (items.size() > 0) return true;
        return false;
    }

    /**
     * Instance of MessageQueue to be used in static way.
     */
    private static MessageQueue instance = new MessageQueue();

    /**
     * Items that hold events.
     */
    private Vector items = new Vector(10);
}
