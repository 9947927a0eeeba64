/**
 * One room as the server describes it; its tables have seatCount seats and take up to
 * maxPlayers players.
 */
public final class TableInfo {
    public final String room;
    public final String title;
    /**
     * Counts arrive as the strings the server sent and must be parsed before use.
     */
    public final String seatCount;
    public final String maxPlayers;

    public TableInfo(String room, String title, String seatCount, String maxPlayers) {
        this.room = room;
        this.title = title;
        this.seatCount = seatCount;
        this.maxPlayers = maxPlayers;
    }
}
