/*
 * Drives the lobby's jobs end to end in the shared emulator: player search, avatar choice,
 * information text and log-off. Each test takes a lobby from Emulator.lobby, which works from
 * whatever screen the previous test left and logs in first when the login form is shown. The test
 * then plays the server peer, answering each client request with expect and send in the order the
 * client sends them. All tests share one MIDlet, one peer connection and the LocalPlayer and
 * GameState singletons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class LobbyJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        // Only the first call in the JVM starts the MIDlet and the peer socket.
        Emulator.start();
    }

    /**
     * Searches the name from the lobby and returns the search form.
     */
    private static FormScreen search(String name) throws Exception {
        // Without the reset, the field could still hold the previous search's name.
        SearchForm.reset();
        // Key 2 chooses the lobby's second option, the search.
        Emulator.lobby().keyPressed('2');
        FormScreen form = (FormScreen) Emulator.waitFor("Search player");
        Emulator.type(form, name);
        Emulator.press(form, "OK");
        // The client sends the typed name as the first field of rqPlayer.
        assertEquals(name, Emulator.expect("rqPlayer")[0]);
        return form;
    }

    @Test
    public void foundPlayerShowsTheTableAndJoinGoesThroughRoomInfo() throws Exception {
        search("carl");
        // The table name, then two name and number pairs; the test expects one menu entry per
        // pair.
        Emulator.send("rsPlayer", new String[]{"Oak", "carl", "1200", "dina", "800"});
        MenuForm table = (MenuForm) Emulator.waitFor("Table: \"Oak\"");
        assertTrue(TableState.isJoined());
        assertEquals(2, table.getSize());
        // Join asks rqRoomInfo, then rqTableFull; each must be answered before the next request
        // comes.
        Emulator.press(table, "Join");
        assertEquals("Oak", Emulator.expect("rqRoomInfo")[0]);
        // The second field, 6, is what GameState.maxPlayers holds afterwards.
        Emulator.send("rsRoomInfo", new String[]{"8", "6"});
        assertEquals("Oak", Emulator.expect("rqTableFull")[0]);
        Emulator.send("rsTableFull", new String[]{"2", "0", "", "7c7d", "2", "ann", "1", "2"});
        Emulator.waitFor(TableCanvas.class);
        assertEquals(6, GameState.getInstance().maxPlayers);
        assertEquals(2, LocalPlayer.getInstance().seat);
    }

    @Test
    public void unknownPlayerShowsNotFoundAndBackReturnsToTheSearch() throws Exception {
        FormScreen form = search("nobody");
        // An empty field list is the answer for an unknown player.
        Emulator.send("rsPlayer", new String[0]);
        FormScreen notFound = Emulator.waitForMessage();
        assertEquals("Player not found!", ((MessageItem) notFound.getItem(0)).text);
        Emulator.press(notFound, "Back");
        // Back from the message returns to the same search form, not a new one.
        assertSame(form, Emulator.waitFor("Search player"));
        Emulator.press(form, "Back");
        Emulator.waitFor("Poker Menu:");
        // Back from the search drops the form, so a new one with an empty field is built.
        assertNotSame(form, SearchForm.getSearchForm());
        assertEquals("", ((TextInput) SearchForm.getSearchForm().getItem(0)).getText());
    }

    @Test
    public void avatarChoiceIsKeptAndSentAndCancelKeepsTheOld() throws Exception {
        LocalPlayer me = LocalPlayer.getInstance();
        // Starting from head 0 and body 0 fixes the indices expected below.
        me.headIndex = 0;
        me.bodyIndex = 0;
        Emulator.lobby().keyPressed('3');
        HeadBodyCanvas canvas = (HeadBodyCanvas) Emulator.waitFor("Select avatar");
        // DOWN moves the head to 1, RIGHT switches to the body, and two DOWNs move it to 2;
        // rqChangeAvatar sends body 2, then head 1.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        Emulator.press(canvas, "Ok");
        String[] avatar = Emulator.expect("rqChangeAvatar");
        assertEquals("2", avatar[0]);
        assertEquals("1", avatar[1]);
        assertEquals(1, me.headIndex);
        Emulator.lobby().keyPressed('3');
        canvas = (HeadBodyCanvas) Emulator.waitFor("Select avatar");
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // Cancel drops the changed head, so the index kept by Ok stays 1.
        Emulator.press(canvas, "Cancel");
        Emulator.waitFor("Poker Menu:");
        assertEquals(1, me.headIndex);
    }

    @Test
    public void informationShowsTheTextAndBackReturns() throws Exception {
        // Key 4 chooses the Information option.
        Emulator.lobby().keyPressed('4');
        FormScreen info = Emulator.waitForMessage();
        assertEquals(Texts.info, ((MessageItem) info.getItem(0)).text);
        Emulator.press(info, "Back");
        Emulator.waitFor("Poker Menu:");
    }

    @Test
    public void logoffEmptiesTheStoreAndReconnectsToAFreshLogin() throws Exception {
        // One record in the store makes its emptying on log-off visible.
        RecordStore store = RecordStore.openRecordStore("data", true);
        store.addRecord(new byte[]{1}, 0, 1);
        store.closeRecordStore();
        // The old login form is kept to check that log-off builds a new one.
        FormScreen old = Emulator.loginForm();
        MenuForm lobby = Emulator.lobby();
        // Four DOWN moves reach the fifth lobby entry, log-off, which FIRE then chooses.
        for (int i = 0; i < 4; i++) {
            lobby.keyPressed(lobby.getKeyCode(Canvas.DOWN));
        }
        lobby.keyPressed(lobby.getKeyCode(Canvas.FIRE));
        Emulator.expect("rqGameOver");
        // After rqGameOver the client connects again, and that connection becomes the peer.
        Emulator.accept();
        FormScreen fresh = (FormScreen) Emulator.waitFor("Login Poker");
        assertNotSame(old, fresh);
        assertEquals("", ((TextInput) fresh.getItem(0)).getText());
        store = RecordStore.openRecordStore("data", true);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        // Logs in on the new connection so the client is not left at the login form.
        Emulator.login("ann", "1", "2");
    }
}
