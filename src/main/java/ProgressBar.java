/*
 * Draws a bar as a back image with a front image clipped to a percentage of its width. Callers
 * move a target value with increase and decrease. Each draw call moves the shown value 2 points
 * toward that target, so the bar slides over several frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {

	private Image backImage;
	private Image frontImage;
	private int targetValue;
	private int currentValue;
	private boolean increasing;
	private int imageWidth;
	private int imageHeight;

	public ProgressBar(String backPath, String frontPath) {
		backImage = ImageUtil.loadImage(backPath);
		frontImage = ImageUtil.loadImage(frontPath);
		imageWidth = ImageUtil.getWidthOrOne(backImage);
		imageHeight = ImageUtil.getHeightOrOne(backImage);
	}

	/**
	 * Always sets the shown value to a full 100. The target keeps its old value, so unless the
	 * last change was an increase, the bar drains 2 per draw toward it.
	 */
	public final void resetValue(int start) {
		currentValue = 100;
		if (currentValue > 100) currentValue = 100;
		if (currentValue < 0) currentValue = 0;
	}

	public final void draw(Graphics g, int barX, int barY) {
		if (increasing) {
			if (currentValue < targetValue) currentValue += 2;
		} else {
			if (currentValue > targetValue) currentValue -= 2;
		}

		g.drawImage(backImage, 25, 40, 20);

		// The clip width scales with the value: a 200-pixel image at 50 shows 100 pixels. The clip
		// is then restored to the full 240x320 screen.
		g.setClip(25, 40, (imageWidth * currentValue) / 100, imageHeight);
		g.drawImage(frontImage, 25, 40, 20);
		g.setClip(0, 0, 240, 320);
	}

	public final void increase(int amount) {
		// The target moves up 2 per call and down 4, clamped to 0..100. Since every step and start
		// value is even, the shown value always meets the target exactly.
		targetValue += 2;
		if (targetValue > 100) targetValue = 100;
		increasing = true;
	}

	public final void decrease(int amount) {
		targetValue -= 4;
		if (targetValue < 0) targetValue = 0;
		increasing = false;
	}

	/**
	 * Returns the target, which can differ from what is drawn while the bar is still sliding.
	 */
	public final int getValue() {
		return targetValue;
	}
}
