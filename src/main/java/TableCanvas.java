import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The table view: every seated player with avatar and name at the seat's place, the cards on
 * the table, the user's hole cards, the round and the newest message, as GameState, LocalPlayer
 * and MessageQueue hold them.
 */
public final class TableCanvas extends Canvas {
    private static final Font cardFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final BitmapFont bitmapFont = new BitmapFont();

    /**
     * The newest message, kept until a newer one comes.
     */
    private Tag message = null;

    public TableCanvas() {
        addCommand(new ActionCommand("Back", Command.BACK, 1, LobbyForm.getLobby(), null));
        setCommandListener(CommandRouter.getInstance());
    }

    protected final void paint(Graphics g) {
        GameState game = GameState.getInstance();
        LocalPlayer me = LocalPlayer.getInstance();
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x006805);
        g.fillRect(0, 0, w, h);
        g.setColor(0x0B8A12);
        // The table oval has a fixed place and size and does not scale with the screen.
        g.fillArc(35, 40, 170, 100, 0, 360);

        if (game.tableName != null) {
            bitmapFont.drawText(g, game.tableName, 2, 2, false, 0xFFFFFF);
        }
        // A round number past the known names shows none.
        if (game.roundCount >= 0 && game.roundCount < RoundNames.names.length) {
            String round = RoundNames.names[game.roundCount];
            // The round name is right-aligned, 2 pixels from the edge.
            bitmapFont.drawText(g, round, w - 2 - bitmapFont.measureText(round), 2, false, 0xFFFFFF);
        }

        // There are as many seats as PoseTables has places. An empty seat gets a ring only below
        // seatCount.
        for (int seat = 0; seat < PoseTables.circleX.length; seat++) {
            Player player = game.getPlayer(seat);
            int x = PoseTables.circleX[seat];
            int y = PoseTables.circleY[seat];
            if (player != null) {
                paintPlayer(g, player, x, y);
            } else if (seat < game.seatCount) {
                g.setColor(0xFFFFFF);
                g.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            }
        }

        // Cards are drawn until the first null, 20 pixels apart. Each card is 18 wide, which
        // leaves a 2-pixel gap.
        for (int i = 0; game.getCard(i) != null; i++) {
            paintCard(g, game.getCard(i), 70 + 20 * i, 78);
        }
        for (int i = 0; me.getHoleCard(i) != null; i++) {
            paintCard(g, me.getHoleCard(i), 4 + 20 * i, h - 40);
        }

        // The queue is drained on every paint and only the last message is kept. Earlier ones in
        // the same batch are never shown.
        while (MessageQueue.getInstance().hasMessages()) {
            message = MessageQueue.getInstance().dequeue();
        }
        if (message != null) {
            bitmapFont.drawText(g, message.text, w / 2, h - 14, true, 0xFFFFFF);
        }
    }

    /**
     * The body hangs from the seat's place and the head sits on it, lowered by the body's
     * PoseTables offset; the name goes below.
     */
    private void paintPlayer(Graphics g, Player player, int x, int y) {
        try {
            SpriteInfo body = sprite("/body" + player.bodyIndex + ".png", 0, -10);
            SpriteInfo head = sprite("/head" + player.headIndex + ".png",
                    PoseTables.headOffsetX[player.bodyIndex], PoseTables.headOffsetY[player.bodyIndex] - 10);
            g.drawImage(body.image, x + body.offsetX, y + body.offsetY, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(head.image, x + head.offsetX, y + head.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            // The name moves below the body. When an image fails to load, it stays at the seat's
            // place.
            y += body.offsetY + body.image.getHeight();
        } catch (IOException e) {
            // Without its pictures the player is shown by name only.
        }
        bitmapFont.drawText(g, player.name, x, y, true, 0xFFFFFF);
    }

    private static SpriteInfo sprite(String path, int offsetX, int offsetY) throws IOException {
        SpriteInfo sprite = new SpriteInfo();
        sprite.image = UiResources.loadImage(path, null, true);
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        return sprite;
    }

    private static void paintCard(Graphics g, Card card, int x, int y) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x, y, 18, 24, 4, 4);
        // Hearts and diamonds are red, other suits black.
        g.setColor((card.suit == 'h' || card.suit == 'd') ? 0xD00000 : 0x000000);
        g.setFont(cardFont);
        g.drawChar(card.rank, x + 9, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawChar(card.suit, x + 9, y + 11, Graphics.TOP | Graphics.HCENTER);
    }
}
