/*
 * Checks the start path: the menu opens on Start Game, Start Game reaches the fight, and a jab in
 * reach costs the opponent energy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void startReachesTheMainMenu() {
		BoxingCanvas game = Phone.toMenu();
		assertEquals(0, game.menu.selected);
		assertEquals("Start Game", game.menu.items[0]);
	}

	@Test
	public void startGameReachesTheFight() {
		BoxingCanvas game = Phone.toFight();
		assertEquals(4, game.screenState);
	}

	@Test
	public void aPunchInReachTakesTheOpponentsEnergy() {
		Phone.toFight();
		Fighter player = Phone.player(), opponent = Phone.opponent();
		int before = opponent.energy;
		Phone.waitFor("the jab to land", () -> {
			player.x = 100;
			// The opponent is set 50 to the right for playerId 1 and 50 to the left otherwise.
			opponent.x = player.playerId == 1 ? 150 : 50;
			Phone.key('2');
			Thread.sleep(100);
			return opponent.energy < before;
		});
		// The expected loss is the offsetTable entry for the player's fighter index.
		int index = player.playerId == 1 ? Fighter.firstIndex : Fighter.secondIndex;
		assertEquals(before - Fighter.offsetTable[index - 1], opponent.energy);
	}
}
