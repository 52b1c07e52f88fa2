/*
 * The constructor builds the canvas, game loop and controller and links the controller to the
 * canvas. startApp shows the canvas and starts both threads once, and quit ends the application
 * through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  public GameMIDlet() {

    gameScreen = new BoxingCanvas();

    updater = new GameLoop();

    controller = new RoundController();
    gameScreen.setController(controller);
    instance = this;
  }



  public void startApp() {
    // The display is set and the threads started only on the first start. Later resumes keep
    // whatever screen is current.
    if (display == null) {
      display = Display.getDisplay(this);
      display.setCurrent(gameScreen);
      gameScreen.startThread();
      updater.start();
    }
    gameScreen.paused = paused;
  }



  /**
   * Remembers the player's own pause flag, then forces a pause so startApp can restore the earlier
   * state.
   */
  public void pauseApp() {
    paused = gameScreen.paused;
    gameScreen.paused = true;
  }



  public void destroyApp(boolean unconditional) {}



  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  private boolean paused = false;
  private static GameMIDlet instance;
  private static RoundController controller;
  public static ScoreScreen scoreScreen;
  public static BoxingCanvas gameScreen;
  public static Display display = null;
  public static GameLoop updater;
}
