import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends requests to the server over NetworkClient's connection.
 */
public final class NetClient {
    private static final NetClient instance = new NetClient();

    private NetClient() {
    }

    public static final NetClient getInstance() {
        return instance;
    }

    /**
     * Writes the packet: the byte 0x02, the name, the field count and the fields. With wait set
     * the answer may change the screen (PokerMIDlet.busy). A failed write shows the error form.
     */
    public final synchronized void send(String name, String[] fields, boolean wait) {
        // Null fields are sent as a count of 0.
        if (fields == null) {
            fields = new String[0];
        }
        // busy is set before writing, so an answer that comes back fast still finds it set.
        if (wait) {
            PokerMIDlet.busy = true;
        }
        DataOutputStream out = NetworkClient.getInstance().output;
        try {
            if (out == null) {
                // Having no connection takes the same error path as a failed write.
                throw new IOException();
            }
            out.writeByte(2);
            out.writeUTF(name);
            // The count is one byte, read back as unsigned, so at most 255 fields fit.
            out.writeByte(fields.length);
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i]);
            }
            out.flush();
        } catch (IOException e) {
            NetworkClient.getInstance().showError("Network communication error!");
        }
    }
}
