/*
 * Checks behaviour through MicroEmulator's bridge and Phone. A pause and resume still reaches the
 * intro, and the sound item copes with a stored volume of zero. A hit by the right-hand fighter
 * puts its effect near that fighter, and extra LEFTs at volume zero keep sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Faults seen running the game in MicroEmulator. */
public class FaultsSeenInUseTest {

	@Test
	public void aPauseAndResumeGoesOnTicking() throws Exception {
		BoxingCanvas game = Phone.start();
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(true, game.paused);
		MIDletBridge.getMIDletAccess().startApp();
		assertFalse(game.paused);
		Phone.waitScreen(2);
	}

	@Test
	public void leftOnTheSoundItemWithSoundOffAtStartDoesNotThrow() throws Exception {
		Phone.toMenu();
		MainMenu.volumeLevel = 0;
		Phone.game().highScores.persistSettings();
		// restart keeps the record store, so the volume 0 just stored is read back and sound
		// starts off.
		BoxingCanvas game = Phone.restart();
		assertFalse(MainMenu.soundOn);
		Phone.introToMenu();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT);
		assertEquals(1, MainMenu.volumeLevel);
		assertEquals("Sound Off", game.menu.items[2]);
	}

	@Test
	public void aHitByFighterTwoPlacesItsEffectAtFighterTwo() {
		BoxingCanvas game = Phone.toFight(true);
		assertEquals(game.rightFighter, Phone.player());
		int before = game.leftFighter.energy;
		// The fighters are placed again on every poll, since they move; with fighter 2 at 150, the
		// effect lands at 85.
		Phone.waitFor("fighter 2's hook", () -> {
			game.leftFighter.x = 100;
			game.rightFighter.x = 150;
			Phone.key(Phone.FIRE);
			Thread.sleep(60);
			return game.leftFighter.energy < before;
		});
		assertEquals(150 - 65, game.leftBloodX);
	}

	@Test
	public void aSecondLeftAtVolumeZeroLeavesSoundOff() {
		BoxingCanvas game = Phone.toMenu();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// launch sets the volume to 3, so three LEFTs reach 0.
		for (int i = 0; i < 3; i++) Phone.key(Phone.LEFT);
		assertFalse(MainMenu.soundOn);
		Phone.key(Phone.LEFT);
		assertFalse(MainMenu.soundOn);
		assertEquals("Sound Off", game.menu.items[2]);
	}
}
