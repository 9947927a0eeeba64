/**
 * A mutable holder of text, an index defaulting to -1, and flags defaulting to 0.
 */
public final class Tag {
   public String text = null;
   public int index = -1;
   public int flags = 0;
   
   public Tag() {
   }
   
   public Tag(String text_) {
      text = text_;
   }

   public Tag(String text_, int index_) {
      text = text_;
      index = index_;
   }
}
