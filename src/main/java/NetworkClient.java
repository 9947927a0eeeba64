import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server; NetworkReader reads it, NetClient writes to it.
 */
public final class NetworkClient {
    private static NetworkClient instance = null;

    /**
     * The server's address, from the JAD property Poker-Server.
     */
    private String url = null;
    private StreamConnection connection = null;
    private NetworkReader reader = null;

    /**
     * Output of the open connection, or null while there is none.
     */
    DataOutputStream output = null;

    private NetworkClient() {
    }

    public static final NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Connects to url and starts reading; shows the error form when that fails.
     */
    public final synchronized void open(String url) {
        // The address is stored before connecting, so restart retries the same address even after
        // a failure.
        this.url = url;
        try {
            connection = (StreamConnection) Connector.open(url);
            output = connection.openDataOutputStream();
            reader = new NetworkReader(connection.openInputStream(), this);
        } catch (Exception e) {
            close();
            showError("Network communication error!");
        }
    }

    public final synchronized void close() {
        if (reader != null) {
            // The reader is stopped before the streams are closed.
            reader.stop();
            reader = null;
        }
        try {
            if (output != null) {
                output.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignore) {
        }
        // These are cleared even when closing failed, so NetClient's next send takes its error
        // path.
        output = null;
        connection = null;
    }

    /**
     * Connects again and shows a fresh login form.
     */
    public final void restart() {
        LoginFormHolder.clear();
        // The login form is set before connecting, so an error from open replaces it.
        PokerMIDlet.getDisplay().setCurrent(LoginFormHolder.getLoginForm(true));
        open(url);
    }

    /**
     * Shows the message on a form whose only command quits, after the command that is being
     * handled, so that its wait screen does not cover the message.
     */
    public final void showError(String message) {
        final FormScreen form = FormFactory.createMessageForm(message, "Exit", null);
        // callSerially runs after the current event returns. The router lock matches
        // PacketParser.run, and clearing busy keeps later answers from covering the form.
        PokerMIDlet.getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (CommandRouter.getInstance()) {
                    PokerMIDlet.busy = false;
                    PokerMIDlet.getDisplay().setCurrent(form);
                }
            }
        });
    }
}
