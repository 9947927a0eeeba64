import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Reads the server's packets and acts on them. The data of an answer is stored at once; the
 * screen it leads to is shown on the display's thread, after the command that asked for it, and
 * only while PokerMIDlet.busy is set.
 */
public final class PacketParser implements Runnable {
    /**
     * The screen to show, or null to go on from rsRoomInfo to the table.
     */
    private final Displayable screen;

    private PacketParser(Displayable screen) {
        this.screen = screen;
    }

    /**
     * Reads one packet after its start byte and acts on it. A packet that cannot be read throws
     * ProtocolException once it is read to its end, so the next packet can still be read.
     */
    public static final void parse(DataInputStream in) throws IOException {
        String name;
        String[] fields;
        try {
            name = in.readUTF();
            // The field count is one unsigned byte, from 0 to 255.
            fields = new String[in.readUnsignedByte()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = in.readUTF();
            }
        } catch (UTFDataFormatException e) {
            // A malformed string is reported as a protocol error rather than a bare UTF failure.
            throw new ProtocolException("Malformed text");
        }
        try {
            apply(name, fields);
        } catch (NumberFormatException e) {
            // A field that should be a number is reported by the packet's name.
            throw new ProtocolException(name);
        }
    }

    private static void apply(String name, String[] fields) throws ProtocolException {
        // A response that the user stopped waiting for is thrown away whole, its data included.
        if (Busy.drop(name)) {
            return;
        }
        if (name.equals("rsLogin")) {
            // There is either one field, which means failure, or three: "1", then body and head.
            expect(name, fields, 1, 2);
            if (fields.length == 3 && fields[0].equals("1")) {
                LocalPlayer.getInstance().bodyIndex = Integer.parseInt(fields[1]);
                LocalPlayer.getInstance().headIndex = Integer.parseInt(fields[2]);
                show(LobbyForm.getLobby());
            } else {
                show(LoginFormHolder.getLoginForm(false));
            }
        } else if (name.equals("rsRooms")) {
            // The fields come in fours per room, and none gives an empty list.
            expect(name, fields, 0, 4);
            RoomRegistry.setRooms(fields);
            show(RoomRegistry.getRoomList());
        } else if (name.equals("rsTables")) {
            expect(name, fields, 0, 2);
            // Each table has a name and a player count, so 6 fields give 3 tables.
            Vector tables = new Vector(fields.length / 2);
            for (int i = 0; i < fields.length; i += 2) {
                tables.addElement(new PlayerInfo(fields[i], fields[i + 1]));
            }
            RoomScreen.showRoom(tables);
            show(RoomScreen.getRoomMenu());
        } else if (name.equals("rsTableShort")) {
            expect(name, fields, 0, 2);
            // All of the fields are key/value pairs.
            TableState.createTableForm(pairs(fields, 0));
            show(TableState.getTable());
        } else if (name.equals("rsPlayer")) {
            if (fields.length == 0) {
                show(FormFactory.createMessageForm("Player not found!", "Back", SearchForm.getSearchForm()));
                return;
            }
            // The table name comes first, then key/value pairs.
            expect(name, fields, 1, 2);
            TableState.setTableName(fields[0]);
            TableState.setJoined(true);
            TableState.createTableForm(pairs(fields, 1));
            show(TableState.getTable());
        } else if (name.equals("rsRoomInfo")) {
            exactly(name, fields, 2);
            GameState.getInstance().seatCount = Integer.parseInt(fields[0]);
            GameState.getInstance().maxPlayers = Integer.parseInt(fields[1]);
            // With a null screen, run asks for the table itself, and still only while busy is set.
            PokerMIDlet.getDisplay().callSerially(new PacketParser(null));
        } else if (name.equals("rsTableFull") || name.equals("rsObserveTable")) {
            expect(name, fields, 4, 4);
            applyTable(fields);
            Displayable current = PokerMIDlet.getDisplay().getCurrent();
            // A table already on screen is only repainted; a new canvas comes only as an answer
            // that the user waits for.
            if (current instanceof TableCanvas) {
                ((TableCanvas) current).repaint();
            } else if (PokerMIDlet.busy) {
                show(new TableCanvas());
            }
        } else if (name.equals("rsMessage")) {
            exactly(name, fields, 2);
            // The message is queued whatever is on screen, and only a shown table repaints.
            MessageQueue.getInstance().enqueue(new Tag(fields[1], Integer.parseInt(fields[0])));
            Displayable current = PokerMIDlet.getDisplay().getCurrent();
            if (current instanceof TableCanvas) {
                ((TableCanvas) current).repaint();
            }
        } else {
            throw new ProtocolException(name);
        }
    }

    /**
     * Throws ProtocolException unless there are the first fields, then whole groups of fields.
     */
    private static void expect(String name, String[] fields, int first, int group)
            throws ProtocolException {
        // With first 4 and group 4, counts of 4, 8 and 12 fields pass, and 6 fails.
        if (fields.length < first || (fields.length - first) % group != 0) {
            throw new ProtocolException(name);
        }
    }

    private static void exactly(String name, String[] fields, int count) throws ProtocolException {
        if (fields.length != count) {
            throw new ProtocolException(name);
        }
    }

    private static Vector pairs(String[] fields, int start) {
        Vector pairs = new Vector(fields.length / 2);
        // This needs an even count of fields after start, which the callers' expect checks ensure.
        for (int i = start; i < fields.length; i += 2) {
            KeyValue pair = new KeyValue();
            pair.key = fields[i];
            pair.value = fields[i + 1];
            pairs.addElement(pair);
        }
        return pairs;
    }

    /**
     * Fields: local seat, round, table cards, hole cards, then seat, name, body and head of each
     * seated player. Everything is read before GameState changes.
     */
    private static void applyTable(String[] fields) throws ProtocolException {
        int localSeat = Integer.parseInt(fields[0]);
        int round = Integer.parseInt(fields[1]);
        Card[] tableCards = cards(fields[2]);
        Card[] holeCards = cards(fields[3]);
        // 12 fields give 2 players, at fields 4-7 and 8-11.
        int count = (fields.length - 4) / 4;
        int[] seats = new int[count];
        Player[] players = new Player[count];
        for (int i = 0; i < count; i++) {
            int at = 4 + 4 * i;
            seats[i] = Integer.parseInt(fields[at]);
            players[i] = new Player(fields[at + 1], Integer.parseInt(fields[at + 2]),
                    Integer.parseInt(fields[at + 3]));
        }
        GameState game = GameState.getInstance();
        // The old table is cleared before the new one is filled in.
        game.reset();
        game.roundCount = round;
        for (int i = 0; i < tableCards.length; i++) {
            game.addCard(tableCards[i]);
        }
        for (int i = 0; i < count; i++) {
            game.addPlayer(players[i], seats[i]);
        }
        LocalPlayer me = LocalPlayer.getInstance();
        me.seat = localSeat;
        // Anything but exactly two hole cards clears them.
        if (holeCards.length == 2) {
            me.setHoleCards(holeCards[0], holeCards[1]);
        } else {
            me.clearHoleCards();
        }
    }

    /**
     * Cards written one after another as 2-character codes, such as "AhTd".
     */
    private static Card[] cards(String codes) throws ProtocolException {
        // Empty text gives no cards, and text of odd length cannot be split into codes.
        if (codes.length() % 2 != 0) {
            throw new ProtocolException(codes);
        }
        Card[] cards = new Card[codes.length() / 2];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new Card(codes.substring(2 * i, 2 * i + 2));
        }
        return cards;
    }

    private static void show(Displayable screen) {
        // Showing is deferred to the display thread, where run decides whether the answer still
        // applies.
        PokerMIDlet.getDisplay().callSerially(new PacketParser(screen));
    }

    /**
     * Runs under the command router's lock, after the command that sent the request has returned.
     */
    public final void run() {
        synchronized (CommandRouter.getInstance()) {
            // busy is checked under the lock, so an answer after the user left, or after an error
            // form, does nothing.
            if (PokerMIDlet.busy) {
                showOrAsk();
            }
        }
    }

    private void showOrAsk() {
        if (screen != null) {
            // busy is cleared before switching, so a second answer for the same wait is ignored.
            PokerMIDlet.busy = false;
            PokerMIDlet.getDisplay().setCurrent(screen);
            return;
        }
        // rsRoomInfo came for a table found by search: ask for it as the user chose.
        String table = GameState.getInstance().tableName;
        String request = "rqObserveTable";
        // Any mode but ACTIVE, including 0, observes the table.
        if (LocalPlayer.getInstance().mode == Alive.ACTIVE) {
            request = "rqTableFull";
        }
        NetClient.getInstance().send(request, new String[]{table}, true);
        // The wait screen names the answer it waits for: rqTableFull waits for rsTableFull.
        PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(),
                "rs" + request.substring(2)));
    }
}
