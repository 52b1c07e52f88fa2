import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts GameMIDlet in headless MicroEmulator and drives its canvas with the phone's
 * key codes, as the emulator does for a player.
 */
final class Phone {
	/**
	 * Arrow, fire and soft keys use the negative codes the emulator sends. STAR and POUND are the
	 * chars '*' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, STAR = 42, POUND = 35;

	private Phone() {
	}

	/** Starts the game on a new phone, with an empty in-memory record store. */
	static BoxingCanvas start() {
		// With "--rms memory" the record stores live in memory, so each start begins empty.
		return launch(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" }));
	}

	/** Starts the game again on the same phone, which keeps its record store. */
	static BoxingCanvas restart() {
		return launch(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
	}

	/** Stops the running game and starts a new MIDlet, with the game's statics as at class load. */
	private static BoxingCanvas launch(Runnable phone) {
		BoxingCanvas old = GameMIDlet.gameScreen;
		// Stops the previous game's loops, so they can't go on changing the statics that the new
		// game shares.
		if (old != null) {
			old.running = false;
			GameMIDlet.updater.running = false;
		}
		// With the system class loader the game's classes load once, so their statics carry over
		// from the last test unless they are reset here.
		MainMenu.soundOn = true;
		MainMenu.volumeLevel = 3;
		GameLoop.playerFirst = true;
		Fighter.firstIndex = 3;
		Fighter.secondIndex = 6;
		BoxingCanvas.gloveCount = 3;
		BoxingCanvas.ready = false;
		BoxingCanvas.superPunchFrame = 6L;
		BoxingCanvas.refillOn = true;
		BoxingCanvas.frameCounter = 0;
		BoxingCanvas.selectPhase = 0;
		BoxingCanvas.resetSelection();
		HighScoreScreen.scores = null;
		// Cleared so that the wait below can't take the old MIDlet's display for the new one.
		GameMIDlet.display = null;
		phone.run();
		waitFor("a new game", () -> GameMIDlet.gameScreen != old && GameMIDlet.display != null
				&& GameMIDlet.display.getCurrent() == GameMIDlet.gameScreen);
		return GameMIDlet.gameScreen;
	}

	static BoxingCanvas game() {
		return GameMIDlet.gameScreen;
	}

	/** The fighter the player's keys drive. */
	static Fighter player() {
		// playerFirst puts the player in the right fighter and the computer in the left one.
		return GameLoop.playerFirst ? game().rightFighter : game().leftFighter;
	}

	/** The fighter the computer drives. */
	static Fighter opponent() {
		return GameLoop.playerFirst ? game().leftFighter : game().rightFighter;
	}

	static void press(int code) {
		game().keyPressed(code);
	}

	static void release(int code) {
		game().keyReleased(code);
	}

	static void key(int code) {
		// Press and release run at once on the calling thread, with no delay between them.
		press(code);
		release(code);
	}

	static void waitScreen(int screen) {
		// The current screen goes into the message, so a timeout shows where the game stopped.
		waitFor("screen " + screen + " (at " + game().screenState + ")", () -> game().screenState == screen);
	}

	/** Starts the game and opens the main menu from the intro. */
	static BoxingCanvas toMenu() {
		start();
		return introToMenu();
	}

	/** Waits for the intro and opens the main menu with fire. */
	static BoxingCanvas introToMenu() {
		waitScreen(2);
		key(FIRE);
		waitScreen(3);
		return game();
	}

	/** Starts the game and goes from Start Game through story, select, versus, instructions and round intro. */
	static BoxingCanvas toFight() {
		return toFight(false);
	}

	/** The same, picking the player's corner as storyToFight does. */
	static BoxingCanvas toFight(boolean rightCorner) {
		toMenu();
		key(FIRE);
		return storyToFight(rightCorner);
	}

	/**
	 * From the story screen into the fight, picking the fighter in the first slot (the player boxes
	 * in the left corner) or the one below it (the right corner).
	 */
	static BoxingCanvas storyToFight(boolean rightCorner) {
		waitScreen(12);
		key(FIRE);
		waitScreen(6);
		if (rightCorner) key(DOWN);
		// The first FIRE draws the opponent and the second confirms the pick.
		key(FIRE);
		key(FIRE);
		waitScreen(7);
		key(FIRE);
		waitScreen(8);
		// Screen 8 moves on to the fight by itself, with no key.
		waitScreen(4);
		return game();
	}

	static Displayable current() {
		return GameMIDlet.display.getCurrent();
	}

	/** Fires the current screen's command with this label, as the phone's soft key does. */
	static void command(String label) {
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Vector commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access.commandAction(c, access.getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The settings record "_Boxing" as the game stored it. */
	static String settings() throws Exception {
		RecordStore store = RecordStore.openRecordStore("_Boxing", false);
		try {
			// Record 1 holds the whole settings string, written by writeUTF.
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
		} finally {
			store.closeRecordStore();
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) {
		// Polls every 20 ms for up to 20 s. The timeout's AssertionError is an Error, so the catch
		// below passes it through; exceptions from the condition are wrapped.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
