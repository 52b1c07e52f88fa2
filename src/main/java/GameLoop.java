/*
 * Runs the game's timing and computer opponent on its own thread. Every 80 ms, unless the canvas
 * is paused, it advances whichever screen state BoxingCanvas is in, mostly by counting animTimer
 * up to a limit and then calling changeScreen. In the fight state it updates both fighters and
 * lets the computer drive one of them with random choices weighted by distance. It then steps the
 * hit-effect states, checks both sides' punches for hits and updates the lamps. The state it
 * changes lives on the shared BoxingCanvas and Fighter objects, which the key-handling side also
 * changes.
 */
import java.util.Random;

public final class GameLoop extends Thread {
    /**
     * Read once in the constructor; if GameMIDlet.gameScreen was still null then, run returns at
     * once.
     */
    private BoxingCanvas game;
    /**
     * Checked once per pass, so clearing it stops the thread within about one sleep.
     */
    boolean running = true;
    private Random random = new Random();

    public static boolean debugMode = false;
    /**
     * Selects the side the computer drives. When true, the left fighter is driven by the code
     * below and the right fighter counts as the player's side for the super punch; false swaps
     * both.
     */
    public static boolean playerFirst = true;

    /**
     * Count of completed rounds: rounds 0 through 8 are played, and the end of round 8 leads to
     * state 11 instead of another round.
     */
    int round = 0;
    /**
     * Fight clock: it drops 60 per fight tick, so 30000 lasts 500 ticks, which is 40 seconds of 80
     * ms sleeps before update time is added.
     */
    int timeLeft = 30000;
    /**
     * Limit for state 16; at its reset value of 0 the first tick in that state already moves on.
     */
    int waitLimit = 0;

    public GameLoop() {
        this.game = GameMIDlet.gameScreen;
    }

    /**
     * Puts the loop back to the start of a match: first round, full clock and no hit effect on
     * either side. RoundController.startNewGame calls it before switching screens.
     */
    final void resetState() {
        this.round = 0;
        this.timeLeft = 30000;
        this.waitLimit = 0;
        this.game.leftHitState = -1;
        this.game.rightHitState = -1;
    }

    public final void run() {
        if (this.game == null) return;
        
        // A pause skips the state work but not the sleep, so the thread keeps polling until
        // running is cleared.
        while (this.running) {
            if (!this.game.paused) {
                switch (this.game.screenState) {
                    case 1:
                        // Splash timer: 20 ticks, about 1.6 seconds, before the screen moves on.
                        this.game.animTimer++;
                        if (this.game.animTimer == 20) {
                            this.game.animTimer = 0;
                            this.game.changeScreen(1, 2);
                        }
                        break;

                    case 4: { // Main fight loop
                        if (this.timeLeft > 0) {
                            this.game.leftFighter.update();
                            this.game.rightFighter.update();

                            // AI decision-making
                            if (playerFirst) {
                                // Cancels phase 7 or 8 on the computer's fighter while the
                                // player's fighter is in phase 0 to 2. This runs before the
                                // computer picks its next input.
                                applyCounter(this.game.rightFighter, this.game.leftFighter);
                                // The computer picks a new input only while the player's fighter
                                // is in phase 0, 1 or 2; in any other phase it waits.
                                switch (this.game.rightFighter.phase) {
                                    case 0: case 1: case 2:
                                        // Range bucket comes from the gap between the two x
                                        // values; buckets 3 and 4 (gap over 120) only send the
                                        // single input that moves toward the opponent.
                                        switch (chooseRange()) {
                                            // Close range: a punch, the input that is not the
                                            // approach one, or a block, each one time in three.
                                            case 0:
                                                switch (randomInt(3)) {
                                                    case 0: this.throwPunch(this.game.leftFighter); break;
                                                    case 1: this.game.leftFighter.handleInput(4); break;
                                                    case 2: this.raiseBlock(this.game.leftFighter); break;
                                                }
                                                break;
                                            // Middle ranges add the approach input as a fourth
                                            // option, each one time in four.
                                            case 1: case 2:
                                                switch (randomInt(4)) {
                                                    case 0: this.throwPunch(this.game.leftFighter); break;
                                                    case 1: this.game.leftFighter.handleInput(4); break;
                                                    case 2: this.raiseBlock(this.game.leftFighter); break;
                                                    case 3: this.game.leftFighter.handleInput(6); break;
                                                }
                                                break;
                                            case 3: case 4:
                                                this.game.leftFighter.handleInput(6);
                                                break;
                                        }
                                        break;
                                }
                            } else {
                                // Mirror of the branch above with the fighters swapped; for the
                                // right fighter the approach input is 4, not 6.
                                applyCounter(this.game.leftFighter, this.game.rightFighter);
                                switch (this.game.leftFighter.phase) {
                                    case 0: case 1: case 2:
                                        switch (chooseRange()) {
                                            case 0:
                                                switch (randomInt(3)) {
                                                    case 0: this.throwPunch(this.game.rightFighter); break;
                                                    case 1: this.game.rightFighter.handleInput(6); break;
                                                    case 2: this.raiseBlock(this.game.rightFighter); break;
                                                }
                                                break;
                                            case 1: case 2:
                                                switch (randomInt(4)) {
                                                    case 0: this.throwPunch(this.game.rightFighter); break;
                                                    case 1: this.game.rightFighter.handleInput(6); break;
                                                    case 2: this.raiseBlock(this.game.rightFighter); break;
                                                    case 3: this.game.rightFighter.handleInput(4); break;
                                                }
                                                break;
                                            case 3: case 4:
                                                this.game.rightFighter.handleInput(4);
                                                break;
                                        }
                                        break;
                                }
                            }

                            // Effects are stepped before new hits are resolved, so a state set by
                            // a hit in this tick is first stepped on the next tick.
                            advanceLeftHitEffect();
                            advanceRightHitEffect();
                            // Each side is checked as attacker in turn, with its own index into
                            // the Fighter damage tables.
                            resolveHit(this.game.leftFighter, this.game.rightFighter, Fighter.firstIndex);
                            resolveHit(this.game.rightFighter, this.game.leftFighter, Fighter.secondIndex);
                            this.game.lampManager.updateLamps();
                            // The clock runs only in this branch, so the states that break off the
                            // fight also stop it.
                            this.timeLeft -= 60;
                        } else {
                            this.game.stopMusic();
                            this.game.stopMusic();
                            this.game.playMusic(3);
                            this.game.changeScreen(0, 9);
                            System.out.println("1111");
                        }
                        break;
                    }

                    // State 6 only counts ticks; no limit is checked here.
                    case 6:
                        this.game.animTimer++;
                        break;

                    // Both fighters keep animating while the timer climbs by 5 up to 300. Any run
                    // of steps of 5 lands in the window 181 to 185 exactly once, so the music
                    // switch happens once.
                    case 8:
                        this.game.leftFighter.update();
                        this.game.rightFighter.update();
                        if (this.game.animTimer < 300) {
                            this.game.animTimer += 5;
                            if (this.game.animTimer > 180 && this.game.animTimer <= 185) {
                                this.game.stopMusic();
                                this.game.stopMusic();
                                this.game.playMusic(3);
                            }
                        } else {
                            this.game.animTimer = 0;
                            this.game.changeScreen(8, 4);
                        }
                        break;

                    case 9:
                        // End-of-round pause: 24 steps of 10 up to 240, then either the next round
                        // or state 11.
                        if (this.game.animTimer < 240) {
                            this.game.animTimer += 10;
                        } else if (this.round < 8) {
                            this.round++;
                            this.game.rightFighter.reset();
                            this.game.leftFighter.reset();
                            this.game.leftFighter.energy = 160;
                            this.game.rightFighter.energy = 160;
                            this.game.rightHitState = -1;
                            this.game.leftHitState = -1;
                            this.timeLeft = 30000;
                            this.game.animTimer = 0;
                            this.game.changeScreen(9, 10);
                            // Set after the screen change so that state 10 counts from -120: 72
                            // steps of 5 to reach 240, with the one-time music switch on 185.
                            this.game.animTimer = -120;
                        } else {
                            this.game.animTimer = 0;
                            this.game.changeScreen(9, 11);
                        }
                        break;

                    case 10:
                        if (this.game.animTimer < 240) {
                            this.game.animTimer += 5;
                            if (this.game.animTimer > 180 && this.game.animTimer <= 185) {
                                this.game.stopMusic();
                                this.game.stopMusic();
                                this.game.playMusic(3);
                            }
                        } else {
                            this.game.animTimer = 0;
                            this.game.changeScreen(10, 4);
                        }
                        break;

                    case 11:
                        // Stops adding once the timer is at or above 9999, so the counter cannot
                        // grow without end while this screen waits.
                        if (this.game.animTimer < 9999) {
                            this.game.animTimer += 10;
                        }
                        break;

                    // Entered from selectActiveFighter with the timer at 0. State 15 animates the
                    // left fighter and state 14 the right. The timer counts 1 to 6 over six ticks,
                    // and the seventh tick moves to state 16.
                    case 14:
                    case 15:
                        if (this.game.screenState == 15) {
                            this.game.leftFighter.update();
                        } else {
                            this.game.rightFighter.update();
                        }
                        advanceLeftHitEffect();
                        advanceRightHitEffect();
                        this.game.lampManager.updateLamps();
                        if (this.game.animTimer < 6) this.game.animTimer++;
                        else {
                            this.game.changeScreen(14, 16);
                            this.game.animTimer = 0;
                        }
                        break;

                    case 16:
                        // Steps of 90: with waitLimit 270 the timer goes 90, 180, 270, and the
                        // fourth tick moves on.
                        if (this.game.animTimer < this.waitLimit) {
                            this.game.animTimer += 90;
                        } else {
                            this.game.changeScreen(16, 17);
                            this.game.animTimer = 0;
                        }
                        break;

                    case 17: // Knockout check
                        if (this.game.animTimer < 240) {
                            this.game.animTimer += 10;
                            break;
                        }
                        this.game.animTimer = 0;
                        // A fighter at or below zero energy ends the match in state 11. Otherwise
                        // both fighters are reset and recover, and state 18 leads back into the
                        // fight after another 24 ticks.
                        if (this.game.leftFighter.energy <= 0) {
                            this.game.changeScreen(17, 11);
                        } else if (this.game.rightFighter.energy <= 0) {
                            this.game.changeScreen(17, 11);
                        } else {
                            this.game.rightFighter.reset();
                            this.game.leftFighter.reset();
                            this.game.leftFighter.recover();
                            this.game.rightFighter.recover();
                            this.game.changeScreen(17, 18);
                        }
                        break;

                    case 18:
                        if (this.game.animTimer < 240) {
                            this.game.animTimer += 10;
                        } else {
                            this.game.animTimer = 0;
                            this.game.changeScreen(18, 4);
                        }
                        break;

                    case 22:
                        this.game.animTimer = 0;
                        // The x of the fighter with less energy moves knockOffset, with ties using
                        // leftFighterX, and the result is clamped to -82..0. From 0 with
                        // rightFighterX -50 it becomes -70; with rightFighterX 0 it would be -120
                        // and clamps to -82.
                        if (this.game.leftFighter.energy > this.game.rightFighter.energy) {
                            this.game.knockOffset -= this.game.rightFighterX + 120;
                            if (this.game.knockOffset < -82) this.game.knockOffset = -82;
                            if (this.game.knockOffset > 0) this.game.knockOffset = 0;
                            this.game.changeScreen(22, 24);
                        } else {
                            this.game.knockOffset -= this.game.leftFighterX + 120;
                            if (this.game.knockOffset < -82) this.game.knockOffset = -82;
                            if (this.game.knockOffset > 0) this.game.knockOffset = 0;
                            this.game.changeScreen(22, 23);
                        }
                        break;

                    case 25:
                        if (this.game.animTimer < 240) {
                            this.game.animTimer += 10;
                        } else {
                            this.game.animTimer = 0;
                            this.game.changeScreen(25, 26);
                        }
                        break;
                }
            }

            // The sleep runs even while paused; an interrupt is only printed and the loop goes on.
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of four attack inputs, 5, 1, 2 or 3, with equal odds.
     */
    private void throwPunch(Fighter target) {
        switch (randomInt(4)) {
            case 0: target.handleInput(5); break;
            case 1: target.handleInput(1); break;
            case 2: target.handleInput(2); break;
            case 3: target.handleInput(3); break;
        }
    }

    /**
     * Picks block input 7 or 9 with equal odds.
     */
    private void raiseBlock(Fighter target) {
        switch (randomInt(2)) {
            case 0: target.handleInput(7); break;
            case 1: target.handleInput(9); break;
        }
    }

    /**
     * Takes no side: callers pass the player's fighter as attacker and the computer's as defender.
     */
    private static void applyCounter(Fighter attacker, Fighter defender) {
        if ((defender.phase == 7 || defender.phase == 8) &&
            (attacker.phase == 0 || attacker.phase == 1 || attacker.phase == 2)) {
            defender.resetPhase();
        }
    }

    /**
     * Buckets the horizontal gap: 0 up to 60, 1 up to 100, 2 up to 120, 3 up to 150, 4 beyond. A
     * gap of 90 gives 1. Every gap falls into a bucket, so -1 is never returned.
     */
    private int chooseRange() {
        int distance = Math.abs(this.game.leftFighter.x - this.game.rightFighter.x);
        int range = -1;
        if (distance <= 60) range = 0;
        else if (distance <= 100) range = 1;
        else if (distance <= 120) range = 2;
        else if (distance <= 150) range = 3;
        else if (distance > 150) range = 4;
        return range;
    }

    /**
     * Reduces a random int by absolute value and remainder; callers pass only 2, 3 or 4.
     */
    private int randomInt(int max) {
        return Math.abs(this.random.nextInt()) % max;
    }

    /**
     * Runs every tick for each side and looks only at the attacker's current frame. Each punch
     * frame has its own reach and damage table: hook 78 with rateTable, straight 64 with
     * offsetTable, crouching 78 with delayTable and side 80 with lengthTable. A hit triggers the
     * defender's hit reaction, subtracts the damage and sets effect positions and states, which
     * are mirrored by the attacker's playerId. index is 1-based into the tables, and any other
     * frame does nothing.
     */
    private void resolveHit(Fighter attacker, Fighter defender, int index) {
        switch (attacker.frame) {
            case 3: // Hook
                // Reach is measured on logical x, while the effect positions use drawnX.
                if (Math.abs(defender.x - attacker.x) <= 78 && defender.phase != 9) {
                    defender.takeHit();
                    defender.energy -= Fighter.rateTable[index - 1];
                    // The extra 50 damage and the gloveCount decrease apply only when the attacker
                    // is the player's side.
                    if (BoxingCanvas.ready && (
                        (attacker.equals(this.game.leftFighter) && !playerFirst) ||
                        (attacker.equals(this.game.rightFighter) && playerFirst))) {
                        defender.energy -= 50;
                        BoxingCanvas.superPunchFrame = 0L;
                        BoxingCanvas.gloveCount--;
                    }
                    System.out.println("id=" + (index - 1) + " \u52fe\u62f3=" + Fighter.rateTable[index - 1]);
                    switch (attacker.playerId) {
                        case 1:
                            this.game.leftBloodX = attacker.drawnX + 65;
                            this.game.leftHitState = 1;
                            this.game.rightBloodX = defender.drawnX - 7;
                            this.game.rightHitState = 2;
                            break;
                        case 2:
                            this.game.leftBloodX = attacker.drawnX - 65;
                            this.game.leftHitState = 0;
                            this.game.rightBloodX = defender.drawnX + 7;
                            this.game.rightHitState = 0;
                            break;
                    }
                    this.game.leftBloodY = 220;
                    this.game.rightBloodY = 222;
                }
                // Cleared on every tick the attacker shows the hook frame, hit or miss, so one
                // hook uses up a readied super punch.
                BoxingCanvas.ready = false;
                break;

            case 4: // Straight punch
                if (Math.abs(defender.x - attacker.x) <= 64 && defender.phase != 9) {
                    defender.takeHit();
                    defender.energy -= Fighter.offsetTable[index - 1];
                    System.out.println("id=" + (index - 1) + " \u76f4\u62f3=" + Fighter.offsetTable[index - 1]);
                    switch (attacker.playerId) {
                        case 1:
                            this.game.leftBloodX = attacker.drawnX + 47;
                            this.game.leftHitState = 1;
                            this.game.rightBloodX = defender.drawnX - 7;
                            this.game.rightHitState = 2;
                            break;
                        case 2:
                            this.game.leftBloodX = attacker.drawnX - 47;
                            this.game.leftHitState = 0;
                            this.game.rightBloodX = defender.drawnX + 7;
                            this.game.rightHitState = 0;
                            break;
                    }
                    this.game.leftBloodY = 231;
                    this.game.rightBloodY = 222;
                }
                break;

            case 6: // Crouching punch
                // This hit uses phase 10 and takeLowHit, and sets only the left effect
                // position.
                if (Math.abs(defender.x - attacker.x) <= 78 && defender.phase != 10) {
                    defender.takeLowHit();
                    defender.energy -= Fighter.delayTable[index - 1];
                    System.out.println("id=" + (index - 1) + " \u8e72\u62f3=" + Fighter.delayTable[index - 1]);
                    switch (attacker.playerId) {
                        case 1:
                            this.game.leftBloodX = attacker.drawnX + 70;
                            this.game.leftHitState = 1;
                            break;
                        case 2:
                            this.game.leftBloodX = attacker.drawnX - 70;
                            this.game.leftHitState = 0;
                            break;
                    }
                    this.game.leftBloodY = 260;
                }
                break;

            case 8: // Side punch
                if (Math.abs(defender.x - attacker.x) <= 80 && defender.phase != 9) {
                    defender.takeHit();
                    defender.energy -= Fighter.lengthTable[index - 1];
                    System.out.println("id=" + (index - 1) + " \u4fa7\u62f3=" + Fighter.lengthTable[index - 1]);
                    switch (attacker.playerId) {
                        case 1:
                            this.game.leftBloodX = attacker.drawnX + 65;
                            this.game.leftHitState = 1;
                            this.game.rightBloodX = defender.drawnX - 7;
                            this.game.rightHitState = 2;
                            break;
                        case 2:
                            this.game.leftBloodX = attacker.drawnX - 65;
                            this.game.leftHitState = 0;
                            this.game.rightBloodX = defender.drawnX + 7;
                            this.game.rightHitState = 0;
                            break;
                    }
                    this.game.leftBloodY = 230;
                    this.game.rightBloodY = 222;
                }
                break;
        }
    }

    /**
     * Left effect: 0 or 1 lasts one tick, then 2 lasts one tick, then -1 means no effect.
     */
    private void advanceLeftHitEffect() {
        switch (this.game.leftHitState) {
            case 0:
            case 1: this.game.leftHitState = 2; break;
            case 2: this.game.leftHitState = -1; break;
        }
    }

    /**
     * Right effect: 0 goes to 1 and then -1, and 2 goes to 3 and then -1; each value lasts one
     * tick.
     */
    private void advanceRightHitEffect() {
        switch (this.game.rightHitState) {
            case 0: this.game.rightHitState = 1; break;
            case 1:
            case 3: this.game.rightHitState = -1; break;
            case 2: this.game.rightHitState = 3; break;
        }
    }
}
