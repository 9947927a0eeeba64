import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The interior of a specific room from the room selection screen
 */
public final class RoomScreen {
   private static MenuForm roomMenu = null;
   private static Vector players = null;
   private static String roomName = null;


   // private constructor, cannot be instantiated
   private RoomScreen() { }

   /**
    * Get the menu containing the players of the room, or null if showRoom
    * has not been called.
    * 
    * @return the roomMenu
    */
   public static final MenuForm getRoomMenu() {
      return roomMenu;
   }

   /**
    * Set the name of the room, for which the players are displayed
    * 
    * @param aRoomName the roomName to set
    */
   public static final void setRoomName(String aRoomName) {
      roomName = aRoomName;
   }

   /**
    * roomName must be set first; the menu title is looked up from it.
    */
   public static final void showRoom(Vector players) {
      RoomScreen.players = players;
      roomMenu = new MenuForm("Room: \"" + 
            RoomRegistry.getTableInfo(roomName).title + "\"", 3, UiResources.backStyle);
      
      for (int playerIdx = 0; playerIdx < RoomScreen.players.size(); ++playerIdx) {
         PlayerInfo curPlayer = (PlayerInfo) RoomScreen.players.elementAt(playerIdx);
         // Each entry shows the player name and games played, for example "ann,pl:3".
         roomMenu.addOption(curPlayer.name + ",pl:" + 
               curPlayer.played, null, UiResources.labelStyle);
      }
      
      // Preselects the first player only when the room has players.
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
   public static final String getPlayerName(int playerIdx) {
      String result = "";
      if (players != null && playerIdx >= 0 &&
            players.size() > playerIdx) {
         result = ((PlayerInfo) players.elementAt(playerIdx)).name; 
      }
      return result;
   }
   
   /**
    * Clears all room state so that a stale menu is not reused.
    */
   public static final void reset() {
      players = null;
      roomMenu = null;
      roomName = null;
   }
}
