/*
 * Tests the widget classes directly, mostly without the server. Screens are built in the test,
 * laid out by painting them into an off-screen 240 by 276 image, and driven with keyPressed. The
 * cases cover multi-tap entry and the caret, focus movement and scrolling, the password editor,
 * item replacement, menus, a progress bar, the wait screen's animation and the bitmap fonts.
 * Emulator.start still runs first, since some tests show screens on the display or wait for them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * Lays the screen out and paints it, as the display would.
     */
    private static void paint(GaugeHolder screen) {
        // 240 by 276, the same size the table view test in RoomsTest paints into.
        screen.paint(Image.createImage(240, 276).getGraphics());
    }

    private static void key(GaugeHolder screen, int gameAction) {
        // Maps a game action to this screen's key code and repaints after it, as the display would
        // after each key.
        screen.keyPressed(screen.getKeyCode(gameAction));
        paint(screen);
    }

    @Test
    public void multiTapCyclesCommitsOnAnotherKeyAndModeKeyAndDeletesWithLeft() {
        FormScreen form = new FormScreen("Test", UiResources.backgroundStyle);
        TextInput input = new TextInput("Name:", "", 20, 0);
        form.addItem(input, UiResources.dataStyle);
        paint(form);
        // Two presses of 2 leave the letter pending, so nothing is committed yet.
        Emulator.keys(form, new int[]{'2', '2'});
        assertEquals("", input.getText());
        // Another key commits the pending letter: 2 twice is "b", and 3 starts a new pending "d".
        form.keyPressed('3');
        assertEquals("b", input.getText());
        // The mode key # also commits the pending letter, giving "bd".
        form.keyPressed('#');
        assertEquals("bd", input.getText());
        // After these # presses, 2 is entered as "A" and 5 as the digit itself, and both are
        // already committed when read.
        Emulator.keys(form, new int[]{'2', '#', '#', '5'});
        assertEquals("bdA5", input.getText());
        // LEFT with the caret at the end deletes the last character, the "5".
        key(form, Canvas.LEFT);
        assertEquals("bdA", input.getText());
    }

    @Test
    public void caretMovesAndTypingInsertsAtTheCaret() {
        Style plain = new Style((short) 0, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1, (short) 1,
                (short) 1, (short) 1, (short) 1, 0, 0, Font.getDefaultFont(), null, null,
                new short[]{29}, new Object[]{Style.defaultValue});
        // A screen whose focus style has no bitmap font, so the text keeps the system font.
        FormScreen form = new FormScreen("Test", new Style((short) 0, (short) 0, (short) 0, (short) 0,
                (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, 0, 0, Font.getDefaultFont(),
                null, null, new short[]{1}, new Object[]{plain}));
        // The caret starts at the end of "abc", as the trace below needs.
        TextInput input = new TextInput("", "abc", 20, 0);
        form.addItem(input, plain);
        paint(form);
        // Two LEFTs put the caret between "a" and "b", where the next 3 enters a pending "d".
        key(form, Canvas.LEFT);
        key(form, Canvas.LEFT);
        form.keyPressed('3');
        // With a letter pending, RIGHT only commits it, so the caret stays after "d" at index 2
        // and the text is "adbc".
        key(form, Canvas.RIGHT);
        assertEquals("adbc", input.getText());
        // This RIGHT moves past "b" to index 3, so the next "d" makes "adbdc".
        key(form, Canvas.RIGHT);
        form.keyPressed('3');
        key(form, Canvas.RIGHT);
        assertEquals("adbdc", input.getText());
    }

    @Test
    public void focusMovesDownAndUpScrollingTheFocusedItemIntoView() {
        FormScreen form = new FormScreen("Test", UiResources.backgroundStyle);
        // Fifteen inputs need scrolling to reach the last, as the negative offset checked below
        // shows.
        for (int i = 0; i < 15; i++) {
            form.addItem(new TextInput("Field " + i, "", 20, 0), UiResources.dataStyle);
        }
        paint(form);
        ItemGroup group = form.items;
        assertEquals(0, group.focusIndex);
        for (int i = 1; i < 15; i++) {
            key(form, Canvas.DOWN);
            assertEquals(i, group.focusIndex);
            // Each newly focused item must end at or above the visible bottom.
            assertTrue(form.getItem(i).bottom <= group.viewBottom);
        }
        // A negative offset means the content was shifted up to reach the last items.
        assertTrue(group.scrollOffset < 0);
        for (int i = 13; i >= 0; i--) {
            key(form, Canvas.UP);
            assertEquals(i, group.focusIndex);
            // The item's top may sit up to 10 pixels above viewTop.
            assertTrue(form.getItem(i).top >= group.viewTop - 10);
        }
        // Back at item 0, the scroll offset returns to its start.
        assertEquals(0, group.scrollOffset);
    }

    @Test
    public void passwordEditorOpensWithTheRealTextAndCancelKeepsIt() throws Exception {
        FormScreen form = new FormScreen("Test", UiResources.backgroundStyle);
        TextInput input = new TextInput("Password:", "", 20, TextField.PASSWORD);
        form.addItem(input, UiResources.plainStyle);
        // Set after adding the input, so the editor has to read the current text.
        input.setText("pw9");
        Emulator.painted((GaugeHolder) Emulator.show(form));
        // FIRE on a password input opens a TextBox that shows the real text, not a mask.
        key(form, Canvas.FIRE);
        TextBox box = (TextBox) Emulator.waitFor(TextBox.class);
        assertEquals("pw9", box.getString());
        box.setString("x");
        // Cancel puts the box back to "pw9" after the edit to "x"; OK then leaves "pw9" in the
        // input, and the form comes back.
        input.commandAction(UiResources.cancelCommand, box);
        assertEquals("pw9", box.getString());
        input.commandAction(UiResources.okCommand, box);
        assertEquals("pw9", input.getText());
        Emulator.waitFor("Test");
    }

    @Test
    public void replacedFocusedItemGetsTheKeysAndAGroupWithNothingToFocusDeactivates() {
        FormScreen form = new FormScreen("Test", UiResources.backgroundStyle);
        TextInput old = new TextInput("Name:", "", 20, 0);
        form.addItem(old, UiResources.dataStyle);
        paint(form);
        TextInput input = new TextInput("Name:", "", 20, 0);
        // replaceItem takes no style, so the new item is bound to one here.
        input.bind(UiResources.dataStyle);
        form.items.replaceItem(0, input);
        paint(form);
        // The keys reach the new item, where 3 then RIGHT commits "d", and the old item has lost
        // its focus.
        form.keyPressed('3');
        key(form, Canvas.RIGHT);
        assertEquals("d", input.getText());
        assertFalse(old.focused);
        // A group holding only a message item must not report focus after activate and deactivate.
        ItemGroup group = new ItemGroup(false);
        group.addItem(new MessageItem(null, "text"));
        group.activate(UiResources.textStyle);
        group.deactivate(UiResources.textStyle);
        assertFalse(group.focused);
    }

    @Test
    public void exclusiveListHasNoSelectionUntilChosenAndDownFocusesItsFirstOption() {
        MenuForm menu = new MenuForm("Menu", List.EXCLUSIVE, UiResources.backStyle);
        for (int i = 0; i < 3; i++) {
            menu.addOption("option " + i, null, UiResources.labelStyle);
        }
        paint(menu);
        // An exclusive list starts with nothing selected, and DOWN only moves the focus to option
        // 0.
        assertEquals(-1, menu.getSelectedIndex());
        key(menu, Canvas.DOWN);
        assertEquals(0, menu.items.focusIndex);
    }

    @Test
    public void menuSelectsWithFireOrDigitAndFiresTheSelectCommand() {
        MenuForm menu = new MenuForm("Menu", List.IMPLICIT, UiResources.backStyle);
        menu.addOption("one", null, UiResources.labelStyle);
        menu.addOption("two", null, UiResources.labelStyle);
        menu.addOption("three", null, UiResources.labelStyle);
        final Command[] fired = new Command[1];
        menu.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable screen) {
                fired[0] = command;
            }
        });
        paint(menu);
        // An implicit menu starts with option 0 selected; DOWN then FIRE selects option 1 and
        // fires selectCommand.
        assertEquals(0, menu.getSelectedIndex());
        key(menu, Canvas.DOWN);
        key(menu, Canvas.FIRE);
        assertSame(MenuForm.selectCommand, fired[0]);
        assertEquals(1, menu.getSelectedIndex());
        fired[0] = null;
        // A digit picks its option directly, so 3 selects index 2; 9 is past the three options and
        // fires nothing.
        menu.keyPressed('3');
        assertSame(MenuForm.selectCommand, fired[0]);
        assertEquals(2, menu.getSelectedIndex());
        fired[0] = null;
        menu.keyPressed('9');
        assertNull(fired[0]);
    }

    @Test
    public void barValueIsClampedToItsRange() {
        FormScreen form = new FormScreen("Test", UiResources.backStyle);
        ProgressBar bar = new ProgressBar("Level", true, 10, 5, UiResources.greenStyle);
        form.addItem(bar);
        paint(form);
        // After setting 15, RIGHT returns false, so the value sits at the top; after -4, LEFT
        // returns false and RIGHT true, so it sits at the bottom and can still rise.
        bar.setValue(15);
        assertFalse(bar.handleKey(0, Canvas.RIGHT));
        bar.setValue(-4);
        assertFalse(bar.handleKey(0, Canvas.LEFT));
        assertTrue(bar.handleKey(0, Canvas.RIGHT));
    }

    @Test
    public void waitScreenBarRunsOnEveryTickWhileShown() throws Exception {
        // A wait screen made with the lobby as its second argument; only its animation is checked
        // here.
        FormScreen wait = WaitScreens.createWaitScreen("Back", LobbyForm.getLobby(), null);
        Emulator.show(wait);
        // The bar exists only once the screen has been shown, so the test polls for it.
        Emulator.until(() -> wait.bar != null);
        // animate reports work while this screen is current and stops once another screen is
        // shown.
        assertTrue(wait.animate());
        Emulator.show(LobbyForm.getLobby());
        assertFalse(wait.animate());
    }

    @Test
    public void glyphTextBreaksRowsAtNewlinesAndWrapsAtSpacesOnly() {
        FontResource font = FontResource.getFont("/censcbk.bmf");
        TextGlyphs one = font.createGlyphs("ab cd");
        TextGlyphs two = font.createGlyphs("ab\ncd");
        // "ab cd" lays out as one row and "ab\ncd" as two, which come to one pixel more than twice
        // that row's height.
        assertEquals(2 * one.totalHeight + 1, two.totalHeight);
        int ab = font.createGlyphs("ab").maxRowWidth;
        // A width of one pixel more than "ab" forces "cd" onto a second row at the space, matching
        // the explicit newline.
        one.reflow(ab + 1, ab + 1, 1, 4);
        assertEquals(two.totalHeight, one.totalHeight);
        assertTrue(one.maxRowWidth < font.createGlyphs("ab cd").maxRowWidth);
        TextGlyphs word = font.createGlyphs("abcdef");
        // "abcdef" has no space, so even at the width of "ab" it stays a single row of lineHeight.
        word.reflow(ab, ab, 1, 4);
        assertEquals(one.lineHeight, word.totalHeight);
        TextGlyphs wider = font.createGlyphs("ab cd ef");
        // With ab + 1 followed by 1000, "ab cd ef" still comes to two rows, so "cd ef" shares the
        // second row.
        wider.reflow(ab + 1, 1000, 1, 4);
        assertEquals(two.totalHeight, wider.totalHeight);
    }

    @Test
    public void bitmapFontDrawsCodesPastTheCyrillicLettersAsSpaces() {
        BitmapFont font = new BitmapFont();
        // Two characters past the font's Cyrillic letters measure exactly as two spaces.
        assertEquals(2 * font.measureText(" "), font.measureText("\u0451\u0474"));
    }

    @Test
    public void fontResourceReadsWidthsAndStripOfItsFile() throws Exception {
        // Reads the font file by hand: a boolean, the character set as UTF, one width byte per
        // character, then the glyph strip image.
        DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/censcbk.bmf"));
        assertTrue(file.readBoolean());
        String charset = file.readUTF();
        byte[] widths = new byte[charset.length()];
        file.readFully(widths);
        Image strip = Image.createImage(file);
        FontResource font = FontResource.getFont("/censcbk.bmf");
        // Checks every tenth character: each glyph's width must be its byte from the file, and its
        // row height the strip's height.
        for (int i = 0; i < charset.length(); i += 10) {
            TextGlyphs glyph = font.createGlyphs(charset.substring(i, i + 1));
            assertEquals(widths[i], glyph.maxRowWidth);
            assertEquals(strip.getHeight(), glyph.lineHeight);
        }
        // A letter found by its position in the character set gets its own width from the file.
        assertEquals(widths[charset.indexOf('A')], font.createGlyphs("A").maxRowWidth);
        // A missing file still gives a font object, and its glyphs come back null.
        assertNull(FontResource.getFont("/missing.bmf").createGlyphs("a"));
    }
}
