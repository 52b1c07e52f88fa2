/*
 * Draws a taunt bubble next to a fighter: a bubble image at the given x and y 155, with one of the
 * fixed messages written from its horizontal midpoint. Both methods share frameCounter and
 * messageIndex. A message is picked at random on the first call of a cycle and held for 26 calls.
 * The 26th call resets the counter and returns true, telling the caller the bubble has finished.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {

	private static final String[] MESSAGES = { "Is that your best?!", "Come-on fight!!!",
			"I see you!!!", "Got guts, tough guy?!", "Beat it, dumbo!!!", "Where is your best shot?",
			"Learn some, Loser!!!", "Smell your defeat!!!", "Get ready for KO!!!",
			"Hit or get hit!!!", "Want some more!!!", "Face my fist!!!", "No mercy!!!",
			"Your end is near!!!", "Get lost!!!", };

	private static Image bubble2Image;
	private static Image bubble1Image;
	private static int frameCounter = 0;
	private static int messageIndex;

	/**
	 * If the image fails to load, nothing is drawn but the counter still advances, so true still
	 * comes back after 26 calls.
	 */
	public static boolean drawSpeechBubble(Graphics g, int x) {
		if (bubble1Image == null) {
			try {
				bubble1Image = Image.createImage("/bubble2.png");
			} catch (IOException e) {
			}
		}
		if (frameCounter == 0) {
			Random randomGen = new Random();
			int rand = Math.abs(randomGen.nextInt());
			messageIndex = rand % MESSAGES.length;
		}
		if (bubble1Image != null) {
			// The text starts at the bubble's horizontal midpoint, 20 pixels below its top.
			int textStartPos = x + bubble1Image.getWidth() / 2;
			g.drawImage(bubble1Image, x, 155, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			BoxingCanvas.fontRenderer.setImageStyle(BoxingCanvas.helpFont1, 2);
			BoxingCanvas.fontRenderer.drawCaption(g, MESSAGES[messageIndex], textStartPos, 175);
		}
		frameCounter++;
		if (frameCounter > 25) {
			frameCounter = 0;
			return true;
		}
		return false;
	}

	public static boolean drawShoutBubble(Graphics g, int x) {
		if (bubble2Image == null) {
			try {
				bubble2Image = Image.createImage("/bubble1.png");
			} catch (IOException e) {
			}
		}
		if (frameCounter == 0) {
			Random randomGen = new Random();
			messageIndex = Math.abs(randomGen.nextInt()) % MESSAGES.length;
		}
		if (bubble2Image != null) {
			int textStartPos = x + bubble2Image.getWidth() / 2;
			g.drawImage(bubble2Image, x, 155, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			BoxingCanvas.fontRenderer.setImageStyle(BoxingCanvas.helpFont1, 2);
			BoxingCanvas.fontRenderer.drawCaption(g, MESSAGES[messageIndex], textStartPos, 175);
		}
		frameCounter++;
		if (frameCounter > 25) {
			frameCounter = 0;
			return true;
		}
		return false;
	}
}
