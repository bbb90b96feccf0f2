/*
 * A penguin sprite and its per-tick logic, run by GameCanvas: update() advances one tick and reads
 * and writes GameCanvas statics (score, energy, combo, power-ups, indicator, vibration), then
 * draw() renders the matching frame from images shared by every instance. The penguin slides right
 * for nine ticks, waits, then falls while on the ice. If a swipe lands while it falls through the
 * hit zone, the penguin is graded into one of three hit states and leaves the ice along a path for
 * that state. update() returns 1 when the penguin should be removed or a power-up 8 bonus was
 * scored, else 0. loadImages() must run before any draw().
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Penguin
{
    /**
     * Top-left corner in screen pixels, changed only by the slide step and by moveTo.
     */
    public int posX;
    public int posY;
    /**
     * Counts update() calls; it starts at 1 on the first update because it is incremented first.
     */
    public int frame;
    /**
     * Selects the image strip and frame width, 0..4; kind 0 is the bonus penguin that grants a
     * random power-up on a clean hit.
     */
    public int kind;
    /**
     * 0 until a swipe hits it, then 1 (hit above the zone), 2 (hit on one of the exact rows) or 3
     * (any other row); it picks the flight path.
     */
    public int state;
    /**
     * Set while flying: 1 for the wall drop, 2 for the top-edge slide, 3 for the eagle carry; it
     * picks the drawing.
     */
    public int phase;
    /**
     * Counts 4 down to 0 and picks one of four 23 px splash frames.
     */
    public int splashTimer;
    /**
     * Toggled on each draw call, so two-frame animations alternate on every redraw.
     */
    public int flip;
    /**
     * Per-tick velocity, applied only after the slide-in and only while nonzero.
     */
    public int dx;
    public int dy;
    /**
     * True until a swipe hit sends the penguin flying; it changes the splash and removal rules.
     */
    public boolean onIce;
    /**
     * Latch that limits each penguin to one vibration.
     */
    public boolean canVibrate;
    /**
     * Shared by all penguins and filled once by loadImages(); penguinImages is indexed by kind.
     */
    public static Image[] penguinImages;
    public static Image rollImage;
    public static Image hitWallImage;
    public static Image eagleImage;
    public static Image splashImage;
    /**
     * Latch so the combo reset below the goal line happens once per penguin.
     */
    public int reachedGoal;
    
    /**
     * Leaves posX and posY at 0 and kind at 0, and does not touch gameStep or the random source.
     */
    public Penguin() {
        this.frame = 0;
        this.kind = 0;
        this.state = 0;
        this.phase = 0;
        this.splashTimer = 0;
        this.flip = 0;
        this.onIce = true;
        this.canVibrate = true;
        this.reachedGoal = 0;
    }
    
    /**
     * Each construction advances GameCanvas.gameStep, which gates the bonus kind.
     */
    public Penguin(final int posX, final int posY) {
        this.frame = 0;
        this.kind = 0;
        this.state = 0;
        this.phase = 0;
        this.splashTimer = 0;
        this.flip = 0;
        this.onIce = true;
        this.canVibrate = true;
        this.reachedGoal = 0;
        GameCanvas.gameStep++;
        this.posX = posX;
        this.posY = posY;
        // abs(nextInt() % 20) is 0..19, so there is a 1 in 20 chance of the bonus kind, and never
        // while gameStep is 1 right after the increment; otherwise the kind is 1..4.
        if (Math.abs(GameCanvas.random.nextInt() % 20) == 0 && GameCanvas.gameStep > 1) {
            this.kind = 0;
        }
        else {
            this.kind = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
        }
    }
    
    /**
     * Five strips are loaded, one per kind, matching the frameWidth cases in draw(); this throws
     * IOException if any resource is missing.
     */
    public static void loadImages() throws IOException {
        Penguin.penguinImages = new Image[5];
        Penguin.penguinImages[0] = Image.createImage("/penguin1.i");
        Penguin.penguinImages[1] = Image.createImage("/penguin2.i");
        Penguin.penguinImages[2] = Image.createImage("/penguin3.i");
        Penguin.penguinImages[3] = Image.createImage("/penguin4.i");
        Penguin.penguinImages[4] = Image.createImage("/penguin5.i");
        Penguin.rollImage = Image.createImage("/roll.i");
        Penguin.hitWallImage = Image.createImage("/hitwall.i");
        Penguin.eagleImage = Image.createImage("/eagle.i");
        Penguin.splashImage = Image.createImage("/splash.i");
    }
    
    /**
     * Runs one tick: movement, then scoring and hit grading, then splash and removal, and returns
     * a removal flag.
     */
    public final int update() {
        int result = 0;
        ++this.frame;
        // Ticks 1..9 move the penguin 45 px right in total; ticks 10..16 on ice leave it still,
        // but the zone checks below still run.
        if (this.frame < 10) {
            this.posX += 5;
        }
        else {
            // While on ice from tick 17, it falls 3 px per tick, so posY keeps the remainder it
            // had mod 3. Which exact hit rows it can land on depends on the start posY.
            if (this.frame >= 17 && this.onIce) {
                if (this.kind == 0) {
                    GameCanvas.triggerMessage(1);
                }
                this.dy = 3;
            }
            else if (!this.onIce) {
                // Each branch runs every tick. Once a threshold is passed, the phase is reassigned
                // each tick and the penguin keeps moving until it meets a removal test.
                if (this.state == 1) {
                    if (this.posX < 90) {
                        this.dx = 4;
                        this.dy = -6;
                    }
                    else {
                        this.phase = 3;
                        this.dx = 4;
                        this.dy = 0;
                    }
                }
                else if (this.state == 2) {
                    // The climb flattens from 4 to 3 px per tick at x 100; past 135 it glides
                    // right at 2 px per tick.
                    if (this.posX < 100) {
                        this.dx = 4;
                        this.dy = -4;
                    }
                    else if (this.posX < 135) {
                        this.dx = 4;
                        this.dy = -3;
                    }
                    else {
                        this.phase = 2;
                        this.dx = 2;
                        this.dy = 0;
                    }
                }
                else if (this.state == 3) {
                    if (this.posX < 130) {
                        this.dx = 4;
                        this.dy = -3;
                    }
                    else {
                        // Vibrates at most once, because canVibrate is cleared even when vibration
                        // is off or unsupported.
                        if (GameCanvas.vibrateSupported && this.canVibrate && GameCanvas.vibrateOn) {
                            GameCanvas.midlet.display.vibrate(1000);
                        }
                        this.canVibrate = false;
                        this.phase = 1;
                        this.dx = 0;
                        // The drop speed depends on the height where it hit the wall: above 80 it
                        // drops 1 px per tick, below 110 it drops 5.
                        if (this.posY < 80) {
                            this.dy = 1;
                        }
                        else if (this.posY < 110) {
                            this.dy = 2;
                        }
                        else {
                            this.dy = 5;
                        }
                    }
                }
            }
            if (this.dx != 0 || this.dy != 0) {
                this.moveTo(this.posX + this.dx, this.posY + this.dy);
            }
            // This is scored on every tick spent between y 110 and 130, not once per penguin, and
            // each such tick returns 1.
            if (GameCanvas.powerUp == 8 && this.posY > 110 && this.posY < 130) {
                GameCanvas.score += 10;
                result = 1;
            }
            // posY + 10 is used as the penguin's reference point. While it is in (138, 170), the
            // indicator is lit with a one-tick timer; outside that band it is cleared only after
            // the timer reaches 0.
            if (this.posY + 10 > 138 && this.posY + 10 < 170) {
                GameCanvas.indicatorLit = true;
                GameCanvas.indicatorTimer = 1;
            }
            else {
                // Passing below y 180 left of x 88 breaks the combo, and reachedGoal keeps this
                // from repeating on later ticks.
                if (this.posY + 10 > 180 && this.posX < 88 && this.reachedGoal == 0) {
                    GameCanvas.comboCount = 0;
                    this.reachedGoal = 1;
                }
                if (GameCanvas.indicatorTimer == 0) {
                    GameCanvas.indicatorLit = false;
                }
            }
            // The hit zone moves up by 9 pixels while power-up 6 is active
            if (GameCanvas.swipeStep == 2 && this.state == 0 && this.posY >= 121 + ((GameCanvas.powerUp == 6) ? -9 : 0) && this.posY <= 163 + ((GameCanvas.powerUp == 6) ? -9 : 0)) {
                // Rows above the exact band count as an early hit: 5 points, doubled under
                // power-up 4, one energy lost, and level and combo reset. Power-up 7 suppresses
                // both miss grades.
                if (this.posY < 136 + ((GameCanvas.powerUp == 6) ? -9 : 0) && GameCanvas.powerUp != 7) {
                    GameCanvas.score += 5;
                    if (GameCanvas.powerUp == 4) {
                        GameCanvas.score += 5;
                    }
                    if (GameCanvas.energy > -1) {
                        --GameCanvas.energy;
                        // baseDelay follows energy. For example, energy 15 gives 16 - 0 = 16, and
                        // energy 1 gives 16 - 14/2 = 9.
                        GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                        GameCanvas.comboCount = 0;
                    }
                    GameCanvas.levelIndex = 0;
                    GameCanvas.hitType = 1;
                    this.state = 1;
                }
                else if (this.posY != 136 + ((GameCanvas.powerUp == 6) ? -9 : 0) && this.posY != 139 + ((GameCanvas.powerUp == 6) ? -9 : 0) && this.posY != 142 + ((GameCanvas.powerUp == 6) ? -9 : 0) && this.posY != 145 + ((GameCanvas.powerUp == 6) ? -9 : 0) && this.posY != 148 + ((GameCanvas.powerUp == 6) ? -9 : 0) && GameCanvas.powerUp != 7) {
                    if (GameCanvas.powerUp != 7) {
                        GameCanvas.score += 5;
                        if (GameCanvas.powerUp == 4) {
                            GameCanvas.score += 5;
                        }
                        if (GameCanvas.energy > -1) {
                            --GameCanvas.energy;
                            GameCanvas.comboCount = 0;
                            GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                        }
                        GameCanvas.levelIndex = 0;
                        GameCanvas.hitType = 1;
                        this.state = 3;
                    }
                }
                else {
                    // The random bonus replaces the current power-up, so the powerUp == 4 doubling
                    // just below already applies if this draw picked 4.
                    if (this.kind == 0) {
                        GameCanvas.bonusTimer = 10;
                        // abs(nextInt() % 8) + 1 gives 1..8, and each value has its own case with
                        // its effect duration and message.
                        GameCanvas.bonusType = Math.abs(GameCanvas.random.nextInt() % 8) + 1;
                        GameCanvas.powerUp = GameCanvas.bonusType;
                        switch (GameCanvas.bonusType) {
                            case 1: {
                                GameCanvas.effectTimer = 15;
                                GameCanvas.energy = 15;
                                GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                                GameCanvas.triggerMessage(2);
                                break;
                            }
                            case 2: {
                                GameCanvas.effectTimer = 60;
                                if (GameCanvas.energy < 15) {
                                    GameCanvas.energy++;
                                    GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                                }
                                GameCanvas.difficultyBonus = 1;
                                GameCanvas.triggerMessage(3);
                                break;
                            }
                            case 3: {
                                GameCanvas.effectTimer = 60;
                                if (GameCanvas.energy > -1) {
                                    --GameCanvas.energy;
                                    GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                                }
                                GameCanvas.difficultyBonus = -1;
                                GameCanvas.triggerMessage(4);
                                break;
                            }
                            case 4: {
                                GameCanvas.effectTimer = 60;
                                GameCanvas.triggerMessage(5);
                                break;
                            }
                            case 5: {
                                GameCanvas.effectTimer = 60;
                                GameCanvas.triggerMessage(6);
                                break;
                            }
                            case 6: {
                                GameCanvas.effectTimer = 60;
                                GameCanvas.triggerMessage(7);
                                break;
                            }
                            case 7: {
                                GameCanvas.effectTimer = 30;
                                GameCanvas.triggerMessage(8);
                                break;
                            }
                            case 8: {
                                GameCanvas.effectTimer = 30;
                                GameCanvas.triggerMessage(9);
                                break;
                            }
                        }
                    }
                    GameCanvas.score += 10;
                    if (GameCanvas.powerUp == 4) {
                        GameCanvas.score += 10;
                    }
                    // From the sixth consecutive clean hit onward, the bonus grows. For example,
                    // comboCount 8 adds 3 more points (6 under power-up 4) and one energy, capped
                    // at 15.
                    if (GameCanvas.comboCount > 5) {
                        if (GameCanvas.energy < 15) {
                            ++GameCanvas.energy;
                            GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                        }
                        GameCanvas.score += GameCanvas.comboCount - 5;
                        if (GameCanvas.powerUp == 4) {
                            GameCanvas.score += GameCanvas.comboCount - 5;
                        }
                    }
                    // levelIndex counts clean hits since the last miss, and the best run is
                    // recorded in gameData.bestLevel.
                    ++GameCanvas.levelIndex;
                    if (GameCanvas.levelIndex > GameCanvas.gameData.bestLevel) {
                        GameCanvas.gameData.bestLevel = GameCanvas.levelIndex;
                    }
                    ++GameCanvas.comboCount;
                    GameCanvas.hitType = 4;
                    this.state = 2;
                }
                // Any hit in the zone ends ice movement, so the zone test cannot fire again for
                // this penguin.
                this.onIce = false;
            }
        }
        if (this.splashTimer > 0) {
            --this.splashTimer;
        }
        // A splash is re-armed each time the timer reaches 0 while the penguin is below the
        // threshold: y 175 on ice, 155 once flying.
        if (this.posY > 175 && this.onIce && this.splashTimer == 0) {
            this.splashTimer = 4;
        }
        if (this.posY > 155 && !this.onIce && this.splashTimer == 0) {
            this.splashTimer = 4;
        }
        // Falling past y 208 on ice is a miss: the level resets, the device vibrates once, two
        // energy are lost (floored at 0) and hitType 2 is set. The inner posY > 180 test always
        // holds here.
        if (this.posY > 208 && this.onIce) {
            result |= 0x1;
            GameCanvas.levelIndex = 0;
            if (GameCanvas.vibrateSupported && this.canVibrate && GameCanvas.vibrateOn) {
                GameCanvas.midlet.display.vibrate(1000);
            }
            this.canVibrate = false;
            if (this.posY > 180) {
                if (GameCanvas.energy > -1) {
                    GameCanvas.energy -= 2;
                    if (GameCanvas.energy < 0) {
                        GameCanvas.energy = 0;
                    }
                    GameCanvas.baseDelay = 16 - (15 - GameCanvas.energy) / 2;
                }
                GameCanvas.hitType = 2;
            }
        }
        else if (this.posX > 176 || this.posY > 208) {
            // Flying penguins are removed on leaving the right edge past x 176 or the bottom past
            // y 208.
            result |= 0x1;
        }
        return result;
    }
    
    private void moveTo(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
    
    /**
     * Each branch sets a clip to one frame and draws the whole strip shifted left by the frame
     * index. Anchor 20 is TOP|LEFT. The clip is left set for the caller.
     */
    public final void draw(final Graphics graphics) {
        if (this.flip == 0) {
            this.flip = 1;
        }
        else {
            this.flip = 0;
        }
        // Frame width per kind. Each image is a horizontal strip of frameWidth-wide frames. The clip
        // shows one frame, and the negative x offset selects which one. (frameWidth - 25) / 2
        // centres wider kinds on a 25 px base: kind 2 (37) shifts 6 px left.
        int frameWidth = 0;
        switch (this.kind) {
            case 0: {
                frameWidth = 34;
                break;
            }
            case 1: {
                frameWidth = 25;
                break;
            }
            case 2: {
                frameWidth = 37;
                break;
            }
            case 3: {
                frameWidth = 27;
                break;
            }
            case 4: {
                frameWidth = 32;
                break;
            }
        }
        // Phase 1 uses a 13 px wide wall-slide strip. Kind 0 takes the second column, drawn 13 px
        // further left.
        if (this.phase == 1) {
            graphics.setClip(this.posX + 6, 45, 13, 135);
            graphics.drawImage(Penguin.hitWallImage, this.posX + 6 - ((this.kind > 0) ? 0 : 1) * 13, this.posY, 20);
            if (this.splashTimer != 0) {
                graphics.setClip(this.posX + 4, 155, 23, 29);
                graphics.drawImage(Penguin.splashImage, this.posX + 4 - (4 - this.splashTimer) * 23, 155, 20);
            }
        }
        else if (this.phase == 3) {
            graphics.setClip(this.posX - (frameWidth - 25) / 2, this.posY, frameWidth, 42);
            // Phase 3 uses strip frame 7, with kinds 1 and 2 drawn 10 px higher. The eagle above
            // alternates between two 30 px frames on frame parity.
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - 7 * frameWidth - (frameWidth - 25) / 2, (this.kind != 1 && this.kind != 2) ? this.posY : (this.posY - 10), 20);
            graphics.setClip(this.posX + 3, this.posY - 23, 30, 30);
            graphics.drawImage(Penguin.eagleImage, this.posX - this.frame % 2 * 30 + 3, this.posY - 23, 20);
        }
        else if (this.frame < 10 || this.phase == 2) {
            graphics.setClip(this.posX - (frameWidth - 25) / 2, 17, frameWidth, 42);
            // During the slide-in and the phase 2 glide, the sprite stays on row y 17 whatever
            // posY holds, alternating frames 0 and 1 with flip.
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - flip % 2 * frameWidth - (frameWidth - 25) / 2, 17, 20);
        }
        else if (this.frame < 12) {
            // Ticks 10..15 play frames 2, 3 and 4, two ticks each; frame 4 is raised 5 px.
            graphics.setClip(this.posX - (frameWidth - 25) / 2, this.posY, frameWidth, 42);
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - frameWidth * 2 - (frameWidth - 25) / 2, this.posY, 20);
        }
        else if (this.frame < 14) {
            graphics.setClip(this.posX - (frameWidth - 25) / 2, this.posY, frameWidth, 42);
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - frameWidth * 3 - (frameWidth - 25) / 2, this.posY, 20);
        }
        else if (this.frame < 16) {
            graphics.setClip(this.posX - (frameWidth - 25) / 2, this.posY - 5, frameWidth, 42);
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - frameWidth * 4 - (frameWidth - 25) / 2, this.posY - 5, 20);
        }
        else if (this.onIce) {
            // Falling on ice alternates frames 5 and 6. The tall clip from y 0 to 195 cuts the
            // sprite off at the water line where the splash is drawn.
            graphics.setClip(this.posX - (frameWidth - 25) / 2, 0, frameWidth, 195);
            graphics.drawImage(Penguin.penguinImages[this.kind], this.posX - flip % 2 * frameWidth - frameWidth * 5 - (frameWidth - 25) / 2, this.posY, 20);
            if (this.splashTimer != 0) {
                graphics.setClip(this.posX + 4, 175, 23, 29);
                graphics.drawImage(Penguin.splashImage, this.posX + 4 - (4 - this.splashTimer) * 23, 175, 20);
            }
            // Power-up 7 overlays GameCanvas.grow, 5 px wider on each side.
            if (GameCanvas.powerUp == 7) {
                graphics.setClip(this.posX - 5, this.posY, 38, 38);
                graphics.drawImage(GameCanvas.grow, this.posX - 5, this.posY, 20);
            }
        }
        else {
            // The roll image holds 23 px frames cycled by frame mod 4: row 0 for the bonus kind,
            // row 1 for all others.
            graphics.setClip(this.posX, this.posY, 23, 23);
            graphics.drawImage(Penguin.rollImage, this.posX - this.frame % 4 * 23, this.posY - ((this.kind > 0) ? 1 : 0) * 23, 20);
        }
    }
}
