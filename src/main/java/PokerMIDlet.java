import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The poker client: starts the display, the command router, the animation thread and the
 * connection to the server, then shows the login form.
 */
public final class PokerMIDlet extends MIDlet {
    /**
     * Set while a request waits for its answer; an answer changes the screen only while it is
     * set, and clears it.
     */
    public static volatile boolean busy = false;

    protected final void startApp() {
        // startApp runs again when the MIDlet is resumed; everything is started only once.
        if (UiResources.display != null) {
            return;
        }
        // The display is set first, since getDisplay, which the error form from open uses, reads
        // it.
        UiResources.display = Display.getDisplay(this);
        CommandRouter.setMidlet(this);
        UiResources.updateThread = new UpdateThread();
        UiResources.updateThread.start();
        // The login form is shown before connecting, so a connection error replaces it.
        UiResources.display.setCurrent(LoginFormHolder.getLoginForm(true));
        NetworkClient.getInstance().open(getAppProperty("Poker-Server"));
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        NetworkClient.getInstance().close();
    }

    public static final Display getDisplay() {
        return UiResources.display;
    }

    public final void quit() {
        // notifyDestroyed does not call destroyApp, so the connection is closed here.
        destroyApp(true);
        notifyDestroyed();
    }
}
