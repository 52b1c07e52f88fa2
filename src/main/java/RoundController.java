/**
 * Carries out menu and fight actions on the shared BoxingCanvas and GameLoop, both read from
 * GameMIDlet when this object is built, so both must exist first. startNewGame resets the
 * fighters, the loop state, the info text, the power bar and the glove count before the match
 * screen. moveFighter applies a step to one fighter's x and takes it back if the result breaks the
 * ring rules.
 */
public final class RoundController {

	BoxingCanvas game;
	GameLoop thread;

	public RoundController() {
		game = GameMIDlet.gameScreen;
		thread = GameMIDlet.updater;
	}

	final void changeState(int from, int to) {
		game.changeScreen(3, to);
	}

	final void handleMenuKey(int k) {
		game.menu.handleKey(k);
	}

	final void startNewGame() {
		game.stopMusic();
		game.rightFighter.reset();
		game.rightFighter.energy = 160;
		game.rightFighter.stage = 0;
		game.leftFighter.reset();
		game.leftFighter.energy = 160;
		game.leftFighter.stage = 0;
		thread.resetState();
		game.aboutPanel.setInfo(0);
		game.changeScreen(3, 12);
		BoxingCanvas.powerBar.resetValue(100);
		BoxingCanvas.gloveCount = 3;
	}

	public final void quitGame() {
		game.running = false;
		thread.running = false;
		GameMIDlet.quit();
	}

	/**
	 * Index 1 goes to state 14, where GameLoop animates the right fighter, and stores that
	 * fighter's frame; index 2 does the same for the left fighter through state 15.
	 */
	final void selectActiveFighter(int index) {
		game.animTimer = 0;
		switch (index) {
		case 1: // '\001'
			game.changeScreen(0, 14);
			game.replayMove = game.rightFighter.frame;
			return;

		case 2: // '\002'
			game.changeScreen(0, 15);
			game.replayMove = game.leftFighter.frame;
			return;
		}
	}

	/**
	 * Example: with the left fighter at 100 and the right at 150, moving the left by +20 leaves a
	 * gap of 30, under 40, so the step is undone. Indexes other than 1 and 2 do nothing.
	 */
	final void moveFighter(int idx, int amount) {
		switch (idx) {
		case 1: // '\001'
			game.leftFighter.x += amount;
			if (isPositionInvalid(game.leftFighter.x)) {
				game.leftFighter.x -= amount;
				return;
			}
			break;

		case 2: // '\002'
			game.rightFighter.x += amount;
			if (isPositionInvalid(game.rightFighter.x)) {
				game.rightFighter.x -= amount;
				return;
			}
			break;
		}
	}

	// True when the move must be undone: out of the ring or fighters too close.
	private boolean isPositionInvalid(int pos) {
		// Only the moved position is range-checked. The gap is always right minus left, so the
		// left fighter has to stay at least 40 to the left of the right one.
		return pos > 240 || pos < 0 || game.rightFighter.x
				- game.leftFighter.x < 40;
	}
}
