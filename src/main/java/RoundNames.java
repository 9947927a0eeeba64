/**
 * Names of the game rounds.
 */
public final class RoundNames {
    /**
     * The list has one entry per betting stage, from index 0 to 3.
     */
    public static String[] names = {"After the Deal", "After the Flop", "After the Turn", "At the River"};
}
