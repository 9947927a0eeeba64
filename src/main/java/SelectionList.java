/*
 * Presents a list of OptionItem children as a choice in MULTIPLE, EXCLUSIVE or IMPLICIT mode. The
 * constructor checks the mode and adds one option per string. setSelected keeps the checked state
 * consistent and, outside MULTIPLE mode, moves focus to the chosen option. handleKey first lets
 * ItemGroup navigate, then handles FIRE and the digits 1 to 9. These update the selection, notify
 * a FormScreen in MULTIPLE or EXCLUSIVE mode, and in IMPLICIT mode fire the select command through
 * the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class SelectionList extends ItemGroup {
   /**
    * These are shared instances, and handleCommand recognises them by identity.
    */
   public static final Command markCommand   = new Command("Mark",   Command.ITEM, 9);
   public static final Command unmarkCommand = new Command("Unmark", Command.ITEM, 10);
   /**
    * -1 means no option is checked. It is used only outside MULTIPLE mode.
    */
   private int selectedIndex = -1;
   private boolean multiple;
   private int mode;
   private boolean commandOnSelect;
   private Command selectCommand;
   private SelectionList parentListener;

   public SelectionList(String heading, int mode, String[] items, Image[] icons,
         Style optionStyle, boolean autoCommand) {
      super(heading, false, optionStyle, -1, -1);
      switch (mode) {
         case Choice.MULTIPLE:
            this.multiple = true;
            break;
            
         case Choice.EXCLUSIVE:
            break;
            
         case Choice.IMPLICIT:
            // IMPLICIT mode requires autoCommand, otherwise an IllegalArgumentException is thrown.
            // In this mode the selection follows focus, and layout focuses the first focusable
            // option.
            if (!autoCommand)
               throw new IllegalArgumentException();
            this.commandOnSelect = true;
            this.pendingFocus = true;
            break;
            
         default:
            throw new IllegalArgumentException();
      }
      // icons may be null, but if given it must have exactly one entry per item.
      if (icons != null && icons.length != items.length)
         throw new IllegalArgumentException();
      this.mode = mode;
      for (int i = 0; i < items.length; i++) {
         Image ic = null;
         if (icons != null)
            ic = icons[i];
         addOption(items[i], ic, optionStyle);
      }
      if (mode == Choice.MULTIPLE) {
         addCommand(markCommand);
         addCommand(unmarkCommand);
      }
      commandListener = this;
   }

   public final int addOption(String item, Image icon, Style optionStyle) {
      OptionItem child = new OptionItem(item, icon, mode, optionStyle);
      addItem(child);
      // Returns the index of the option just added.
      return children.size - 1;
   }
   
   /**
    * Returns -1 in MULTIPLE mode or when the list is empty. IMPLICIT mode returns the focused
    * index and EXCLUSIVE mode the checked index.
    */
   public final int getSelection() {
      if (multiple || children.size == 0)
         return -1;
      if (commandOnSelect)
         return focusIndex;
      return selectedIndex;
   }

   public final void setSelected(int index, boolean state) {
      if (multiple) {
         OptionItem oi = (OptionItem) children.get(index);
         oi.setChecked(state);
      } else {
         // Outside MULTIPLE mode an option cannot be unchecked directly. Checking one unchecks the
         // previous one, so at most one is checked.
         if (!state)
            return;
         if (selectedIndex != -1) {
            OptionItem ooi = (OptionItem) children.get(selectedIndex);
            ooi.setChecked(false);
         }
         OptionItem oi = (OptionItem) children.get(index);
         oi.setChecked(true);
         selectedIndex = index;
         // The option is focused now if layout has run; otherwise the focus is deferred until the
         // next layout.
         if (layoutValid) {
            focusItem(index, oi);
         } else {
            pendingFocus = true;
            pendingIndex = index;
         }
      }
      if (layoutValid) {
         layoutValid = false;
         requestLayout();
      }
   }

   public final boolean handleKey(int key, int action) {
      if (children.size == 0)
         return false;
      boolean fired = super.handleKey(key, action);
      if (fired)
         return true;
      if (action == Canvas.FIRE && focusIndex != -1) {
         if (multiple) {
            OptionItem oi = (OptionItem) focusedItem;
            oi.toggle();
         } else {
            setSelected(focusIndex, true);
         }
         if (mode != Choice.IMPLICIT && getScreen() instanceof FormScreen) {
            notifyStateChanged();
         }
         GaugeHolder desktop;
         // Uses MenuForm.selectCommand when no select command has been set.
         if (commandOnSelect && (desktop = getScreen()) != null) {
            Command cmd = selectCommand;
            if (cmd == null)
               cmd = MenuForm.selectCommand;
            desktop.fireCommand(cmd);
         }
         return true;
      }
      // Digit '1' selects index 0. For example, '3' selects index 2 when there are at least three
      // options, and larger digits are ignored.
      if (key >= '1' && key <= '9') {
         int i = key - '1';
         if (i < children.size) {
            setSelected(i, true);
            if (mode != Choice.IMPLICIT && getScreen() instanceof FormScreen) {
               notifyStateChanged();
            }
            GaugeHolder desktop;
            if (commandOnSelect && (desktop = getScreen()) != null) {
               Command cmd = selectCommand;
               if (cmd == null)
                  cmd = MenuForm.selectCommand;
               desktop.fireCommand(cmd);
            }
            return true;
         }
      }
      return false;
   }

   public final void handleCommand(Command cmd, StyledItem item) {
      if (cmd == markCommand || cmd == selectCommand) {
         if (focusIndex != -1)
            setSelected(focusIndex, true);
      } else if (cmd == unmarkCommand) {
         if (focusIndex != -1)
            setSelected(focusIndex, false);
      } else {
         // Commands other than Mark, Unmark and the select command go to parentListener if one is
         // set.
         if (parentListener != null)
            parentListener.handleCommand(cmd, item);
      }
   }
}
