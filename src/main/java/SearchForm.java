import javax.microedition.lcdui.Command;

/**
 * Keeper of the form that searches a player by name.
 */
public final class SearchForm {
    private static FormScreen form = null;

    private SearchForm() {
    }

    public static final FormScreen getSearchForm() {
        // Built once and kept, so Back from a "not found" message returns to the same form with
        // the typed name; only reset makes a new one.
        if (form == null) {
            // CommandRouter matches this title and reads the name from item 0.
            form = new FormScreen("Search player", UiResources.backgroundStyle);
            form.addItem(new TextInput("Player name:", "", 20, 0), UiResources.dataStyle);
            form.addCommand(new Command("OK", Command.OK, 1));
            form.addCommand(new Command("Back", Command.BACK, 1));
            form.setCommandListener(CommandRouter.getInstance());
        }
        return form;
    }

    /**
     * Drops the form, so the next search starts with an empty field.
     */
    public static final void reset() {
        form = null;
    }
}
