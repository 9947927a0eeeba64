import javax.microedition.lcdui.Graphics;

/**
 * A frame of the given colour and line width around the area.
 */
public final class Border extends Decor {
   private final int color;

   public Border(int color, int width) {
      this.color = color;
      this.width = width;
   }

   public final void paint(int x, int y, int width, int height, Graphics g) {
      g.setColor(color);
      for (int i = 0; i < this.width; i++) {
         // drawRect spans one pixel more than its size, hence the -1. Each pass draws a ring one
         // pixel further in.
         g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
      }
   }
}
