/**
 * Background thread whose run only calls the owner's loadScores.
 */
final class ScoreFetcher extends Thread {

	private HighScoreScreen owner;


	ScoreFetcher(HighScoreScreen screen) {
		owner = screen;
	}

	public final void run() {
		owner.loadScores();
	}
}
