import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Keeper of the main menu, shown after a successful login.
 */
public final class LobbyForm {
    private static MenuForm lobby = null;

    private LobbyForm() {
    }

    public static final MenuForm getLobby() {
        // The menu is built once per login, and its title keeps the name read here until reset is
        // called.
        if (lobby == null) {
            // CommandRouter matches the title prefix and reads the options by index, in this
            // order.
            lobby = new MenuForm("Poker Menu: " + LocalPlayer.getInstance().name, List.IMPLICIT,
                    UiResources.backStyle);
            lobby.addOption("Rooms", null, UiResources.labelStyle);
            lobby.addOption("Search", null, UiResources.labelStyle);
            lobby.addOption("Choose avatar", null, UiResources.labelStyle);
            lobby.addOption("Information", null, UiResources.labelStyle);
            lobby.addOption("Logoff", null, UiResources.labelStyle);
            lobby.addCommand(new Command("Exit", Command.EXIT, 1));
            lobby.setCommandListener(CommandRouter.getInstance());
        }
        return lobby;
    }

    /**
     * Drops the menu, so the next one shows the name of the next user.
     */
    public static final void reset() {
        lobby = null;
    }
}
