import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The interior of a specific room from the room selection screen
 */
public final class RoomScreen {
   private static MenuForm roomMenu = null;
   private static Vector tables = null;
   private static String roomName = null;


   // private constructor, cannot be instantiated
   private RoomScreen() { }

   /**
    * Get the menu containing the tables of the room, or null if showRoom
    * has not been called.
    * 
    * @return the roomMenu
    */
   public static final MenuForm getRoomMenu() {
      return roomMenu;
   }

   /**
    * Set the name of the room, for which the tables are displayed
    * 
    * @param aRoomName the roomName to set
    */
   public static final void setRoomName(String aRoomName) {
      roomName = aRoomName;
   }

   /**
    * roomName must be set first; the menu title is looked up from it.
    */
   public static final void showRoom(Vector tables) {
      RoomScreen.tables = tables;
      roomMenu = new MenuForm("Room: \"" + 
            RoomRegistry.getTableInfo(roomName).title + "\"", List.IMPLICIT, UiResources.backStyle);
      
      for (int tableIdx = 0; tableIdx < RoomScreen.tables.size(); ++tableIdx) {
         PlayerInfo curTable = (PlayerInfo) RoomScreen.tables.elementAt(tableIdx);
         // Each entry shows the table name and its number of players, for example "Oak,pl:3".
         roomMenu.addOption(curTable.name + ",pl:" + 
               curTable.played, null, UiResources.labelStyle);
      }
      
      // Preselects the first table only when the room has tables.
      if (roomMenu.getSize() > 0)
         roomMenu.setSelected(0, true);

     Command cmdBack = new Command("Back", Command.BACK, 1);
     roomMenu.addCommand(cmdBack);
     Command cmdInfo = new Command("Info", Command.HELP, 1);
     roomMenu.addCommand(cmdInfo);
     Command cmdObserve = new Command("Observe", Command.SCREEN, 1);     
     roomMenu.addCommand(cmdObserve);
     
     roomMenu.setCommandListener(CommandRouter.getInstance());
   }

   /**
    * Returns an empty string, not null, when the index is out of range or no room is shown.
    */
   public static final String getTableName(int tableIdx) {
      String result = "";
      if (tables != null && tableIdx >= 0 &&
            tables.size() > tableIdx) {
         result = ((PlayerInfo) tables.elementAt(tableIdx)).name; 
      }
      return result;
   }
   
   /**
    * Clears all room state so that a stale menu is not reused.
    */
   public static final void reset() {
      tables = null;
      roomMenu = null;
      roomName = null;
   }
}
