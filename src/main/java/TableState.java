/*
 * Keeps the selected table's name, its player form and a joined flag in static fields shared with
 * CommandRouter. setTableName must come before createTableForm, because the form's title is built
 * from the name. The title's "Table:" prefix then routes the form's commands to CommandRouter's
 * table branch.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Holds information about the selected table.
 */
public final class TableState {
    private TableState() {
    }

    public static final MenuForm getTable() {
        return table;
    }

    public static final void setTableName(String name) {
        tableName = name;
    }

    public static final String getTableName() {
        return tableName;
    }

    public static final void createTableForm(final Vector tablePlayers) {
        table = new MenuForm("Table: \"" + tableName + "\"",
                List.IMPLICIT,
                UiResources.backStyle);
        for (int i = 0; i < tablePlayers.size(); i++) {
            KeyValue keyValue = (KeyValue) tablePlayers.elementAt(i);
            // Each option reads as the key, then ",money:", then the value.
            table.addOption(keyValue.key + ",money:"+ keyValue.value, null, UiResources.labelStyle);
        }

        // Only a non-empty list gets a default selection.
        if (table.getSize() > 0) {
            table.setSelected(0, true);
        }

        Command back = new Command("Back", Command.BACK, 1);
        table.addCommand(back);

        Command join = new Command("Join", Command.OK, 1);
        table.addCommand(join);

        Command observe = new Command("Observe", Command.SCREEN, 1);
        table.addCommand(observe);

        table.setCommandListener(CommandRouter.getInstance());
    }

    /**
     * Clears the form and the name but leaves the joined flag as it was.
     */
    public static final void reset() {
        table = null;
        tableName = null;
    }

    public static final boolean isJoined() {
        return joined;
    }

    public static final void setJoined(boolean joined) {
        TableState.joined = joined;
    }


    private static MenuForm table = null;
    private static String tableName = null;
    private static boolean joined = false;
}
