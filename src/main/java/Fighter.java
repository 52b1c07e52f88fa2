/**
 * Models one boxer: handleInput and handleRelease pick an action phase from key codes, and
 * update() advances a tick counter that drives the animation frame for that phase. update() also
 * calls RoundController.moveFighter while walking and returns the timed phases to idle. It watches
 * energy too: crossing below 100 and then below 50 sets recoverPending and calls
 * selectActiveFighter with a wait limit, recover() later refills energy, and reaching 0 records
 * the bout result in the shared high scores. GameLoop.playerFirst decides which id the human
 * controls; only that fighter is limited by gloveCount and spends powerBar. The step table and its
 * two indices are static, so both instances share them.
 */
public final class Fighter {
    /**
     * Must be set through setGame before update, takeHit, takeLowHit or the key handlers run,
     * since all of them dereference it and would throw a NullPointerException while it is still
     * null.
     */
    private RoundController game;
    /**
     * Expected to be 1 or 2: reset() places only these ids, and every human-or-computer check
     * compares against them.
     */
    int playerId;
    /**
     * 0 is idle, 1 and 2 walk with opposite step signs, 3 to 6 are timed actions started by keys,
     * 7 and 8 are held poses, and 9 and 10 are hit reactions.
     */
    int phase;
    int frame;
    /**
     * Counts updates since the current timed phase began; every handler that starts such a phase
     * sets it to 0 so the sequence opens on its first frame.
     */
    private int tick;
    int x;
    int energy;
    int drawnX;
    /**
     * Key last passed to handleInput; handleRelease acts only when the released key matches it.
     */
    private int lastInput;
    private boolean recoverPending;
    /**
     * Counts how many energy thresholds have fired, 0 to 2. It only moves forward and reset()
     * leaves it alone, so each threshold fires at most once per instance.
     */
    int stage;
    private static byte[] steps;
    /**
     * firstIndex picks player 1's walking step and secondIndex player 2's; being static, changing
     * either affects every instance on its next update.
     */
    public static int firstIndex;
    public static int secondIndex;
    public static final byte[] delayTable;
    public static final byte[] offsetTable;
    public static final byte[] lengthTable;
    public static final byte[] rateTable;
    public static final byte[] order;
    
    /**
     * playerId is briefly 1 and is then overwritten by the argument. Energy starts at 160, the
     * same full value recover() restores, and game stays null until setGame is called.
     */
    Fighter(final int playerId) {
        super();
        this.playerId = 1;
        this.recoverPending = false;
        this.stage = 0;
        this.playerId = playerId;
        this.energy = 160;
        this.reset();
    }
    
    /**
     * Ids other than 1 and 2 keep their current x. Energy and stage are not touched, so damage and
     * fired thresholds survive a reset.
     */
    final void reset() {
        switch (this.playerId) {
            case 1: {
                this.x = 50;
                break;
            }
            case 2: {
                this.x = 190;
                break;
            }
        }
        this.tick = 0;
        this.frame = 1;
        this.phase = 0;
    }
    
    final void setGame(final RoundController game) {
        this.game = game;
    }
    
    /**
     * tick is incremented first, so a phase started with tick 0 sees tick 1 on its first update.
     * The sequences read tick >> 1: tick 1 gives 0, ticks 2 and 3 give 1, and so on. Case 0
     * therefore lasts one update and each later case lasts two.
     */
    final void update() {
        ++this.tick;
        switch (this.phase) {
            case 0: {
                // Idle alternates frames 0 and 1 every four updates, for example frame 1 at ticks
                // 4 to 7 and frame 0 at ticks 8 to 11.
                this.frame = (this.tick >> 2 & 0x1);
                break;
            }
            case 1: {
                // Walking flips its frame every two updates. The step is read from the shared
                // table on every tick, so a change to firstIndex or secondIndex applies at once.
                this.frame = (this.tick >> 1 & 0x1);
                RoundController game;
                int step;
                if (this.playerId == 1) {
                    game = this.game;
                    // steps is read at a 1-based index, so firstIndex and secondIndex must
                    // stay in 1..8; with firstIndex 3 the step is -8 per tick.
                    step = -Fighter.steps[(Fighter.firstIndex - 1)];
                }
                else {
                    game = this.game;
                    step = -Fighter.steps[(Fighter.secondIndex - 1)];
                }
                // Phase 1 passes the negated table value and phase 2 the value as is, so the two
                // phases move by the same distance with opposite signs.
                game.moveFighter(this.playerId, step);
                break;
            }
            case 2: {
                this.frame = (this.tick >> 1 & 0x1);
                RoundController game;
                int step;
                if (this.playerId == 1) {
                    game = this.game;
                    step = Fighter.steps[Fighter.firstIndex - 1];
                }
                else {
                    game = this.game;
                    step = Fighter.steps[Fighter.secondIndex - 1];
                }
                game.moveFighter(this.playerId, step);
                break;
            }
            case 3: {
                // Trace: tick 1 shows frame 2, ticks 2 to 5 frame 3, ticks 6 and 7 frame 2, ticks
                // 8 and 9 frame 1, and tick 10 returns to idle.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 2;
                        break;
                    }
                    case 1:
                    case 2: {
                        this.frame = 3;
                        break;
                    }
                    case 3: {
                        this.frame = 2;
                        break;
                    }
                    case 4: {
                        this.frame = 1;
                        break;
                    }
                    case 5: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Trace: tick 1 shows frame 1, ticks 2 to 5 frame 4, ticks 6 and 7 frame 1, and
                // tick 8 returns to idle.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 1;
                        break;
                    }
                    case 1:
                    case 2: {
                        this.frame = 4;
                        break;
                    }
                    case 3: {
                        this.frame = 1;
                        break;
                    }
                    case 4: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
            case 5: {
                // Longest sequence: ticks 1 to 3 show frame 5, ticks 4 to 7 frame 6, ticks 8 and 9
                // frame 5, ticks 10 and 11 frame 1, and tick 12 returns to idle.
                switch (this.tick >> 1) {
                    case 0:
                    case 1: {
                        this.frame = 5;
                        break;
                    }
                    case 2:
                    case 3: {
                        this.frame = 6;
                        break;
                    }
                    case 4: {
                        this.frame = 5;
                        break;
                    }
                    case 5: {
                        this.frame = 1;
                        break;
                    }
                    case 6: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
            case 6: {
                // Same timing as phase 3, using frames 7 and 8.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 7;
                        break;
                    }
                    case 1:
                    case 2: {
                        this.frame = 8;
                        break;
                    }
                    case 3: {
                        this.frame = 7;
                        break;
                    }
                    case 4: {
                        this.frame = 1;
                        break;
                    }
                    case 5: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
            case 7: {
                // From tick 2 onward no case matches, so frame 9 stays on screen and the phase
                // never ends here; only handleInput brings it back to idle.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 1;
                        break;
                    }
                    case 1: {
                        this.frame = 9;
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Same held pattern as phase 7, ending on frame 10.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 1;
                        break;
                    }
                    case 1: {
                        this.frame = 10;
                        break;
                    }
                }
                break;
            }
            case 9: {
                // Trace: tick 1 shows frame 11, ticks 2 and 3 frame 12, ticks 4 and 5 frame 11,
                // ticks 6 and 7 frame 1, and tick 8 returns to idle. takeHit already set frame 11,
                // so the reaction shows before the first update.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 11;
                        break;
                    }
                    case 1: {
                        this.frame = 12;
                        break;
                    }
                    case 2: {
                        this.frame = 11;
                        break;
                    }
                    case 3: {
                        this.frame = 1;
                        break;
                    }
                    case 4: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
            case 10: {
                // Same timing as phase 9, using frames 13 and 14, as started by takeLowHit.
                switch (this.tick >> 1) {
                    case 0: {
                        this.frame = 13;
                        break;
                    }
                    case 1: {
                        this.frame = 14;
                        break;
                    }
                    case 2: {
                        this.frame = 13;
                        break;
                    }
                    case 3: {
                        this.frame = 1;
                        break;
                    }
                    case 4: {
                        this.phase = 0;
                        break;
                    }
                }
                break;
            }
        }
        // energy thresholds trigger a pause before the fight goes on
        switch (this.stage) {
            case 0: {
                // The test is strict, so energy of exactly 100 does not fire. If energy falls from
                // 120 to 40 between updates, this update fires stage 1, and the next one fires
                // stage 2 because 40 is below 50, unless recover() has refilled energy in between.
                if (this.energy < 100) {
                    this.recoverPending = true;
                    this.stage = 1;
                    // waitLimit is set before selectActiveFighter runs: 2000 for the first
                    // threshold, 7000 for the second, and 8000 when energy runs out.
                    this.game.thread.waitLimit = 2000;
                    this.game.selectActiveFighter(this.playerId);
                    break;
                }
                break;
            }
            case 1: {
                if (this.energy < 50) {
                    this.recoverPending = true;
                    this.stage = 2;
                    this.game.thread.waitLimit = 7000;
                    this.game.selectActiveFighter(this.playerId);
                    break;
                }
                break;
            }
        }
        // Using <= means a hit that drives energy below zero still ends the bout.
        if (this.energy <= 0) {
            // playerFirst decides which id the human controls: id 2 when true, id 1 otherwise. The
            // human's win is when the other fighter's energy hits 0.
            if (GameLoop.playerFirst) {
                if (this.playerId != 1) {
                    this.game.game.playerWon = false;
                }
                else {
                    this.game.game.playerWon = true;
                    ++this.game.game.highScores.score;
                }
            }
            else if (this.playerId == 1) {
                this.game.game.playerWon = false;
            }
            else {
                this.game.game.playerWon = true;
                ++this.game.game.highScores.score;
            }
            // Counted whichever side won; score rises only on the human's wins.
            ++this.game.game.highScores.boutsPlayed;
            this.game.thread.waitLimit = 8000;
            this.game.selectActiveFighter(this.playerId);
        }
    }
    
    /**
     * Starts the action only from idle or walking, so an attack or hit reaction already running is
     * not restarted. Setting tick to 0 makes the sequence begin at update's tick 1.
     */
    private void startHook() {
        switch (this.phase) {
            case 0:
            case 1:
            case 2: {
                this.frame = 1;
                this.phase = 3;
                this.tick = 0;
                break;
            }
        }
    }
    
    /**
     * Leaves tick alone; in idle the frame is recomputed from tick on the next update anyway.
     */
    final void resetPhase() {
        this.phase = 0;
        this.frame = 1;
    }
    
    /**
     * Overrides any phase, attacks included, and starts the phase 9 sequence on its first frame
     * before the next update. Music id 2 is played through the game object.
     */
    final void takeHit() {
        this.frame = 11;
        this.phase = 9;
        this.tick = 0;
        this.game.game.playMusic(2);
    }
    
    /**
     * Low-hit variant of takeHit, using phase 10 and starting on frame 13.
     */
    final void takeLowHit() {
        this.frame = 13;
        this.phase = 10;
        this.tick = 0;
        this.game.game.playMusic(2);
    }
    
    /**
     * lastInput is recorded before anything else, so handleRelease can match the key even when the
     * press itself is ignored. While in phase 7 or 8, any key only ends that pose and its own
     * action is dropped.
     */
    public final void handleInput(final int n) {
        this.lastInput = n;
        if (this.phase == 7 || this.phase == 8) {
            this.phase = 0;
            this.frame = 1;
            return;
        }
        switch (n) {
            case 0: {
                // Key 0 only acts for the human-controlled fighter and only while gloveCount is
                // positive.
                if (!GameLoop.playerFirst && this.playerId == 1 && BoxingCanvas.gloveCount > 0) {
                    this.startHook();
                    // ready is set even when startHook refused the change because the fighter was
                    // mid-action.
                    BoxingCanvas.ready = true;
                    return;
                }
                if (GameLoop.playerFirst && this.playerId == 2 && BoxingCanvas.gloveCount > 0) {
                    this.startHook();
                    BoxingCanvas.ready = true;
                    return;
                }
                return;
            }
            case 1: {
                // For the human fighter an attack is refused once powerBar is at 5 or less; the
                // computer fighter is not limited.
                if (!GameLoop.playerFirst && this.playerId == 1 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                if (GameLoop.playerFirst && this.playerId == 2 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                switch (this.phase) {
                    case 0:
                    case 1:
                    case 2: {
                        this.frame = 1;
                        this.phase = 5;
                        this.tick = 0;
                        break;
                    }
                }
                // The cost is charged whether or not the phase switch above happened, so a press
                // during a hit reaction still removes 4.
                if ((this.playerId == 1 && !GameLoop.playerFirst) || (this.playerId == 2 && GameLoop.playerFirst)) {
                    // Worked numbers: a value of 9 passes the check, falls to 5 and stops the
                    // refill; a value of 6 passes and falls to 2. The refill stops in both cases.
                    BoxingCanvas.powerBar.decrease(4);
                    // Reaching 5 or less stops the refill until drawFight has counted 50 frames
                    // again.
                    if (BoxingCanvas.powerBar.getValue() <= 5) {
                        BoxingCanvas.refillOn = false;
                        BoxingCanvas.frameCounter = 0;
                        return;
                    }
                }
                break;
            }
            case 2: {
                if (!GameLoop.playerFirst && this.playerId == 1 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                if (GameLoop.playerFirst && this.playerId == 2 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                switch (this.phase) {
                    case 0:
                    case 1:
                    case 2: {
                        this.frame = 1;
                        this.phase = 4;
                        this.tick = 0;
                        break;
                    }
                }
                if ((this.playerId == 1 && !GameLoop.playerFirst) || (this.playerId == 2 && GameLoop.playerFirst)) {
                    BoxingCanvas.powerBar.decrease(4);
                    if (BoxingCanvas.powerBar.getValue() <= 5) {
                        BoxingCanvas.refillOn = false;
                        BoxingCanvas.frameCounter = 0;
                        return;
                    }
                }
                break;
            }
            case 3: {
                if (!GameLoop.playerFirst && this.playerId == 1 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                if (GameLoop.playerFirst && this.playerId == 2 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                switch (this.phase) {
                    case 0:
                    case 1:
                    case 2: {
                        this.frame = 1;
                        this.phase = 6;
                        this.tick = 0;
                        break;
                    }
                }
                if ((this.playerId == 1 && !GameLoop.playerFirst) || (this.playerId == 2 && GameLoop.playerFirst)) {
                    BoxingCanvas.powerBar.decrease(4);
                    if (BoxingCanvas.powerBar.getValue() <= 5) {
                        BoxingCanvas.refillOn = false;
                        BoxingCanvas.frameCounter = 0;
                        return;
                    }
                }
                break;
            }
            case 4:
            case 13: {
                // Pushes the stage offset only when fighter 1 is at the left edge (x 20 or
                // less), capped so the offset stays at most 223.
                if (this.playerId == 1 && this.x <= 20 && BoxingCanvas.stageX < 220) {
                    BoxingCanvas.stageX += 4;
                }
                // Enters phase 1 from idle or phase 2; a fighter already in phase 1 is left alone.
                // tick is not reset, so the walk frame keeps following the running count.
                switch (this.phase) {
                    case 0:
                    case 2: {
                        this.phase = 1;
                        break;
                    }
                }
                return;
            }
            // Keys 5 and 10 start the same action as key 0, but they are gated by the power rule
            // instead of gloveCount and cost 4 for the human.
            case 5:
            case 10: {
                if (!GameLoop.playerFirst && this.playerId == 1 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                if (GameLoop.playerFirst && this.playerId == 2 && BoxingCanvas.powerBar.getValue() <= 5) {
                    return;
                }
                this.startHook();
                if ((this.playerId == 1 && !GameLoop.playerFirst) || (this.playerId == 2 && GameLoop.playerFirst)) {
                    BoxingCanvas.powerBar.decrease(4);
                    if (BoxingCanvas.powerBar.getValue() <= 5) {
                        BoxingCanvas.refillOn = false;
                        BoxingCanvas.frameCounter = 0;
                        return;
                    }
                }
                break;
            }
            case 6:
            case 14: {
                // Mirror of the left case: fighter 2 at x 220 or more moves the offset down,
                // stopping once it is at or below 20.
                if (this.playerId == 2 && this.x >= 220 && BoxingCanvas.stageX > 20) {
                    BoxingCanvas.stageX -= 4;
                }
                // Enters phase 2 from idle or phase 1, again without resetting tick.
                switch (this.phase) {
                    case 0:
                    case 1: {
                        this.phase = 2;
                        break;
                    }
                }
                return;
            }
            case 7: {
                // Key 7 starts held phase 8 and costs no power; key 9 below starts phase 7 the
                // same way.
                switch (this.phase) {
                    case 0:
                    case 1:
                    case 2: {
                        this.frame = 1;
                        this.phase = 8;
                        this.tick = 0;
                        break;
                    }
                }
                return;
            }
            case 9: {
                switch (this.phase) {
                    case 0:
                    case 1:
                    case 2: {
                        this.frame = 1;
                        this.phase = 7;
                        this.tick = 0;
                        break;
                    }
                }
                return;
            }
            case 16:
            case 18: {
                final RoundController game = this.game;
                // Toggled on press. The release handler for keys 15 and 17 reads this flag, so the
                // menu cannot be opened while paused.
                game.game.paused = !game.game.paused;
                return;
            }
        }
    }
    
    /**
     * Any release other than the last key pressed is ignored. For example, holding 4, pressing 6
     * and then releasing 4 leaves the fighter in phase 2.
     */
    public final void handleRelease(final int n) {
        if (this.lastInput == n) {
            switch (n) {
                case 4:
                case 6:
                case 13:
                case 14: {
                    // Releasing a move key stops walking; actions in phase 3 or above play on to
                    // their own end.
                    switch (this.phase) {
                        case 0:
                        case 1:
                        case 2: {
                            this.phase = 0;
                            break;
                        }
                    }
                    return;
                }
                case 15:
                case 17: {
                    // Keys 15 and 17 do nothing on press; on release, when not paused, they select
                    // menu 1 and call changeScreen with 4 and 3.
                    if (!this.game.game.paused) {
                        final RoundController game = this.game;
                        game.game.menu.setMenu((byte) 1);
                        game.game.changeScreen(4, 3);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Energy is refilled only when a threshold has set the flag, and clearing the flag means
     * repeated calls refill at most once per threshold.
     */
    final void recover() {
        if (this.recoverPending) {
            this.energy = 160;
            this.recoverPending = false;
        }
    }
    
    static {
        // steps is indexed by firstIndex - 1 and secondIndex - 1 in update(), giving 8 and 4
        // with the starting indices.
        Fighter.steps = new byte[] { 12, 8, 8, 8, 12, 8, 4, 4 };
        // secondIndex 6 reads steps[5], which is 8, the same step that firstIndex 3 gives.
        Fighter.firstIndex = 3;
        Fighter.secondIndex = 6;
        delayTable = new byte[] { 12, 10, 10, 10, 10, 10, 20, 10 };
        offsetTable = new byte[] { 12, 6, 9, 10, 10, 18, 16, 6 };
        lengthTable = new byte[] { 12, 16, 16, 8, 16, 12, 12, 24 };
        rateTable = new byte[] { 12, 24, 14, 14, 8, 8, 14, 14 };
        order = new byte[] { 0, 4, 1, 5, 6, 2, 7, 3 };
    }
}
