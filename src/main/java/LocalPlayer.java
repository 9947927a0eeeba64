/**
 * The player using this device, with login password, seat and hole cards.
 */
public final class LocalPlayer extends Player {
    public String password = null;

    /**
     * -1 means no seat, as set when observing a table.
     */
    public int seat = -1;

    private static LocalPlayer instance;

    private LocalPlayer(String name, int body, int head) {
        super(name, body, head);
    }

    public final void setHoleCards(Card first, Card second) {
        holeCards = new Card[2];
        holeCards[0] = first;
        holeCards[1] = second;
    }

    /**
     * Returns null before setHoleCards, after clearHoleCards, or when i is 2 or more.
     */
    public final Card getHoleCard(int i) {
        if (holeCards != null) {
            if (holeCards.length > i) {
                return holeCards[i];
            } else return null;
        } else return null;
    }

    public final void clearHoleCards() {
        holeCards = null;
    }

    /**
     * Created lazily with no name and avatar indices 0; the login command fills in the name and
     * password.
     */
    public static final LocalPlayer getInstance() {
        if (instance == null) {
            instance = new LocalPlayer(null, 0, 0 );
        }

        return instance;
    }

    private Card[] holeCards = null;
}
