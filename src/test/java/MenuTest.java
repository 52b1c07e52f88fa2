/*
 * Drives the main menu through Phone and checks its selection, the screens it opens, sound and
 * volume, the Top Score figures and Exit. Volume replaces the menu's VolumeControl to capture the
 * levels set. shownAt reads painted numbers back from an image drawn with a test digit font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens. */
public class MenuTest {

	@Test
	public void upAndDownWrapOverTheSevenItems() {
		BoxingCanvas game = Phone.toMenu();
		assertEquals(7, game.menu.items.length);
		// UP from item 0 wraps to 6, and DOWN from 6 wraps to 0.
		Phone.key(Phone.UP);
		assertEquals(6, game.menu.selected);
		Phone.key(Phone.DOWN);
		assertEquals(0, game.menu.selected);
		Phone.key(Phone.DOWN);
		assertEquals(1, game.menu.selected);
	}

	@Test
	public void fireOpensThePickedScreenAndBackReturnsToTheMenu() {
		BoxingCanvas game = Phone.toMenu();
		// Each row holds a menu item, the screen it opens and the soft key that leads back to
		// screen 3.
		int[][] itemScreenBack = { { 1, 13, Phone.LEFT_SOFT }, { 3, 27, Phone.LEFT_SOFT }, { 4, 21, Phone.RIGHT_SOFT },
				{ 5, 20, Phone.LEFT_SOFT } };
		for (int[] open : itemScreenBack) {
			while (game.menu.selected != open[0]) Phone.key(Phone.DOWN);
			Phone.key(Phone.FIRE);
			assertEquals(open[1], game.screenState);
			Phone.key(open[2]);
			assertEquals(3, game.screenState);
		}
	}

	@Test
	public void fireOnTheSoundItemTurnsSoundOffAndOn() throws Exception {
		BoxingCanvas game = Phone.toMenu();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// Turning sound off stores volume 0; turning it on again stores 5, not the 3 it began at.
		Phone.key(Phone.FIRE);
		assertFalse(MainMenu.soundOn);
		assertEquals("Sound Off", game.menu.items[2]);
		assertTrue(Phone.settings().endsWith("!0+"));
		Phone.key(Phone.FIRE);
		assertTrue(MainMenu.soundOn);
		assertEquals("Sound On", game.menu.items[2]);
		assertTrue(Phone.settings().endsWith("!5+"));
	}

	/** Remembers the level the game sets, as a phone's volume does. */
	private static final class Volume implements VolumeControl {
		/**
		 * -1 until the game sets a level.
		 */
		int level = -1;

		public int setLevel(int newLevel) {
			return level = newLevel;
		}

		public int getLevel() {
			return level;
		}

		public void setMute(boolean mute) {
		}

		public boolean isMuted() {
			return false;
		}
	}

	@Test
	public void leftAndRightSetTheVolumeWithinZeroToFive() throws Exception {
		BoxingCanvas game = Phone.toMenu();
		Volume volume = new Volume();
		game.menu.volume = volume;
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// From 3, RIGHT gives 4 and 80, at 20 per step; the third RIGHT stays at 5 and 100.
		Phone.key(Phone.RIGHT);
		assertEquals(4, MainMenu.volumeLevel);
		assertEquals(80, volume.level);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		assertEquals(5, MainMenu.volumeLevel);
		assertEquals(100, volume.level);
		Phone.key(Phone.LEFT);
		assertEquals(80, volume.level);
		assertTrue(Phone.settings().endsWith("!4+"));
	}

	/**
	 * Reads the digits that screen 27 shows at row y, with a font whose digit cells each have their
	 * own grey.
	 */
	private static String shownAt(Image screen, int y) {
		int[] row = new int[240];
		screen.getRGB(row, 0, 240, 0, y + 2, 240, 1);
		String text = "";
		// Scans x 158 to 197 on the row two below y. A non-white pixel starts a digit cell whose
		// grey 10*(d+1) gives d, so 70 gives 6. The skip of 5 plus the loop's step clears the
		// 6-pixel cell.
		for (int x = 158; x < 198; x++) {
			int grey = row[x] & 0xFF;
			if ((row[x] & 0xFFFFFF) != 0xFFFFFF) {
				text += grey / 10 - 1;
				x += 5;
			}
		}
		return text;
	}

	private static String[] topScore(BoxingCanvas game, int played, int won) {
		game.highScores.boutsPlayed = played;
		game.highScores.score = won;
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		return new String[] { shownAt(screen, 173), shownAt(screen, 198), shownAt(screen, 223), shownAt(screen, 248) };
	}

	@Test
	public void topScoreShowsPlayedWonLostAndWinningPercentage() {
		BoxingCanvas game = Phone.toMenu();
		Image font = Image.createImage(60, 10);
		Graphics g = font.getGraphics();
		for (int digit = 0; digit < 10; digit++) {
			// Cell d is filled with 0x0A0A0A*(d+1), so its low byte is 10*(d+1) and each digit has
			// its own grey.
			g.setColor(0x0A0A0A * (digit + 1));
			g.fillRect(6 * digit, 5, 6, 5);
		}
		BoxingCanvas.helpFont1 = font;
		for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(27, game.screenState);
		// 3 played and 2 won show 1 lost and 66, which is 200/3 cut to an integer; with nothing
		// played, every figure is 0.
		assertEquals("[3, 2, 1, 66]", java.util.Arrays.toString(topScore(game, 3, 2)));
		assertEquals("[0, 0, 0, 0]", java.util.Arrays.toString(topScore(game, 0, 0)));
	}

	@Test
	public void exitEndsTheMidlet() {
		BoxingCanvas game = Phone.toMenu();
		// UP wraps to Exit, item 6.
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertFalse(game.running);
		assertFalse(GameMIDlet.updater.running);
		Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
	}
}
