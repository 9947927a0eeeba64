/*
 * Provides a form text field that edits in place with multi-tap keys, or else hands editing to a
 * TextBox. Keys typed in place go to pendingChar, and commitPendingChar inserts it at caretIndex
 * and stores the text again through setText. layout recomputes the wrapped lines and the caret's
 * line, column and pixel position. handleKey and deleteChar then move the caret or change the
 * text. needsRepaint commits a pending character after a pause and toggles the cursor blink.
 * paintContent draws the text split at the caret with the pending character in cursorColor. Two
 * drawing paths exist: one for a glyph set and one for the platform font with wrapped lines.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits in place with multi-tap keys when editInPlace is set; otherwise digit keys and FIRE open a
 * full-screen TextBox.
 */
public final class TextInput extends MessageItem implements CommandListener
{
	/**
	 * Largest text length; once reached, digit and multi-tap keys are no longer accepted.
	 */
	private int maxSize;
	private int constraints;
	private TextBox textBox;
	private int cursorColor = -1;
	/**
	 * Character chosen by multi-tap but not yet in the text. When it equals emptyChar nothing is
	 * pending, and it is drawn as the plain cursor bar.
	 */
	private char pendingChar = '|';
	private char emptyChar = '|';
	/**
	 * Glyphs for the idle cursor; currentGlyph holds the glyphs for whatever is drawn at the
	 * caret, either this or the pending character.
	 */
	private TextGlyphs cursorGlyph;
	private TextGlyphs currentGlyph;
	private boolean cursorVisible;
	private long lastBlinkTime;
	/**
	 * Size of the measured text before layout clamps it to the minimum size; used to place the
	 * trailing cursor when not editing in place.
	 */
	private int textWidth;
	private int textHeight;
	
	public String label;
	private String realText;
	private boolean isPassword;
	private boolean editInPlace;
	/**
	 * 0 is abc, 1 is Abc, 2 is ABC and 3 is 123, as shown by updateModeLabel.
	 */
	private int inputMode;
	private boolean capitalizeNext;
	
	/**
	 * Wrapped lines with the space or newline that wrapping removed put back, so their lengths add
	 * up to the text's length and caret indexes line up with it.
	 */
	private String[] wrappedLines;
	/**
	 * Caret position in the whole text; caretInLine is its column within wrappedLines[lineIndex];
	 * caretX and caretY are its pixel offset from the content origin.
	 */
	private int caretIndex;
	private int caretInLine;
	private int lineIndex;
	private int caretX;
	private int caretY;
	private int pendingWidth;
	private String currentLine;
	
	/**
	 * Key of the current multi-tap run, time of its last press, and index of the character it
	 * currently selects.
	 */
	private int lastKey;
	private long lastKeyTime;
	private int keyCycle;
	
	// characters for the '#' key (none)
	private static final String emptyKeyChars;
	// characters for the keys '0' to '9'
	private static final String[] multiTapChars;
	static {
		emptyKeyChars = null;
		// Indexed by digit: pressing '2' three times selects 'a', then 'b', then 'c'.
		multiTapChars = new String[] {
			" 0",
			".,!?:/@_-+1",
			"abc2",
			"def3",
			"ghi4",
			"jkl5",
			"mno6",
			"pqrs7",
			"tuv8",
			"wxyz9"
		};
	}
	
	private boolean layoutDone;
	private boolean lockedMode;
	
	/**
	 * Current line split at the caret; wAfter is the width of txtAfter, used for right-aligned and
	 * centred drawing.
	 */
	private String txtBefore;
	private String txtAfter;
	private int wAfter;
	/**
	 * Vertical pitch of one line: line height plus vGap.
	 */
	private int gap;
	
	/**
	 * Same as the full constructor with a null style.
	 */
	public TextInput(final String label, final String text, final int maxSize, final int constraints) {
		this(label, text, maxSize, constraints, null);
	}
	
	public TextInput(final String label, final String text, final int maxSize, final int constraints, final Style style) {
		super(label, text, 3, style);
		this.constraints = constraints;
		this.maxSize = maxSize;
		if (label != null) {
			this.label = label;
		}
		else {
			// A null label is replaced by "Input", which also becomes the TextBox title.
			this.label = "Input";
		}
		// isPassword must be set before setText so the initial text is masked.
		if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
			this.isPassword = true;
			this.setText(text);
		}
		if ((constraints & TextField.NUMERIC) == TextField.NUMERIC) {
			this.editInPlace = true;
		}
		this.setConstraints(constraints);
	}
	
	/**
	 * The TextBox starts with the real text, even for passwords, and reports OK and Cancel to
	 * commandAction.
	 */
	private void createTextBox() {
		this.textBox = new TextBox(this.label, this.getText(), this.maxSize, this.constraints);
		this.textBox.addCommand(UiResources.okCommand);
		this.textBox.addCommand(UiResources.cancelCommand);
		this.textBox.setCommandListener(this);
	}
	
	/**
	 * Password fields keep the real text apart from the masked text shown in text.
	 */
	public final String getText() {
		if (this.isPassword) {
			return this.realText;
		}
		return this.text;
	}
	
	/**
	 * For password fields the real text is kept, and only a string of '*' of the same length is
	 * stored for display. Empty or null text in Abc mode capitalizes the next character. An open
	 * TextBox always receives the unmasked text.
	 */
	public final void setText(String realText) {
		if (this.isPassword) {
			this.realText = realText;
			if (realText != null) {
				final int length = realText.length();
				final StringBuffer sb = new StringBuffer(length);
				for (int i = 0; i < length; ++i) {
					sb.append('*');
				}
				realText = sb.toString();
			}
		}
		this.storeText(realText);
		if ((realText == null || realText.length() == 0) && this.inputMode == 1) {
			this.capitalizeNext = true;
		}
		if (this.textBox != null) {
			if (this.isPassword) {
				this.textBox.setString(this.realText);
			}
			else {
				this.textBox.setString(realText);
			}
		}
	}
	
	public final void setConstraints(final int constraints) {
		this.constraints = constraints;
		if (this.textBox != null) {
			this.textBox.setConstraints(constraints);
		}
		if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
			this.isPassword = true;
		}
		// Numeric constraints pin the mode to 123 and lock it against '#'. Later checks override
		// earlier ones, so the INITIAL_CAPS_WORD check wins and starts in Abc mode.
		if ((constraints & TextField.NUMERIC) == TextField.NUMERIC) {
			this.lockedMode = true;
			this.inputMode = 3;
			this.editInPlace = true;
		}
		else {
			this.lockedMode = false;
		}
		if ((constraints & TextField.DECIMAL) == TextField.DECIMAL) {
			this.inputMode = 3;
		}
		if ((constraints & TextField.INITIAL_CAPS_WORD) == TextField.INITIAL_CAPS_WORD) {
			this.inputMode = 1;
			this.capitalizeNext = true;
		}
		this.updateModeLabel();
	}
	
	/**
	 * Unfocused fields draw only the text. Focused in-place fields split the caret's line around
	 * the pending character. Other focused fields draw a cursor after the end of the text.
	 */
	public final void paintContent(int x, int y, final int left, final int right, final Graphics graphics) {
		if (!this.focused) {
			super.paintContent(x, y, left, right, graphics);
			return;
		}
		if (this.focused && this.editInPlace) {
			if (this.glyphs != null) {
				super.paintContent(x, y, left, right, graphics);
				if (this.cursorVisible) {
					// The caret's glyphs are drawn at caretX and caretY over the already-drawn
					// text.
					this.currentGlyph.draw(x + this.caretX, y + this.caretY, graphics);
				}
			}
			else {
				graphics.setFont(this.font);
				graphics.setColor(this.foreground);
				final int centerX = this.centered ? (left + (right - left) / 2) : 0;
				if (this.text != null) {
					// Every line except the caret's is drawn whole; after the first line, x
					// returns to left and y moves down by gap.
					for (int i = 0; i < this.lines.length; ++i) {
						if (i == this.lineIndex) {
							if (this.rightAligned) {
								// For right alignment the line is built leftwards from the right
								// edge: txtAfter first, then the cursor at right - wAfter, then
								// txtBefore further left by pendingWidth.
								graphics.drawString(this.txtAfter, right, y, Graphics.TOP | Graphics.RIGHT);
								if (this.cursorVisible) {
									graphics.setColor(this.cursorColor);
									graphics.drawChar(this.pendingChar, right - this.wAfter, y, Graphics.TOP | Graphics.RIGHT);
									graphics.setColor(this.foreground);
								}
								graphics.drawString(this.txtBefore, right - this.wAfter - this.pendingWidth, y, Graphics.TOP | Graphics.RIGHT);
							}
							else if (this.centered) {
								// The whole line, txtBefore + cursor + txtAfter, is centred:
								// caretX is the width of txtBefore, so startX is centre minus half
								// the total width.
								final int startX = centerX - (this.caretX + this.pendingWidth + this.wAfter) / 2;
								graphics.drawString(this.txtBefore, startX, y, Graphics.TOP | Graphics.LEFT);
								final int cursorX = startX + this.caretX;
								if (this.cursorVisible) {
									graphics.setColor(this.cursorColor);
									graphics.drawChar(this.pendingChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
									graphics.setColor(this.foreground);
								}
								graphics.drawString(this.txtAfter, cursorX + this.pendingWidth, y, Graphics.TOP | Graphics.LEFT);
							}
							else {
								final int startX = x;
								graphics.drawString(this.txtBefore, startX, y, Graphics.TOP | Graphics.LEFT);
								final int cursorX = startX + this.caretX;
								if (this.cursorVisible) {
									graphics.setColor(this.cursorColor);
									graphics.drawChar(this.pendingChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
									graphics.setColor(this.foreground);
								}
								graphics.drawString(this.txtAfter, cursorX + this.pendingWidth, y, Graphics.TOP | Graphics.LEFT);
							}
						}
						else {
							final String s = this.lines[i];
							if (this.rightAligned) {
								graphics.drawString(s, right, y, Graphics.TOP | Graphics.RIGHT);
							}
							else if (this.centered) {
								graphics.drawString(s, centerX, y, Graphics.TOP | Graphics.HCENTER);
							}
							else {
								graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
							}
						}
						x = left;
						y += this.gap;
					}
				}
				else if (this.cursorVisible) {
					graphics.setColor(this.cursorColor);
					if (this.rightAligned) {
						graphics.drawChar(this.pendingChar, right, y, Graphics.TOP | Graphics.RIGHT);
					}
					else if (this.centered) {
						graphics.drawChar(this.pendingChar, centerX, y, Graphics.TOP | Graphics.HCENTER);
					}
					else {
						graphics.drawChar(this.pendingChar, x, y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			return;
		}
		super.paintContent(x, y, left, right, graphics);
		if (this.cursorVisible && this.focused) {
			if (this.text == null) {
				graphics.setFont(this.font);
			}
			graphics.setColor(this.cursorColor);
			// Lowers the cursor to the top of the last text line: for text 3 lines tall with a
			// font height of 12, textHeight 36 moves y down by 24.
			if (this.textHeight > 0) {
				y += this.textHeight - this.font.getHeight();
			}
			if (this.centered) {
				// Centred text puts the cursor 2 pixels past the text's right edge, which is half
				// its width right of the centre.
				final int cursorX = left + (right - left) / 2 + this.textWidth / 2 + 2;
				graphics.drawChar(this.pendingChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
				return;
			}
			if (this.rightAligned) {
				graphics.drawChar(this.pendingChar, right, y, Graphics.TOP | Graphics.RIGHT);
				return;
			}
			final int cursorX = x + (this.textWidth + 2);
			graphics.drawChar(this.pendingChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Besides sizing, this rebuilds wrappedLines and moves the caret to follow a re-wrap, keeping
	 * caretIndex fixed in the text while its line and column change.
	 */
	public final void layout(final int areaWidth, final int areaHeight) {
		super.layout(areaWidth, areaHeight);
		if (this.font == null) {
			this.font = Font.getDefaultFont();
		}
		// textWidth and textHeight keep the measured text size before the minimum clamps below;
		// paint places the trailing cursor from them.
		this.textWidth = this.width;
		this.textHeight = this.height;
		if (this.width < this.minimumWidth) {
			this.width = this.minimumWidth;
		}
		if (this.height < this.minimumHeight) {
			this.height = this.minimumHeight;
		}
		else if (this.height < this.font.getHeight()) {
			this.height = this.font.getHeight();
			this.textHeight = this.height;
		}
		if (this.textGlyphs != null) {
			this.gap = this.textGlyphs.lineHeight + this.vGap;
		}
		else {
			this.gap = this.font.getHeight() + this.vGap;
		}
		if (this.lines != null) {
			final String[] array = new String[this.lines.length];
			boolean hadWrapped = false;
			if (this.wrappedLines != null) {
				hadWrapped = true;
			}
			boolean movedDown = false;
			int index;
			// index walks the text in step with the lines. For "hello world" wrapped as "hello"
			// and "world", the space at index 5 is put back, giving "hello " and "world".
			for (int length = this.text.length(), i = index = 0; i < this.lines.length; ++i) {
				final String s = this.lines[i];
				index += s.length();
				String line = s;
				// keep the separator that the line wrapping removed
				if (index < length) {
					final char separator = this.text.charAt(index);
					if (separator == ' ' || separator == '\n') {
						line = s + separator;
						++index;
					}
				}
				array[i] = line;
				// The caret was on the next line and this line has grown by pulling in that line's
				// start. If the caret lies in the moved part, it moves up to this line, one old
				// line's length further in.
				if (hadWrapped && this.lineIndex == i + 1 && i < this.wrappedLines.length) {
					final String previous = this.wrappedLines[i];
					if (previous.length() < line.length() && this.caretInLine <= line.length() - previous.length()) {
						--this.lineIndex;
						this.caretInLine += previous.length();
						this.caretX += this.font.stringWidth(previous);
					}
				}
				if (i == this.lineIndex) {
					this.currentLine = line;
					if (this.caretInLine <= line.length()) {
						this.txtBefore = line.substring(0, this.caretInLine);
						this.txtAfter = line.substring(this.caretInLine);
						if (this.rightAligned || this.centered) {
							this.wAfter = this.font.stringWidth(this.txtAfter);
						}
						if (movedDown) {
							this.caretX = this.font.stringWidth(this.txtBefore);
						}
					}
					else if (i < this.lines.length - 1) {
						movedDown = true;
						this.caretInLine -= line.length();
						++this.lineIndex;
						this.caretY += this.gap;
					}
					else {
						this.txtBefore = line;
						this.txtAfter = "";
						this.caretInLine = line.length();
						this.caretX = this.font.stringWidth(line);
					}
				}
			}
			this.wrappedLines = array;
		}
		final int textLength = (this.text == null) ? 0 : this.text.length();
		// Runs on the first layout, or when the text has become shorter than the caret. It puts
		// the caret at the end of the text.
		if (!this.layoutDone || this.caretIndex > textLength) {
			this.layoutDone = true;
			if (this.text != null) {
				if (this.lines != null) {
					this.caretIndex = this.text.length();
					this.lineIndex = this.wrappedLines.length - 1;
					this.currentLine = this.wrappedLines[this.lineIndex];
					this.caretInLine = this.currentLine.length();
					this.caretY = this.gap * (this.wrappedLines.length - 1);
					this.caretX = this.font.stringWidth(this.currentLine);
					// A space is added to the last display line, which does not change text or
					// caretIndex.
					this.lines[this.lines.length - 1] += " ";
				}
				else {
					this.caretIndex = this.text.length();
					// totalHeight is the stacked height of all rows, so this is the top of the
					// last row. For 3 rows of height 10 with spacing 2: 34 - 10 = 24.
					this.caretX = this.textGlyphs.maxRowWidth;
					this.caretY = this.textGlyphs.totalHeight - this.textGlyphs.lineHeight;
				}
			}
			else {
				this.caretIndex = 0;
				this.lineIndex = 0;
				this.caretInLine = 0;
				this.caretX = 0;
				this.caretY = 0;
				this.currentLine = null;
			}
		}
		// On a line below the first, the focus area is the caret's line, at lineIndex * gap.
		if (this.lineIndex > 0) {
			this.focusX = 0;
			this.focusY = this.lineIndex * this.gap;
			this.focusWidth = this.width;
			this.focusHeight = this.gap;
		}
		this.host = this.getScreen();
	}
	
	/**
	 * Style key 30 sets the cursor colour; without it an unset colour becomes the foreground.
	 * pendingWidth is set from the cursor glyph or the font.
	 */
	public final void bind(final Style style) {
		super.bind(style);
		// Style key 29 overrides editInPlace. A cursorColor of -1 means unset and falls back to the
		// foreground colour.
		final Boolean editable = style.getBoolean(29);
		if (editable != null) {
			this.editInPlace = editable;
		}
		final Integer color = style.getProperty(30);
		if (color != null) {
			this.cursorColor = color.intValue();
		}
		else if (this.cursorColor == -1) {
			this.cursorColor = this.foreground;
		}
		if (this.glyphs != null) {
			// cursorGlyph is the idle cursor glyph that currentGlyph returns to after each
			// commit.
			this.cursorGlyph = this.glyphs.createGlyphs("" + this.emptyChar);
			this.currentGlyph = this.cursorGlyph;
		}
		if (this.glyphs != null) {
			this.pendingWidth = this.currentGlyph.maxRowWidth;
		}
		else {
			this.pendingWidth = this.font.charWidth(this.pendingChar);
		}
	}
	
	/**
	 * Inserts pendingChar at caretIndex, moves the caret one character and the width of the drawn
	 * character to the right, and sets capitalization for the next key. Then it clears the pending
	 * state and stores the new text.
	 */
	private synchronized void commitPendingChar() {
		final char pendingChar = this.pendingChar;
		String value;
		int advance;
		// For passwords the insertion goes into the real text and the caret advances by the width
		// of the '*' that is shown.
		if (this.isPassword) {
			value = this.realText;
			if (this.glyphs != null) {
				advance = this.glyphs.createGlyphs("*").maxRowWidth;
			}
			else {
				advance = this.font.charWidth('*');
			}
		}
		else {
			value = this.text;
			if (this.glyphs != null) {
				advance = this.currentGlyph.maxRowWidth;
			}
			else {
				advance = this.font.charWidth(pendingChar);
			}
		}
		this.caretX += advance;
		if (value == null) {
			value = "" + this.pendingChar;
		}
		else {
			value = value.substring(0, this.caretIndex) + this.pendingChar + value.substring(this.caretIndex);
		}
		++this.caretIndex;
		++this.caretInLine;
		// A '.' always capitalizes the next character. A space keeps or turns on capitalization in
		// Abc mode or while it is already on. Any other character turns it off.
		if (!(this.inputMode == 1 || this.capitalizeNext) || this.pendingChar != ' ') {
			if (this.pendingChar != '.') {
				this.capitalizeNext = false;
			}
			else {
				this.capitalizeNext = true;
			}
		}
		else {
			this.capitalizeNext = true;
		}
		this.pendingChar = this.emptyChar;
		if (this.glyphs != null) {
			this.currentGlyph = this.cursorGlyph;
		}
		else {
			this.pendingWidth = this.font.charWidth(this.pendingChar);
		}
		// setText masks password text and brings an open TextBox up to date; refresh is requested
		// only when the item is on a FormScreen.
		this.setText(value);
		if (this.getScreen() instanceof FormScreen) {
			this.refresh();
		}
	}
	
	/**
	 * With no screen to host the label, nothing is shown.
	 */
	private void updateModeLabel() {
		if (this.host == null) {
			this.host = this.getScreen();
		}
		if (this.host != null) {
			String s;
			switch (this.inputMode) {
			case 0: {
				s = "abc";
				break;
			}
			case 1: {
				s = "Abc";
				break;
			}
			case 2: {
				s = "ABC";
				break;
			}
			default: {
				s = "123";
				break;
			}
			}
			this.host.setModeLabel(s);
		}
	}
	
	/**
	 * Commits a pending character once 1000 ms have passed since the last multi-tap key. It
	 * returns true only when the cursor toggles, which happens after more than 500 ms.
	 */
	public final boolean needsRepaint() {
		if (!this.focused) {
			return false;
		}
		final long currentTimeMillis = System.currentTimeMillis();
		if (this.pendingChar != this.emptyChar && currentTimeMillis - this.lastKeyTime >= 1000L) {
			this.commitPendingChar();
		}
		if (currentTimeMillis - this.lastBlinkTime > 500L) {
			this.lastBlinkTime = currentTimeMillis;
			this.cursorVisible = !this.cursorVisible;
			return true;
		}
		return false;
	}
	
	public final synchronized boolean handleKey(final int keyCode, final int action) {
		// The whole in-place branch ends in a return, so handling for fields that are not edited
		// in place starts at the final else.
		if (this.editInPlace) {
			// '#' cycles through the input modes
			if (keyCode == Canvas.KEY_POUND && !this.lockedMode) {
				++this.inputMode;
				if (this.inputMode > 3) {
					this.inputMode = 0;
				}
				this.updateModeLabel();
				if (this.pendingChar != this.emptyChar) {
					this.commitPendingChar();
				}
				if (this.inputMode == 1) {
					this.capitalizeNext = true;
				}
				else {
					this.capitalizeNext = false;
				}
				return true;
			}
			final int length = (this.text == null) ? 0 : this.text.length();
			String chars = null;
			// In 123 mode a digit is inserted at once: KEY_NUM0 to KEY_NUM9 are consecutive, so
			// the offset from KEY_NUM0 is the digit.
			if (this.inputMode == 3 && length < this.maxSize && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				this.pendingChar = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);
				if (this.glyphs != null) {
					this.currentGlyph = this.glyphs.createGlyphs("" + this.pendingChar);
				}
				this.commitPendingChar();
				return true;
			}
			if (this.inputMode != 3 && length < this.maxSize && ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)) {
				if (keyCode == Canvas.KEY_POUND) {
					// '#' only gets here when lockedMode is on but the mode is not 123. Its null
					// entry makes the key unhandled.
					chars = TextInput.emptyKeyChars;
				}
				else if (keyCode == Canvas.KEY_STAR) {
					chars = ".,!?:/@_-+";
				}
				else {
					chars = TextInput.multiTapChars[keyCode - Canvas.KEY_NUM0];
				}
				if (chars == null || chars.length() == 0) {
					return false;
				}
				this.lastKeyTime = System.currentTimeMillis();
				final int count = chars.length();
				// Pressing the same key again while a character is pending moves to the next
				// character, wrapping to the first. A different key first commits the pending
				// character and starts over at index 0.
				if (keyCode == this.lastKey && this.pendingChar != this.emptyChar) {
					if (++this.keyCycle >= count) {
						this.keyCycle = 0;
					}
				}
				else {
					if (this.pendingChar != this.emptyChar) {
						this.commitPendingChar();
						// The committed character may have filled the text.
						if (this.text.length() >= this.maxSize) {
							return true;
						}
					}
					this.keyCycle = 0;
					this.lastKey = keyCode;
				}
				char c = chars.charAt(this.keyCycle);
				// Upper case is used in ABC mode and for a capitalized character; the pending
				// character's width or glyphs are prepared before it is shown.
				if (this.inputMode == 2 || this.capitalizeNext) {
					c = Character.toUpperCase(c);
				}
				if (this.glyphs != null) {
					this.currentGlyph = this.glyphs.createGlyphs("" + c);
				}
				else {
					this.pendingWidth = this.font.charWidth(c);
				}
				this.pendingChar = c;
				// A key with only one character has nothing to cycle through, so it is committed
				// at once.
				if (count == 1) {
					this.commitPendingChar();
				}
				return true;
			}
			// Any other key commits the pending character first; committed and the saved character
			// let RIGHT and DOWN account for it.
			boolean committed = false;
			final char pendingChar = this.pendingChar;
			if (this.pendingChar != this.emptyChar) {
				this.commitPendingChar();
				committed = true;
			}
			if (this.text == null) {
				return false;
			}
			if (action == Canvas.UP) {
				if (this.textGlyphs != null) {
					return false;
				}
				if (this.lineIndex == 0) {
					return false;
				}
				--this.lineIndex;
				this.caretY -= this.gap;
				final String currentLine = this.wrappedLines[this.lineIndex];
				this.currentLine = currentLine;
				String txtBefore;
				if (this.caretInLine < currentLine.length()) {
					txtBefore = currentLine.substring(0, this.caretInLine);
				}
				else {
					txtBefore = currentLine;
				}
				this.txtBefore = txtBefore;
				this.caretIndex -= this.caretInLine;
				this.caretX = this.font.stringWidth(txtBefore);
				this.caretInLine = txtBefore.length();
				this.caretIndex -= currentLine.length() - txtBefore.length();
				this.txtAfter = currentLine.substring(this.caretInLine);
				this.wAfter = this.font.stringWidth(this.txtAfter);
				this.focusY = this.lineIndex * this.gap;
				return true;
			}
			if (action == Canvas.DOWN) {
				if (this.textGlyphs != null) {
					return false;
				}
				if (this.lineIndex < this.lines.length - 1) {
					int lineLength = this.currentLine.length();
					// A character committed by this key press is counted as part of the current
					// line's length.
					if (committed) {
						++lineLength;
					}
					++this.lineIndex;
					this.caretY += this.gap;
					final String currentLine = this.wrappedLines[this.lineIndex];
					this.currentLine = currentLine;
					String txtBefore;
					if (this.caretInLine < currentLine.length()) {
						txtBefore = currentLine.substring(0, this.caretInLine);
					}
					else {
						txtBefore = currentLine;
					}
					this.txtBefore = txtBefore;
					// Moves forward to the start of the next line, then forward by the column,
					// which is kept if it fits and otherwise clamped to the line's end.
					this.caretIndex += lineLength - this.caretInLine;
					this.caretX = this.font.stringWidth(txtBefore);
					this.caretInLine = txtBefore.length();
					this.caretIndex += txtBefore.length();
					this.txtAfter = currentLine.substring(this.caretInLine);
					this.wAfter = this.font.stringWidth(this.txtAfter);
					this.focusY = this.lineIndex * this.gap;
					return true;
				}
			}
			else if (action == Canvas.LEFT) {
				// In the glyph path LEFT deletes instead of moving the caret.
				if (this.textGlyphs != null) {
					return this.deleteChar();
				}
				if (this.caretInLine > 0) {
					--this.caretIndex;
					--this.caretInLine;
					final int caretX = this.caretX;
					String txtBefore;
					if (this.caretInLine == 0) {
						this.caretX = 0;
						txtBefore = "";
					}
					else {
						txtBefore = this.currentLine.substring(0, this.caretInLine);
						this.caretX = this.font.stringWidth(txtBefore);
					}
					this.txtBefore = txtBefore;
					this.txtAfter = this.currentLine.substring(this.caretInLine);
					// The width that moved from before the caret to after it is added to wAfter.
					this.wAfter += caretX - this.caretX;
					return true;
				}
				if (this.lineIndex > 0) {
					--this.lineIndex;
					final String currentLine = this.wrappedLines[this.lineIndex];
					this.currentLine = currentLine;
					this.caretInLine = currentLine.length();
					this.caretX = this.font.stringWidth(currentLine);
					this.caretY -= this.gap;
					this.txtBefore = currentLine;
					this.txtAfter = "";
					this.wAfter = 0;
					return true;
				}
			}
			else if (action == Canvas.RIGHT) {
				// The commit has already moved the caret past the new character.
				if (committed) {
					return true;
				}
				if (this.textGlyphs != null) {
					return false;
				}
				if (this.caretInLine < this.currentLine.length()) {
					++this.caretInLine;
					++this.caretIndex;
					final String before = this.currentLine.substring(0, this.caretInLine);
					this.caretX = this.font.stringWidth(before);
					this.txtBefore = before;
					final String after = this.currentLine.substring(this.caretInLine);
					this.txtAfter = after;
					this.wAfter = this.font.stringWidth(after);
					return true;
				}
				if (this.lineIndex < this.wrappedLines.length - 1) {
					++this.lineIndex;
					this.currentLine = this.wrappedLines[this.lineIndex];
					// After a commit the caret is placed after the saved character on the next
					// line.
					if (committed) {
						this.caretX = this.font.charWidth(pendingChar);
						this.caretInLine = 1;
					}
					else {
						this.txtBefore = "";
						this.caretX = (this.caretInLine = 0);
						final String after = this.currentLine.substring(this.caretInLine);
						this.txtAfter = after;
						this.wAfter = this.font.stringWidth(after);
					}
					this.caretY += this.gap;
					return true;
				}
				// On the last line the committed character is added to txtBefore and the caret
				// moves past it.
				if (committed) {
					this.caretX += this.pendingWidth;
					this.txtBefore = this.txtBefore + pendingChar;
					++this.caretInLine;
					++this.caretIndex;
					return true;
				}
			}
			return false;
		}
		if (this.editInPlace) {
			final int length = (this.text == null) ? 0 : this.text.length();
			if (length < this.maxSize && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				this.setText(((null == this.text) ? "" : this.text) + (keyCode - Canvas.KEY_NUM0));
				return true;
			}
			if (length > 0 && action == Canvas.LEFT) {
				this.setText(this.text.substring(0, length - 1));
				return true;
			}
			return false;
		}
		else {
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				this.showEditor();
				return true;
			}
			if (action == Canvas.FIRE) {
				this.showEditor();
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Discards a pending character if there is one; otherwise removes committed text.
	 */
	private synchronized boolean deleteChar() {
		if (this.pendingChar != this.emptyChar) {
			this.pendingChar = this.emptyChar;
			if (this.glyphs != null) {
				this.currentGlyph = this.cursorGlyph;
			}
			this.pendingWidth = this.font.charWidth(this.emptyChar);
			return true;
		}
		// The glyph path always removes the last character of the text, wherever the caret is.
		if (this.glyphs != null) {
			String source;
			if (this.isPassword) {
				source = this.realText;
			}
			else {
				source = this.text;
			}
			if (source != null && source.length() > 0) {
				--this.caretInLine;
				this.setText(source.substring(0, source.length() - 1));
				if (this.getScreen() instanceof FormScreen) {
					this.refresh();
				}
				return true;
			}
			return false;
		}
		else {
			final boolean lastLine = this.lineIndex == this.wrappedLines.length - 1;
			// Removes the character before the caret from the current line and from the text. On
			// the last line the caret split is updated directly, and non-password text is assigned
			// without setText.
			if (this.caretInLine > 0) {
				--this.caretIndex;
				--this.caretInLine;
				final String before = this.currentLine.substring(0, this.caretInLine);
				final String after = this.currentLine.substring(this.caretInLine + 1);
				this.caretX = this.font.stringWidth(before);
				this.wrappedLines[this.lineIndex] = (this.currentLine = before + after);
				String source;
				if (this.isPassword) {
					source = this.realText;
				}
				else {
					source = this.text;
				}
				final String updated = source.substring(0, this.caretIndex) + source.substring(this.caretIndex + 1);
				if (lastLine) {
					this.txtBefore = before;
					this.txtAfter = after;
					this.wAfter = this.font.stringWidth(after);
					if (this.isPassword) {
						this.setText(updated);
					}
					else {
						this.text = updated;
					}
				}
				else {
					this.setText(updated);
				}
				if (this.getScreen() instanceof FormScreen) {
					this.refresh();
				}
				return true;
			}
			// At the start of a later line, the character before the caret, which ends the
			// previous wrapped line, is removed and the caret moves to where that line ends
			// without it.
			if (this.lineIndex > 0) {
				--this.lineIndex;
				String source;
				if (this.isPassword) {
					source = this.realText;
				}
				else {
					source = this.text;
				}
				final String updated = source.substring(0, this.caretIndex - 1) + source.substring(this.caretIndex);
				--this.caretIndex;
				final String previousLine = this.wrappedLines[this.lineIndex];
				final String previous = previousLine.substring(0, previousLine.length() - 1);
				this.caretInLine = previous.length();
				this.caretX = this.font.stringWidth(previous);
				this.caretY -= this.gap;
				this.setText(updated);
				if (this.getScreen() instanceof FormScreen) {
					this.refresh();
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Creates the TextBox on first use. It records in host the screen to return to, choosing
	 * UiResources.currentGauge when it is set, and then shows the TextBox.
	 */
	private void showEditor() {
		if (this.textBox == null) {
			this.createTextBox();
		}
		if (UiResources.currentGauge != null) {
			this.host = UiResources.currentGauge;
		}
		else if (this.host == null) {
			this.host = this.getScreen();
		}
		UiResources.display.setCurrent(this.textBox);
	}
	
	/**
	 * Cancel puts the field's text back into the TextBox and keeps the field unchanged. Any other
	 * command copies the TextBox's text into the field. Both return to host.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == UiResources.cancelCommand) {
			this.textBox.setString(this.getText());
		}
		else {
			this.setText(this.textBox.getString());
			if (this.host instanceof FormScreen) {
				this.refresh();
			}
		}
		UiResources.display.setCurrent(this.host);
	}
	
	/**
	 * Removes the mode label from the host.
	 */
	public final void deactivate(final Style style) {
		super.deactivate(style);
		if (this.host != null) {
			this.host.setModeLabel(null);
		}
	}
	
	/**
	 * The mode label is shown only for fields that are edited in place.
	 */
	public final Style activate(final Style style) {
		if (this.editInPlace) {
			this.updateModeLabel();
		}
		return super.activate(style);
	}
}
