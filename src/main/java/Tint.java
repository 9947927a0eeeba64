/*
 * Fills a rectangle with one fixed colour, as a Decor that StyledItem can paint as background.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Fills the area with one colour.
 */
public final class Tint extends Decor {
   private final int color;

   public Tint(int color) {
      this.color = color;
   }

   public final void paint(int x, int y, int width, int height, Graphics g) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }
}
