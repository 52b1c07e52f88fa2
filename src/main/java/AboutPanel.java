/*
 * Holds the text for the info screens. setInfo picks a title and a fixed paragraph by index.
 * setWrappedText splits that paragraph at single spaces, and wrapWords packs the words into lines
 * of at most 22 characters. drawLines then paints the stored lines through the shared
 * LabelPainter, so setInfo has to run before drawLines has lines to draw.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AboutPanel {

	private LabelPainter painter;

	AboutPanel(LabelPainter painter) {
		this.painter = painter;
	}

	/**
	 * Sets the painter to this panel's image with style 2, then draws line i at y + 10 * i, giving
	 * a fixed 10-pixel line height. Null entries are skipped, including the spare last slot that
	 * wrapWords leaves.
	 */
	final void drawLines(Graphics g, int y, int bottom) {
		painter.setImageStyle(this.image, 2);
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				painter.drawCaption(g, lines[i], 120, y + i * 10);
			}
		}
	}

	private void setWrappedText(String s, int pixelLimit) {
		String s1 = " ";
		String s2 = s;
		int i = 0;
		Vector tempLines = new Vector();
		for (int spaceIndex = s2.indexOf(s1); spaceIndex < s2.length() && spaceIndex != -1; spaceIndex = s2
				.indexOf(s1, spaceIndex + s1.length())) {
			tempLines.addElement(s2.substring(i, spaceIndex));
			i = spaceIndex + s1.length();
		}
		// Adds the text after the last space as the final word; s1 has length 1, so (i + 1) -
		// s1.length() is just i. Two spaces in a row give an empty word.
		tempLines.addElement(s2.substring((i + 1) - s1.length()));
		String arr[] = new String[tempLines.size()];
		for (int j = 0; j < tempLines.size(); j++) {
			arr[j] = (String) tempLines.elementAt(j);
		}
		this.lines = wrapWords(arr, 22);
	}

	/**
	 * Greedy packing: each word is joined to the current line with a space, and when that goes
	 * over i characters the current line is stored and the word starts a new one. With i = 22, "
	 * Submit your score to" is 21 characters, so adding " compete" (29) stores it and "compete"
	 * begins the next line. The result has one more slot than lines, left null.
	 */
	private static String[] wrapWords(String as[], int i) {
		String tmp = "";
		String lineAccum = "";
		Vector v = new Vector();
		for (int j = 0; j < as.length; j++) {
			tmp = lineAccum + " " + as[j];
			if (tmp.length() > i) {
				v.addElement(lineAccum);
				tmp = as[j];
			}
			lineAccum = tmp;
		}

		v.addElement(tmp);
		String result[] = new String[v.size() + 1];
		for (int k = 0; k < v.size(); k++) {
			result[k] = (String) v.elementAt(k);
		}

		return result;
	}

	/**
	 * Index 0 sets only the text, so the title keeps whatever an earlier call set; indexes outside
	 * 0 to 3 change nothing.
	 */
	final void setInfo(int index) {
		switch (index) {
		case 0: // '\0'
			setWrappedText("Jump into the ring for some one on one action "
					+ "and lay claim to the Boxing Champonship claim in this no-holds bar 'punch fest'. "
					+ "Knock your opponent to the ground and keep him there, to be crowned the undisputed champion",
					22);
			return;

		case 1: // '\001'
			title = "About Brightwave";
			setWrappedText("Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding "
					+ "but yet deliciously prepared menu of games @www.brightwave.example. What r u waiting for? Get Hooked!", 22);
			return;

		case 2: // '\002'
			title = "Global Scorecard";
			setWrappedText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", 22);
			return;

		case 3: // '\003'
			title = "Submit";
			setWrappedText("Submit your score to compete with gamers all around the globe. "
					+ "(This feature will depend on carrier networks and handset compatibility)", 22);
			return;
		}
	}

	String title;
	Image image;
	private String lines[];
}
