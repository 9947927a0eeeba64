import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A screen that is a list of options.
 */
public final class MenuForm extends GaugeHolder {
   /**
    * Fired when an option is chosen with FIRE or its digit key, like List.SELECT_COMMAND.
    */
   public static final Command selectCommand = new Command("Select", Command.ITEM, 1);

   private final SelectionList list;

   public MenuForm(String title, int listType, Style style) {
      // The menu starts with no options, and addOption fills it.
      super(title, new SelectionList(null, listType, new String[0], null, style, true), style);
      // The group passed up is this same SelectionList, so the cast always holds.
      list = (SelectionList) items;
   }

   public final int addOption(String text, Image icon, Style style) {
      return list.addOption(text, icon, style);
   }

   public final int getSize() {
      return list.getItemCount();
   }

   public final void setSelected(int index, boolean selected) {
      list.setSelected(index, selected);
   }

   public final int getSelectedIndex() {
      return list.getSelection();
   }
}
