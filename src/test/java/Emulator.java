import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in headless MicroEmulator, connected to a scripted server
 * peer on a local socket, and drives it as a user would: keys, commands, screens.
 */
final class Emulator {
    private static ServerSocket server;
    private static Socket socket;
    private static DataInputStream in;
    private static DataOutputStream out;

    /**
     * The first screen that the MIDlet showed.
     */
    static Displayable firstScreen;

    private Emulator() {
    }

    /**
     * Starts the MIDlet on the first call, with Poker-Server pointing at the peer.
     */
    static synchronized void start() throws Exception {
        // The MIDlet starts once per JVM. A non-null server marks that it has started.
        if (server != null) {
            return;
        }
        // Port 0 picks a free port, bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 10 seconds, so a client that never connects fails the test rather
        // than hanging it.
        server.setSoTimeout(10000);
        File jad = File.createTempFile("poker", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // The client reads Poker-Server from this JAD to find the peer.
        writer.write("MIDlet-1: Poker, , PokerMIDlet\nPoker-Server: socket://127.0.0.1:"
                + server.getLocalPort() + "\n");
        writer.close();
        // Record stores live in memory, so each run starts with none.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "PokerMIDlet"});
        accept();
        firstScreen = waitFor("Login Poker");
    }

    /**
     * Takes the client's next connection as the peer, once the client can write to it.
     */
    static void accept() throws IOException, InterruptedException {
        socket = server.accept();
        // Waits for the client's output stream so the test never sends before the client can take
        // part.
        until(() -> NetworkClient.getInstance().output != null);
        // Reads time out after 10 seconds, so expect fails instead of blocking forever.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Reads packets until one of that name comes, and returns its fields.
     */
    static String[] expect(String name) throws IOException {
        while (true) {
            // A packet is marker byte 2, a UTF name, an unsigned count byte and that many UTF
            // fields. Bytes before the marker are skipped.
            while (in.readByte() != 2) {
            }
            String got = in.readUTF();
            String[] fields = new String[in.readUnsignedByte()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = in.readUTF();
            }
            // Packets with other names are read and dropped.
            if (got.equals(name)) {
                return fields;
            }
        }
    }

    static void send(String name, String[] fields) throws IOException {
        out.writeByte(2);
        out.writeUTF(name);
        // Only the low 8 bits are written, so more than 255 fields would wrap.
        out.writeByte(fields.length);
        for (int i = 0; i < fields.length; i++) {
            out.writeUTF(fields[i]);
        }
        out.flush();
    }

    static Displayable current() {
        return PokerMIDlet.getDisplay().getCurrent();
    }

    /**
     * Waits until the screen shown has a title starting with prefix, and returns it.
     */
    static Displayable waitFor(String prefix) throws InterruptedException {
        // 200 tries at 25 ms each give about 5 seconds.
        for (int i = 0; i < 200; i++) {
            Displayable screen = current();
            // A screen that is set but not yet shown does not count.
            if (screen != null && screen.getTitle() != null && screen.getTitle().startsWith(prefix)
                    && screen.isShown()) {
                return screen;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen \"" + prefix + "\", shown: "
                + (current() == null ? null : current().getTitle()));
    }

    /**
     * Waits until a screen of that class is shown, and returns it.
     */
    static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (type.isInstance(current()) && current().isShown()) {
                return current();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getName() + ", shown: " + current());
    }

    /**
     * Waits until the condition holds.
     */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    /**
     * Waits for a message form, as FormFactory makes them, and returns it.
     */
    static FormScreen waitForMessage() throws InterruptedException {
        until(() -> current() instanceof FormScreen && current().isShown()
                && ((FormScreen) current()).getItem(0).getClass() == MessageItem.class);
        return (FormScreen) current();
    }

    /**
     * Chooses the screen's command of that label, as the soft key would.
     */
    static void press(Displayable screen, String label) throws Exception {
        // getCommands is not public in MIDP, so it is reached by reflection. The first command
        // with a matching label is used.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        Vector commands = (Vector) method.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                // Goes straight to CommandRouter, whatever listener the screen has.
                CommandRouter.getInstance().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Presses the keys on the shown screen, one key code each.
     */
    static void keys(GaugeHolder screen, int[] keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            screen.keyPressed(keyCodes[i]);
        }
    }

    /**
     * Types the text into the focused field with multi-tap keys, each character confirmed with
     * RIGHT; lower-case letters and digits.
     */
    static void type(GaugeHolder screen, String text) throws InterruptedException {
        painted(screen);
        // The array index equals the key's digit. Keys 0 and 1 are never pressed because the loop
        // starts at 2.
        String[] keys = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        int right = screen.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (int key = 2; key < keys.length; key++) {
                // The key is pressed once per position of the character. 'b' takes two presses of
                // key 2, a digit such as '2' takes four, and a character on no key takes none but
                // is still followed by RIGHT.
                int times = keys[key].indexOf(c) + 1;
                for (int n = 0; n < times; n++) {
                    // Key codes are the ASCII digit characters.
                    screen.keyPressed('0' + key);
                }
            }
            // RIGHT confirms the character, so a following letter on the same key starts a new
            // one.
            screen.keyPressed(right);
        }
    }

    /**
     * Shows the login form, as after a start.
     */
    static FormScreen loginForm() throws InterruptedException {
        PokerMIDlet.busy = false;
        LobbyForm.reset();
        LoginFormHolder.clear();
        return (FormScreen) show(LoginFormHolder.getLoginForm(true));
    }

    /**
     * Waits until the display's thread has run everything queued so far.
     */
    static void settle() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // done.
        PokerMIDlet.getDisplay().callSerially(done::countDown);
        done.await();
    }

    /**
     * Shows the screen and waits until the display has it.
     */
    static Displayable show(Displayable screen) throws InterruptedException {
        PokerMIDlet.getDisplay().setCurrent(screen);
        until(() -> current() == screen && screen.isShown());
        return screen;
    }

    /**
     * Shows a fresh lobby, logging in first when nobody is, and waits for its first paint.
     */
    static MenuForm lobby() throws Exception {
        PokerMIDlet.busy = false;
        // A shown login form means nobody is logged in.
        if (current() == LoginFormHolder.getLoginForm(true)) {
            login("ann", "1", "2");
        } else {
            LobbyForm.reset();
            show(LobbyForm.getLobby());
        }
        MenuForm lobby = LobbyForm.getLobby();
        until(() -> current() == lobby);
        return (MenuForm) painted(lobby);
    }

    /**
     * Logs in through the login form as user, answered by the peer with the avatar.
     */
    static void login(String user, String body, String head) throws Exception {
        FormScreen form = (FormScreen) waitFor("Login Poker");
        ((TextInput) form.getItem(0)).setText(user);
        ((TextInput) form.getItem(1)).setText("secret");
        press(form, "OK");
        expect("rqLogin");
        send("rsLogin", new String[]{"1", body, head});
        waitFor("Poker Menu:");
    }

    /**
     * Chooses option index of the shown menu with its digit key.
     */
    static void choose(String title, int index) throws InterruptedException {
        // Index 0 is key '1'.
        painted((GaugeHolder) waitFor(title)).keyPressed('1' + index);
    }

    /**
     * Waits until the screen was laid out and painted once, as it is before a user can press a
     * key on it, and returns it.
     */
    static GaugeHolder painted(GaugeHolder screen) throws InterruptedException {
        // visibleItems is set by the first layout and paint.
        until(() -> screen.items.visibleItems != null);
        return screen;
    }
}
