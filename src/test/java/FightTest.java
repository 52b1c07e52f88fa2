/*
 * Drives fights through Phone, which picks the first slot so the player is the left fighter. The
 * game ticks on its own, so the checks poll BoxingCanvas, Fighter and the GameLoop clock. Tests
 * that follow screens record them with screensUntil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The fight (screen 4): walking, attacks and the power bar, the super punch, pauses, knockdowns and the round clock. */
public class FightTest {

	@Test
	public void walkKeysMoveThePlayerButNeverWithinFortyOfTheOther() throws Exception {
		BoxingCanvas game = Phone.toFight();
		Fighter player = Phone.player(), opponent = Phone.opponent();
		Phone.press(Phone.LEFT);
		Phone.waitFor("a step left", () -> player.x < 50);
		Phone.release(Phone.LEFT);
		int from = player.x;
		// Only press is sent inside the loop, so RIGHT stays held. Polling stops once the gap is
		// under 60, and RIGHT is held 300 ms more to show the walk halts at 40.
		Phone.waitFor("the walk to stop at the other", () -> {
			Phone.press(Phone.RIGHT);
			Thread.sleep(200);
			return player.x > from && opponent.x - player.x < 60;
		});
		Thread.sleep(300);
		Phone.release(Phone.RIGHT);
		assertTrue(opponent.x - player.x >= 40);
		assertEquals(4, game.screenState);
	}

	@Test
	public void anAttackCostsThePowerBarFourAndIsRefusedAtFiveOrLess() {
		BoxingCanvas game = Phone.toFight();
		Fighter player = Phone.player();
		Phone.waitFor("the power bar to fill", () -> BoxingCanvas.powerBar.getValue() > 12);
		// The game is paused before the reads, and the digit keys still spend the bar, as the
		// checks below show.
		game.paused = true;
		int bar = BoxingCanvas.powerBar.getValue();
		Phone.key('1');
		assertEquals(bar - 4, BoxingCanvas.powerBar.getValue());
		while (BoxingCanvas.powerBar.getValue() > 5) Phone.key('3');
		bar = BoxingCanvas.powerBar.getValue();
		// resetPhase runs first, so a refused '2' shows as the phase staying 0.
		player.resetPhase();
		Phone.key('2');
		assertEquals(bar, BoxingCanvas.powerBar.getValue());
		assertEquals(0, player.phase);
	}

	@Test
	public void zeroArmsTheSuperPunchWhoseHookTakesFiftyMoreAndAGlove() {
		Phone.toFight();
		Fighter player = Phone.player(), opponent = Phone.opponent();
		int[] before = new int[1];
		Phone.waitFor("a super punch", () -> {
			// Only an idle player holding all three gloves fires; the fighters are set 50 apart
			// just before '0'.
			if (player.phase == 0 && BoxingCanvas.gloveCount == 3) {
				player.x = 100;
				opponent.x = 150;
				before[0] = opponent.energy;
				Phone.key('0');
			}
			Thread.sleep(20);
			return BoxingCanvas.gloveCount < 3;
		});
		assertEquals(2, BoxingCanvas.gloveCount);
		// With the first slot picked, firstIndex is the player's fighter, so the expected loss is
		// its rateTable hook plus the 50 extra.
		assertEquals(before[0] - Fighter.rateTable[Fighter.firstIndex - 1] - 50, opponent.energy);
	}

	@Test
	public void poundPausesAndResumesTheFight() throws Exception {
		BoxingCanvas game = Phone.toFight();
		Phone.key(Phone.POUND);
		assertTrue(game.paused);
		int clock = GameMIDlet.updater.timeLeft;
		Thread.sleep(300);
		assertEquals(clock, GameMIDlet.updater.timeLeft);
		Phone.key(Phone.POUND);
		assertFalse(game.paused);
		Phone.waitFor("the clock to go on", () -> GameMIDlet.updater.timeLeft < clock);
	}

	@Test
	public void starOpensThePauseMenuWhoseItemsDoWhatTheySay() {
		BoxingCanvas game = Phone.toFight();
		Phone.key(Phone.STAR);
		assertEquals(3, game.screenState);
		assertEquals("[Continue, New Game, Main Menu, Exit]", java.util.Arrays.toString(game.menu.items));
		Phone.key(Phone.FIRE);
		assertEquals(4, game.screenState);

		// Energy is lowered so that New Game, the second item, can be seen restoring 160 on story
		// screen 12.
		game.leftFighter.energy = 120;
		Phone.key(Phone.STAR);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(12, game.screenState);
		assertEquals(160, game.leftFighter.energy);

		// Back into a fight; the third item, Main Menu, leads to a menu whose first item is Start
		// Game.
		Phone.storyToFight(false);
		Phone.key(Phone.STAR);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(3, game.screenState);
		assertEquals("Start Game", game.menu.items[0]);
	}

	/** The screens shown, in order, until the fight or the result screen. */
	private static List<Integer> screensUntil(int... ends) {
		List<Integer> screens = new ArrayList<Integer>();
		Phone.waitFor("the screens to pass", () -> {
			int screen = Phone.game().screenState;
			if (screen != 0 && (screens.isEmpty() || screens.get(screens.size() - 1) != screen)) screens.add(screen);
			// Needing more than one screen stops the starting fight screen 4 from ending the wait
			// at once.
			for (int end : ends) if (screen == end && screens.size() > 1) return true;
			return false;
		});
		return screens;
	}

	@Test
	public void energyUnderHundredKnocksDownCountsAndResumes() {
		BoxingCanvas game = Phone.toFight();
		Fighter opponent = Phone.opponent();
		// Under 100 but above zero is a knockdown: screens 15 to 18, then 4 again, with energy
		// refilled to 160 and no bout counted.
		opponent.energy = 99;
		assertEquals("[4, 15, 16, 17, 18, 4]", screensUntil(4).toString());
		assertEquals(2000, GameMIDlet.updater.waitLimit);
		assertEquals(160, opponent.energy);
		assertEquals(0, game.highScores.boutsPlayed);
	}

	@Test
	public void energyAtZeroIsAKnockoutThatEndsOnTheResultScreen() {
		BoxingCanvas game = Phone.toFight();
		Phone.opponent().energy = 0;
		// A downed opponent passes screen 15 and a downed player screen 14. Both then reach result
		// 11 and count a bout, but only the win scores.
		assertEquals("[4, 15, 16, 17, 11]", screensUntil(11).toString());
		assertTrue(game.playerWon);
		assertEquals(1, game.highScores.boutsPlayed);
		assertEquals(1, game.highScores.score);

		game = Phone.toFight();
		Phone.player().energy = 0;
		assertEquals("[4, 14, 16, 17, 11]", screensUntil(11).toString());
		assertFalse(game.playerWon);
		assertEquals(1, game.highScores.boutsPlayed);
		assertEquals(0, game.highScores.score);
	}

	@Test
	public void theRoundClockEndsRoundsAndTheNinthEndsTheMatch() throws Exception {
		Phone.toFight();
		GameLoop loop = GameMIDlet.updater;
		int clock = loop.timeLeft;
		Thread.sleep(200);
		// The clock drops in steps of 60 per tick.
		assertTrue(loop.timeLeft < clock && (clock - loop.timeLeft) % 60 == 0);
		// 120 is two ticks, so the round ends through 9 and 10, round becomes 1 and the clock
		// refills above 29000.
		loop.timeLeft = 120;
		assertEquals("[4, 9, 10, 4]", screensUntil(4).toString());
		assertEquals(1, loop.round);
		assertTrue(loop.timeLeft > 29000);
		// With round at 8, the next end goes from 9 to result 11 instead of 10.
		loop.round = 8;
		loop.timeLeft = 60;
		assertEquals("[4, 9, 11]", screensUntil(11).toString());
	}
}
