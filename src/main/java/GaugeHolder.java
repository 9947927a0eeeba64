import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items drawn on a canvas: its title at the top, since the canvas shows none, then
 * the items of its group, which get the keys. UpdateThread animates the screen shown.
 */
public class GaugeHolder extends Canvas {
   private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   /**
    * The running indefinite bar of this screen, advanced on every tick.
    */
   public ProgressBar bar;
   protected final ItemGroup items;
   private final Style style;
   /**
    * The listener is kept because a Displayable gives no way to read it back, and fireCommand
    * needs it.
    */
   private CommandListener listener;

   /**
    * The input mode of the editing TextInput, shown at the right of the title; null for none.
    */
   private String modeLabel;

   protected GaugeHolder(String title, ItemGroup items, Style style) {
      setTitle(title);
      this.items = items;
      this.style = style;
      items.host = this;
      // The screen paints the style's decoration itself, so the group is bound without it.
      items.bindStyle(style, true);
   }

   protected void paint(Graphics g) {
      int w = getWidth();
      int h = getHeight();
      String title = getTitle();
      // The title row is the font height plus 2 pixels (a 14-pixel font gives 16), and an empty
      // title takes no room.
      int titleHeight = (title == null || title.length() == 0) ? 0 : titleFont.getHeight() + 2;
      // The decor is painted over the whole canvas, including the title row.
      if (style.background != null) {
         style.background.paint(0, 0, w, h, g);
      }
      if (style.border != null) {
         style.border.paint(0, 0, w, h, g);
      }
      if (titleHeight > 0) {
         g.setFont(titleFont);
         g.setColor(0xFFFFFF);
         g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
         if (modeLabel != null) {
            g.drawString(modeLabel, w - 2, 1, Graphics.TOP | Graphics.RIGHT);
         }
      }
      // The items are laid out against the height below the title before the clip is set.
      items.setViewport(titleHeight, h);
      items.preferredWidth(w, h - titleHeight);
      // The clip keeps the items out of the title row.
      g.clipRect(0, titleHeight, w, h - titleHeight);
      items.paint(0, titleHeight, 0, w, g);
   }

   protected void keyPressed(int keyCode) {
      int action = 0;
      try {
         // A code with no game action throws here; the action then stays 0, and the key still goes
         // to the items.
         action = getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
      }
      if (items.handleKey(keyCode, action)) {
         repaint();
      }
   }

   protected void showNotify() {
      // This marks the screen as the one that UpdateThread animates.
      UiResources.currentGauge = this;
      items.update();
   }

   /**
    * A late hide, queued before this screen was set again, leaves it alone.
    */
   protected void hideNotify() {
      // If this screen is still current, the hide is stale, and releasing the items would strip
      // the screen that is shown.
      if (UiResources.display.getCurrent() == this) {
         return;
      }
      items.release();
      if (UiResources.currentGauge == this) {
         UiResources.currentGauge = null;
      }
   }

   protected void sizeChanged(int w, int h) {
      items.requestLayout();
   }

   /**
    * One animation tick: advances the running bar and the focused item; true when either changed.
    */
   public final boolean animate() {
      boolean changed = bar != null && bar.animate();
      // needsRepaint is called even when the bar changed, so both the bar and the item advance on
      // every tick.
      if (items.needsRepaint()) {
         changed = true;
      }
      if (changed) {
         repaint();
      }
      return changed;
   }

   public void setCommandListener(CommandListener listener) {
      this.listener = listener;
      super.setCommandListener(listener);
   }

   /**
    * Gives the command to the screen's listener, as if the user had chosen it.
    */
   public final void fireCommand(Command command) {
      if (listener != null) {
         listener.commandAction(command, this);
      }
   }

   /**
    * Pair this with hideItemCommands on the same item, so that the same commands come off again.
    */
   public final void showItemCommands(StyledItem item) {
      for (int i = 0; i < item.commands.size(); i++) {
         addCommand((Command) item.commands.elementAt(i));
      }
   }

   public final void hideItemCommands(StyledItem item) {
      for (int i = 0; i < item.commands.size(); i++) {
         removeCommand((Command) item.commands.elementAt(i));
      }
   }

   public final void setModeLabel(String label) {
      modeLabel = label;
      repaint();
   }
}
