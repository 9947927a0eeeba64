/*
 * Handles the commands of the MIDlet's screens in one synchronized listener. ActionCommand
 * instances go straight to their target screen, or quit when it is null; all other commands are
 * dispatched by the title of the screen that raised them. Many branches store the user's choice in
 * shared singletons such as LocalPlayer, GameState and TableState, send a request through
 * NetClient, and show a wait screen. setMidlet must run before any screen registers the listener,
 * because getInstance returns null until then.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Central command dispatcher for the Midlet. Screens register this class as
 * their command listener, and commands are handled here by screen title.
 *
 * This keeps things in one place and decouples commands from screens
 */
public final class CommandRouter implements CommandListener {
    private static CommandRouter instance = null;

    private CommandRouter() {
    }

    /**
     * Creates the single instance on the first call; later calls only replace the MIDlet used for
     * quitting.
     */
    public static final void setMidlet(PokerMIDlet midlet) {
        if (instance == null) {
            instance = new CommandRouter();
        }

        instance.midlet = midlet;
    }

    /**
     * Returns null until setMidlet has run; forms pass the result straight to setCommandListener.
     */
    public static final CommandRouter getInstance() {
        return instance;
    }

    /**
     * Used only to quit, on exit commands and on ActionCommands without a target.
     */
    private PokerMIDlet midlet = null;

    /**
     * Synchronized: an answer's screen, and the error form, are set under the same lock, so they
     * come after the wait screen that the command sets.
     */
    public final synchronized void commandAction(final Command command, final Displayable screen) {
        // This is action command that points to a screen to navigate
        if (command instanceof ActionCommand) {
            Displayable next = ((ActionCommand) command).target;

            if (next != null) {
                // Clears the global busy flag and passes the command's busyType to Busy.show
                // before switching screens.
                PokerMIDlet.busy = false;
                Busy.show(((ActionCommand) command).busyType);

                // Normal navigation
                PokerMIDlet.getDisplay().setCurrent(next);
            } else {
                // No next screen - this is go-to-exit command
                midlet.quit();
            }

            // ActionCommands never reach the title checks below.
            return;
        }

        // Handle commands by title of current screen

        // Commands on Login screen
        if (screen.getTitle().equals("Login Poker")) {
            // Items 0 and 1 are the user ID and password inputs, in the order LoginFormHolder adds
            // them.
            if (command.getCommandType() == Command.OK) {
                FormScreen form = (FormScreen) screen;
                String userName = ((TextInput) form.getItem(0)).getText();
                String password = ((TextInput) form.getItem(1)).getText();

                // Remember credentials on the local player
                LocalPlayer.getInstance().name = userName;
                LocalPlayer.getInstance().password = password;
                // The credentials are stored on LocalPlayer before the login request goes out.
                NetClient.getInstance().send("rqLogin",
                        new String[]{userName, password}, true);
                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Exit", null, null));
            } else if (command.getCommandType() == Command.EXIT) {
                midlet.quit();
            }

            return;
        }

        // On here goes command from main menu
        if (screen.getTitle().startsWith("Poker Menu:")) {
            if (command.equals(MenuForm.selectCommand)) {
                // An index outside 0 to 4 matches no case and changes nothing.
                switch (((MenuForm) screen).getSelectedIndex()) {
                    case 0: // Rooms
                        NetClient.getInstance().send("rqRooms", null, true);
                        PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), "rsRooms"));
                        break;
                    case 1: // Search

                        PokerMIDlet.getDisplay().setCurrent(SearchForm.getSearchForm());

                        break;
                    case 2: // Choose avatar
                        // A new canvas is built each time; its title "Select avatar" routes its
                        // commands to the avatar branch at the end of this method.
                        HeadBodyCanvas canvas = new HeadBodyCanvas();
                        canvas.setTitle("Select avatar");
                        canvas.setFullScreenMode(false);
                        PokerMIDlet.getDisplay().setCurrent(canvas);
                        break;
                    case 3: // Information text
                        PokerMIDlet.getDisplay().setCurrent(FormFactory.createMessageForm(Texts.info,
                                "Back", LobbyForm.getLobby()));
                        break;
                    case 4: // Logoff

                        // The wait screen is set on the calling thread, while the cleanup runs in
                        // the thread below so that commandAction, which holds this object's lock,
                        // returns at once.
                        PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Exit", null, null));
                        
                        new Thread() {
                            public void run() {
                                // Remove all locally stored data
                                RecordStore rs = null;

                                try {
                                    // Opens the "data" store, creating it if absent, and deletes
                                    // each record. Any failure is swallowed, and the store is
                                    // still closed in finally.
                                    rs = RecordStore.openRecordStore("data", true);

                                    if (rs.getNumRecords() > 0)
                                    {
                                        RecordEnumeration enu = rs.enumerateRecords(null, null, false);

                                        while (enu.hasNextElement()) {
                                            rs.deleteRecord(enu.nextRecordId());
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (rs != null) {
                                        try {
                                            rs.closeRecordStore();
                                        } catch (RecordStoreException e) {
                                            ;
                                        }
                                    }
                                }

                                // Lobby state is reset and rqGameOver is sent before the network
                                // client is closed and restarted.
                                LobbyForm.reset();

                                NetClient.getInstance().send("rqGameOver", new String[0], false);

                                // wait needs the monitor of the object it is called on, here the
                                // anonymous thread itself; it works as a pause of up to 3500 ms
                                // before the close.
                                synchronized (this) {
                                    try {
                                        wait(3500);
                                    } catch (InterruptedException ie) {
                                        ;
                                    }
                                }

                                // Close and restart the network client
                                NetworkClient.getInstance().close();
                                // close is called before restart on the same NetworkClient
                                // instance.
                                NetworkClient.getInstance().restart();
                            }
                        }.start();

                        break;
                }
            } else if (command.getCommandType() == Command.EXIT) {
                midlet.quit();
            }

            return;
        }

        // Search by user name
        if (screen.getTitle().equals("Search player")) {
            if (command.getCommandType() == Command.OK) {
                FormScreen form = (FormScreen) screen;
                // Item 0 of the search form is taken as the player name.
                String playerName = ((TextInput) form.getItem(0)).getText();

                // Send user name for search
                NetClient.getInstance().send("rqPlayer", new String[]{playerName}, true);

                // Go to waiting screen
                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", SearchForm.getSearchForm(), "rsPlayer"));
            } else if (command.getCommandType() == Command.BACK) {
                // Back shows the lobby first and then resets the search form.
                PokerMIDlet.getDisplay().setCurrent(LobbyForm.getLobby());

                SearchForm.reset();
            }

            return;
        }

        // Commands on room listing screen
        if (screen.getTitle().equals("Rooms")) {
            // Unlike the earlier branches, this one and the room and table branches below don't
            // return. The later titles can't match "Rooms", so only one branch acts.
            if (command.equals(MenuForm.selectCommand)) {
                // Request room info
                String room = RoomRegistry.getRoomName(RoomRegistry.getRoomList().getSelectedIndex());
                RoomScreen.setRoomName(room);

                // Go to waiting screen
                NetClient.getInstance().send("rqTables",new String[]{room}, true);
                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", RoomRegistry.getRoomList(), "rsTables"));
            } else if (command.getCommandType() == Command.BACK) {
                PokerMIDlet.getDisplay().setCurrent(LobbyForm.getLobby());
            }
        }

        // Commands from particular room screen

        if (screen.getTitle().startsWith("Room:")) {
            // The selected table is read up front for the join, observe and details commands.
            int pos = RoomScreen.getRoomMenu().getSelectedIndex();
            String table = RoomScreen.getTableName(pos);

            // Enter in table
            if (command.equals(MenuForm.selectCommand)) {
                // Joining sets mode ACTIVE and clears GameState, then takes the table name and
                // seat limits from the TableInfo of the room still selected in the room list.
                LocalPlayer.getInstance().mode = Alive.ACTIVE;

                GameState.getInstance().reset();

                // Store table name and seat count
                GameState.getInstance().tableName = RoomScreen.getTableName(RoomScreen.getRoomMenu().getSelectedIndex());
                TableInfo info = RoomRegistry.getTableInfo(RoomRegistry.getRoomName(RoomRegistry.getRoomList().getSelectedIndex()));
                // Integer.parseInt throws NumberFormatException if these values aren't numeric,
                // and nothing here catches it.
                GameState.getInstance().seatCount = Integer.parseInt(info.seatCount);
                GameState.getInstance().maxPlayers = Integer.parseInt(info.maxPlayers);

                NetClient.getInstance().send("rqTableFull",
                        new String[]{table}, true);
                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), "rsTableFull"));
            } else if (command.getCommandType() == Command.SCREEN) {
                // Observing sets the seat to -1, so the local player holds no seat.
                LocalPlayer.getInstance().mode = Alive.ONLOOKER;
                LocalPlayer.getInstance().seat = -1;

                GameState.getInstance().reset();

                // Store table name and seat count
                GameState.getInstance().tableName = RoomScreen.getTableName(RoomScreen.getRoomMenu().getSelectedIndex());
                TableInfo info = RoomRegistry.getTableInfo(RoomRegistry.getRoomName(RoomRegistry.getRoomList().getSelectedIndex()));
                GameState.getInstance().seatCount = Integer.parseInt(info.seatCount);
                GameState.getInstance().maxPlayers = Integer.parseInt(info.maxPlayers);

                NetClient.getInstance().send("rqObserveTable",
                        new String[]{table}, true);
                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), "rsObserveTable"));
            } else if (command.getCommandType() == Command.HELP) {
                // Send details query about table
                TableState.setTableName(table);

                // Setting joined to false marks that the table form was reached from a room; the
                // Table branch reads this to choose between rqTableFull and rqRoomInfo and to pick
                // where Back goes.
                TableState.setJoined(false);

                NetClient.getInstance().send("rqTableShort", new String[]{table}, true);

                PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", RoomScreen.getRoomMenu(), "rsTableShort"));
            } else if (command.getCommandType() == Command.BACK) {
                PokerMIDlet.getDisplay().setCurrent(RoomRegistry.getRoomList());
            }
        }

        // Commands on table screen

        if (screen.getTitle().startsWith("Table:")) {
            // The title comes from TableState.createTableForm, whose Join, Observe and Back
            // commands carry the OK, SCREEN and BACK types tested here.
            String table = TableState.getTableName();

            // Enter in table
            if (command.getCommandType() == Command.OK) {
                GameState.getInstance().reset();

                // Store table name and seat count
                GameState.getInstance().tableName = table;

                LocalPlayer.getInstance().mode = Alive.ACTIVE;

                // Not joined means the table came from a room listing, so seat limits come from
                // the selected room. Otherwise only room info is requested, and the wait screen
                // goes back to the table form.
                if (!TableState.isJoined()) {
                    TableInfo info = RoomRegistry.getTableInfo(RoomRegistry.getRoomName(RoomRegistry.getRoomList().getSelectedIndex()));
                    GameState.getInstance().seatCount = Integer.parseInt(info.seatCount);
                    GameState.getInstance().maxPlayers = Integer.parseInt(info.maxPlayers);

                    NetClient.getInstance().send("rqTableFull",
                            new String[]{table}, true);

                    PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), "rsTableFull"));
                } else {
                    // Request room info - put table name argument
                    NetClient.getInstance().send("rqRoomInfo", new String[]{table}, true);
                    PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", TableState.getTable(), "rsRoomInfo"));
                }
            } else if (command.getCommandType() == Command.SCREEN) {
                GameState.getInstance().reset();

                // Store table name and seat count
                GameState.getInstance().tableName = table;

                LocalPlayer.getInstance().mode = Alive.ONLOOKER;

                LocalPlayer.getInstance().seat = -1;

                if (!TableState.isJoined()) {
                    TableInfo info = RoomRegistry.getTableInfo(RoomRegistry.getRoomName(RoomRegistry.getRoomList().getSelectedIndex()));
                    GameState.getInstance().seatCount = Integer.parseInt(info.seatCount);
                    GameState.getInstance().maxPlayers = Integer.parseInt(info.maxPlayers);

                    NetClient.getInstance().send("rqObserveTable",
                            new String[]{table}, true);

                    PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), "rsObserveTable"));
                } else {
                    // Request room info - put table name argument
                    NetClient.getInstance().send("rqRoomInfo", new String[]{table}, true);
                    PokerMIDlet.getDisplay().setCurrent(WaitScreens.createWaitScreen("Back", TableState.getTable(), "rsRoomInfo"));
                }
            } else if (command.getCommandType() == Command.BACK) {
                // Back follows the entry path: the search form when joined, the room list
                // otherwise.
                if (TableState.isJoined()) {
                    PokerMIDlet.getDisplay().setCurrent(SearchForm.getSearchForm());
                } else {
                    PokerMIDlet.getDisplay().setCurrent(RoomRegistry.getRoomList());
                }
            }
        }

        if (screen.getTitle().equals("Select avatar")) {
            // Retake avatar indices and set locally
            if (command.getCommandType() == Command.OK) {
                // Any command on this canvas returns to the lobby. Only OK copies the canvas's
                // body and head indices to LocalPlayer and sends them with rqChangeAvatar.
                HeadBodyCanvas canvas = (HeadBodyCanvas) screen;

                LocalPlayer.getInstance().bodyIndex = canvas.bodyIndex;
                LocalPlayer.getInstance().headIndex = canvas.headIndex;

                // And notify the server
                NetClient.getInstance().send("rqChangeAvatar",
                        new String[]{String.valueOf(LocalPlayer.getInstance().bodyIndex),
                        String.valueOf(LocalPlayer.getInstance().headIndex)}, false);
            }

            PokerMIDlet.getDisplay().setCurrent(LobbyForm.getLobby());

            return;
        }

    }

}
