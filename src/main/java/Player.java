/**
 * A player at the table, with the avatar's head and body image numbers.
 */
public class Player {
    public String name;
    public int headIndex;
    public int bodyIndex;

    /**
     * Alive.ACTIVE or Alive.ONLOOKER; 0 until set.
     */
    public int mode = 0;

    /**
     * The order is body before head, as in the fields of rsTableFull.
     */
    public Player(String name, int body, int head) {
        this.name = name;
        this.bodyIndex = body;
        this.headIndex = head;
    }
}
