import javax.microedition.lcdui.Graphics;

/**
 * A background or frame painted behind an item.
 */
public abstract class Decor {
   /**
    * Space the decor takes on each side of the item.
    */
   public int width = 0;

   public abstract void paint(int x, int y, int width, int height, Graphics g);

   /**
    * Advances an animated decor by one tick; true when it changed and must be repainted.
    */
   public boolean animate() {
      // A static decor never changes, so it never asks for a repaint.
      return false;
   }
}
