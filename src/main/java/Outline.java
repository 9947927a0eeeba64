import javax.microedition.lcdui.Graphics;

/**
 * Fills the area with one colour as a rectangle with round corners.
 */
public final class Outline extends Decor {
   private final int color;
   private final int arcWidth;
   private final int arcHeight;

   public Outline(int color, int arcWidth, int arcHeight) {
      this.color = color;
      this.arcWidth = arcWidth;
      this.arcHeight = arcHeight;
   }

   public final void paint(int x, int y, int width, int height, Graphics g) {
      g.setColor(color);
      // The whole area is filled, and width stays 0, so the outline takes no space around the
      // item.
      g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }
}
