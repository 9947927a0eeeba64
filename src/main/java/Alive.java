/**
 * How the user takes part at a table.
 */
public final class Alive {
    /**
     * These are the values of Player.mode, where 0 means neither has been set yet.
     */
    public static final int ACTIVE = 1;
    public static final int ONLOOKER = 2;

    private Alive() {
    }
}
