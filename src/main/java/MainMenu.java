/*
 * Keeps the labels and selection for two menus, the main menu (type 0) and the in-game menu (type
 * 1). It turns key codes into selection moves, volume changes or calls on the RoundController
 * given through setListener. Sound state and volume are static, so they survive menu rebuilds, and
 * changes are saved through the high-score store. volume has to be assigned a VolumeControl before
 * the left and right keys are used on the sound item.
 */
import javax.microedition.media.control.VolumeControl;

public final class MainMenu {

	int selected;
	String items[];
	private RoundController menuListener;
	VolumeControl volume = null;
	public static boolean soundOn = true;
	public static int volumeLevel = 3;
	/**
	 * Static, so the type last set through any MainMenu decides how handleKey reads the selection.
	 */
	private static byte menuType;

	public MainMenu() {
		setMenu((byte) 0);
	}

	final void setListener(RoundController l) {
		menuListener = l;
	}

	/**
	 * Any value other than 1 builds the main menu, taking the sound label from soundOn at this
	 * moment; the selection always returns to the first item.
	 */
	final void setMenu(byte b) {
		menuType = b;
		selected = 0;
		switch (b) {
		case 1: // '\001'
			items = (new String[] { 
				"Continue", "New Game", "Main Menu", "Exit" 
			});
			return;
		}
		items = (new String[] {
			"Start Game", "Instructions", soundOn ? "Sound On" : "Sound Off", "Top Score", "Global Scorecard", "About Brightwave", "Exit"
		});
	}

    /**
     * Up/down wrap around the list; left/right adjust volume only on the main menu's item 2 and
     * always save the settings.
     */
    final void handleKey(int k) {
		switch (k) {
		default:
			break;
		case 2: // '\002'
		case 11: // '\013'
			// Wraps: up from item 0 goes to the last item, which is 6 on the main menu.
			selected = selected <= 0 ? items.length - 1 : selected - 1;
			break;
		case 8: // '\b'
		case 12: // '\f'
			selected = selected >= items.length - 1 ? 0 : selected + 1;
			break;
		case 4: // '\004'
		case 13: // '\r'
			if (menuType == 0 && selected == 2) {
				volumeLevel--;
				// Turning volume down to 0 turns sound off.
				if (volumeLevel <= 0) {
					volumeLevel =  0;
					soundOn = false;
					items[selected] = "Sound Off";
					menuListener.game.stopMusic();
				}
				// Levels 0 to 5 map to 0 to 100 in steps of 20; level 3 gives 60.
				volume.setLevel(volumeLevel * 20);
			}
			GameMIDlet.gameScreen.highScores.persistSettings();
			break;

		case 6: // '\006'
		case 14: // '\016'
			if (menuType == 0 && selected == 2) {
				volumeLevel++;
				if (volumeLevel > 5) volumeLevel = 5;
				volume.setLevel(volumeLevel * 20);
			}
			GameMIDlet.gameScreen.highScores.persistSettings();
			break;

		case 5: // '\005'
		case 10: // '\n'
			// Main menu: items 0 to 6 are start, instructions, sound toggle, top score, global
			// scorecard, about and exit, in that order.
			if (menuType == 0) {
				switch (selected) {
				case 0: // '\0'
					menuListener.startNewGame();
					break;

				case 1: // '\001'
					menuListener.changeState(3, 13);
					break;

				case 2: // '\002'
					soundOn = !soundOn;
					if (soundOn) {
						// playMusic first raises a level of 0 to 5, so a menu frame drawn in between
						// does not see "Sound On" at level 0 and switch the item back off.
						menuListener.game.playMusic(1);
						items[selected] = "Sound On";
					} else {
						items[selected] = "Sound Off";
						menuListener.game.stopMusic();
						// Turning sound off also sets the level to 0, and that level is saved just
						// below.
						volumeLevel = 0;
					}
					GameMIDlet.gameScreen.highScores.persistSettings();
					break;

				case 3: // '\003'
					menuListener.changeState(3, 27);
					break;

				case 4: // '\004'
					menuListener.game.aboutPanel.setInfo(2);
					menuListener.changeState(3, 21);
					break;

				case 5: // '\005'
					menuListener.game.aboutPanel.setInfo(1);
					menuListener.changeState(3, 20);
					break;

				case 6: // '\006'
					menuListener.quitGame();
					break;
				}
			} else {
				// In-game menu: Continue returns to state 4, and Main Menu only swaps the items in
				// place.
				switch (selected) {
				case 0: // '\0'
					menuListener.changeState(3, 4);
					break;

				case 1: // '\001'
					menuListener.startNewGame();
					break;

				case 2: // '\002'
					setMenu((byte) 0);
					break;

				case 3: // '\003'
					menuListener.quitGame();
					break;
				}
			}
			break;
		}
	}

}
