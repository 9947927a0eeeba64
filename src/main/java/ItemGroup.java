/*
 * Lays out child StyledItems in a vertical stack and keeps track of one focused child and a scroll
 * offset within a viewport. addItem, replaceItem and focus changes clear layoutValid. layout then
 * snapshots children into visibleItems, measures them, and applies any pending focus. focusItem
 * moves the active style from the old child to the new one and, when scrolling is enabled, adjusts
 * scrollOffset so the child lies between viewTop and viewBottom. handleKey offers each key to the
 * focused child first. Otherwise it moves focus with moveFocus or scrolls in 10-pixel steps.
 * paintContent draws the visibleItems snapshot shifted by scrollOffset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemGroup extends StyledItem {
   /**
    * children is the authoritative list. visibleItems is the snapshot taken at layout and used for
    * painting and for moving focus.
    */
   public ItemList children;
   public StyledItem[] visibleItems;
   /**
    * When set, focusing is deferred until layout, which focuses the first focusable child at or
    * after pendingIndex.
    */
   public boolean pendingFocus;
   public int pendingIndex;
   public Style style;
   /**
    * This holds the style returned by the focused child's activate, which is handed back to its
    * deactivate to restore it.
    */
   public Style focusStyle;
   public StyledItem focusedItem;
   /**
    * -1 means no child is focused.
    */
   public int focusIndex = -1;

   private int scrollMode = 0;
   private int columns;
   private int rows;
   /**
    * Scrolling is enabled only when a viewport top other than -1 was given, so (-1,-1) disables
    * it.
    */
   private boolean scrollable;

   public int viewTop;
   public int viewBottom;
   public int scrollOffset;
   /**
    * The item style's margin plus padding plus its border width (or, if there is no border, its
    * background width). When focus moves up, the item's top is placed this far below viewTop.
    */
   private int styleOffset;

   public ItemGroup(boolean focusOnFirst) {
      this(null, focusOnFirst, null, -1, -1);
   }
   
   public ItemGroup(String heading, boolean focusOnFirst, Style itemStyle,
         int viewTop_, int viewBottom_) {
      super(heading, 0, 3, itemStyle);
      children = new ItemList();
      this.pendingFocus = focusOnFirst;
      // When the style is still unset, the group falls back to UiResources.boxStyle. For example,
      // margin 2, padding 3 and a 1-pixel border give a styleOffset of 6.
      if (this.style == null) {
         this.style = UiResources.boxStyle;
         styleOffset = this.style.margin + this.style.padding;
         if (this.style.border != null)
            styleOffset += this.style.border.width;
         else if (this.style.background != null)
            styleOffset += this.style.background.width;
      }
      flags |= 0x100;
      setViewport(viewTop_, viewBottom_);
   }

   public final void setViewport(int viewTop_, int viewBottom_) {
      viewTop = viewTop_ + topInset;
      viewBottom = viewBottom_ - bottomInset;
      scrollable = (viewTop_ != -1);
   }

   public final void addItem(StyledItem item) {
      // Geometry is reset. The focusX value -9999 marks a child with no inner focus rectangle, so
      // focusItem and handleKey use its whole bounds instead.
      item.bottom = item.top = 0;
      item.focusX = -9999;
      item.parent = this;
      children.add(item);
      // A relayout is requested only when moving from valid to invalid, so repeated changes
      // request it only once.
      if (layoutValid) {
         layoutValid = false;
         requestLayout();
      }
   }
   
   public final StyledItem replaceItem(int index, StyledItem item) {
      item.parent = this;
      // When the focused slot is replaced, focus passes to the new child before the list changes.
      // The old child is deactivated with the saved focusStyle, or with the default style if none
      // was saved.
      if (index == focusIndex) {
         focusedItem.deactivate(focusStyle != null ? focusStyle : UiResources.defaultStyle);
         focusStyle = item.activate(style);
         focusedItem = item;
      }
      if (layoutValid) {
         layoutValid = false;
         requestLayout();
      }
      return (StyledItem) children.set(index, item);
   }
   
   public final StyledItem getItem(int index) {
      return (StyledItem) children.get(index);
   }
   
   public final int getItemCount() {
      return children.size;
   }
   
   /**
    * Before the first layout, the array is built fresh so callers see the current children.
    */
   public final StyledItem[] getVisibleItems() {
      if (layoutValid) {
         return visibleItems;
      } else {
         StyledItem[] items = new StyledItem[children.size];
         return (StyledItem[]) children.toArray(items);
      }
   }

   public final void focusItem(int focus, StyledItem item) {
      // Before layout has run, only the index is recorded and layout applies the focus later.
      if (pendingFocus && !layoutValid) {
         pendingIndex = focus;
         return;
      }
      if (focus == focusIndex && item.focused)
         return;
      // restore the old element focus and apply the focus to the new one
      if (focusedItem != null) {
         if (focusStyle != null) {
            focusedItem.deactivate(focusStyle);
         } else {
            focusedItem.deactivate(UiResources.defaultStyle);
         }
      }
      focusStyle = item.activate(style);
      focusIndex = focus;
      focusedItem = item;
      // scroll item to view
      if (top != bottom) {
         // The group's focus rectangle is expressed relative to its own content. It uses the
         // child's inner rectangle when the child reports one, and otherwise the child's full
         // bounds.
         if (item.focusX != -9999) {
            focusX = item.contentX - contentX + item.focusX;
            focusWidth = item.focusWidth;
            focusY = item.contentY - contentY + item.focusY;
            focusHeight = item.focusHeight;
         } else {
            focusX = item.left - contentX;
            focusWidth = item.width;
            focusY = item.top - contentY;
            focusHeight = item.height;
         }
         if (scrollable) {
            int newOffset = 0;
            int itemTop = item.top;
            int itemBottom = item.bottom;
            // For example, with viewBottom 300 and a child spanning 280..340, the offset is -40.
            // If that would push the top above viewTop, the top is instead placed 10 pixels below
            // viewTop.
            if (itemBottom > viewBottom) { // item sticks out below the viewport
               newOffset = viewBottom - itemBottom;
               if (itemTop + newOffset < viewTop) { // its top would leave the viewport
                  newOffset = viewTop - itemTop + 10;
               }
            } else if (itemTop < viewTop) { // item sticks out above the viewport
               // Focusing the first child scrolls all the way back, leaving scrollOffset at 0.
               if (focus == 0) {
                  // scroll back to the very top
                  newOffset = -1 * scrollOffset;
               } else {
                  newOffset = viewTop - itemTop + styleOffset;
               }
            }
            scrollOffset += newOffset;
         }
      }
      layoutValid = false;
   }

   public final void layout(int w, int h) {
      StyledItem[] items = new StyledItem[children.size];
      items = (StyledItem[]) children.toArray(items);
      visibleItems = items;
      // A pending index past the end is reset to 0.
      if (pendingFocus && pendingIndex >= items.length)
         pendingIndex = 0;
      
      boolean hasFocusable = false;
      int maxWidth = 0;
      int totalHeight = 0;
      for (int i = 0; i < items.length; i++) {
         StyledItem item = items[i];
         int iw = item.preferredWidth(w, h);
         int ih = item.preferredHeight(w, h);
         // detect if there is any focusable item
         if (item.focusMode != 0)
            hasFocusable = true;
         // focus item if pendingFocus set
         if (pendingFocus && i >= pendingIndex && item.focusMode != 0) {
            pendingFocus = false;
            focusItem(i, item);
            // re-layout, as focusItem() could shift the layout
            ih = item.preferredHeight(w, h);
            iw = item.preferredWidth(w, h);
         }
         if (iw > maxWidth)
            maxWidth = iw;
         // Each child adds its height plus vGap, so contentHeight includes a gap after the last
         // child.
         totalHeight += ih + vGap;
      }
      // The group is focusable only when at least one child is.
      if (!hasFocusable)
         focusMode = 0;
      else
         focusMode = 3;
      
      contentHeight = totalHeight;
      contentWidth = maxWidth;
   }
   
   public final void paintContent(int ax, int ay, int aw, int ah, Graphics g) {
      int offset = ay + scrollOffset;
      StyledItem[] items;
      // synchronize with changes to the item list
      synchronized (children) {
         items = visibleItems;
      }
      if (!(expand || centered))
         ah = aw + contentWidth;
      for (int i = 0; i < items.length; i++) {
         StyledItem item = items[i];
         item.paint(ax, offset, aw, ah, g);
         offset += item.height + vGap;
      }
   }

   public boolean handleKey(int key, int action) {
      if (children.size == 0)
         return false;
      StyledItem focused = focusedItem;
      // After the child consumes a key, the group scrolls just enough to keep the child's inner
      // focus rectangle between viewTop and viewBottom.
      if (focused != null && focused.handleKey(key, action)) {
         // the focused item consumed the key, scroll if necessary
         if (scrollable && focused.focusX != -9999) {
            if (focused.contentY + focused.focusY + focused.focusHeight > viewBottom) {
               scrollOffset -= focused.contentY + focused.focusY + focused.focusHeight - viewBottom;
            } else if (focused.contentY + focused.focusY < viewTop) {
               scrollOffset += viewTop - (focused.contentY + focused.focusY);
            }
         }
         return true;
      }
      boolean result = false;
      // Keys 2, 4, 6 and 8 do not move focus here even when they map to a direction, so they fall
      // through as unhandled.
      if (action == Canvas.RIGHT && key != Canvas.KEY_NUM6 ||
            action == Canvas.DOWN && key != Canvas.KEY_NUM8) {
         if (action == Canvas.DOWN && scrollMode != 0
               && focusIndex / columns < rows - 1) {
            result = moveFocus(true, columns - 1);
         }
         if (!result)
            result = moveFocus(true, 0);
         // When no further focusable child exists and the content still extends below the
         // viewport, the group scrolls down 10 pixels instead.
         if (!result && scrollable) {
            if (bottom + scrollOffset > viewBottom) {
               scrollOffset -= 10;
               result = true;
            }
         }
      } else if (action == Canvas.LEFT && key != Canvas.KEY_NUM4 ||
            action == Canvas.UP && key != Canvas.KEY_NUM2) {
         if (action == Canvas.UP && scrollMode != 0
               && focusIndex / columns > 0) {
            result = moveFocus(false, -(columns - 1));
         }
         if (!result)
            result = moveFocus(false, 0);
         if (!result && scrollable) {
            // Scrolling up goes in 10-pixel steps and stops at an offset of 0.
            if (scrollOffset < 0) {
               scrollOffset += 10;
               if (scrollOffset > 0)
                  scrollOffset = 0;
               result = true;
            }
         }
      }
      return result;
   }

   /**
    * Steps one item at a time from focusIndex+offset in the given direction and skips children
    * whose focusMode is 0. It wraps around at most once, and only when scrolling is enabled and
    * the view is already at the matching end. For example, with four children, focus on 3, moving
    * forward and the view at the end, it checks index 0 next.
    */
   private boolean moveFocus(boolean forward, int offset) {
      if (visibleItems == null)
         return false;
      int index = focusIndex + offset;
      if (index > visibleItems.length)
         index = visibleItems.length - 2;
      // A negative start index is adjusted so that the first step lands on index 0 in either
      // direction.
      if (index < 0)
         index = forward ? -1 : 1;
      boolean rewind = scrollable;
      StyledItem item = null;
      if (rewind) {
         if (forward) {
            rewind = (scrollOffset + height <= viewBottom);
         } else {
            rewind = (scrollOffset == 0);
         }
      }
      // find the next focusable item, wrapping around at most once
      do {
         if (forward) {
            index++;
            if (index >= visibleItems.length) {
               if (rewind) {
                  rewind = false; // make only 1 rewind
                  index = 0;
                  continue;
               }
               break;
            }
         } else {
            index--;
            if (index < 0) {
               if (rewind) {
                  rewind = false; // make only 1 rewind
                  index = visibleItems.length - 1;
                  continue;
               }
               break;
            }
         }
      } while ((item = visibleItems[index]).focusMode == 0);
      // After a break, item can still be the last non-focusable child examined, so focusMode is
      // checked again.
      if (item != null && item.focusMode != 0) {
         focusItem(index, item);
         return true;
      }
      return false;
   }

   public final void bind(Style baseStyle) {
      bindStyle(baseStyle, false);
   }

   /**
    * When recreating, the group's own decoration is dropped. Sub-style 1 of the base style, if
    * present, becomes the item style, and styleOffset is recomputed from it.
    */
   public final void bindStyle(Style baseStyle, boolean recreating) {
      super.bind(baseStyle);
      if (recreating) {
         background = null;
         border = null;
         decorHeight = 0;
      }
      Style baseItemStyle = baseStyle.getSubStyle(1);
      if (baseItemStyle != null) {
         this.style = baseItemStyle;
         styleOffset = this.style.margin + this.style.padding;
         if (this.style.border != null)
            styleOffset += this.style.border.width;
         else if (this.style.background != null)
            styleOffset += this.style.background.width;
      }
      scrollMode = 0;
   }

   /**
    * Passes focus to a child, choosing the first focusable child when none has been chosen yet.
    * The group activates itself when it is empty or has no focusable child. It returns the child's
    * active style, and shows the group's commands when that child has none of its own.
    */
   public final Style activate(Style baseStyle) {
      if (children.size == 0)
         return super.activate(style);
      focused = true;
      if (focusIndex == -1) {
         StyledItem[] items = getVisibleItems();
         for (int i = 0; i < items.length; i++) {
            StyledItem item = items[i];
            if (item.focusMode != 0) {
               focusIndex = i;
               break;
            }
         }
         if (focusIndex == -1)
            return super.activate(style);
      }
      StyledItem item = (StyledItem) children.get(focusIndex);
      focusItem(focusIndex, item);
      focused = true;
      GaugeHolder desktop;
      if (item.commands == null && commands != null
            && ((desktop = getScreen()) != null)) {
         desktop.showItemCommands(this);
      }
      return item.activeStyle;
   }
   
   /**
    * The focused child is restored with the style saved when it was activated, and the group's
    * commands are hidden if they were shown for it.
    */
   public final void deactivate(Style baseStyle) {
      if (children.size == 0 || focusIndex == -1) {
         super.deactivate(baseStyle);
         return;
      }
      focused = false;
      StyledItem item = (StyledItem) children.get(focusIndex);
      // restore the old element focus
      item.deactivate(focusStyle);
      focused = false;
      GaugeHolder desktop;
      if (item.commands == null && commands != null
            && ((desktop = getScreen()) != null)) {
         desktop.hideItemCommands(this);
      }
   }

   /**
    * Only the focused child is checked. Its background animation result is OR'd into its own
    * repaint flag.
    */
   public final boolean needsRepaint() {
      if (focusedItem != null) {
         boolean result = focusedItem.needsRepaint();
         if (focusedItem.background != null)
            result |= focusedItem.background.animate();
         return result;
      }
      return false;
   }
   
   public final void update() {
      StyledItem[] items = getVisibleItems();
      for (int i = 0; i < items.length; i++)
         items[i].update();
   }
   
   public final void release() {
      StyledItem[] items = getVisibleItems();
      for (int i = 0; i < items.length; i++)
         items[i].release();
   }
}
