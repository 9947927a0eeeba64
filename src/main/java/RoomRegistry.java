import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The rooms that the server sent, and the list that shows them.
 */
public final class RoomRegistry {
    private static Vector rooms = new Vector(4);
    private static MenuForm roomList = null;

    private RoomRegistry() {
    }

    /**
     * Fields: room, title, seat count and maximum players of each room.
     */
    public static final void setRooms(String[] fields) {
        // The fields come in fours, as the parser's check ensures, so 8 fields give 2 rooms.
        rooms = new Vector(fields.length / 4);
        for (int i = 0; i < fields.length; i += 4) {
            rooms.addElement(new TableInfo(fields[i], fields[i + 1], fields[i + 2], fields[i + 3]));
        }
        // The list is dropped so that the next getRoomList shows the new titles.
        roomList = null;
    }

    /**
     * The "Rooms" list, one option per room by title, in the order the server sent them.
     */
    public static final MenuForm getRoomList() {
        if (roomList == null) {
            roomList = new MenuForm("Rooms", List.IMPLICIT, UiResources.backStyle);
            for (int i = 0; i < rooms.size(); i++) {
                roomList.addOption(((TableInfo) rooms.elementAt(i)).title, null, UiResources.labelStyle);
            }
            roomList.addCommand(new Command("Back", Command.BACK, 1));
            roomList.setCommandListener(CommandRouter.getInstance());
        }
        return roomList;
    }

    public static final String getRoomName(int index) {
        // The index is the list's option index, since the options follow the same order.
        return ((TableInfo) rooms.elementAt(index)).room;
    }

    /**
     * Returns null for a room the server did not send.
     */
    public static final TableInfo getTableInfo(String room) {
        for (int i = 0; i < rooms.size(); i++) {
            TableInfo info = (TableInfo) rooms.elementAt(i);
            if (info.room.equals(room)) {
                return info;
            }
        }
        return null;
    }
}
