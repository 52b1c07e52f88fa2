/*
 * Writes a settings record by hand, reads it with a new HighScoreScreen, then rewrites it with
 * persistSettings after changing only the volume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings record "_Boxing": bouts played@won%name&email$extra!volume+. */
public class SettingsTest {

	@Test
	public void whatPersistSettingsWritesANewHighScoreScreenReadsBack() throws Exception {
		Phone.toMenu();
		String settings = "4@3%Ann Lee&ann@mail.example$x!2+";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(settings);
		// The store is opened without creating it, so it is the one made once the game reached the
		// menu that gets replaced.
		RecordStore store = RecordStore.openRecordStore("_Boxing", false);
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();

		HighScoreScreen read = new HighScoreScreen();
		assertEquals(4, read.boutsPlayed);
		assertEquals(3, read.score);
		assertEquals(2, MainMenu.volumeLevel);
		assertTrue(MainMenu.soundOn);
		// Only the volume changes, so the rewrite shows every other field kept as read.
		MainMenu.volumeLevel = 5;
		read.persistSettings();
		assertEquals("4@3%Ann Lee&ann@mail.example$x!5+", Phone.settings());
	}
}
