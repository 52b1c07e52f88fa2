/*
 * Drives the end of a match through Phone. The first test forces the result screen, steps through
 * result, replay and stats, and declines the submit prompt. The second opens the pause menu
 * mid-fight, then leaves the stats screen by its menu key. Both check that the bout counters fall
 * back to zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** After a match: result, replay, stats, the submit prompt, and the bout counters. */
public class AfterMatchTest {

	@Test
	public void resultReplayStatsThenNextAsksToSubmitAndNoClearsSavesAndReturnsToTheMenu() throws Exception {
		BoxingCanvas game = Phone.toFight();
		game.highScores.boutsPlayed = 2;
		game.highScores.score = 1;
		game.rightFighter.energy = 40;
		// Zeroing animTimer makes the wait for 480 below count from this point.
		game.animTimer = 0;
		game.changeScreen(17, 11);
		Phone.key(Phone.FIRE);
		assertEquals(11, game.screenState);
		Phone.waitFor("the result's wait", () -> game.animTimer >= 480);
		Phone.key(Phone.FIRE);
		List<Integer> screens = new ArrayList<Integer>();
		// Records each new nonzero screen once, so the list holds the order the screens passed in.
		Phone.waitFor("the stats screen", () -> {
			int screen = game.screenState;
			if (screen != 0 && (screens.isEmpty() || screens.get(screens.size() - 1) != screen)) screens.add(screen);
			return screen == 26;
		});
		assertEquals("[22, 24, 25, 26]", screens.toString());
		// RIGHT_SOFT opens prompt 19 and POUND answers no; the saved record then starts with zero
		// played and zero won.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(19, game.screenState);
		Phone.key(Phone.POUND);
		assertEquals(3, game.screenState);
		assertEquals(0, game.highScores.boutsPlayed);
		assertEquals(0, game.highScores.score);
		assertTrue(Phone.settings().startsWith("0@0%"));
	}

	@Test
	public void menuOnTheStatsScreenClearsTheCountersAndReturnsToTheMainMenu() {
		BoxingCanvas game = Phone.toFight();
		Phone.key(Phone.STAR);
		assertEquals("Continue", game.menu.items[0]);
		game.highScores.boutsPlayed = 2;
		game.highScores.score = 1;
		game.changeScreen(3, 26);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(3, game.screenState);
		assertEquals("Start Game", game.menu.items[0]);
		assertEquals(0, game.highScores.boutsPlayed);
		assertEquals(0, game.highScores.score);
	}
}
