/**
 * A playing card from its 2-character code: rank 2-9, T, J, Q, K or A, then suit c, d, h or s.
 */
public final class Card {
    public final char rank;
    public final char suit;

    /**
     * Only the first two characters are read, and a shorter code throws.
     */
    public Card(String code) {
        rank = code.charAt(0);
        suit = code.charAt(1);
    }
}
