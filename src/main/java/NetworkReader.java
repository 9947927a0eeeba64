import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles network socket input in separate thread. Works with
 * packet parser to serve incoming packets asynchronously.
 */
public final class NetworkReader implements Runnable {
    /**
     * Reference to guard the thread as running
     */
    private volatile Thread thread;

    /**
     * Reference to input stream gathered from socket.
     */
    private DataInputStream input;

    /**
     * Reference to network client which is told about read errors.
     */
    private NetworkClient handler;

    /**
     * @param in                   input stream of network connection
     * @param networkEventsHandler where to report errors
     */
    public NetworkReader(InputStream in, NetworkClient networkEventsHandler) {
        handler = networkEventsHandler;

        // Reading starts in the constructor, so handler must be assigned before this call.
        start(in);
    }

    /**
     * Stops the network reading thread.
     */
    public final synchronized void stop() {
        // Nulling the field ends the run loop at its next check, because the loop only continues
        // while this field still holds the running thread.
        thread = null;
    }

    /**
     * Starts reading thread.
     *
     * @param in input stream of network connection
     */
    public final synchronized void start(InputStream in) {
        input = new DataInputStream(in);
        // A new thread replaces the old one; the old loop sees that the field has changed and
        // exits.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Waits for socket data. When readable, passes such event to
     * reader. This is asynchronous read.
     */
    public final void run() {
        Thread runningThread = Thread.currentThread();

        while (thread == runningThread) {
            try {
                // Polling available() keeps the loop from blocking, so stop() takes effect without
                // data arriving. The yield stops the loop from starving other threads.
                if (input.available() > 0) {
                    // Read loop is synchronized on this instance.
                    readPackets();
                }
            } catch (IOException ioe) {
                // Silently ignore exception here
            }

            Thread.yield();
        }
    }

    /**
     * Issue read loop.
     */
    private synchronized void readPackets() {
        try {
            while (input.available() > 0) {
                // Bytes before the start marker 0x02 are skipped; only then is a packet parsed.
                if (input.readByte() == '\2') {
                    PacketParser.parse(input);
                }
            }
        } catch (ProtocolException pe) {
            // A protocol error drops the rest of this read; the next poll starts over at the next
            // marker.
            return;
        } catch (IOException ioe) {
            try {
                // On an I/O error the stream is closed, the thread stops and the client is told.
                input.close();
            } catch (IOException ignore) {
                // It's closed already
            }
            stop();

            handler.showError("Network communication error!");
        }
    }

}
