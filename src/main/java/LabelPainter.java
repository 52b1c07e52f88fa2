/*
 * Draws text with a bitmap font image chosen through setImageStyle. drawCaption uses that image
 * and style, and drawAligned draws text on a black 16-pixel box to the right of x (alignment 0) or
 * ending at x.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LabelPainter {

	private Image image;
	private int style;

	LabelPainter() {
		new BitmapFont();
		BitmapFont.reset();
	}

	final void setImageStyle(Image image, int style) {
		this.image = image;
		this.style = style;
	}

	final void drawCaption(Graphics g, String text, int x, int y) {
		// Skips text that lies off the screen vertically, and any text when no font image is set.
		if (y <= -8 || y >= 320 || image == null) {
			return;
		}
		// Style 1 uses drawText and style 2 drawSmallText; any other style draws nothing.
		switch (style) {
		default:
			break;
		case 1: {
			BitmapFont.drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT, 0, image);
			break;
		}
		case 2: {
			BitmapFont.drawSmallText(g, text, x, y, Graphics.TOP | Graphics.LEFT, image);
		}
		}
	}

	final void drawAligned(Graphics g, String text, int x, int y, int alignment) {
		int totalW = BitmapFont.measureText(text);
		int totalH = 16;
		if (alignment == 0) {
			g.setColor(0);
			g.fillRect(x, y, totalW + 4, totalH);
			BitmapFont.drawText(g, text, x + (totalW / 2) + 2, y + 4, Graphics.TOP | Graphics.LEFT, 0,
					image);
		} else {
			g.setColor(0);
			g.fillRect((x - totalW) - 4, y, totalW + 4, totalH);
			BitmapFont.drawText(g, text, x - totalW / 2 - 2, y + 4, Graphics.TOP | Graphics.LEFT, 0,
					image);
		}
	}
}
