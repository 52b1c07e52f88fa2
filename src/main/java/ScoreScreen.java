/*
 * Full-screen canvas that lists HighScoreScreen.scores as numbered name and score rows over a
 * background image, with a BACK label drawn by the shared font renderer. The back key returns to
 * the main menu on the game canvas and drops the background, which paint loads again on the next
 * showing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen extends Canvas {

    private Image background;
    private BoxingCanvas game;

    protected final void paint(Graphics g) {
        // Loaded on the first paint; if loading fails the field stays null and the next paint
        // tries again.
        if (background == null) {
            try {
                background = Image.createImage("/menubg.png");
            } catch (IOException e) {
            }
        }
        
        g.drawImage(background, 0, 0, 20);

        String[] names = null;
        String[] values = null;

        // Each score row holds the name at 0 and the score at 1; with no scores only the
        // background and BACK are drawn.
        if (HighScoreScreen.scores != null) {
            names = new String[HighScoreScreen.scores.length];
            values = new String[HighScoreScreen.scores.length];
            
            for (int i = 0; i < HighScoreScreen.scores.length; i++) {
                names[i] = HighScoreScreen.scores[i][0];
                values[i] = HighScoreScreen.scores[i][1];
            }

            g.setColor(0xFFFFFF);
            // System face, plain style, small size.
            Font font = Font.getFont(0, 0, 8);
            g.setFont(font);
            // Anchor 17 is top and horizontal centre and 20 is top-left, so the headings and
            // scores centre on their x while names start at 80.
            g.drawString("Name", 80, 80, 17);
            g.drawString("Score", 160, 80, 17);
            
            for (int i = 0; i < names.length; i++) {
                // Rows are 1.5 font heights apart: with a 12-pixel font they fall at 100, 118,
                // 136, and so on, and rows below 300 are not drawn.
                int y = 100 + g.getFont().getHeight() * 3 / 2 * i;
                if (y > 300) break;
                
                g.drawString(String.valueOf(i + 1) + ".", 65, y, 20);
                if (names[i] != null) {
                    g.drawString(names[i], 80, y, 20);
                }
                if (values[i] != null) {
                    g.drawString(values[i], 160, y, 17);
                }
            }
        }
        
        BoxingCanvas.fontRenderer.setImageStyle(BoxingCanvas.menuFont, 1);
        BoxingCanvas.fontRenderer.drawAligned(g, "BACK", 0, 304, 0);
    }

    public final void keyPressed(int keyCode) {
        // Only mapped codes 15 and 17 act; any other key is ignored.
        switch (BoxingCanvas.mapKey(keyCode)) {
            case 15:
            case 17:
                background = null;
                GameMIDlet.gameScreen.menu.setMenu((byte) 0);
                GameMIDlet.gameScreen.changeScreen(4, 3);
                GameMIDlet.display.setCurrent(GameMIDlet.gameScreen);
                break;
        }
    }

    public ScoreScreen(BoxingCanvas game) {
        setFullScreenMode(true);
        this.game = game;
    }
}
