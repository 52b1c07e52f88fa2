/*
 * Starts ScoreServer once on a free port and routes the JVM's HTTP proxy to it, so both the game's
 * score requests and this class's own URL reads reach it. The tests fetch the Global Scorecard
 * from the main menu, make a fetch fail, and submit a name from the stats screen. Scores stay on
 * the server between tests, so each check looks only for its own entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Global Scorecard and score submit against the score server stand-in, reached through the proxy settings. */
public class GlobalScorecardTest {

	private static int port;

	@BeforeClass
	public static void startScoreServer() throws Exception {
		port = freePort();
		ScoreServer.main(new String[] { String.valueOf(port) });
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so that the server can
		// take the port, or nothing does.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	private static void useServer(int serverPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverPort));
	}

	private static String serverTop() throws Exception {
		useServer(port);
		InputStream in = new URL("http://scores.example/score/globalhighscore1.asp?game=StarBoxing&top=10").openStream();
		StringBuffer text = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
		in.close();
		return text.toString();
	}

	/** From the main menu, picks Global Scorecard and CONTINUE on its info screen. */
	private static void fetchScorecard() {
		// Four DOWNs reach item 4; LEFT_SOFT on info screen 21 goes on to the fetch.
		for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitScreen(21);
		Phone.key(Phone.LEFT_SOFT);
	}

	@Test
	public void fetchingTheScorecardListsWhatTheServerHolds() throws Exception {
		useServer(port);
		// 9000 outranks the other tests' scores, so this entry is first whatever ran before.
		new URL("http://scores.example/score/scoresubmission.asp?game=StarBoxing&name=Fetcher&score=9000").openStream().close();
		Phone.toMenu();
		fetchScorecard();
		Phone.waitFor("the score list", () -> Phone.current() instanceof ScoreScreen);
		assertEquals("Fetcher", HighScoreScreen.scores[0][0]);
		assertEquals("9000", HighScoreScreen.scores[0][1]);
		Image shot = Image.createImage(240, 320);
		((ScoreScreen) Phone.current()).paint(shot.getGraphics());
		// Only the low 24 bits are compared, so alpha doesn't count.
		int[] corner = new int[1];
		shot.getRGB(corner, 0, 1, 0, 0, 1, 1);
		assertTrue("the white list needs a background that hides the white screen beneath", (corner[0] & 0xFFFFFF) != 0xFFFFFF);
		((ScoreScreen) Phone.current()).keyPressed(Phone.LEFT_SOFT);
		Phone.waitFor("the menu", () -> Phone.current() == Phone.game());
		assertEquals(3, Phone.game().screenState);
	}

	@Test
	public void aFailedFetchReturnsToTheMenu() throws Exception {
		Phone.toMenu();
		// A fresh free port has no server behind it, so the fetch fails.
		useServer(freePort());
		fetchScorecard();
		Phone.waitFor("the menu", () -> Phone.current() == Phone.game() && Phone.game().screenState == 3);
		assertEquals(null, HighScoreScreen.scores[0][0]);
	}

	/** From the stats screen after a match, NEXT and yes open the name form; OK sends this name. */
	private static void submit(int boutsWon, String name) {
		useServer(port);
		BoxingCanvas game = Phone.toMenu();
		// Played is one more than won. changeScreen puts the game on stats screen 26; NEXT opens
		// prompt 19, and LEFT_SOFT answers yes and opens the form.
		game.highScores.boutsPlayed = boutsWon + 1;
		game.highScores.score = boutsWon;
		game.changeScreen(25, 26);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitScreen(19);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("the submit form", () -> Phone.current() instanceof Form);
		((TextField) ((Form) Phone.current()).get(0)).setString(name);
		Phone.command("OK");
	}

	@Test
	public void aSubmitReachesTheServerAndIsListedAfter() throws Exception {
		submit(7, "Sub Mitter");
		Phone.waitFor("the menu", () -> Phone.current() == Phone.game());
		assertEquals(3, Phone.game().screenState);
		// The name's space arrives as an underscore in the server's record, while the stored
		// settings keep it, with played 8, won 7 and volume 3.
		assertTrue(serverTop().contains(".Sub_Mitter,StarBoxing-7~~"));
		assertEquals("8@7%Sub Mitter&$!3+", Phone.settings());
		fetchScorecard();
		Phone.waitFor("the score list", () -> Phone.current() instanceof ScoreScreen);
		assertTrue(java.util.Arrays.deepToString(HighScoreScreen.scores).contains("[Sub_Mitter, 7]"));
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		submit(5, "");
		Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
		assertEquals("Name not be null!", ((Alert) Phone.current()).getString());
		assertTrue(!serverTop().contains("StarBoxing-5~~"));
	}
}
