import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Base of the canvas-drawn items. An item is a box: margin, frame (border or background decor),
 * padding and label around the content that each subclass lays out and paints.
 */
public class StyledItem {
   public String label;
   public boolean layoutValid = false;
   public int contentWidth;
   public int contentHeight;
   public int width;
   public int height;

   /**
    * Where the item and its content were last painted, in screen coordinates.
    */
   public int left;
   public int top;
   public int bottom;
   public int contentX;
   public int contentY;

   /**
    * The part of the content to keep in view, relative to the content; focusX -9999 means the
    * whole item.
    */
   public int focusX = -9999;
   public int focusY;
   public int focusWidth;
   public int focusHeight;

   public int hGap;
   public int vGap;

   /**
    * Distance from the item's top to its content, and from the content to the item's bottom.
    */
   public int topInset;
   public int bottomInset;
   public int minimumWidth;
   public int minimumHeight;
   public boolean stretch;
   public boolean expand;
   public boolean centered;
   public boolean rightAligned;
   public boolean focused;

   /**
    * 0 when the item cannot take focus.
    */
   public int focusMode;
   public boolean shown;
   public int flags;
   public ItemGroup parent;
   public GaugeHolder host;

   /**
    * The style in force; the one given to the constructor until the item is bound.
    */
   public Style activeStyle;
   public Decor background;
   public Border border;
   public int decorHeight;
   public Font font;
   public int foreground;
   public Vector commands;
   public SelectionList commandListener;

   private final int layout;
   private int leftInset;
   private int rightInset;
   private int labelHeight;

   public StyledItem(String label, int layout, int focusMode, Style style) {
      this.label = label;
      this.layout = layout;
      this.focusMode = focusMode;
      this.activeStyle = style;
   }

   /**
    * Takes font, colours, decoration and spacing from the style; the layout is made again.
    */
   public void bind(Style style) {
      activeStyle = style;
      font = style.font;
      foreground = style.textColor;
      background = style.background;
      border = style.border;
      if (border != null) {
         // When there is a border, its width counts and the background's width is not used.
         decorHeight = border.width;
      } else if (background != null) {
         decorHeight = background.width;
      } else {
         decorHeight = 0;
      }
      // The item's own layout wins when it is nonzero. LAYOUT_CENTER covers both the left and
      // right bits, so align is 3 when centered, 2 when right and 0 or 1 when left.
      int align = (layout != 0 ? layout : style.layout) & Item.LAYOUT_CENTER;
      centered = align == Item.LAYOUT_CENTER;
      rightAligned = align == Item.LAYOUT_RIGHT;
      // Stretch and expand come only from the item's own layout, never from the style.
      stretch = (layout & Item.LAYOUT_EXPAND) != 0;
      expand = (layout & Item.LAYOUT_VEXPAND) != 0;
      short[] s = style.spacing;
      // A null or empty label takes no room. Otherwise it takes one line plus the vertical gap.
      labelHeight = (label != null && label.length() > 0) ? labelHeight() + s[8] : 0;
      // Each inset is margin plus frame plus padding. For example, margin 2, border width 1 and
      // padding 3 give 6.
      leftInset = s[0] + decorHeight + s[4];
      rightInset = s[1] + decorHeight + s[5];
      topInset = s[2] + decorHeight + s[6] + labelHeight;
      bottomInset = s[3] + decorHeight + s[7];
      vGap = s[8];
      hGap = s[9];
      // Every bind, including focus changes, forces a new layout on the next size query.
      layoutValid = false;
   }

   /**
    * Lays out the content for the given area: leaves its size in contentWidth and contentHeight,
    * or in width and height; the larger counts.
    */
   public void layout(int w, int h) {
   }

   public final int preferredWidth(int w, int h) {
      if (!layoutValid) {
         // Sizes are cached until layoutValid is cleared, so w and h only count when the item is
         // laid out again.
         init(w, h);
      }
      return width;
   }

   public final int preferredHeight(int w, int h) {
      if (!layoutValid) {
         init(w, h);
      }
      return height;
   }

   /**
    * Binds the style given at construction if nothing was bound yet, lays the content out and
    * adds the box around it. The item takes the whole width it is given.
    */
   private void init(int w, int h) {
      // A null font marks an item that was never bound.
      if (font == null) {
         bind(activeStyle != null ? activeStyle : UiResources.defaultStyle);
      }
      contentWidth = contentHeight = width = height = 0;
      // The content gets the area left inside the insets.
      layout(w - leftInset - rightInset, h - topInset - bottomInset);
      if (width > contentWidth) {
         contentWidth = width;
      }
      if (height > contentHeight) {
         contentHeight = height;
      }
      // For example, w 100 with insets 6 and 6: content 50 gives width 100, content 120 gives 132.
      width = Math.max(w, leftInset + contentWidth + rightInset);
      height = topInset + contentHeight + bottomInset;
      layoutValid = true;
   }

   /**
    * Paints background, border and label, then the content between leftBorder and rightBorder.
    */
   public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      short[] s = activeStyle.spacing;
      left = x;
      top = y;
      bottom = y + height;
      // The frame spans the given borders minus the horizontal margins, not the item's own width.
      int boxWidth = rightBorder - leftBorder - s[0] - s[1];
      int boxHeight = height - s[2] - s[3];
      if (background != null) {
         background.paint(x + s[0], y + s[2], boxWidth, boxHeight, g);
      }
      if (border != null) {
         border.paint(x + s[0], y + s[2], boxWidth, boxHeight, g);
      }
      contentX = x + leftInset;
      contentY = y + topInset;
      if (labelHeight > 0) {
         // The label sits in the band of labelHeight just above the content, inside the top inset.
         paintLabel(contentX, contentY - labelHeight, g);
      }
      // The content's borders are the given ones narrowed by the left and right insets.
      paintContent(contentX, contentY, leftBorder + leftInset, rightBorder - rightInset, g);
   }

   public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
   }

   /**
    * Height of the label line, without the gap below it.
    */
   public int labelHeight() {
      return font.getHeight();
   }

   public void paintLabel(int x, int y, Graphics g) {
      g.setFont(font);
      g.setColor(foreground);
      g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Applies the focus style and returns the style to give back to deactivate.
    */
   public Style activate(Style style) {
      // The previous style is handed back so the caller can restore it through deactivate.
      Style previous = activeStyle;
      bind(style);
      focused = true;
      return previous;
   }

   public void deactivate(Style style) {
      bind(style);
      focused = false;
   }

   /**
    * Handles a key while the item has focus; true when it used the key.
    */
   public boolean handleKey(int keyCode, int gameAction) {
      return false;
   }

   /**
    * Called on every animation tick while the item has focus; true when it must be repainted.
    */
   public boolean needsRepaint() {
      return false;
   }

   /**
    * The item's screen was shown.
    */
   public void update() {
      shown = true;
   }

   /**
    * The item's screen was hidden.
    */
   public void release() {
      shown = false;
   }

   public final void addCommand(Command command) {
      if (commands == null) {
         commands = new Vector(2);
      }
      commands.addElement(command);
   }

   /**
    * The screen that shows the item, or null while it is on none.
    */
   public final GaugeHolder getScreen() {
      StyledItem item = this;
      // Only the outermost group has a host, so the walk goes to the top.
      while (item.parent != null) {
         item = item.parent;
      }
      return item.host;
   }

   /**
    * Marks this item and the groups holding it for a new layout, and repaints the screen.
    */
   public final void requestLayout() {
      layoutValid = false;
      if (parent != null) {
         // Each group up the chain is invalidated. The top one repaints its screen.
         parent.requestLayout();
      } else if (host != null) {
         host.repaint();
      }
   }

   /**
    * Shows a change of the item: a new layout when it needs one, else a repaint.
    */
   public final void refresh() {
      GaugeHolder screen;
      if (!layoutValid) {
         requestLayout();
      } else if ((screen = getScreen()) != null) {
         screen.repaint();
      }
   }

   /**
    * The user changed the item's value.
    */
   public final void notifyStateChanged() {
      refresh();
   }
}
