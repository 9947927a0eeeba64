/*
 * Plain stand-in for the poker game server, which is a host program and not part of this project; it lets the client's jobs run on this machine.
 *
 * Run with: java stubs/PokerServer.java [port]   (default port 5555, binds 127.0.0.1 only)
 */

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * A small poker game server for local testing. It keeps users, rooms and tables in memory,
 * answers the client's requests and moves each watched table one round every four seconds.
 * All shared state is guarded by the lock of the server object; packets are written outside it.
 */
public final class PokerServer {

    private static final int DEFAULT_PORT = 5555;
    private static final int START_MONEY = 1000;
    private static final long TICK_SECONDS = 4;
    private static final String RANKS = "23456789TJQKA";
    private static final String SUITS = "cdhs";
    private static final String[] ROUND_TEXT = {"New hand", "Flop", "Turn", "River"};

    /** A known user. */
    private static final class User {
        final String name;
        final String password;
        int body;
        int head;

        User(final String name, final String password, final int body, final int head) {
            this.name = name;
            this.password = password;
            this.body = body;
            this.head = head;
        }
    }

    /** A room: a title, a seat count and how many players its tables take. */
    private static final class Room {
        final String id;
        final String title;
        final int seatCount;
        final int maxPlayers;
        final List<Table> tables = new ArrayList<>();

        Room(final String id, final String title, final int seatCount, final int maxPlayers) {
            this.id = id;
            this.title = title;
            this.seatCount = seatCount;
            this.maxPlayers = maxPlayers;
        }
    }

    /** Someone in a seat: a bot (client is null) or a connected user. */
    private static final class Player {
        final String name;
        final int money;
        final Client client;
        String hole = "";

        Player(final String name, final int money, final Client client) {
            this.name = name;
            this.money = money;
            this.client = client;
        }
    }

    /** A table with its seats, its current hand and its watchers. */
    private static final class Table {
        final String name;
        final Room room;
        final Player[] seats;
        final List<String> deck = new ArrayList<>();
        final StringBuilder tableCards = new StringBuilder();
        final Set<Client> watchers = new LinkedHashSet<>();
        int round;

        Table(final String name, final Room room) {
            this.name = name;
            this.room = room;
            this.seats = new Player[room.seatCount];
        }

        int seated() {
            return (int) Arrays.stream(seats).filter(Objects::nonNull).count();
        }
    }

    /** One connection. */
    private static final class Client {
        final Socket socket;
        final DataOutputStream out;
        User user;
        Table watching;

        Client(final Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Writes one packet; on failure closes the socket so the reader ends. */
        void send(final String name, final String... fields) {
            synchronized (out) {
                try {
                    out.writeByte(0x02);
                    out.writeUTF(name);
                    out.writeByte(fields.length);
                    for (final String f : fields) {
                        out.writeUTF(f);
                    }
                    out.flush();
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            }
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Random random = new Random();

    private PokerServer() {
        addUser("ann", "ann1", 1, 2);
        addUser("bob", "bob1", 0, 0);
        addUser("eve", "eve1", 3, 4);
        addUser("guest", "guest", 2, 1);
        final Room r1 = addRoom("r1", "Beginners", 8, 6);
        final Room r2 = addRoom("r2", "High rollers", 8, 8);
        addRoom("r3", "Quiet corner", 8, 4);
        final Table oak = addTable(r1, "Oak");
        oak.seats[0] = new Player("carl", 1200, null);
        oak.seats[3] = new Player("dina", 800, null);
        final Table pine = addTable(r1, "Pine");
        pine.seats[5] = new Player("fred", 300, null);
        final Table gold = addTable(r2, "Gold");
        gold.seats[1] = new Player("gina", 5000, null);
        gold.seats[4] = new Player("hank", 7000, null);
        gold.seats[6] = new Player("ivan", 2500, null);
        for (final Table t : tables.values()) {
            newHand(t);
        }
    }

    private void addUser(final String name, final String password, final int body, final int head) {
        users.put(name, new User(name, password, body, head));
    }

    private Room addRoom(final String id, final String title, final int seatCount, final int maxPlayers) {
        final Room room = new Room(id, title, seatCount, maxPlayers);
        rooms.put(id, room);
        return room;
    }

    private Table addTable(final Room room, final String name) {
        final Table table = new Table(name, room);
        room.tables.add(table);
        tables.put(name, table);
        return table;
    }

    /**
     * Starts the server.
     *
     * @param args optional port number (default 5555)
     * @throws IOException if the port cannot be bound
     */
    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final PokerServer server = new PokerServer();
        final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(server::tick, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
        System.out.println("PokerServer listening on 127.0.0.1:" + port);
        while (true) {
            final Socket socket = listener.accept();
            new Thread(() -> server.serve(socket)).start();
        }
    }

    /** Reads packets from one connection until it closes, then frees its seat. */
    private void serve(final Socket socket) {
        Client client = null;
        try {
            client = new Client(socket);
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                skipToStart(in);
                final String name = in.readUTF();
                final String[] fields = new String[in.readUnsignedByte()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = in.readUTF();
                }
                sendAll(handle(client, name, fields));
            }
        } catch (IOException e) {
            // connection closed or failed
        } finally {
            if (client != null) {
                synchronized (this) {
                    leave(client);
                }
            }
            closeQuietly(socket);
        }
    }

    private static void skipToStart(final InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != 0x02) {
            if (b < 0) {
                throw new EOFException();
            }
        }
    }

    /** Answers one request; returns the packets to write. */
    private synchronized List<Runnable> handle(final Client c, final String name, final String[] f) {
        final List<Runnable> out = new ArrayList<>();
        switch (name) {
            case "rqLogin": {
                final User u = users.get(field(f, 0));
                if (u != null && !u.name.isEmpty() && u.password.equals(field(f, 1))) {
                    c.user = u;
                    out.add(send(c, "rsLogin", "1", String.valueOf(u.body), String.valueOf(u.head)));
                } else {
                    out.add(send(c, "rsLogin", "0"));
                }
                break;
            }
            case "rqRooms": {
                final List<String> r = new ArrayList<>();
                for (final Room room : rooms.values()) {
                    r.add(room.id);
                    r.add(room.title);
                    r.add(String.valueOf(room.seatCount));
                    r.add(String.valueOf(room.maxPlayers));
                }
                out.add(send(c, "rsRooms", r.toArray(new String[0])));
                break;
            }
            case "rqTables": {
                final List<String> r = new ArrayList<>();
                final Room room = rooms.get(field(f, 0));
                if (room != null) {
                    for (final Table t : room.tables) {
                        r.add(t.name);
                        r.add(String.valueOf(t.seated()));
                    }
                }
                out.add(send(c, "rsTables", r.toArray(new String[0])));
                break;
            }
            case "rqTableShort": {
                final Table t = tables.get(field(f, 0));
                out.add(send(c, "rsTableShort", t == null ? new String[0] : playerList(t, false)));
                break;
            }
            case "rqPlayer": {
                final Table t = tableOf(field(f, 0));
                out.add(send(c, "rsPlayer", t == null ? new String[0] : playerList(t, true)));
                break;
            }
            case "rqRoomInfo": {
                final Table t = tables.get(field(f, 0));
                out.add(t == null ? send(c, "rsRoomInfo") : send(c, "rsRoomInfo",
                        String.valueOf(t.room.seatCount), String.valueOf(t.room.maxPlayers)));
                break;
            }
            case "rqTableFull":
                join(c, tables.get(field(f, 0)), true, out);
                break;
            case "rqObserveTable":
                join(c, tables.get(field(f, 0)), false, out);
                break;
            case "rqChangeAvatar":
                try {
                    final int body = Integer.parseInt(field(f, 0));
                    final int head = Integer.parseInt(field(f, 1));
                    if (c.user != null && body >= 0 && body <= 6 && head >= 0 && head <= 5) {
                        c.user.body = body;
                        c.user.head = head;
                    }
                } catch (NumberFormatException e) {
                    // ignore a bad avatar
                }
                break;
            case "rqGameOver":
                leave(c);
                break;
            default:
                break;
        }
        return out;
    }

    /** Makes the connection a watcher of the table, seating its user when asked and possible. */
    private void join(final Client c, final Table t, final boolean sit, final List<Runnable> out) {
        if (t == null) {
            // An unknown table is answered as an empty one, so the client's wait ends.
            out.add(send(c, sit ? "rsTableFull" : "rsObserveTable", "-1", "0", "", ""));
            return;
        }
        if (c.watching != t || !sit) {
            leave(c);
        }
        int seat = seatOf(t, c);
        if (sit && seat < 0 && c.user != null && t.seated() < t.room.maxPlayers) {
            for (int i = 0; i < t.seats.length && seat < 0; i++) {
                if (t.seats[i] == null) {
                    seat = i;
                    t.seats[i] = new Player(c.user.name, START_MONEY, c);
                    final int stillNeeded = 5 - t.tableCards.length() / 2;
                    if (t.deck.size() >= 2 + stillNeeded) {
                        t.seats[i].hole = draw(t) + draw(t);
                    }
                }
            }
        }
        t.watchers.add(c);
        c.watching = t;
        out.add(tableFor(t, c));
        if (sit) {
            final String who = c.user == null ? "?" : c.user.name;
            for (final Client w : t.watchers) {
                out.add(send(w, "rsMessage", String.valueOf(seat), who + " joins"));
            }
        }
    }

    /** Frees the connection's seats and stops it watching. */
    private void leave(final Client c) {
        for (final Table t : tables.values()) {
            for (int i = 0; i < t.seats.length; i++) {
                if (t.seats[i] != null && t.seats[i].client == c) {
                    t.seats[i] = null;
                }
            }
            t.watchers.remove(c);
        }
        c.watching = null;
    }

    /** Moves every watched table one round on and tells its watchers. */
    private void tick() {
        final List<Runnable> out = new ArrayList<>();
        synchronized (this) {
            for (final Table t : tables.values()) {
                if (t.watchers.isEmpty()) {
                    continue;
                }
                if (t.round == 3) {
                    newHand(t);
                } else {
                    t.round++;
                    final int cards = t.round == 1 ? 3 : 1;
                    for (int i = 0; i < cards; i++) {
                        t.tableCards.append(draw(t));
                    }
                }
                for (final Client w : t.watchers) {
                    out.add(tableFor(t, w));
                    out.add(send(w, "rsMessage", "-1", ROUND_TEXT[t.round]));
                }
            }
        }
        sendAll(out);
    }

    /** Reshuffles the deck and deals two cards to every seated player. */
    private void newHand(final Table t) {
        t.deck.clear();
        for (int s = 0; s < SUITS.length(); s++) {
            for (int r = 0; r < RANKS.length(); r++) {
                t.deck.add("" + RANKS.charAt(r) + SUITS.charAt(s));
            }
        }
        Collections.shuffle(t.deck, random);
        t.round = 0;
        t.tableCards.setLength(0);
        for (final Player p : t.seats) {
            if (p != null) {
                p.hole = draw(t) + draw(t);
            }
        }
    }

    private static String draw(final Table t) {
        return t.deck.isEmpty() ? "" : t.deck.remove(t.deck.size() - 1);
    }

    /** The table as one watcher sees it. */
    private Runnable tableFor(final Table t, final Client c) {
        final int local = seatOf(t, c);
        final List<String> r = new ArrayList<>();
        r.add(String.valueOf(local));
        r.add(String.valueOf(t.round));
        r.add(t.tableCards.toString());
        r.add(local < 0 ? "" : t.seats[local].hole);
        for (int i = 0; i < t.seats.length; i++) {
            final Player p = t.seats[i];
            if (p != null) {
                final User u = p.client == null ? null : p.client.user;
                r.add(String.valueOf(i));
                r.add(p.name);
                r.add(String.valueOf(u == null ? i % 7 : u.body));
                r.add(String.valueOf(u == null ? i % 6 : u.head));
            }
        }
        return send(c, local < 0 ? "rsObserveTable" : "rsTableFull", r.toArray(new String[0]));
    }

    /** Every seated player's name and money, optionally preceded by the table name. */
    private static String[] playerList(final Table t, final boolean withName) {
        final List<String> r = new ArrayList<>();
        if (withName) {
            r.add(t.name);
        }
        for (final Player p : t.seats) {
            if (p != null) {
                r.add(p.name);
                r.add(String.valueOf(p.money));
            }
        }
        return r.toArray(new String[0]);
    }

    private Table tableOf(final String player) {
        if (player.isEmpty()) {
            return null;
        }
        for (final Table t : tables.values()) {
            for (final Player p : t.seats) {
                if (p != null && p.name.equals(player)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static int seatOf(final Table t, final Client c) {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] != null && t.seats[i].client == c) {
                return i;
            }
        }
        return -1;
    }

    private static String field(final String[] f, final int i) {
        return i < f.length ? f[i] : "";
    }

    /** A packet to write once the lock is released. */
    private static Runnable send(final Client to, final String name, final String... fields) {
        return () -> to.send(name, fields);
    }

    private static void sendAll(final List<Runnable> packets) {
        for (final Runnable r : packets) {
            r.run();
        }
    }

    private static void closeQuietly(final Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }
}
