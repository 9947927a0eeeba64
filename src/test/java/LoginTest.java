/*
 * Drives the client's login screen and one lobby request through the Emulator helpers. Each test
 * presses keys or soft keys on a screen, reads the request the client sent with expect, answers
 * with send, and waits for the next screen by its title or class. Emulator.start runs once for the
 * whole class, so every test shares the client and singletons such as NetworkClient and
 * LocalPlayer. For that reason each test begins from Emulator.loginForm or Emulator.lobby instead
 * of assuming a fresh start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void startShowsTheLoginFormWithItsTwoInputs() {
        // firstScreen is the screen that start left up, and it is checked before any test moves
        // on; its first two items are the text inputs.
        FormScreen form = (FormScreen) Emulator.firstScreen;
        assertEquals("Login Poker", form.getTitle());
        assertEquals("User ID:", ((TextInput) form.getItem(0)).label);
        assertEquals("Password:", ((TextInput) form.getItem(1)).label);
    }

    @Test
    public void rightPasswordLeadsToTheLobbyWithTheAvatar() throws Exception {
        FormScreen form = Emulator.loginForm();
        Emulator.type(form, "ann");
        // DOWN moves the focus from the user field to the password field, so the second type fills
        // item 1.
        form.keyPressed(form.getKeyCode(Canvas.DOWN));
        Emulator.type(form, "pw9");
        Emulator.press(form, "OK");
        String[] login = Emulator.expect("rqLogin");
        assertEquals("ann", login[0]);
        assertEquals("pw9", login[1]);
        // The request packet carried the real "pw9", while the form shows the password as "***".
        assertEquals("***", ((TextInput) form.getItem(1)).text);
        // The first field, "1", marks success; the next two come back as the avatar's body and
        // head indexes, 3 and 4, checked below.
        Emulator.send("rsLogin", new String[]{"1", "3", "4"});
        assertEquals("Poker Menu: ann", Emulator.waitFor("Poker Menu:").getTitle());
        assertEquals(3, LocalPlayer.getInstance().bodyIndex);
        assertEquals(4, LocalPlayer.getInstance().headIndex);
    }

    @Test
    public void eachWrongLoginAddsOneRedLine() throws Exception {
        FormScreen form = Emulator.loginForm();
        // Counted before the loop, so that pass i can wait for exactly i more items than the form
        // started with.
        int items = form.items.getItemCount();
        for (int i = 1; i <= 2; i++) {
            Emulator.press(form, "OK");
            Emulator.expect("rqLogin");
            Emulator.send("rsLogin", new String[]{"0"});
            assertSame(form, Emulator.waitFor("Login Poker"));
            // Polled because the red line can be added after the same form is already current
            // again.
            while (form.items.getItemCount() < items + i) {
                Thread.sleep(20);
            }
            // The message sits at index 2, right after the two inputs, and the same text is read
            // on both passes.
            assertEquals("User ID or password incorrect! Try more...",
                    ((MessageItem) form.getItem(2)).text);
        }
    }

    @Test
    public void badPacketIsSkippedAndTheNextOneRead() throws Exception {
        FormScreen form = Emulator.loginForm();
        Emulator.press(form, "OK");
        Emulator.expect("rqLogin");
        // rsLogin with two fields, then one of an unknown name, then the right answer.
        Emulator.send("rsLogin", new String[]{"1", "3"});
        Emulator.send("rsNothing", new String[0]);
        Emulator.send("rsLogin", new String[]{"1", "0", "0"});
        // Reaching the lobby shows the reader went past both unusable packets and read the third.
        Emulator.waitFor("Poker Menu:");
    }

    @Test
    public void answerDuringASlowSendComesAfterTheWaitScreen() throws Exception {
        FormScreen form = Emulator.loginForm();
        // The real stream is kept so the wrapper can forward every byte to it and so it can be put
        // back afterwards.
        final DataOutputStream out = NetworkClient.getInstance().output;
        // The server answers before the send returns, as a soft key's command can be that slow.
        NetworkClient.getInstance().output = new DataOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                out.write(b);
            }

            public void flush() throws IOException {
                out.flush();
                // At flush the request is complete, so it can be checked here; the answer is then
                // sent and given 300 ms to arrive while the press is still inside its send.
                Emulator.expect("rqLogin");
                Emulator.send("rsLogin", new String[]{"1", "0", "0"});
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        });
        try {
            Emulator.press(form, "OK");
        } finally {
            NetworkClient.getInstance().output = out;
        }
        Emulator.settle();
        Emulator.waitFor("Poker Menu:");
    }

    @Test
    public void formShownAgainBeforeItsWaitScreenStillCommitsALetterAfterAPause() throws Exception {
        FormScreen form = Emulator.loginForm();
        // The runnable passed to callSerially blocks on this latch, holding the display's serial
        // queue, so both setCurrent calls below are made before either takes effect.
        CountDownLatch held = new CountDownLatch(1);
        PokerMIDlet.getDisplay().callSerially(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Exit", null, null));
        PokerMIDlet.getDisplay().setCurrent(form);
        held.countDown();
        // Releasing the latch lets the queued changes run; the form must end up current even
        // though the wait screen was requested first.
        Emulator.until(() -> Emulator.current() == form);
        Emulator.settle();
        // One press of 2 should end as "a" once a pause commits it, and until polls for exactly
        // that.
        form.keyPressed('2');
        Emulator.until(() -> "a".equals(((TextInput) form.getItem(0)).getText()));
    }

    @Test
    public void lateAnswerLeftOnItsWaitScreenIsDropped() throws Exception {
        MenuForm lobby = Emulator.lobby();
        // Key 1 in the lobby asks for the rooms, and Back on the wait screen abandons that request
        // before any answer arrives.
        lobby.keyPressed('1');
        Emulator.expect("rqRooms");
        GaugeHolder wait = (GaugeHolder) Emulator.waitFor(FormScreen.class);
        Emulator.press(wait, "Back");
        assertSame(lobby, Emulator.waitFor("Poker Menu:"));
        lobby.keyPressed('1');
        Emulator.expect("rqRooms");
        // This first answer belongs to the abandoned request and must be dropped; only the second
        // fills the room list, so room 0 is "r1".
        Emulator.send("rsRooms", new String[]{"old", "Old room", "8", "6"});
        Emulator.send("rsRooms", new String[]{"r1", "Beginners", "8", "6"});
        Emulator.waitFor("Rooms");
        assertEquals("r1", RoomRegistry.getRoomName(0));
        // busy must be clear once the answer is handled.
        assertTrue(!PokerMIDlet.busy);
    }
}
