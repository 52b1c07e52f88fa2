/*
 * Opens the select screen from the menu, then checks slot moves against Fighter.order and the
 * corner indexes that each pick leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fighter select (screen 6): the 4x2 grid, the opponent's draw and the corners. */
public class FighterSelectTest {

	private static BoxingCanvas toSelect() {
		Phone.toMenu();
		// The first FIRE picks Start Game and opens the story; the second leaves it for select
		// screen 6.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(6);
		return Phone.game();
	}

	@Test
	public void theArrowsMoveTheSlotWithinTheGrid() {
		toSelect();
		// Pairs of key and expected slot. The top row is 0 to 3 and the bottom row 4 to 7; DOWN
		// adds 4 and UP takes 4. A move past an edge leaves the slot as it is, so LEFT from 4
		// stays at 4.
		int[][] keySlot = { { Phone.RIGHT, 1 }, { Phone.RIGHT, 2 }, { Phone.RIGHT, 3 }, { Phone.RIGHT, 3 },
				{ Phone.DOWN, 7 }, { Phone.DOWN, 7 }, { Phone.LEFT, 6 }, { Phone.UP, 2 }, { Phone.UP, 2 },
				{ Phone.LEFT, 1 }, { Phone.LEFT, 0 }, { Phone.LEFT, 0 }, { Phone.DOWN, 4 }, { Phone.LEFT, 4 },
				{ Phone.RIGHT, 5 } };
		for (int[] step : keySlot) {
			Phone.key(step[0]);
			assertEquals(step[1], BoxingCanvas.selectedSlot);
			assertEquals(Fighter.order[step[1]], BoxingCanvas.playerFighter);
		}
	}

	@Test
	public void fireDrawsAnOpponentFromTheOtherHalfAndConfirmingSetsTheCorners() {
		BoxingCanvas game = toSelect();
		Phone.key(Phone.RIGHT); // slot 1 holds fighter 4
		Phone.key(Phone.FIRE);
		assertEquals(3, BoxingCanvas.selectPhase);
		int opponent = BoxingCanvas.opponentFighter;
		assertTrue(opponent >= 0 && opponent < 4);
		// Confirming the player's fighter 4 puts it second: secondIndex is 5 and firstIndex is the
		// opponent plus one.
		Phone.key(Phone.FIRE);
		assertEquals(7, game.screenState);
		assertTrue(GameLoop.playerFirst);
		assertEquals(5, Fighter.secondIndex);
		assertEquals(opponent + 1, Fighter.firstIndex);

		Phone.key(Phone.LEFT_SOFT);
		assertEquals(6, game.screenState);
		Phone.key(Phone.FIRE); // slot 0 holds fighter 0
		opponent = BoxingCanvas.opponentFighter;
		assertTrue(opponent >= 4 && opponent < 8);
		// Confirming fighter 0 gives it the first corner, firstIndex 1, with playerFirst false.
		Phone.key(Phone.FIRE);
		assertFalse(GameLoop.playerFirst);
		assertEquals(1, Fighter.firstIndex);
		assertEquals(opponent + 1, Fighter.secondIndex);
	}
}
