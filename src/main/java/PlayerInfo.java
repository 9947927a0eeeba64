/**
 * One entry of a room's listing: a table's name and how many play at it.
 */
public final class PlayerInfo {
    public final String name;
    /**
     * The count is kept as the server's text and never parsed as a number here.
     */
    public final String played;

    public PlayerInfo(String name, String played) {
        this.name = name;
        this.played = played;
    }
}
