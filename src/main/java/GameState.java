import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the state of the current table: table data, players by seat
 * position and the cards on the table.
 */
public final class GameState {
    /**
     * maxPlayers and seatCount are set from the room data by CommandRouter after reset(); reset()
     * itself does not clear them.
     */
    public int maxPlayers = 0;

    // Number of available seats
    public int seatCount = 0;

    // Name of running game
    public String tableName = null;

    // Reset to zero together with cards and players
    public int roundCount = 0;

    public int selectedSeat = -1;

    // Face up cards on the table
    private Vector cards = new Vector(5);

    // Players keyed by seat position
    public Hashtable players = new Hashtable(7);


    public static final GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }

        return instance;
    }

    private GameState() {
    }

    public final void addPlayer(final Player player, int position) {
        // Players are keyed by boxed seat number, so adding to a seat that is taken replaces the
        // player there.
        Integer key = new Integer(position);
        players.put(key, player);
    }

    public final Player getPlayer(int position) {
        Integer key = new Integer(position);
        
        return (Player) players.get(key);
    }

    public final void removePlayer(int position) {
        Integer key = new Integer(position);
        players.remove(key);
    }

    public final int getPlayerCount() {
        return players.size();
    }

    /**
     * Clears cards, players and the round count; the table name and seat counts are left
     * unchanged.
     */
    public final void reset() {
        cards.removeAllElements();

        players.clear();

        roundCount = 0;
    }


    public final void clearCards() {
        cards.removeAllElements();
    }

    public final Card getCard(int index) {
        // An index past the dealt cards gives null; a negative index throws.
        if (index < cards.size()) {
            return (Card) cards.elementAt(index);
        }

        return null;
    }

    public final void addCard(Card card) {
        if (card != null) {
            cards.addElement(card);
        }
    }

    private static GameState instance = null;
}
