/**
 * Texts shown by the program.
 */
public final class Texts {
    /**
     * Shown as the lobby's Information message; the test compares it exactly, so a change here
     * changes what that test expects.
     */
    public static final String info = "Choose a room to see its tables. Select a table to join it, "
            + "Observe to watch it, Info to see its players. Search finds the table of a player. "
            + "Choose avatar picks head and body: UP and DOWN change, LEFT and RIGHT switch. "
            + "Keys 2 to 9 type letters, # changes the mode, LEFT deletes.";

    private Texts() {
    }
}
