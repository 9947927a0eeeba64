import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Keeper of the single login form instance.
 */
public final class LoginFormHolder {
    /**
     * Private constructor prevents instance creation.
     */
    private LoginFormHolder() {
    }

    public static final FormScreen getLoginForm(boolean successfullyLoggedIn) {
        if (form == null) {
            initLogin();
        }

        // If user has entered invalid ID or password, add red message
        // that reports about status
        if (!successfullyLoggedIn) {
            MessageItem messageItem = new MessageItem("", "User ID or password incorrect! Try more...",
                    UiResources.redStyle);

            // Insert after the login items, or append if there are fewer items
            try {
                // The message goes in after the two input fields. Each failed login inserts one
                // more message, because the form is kept.
                form.insertItem(2, messageItem);
            } catch (IndexOutOfBoundsException ignore) {
                form.addItem(messageItem);
            }

        }

        return form;
    }

    private static void initLogin() {
        // CommandRouter matches this title exactly; the user ID must stay item 0 and the password
        // item 1.
        form = new FormScreen("Login Poker", UiResources.backgroundStyle);

        TextInput input = new TextInput("User ID:", "", 20, TextField.ANY);
        form.addItem(input, UiResources.dataStyle);

        input = new TextInput("Password:", "", 20, TextField.PASSWORD);
        form.addItem(input, UiResources.dataStyle);

        Command ok = new Command("OK", Command.OK, 1);
        form.addCommand(ok);

        Command exit = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exit);

        form.setCommandListener(CommandRouter.getInstance());
    }

    public static final void clear() {
        form = null;
    }

    public static final boolean isCreated() {
        if (form != null) return true;
        return false;
    }

    private static FormScreen form = null;
}
