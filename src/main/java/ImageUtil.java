import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Null-tolerant helpers for loading and drawing images.
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * Loads an image resource; returns null if it cannot be read.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Draws the image only when it is not null.
	 */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null) g.drawImage(image, x, y, anchor);
	}

	/**
	 * Returns the image width, or 1 for a null image.
	 */
	public static int getWidthOrOne(Image image) {
		// Returns 1, not 0, so a missing image never yields a zero size for later math.
		return (image == null) ? 1 : image.getWidth();
	}

	/**
	 * Returns the image height, or 1 for a null image.
	 */
	public static int getHeightOrOne(Image image) {
		return (image == null) ? 1 : image.getHeight();
	}
}
