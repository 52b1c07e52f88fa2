/*
 * Runs the online high-score flow and keeps the player's settings in a record store. The
 * constructor reads one delimited settings string from record 1 of the "_Boxing" store, writing
 * defaults when there is none. persistSettings writes that string back. showScreen records the
 * state and puts the matching form on the display, and commandAction then handles OK or Cancel
 * according to that state. Fetching runs loadScores on a ScoreFetcher thread: it reads the HTTP
 * response, passes it to parseScores and shows a ScoreScreen, or returns to the menu on a failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreScreen implements CommandListener {

	/**
	 * Must be set before returnToMenu runs, because that method reaches the game canvas through
	 * it.
	 */
	RoundController controller;
	private Form currentForm;
	private Form statusForm;
	/**
	 * Shared by the static helpers. Each open is followed by closeRecordStore, which closes the
	 * store and clears this field.
	 */
	private static RecordStore recordStore;
	private HttpConnection connection;
	private TextField nameField;
	private TextField emailField;
	private Command cancelCommand;
	private Command okCommand;
	private Alert alert;
	/**
	 * Rows of {name, score} text, rebuilt on every fetch; they are filled on the fetch thread and
	 * read when the list form is built.
	 */
	public static String[][] scores;
	private String playerName;
	private String playerEmail;
	private String extraInfo;
	/**
	 * Settings are kept as one string "played@won%name&email$extra!volume+"; parsing locates
	 * each field by the first occurrence of these delimiter characters.
	 */
	private String savedSettings = "0@0%&$+";
	/**
	 * Static, so commandAction dispatches on whatever state the last showScreen call set.
	 */
	private static int currentState;
	int boutsPlayed = 0;
	int score = 0;

	HighScoreScreen() {
		HighScoreScreen self = this;
		self.savedSettings = self.loadSetting("_Boxing");
		// No record yet, or an empty one: write the defaults so that record 1 exists, because
		// persistSettings overwrites record 1 rather than adding one.
		if (self.savedSettings == null || self.savedSettings.equals("")) {
			savedSettings = "0@0%&$!+";
			saveSetting(savedSettings, "_Boxing");
		}
		// Each field is cut out between consecutive delimiters. For example, "3@2%Ann&x$!5+" gives
		// bouts 3, score 2, name "Ann", email "x", empty extra and volume 5. An exception stops
		// parsing at that field, and the fields already read keep their values.
		try {
			self.boutsPlayed = Integer
					.parseInt(self.savedSettings.substring(0, self.savedSettings.indexOf('@')));
			self.score = Integer
					.parseInt(self.savedSettings.substring(self.savedSettings.indexOf('@') + 1, self.savedSettings.indexOf('%')));
			self.playerName = self.savedSettings
					.substring(self.savedSettings.indexOf('%') + 1, self.savedSettings.indexOf('&'));
			self.playerEmail = self.savedSettings
					.substring(self.savedSettings.indexOf('&') + 1, self.savedSettings.indexOf('$'));
			self.extraInfo = self.savedSettings
					.substring(self.savedSettings.indexOf('$') + 1, self.savedSettings.indexOf('!'));
			
			String str = self.savedSettings
					.substring(self.savedSettings.indexOf('!') + 1, self.savedSettings.indexOf('+'));

			// An empty volume field leaves MainMenu.volumeLevel unchanged; a volume of 0 also
			// turns sound off.
			if (str.equals(""))
				System.out.println("kong");
			else
				MainMenu.volumeLevel = Integer.parseInt(self.savedSettings
						.substring(self.savedSettings.indexOf('!') + 1, self.savedSettings.indexOf('+')));
			if (MainMenu.volumeLevel == 0)
				MainMenu.soundOn = false;

		} catch (Exception ex) {
			System.out.println(ex);
		}
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		okCommand = new Command("OK", Command.SCREEN, 1);
	}

	final void showScreen(int STATE) {
		currentState = STATE;
		switch (STATE) {
		case STATE_CONNECTING:
			statusForm = new Form("Global Scorecard");
			statusForm.append("Please wait while retrieving online scores...");
			// The wait form is shown first, then fetching runs on a separate thread so the blocking
			// HTTP read does not stall the UI and its result replaces the wait form.
			GameMIDlet.display.setCurrent(statusForm);
			new ScoreFetcher(this).start();
			break;
		case STATE_LIST_SCORES:
			currentForm = new Form("Global Scorecard");
			currentForm.addCommand(cancelCommand);
			currentForm.append("Top 10 scores\n");
			// Assumes scores has at least 10 rows; names that are missing, empty or the literal
			// text "null" are skipped.
			for (int i = 0; i < 10; i++) {
				if (scores[i][0] != null && scores[i][0].length() != 0 && !scores[i][0].equals("null")) {
					currentForm.append((i + 1) + ". " + scores[i][0] + " - " + scores[i][1] + "\n");
				}
			}

			GameMIDlet.display.setCurrent(currentForm);
			break;
		// This state and STATE_COMPLETE show the same name and email form, prefilled from the
		// saved settings; they differ only in what OK does in commandAction.
		case STATE_INPUT_NAME:
			currentForm = new Form("Submit");
			nameField = new TextField("Your name:", "", 15, TextField.ANY);
			emailField = new TextField("Email:", "", 20, TextField.ANY);
			nameField.setString(playerName);
			emailField.setString(playerEmail);
			currentForm.addCommand(okCommand);
			currentForm.addCommand(cancelCommand);
			currentForm.append(nameField);
			currentForm.append(emailField);
			GameMIDlet.display.setCurrent(currentForm);
			break;
		case STATE_COMPLETE:
			currentForm = new Form("Submit");
			nameField = new TextField("Your name:", "", 15, TextField.ANY);
			emailField = new TextField("Email:", "", 20, TextField.ANY);
			nameField.setString(playerName);
			emailField.setString(playerEmail);
			
			currentForm.addCommand(okCommand);
			currentForm.addCommand(cancelCommand);
			currentForm.append(nameField);
			currentForm.append(emailField);
			GameMIDlet.display.setCurrent(currentForm);
			break;
		case STATE_CONNECTION_FAILED:
			statusForm = new Form("Error");
			statusForm.append("Connection Failed\n");
			statusForm.addCommand(cancelCommand);
			GameMIDlet.display.setCurrent(statusForm);
			break;
		default:
			break;
		}

		// Forms built by earlier calls stay in these fields, so both get this listener again even
		// when only one was rebuilt.
		if (statusForm != null)
			statusForm.setCommandListener(this);
		if (currentForm != null)
			currentForm.setCommandListener(this);
	}

	/**
	 * Runs on the ScoreFetcher thread, not on the UI thread.
	 */
	public final void loadScores() {
		try {
			scores = null;
			scores = new String[11][2];
			String response = "";
			connection = (HttpConnection) Connector
					.open("http://scores.example/score/globalhighscore1.asp?game=StarBoxing&top=10");
			InputStream io = ((InputConnection) connection).openInputStream();
			// getLength gives -1 when the server sends no length, and the loop then reads until
			// the end of the stream; otherwise it stops after that many bytes.
			int length = (int) ((ContentConnection) connection).getLength();
			int output;
			int count = 0;
			connection.getResponseCode();
			while ((length <= 0 || count < length) && (output = io.read()) != -1) {
				// Each byte becomes one char, so only single-byte text arrives unchanged.
				response = response + (char) output;
				count++;
			}
			io.close();
			System.out.println(response);
			parseScores(response);
		} catch (Exception ex) {
			returnToMenu();
			ex.printStackTrace();
		} finally {
			try {
				// If open failed, connection is null; the exception this throws is caught below.
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception io) {
				io.printStackTrace();
			}
		}
	}

	/**
	 * Entries are the text before the first '{', each one ended by "~~". The name lies between the
	 * first '.' and the first ',', and the score follows the first '-'; for example,
	 * "1.Ann,x-120~~" gives "Ann" and "120". The row index stops at 9, so any entries past the
	 * tenth overwrite the last row.
	 */
	private static void parseScores(String scoreDataString) {
		scores = new String[10][2];
		try {
			// Without a '{', indexOf gives -1, substring throws, and the catch below runs.
			String temp = scoreDataString.substring(0, scoreDataString.indexOf('{'));
			String dataString = temp;
			String[] sArr = new String[10];
			int i = 0;
			while (dataString.indexOf("~~") != -1) {
				sArr[i] = dataString.substring(0, dataString.indexOf("~~"));
				dataString = dataString.substring((dataString.indexOf("~~") + 2));
				scores[i][0] = sArr[i].substring((sArr[i].indexOf(".") + 1), sArr[i].indexOf(","));
				scores[i][1] = sArr[i].substring((sArr[i].indexOf("-") + 1), sArr[i].length());
				if (i < 9) {
					i++;
				}
			}
		} catch (Exception ex) {
			// A response that does not parse is a failed fetch: back to the menu.
			GameMIDlet.gameScreen.highScores.returnToMenu();
			return;
		}
		for (int i = 0; i < scores.length; i++) {
			if (scores[i][0] != null) {
				System.out.println("name=" + scores[i][0]);
			}
			if (scores[i][1] != null) {
				System.out.println("score=" + scores[i][1]);
			}
		}
		// Reached only after a full parse; the scores are shown on a new ScoreScreen, not on the
		// STATE_LIST_SCORES form.
		GameMIDlet.scoreScreen = new ScoreScreen(GameMIDlet.gameScreen);
		GameMIDlet.display.setCurrent(GameMIDlet.scoreScreen);
	}

	// Called if userinteraction has occurred
	public final void commandAction(Command c, Displayable d) {
		// Stays false when the name is empty, so only the three-second alert appears and nothing
		// is submitted.
		boolean validInput = false;

		if (c == okCommand) {
			switch (currentState) {
			case STATE_INPUT_NAME:
				if (nameField.getString().length() != 0) {
					playerName = nameField.getString();
					playerEmail = emailField.getString();
					validInput = true;
				} else {
					alert = new Alert("Error");
					alert.setString("Name not be null!");
					alert.setType(AlertType.ERROR);
					alert.setTimeout(3000);
					GameMIDlet.display.setCurrent(alert);
				}

				if (validInput) {
					persistSettings();
					HighScoreScreen self = this;
					try {
						// Spaces become underscores before percent-encoding, so "Big Al" is sent
						// as Big_Al; the score sent is the in-memory value.
						String url = "http://scores.example/score/scoresubmission.asp?"
								+ "game=StarBoxing" + "&name=" + encodeParam(self.playerName
								.replace(' ', '_')) + "&score=" + self.score;
						System.out.println("url=" + url);
						self.connection = (HttpConnection) Connector.open(url);
						// Asking for the response code makes the connection send the GET; the body
						// is never read.
						self.connection.getResponseCode();
					} catch (Exception ex) {
						// On failure the error form stays up; its Cancel returns to the menu.
						self.showScreen(STATE_CONNECTION_FAILED);
						return;
					} finally {
						// Also runs after the return above; a null connection from a failed open
						// throws here and is ignored.
						try {
							self.connection.close();
							self.connection = null;
						} catch (Exception io) {
						}
					}
					// On success the switch is left and control falls through to returnToMenu
					// below.
					break;
				}
				return;
			case STATE_COMPLETE:
				persistSettings();
				returnToMenu();
				return;
			default:
				return;
			}
			returnToMenu();
		} else if (c == cancelCommand) {
			// On Cancel, every defined state returns to the menu, the error form included.
			switch (currentState) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				returnToMenu();
				break;
			}
		}
	}

	/**
	 * States shared by showScreen and commandAction; the failed-connection state is 4, after
	 * STATE_COMPLETE.
	 */
	final static int STATE_CONNECTING = 0;
	final static int STATE_LIST_SCORES = 1;
	final static int STATE_CONNECTION_FAILED = 4;
	final static int STATE_INPUT_NAME = 2;
	final static int STATE_COMPLETE = 3;

	final void returnToMenu() {
		controller.game.menu.setMenu((byte) 0);
		controller.game.changeScreen(4, 3);
		GameMIDlet.display.setCurrent(controller.game);
	}

	/**
	 * Returns the UTF string in record 1, or null when the store has no records or reading fails.
	 * The store is created if missing and closed before returning.
	 */
	private String loadSetting(String recordStoreName) {
		String output = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore.getNumRecords() != 0) {
				byte saved[] = recordStore.getRecord(1);
				if (saved != null) {
					try {
						DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(saved));
						output = dataInput.readUTF();
						dataInput.close();
					} catch (IOException io) {
						;
					}
				}
			}
		} catch (RecordStoreException ex) {
			System.out.println(ex);
		}
		closeRecordStore();
		return output;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of value. Letters, digits and - _ . * are kept, and every
	 * other byte becomes % plus two upper-case hex digits; for example '&' (0x26) becomes %26. If
	 * UTF-8 is unsupported, the platform default encoding is used.
	 */
	private static String encodeParam(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0-255, so the shift and the mask give valid
			// indexes into hex.
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char) c);
			} else {
				sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
			}
		}
		return sb.toString();
	}

	private static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
			recordStore = null;
		}
	}

	/**
	 * Appends a new record rather than replacing one, so it becomes record 1 only when the store
	 * is empty, as in the constructor. Errors are printed, and the store is closed either way.
	 */
	private void saveSetting(String settings, String recordStoreName) {
		byte output[] = null;
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(temp);
		try {
			try {
				dataOutput.writeUTF(settings);
				output = temp.toByteArray();
				dataOutput.close();
			} catch (IOException io) {
				throw new RecordStoreException();
			}
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.addRecord(output, 0, output.length);
			closeRecordStore();
		} catch (RecordStoreException ex) {
			closeRecordStore();
			System.out.println(ex);
		}
	}

	/**
	 * Sets both bout counters back to 0.
	 */
	final void reset() {
		// Only the fields change; the stored record keeps the old counts until persistSettings
		// runs.
		boutsPlayed = 0;
		score = 0;
	}

	public final void persistSettings() {
		// Uses the same field order the constructor parses. For example, 3 bouts, score 2, name
		// Ann, empty email and extra, and volume 5 give "3@2%Ann&$!5+".
		savedSettings = boutsPlayed + "@" + score + "%" + playerName + "&" + playerEmail + "$" + extraInfo
				+ "!" + MainMenu.volumeLevel + "+";
		String val = savedSettings;
		// To persists value
		byte output[] = null;
		try {
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new DataOutputStream(outStream);
				dataOutput.writeUTF(val);
				output = outStream.toByteArray();
				dataOutput.close();
			} catch (IOException io) {
				throw new RecordStoreException();
			}
			recordStore = RecordStore.openRecordStore("_Boxing", true);
			// Overwrites record 1, which the constructor makes sure exists; any record store error
			// is silently dropped.
			recordStore.setRecord(1, output, 0, output.length);
			closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}
}
