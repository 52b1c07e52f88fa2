/*
 * Runs a boxing game's screen flow on one full-screen MIDP canvas. A background thread calls
 * repaint about every 80 ms, and paint draws whichever screen the integer screenState names. Key
 * releases, plus key presses during the fight, move between screens through changeScreen, which
 * frees the outgoing screen's images and loads the next screen's images before it stores the new
 * state. The fighter-select screen sets static fighter ids, which later choose the /p<n>/ image
 * folders and the side the player drives. The RoundController given to setController supplies the
 * clock and round number and the shared game object that the key handlers act through.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BoxingCanvas extends Canvas implements Runnable {
    public static boolean ready = false;
    /**
     * Number of full gloves in the fight HUD: drawFight draws three icons and fills icon i when
     * gloveCount is greater than i, so 3 shows three full gloves and 0 shows three empty ones.
     */
    public static int gloveCount = 3;
    /**
     * Field initialisers run before the constructor body, so the glove images and the bar frame
     * load through ImageUtil as soon as the canvas is built; most other images here load per
     * screen in changeScreen.
     */
    private Image gloveFull = ImageUtil.loadImage("/boxing2.png");
    private Image gloveEmpty = ImageUtil.loadImage("/boxing0.png");
    /**
     * Shared power meter: the constructor creates it, drawFight draws it at (25, 40) and adds 2 on
     * refill frames, and screens 14 and 15 reset it to 100 on each of their paints.
     */
    public static ProgressBar powerBar;
    /**
     * While false, drawFight adds nothing to powerBar; drawFight sets it true itself once
     * frameCounter exceeds 50.
     */
    static boolean refillOn = true;
    private Image barFrame = ImageUtil.loadImage("/bar2.png");
    /**
     * Counts unpaused drawFight calls; besides the over-50 test it sets the refill rhythm of two
     * frames on, two frames off.
     */
    static int frameCounter;
    private Sprite superP1;
    private Sprite superP2;
    /**
     * drawSuperPunch draws the overlay while this value is 0 to 5 and increments it on every call.
     * Starting at 6 therefore keeps the overlay hidden until the value is set back to 0, and from
     * then on it shows for six fight frames.
     */
    static long superPunchFrame = 6L;
    /**
     * Font sheets handed to LabelPainter through setImageStyle: menuFont styles softkey labels and
     * menu items, helpFont2 and helpFont3 the select-screen labels and values, and helpFont1 the
     * numbers on the stats page.
     */
    public static Image menuFont;
    public static Image helpFont1;
    private static Image helpFont2;
    private static Image helpFont3;
    /**
     * Screen id read by paint and keyReleased. 0 draws nothing and is held while changeScreen
     * swaps images. 1 is loading, 2 intro, 3 menu, 4 fight, 6 select/versus and 7 and 13 the
     * instruction image. 8 and 10 show the round-girl intro over the fight, 9, 17 and 25 are black
     * wipes and 11 the win/loss image. 14 and 15 are timed sequences for the left and right side,
     * 16 a countdown disc, 19 to 21 text panels, 23 and 24 replays, and 26 and 27 the stats page.
     */
    int screenState;
    /**
     * Per-screen counter whose meaning depends on screenState: loading-bar length at 5 px per
     * step, wipe width in pixels, round-intro slide position, replay frame, and on screen 11 the
     * delay before keys are accepted. paint itself increments it only on screens 23 and 24.
     */
    int animTimer;
    MainMenu menu;
    private Thread thread;
    /**
     * Loop flag for run; once cleared, the repaint thread ends after its current sleep.
     */
    boolean running = true;
    private Image loadingImage;
    private Image introImage;
    private Image menuBackground;
    private Image[] stageImages;
    private Image[] rightBloodFrames;
    private Image buttonImage;
    private Image[] roleImages;
    Image[] legsImagesP1;
    Image[] bodyImagesP1;
    Image[] legsImagesP2;
    Image[] bodyImagesP2;
    Image cachedImage1;
    Image cachedImage2;
    Image cachedImage3;
    Image cachedImage4;
    /**
     * Copies of leftFighter.x and rightFighter.x taken in drawBackground. The bubble test, the
     * player arrow, the shadow positions and the replay centring read these copies rather than the
     * live Fighter fields.
     */
    int leftFighterX;
    int rightFighterX;
    /**
     * paint writes these before or after drawing some screens: 0 on screen 9, 2 on screen 10, 1 on
     * screen 18, and 0 in parts of the replays.
     */
    int leftAnimMode;
    int rightAnimMode;
    /**
     * Both renderers receive this canvas in the constructor. Screen 14 pairs playerSprite with
     * leftFighterX, and screen 15 pairs boxerRenderer with rightFighterX.
     */
    private PlayerSprite playerSprite;
    private BoxerRenderer boxerRenderer;
    private Image[] leftBloodFrames;
    private Image[] lampImages;
    private Image instructionImage;
    private Image[] chooseImages;
    private Image[] digitImages;
    private Image[] starImages;
    private Image[] roundImages;
    private Image[] countdownImages;
    private Image resultImage;
    private Image statsTitle;
    private Image girlImage;
    private Image statsBackground;
    private Image replayImage;
    /**
     * Set by setController. The key handlers reach the shared game through controller.game, and
     * drawHealthBars and drawRoundGirl read the controller thread's timeLeft and round, so this
     * must be set before the first key event or fight paint.
     */
    private RoundController gameController;
    LampManager lampManager;
    AboutPanel aboutPanel;
    HighScoreScreen highScores;
    boolean paused = false;
    public static LabelPainter fontRenderer;
    Fighter leftFighter;
    Fighter rightFighter;
    public static int stageX = 120;
    /**
     * Blood overlay state for the left side: -1 draws nothing, and 0 to 3 choose the frame drawn
     * centred on leftBloodX, leftBloodY. rightHitState works the same way for the right side.
     */
    int leftHitState = -1;
    int leftBloodX = 30;
    int leftBloodY = 30;
    int rightHitState = -1;
    int rightBloodX = 30;
    int rightBloodY = 30;
    private static Player introPlayer;
    private Player punchPlayer;
    private Player roundPlayer;
    /**
     * Running shift used by the sequence screens: screen 14 adds to it and drops any positive
     * result back to 0, and screen 15 subtracts from it and stops it at -82.
     */
    int knockOffset = 0;
    /**
     * Chooses the pose pair drawn in the second replay phase; paint handles 3, 4, 6 and 8, and for
     * any other value neither fighter is drawn in that phase.
     */
    int replayMove = 3;
    /**
     * Chooses /go_won.png or /go_lost.png on screen 11.
     */
    boolean playerWon = false;
    /**
     * Counts unpaused fight frames; on multiples of 150, drawFight flashes a random number of
     * lamps.
     */
    private int fightFrame;
    /**
     * Static flag that stays set until the bubble draw call reports it has finished, so two
     * bubbles never overlap.
     */
    private static boolean showBubble = false;
    private Image volumeEmpty;
    private Image volumeFull;
    private Image chooseTitle;
    private Image chooseBackground;
    private Image chooseMask;
    private Image infoBox;
    private Image arrowImage;
    Image[] selectedBody;
    Image[] selectedLegs;
    private Image[] opponentBody;
    private Image[] opponentLegs;
    private Image panelBackground;
    /**
     * Per-frame x nudges for the preview legs: playerLegOffsets goes with the four-frame leg cycle
     * and shifts frames 0 and 2 by 8 px, and opponentLegOffsets goes with the two-frame cycle.
     */
    private int[] playerLegOffsets;
    private int[] opponentLegOffsets;
    private static Image[] portraitImages;
    private Image chooseBox;
    private Image selectButton;
    private Image[] vsEffects;
    private Image vsText;
    /**
     * Animation tick for the select and versus screens. It goes up once per paint and is cleared
     * on each phase change. Body frames alternate every 4 ticks, and the four-frame leg cycle
     * steps every 12 ticks.
     */
    public static long selectTimer;
    /**
     * Grid position 0 to 7, in two rows of four read row by row. Its box is drawn at x 4 + 60 *
     * (slot % 4), y 184 + 60 * (slot / 4), so slot 6 sits at (124, 244).
     */
    public static byte selectedSlot;
    /**
     * Slot seen on the previous select paint; a difference tells drawFighterSelect to reload the
     * preview images.
     */
    private static byte lastSlot;
    /**
     * Fighter ids 0 to 7. Ids below 4 form one group and ids 4 and up the other, and the opponent
     * is drawn from the group the player is not in.
     */
    public static byte playerFighter;
    public static byte opponentFighter;
    /**
     * 0 shows the grid and 3 the versus screen; other values draw only the BACK and MENU labels.
     */
    public static byte selectPhase;
    private Image opponentPortrait;
    private Image playerPortrait;
    /**
     * Eight rows of eight text fields, indexed by selectedSlot in drawFighterSelect.
     */
    private String[][] fighterStats;
    private String[] fighterNames;
    private String[][] fighterShortNames;
    private Image hudPanel;
    /**
     * Draw counters for the blood overlays; they decide which draw loads the alternate blood
     * image.
     */
    private int leftBloodTick;
    private int rightBloodTick;
    private int starTick;

    /**
     * Draws the two-sprite super-punch effect while superPunchFrame is 0 to 5, creating the
     * sprites on first use. When playerFirst is false, the sprites are placed left of rightFighter
     * at offsets -25 and -5 from half their width. Otherwise both are mirrored with Sprite
     * transform 2 (TRANS_MIRROR) and placed to the right of leftFighter with the offsets reversed.
     * Subtracting each height from 248 and 238 puts the sprite bottoms on those lines, because
     * setPosition takes the top-left corner.
     */
    private void drawSuperPunch(Graphics graphics) {
        if (superPunchFrame >= 0L && superPunchFrame <= 5L) {
            if (superP1 == null) {
                superP1 = new Sprite(ImageUtil.loadImage("/superpunch1.png"));
            }
            if (superP2 == null) {
                superP2 = new Sprite(ImageUtil.loadImage("/superpunch2.png"));
            }
            if (!GameLoop.playerFirst) {
                // Example: with rightFighter.x at 150 and a 60 px wide sprite, superP1's left edge
                // is 150 - 30 - 25 = 95.
                superP1.setPosition(rightFighter.x - superP1.getWidth() / 2 - 25, 248 - superP1.getHeight());
                superP2.setPosition(rightFighter.x - superP2.getWidth() / 2 - 5, 238 - superP2.getHeight());
            } else {
                superP1.setTransform(2);
                superP1.setPosition(leftFighter.x - superP1.getWidth() / 2 + 25, 248 - superP1.getHeight());
                superP2.setTransform(2);
                superP2.setPosition(leftFighter.x - superP2.getWidth() / 2 + 5, 238 - superP2.getHeight());
            }
            superP1.paint(graphics);
            superP2.paint(graphics);
        }
        // The increment sits outside the 0..5 test, so once the counter passes 5 it keeps growing
        // and the effect stays hidden.
        superPunchFrame += 1L;
    }

    /**
     * Builds the text tables and the shared objects: power bar, menu, font painter, both Fighter
     * objects, renderers, panels and lamps. It starts on screen 1 with animTimer 0, loads the
     * loading and intro images, the font sheets, lamps, role images and the ten HUD digits, and
     * prepares the MIDI players. The controller is attached later through setController, and
     * repainting begins only when startThread is called.
     */
    BoxingCanvas() {
        playerLegOffsets = new int[]{8, 0, 8, 0};
        opponentLegOffsets = new int[]{18, 0, 8, 0};
        fighterStats = new String[][]{{"INDIA", "6''0'", "GOLD(MEN'S 75KG/", "MIDDLEWEIGHT)-ASIAN GAMES", "2010, GUANGZHOU",
                "HOOKS AND UPPERCUT", "29/10/1985", "165 LBS"},
                {"IRE", "6''5'", "67''", "W42 KO 22(55%)", "ORTHODOX", "JAB, SPEED", "14/01/1986", "182 LBS"},
                {"RSA", "6''3'", "68''", "W22 KO 12(55%)", "ORTHODOX", "HOOK", "12/07/1979", "184 LBS"},
                {"ENG", "6''6'", "77''", "W12 KO  3(25%)", "ORTHODOX", "UPPER CUT", "25/09/1990", "183 LBS"},
                {"RUA", "6''7'", "69''", "W30 KO 15(50%)", "ORTHODOX", "JAB", "24/01/1985", "181 LBS"},
                {"ENG", "6''7'", "68''", "W40 KO 30(75%)", "ORTHODOX", "HOOK, UPPER CUT", "02/07/1989", "187 LBS"},
                {"COL", "6''6'", "69''", "W28 KO 14(50%)", "ORTHODOX", "HOOK", "02/03/1975", "188 LBS"},
                {"US", "6''5'", "66''", "W64 KO 48(75%)", "ORTHODOX", "JAB, UPPER CUT", "17/11/1978", "189 LBS"}};
        // Display names indexed by selectedSlot in drawFighterSelect.
        fighterNames = new String[]{"VIJENDRA SINGH", "Ryan 'The Lion' O\u2019Brien", "'The Zulu' Sikalu",
                "Bob 'The Bulldog' Buster", "Igor 'The Count' Draculov", "Prince Jim Armstrong",
                "Jose 'Butterfly' Ortegas", "'Two Ton' Terry Wilde"};
        // Two-part names indexed by fighter id in drawVersus, whereas fighterNames and
        // fighterStats are indexed by grid slot.
        fighterShortNames = new String[][]{{"VIJENDRA", "SINGH"}, {"Sikalu", ""}, {"Jim", "Armstrong"}, {"Terry", "Wilde"},
                {"Ryan", "O\u2019Brien"}, {"Bob", "Buster"}, {"Igor", "Draculov"}, {"Jose", "Ortegas"}};
        int[] slotOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        // Full-screen mode is requested first; all the drawing code works in a 240 by 320 area
        // centred on (120, 160).
        super.setFullScreenMode(true);
        powerBar = new ProgressBar("/bar0.png", "/bar1.png");
        menu = new MainMenu();
        fontRenderer = new LabelPainter();
        leftFighter = new Fighter(1);
        rightFighter = new Fighter(2);
        playerSprite = new PlayerSprite(this);
        boxerRenderer = new BoxerRenderer(this);
        aboutPanel = new AboutPanel(fontRenderer);
        highScores = new HighScoreScreen();
        lampManager = new LampManager();
        // Screen 1 is the loading bar, and animTimer 0 gives an empty bar.
        screenState = 1;
        animTimer = 0;
        try {
            loadingImage = loadImage("/loading.png");
            introImage = loadImage("/intro.png");
            loadImage("/text/Menu1.png");
            menuFont = loadImage("/text/Menu2.png");
            loadImage("/text/Menu3.png");
            helpFont1 = loadImage("/text/Help1.png");
            helpFont2 = loadImage("/text/Help2.png");
            helpFont3 = loadImage("/text/Help3.png");
            lampImages = new Image[2];
            lampImages[0] = loadImage("/lamp0.png");
            lampImages[1] = loadImage("/lamp1.png");
            roleImages = new Image[2];
            roleImages[0] = loadImage("/role0.png");
            roleImages[1] = loadImage("/role1.png");
            // digitImages[d] holds /panel/d.png for d from 0 to 9; drawHealthBars indexes them for
            // the clock.
            digitImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                digitImages[i] = loadImage(new StringBuffer("/panel/").append(i).append(".png").toString());
            }
            try {
                // Only the intro track is prefetched and realized here. Its VolumeControl is
                // handed to the menu so the menu can change the level, and a loop count of -1
                // repeats the track indefinitely. The round and punch players are only created
                // here; playMusic closes and replaces a track's player when that track is
                // requested.
                introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
                introPlayer.prefetch();
                introPlayer.realize();
                menu.volume = (VolumeControl) introPlayer.getControl("VolumeControl");
                introPlayer.setLoopCount(-1);
                roundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/round.mid"), "audio/midi");
                punchPlayer = Manager.createPlayer(getClass().getResourceAsStream("/punch.mid"), "audio/midi");
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
        }
        // The about panel draws with the helpFont2 sheet, so the sheet is assigned only after the
        // font has been loaded above.
        aboutPanel.image = helpFont2;
    }

    /**
     * Gives the round controller to the menu as its listener, to both fighters and to the
     * high-score screen, and keeps it for this canvas's key handlers and HUD. keyPressed and
     * keyReleased dereference it without a null test, so this must run before key events arrive.
     */
    final void setController(RoundController gameController) {
        this.gameController = gameController;
        menu.setListener(gameController);
        leftFighter.setGame(gameController);
        rightFighter.setGame(gameController);
        highScores.controller = gameController;
    }

    /**
     * Dispatches on screenState, one case per screen; screens 0 and 22 draw nothing. paint also
     * changes state on some screens: the replays step animTimer and move on to screen 25, screens
     * 9, 10 and 18 set the fighter animation modes, screen 10 recentres stageX, and screens 14 and
     * 15 reset the power bar.
     */
    public final void paint(Graphics graphics) {
        // Logs the current screen id to standard output on each paint.
        System.out.println(new StringBuffer("fScreen=").append(screenState).toString());
        switch (screenState) {
            case 0:
                return;
            case 1:
                // Loading bar: the black frame spans x 69 to 170, and the red fill grows 5 px per
                // animTimer step from x 70, so animTimer 20 fills all 100 px.
                clearScreen(graphics);
                if (loadingImage != null) {
                    // Anchor 3 is HCENTER | VCENTER, so the image's centre lands on the screen
                    // centre (120, 160).
                    graphics.drawImage(loadingImage, 120, 160, 3);
                }
                graphics.setColor(0, 0, 0);
                graphics.drawRect(69, 299, 101, 9);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(70, 300, 5 * animTimer, 8);
                return;
            case 2:
                clearScreen(graphics);
                if (introImage != null) {
                    graphics.drawImage(introImage, 120, 160, 3);
                }
                return;
            case 3:
                drawMenu(graphics);
                return;
            case 4:
                // While paused, drawFight draws only the pause banner, and the break below skips
                // the bubble logic.
                drawFight(graphics);
                if (!paused) {
                    // A speech bubble starts with a 1-in-20 chance per paint, but only when none
                    // is showing and the sampled fighter positions are more than 80 px apart. The
                    // draw calls below return true when the bubble is finished, which clears
                    // showBubble so a new one can start.
                    Random random = new Random();
                    if (Math.abs(random.nextInt()) % 20 == 0 && !showBubble && Math.abs(leftFighterX - rightFighterX) > 80) {
                        showBubble = true;
                    }
                    boolean done = false;
                    if (showBubble) {
                        // With playerFirst false, the shout bubble is drawn 15 px left of the left
                        // fighter's x; otherwise the speech bubble is drawn 125 px left of the
                        // right fighter's x.
                        if (!GameLoop.playerFirst) {
                            done = SpeechBubble.drawShoutBubble(graphics, leftFighterX - 15);
                        } else {
                            done = SpeechBubble.drawSpeechBubble(graphics, rightFighterX - 125);
                        }
                    }
                    if (done) {
                        showBubble = false;
                    }
                    return;
                }
                break;
            case 6:
                // The clip is reset to the full screen before drawing, so no clip left over from
                // earlier drawing limits the select or versus screen.
                graphics.setClip(0, 0, 240, 320);
                switch (selectPhase) {
                    case 0:
                        drawFighterSelect(graphics);
                        break;
                    case 3:
                        drawVersus(graphics);
                        break;
                    default:
                        break;
                }
                // Alignment 0 at x 0 and alignment 1 at x 240 put the two softkey labels in the
                // bottom corners at y 304.
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 304, 0);
                fontRenderer.drawAligned(graphics, "MENU", 240, 304, 1);
                return;
            case 7:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (instructionImage != null) {
                    graphics.drawImage(instructionImage, 120, 160, 3);
                }
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 304, 0);
                fontRenderer.drawAligned(graphics, "MENU", 240, 304, 1);
                return;
            case 8:
                drawFight(graphics);
                drawRoundIntro(graphics);
                return;
            case 9:
                // Screen 9 wipes to black from the right: a black strip animTimer wide grows
                // leftwards from x 240, so animTimer 60 covers x 180 to 239.
                leftAnimMode = 0;
                rightAnimMode = 0;
                drawFight(graphics);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(240 - animTimer, 0, animTimer, 320);
                return;
            case 10:
                // While animTimer is negative, a black strip twice its magnitude wide covers the
                // left of the scene, so -40 covers 80 px; from 0 upward the round intro runs over
                // the fight instead.
                stageX = 120;
                leftAnimMode = 2;
                rightAnimMode = 2;
                drawFight(graphics);
                if (animTimer < 0) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, -animTimer << 1, 320);
                    return;
                }
                drawRoundIntro(graphics);
                return;
            case 11:
                // The result image loads lazily: changeScreen clears it when screen 11 is left, so
                // on return the first paint only loads it and later paints draw it. A black cover
                // 240 - animTimer wide is then drawn from the left edge, revealing the image from
                // the right; animTimer 100 still hides x 0 to 139, and past 240 the width drops to
                // zero or less and fillRect draws nothing.
                if (playerWon) {
                    if (resultImage != null) {
                        graphics.drawImage(resultImage, 0, 0, 20);
                    } else {
                        resultImage = loadImage("/go_won.png");
                    }
                } else if (resultImage != null) {
                    graphics.drawImage(resultImage, 0, 0, 20);
                } else {
                    resultImage = loadImage("/go_lost.png");
                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240 - animTimer, 320);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "NEXT", 240, 304, 1);
                return;
            case 12:
                // Panel screen with aboutPanel's text lines; keyReleased sends 5 or 10 back to the
                // select screen and 15 or 17 to the menu.
                drawMenuBackground(graphics);
                aboutPanel.drawLines(graphics, 100, 10);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 304, 0);
                return;
            case 13:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (instructionImage != null) {
                    graphics.drawImage(instructionImage, 120, 160, 3);
                }
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 304, 0);
                return;
            case 14:
                // Screen 14 redraws the fight scene with the left sprite replaced by a timed
                // sequence. animTimer / 2 gives phases two ticks long. Phase 0 draws a shadow at
                // +25 and falls into phase 1, which draws a shadow at +15 and shifts knockOffset.
                // Phases 2 to 5 draw pose 15, and after that nothing is drawn on the left side.
                powerBar.resetValue(100);
                drawStage(graphics);
                drawLamps(graphics, true);
                boxerRenderer.drawState(graphics);
                drawSuperPunch(graphics);
                drawLeftBlood(graphics);
                drawRightBlood(graphics);
                drawHealthBars(graphics);
                switch (animTimer / 2) {
                    case 0:
                        playerSprite.drawShadow(graphics, leftFighterX + 25, 312);
                        // falls through
                    case 1:
                        // Example: with leftFighterX at 100 this adds (187 - 100) / 3 = 29, and
                        // the test below turns any positive total back into 0.
                        knockOffset += (187 - leftFighterX) / 3;
                        playerSprite.drawShadow(graphics, leftFighterX + 15, 312);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        playerSprite.drawPose15(graphics);
                        break;
                    default:
                        break;
                }
                // A positive offset is cut back to 0 and the paint ends; otherwise the break ends
                // it the same way.
                if (knockOffset > 0) {
                    knockOffset = 0;
                    return;
                }
                break;
            case 15:
                // Screen 15 does the same for the right side: the shadows sit at rightFighterX -
                // 28 and - 18, and knockOffset drops by (187 - rightFighterX) / 3 with a floor of
                // -82. For example, rightFighterX 160 subtracts 9.
                powerBar.resetValue(100);
                drawStage(graphics);
                drawLamps(graphics, true);
                playerSprite.draw(graphics);
                drawSuperPunch(graphics);
                drawLeftBlood(graphics);
                drawRightBlood(graphics);
                drawHealthBars(graphics);
                switch (animTimer / 2) {
                    case 0:
                        boxerRenderer.drawShadow(graphics, rightFighterX - 28, 310);
                        // falls through
                    case 1:
                        knockOffset -= (187 - rightFighterX) / 3;
                        boxerRenderer.drawShadow(graphics, rightFighterX - 18, 320);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        boxerRenderer.drawPose15(graphics);
                        break;
                    default:
                        break;
                }
                if (knockOffset < -82) {
                    knockOffset = -82;
                    return;
                }
                break;
            case 16:
                // Three concentric discs, each inset by 2 or 4 px from the last, frame the centred
                // countdown image. Its index is animTimer / 1000 % 10 + 1, so animTimer 3500 picks
                // countdownImages[4].
                graphics.setColor(16777215);
                graphics.fillArc(75, 115, 90, 90, 0, 360);
                graphics.setColor(16711680);
                graphics.fillArc(77, 117, 86, 86, 0, 360);
                graphics.setColor(0);
                graphics.fillArc(81, 121, 78, 78, 0, 360);
                graphics.drawImage(countdownImages[animTimer / 1000 % 10 + 1], 120, 160, 3);
                return;
            case 17:
                graphics.setColor(0, 0, 0);
                // Screen 17 is the same right-to-left black wipe as screen 9 but without the fight
                // underneath.
                graphics.fillRect(240 - animTimer, 0, animTimer, 320);
                return;
            case 18:
                // The animation modes are written after this paint's draw calls. The black cover
                // 240 - animTimer wide shrinks from the left edge as animTimer rises, revealing
                // the scene from the right.
                drawBackground(graphics);
                playerSprite.draw(graphics);
                boxerRenderer.drawState(graphics);
                leftAnimMode = 1;
                rightAnimMode = 1;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240 - animTimer, 320);
                return;
            case 19:
                drawMenuBackground(graphics);
                fontRenderer.setImageStyle(menuFont, 1);
                // Confirmation panel: the title and lines come from aboutPanel. In keyReleased,
                // keys 15 and 17 (17 is the * mapping) open high-score screen 2, and 16 and 18 (18
                // is the # mapping) reset and save the scores, then return to the menu.
                fontRenderer.drawCaption(graphics, aboutPanel.title, 120, 95);
                aboutPanel.drawLines(graphics, 110, 10);
                fontRenderer.setImageStyle(helpFont2, 2);
                fontRenderer.drawCaption(graphics, "yes(*)", 25, 300);
                fontRenderer.drawCaption(graphics, "no(#)", 215, 300);
                return;
            case 20:
                drawMenuBackground(graphics);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawCaption(graphics, aboutPanel.title, 120, 95);
                aboutPanel.drawLines(graphics, 110, 10);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 304, 0);
                return;
            case 21:
                drawMenuBackground(graphics);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawCaption(graphics, aboutPanel.title, 120, 95);
                aboutPanel.drawLines(graphics, 110, 10);
                fontRenderer.setImageStyle(menuFont, 1);
                // Same panel with CONTINUE on the left and BACK on the right; keyReleased sends 15
                // or 17 to high-score screen 0 and 16 or 18 to the menu.
                fontRenderer.drawAligned(graphics, "CONTINUE", 0, 304, 0);
                fontRenderer.drawAligned(graphics, "BACK", 240, 304, 1);
                return;
            case 22:
                return;
            case 23: {
                // Replay in which boxerRenderer attacks. The scene is translated so the midpoint
                // of the sampled fighter positions lands on x 120; fighters at 60 and 140 give an
                // offset of 20. animTimer >> 2 splits the replay into phases four paints long: 0
                // idle, 1 the exchange chosen by replayMove, 2 a shadow for playerSprite, and 3
                // and 4 pose 15.
                drawStage(graphics);
                graphics.setColor(16777215);
                // keep both fighters centred during the replay
                int offset = 120 - (leftFighterX + rightFighterX) / 2;
                graphics.translate(offset, 0);
                switch (animTimer >> 2) {
                    case 0:
                        boxerRenderer.drawIdle(graphics);
                        leftAnimMode = 0;
                        playerSprite.drawIdle(graphics);
                        break;
                    case 1:
                        switch (replayMove) {
                            case 3:
                                boxerRenderer.drawPose3(graphics);
                                playerSprite.drawPose8(graphics);
                                break;
                            case 4:
                                boxerRenderer.drawPose4(graphics);
                                leftAnimMode = 0;
                                playerSprite.drawPose8(graphics);
                                break;
                            case 6:
                                boxerRenderer.drawPose6(graphics);
                                leftAnimMode = 0;
                                playerSprite.drawPose14(graphics);
                                break;
                            case 8:
                                boxerRenderer.drawPose8(graphics);
                                playerSprite.drawPose14(graphics);
                                break;
                            default:
                                break;
                        }
                        if (animTimer == 4) {
                            // The fill uses the colour set before the translate, and it fires when
                            // animTimer is 4, the first paint of phase 1.
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 2:
                        boxerRenderer.drawIdle(graphics);
                        playerSprite.drawShadow(graphics, leftFighterX + 25, 312);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 3:
                        boxerRenderer.drawIdle(graphics);
                        playerSprite.drawPose15(graphics);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 4:
                        boxerRenderer.drawIdle(graphics);
                        playerSprite.drawPose15(graphics);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    default:
                        break;
                }
                // The translation is undone before the overlay, so the replay button and the 10 px
                // border stay fixed on screen.
                graphics.translate(-offset, 0);
                drawReplayButton(graphics);
                drawBorder(graphics);
                // animTimer runs from 0 to 16. It advances while animTimer >> 2 is below 4, so the
                // paint at 16 shows phase 4 once, then resets the counter and switches to wipe
                // screen 25, which makes 17 paints in all.
                if (animTimer >> 2 < 4) {
                    animTimer++;
                    return;
                }
                animTimer = 0;
                changeScreen(23, 25);
                return;
            }
            case 24: {
                // Same timing and centring as screen 23 with the roles swapped. playerSprite
                // attacks with poses 3, 4, 6 or 7 and otherwise holds pose 5, while boxerRenderer
                // takes poses 11 or 13, then a shadow at leftFighterX + 25, then pose 15.
                drawStage(graphics);
                graphics.setColor(16777215);
                int offset = 120 - (leftFighterX + rightFighterX) / 2;
                graphics.translate(offset, 0);
                switch (animTimer >> 2) {
                    case 0:
                        playerSprite.drawPose5(graphics);
                        rightAnimMode = 0;
                        boxerRenderer.drawStance(graphics);
                        break;
                    case 1:
                        switch (replayMove) {
                            case 3:
                                playerSprite.drawPose3(graphics);
                                boxerRenderer.drawPose11(graphics);
                                break;
                            case 4:
                                playerSprite.drawPose4(graphics);
                                rightAnimMode = 0;
                                boxerRenderer.drawPose11(graphics);
                                break;
                            case 6:
                                playerSprite.drawPose6(graphics);
                                rightAnimMode = 0;
                                boxerRenderer.drawPose13(graphics);
                                break;
                            case 8:
                                playerSprite.drawPose7(graphics);
                                boxerRenderer.drawPose13(graphics);
                                break;
                            default:
                                break;
                        }
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 2:
                        playerSprite.drawPose5(graphics);
                        boxerRenderer.drawShadow(graphics, leftFighterX + 25, 312);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 3:
                        playerSprite.drawPose5(graphics);
                        boxerRenderer.drawPose15(graphics);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    case 4:
                        playerSprite.drawPose5(graphics);
                        boxerRenderer.drawPose15(graphics);
                        if (animTimer == 4) {
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        break;
                    default:
                        break;
                }
                graphics.translate(-offset, 0);
                drawReplayButton(graphics);
                drawBorder(graphics);
                if (animTimer >> 2 < 4) {
                    animTimer++;
                    return;
                }
                animTimer = 0;
                changeScreen(24, 25);
                return;
            }
            case 25:
                // Right-to-left black wipe that follows a replay.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(240 - animTimer, 0, animTimer, 320);
                return;
            case 26:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                // Stats page: screen 26 offers MENU and NEXT, and screen 27 below offers BACK
                // only.
                graphics.drawImage(statsBackground, 0, 0, 20);
                drawStats(graphics);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "MENU", 0, 304, 0);
                fontRenderer.drawAligned(graphics, "NEXT", 240, 304, 1);
                return;
            case 27:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(statsBackground, 0, 0, 20);
                drawStats(graphics);
                fontRenderer.setImageStyle(menuFont, 1);
                fontRenderer.drawAligned(graphics, "BACK", 0, 305, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Repaint loop run by the thread that startThread creates. It queues a repaint, requests
     * garbage collection and sleeps 80 ms, which gives about 12 frames a second, until running is
     * cleared. repaint only queues the paint, so paint itself runs on the UI thread.
     */
    public final void run() {
        while (running) {
            repaint();
            System.gc();
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only screen 4 reacts to key presses, and they go to whichever Fighter the player drives.
     * Everything else, including releases during the fight, is handled in keyReleased.
     */
    public final void keyPressed(int keyCode) {
        RoundController controller = this.gameController;
        int key = mapKey(keyCode);
        switch (controller.game.screenState) {
            case 2:
                return;
            case 3:
                return;
            case 4:
                // When playerFirst is true the player drives rightFighter. The fighter on the other
                // side receives no key input.
                if (GameLoop.playerFirst) {
                    controller.game.rightFighter.handleInput(key);
                    return;
                }
                controller.game.leftFighter.handleInput(key);
                break;
            default:
                break;
        }
    }

    /**
     * Main input dispatcher. It maps the raw code through mapKey and switches on
     * controller.game.screenState. Most branches call changeScreen(current, next) with the screen
     * being left as current, so that screen's images are freed.
     */
    public final void keyReleased(int keyCode) {
        RoundController controller = this.gameController;
        int key = mapKey(keyCode);
        switch (controller.game.screenState) {
            case 2:
                switch (key) {
                    // On the intro screen, 5 or 10 resets the menu to entry 0, opens the menu and
                    // starts track 1.
                    case 5:
                    case 10:
                        controller.game.menu.setMenu((byte) 0);
                        controller.game.changeScreen(2, 3);
                        controller.game.playMusic(1);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                // Menu navigation and item actions are left to MainMenu.
                controller.game.menu.handleKey(key);
                return;
            case 4:
                if (GameLoop.playerFirst) {
                    controller.game.rightFighter.handleRelease(key);
                    return;
                }
                controller.game.leftFighter.handleRelease(key);
                return;
            case 6:
                switch (selectPhase) {
                    case 0:
                        switch (key) {
                            case 2:
                            case 11: {
                                // move up one row
                                byte slot;
                                // Slots 4 to 7 move to the slot directly above (0 to 3), and the
                                // top row stays where it is.
                                switch (selectedSlot) {
                                    case 0:
                                        slot = 0;
                                        break;
                                    case 1:
                                        slot = 1;
                                        break;
                                    case 2:
                                        slot = 2;
                                        break;
                                    case 3:
                                        slot = 3;
                                        break;
                                    case 4:
                                        slot = 0;
                                        break;
                                    case 5:
                                        slot = 1;
                                        break;
                                    case 6:
                                        slot = 2;
                                        break;
                                    case 7:
                                        slot = 3;
                                        break;
                                    default:
                                        slot = 0;
                                        break;
                                }
                                selectedSlot = slot;
                                // playerFighter holds the fighter id in the slot, through
                                // Fighter.order, and is not the slot number. Image paths and
                                // names use the id.
                                playerFighter = Fighter.order[selectedSlot];
                                break;
                            }
                            case 4:
                            case 13: {
                                // move left
                                byte slot;
                                // Left stays within the row: slots 0 and 4 stay put, and the
                                // others step back one, so 6 becomes 5.
                                switch (selectedSlot) {
                                    case 0:
                                        slot = 0;
                                        break;
                                    case 1:
                                        slot = 0;
                                        break;
                                    case 2:
                                        slot = 1;
                                        break;
                                    case 3:
                                        slot = 2;
                                        break;
                                    case 4:
                                        slot = 4;
                                        break;
                                    case 5:
                                        slot = 4;
                                        break;
                                    case 6:
                                        slot = 5;
                                        break;
                                    case 7:
                                        slot = 6;
                                        break;
                                    default:
                                        slot = 0;
                                        break;
                                }
                                selectedSlot = slot;
                                playerFighter = Fighter.order[selectedSlot];
                                break;
                            }
                            case 5:
                            case 10: {
                                // Confirm restarts both timers so the versus animations begin at
                                // frame 0, picks the opponent at random from the other group of
                                // four ids, and switches to phase 3.
                                controller.game.animTimer = 0;
                                selectTimer = 0L;
                                Random random = new Random();
                                // For example, playerFighter 2 draws an opponent from ids 4 to 7,
                                // and playerFighter 6 draws from 0 to 3.
                                if (playerFighter < 4) {
                                    int[] candidates = new int[]{4, 5, 6, 7};
                                    opponentFighter = (byte) candidates[Math.abs(random.nextInt()) % 4];
                                } else {
                                    int[] candidates = new int[]{0, 1, 2, 3};
                                    opponentFighter = (byte) candidates[Math.abs(random.nextInt()) % 4];
                                }
                                selectPhase = 3;
                                break;
                            }
                            case 6:
                            case 14: {
                                // move right
                                byte slot;
                                // Right stays within the row and stops at slots 3 and 7.
                                switch (selectedSlot) {
                                    case 0:
                                        slot = 1;
                                        break;
                                    case 1:
                                        slot = 2;
                                        break;
                                    case 2:
                                        slot = 3;
                                        break;
                                    case 3:
                                        slot = 3;
                                        break;
                                    case 4:
                                        slot = 5;
                                        break;
                                    case 5:
                                        slot = 6;
                                        break;
                                    case 6:
                                        slot = 7;
                                        break;
                                    case 7:
                                        slot = 7;
                                        break;
                                    default:
                                        slot = 0;
                                        break;
                                }
                                selectedSlot = slot;
                                playerFighter = Fighter.order[selectedSlot];
                                break;
                            }
                            case 8:
                            case 12: {
                                // move down one row
                                byte slot;
                                // Slots 0 to 3 move to the slot directly below (4 to 7), and the
                                // bottom row stays where it is.
                                switch (selectedSlot) {
                                    case 0:
                                        slot = 4;
                                        break;
                                    case 1:
                                        slot = 5;
                                        break;
                                    case 2:
                                        slot = 6;
                                        break;
                                    case 3:
                                        slot = 7;
                                        break;
                                    case 4:
                                        slot = 4;
                                        break;
                                    case 5:
                                        slot = 5;
                                        break;
                                    case 6:
                                        slot = 6;
                                        break;
                                    case 7:
                                        slot = 7;
                                        break;
                                    default:
                                        slot = 0;
                                        break;
                                }
                                selectedSlot = slot;
                                playerFighter = Fighter.order[selectedSlot];
                                break;
                            }
                            case 15:
                            case 17:
                                // Keys 15 and 17 open panel screen 12. Keys 16 and 18 drop the
                                // preview images, restart the tick and return to the menu.
                                controller.game.changeScreen(6, 12);
                                break;
                            case 16:
                            case 18:
                                controller.game.selectedBody = null;
                                controller.game.selectedLegs = null;
                                selectTimer = 0L;
                                controller.game.changeScreen(6, 3);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 3:
                        switch (key) {
                            case 5:
                            case 10:
                                // Confirming the versus screen fixes the sides. If the player's id
                                // is below 4, the player drives leftFighter (playerFirst false)
                                // and becomes firstIndex; otherwise the player drives rightFighter
                                // and becomes secondIndex. Either way, firstIndex ends up holding
                                // an id from 0 to 3 and secondIndex one from 4 to 7, stored
                                // 1-based as folder numbers, so id 5 maps to /p6/.
                                if (playerFighter < 4) {
                                    GameLoop.playerFirst = false;
                                    Fighter.firstIndex = playerFighter + 1;
                                    Fighter.secondIndex = opponentFighter + 1;
                                } else {
                                    GameLoop.playerFirst = true;
                                    Fighter.secondIndex = playerFighter + 1;
                                    Fighter.firstIndex = opponentFighter + 1;
                                }
                                // resetSelection zeroes the fighter ids, which is why the folder
                                // indices are copied into Fighter before it runs; the select
                                // images are then released and the instruction screen opens.
                                selectPhase = 0;
                                selectTimer = 0L;
                                controller.game.releaseSelectImages();
                                resetSelection();
                                controller.game.changeScreen(6, 7);
                                return;
                            // Keys 15 and 17 return to the grid with the selection reset; 16 and
                            // 18 do the same and also leave for the menu.
                            case 15:
                            case 17:
                                controller.game.releaseSelectImages();
                                resetSelection();
                                selectTimer = 0L;
                                GameLoop.playerFirst = false;
                                selectPhase = 0;
                                return;
                            case 16:
                            case 18:
                                controller.game.releaseSelectImages();
                                resetSelection();
                                selectTimer = 0L;
                                GameLoop.playerFirst = false;
                                selectPhase = 0;
                                controller.game.changeScreen(6, 3);
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 7:
                switch (key) {
                    case 5:
                    case 10:
                        // Starting screen 8 from animTimer 0 makes the round girl slide in from x
                        // 0; 15 or 17 go back to select, and 16 or 18 to the menu.
                        controller.game.animTimer = 0;
                        controller.game.changeScreen(7, 8);
                        return;
                    case 15:
                    case 17:
                        controller.game.changeScreen(7, 6);
                        return;
                    case 16:
                    case 18:
                        controller.game.changeScreen(7, 3);
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                // Screen 11 ignores keys until animTimer reaches 480. After that, 5, 10, 16 or 18
                // zero the timer and move to screen 22, which paint leaves blank.
                if (controller.game.animTimer >= 480) {
                    switch (key) {
                        case 5:
                        case 10:
                        case 16:
                        case 18:
                            controller.game.animTimer = 0;
                            controller.game.changeScreen(11, 22);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 12:
                switch (key) {
                    case 5:
                    case 10:
                        // Key 5 or 10 returns to the select screen, and 15 or 17 to the menu.
                        controller.game.changeScreen(12, 6);
                        return;
                    case 15:
                    case 17:
                        controller.game.changeScreen(12, 3);
                        break;
                    default:
                        break;
                }
                return;
            case 13:
                switch (key) {
                    case 5:
                    case 10:
                    case 15:
                    case 17:
                        controller.game.changeScreen(13, 3);
                        break;
                    default:
                        break;
                }
                return;
            case 19:
                switch (key) {
                    case 15:
                    case 17:
                        // Keys 15 and 17 hand over to high-score screen 2; keys 16 and 18 clear
                        // the scores, save them and go back to the menu.
                        controller.game.highScores.showScreen(2);
                        return;
                    case 16:
                    case 18:
                        controller.game.highScores.reset();
                        controller.game.highScores.persistSettings();
                        controller.game.highScores.returnToMenu();
                        break;
                    default:
                        break;
                }
                return;
            case 20:
                switch (key) {
                    case 5:
                    case 10:
                    case 15:
                    case 17:
                        controller.game.changeScreen(20, 3);
                        break;
                    default:
                        break;
                }
                return;
            case 21:
                switch (key) {
                    case 15:
                    case 17:
                        controller.game.highScores.showScreen(0);
                        return;
                    case 16:
                    case 18:
                        controller.game.changeScreen(21, 3);
                        break;
                    default:
                        break;
                }
                return;
            case 26:
                switch (key) {
                    case 5:
                    case 10:
                    case 16:
                    case 18:
                        // Advance loads info 3 into the about panel and opens confirmation screen
                        // 19. Keys 15 and 17 reset the scores and the menu entry, then return to
                        // the menu.
                        controller.game.aboutPanel.setInfo(3);
                        controller.game.changeScreen(26, 19);
                        break;
                    case 15:
                    case 17:
                        controller.game.highScores.reset();
                        controller.game.menu.setMenu((byte) 0);
                        controller.game.changeScreen(26, 3);
                        return;
                    default:
                        break;
                }
                return;
            case 27:
                switch (key) {
                    case 5:
                    case 10:
                    case 15:
                    case 17:
                        controller.game.changeScreen(27, 3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one fight frame: the scene, both boxers in an order that depends on leftFighter.frame,
     * effects, HUD, the power bar and its refill, glove icons, an arrow over the player's fighter,
     * and the softkeys. It advances fightFrame and frameCounter on each unpaused call, so extra
     * calls per frame would speed up the lamp flashes and the refill.
     */
    private void drawFight(Graphics graphics) {
        // While paused, only a banded bar spanning x 50 to 189 and y 160 to 178 is drawn with
        // PAUSE on it. Nothing advances, so the refill and lamp timing stand still.
        if (paused) {
            graphics.setColor(10360603);
            graphics.fillRect(50, 160, 140, 2);
            graphics.setColor(13900064);
            graphics.fillRect(50, 162, 140, 3);
            graphics.setColor(12720158);
            graphics.fillRect(50, 165, 140, 1);
            graphics.setColor(11605788);
            graphics.fillRect(50, 166, 140, 1);
            graphics.setColor(10556955);
            graphics.fillRect(50, 167, 140, 5);
            graphics.setColor(11605788);
            graphics.fillRect(50, 172, 140, 1);
            graphics.setColor(12720158);
            graphics.fillRect(50, 173, 140, 1);
            graphics.setColor(13900064);
            graphics.fillRect(50, 174, 140, 3);
            graphics.setColor(10360603);
            graphics.fillRect(50, 177, 140, 2);
            graphics.setColor(5835791);
            graphics.drawRect(52, 162, 136, 13);
            fontRenderer.setImageStyle(menuFont, 1);
            fontRenderer.drawCaption(graphics, "PAUSE", 120, 165);
            return;
        }
        drawBackground(graphics);
        fightFrame++;
        // Lamps flash on every 150th unpaused frame, such as frames 150 and 300, and drawLamps
        // picks 0 to 2 of them at random.
        if (fightFrame % 150 == 0) {
            drawLamps(graphics, false);
        }
        // For frames 2, 3, 6, 7 and 8 of leftFighter the draw order is swapped so the player sprite
        // is painted on top of the other boxer.
        if (leftFighter.frame != 7 && leftFighter.frame != 8 && leftFighter.frame != 2 && leftFighter.frame != 3
                && leftFighter.frame != 6) {
            playerSprite.draw(graphics);
            boxerRenderer.drawState(graphics);
        } else {
            boxerRenderer.drawState(graphics);
            playerSprite.draw(graphics);
        }
        drawSuperPunch(graphics);
        drawLeftBlood(graphics);
        drawRightBlood(graphics);
        drawHealthBars(graphics);
        powerBar.draw(graphics, 25, 40);
        graphics.drawImage(barFrame, 120, 48, 17);
        // After 50 frames the power bar starts refilling. frameCounter / 2 % 2 is 0 on two frames out
        // of every four, so it gains 2 on half the frames.
        if (frameCounter > 50) {
            refillOn = true;
        }
        frameCounter++;
        if (refillOn && frameCounter / 2 % 2 == 0) {
            powerBar.increase(2);
        }
        // Three glove icons sit 15 px above the bottom edge. With playerFirst false they start at
        // x 0 with anchor 20 (TOP | LEFT) and step right by the glove width; otherwise they use
        // anchor 24 (TOP | RIGHT) from x 240 and step left.
        if (!GameLoop.playerFirst) {
            ImageUtil.drawImage(graphics, gloveCount > 0 ? gloveFull : gloveEmpty, 0,
                    320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 20);
            ImageUtil.drawImage(graphics, gloveCount > 1 ? gloveFull : gloveEmpty, 0 + ImageUtil.getWidthOrOne(gloveFull),
                    320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 20);
            ImageUtil.drawImage(graphics, gloveCount > 2 ? gloveFull : gloveEmpty,
                    0 + (ImageUtil.getWidthOrOne(gloveFull) << 1), 320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 20);
        } else {
            ImageUtil.drawImage(graphics, gloveCount > 0 ? gloveFull : gloveEmpty, 240,
                    320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 24);
            ImageUtil.drawImage(graphics, gloveCount > 1 ? gloveFull : gloveEmpty, 240 - ImageUtil.getWidthOrOne(gloveFull),
                    320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 24);
            ImageUtil.drawImage(graphics, gloveCount > 2 ? gloveFull : gloveEmpty,
                    240 - (ImageUtil.getWidthOrOne(gloveFull) << 1), 320 - ImageUtil.getHeightOrOne(gloveFull) - 15, 24);
        }
        // The arrow uses anchor 33 (BOTTOM | HCENTER) with its bottom at y 212, above the player's
        // fighter: rightFighterX when playerFirst is true, leftFighterX otherwise.
        if (GameLoop.playerFirst) {
            graphics.drawImage(arrowImage, rightFighterX, 212, 33);
        } else {
            graphics.drawImage(arrowImage, leftFighterX, 212, 33);
        }
        fontRenderer.setImageStyle(menuFont, 1);
        fontRenderer.drawAligned(graphics, "MENU", 0, 304, 0);
        fontRenderer.drawAligned(graphics, "PAUSE", 240, 304, 1);
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the main menu and, while item 2 reads "Sound On", the volume bar, and keeps the intro
     * track running. It calls resetSelection on each paint, so the select screen starts from slot
     * 0 when entered from the menu.
     */
    private void drawMenu(Graphics graphics) {
        resetSelection();
        graphics.fillRect(0, 0, 240, 320);
        drawMenuBackground(graphics);
        // Captions sit 30 px apart at y 99 + 30i, and the selected item gets buttonImage
        // top-centred 9 px above its caption, so item 1's button is at y 120.
        for (int i = 0; i < menu.items.length; i++) {
            if (i == menu.selected) {
                fontRenderer.setImageStyle(menuFont, 1);
                graphics.drawImage(buttonImage, 120, 90 + i * 30, 17);
            } else {
                fontRenderer.setImageStyle(menuFont, 1);
            }
            fontRenderer.drawCaption(graphics, menu.items[i], 120, 99 + i * 30);
        }
        if (menu.items[2].equals("Sound On")) {
            if (volumeEmpty == null) {
                volumeEmpty = loadImage("/vol0.png");
            }
            if (volumeFull == null) {
                volumeFull = loadImage("/vol1.png");
            }
            // A level of 0 or below switches sound off: the label flips to "Sound Off", the music
            // stops, and the bar is not drawn.
            if (MainMenu.volumeLevel <= 0) {
                MainMenu.volumeLevel = 0;
                menu.items[2] = "Sound Off";
                gameController.game.stopMusic();
                return;
            }
            // The full bar shows through a clip 5 px wide per level, so level 3 reveals 15 px from
            // x 169; afterwards the clip is reset to the whole screen.
            int level = MainMenu.volumeLevel;
            graphics.drawImage(volumeEmpty, 160, 155, 20);
            graphics.setClip(169, 156, level * 5, 20);
            graphics.drawImage(volumeFull, 169, 156, 20);
            graphics.setClip(0, 0, 240, 320);
            // start is called on each menu paint while sound is on; a MediaException is printed.
            try {
                introPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    private void drawMenuBackground(Graphics graphics) {
        if (menuBackground != null) {
            graphics.drawImage(menuBackground, 120, 0, 17);
        }
    }

    /**
     * Puts the grid back on slot 0 and both ids on 0. lastSlot is cleared as well, so the next
     * select paint does not see a slot change.
     */
    public static void resetSelection() {
        selectedSlot = 0;
        lastSlot = 0;
        playerFighter = 0;
        opponentFighter = 0;
    }

    /**
     * Drops the references to the select and versus images so they can be collected; the drawing
     * methods reload whatever they find null. chooseImages and arrowImage are not cleared here.
     */
    public final void releaseSelectImages() {
        chooseTitle = null;
        chooseBackground = null;
        chooseMask = null;
        infoBox = null;
        selectedBody = null;
        selectedLegs = null;
        portraitImages = null;
        chooseBox = null;
        selectButton = null;
        vsEffects = null;
        vsText = null;
        opponentBody = null;
        opponentLegs = null;
        panelBackground = null;
        opponentPortrait = null;
        playerPortrait = null;
    }

    /**
     * Draws the fighter-select screen: background, mask, title and info box, an animated preview
     * of the fighter in the chosen slot, its name and stats, then the 2 by 4 portrait grid with
     * the select frame on the chosen slot. Images load lazily on first use and stay until
     * releaseSelectImages clears them.
     */
    private void drawFighterSelect(Graphics graphics) {
        stageX = 120;
        // A changed slot drops the preview images, so the block below reloads them for the new
        // fighter.
        if (selectedSlot != lastSlot) {
            selectedBody = null;
            selectedLegs = null;
            lastSlot = selectedSlot;
        }
        if (chooseBackground == null) {
            chooseBackground = loadImage("/bg0.png");
        }
        if (chooseMask == null) {
            chooseMask = loadImage("/choose/mask.png");
        }
        if (chooseTitle == null) {
            chooseTitle = loadImage("/choose/choose_title.png");
        }
        if (infoBox == null) {
            infoBox = loadImage("/choose/info_box.png");
        }
        graphics.drawImage(chooseBackground, 120, 0, 17);
        graphics.drawImage(chooseMask, 0, 0, 20);
        graphics.drawImage(chooseTitle, 120, 20, 17);
        graphics.drawImage(infoBox, 73, 66, 20);
        // The preview folder comes from playerFighter, the id behind the slot; id 0 loads
        // /p1/body0.png, /p1/body1.png and /p1/leg0.png to /p1/leg3.png.
        if (selectedBody == null || selectedLegs == null) {
            selectedBody = new Image[2];
            selectedLegs = new Image[4];
            selectedBody[0] = loadImage(new StringBuffer("/p").append(playerFighter + 1).append("/body0.png").toString());
            selectedBody[1] = loadImage(new StringBuffer("/p").append(playerFighter + 1).append("/body1.png").toString());
            for (int i = 0; i < selectedLegs.length; i++) {
                selectedLegs[i] = loadImage(new StringBuffer("/p").append(playerFighter + 1).append("/leg").append(i)
                        .append(".png").toString());
            }
        }
        selectTimer += 1L;
        graphics.drawImage(arrowImage, 30, 50, 17);
        // Slots 0, 2, 5 and 7 use the four-frame leg cycle, stepping every 12 ticks with
        // playerLegOffsets and a 1 px body bob. The other slots use two leg frames every 4 ticks
        // with opponentLegOffsets at a fixed leg height. Body frames alternate every 4 ticks, so
        // tick 9 gives frame 9 / 4 % 2 = 0.
        if (selectedSlot != 0 && selectedSlot != 2 && selectedSlot != 5 && selectedSlot != 7) {
            graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 13, selectTimer / 4L % 2L == 0L ? 62 : 61, 20);
            graphics.drawImage(selectedLegs[(int) selectTimer / 4 % 2], 3 + opponentLegOffsets[(int) selectTimer / 4 % 2],
                    108, 20);
        } else {
            graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 20, selectTimer / 4L % 2L == 0L ? 64 : 63, 20);
            graphics.drawImage(selectedLegs[(int) selectTimer / 12 % 4], 1 + playerLegOffsets[(int) selectTimer / 12 % 4],
                    selectTimer / 4L % 2L == 0L ? 109 : 108, 20);
        }
        fontRenderer.setImageStyle(helpFont2, 2);
        fontRenderer.drawCaption(graphics, fighterNames[selectedSlot], 153, 72);
        fontRenderer.setImageStyle(helpFont2, 2);
        if (selectedSlot == 0) {
            fontRenderer.drawCaption(graphics, "ORIGIN:", 75 + BitmapFont.measureText("ORIGIN:") / 2, 90);
            fontRenderer.drawCaption(graphics, "HEIGHT:", 75 + BitmapFont.measureText("HEIGHT:") / 2, 104);
            fontRenderer.drawCaption(graphics, "RECORD:", 75 + BitmapFont.measureText("RECORD:") / 2, 118);
            fontRenderer.drawCaption(graphics, "STYLE:", 75 + BitmapFont.measureText("STYLE:") / 2, 160);
            fontRenderer.drawCaption(graphics, "DOB:", 152 + BitmapFont.measureText("DOB") / 2, 90);
            fontRenderer.drawCaption(graphics, "WEIGHT:", 152 + BitmapFont.measureText("WEIGHT") / 2, 104);
            fontRenderer.setImageStyle(helpFont3, 2);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][0],
                    117 + BitmapFont.measureText(fighterStats[selectedSlot][0]) / 2, 90);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][1],
                    117 + BitmapFont.measureText(fighterStats[selectedSlot][1]) / 2, 104);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][2],
                    116 + BitmapFont.measureText(fighterStats[selectedSlot][2]) / 2, 118);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][3],
                    72 + BitmapFont.measureText(fighterStats[selectedSlot][3]) / 2, 132);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][4],
                    73 + BitmapFont.measureText(fighterStats[selectedSlot][4]) / 2, 146);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][5],
                    110 + BitmapFont.measureText(fighterStats[selectedSlot][5]) / 2, 160);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][6], 205, 90);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][7], 211, 104);
        } else {
            fontRenderer.drawCaption(graphics, "ORIGIN:", 75 + BitmapFont.measureText("ORIGIN:") / 2, 90);
            fontRenderer.drawCaption(graphics, "HEIGHT:", 75 + BitmapFont.measureText("HEIGHT:") / 2, 104);
            fontRenderer.drawCaption(graphics, "REACH:", 75 + BitmapFont.measureText("REACH:") / 2, 118);
            fontRenderer.drawCaption(graphics, "RECORD:", 75 + BitmapFont.measureText("RECORD:") / 2, 132);
            fontRenderer.drawCaption(graphics, "STYLE:", 75 + BitmapFont.measureText("STYLE:") / 2, 146);
            fontRenderer.drawCaption(graphics, "SPECIAL:", 75 + BitmapFont.measureText("SPECIAL:") / 2, 160);
            fontRenderer.drawCaption(graphics, "DOB:", 147 + BitmapFont.measureText("DOB") / 2, 90);
            fontRenderer.drawCaption(graphics, "WEIGHT:", 147 + BitmapFont.measureText("WEIGHT") / 2, 104);
            fontRenderer.setImageStyle(helpFont3, 2);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][0],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][0]) / 2, 90);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][1],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][1]) / 2, 104);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][2],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][2]) / 2, 118);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][3],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][3]) / 2, 132);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][4],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][4]) / 2, 146);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][5],
                    122 + BitmapFont.measureText(fighterStats[selectedSlot][5]) / 2, 160);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][6], 200, 90);
            fontRenderer.drawCaption(graphics, fighterStats[selectedSlot][7], 204, 104);
        }
        if (chooseBox == null) {
            chooseBox = loadImage("/choose/choose_box.png");
        }
        // Portraits load once per select session in grid order through Fighter.order, so portrait
        // i shows the fighter in slot i.
        if (portraitImages == null) {
            portraitImages = new Image[8];
            for (int i = 0; i < portraitImages.length; i++) {
                portraitImages[i] = loadImage(new StringBuffer("/p").append(Fighter.order[i] + 1).append("/body0.png")
                        .toString());
            }
        }
        // Boxes are laid out on a 60 px pitch with each portrait inset 8 px right and 5 px down.
        // The select frame is drawn last so it sits on top of the chosen box.
        for (int i = 0; i < portraitImages.length; i++) {
            graphics.drawImage(chooseBox, 4 + 60 * (i % 4), 184 + 60 * (i / 4), 20);
            graphics.drawImage(portraitImages[i], 12 + 60 * (i % 4), 189 + 60 * (i / 4), 20);
        }
        if (selectButton == null) {
            selectButton = loadImage("/choose/btn_select.png");
        }
        graphics.drawImage(selectButton, 4 + 60 * (selectedSlot % 4), 184 + 60 * (selectedSlot / 4), 20);
    }

    /**
     * Versus screen: background, a 30 px header band under the panel image, both portraits with
     * two-line names and frames, both fighters animated, and the blinking VS effect on top. If the
     * player's id is below 4, the player stands on the left and the opponent on the right;
     * otherwise the sides swap. It uses selectButton, selectedBody and selectedLegs loaded by
     * drawFighterSelect, which runs in phase 0 before phase 3.
     */
    private void drawVersus(Graphics graphics) {
        selectTimer += 1L;
        if (chooseBackground == null) {
            chooseBackground = loadImage("/bg0.png");
        }
        if (panelBackground == null) {
            panelBackground = loadImage("/panel/bg.png");
        }
        if (chooseMask == null) {
            chooseMask = loadImage("/choose/mask.png");
        }
        graphics.drawImage(chooseBackground, 120, 0, 17);
        graphics.setColor(16711680);
        graphics.fillRect(0, 0, 240, 30);
        graphics.drawImage(panelBackground, 0, 0, 20);
        graphics.drawImage(chooseMask, 0, 0, 20);
        if (opponentPortrait == null) {
            opponentPortrait = loadImage(new StringBuffer("/p").append(opponentFighter + 1).append("/body0.png").toString());
        }
        if (playerPortrait == null) {
            playerPortrait = loadImage(new StringBuffer("/p").append(playerFighter + 1).append("/body0.png").toString());
        }
        // Portraits use anchor 33 (BOTTOM | HCENTER) at x 80 and 160 with their bottoms at y 280;
        // the select frames sit 4 px lower and the names start at y 290.
        if (playerFighter < 4) {
            graphics.drawImage(opponentPortrait, 160, 280, 33);
            graphics.drawImage(playerPortrait, 80, 280, 33);
            graphics.drawImage(selectButton, 80, 284, 33);
            graphics.drawImage(selectButton, 160, 284, 33);
            fontRenderer.setImageStyle(helpFont2, 2);
            fontRenderer.drawCaption(graphics, fighterShortNames[playerFighter][0], 75, 290);
            fontRenderer.drawCaption(graphics, fighterShortNames[playerFighter][1], 75, 300);
            fontRenderer.drawCaption(graphics, fighterShortNames[opponentFighter][0], 165, 290);
            fontRenderer.drawCaption(graphics, fighterShortNames[opponentFighter][1], 165, 300);
            graphics.drawImage(arrowImage, 55, 80, 17);
        } else {
            graphics.drawImage(opponentPortrait, 80, 280, 33);
            graphics.drawImage(playerPortrait, 160, 280, 33);
            graphics.drawImage(selectButton, 160, 284, 33);
            graphics.drawImage(selectButton, 80, 284, 33);
            fontRenderer.setImageStyle(helpFont2, 2);
            fontRenderer.drawCaption(graphics, fighterShortNames[playerFighter][0], 165, 290);
            fontRenderer.drawCaption(graphics, fighterShortNames[playerFighter][1], 165, 300);
            fontRenderer.drawCaption(graphics, fighterShortNames[opponentFighter][0], 75, 290);
            fontRenderer.drawCaption(graphics, fighterShortNames[opponentFighter][1], 75, 300);
            graphics.drawImage(arrowImage, 185, 80, 17);
        }
        // Opponent images load on first use from opponentFighter's folder, and the leg loop takes
        // its length from selectedLegs, which drawFighterSelect sized to 4.
        if (opponentBody == null || opponentLegs == null) {
            opponentBody = new Image[2];
            opponentLegs = new Image[4];
            opponentBody[0] = loadImage(new StringBuffer("/p").append(opponentFighter + 1).append("/body0.png").toString());
            opponentBody[1] = loadImage(new StringBuffer("/p").append(opponentFighter + 1).append("/body1.png").toString());
            for (int i = 0; i < selectedLegs.length; i++) {
                opponentLegs[i] = loadImage(new StringBuffer("/p").append(opponentFighter + 1).append("/leg").append(i)
                        .append(".png").toString());
            }
        }
        // Translating by 30 draws the fighters 30 px lower than on the select screen, and the
        // translation is undone before the VS overlay.
        graphics.translate(0, 30);
        if (playerFighter < 4) {
            // Each figure animates in the style of its own id group: ids below 4 use the
            // four-frame legs and 1 px bob with bodies at x 30 or 170, and ids 4 and up use two
            // leg frames with bodies at x 23 or 163. The + 240 - 90 term moves a figure's legs to
            // the right-hand side, 150 px instead of 10.
            if (opponentFighter < 4) {
                graphics.drawImage(opponentBody[(int) selectTimer / 4 % 2], 170, selectTimer / 4L % 2L == 0L ? 64 : 63, 20);
                graphics.drawImage(opponentLegs[(int) selectTimer / 12 % 4],
                        1 + playerLegOffsets[(int) selectTimer / 12 % 4] + 240 - 90,
                        selectTimer / 4L % 2L == 0L ? 109 : 108, 20);
            } else {
                graphics.drawImage(opponentBody[(int) selectTimer / 4 % 2], 163, selectTimer / 4L % 2L == 0L ? 62 : 61, 20);
                graphics.drawImage(opponentLegs[(int) selectTimer / 4 % 2],
                        3 + opponentLegOffsets[(int) selectTimer / 4 % 2] + 240 - 90, 108, 20);
            }
            if (playerFighter < 4) {
                graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 30, selectTimer / 4L % 2L == 0L ? 64 : 63, 20);
                graphics.drawImage(selectedLegs[(int) selectTimer / 12 % 4],
                        1 + playerLegOffsets[(int) selectTimer / 12 % 4] + 10, selectTimer / 4L % 2L == 0L ? 109 : 108,
                        20);
            } else {
                graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 23, selectTimer / 4L % 2L == 0L ? 62 : 61, 20);
                graphics.drawImage(selectedLegs[(int) selectTimer / 4 % 2],
                        3 + opponentLegOffsets[(int) selectTimer / 4 % 2] + 10, 108, 20);
            }
        } else {
            if (opponentFighter < 4) {
                graphics.drawImage(opponentBody[(int) selectTimer / 4 % 2], 30, selectTimer / 4L % 2L == 0L ? 64 : 63, 20);
                graphics.drawImage(opponentLegs[(int) selectTimer / 12 % 4],
                        1 + playerLegOffsets[(int) selectTimer / 12 % 4] + 10, selectTimer / 4L % 2L == 0L ? 109 : 108,
                        20);
            } else {
                graphics.drawImage(opponentBody[(int) selectTimer / 4 % 2], 23, selectTimer / 4L % 2L == 0L ? 62 : 61, 20);
                graphics.drawImage(opponentLegs[(int) selectTimer / 4 % 2],
                        3 + opponentLegOffsets[(int) selectTimer / 4 % 2] + 10, 108, 20);
            }
            if (playerFighter < 4) {
                graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 170, selectTimer / 4L % 2L == 0L ? 64 : 63, 20);
                graphics.drawImage(selectedLegs[(int) selectTimer / 12 % 4],
                        1 + playerLegOffsets[(int) selectTimer / 12 % 4] + 240 - 90,
                        selectTimer / 4L % 2L == 0L ? 109 : 108, 20);
            } else {
                graphics.drawImage(selectedBody[(int) selectTimer / 4 % 2], 163, selectTimer / 4L % 2L == 0L ? 62 : 61, 20);
                graphics.drawImage(selectedLegs[(int) selectTimer / 4 % 2],
                        3 + opponentLegOffsets[(int) selectTimer / 4 % 2] + 240 - 90, 108, 20);
            }
        }
        graphics.translate(0, -30);
        if (vsEffects == null) {
            vsEffects = new Image[2];
            vsEffects[0] = loadImage("/choose/effect_0.png");
            vsEffects[1] = loadImage("/choose/effect_1.png");
        }
        if (vsText == null) {
            vsText = loadImage("/choose/txt_vs.png");
        }
        // The effect frame alternates every 4 ticks, and both VS images are centred on the screen.
        graphics.drawImage(vsEffects[(int) selectTimer / 4 % 2], 120, 160, 3);
        graphics.drawImage(vsText, 120, 160, 3);
    }

    /**
     * The HUD panel loads on first use. Each energy bar is energy >> 2 pixels wide: the left bar
     * grows right from x 41, and the right bar ends at x 200 and grows left, so energy 400 gives
     * 100 px spanning 100 to 199. The panel is drawn over the bars. The clock shows timeLeft /
     * 10000 right-aligned to x 120 and timeLeft / 1000 % 10 from x 120, so 45000 shows 4 and 5.
     * With ten digit images, timeLeft must stay between 0 and 99999.
     */
    private void drawHealthBars(Graphics graphics) {
        if (hudPanel == null) {
            hudPanel = loadImage("/panel/bg.png");
        }
        graphics.setColor(16711680);
        graphics.fillRect(41, 12, leftFighter.energy >> 2, 17);
        graphics.fillRect(240 - (rightFighter.energy >> 2) - 40, 12, rightFighter.energy >> 2, 17);
        graphics.drawImage(hudPanel, 0, 0, 20);
        graphics.drawImage(digitImages[gameController.thread.timeLeft / 10000], 120 - digitImages[0].getWidth(), 10, 20);
        graphics.drawImage(digitImages[gameController.thread.timeLeft / 1000 % 10], 120, 10, 20);
    }

    /**
     * Clears to black and draws the stage only when stageImages is loaded, so a fight paint before
     * changeScreen has loaded them shows plain black. It also copies each fighter's x into drawnX.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        if (stageImages != null) {
            drawStage(graphics);
        }
        // The fighter x positions are sampled here on every frame. Other screens use leftFighterX and
        // rightFighterX for the bubble, arrow and replay centring.
        leftFighterX = leftFighter.x;
        rightFighterX = rightFighter.x;
        leftFighter.drawnX = leftFighter.x;
        rightFighter.drawnX = rightFighter.x;
    }

    /**
     * For states 0 to 3, the tick advances on each draw. When tick % 7 is 5, one draw in seven,
     * /blood0<state>.png is loaded from resources (state 2 gives /blood02.png) and drawn 8 px left
     * and 14 px up. Otherwise the preloaded frame for the state is drawn centred on leftBloodX,
     * leftBloodY. Any other state, including the initial -1, draws nothing.
     */
    private void drawLeftBlood(Graphics graphics) {
        switch (leftHitState) {
            case 0:
            case 1:
            case 2:
            case 3:
                leftBloodTick++;
                if (leftBloodTick % 7 == 5) {
                    graphics.drawImage(loadImage(new StringBuffer("/blood0").append(leftHitState).append(".png").toString()),
                            leftBloodX - 8, leftBloodY - 14, 3);
                    return;
                }
                graphics.drawImage(leftBloodFrames[leftHitState], leftBloodX, leftBloodY, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Right-side counterpart of drawLeftBlood: the alternate image appears when tick % 7 is 6, and
     * it is drawn 4 px above rightBloodX, rightBloodY instead of at a left-and-up offset.
     */
    private void drawRightBlood(Graphics graphics) {
        switch (rightHitState) {
            case 0:
            case 1:
            case 2:
            case 3:
                rightBloodTick++;
                if (rightBloodTick % 7 == 6) {
                    graphics.drawImage(loadImage(new StringBuffer("/blood0").append(rightHitState).append(".png").toString()),
                            rightBloodX, rightBloodY - 4, 3);
                    return;
                }
                graphics.drawImage(rightBloodFrames[rightHitState], rightBloodX, rightBloodY, 3);
                break;
            default:
                break;
        }
    }

    /**
     * With all set, the first four lamps are considered; otherwise a random 0 to 2 of the first
     * lamps. A lamp whose frame is 0, 1 or 2 is drawn centred on its offsets with lampImages[frame
     * & 1], so frames 0 and 2 share lamp0 and frame 1 uses lamp1; any other frame hides the lamp.
     */
    private void drawLamps(Graphics graphics, boolean all) {
        if (all) {
            for (int i = 0; i < 4; i++) {
                switch (lampManager.lamps[i].frame) {
                    case 0:
                    case 1:
                    case 2:
                        graphics.drawImage(lampImages[lampManager.lamps[i].frame & 1], lampManager.lamps[i].offsetX,
                                lampManager.lamps[i].offsetY, 3);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // flash a random number of the first lamps
        Random random = new Random();
        int count = Math.abs(random.nextInt()) % 3;
        for (int i = 0; i < count; i++) {
            switch (lampManager.lamps[i].frame) {
                case 0:
                case 1:
                case 2:
                    graphics.drawImage(lampImages[lampManager.lamps[i].frame & 1], lampManager.lamps[i].offsetX,
                            lampManager.lamps[i].offsetY, 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The round girl slides in at x = 2 * animTimer until tick 60, holds at x 120 through tick
     * 180, then moves right as 2 * animTimer - 240. Both joins are continuous: tick 60 gives 120,
     * and tick 200 gives 160.
     */
    private void drawRoundIntro(Graphics graphics) {
        if (animTimer < 60) {
            drawRoundGirl(graphics, animTimer << 1);
            return;
        }
        if (animTimer > 180) {
            drawRoundGirl(graphics, (animTimer << 1) - 240);
            return;
        }
        drawRoundGirl(graphics, 120);
    }

    /**
     * The girl is drawn bottom-centred at x on the screen's bottom edge, with the round label and
     * star 45 px left of x. roundImages has nine entries, so the controller's round must be 0 to
     * 8. starTick advances on each draw, and the star alternates every 3 draws.
     */
    private void drawRoundGirl(Graphics graphics, int x) {
        if (girlImage == null) {
            girlImage = loadImage("/round/girl.png");
        }
        graphics.drawImage(girlImage, x, 320, 33);
        int round = gameController.thread.round;
        graphics.drawImage(roundImages[round], x - 45, 152, 20);
        graphics.drawImage(starImages[starTick / 3 % 2], x - 45, 138, 20);
        starTick++;
    }

    /**
     * Prints bouts played, bouts won (highScores.score), bouts lost as the difference, and the win
     * percentage by integer division, so 7 won of 9 gives 700 / 9 = 77. With no bouts played it
     * prints 0 instead of dividing by zero. The values sit on white boxes 40 px wide at x 158.
     */
    private void drawStats(Graphics graphics) {
        graphics.drawImage(statsTitle, 120, 128, 17);
        fontRenderer.setImageStyle(helpFont2, 2);
        fontRenderer.drawCaption(graphics, "no of bout played:", 90, 173);
        fontRenderer.drawCaption(graphics, "no of bout won:", 90, 198);
        fontRenderer.drawCaption(graphics, "no of bout lost:", 90, 223);
        fontRenderer.drawCaption(graphics, "winning percentage:", 90, 248);
        graphics.setColor(16777215);
        graphics.fillRect(158, 171, 40, 10);
        graphics.fillRect(158, 196, 40, 10);
        graphics.fillRect(158, 221, 40, 10);
        graphics.fillRect(158, 246, 40, 10);
        fontRenderer.setImageStyle(helpFont1, 2);
        fontRenderer.drawCaption(graphics, String.valueOf(highScores.boutsPlayed), 178, 173);
        fontRenderer.drawCaption(graphics, String.valueOf(highScores.score), 178, 198);
        fontRenderer.drawCaption(graphics, String.valueOf(highScores.boutsPlayed - highScores.score), 178, 223);
        if (highScores.boutsPlayed != 0) {
            fontRenderer.drawCaption(graphics, String.valueOf(highScores.score * 100 / highScores.boutsPlayed), 178,
                    248);
            return;
        }
        fontRenderer.drawCaption(graphics, "0", 178, 248);
    }

    /**
     * The replay label shows on even animTimer values, so it blinks on alternate paints over the
     * fixed button.
     */
    private void drawReplayButton(Graphics graphics) {
        graphics.drawImage(buttonImage, 120, 20, 17);
        if ((animTimer & 1) == 0) {
            graphics.drawImage(replayImage, 120, 30, 17);
        }
    }

    /**
     * Paints a 10 px white frame around the replay view, covering whatever the translated scene
     * drew at the edges.
     */
    private static void drawBorder(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 10);
        graphics.fillRect(0, 0, 10, 320);
        graphics.fillRect(0, 310, 240, 10);
        graphics.fillRect(230, 0, 10, 320);
    }

    /**
     * Fills the screen black and the lower half with a light colour, then draws the two stage
     * images, the first top-centred at stageX and the second bottom-centred at y 321. Screen 10
     * and the select screen set stageX back to 120.
     */
    private void drawStage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777165);
        graphics.fillRect(0, 160, 240, 160);
        graphics.drawImage(stageImages[0], stageX, 0, 17);
        graphics.drawImage(stageImages[1], stageX, 321, 33);
    }

    /**
     * Starts run on a new thread, which repaints until running is cleared.
     */
    final void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    // maps device key codes to game key ids
    public static int mapKey(int keyCode) {
        // Unmapped codes give -1, which no screen handles. Codes -7 to -2 map to 16, 15, 10, 14,
        // 13 and 12, and both -1 and 1 map to 11. 35 ('#') maps to 18, 42 ('*') to 17, and digit
        // codes 48 to 57 to 0 to 9, so 53 ('5') gives 5. The screens pair these ids: 5 or 10
        // confirm, 2 or 11 up, 8 or 12 down, 4 or 13 left, 6 or 14 right, and 15 or 17 and 16 or
        // 18 are the two action pairs.
        int key = -1;
        switch (keyCode) {
            case -7:
                key = 16;
                break;
            case -6:
                key = 15;
                break;
            case -5:
                key = 10;
                break;
            case -4:
                key = 14;
                break;
            case -3:
                key = 13;
                break;
            case -2:
                key = 12;
                break;
            case -1:
            case 1:
                key = 11;
                break;
            case 35:
                key = 18;
                break;
            case 42:
                key = 17;
                break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                key = keyCode - 48;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Switches screens in three steps. State 0 is set first, so a paint during the switch draws
     * nothing. The outgoing screen's images are then nulled and garbage collection is requested.
     * Finally the next screen's images are loaded, and the new state is stored last, so paint
     * never sees a screen whose images are still missing. current must name the screen actually
     * showing, or its images stay loaded.
     */
    final void changeScreen(int current, int next) {
        this.screenState = 0;
        repaint();
        switch (current) {
            case 1:
                // Leaving the loading screen restarts music on track 1.
                loadingImage = null;
                stopMusic();
                playMusic(1);
                break;
            case 2:
                introImage = null;
                break;
            case 3:
            case 12:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
                // Menu-style screens and replays share menuBackground and buttonImage; the
                // next-screen branch below reloads them where they are needed.
                menuBackground = null;
                buttonImage = null;
                break;
            case 4:
            case 14:
            case 15:
                // Leaving the fight or a sequence screen drops the stage and fighter images; the
                // blood frames are left for screen 9's branch or releaseFightImages to clear.
                stageImages = null;
                bodyImagesP1 = null;
                bodyImagesP2 = null;
                legsImagesP1 = null;
                legsImagesP2 = null;
                cachedImage1 = null;
                cachedImage2 = null;
                cachedImage3 = null;
                cachedImage4 = null;
                break;
            case 6:
                chooseImages = null;
                break;
            case 7:
                instructionImage = null;
                break;
            case 8:
            case 10:
                roundImages = null;
                break;
            case 9:
                rightBloodFrames = null;
                leftBloodFrames = null;
                break;
            case 11:
                resultImage = null;
                break;
            case 13:
                instructionImage = null;
                break;
            case 16:
                countdownImages = null;
                break;
            case 26:
                statsTitle = null;
                statsBackground = null;
                break;
            case 27:
                statsTitle = null;
                statsBackground = null;
                break;
            default:
                break;
        }
        System.gc();
        switch (next) {
            case 3:
                // The menu background is reused if still loaded, but the button image is reloaded
                // on each entry.
                if (menuBackground == null) {
                    menuBackground = loadImage("/menubg.png");
                }
                buttonImage = loadImage("/btn0.png");
                break;
            case 4:
            case 18:
                // The fight and screen 18 load the stage once, reload the blood frames on each
                // entry (four for the right and three for the left, both from /blood<i>.png), then
                // load the fighter images for Fighter.firstIndex and secondIndex, which must
                // already be set.
                if (stageImages == null) {
                    stageImages = new Image[2];
                    stageImages[0] = loadImage("/bg0.png");
                    stageImages[1] = loadImage("/bg1.png");
                }
                rightBloodFrames = new Image[4];
                for (int i = 0; i < 4; i++) {
                    rightBloodFrames[i] = loadImage(new StringBuffer("/blood").append(i).append(".png").toString());
                }
                leftBloodFrames = new Image[3];
                for (int i = 0; i < 3; i++) {
                    leftBloodFrames[i] = loadImage(new StringBuffer("/blood").append(i).append(".png").toString());
                }
                loadFighterImages();
                break;
            case 6:
                chooseImages = new Image[4];
                for (int i = 0; i < 4; i++) {
                    chooseImages[i] = loadImage(new StringBuffer("/choose/player").append(i).append(".png").toString());
                }
                if (arrowImage == null) {
                    arrowImage = loadImage("/arrow.png");
                }
                break;
            case 7:
                instructionImage = loadImage("/instruction.png");
                break;
            case 8:
            case 10:
                // The round intro needs the stage, nine round labels (/round/round_1 to round_9),
                // two star frames, the role images and both fighters; the fighter blocks skip
                // arrays that are already loaded, as loadFighterImages does.
                if (stageImages == null) {
                    stageImages = new Image[2];
                    stageImages[0] = loadImage("/bg0.png");
                    stageImages[1] = loadImage("/bg1.png");
                }
                roundImages = new Image[9];
                for (int i = 0; i < roundImages.length; i++) {
                    roundImages[i] = loadImage(new StringBuffer("/round/round_").append(i + 1).append(".png").toString());
                }
                starImages = new Image[2];
                for (int i = 0; i < starImages.length; i++) {
                    starImages[i] = loadImage(new StringBuffer("/round/star_").append(i).append(".png").toString());
                }
                roleImages = new Image[2];
                roleImages[0] = loadImage("/role0.png");
                roleImages[1] = loadImage("/role1.png");
                if (legsImagesP1 == null) {
                    legsImagesP1 = new Image[4];
                    legsImagesP1[0] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg0.png").toString());
                    legsImagesP1[1] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg1.png").toString());
                    legsImagesP1[2] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg2.png").toString());
                    legsImagesP1[3] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg3.png").toString());
                }
                if (legsImagesP2 == null) {
                    legsImagesP2 = new Image[4];
                    legsImagesP2[0] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg0.png").toString());
                    legsImagesP2[1] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg1.png").toString());
                    legsImagesP2[2] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg2.png").toString());
                    legsImagesP2[3] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg3.png").toString());
                }
                if (bodyImagesP1 == null) {
                    bodyImagesP1 = new Image[15];
                    for (int i = 1; i < 15; i++) {
                        bodyImagesP1[i] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/body").append(i)
                                .append(".png").toString());
                    }
                }
                if (bodyImagesP2 == null) {
                    bodyImagesP2 = new Image[15];
                    for (int i = 1; i < 15; i++) {
                        bodyImagesP2[i] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/body").append(i)
                                .append(".png").toString());
                    }
                }
                break;
            case 25:
                // Screen 25 also drops the replay label and button, then, like screen 11, releases
                // the fight images.
                replayImage = null;
                buttonImage = null;
                // falls through
            case 11:
                releaseFightImages();
                System.gc();
                break;
            case 12:
            case 19:
            case 20:
            case 21:
                if (menuBackground == null) {
                    menuBackground = loadImage("/menubg.png");
                }
                break;
            case 13:
                instructionImage = loadImage("/instruction.png");
                // Instruction screen 13 loads the menu background alongside its image.
                menuBackground = loadImage("/menubg.png");
                break;
            case 16:
                // Ten countdown frames, /countdown/0.png to 9.png, for screen 16.
                countdownImages = new Image[10];
                for (int i = 0; i < 10; i++) {
                    countdownImages[i] = loadImage(new StringBuffer("/countdown/").append(i).append(".png").toString());
                }
                break;
            case 23:
            case 24:
                // Replays need the stage, both fighters, the replay label and the button that
                // drawReplayButton uses.
                if (stageImages == null) {
                    stageImages = new Image[2];
                    stageImages[0] = loadImage("/bg0.png");
                    stageImages[1] = loadImage("/bg1.png");
                }
                loadFighterImages();
                replayImage = loadImage("/replay.png");
                buttonImage = loadImage("/btn0.png");
                break;
            case 26:
                statsTitle = loadImage("/c_title.png");
                statsBackground = loadImage("/sbg.png");
                break;
            case 27:
                statsTitle = loadImage("/c_title.png");
                statsBackground = loadImage("/sbg.png");
                break;
            default:
                break;
        }
        this.screenState = next;
    }

    /**
     * Only plays while sound is on. Each track first stops every player, then closes its old
     * player, if the constructor made one, and creates a fresh one. The volume control is given
     * 20 per menu level, so level 5 gives 100. Any failure is swallowed, which leaves that track
     * silent.
     */
    final void playMusic(int track) {
        if (MainMenu.soundOn) {
            try {
                switch (track) {
                    case 0:
                        return;
                    case 1:
                        stopMusic();
                        stopMusic();
                        if (introPlayer != null) introPlayer.close();
                        introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
                        // Only the intro track raises a zero volume level to 5; the punch and
                        // round tracks play at 20 * level, which is 0 when the level is 0.
                        if (MainMenu.volumeLevel == 0) {
                            MainMenu.volumeLevel = 5;
                        }
                        introPlayer.prefetch();
                        introPlayer.realize();
                        menu.volume = (VolumeControl) introPlayer.getControl("VolumeControl");
                        menu.volume.setLevel(20 * MainMenu.volumeLevel);
                        // Only the intro loops; the punch and round tracks play once.
                        introPlayer.setLoopCount(-1);
                        introPlayer.start();
                        return;
                    case 2:
                        stopMusic();
                        stopMusic();
                        if (punchPlayer != null) punchPlayer.close();
                        punchPlayer = Manager.createPlayer(getClass().getResourceAsStream("/punch.mid"), "audio/midi");
                        punchPlayer.prefetch();
                        punchPlayer.realize();
                        menu.volume = (VolumeControl) punchPlayer.getControl("VolumeControl");
                        menu.volume.setLevel(20 * MainMenu.volumeLevel);
                        punchPlayer.start();
                        return;
                    case 3:
                        stopMusic();
                        stopMusic();
                        if (roundPlayer != null) roundPlayer.close();
                        roundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/round.mid"), "audio/midi");
                        roundPlayer.prefetch();
                        roundPlayer.realize();
                        menu.volume = (VolumeControl) roundPlayer.getControl("VolumeControl");
                        menu.volume.setLevel(20 * MainMenu.volumeLevel);
                        roundPlayer.start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops and deallocates the three players in a fixed order inside one try, so the first
     * exception, including one from a null player, skips the players after it.
     */
    final void stopMusic() {
        try {
            introPlayer.stop();
            introPlayer.deallocate();
            punchPlayer.stop();
            punchPlayer.deallocate();
            roundPlayer.stop();
            roundPlayer.deallocate();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null, after printing the path, when Image.createImage throws IOException. The
     * screens that test for null, such as loading, intro, instruction and the menu background,
     * then skip that image.
     */
    static Image loadImage(String imagePath) {
        try {
            return Image.createImage(imagePath);
        } catch (IOException e) {
            System.out.println(imagePath);
            return null;
        }
    }

    /**
     * Clears every fight-scene image so the next fight screen, or loadFighterImages, loads them
     * afresh for the current Fighter indices.
     */
    private void releaseFightImages() {
        rightBloodFrames = null;
        leftBloodFrames = null;
        stageImages = null;
        bodyImagesP1 = null;
        bodyImagesP2 = null;
        legsImagesP1 = null;
        legsImagesP2 = null;
        cachedImage1 = null;
        cachedImage2 = null;
        cachedImage3 = null;
        cachedImage4 = null;
    }

    /**
     * Loads, wherever an array is null, four leg frames and body frames 1 to 14 for each side from
     * /p<firstIndex>/ and /p<secondIndex>/; body slot 0 stays null. The indices are 1-based folder
     * numbers, so firstIndex 3 reads /p3/body1.png to /p3/body14.png. Arrays that are already
     * loaded are kept, so a new pairing takes effect only after releaseFightImages or changeScreen
     * has cleared them.
     */
    private void loadFighterImages() {
        if (legsImagesP1 == null) {
            legsImagesP1 = new Image[4];
            legsImagesP1[0] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg0.png").toString());
            legsImagesP1[1] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg1.png").toString());
            legsImagesP1[2] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg2.png").toString());
            legsImagesP1[3] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/leg3.png").toString());
        }
        if (legsImagesP2 == null) {
            legsImagesP2 = new Image[4];
            legsImagesP2[0] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg0.png").toString());
            legsImagesP2[1] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg1.png").toString());
            legsImagesP2[2] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg2.png").toString());
            legsImagesP2[3] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/leg3.png").toString());
        }
        if (bodyImagesP1 == null) {
            bodyImagesP1 = new Image[15];
            for (int i = 1; i < 15; i++) {
                bodyImagesP1[i] = loadImage(new StringBuffer("/p").append(Fighter.firstIndex).append("/body").append(i)
                        .append(".png").toString());
            }
        }
        if (bodyImagesP2 == null) {
            bodyImagesP2 = new Image[15];
            for (int i = 1; i < 15; i++) {
                bodyImagesP2[i] = loadImage(new StringBuffer("/p").append(Fighter.secondIndex).append("/body").append(i)
                        .append(".png").toString());
            }
        }
    }
}
