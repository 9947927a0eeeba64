/*
 * Walks from the lobby through the room list, a room's tables and a table's details into the table
 * view, either seated or watching, and answers each request with send. rsRooms is read in groups
 * of four fields: room id, title, seat count and a fourth number, which for r1 comes back as the
 * game's maxPlayers of 6. Every test starts from Emulator.lobby except the last, which paints a
 * TableCanvas straight into an image after setting GameState by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RoomsTest {
    /**
     * Two rooms, r1 and r3, of four fields each, so the room list has two options.
     */
    private static final String[] rooms = {"r1", "Beginners", "8", "6", "r3", "Quiet corner", "8", "4"};
    /**
     * Name and money pairs for two players, which give the details screen two items.
     */
    private static final String[] oak = {"carl", "1200", "dina", "800"};

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * From the lobby through Rooms to the room of that option.
     */
    private static MenuForm room(int option, String[] tables) throws Exception {
        Emulator.lobby().keyPressed('1');
        Emulator.expect("rqRooms");
        Emulator.send("rsRooms", rooms);
        Emulator.choose("Rooms", option);
        // The tables request must carry the id of the chosen room, not its title.
        assertEquals(RoomRegistry.getRoomName(option), Emulator.expect("rqTables")[0]);
        Emulator.send("rsTables", tables);
        // The title waited for is built from the registry's entry for that room, so it follows
        // whatever title rsRooms gave.
        return (MenuForm) Emulator.painted((GaugeHolder) Emulator.waitFor(
                "Room: \"" + RoomRegistry.getTableInfo(RoomRegistry.getRoomName(option)).title));
    }

    @Test
    public void roomListShowsEveryRoomAndBackReturnsToTheLobby() throws Exception {
        Emulator.lobby().keyPressed('1');
        Emulator.expect("rqRooms");
        Emulator.send("rsRooms", rooms);
        MenuForm list = (MenuForm) Emulator.waitFor("Rooms");
        assertEquals(2, list.getSize());
        assertEquals("8", RoomRegistry.getTableInfo("r3").seatCount);
        Emulator.press(list, "Back");
        Emulator.waitFor("Poker Menu:");
    }

    @Test
    public void roomShowsItsTablesAndAnEmptyRoomNoneWithBackToTheRooms() throws Exception {
        // Tables come as name and count pairs, so this answer gives two options, Oak and Pine.
        MenuForm room = room(0, new String[]{"Oak", "2", "Pine", "1"});
        assertEquals(2, room.getSize());
        assertEquals("Pine", RoomScreen.getTableName(1));
        // An empty answer still opens the room, with no options.
        MenuForm empty = room(1, new String[0]);
        assertEquals(0, empty.getSize());
        Emulator.press(empty, "Back");
        Emulator.waitFor("Rooms");
    }

    @Test
    public void tableDetailsListItsPlayersAndBackReturnsToTheRooms() throws Exception {
        // Info asks about the focused table, which is Oak, the first and only option.
        Emulator.press(room(0, new String[]{"Oak", "2"}), "Info");
        assertEquals("Oak", Emulator.expect("rqTableShort")[0]);
        Emulator.send("rsTableShort", oak);
        MenuForm table = (MenuForm) Emulator.waitFor("Table: \"Oak\"");
        assertEquals(2, table.getSize());
        Emulator.press(table, "Back");
        Emulator.waitFor("Rooms");
    }

    @Test
    public void joinSeatsTheUserWithHoleCardsAndFollowsTheTable() throws Exception {
        room(0, new String[]{"Oak", "2"}).keyPressed('1');
        assertEquals("Oak", Emulator.expect("rqTableFull")[0]);
        // The fields are own seat 1, round 0, no table cards and hole cards QsAd, then a seat, a
        // name and two numbers per player: carl at seat 0 and ann at seat 1.
        Emulator.send("rsTableFull", new String[]{"1", "0", "", "QsAd", "0", "carl", "0", "0", "1", "ann", "1", "2"});
        Displayable view = Emulator.waitFor(TableCanvas.class);
        GameState game = GameState.getInstance();
        // The packet has no seat count or player limit; 8 and 6 are the values r1 had in rsRooms.
        assertEquals(8, game.seatCount);
        assertEquals(6, game.maxPlayers);
        assertEquals(1, LocalPlayer.getInstance().seat);
        // The first hole card is Qs, so its rank reads 'Q'.
        assertEquals('Q', LocalPlayer.getInstance().getHoleCard(0).rank);
        assertEquals("ann", game.getPlayer(1).name);

        // A second packet for the same table: round 1, flop 8s4h2s, and only ann left, at seat 1.
        Emulator.send("rsTableFull", new String[]{"1", "1", "8s4h2s", "QsAd", "1", "ann", "1", "2"});
        // Card 2 is the third flop card, 2s, so its arrival shows the update was applied.
        Emulator.until(() -> game.getCard(2) != null);
        // carl's seat is emptied, and the same view object stays current instead of being
        // replaced.
        assertNull(game.getPlayer(0));
        assertSame(view, Emulator.current());
        Emulator.press(view, "Back");
        Emulator.waitFor("Poker Menu:");
    }

    @Test
    public void observeShowsTheTableWithoutSeatOrCards() throws Exception {
        Emulator.press(room(0, new String[]{"Pine", "1"}), "Observe");
        assertEquals("Pine", Emulator.expect("rqObserveTable")[0]);
        // Seat -1 marks an onlooker and the empty fourth field means no hole cards; round 2 and
        // four table cards follow, with fred alone at seat 5.
        Emulator.send("rsObserveTable", new String[]{"-1", "2", "8s4h2sKd", "", "5", "fred", "5", "5"});
        Emulator.waitFor(TableCanvas.class);
        assertEquals(Alive.ONLOOKER, LocalPlayer.getInstance().mode);
        assertEquals(-1, LocalPlayer.getInstance().seat);
        assertNull(LocalPlayer.getInstance().getHoleCard(0));
        assertEquals(2, GameState.getInstance().roundCount);
        assertEquals("fred", GameState.getInstance().getPlayer(5).name);
    }

    @Test
    public void viewDrawsEmptySeatsAndNoNameForARoundPastTheLast() throws Exception {
        GameState game = GameState.getInstance();
        game.reset();
        game.seatCount = 8;
        // One past the last round name, so the view has to cope with a round that has no name.
        game.roundCount = RoundNames.names.length;
        game.addPlayer(new Player("carl", 6, 5), 0);
        Image image = Image.createImage(240, 276);
        new TableCanvas().paint(image.getGraphics());
        int[] pixel = new int[1];
        // Reads one pixel 6 to the right of the centre of seat 1's circle, which is empty because
        // carl sits at seat 0; only the low 24 bits are compared, so alpha is ignored, and white
        // is expected.
        image.getRGB(pixel, 0, 1, PoseTables.circleX[1] + 6, PoseTables.circleY[1], 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}
