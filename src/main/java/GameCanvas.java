/*
 * Runs a whole phone game on a 176×208 canvas: animated menus, a scripted intro story, the whale
 * game, score submission and text pages. paint and the key handlers both branch on the static
 * screen value. A Timer task created once by loadScreen(11) fires every 83 ms, advances the
 * counters that belong to the current screen and requests repaints. changeScreen first shows a
 * loading or waiting screen, then calls loadScreen on a new thread; loadScreen frees images with
 * releaseImages, loads the target screen's set and sets screen. Separate threads step the
 * snowflakes and the game particles, and static fields carry the state that the paint, timer,
 * loader and key paths share.
 */
import com.alcatelonetouchx.CanvasPlus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap text comes from smallFont and largeFont, with glyph widths looked up in charWidth. Most
 * state is static, so the timer task, the loader threads and the key handlers all read and write
 * the same fields.
 */
public final class GameCanvas extends CanvasPlus {
    /**
     * Set by the submission thread: true after a reply whose first cell is not "true" or after an
     * exception. Cleared when the scores screen is opened from the main menu.
     */
    public boolean hasError;
    /**
     * Text shown on screen 44: the reply's row 0, column 1, or textTable[158] when the request
     * threw.
     */
    public String errorMessage;
    /**
     * Starts as the stored leaderboard from ScoreStore and is replaced by a successful
     * score-submission reply. Every gameData.save call passes it back in.
     */
    public String[][] responseData;
    public static MainMidlet midlet;
    public static ScoreStore gameData;
    /**
     * Glyph sheet for font 2, ten 10×8 cells per row. It must be assigned before any text is
     * drawn, because drawText and drawTextLine draw from it directly.
     */
    public static Image smallFont;
    /**
     * Glyph sheet for every font other than 2, ten 13×13 cells per row.
     */
    public static Image largeFont;
    public static Graphics graphics;
    /**
     * Set when energy reaches 0. The game tick then plays the lose animation, and after 40 ticks
     * it moves to the scores screen.
     */
    public static boolean finished;
    /**
     * Set by hideNotify and cleared by showNotify and loadScreen. While it is set, the timer task
     * skips all per-screen updates.
     */
    public static boolean hidden;
    /**
     * Pause-menu flag for screen 90. The game tick and the particle update both stop while it is
     * set, and hideNotify sets it, so a game left in the background comes back paused.
     */
    public static boolean menuOpen;
    /**
     * Counted down once per unpaused game tick while above 0.
     */
    public static int indicatorTimer = 0;
    public static Random random = new Random();
    /**
     * Current screen. The code uses 11 and 12 for the main menu, 13 for settings, 14 for the menu
     * that opens pages 60 to 62, 20 for exit, 21 for a text panel, 22 for the intro, 30 while a
     * change is pending, 31 for loading, 43 and 44 for requests, 45 and 46 for their waiting
     * screens, 50 for scores and 90 for the game.
     */
    public static int screen;
    /**
     * Counts timer ticks from 1 to 9998, then wraps to 0. Blink, bob and frame-cycling effects
     * take it modulo small numbers.
     */
    public static int frameCounter;
    /**
     * Selected entry on the main menu (0 to 5) or the pause menu (0 to 4). Both wrap around at
     * their ends.
     */
    public static int menuIndex;
    /**
     * Ticks left on the current powerUp. When it reaches 0 the game tick sets powerUp back to 0,
     * and for powerUp 2 or 3 it also clears difficultyBonus.
     */
    public static int effectTimer = 0;
    /**
     * Keeps the flake thread started by loadScreen(11) looping. It is set to true in that same
     * case.
     */
    public static boolean running;
    /**
     * Game health, starting at 15. drawGame draws one mark for each point lost, and the game tick
     * ends the game once energy is 0 or less.
     */
    public static int energy = 15;
    /**
     * Starting value for the gap between penguin spawns, which shrinks as colorTheme and
     * difficultyBonus rise.
     */
    public static int baseDelay = 17;
    /**
     * Scene palette from 2 to 7. It rises with progress during a game and is set back to 2 by
     * resetGame and by the intro load.
     */
    public static int colorTheme = 2;
    /**
     * Music volume in steps of 25 between 0 and 100. It is passed to every playTrack call, and 0
     * only stops the sound.
     */
    public static int volume = 100;
    /**
     * First visible line of the wrapped text on screen 60, or the page number 0 to 2 on screen 62.
     */
    public static int scrollIndex = 0;
    /**
     * Row on settings or screen 14. Row 0 is the back button and rows 1 to 3 are options, so it
     * wraps between 0 and dialogButtons.length, which is 3.
     */
    public static int selectedOption;
    /**
     * Chooses the second 33-px frame of the indicator image in drawGame.
     */
    public static boolean indicatorLit = false;
    public static SoundManager soundPlayer;
    public static ParticleSystem particles;
    /**
     * When cleared, resetGame shows no opening message and triggerMessage shows nothing.
     */
    public static boolean tipsEnabled = true;
    /**
     * True when the microedition.profiles property contains "2.0". Vibration can only be turned on
     * when it is set.
     */
    public static boolean vibrateSupported;
    /**
     * Menu ticks since the last menu key or screen load. Above 50 ticks, about 4 s, drawMainMenu
     * shows the sleeping penguin.
     */
    public int idleTicks;
    /**
     * Cycles from 0 to 10 + 2 * animSpeed on screens 31, 45 and 46, which is 0 to 30 with
     * animSpeed 10. drawTextWithCursor uses it to pick the lifted glyph.
     */
    public int blinkCounter;
    public int animSpeed;
    /**
     * Penguins spawned this game. Crossing 20, 50, 90, 140 and 200 moves colorTheme to 3, 4, 5, 6
     * and 7.
     */
    public int progress;
    /**
     * Tick count of the intro story on screen 22, or of the lose animation once finished is set.
     * Every loadScreen resets it to 0.
     */
    public int stateTimer;
    /**
     * Count of flakes allowed to reappear when they respawn. stepFlakes raises it by 2 per step up
     * to flakeCount.
     */
    public int flakeLimit;
    public int flakeCount;
    /**
     * Per-flake data in parallel arrays of length flakeCount, replaced as a set by initFlakes.
     */
    public int[] flakeX;
    public int[] flakeY;
    public int[] flakeColor;
    public boolean[] flakeVisible;
    public static Image snowTile;
    public static Image iceberg;
    public static Image icebergLower;
    public static Image igloo;
    public static Image water;
    public static Image whale;
    public static Image whaleTail;
    public static Image snow;
    public static Image volumeBar;
    public static Image zzz;
    public static Image fadeDark;
    public static Image loseImage;
    public static Image emoticons;
    public static Image button;
    public static Image bigPenguin;
    public static Image onOff;
    public static Image shine;
    public static Image ice;
    public static Image bigBlock;
    public static Image rope;
    public static Image indicator;
    public static Image title;
    public static Image nut;
    public static Image loadingBar;
    public static Image grow;
    public static Image bag;
    public static Image numbers;
    public static Image soul;
    public static Image cloud;
    public static Image sun;
    public static Image animal;
    public static Image penguin;
    public static Image combo;
    public static Image scroll;
    public static Image heart;
    public static Image penguinScroll;
    public static Image barTop;
    public static Image pickups;
    public static Image speak;
    public static Image introBack;
    public static Image sea;
    public static Image bubble;
    public static Image life;
    public static Image pang;
    public static Image smallBlock;
    public static Image femaleWhale;
    public static Image balloon;
    public static String[] mainMenu;
    public static String[] dialogButtons;
    public static String[] optionLabels;
    public static String[] pauseMenu;
    public static String[] textTable;
    /**
     * One flag per tip, true while triggerMessage may still show that tip this game.
     */
    public static boolean[] unlocked = new boolean[9];
    /**
     * Created once on the first loadScreen(11); later loads reuse it.
     */
    public Timer timer;
    public NetworkClient network;
    public static boolean vibrateOn = true;
    /**
     * Whale bob phase. The game tick steps it every 3 ticks through 1, 2, 3, -3, -2, -1 and back
     * to 1, so it is never 0.
     */
    public int bobOffset;
    /**
     * Slide progress shared by the title drop and the lose image. It climbs 0, 20, 40, 60, 80 and
     * then 84, 86, 88, 89, 90, 91, 92, where it stops.
     */
    public int slideY;
    /**
     * Menu walk-in counter, capped at 80. The penguin walks in during the first 16 ticks.
     */
    public int introTicks;
    /**
     * Menu button animation step from 0 to 7. Steps 0 to 2 lift the penguin, 3 to 6 reveal the
     * label with a shine, and 7 is at rest.
     */
    public int slideStep;
    /**
     * Panel animation counters that climb to 17 while their forward flag is set and fall back to 0
     * when it is cleared. drawMainMenu turns them into the panel and rope drops and the rising
     * option rows.
     */
    public int panelRise;
    public int titleRise;
    public int bottomRise;
    /**
     * Counts 4 down to 0 while hitType is set. drawGame shifts the banner up by 10 px per count,
     * then clears hitType and sets the counter back to 4.
     */
    public int hitTimer;
    /**
     * Ticks until the next penguin spawn. It starts at 0, so the first game tick spawns at once.
     */
    public int spawnTimer;
    /**
     * 0 while the intro runs, 1 or 2 while one of its two dialog boxes is shown. The intro only
     * advances while it is 0.
     */
    public int storyStep;
    /**
     * Drifts the sun and cloud by one step per game tick. It is reset when progress reaches 91.
     */
    public int wobble;
    /**
     * A random passer-by: gustType 1 to 4 picks the animal or balloon path, and gustTimer runs
     * from 0 to 110 before both are cleared.
     */
    public int gustTimer;
    public int gustType;
    /**
     * Direction for titleRise and panelRise (true counts up) and for bottomRise. Backing out of a
     * panel clears the flag so the counters run back to 0.
     */
    public boolean panelForward;
    public boolean bottomForward;
    /**
     * Tail swipe step. A key sets it to 1, each game tick raises it to 4, and then it returns to
     * 0, which picks the tail frame in drawGame.
     */
    public static int swipeStep = 0;
    public static int score = 0;
    /**
     * Last hit kind. It picks the whale frame and the banner row, and drawGame clears it once
     * hitTimer reaches 0.
     */
    public static int hitType = 0;
    /**
     * Above 5, drawGame shows the combo banner with this count in digits instead of the hit
     * banner.
     */
    public static int comboCount = 0;
    /**
     * Active pickup from 1 upward, shown as pickups frame bonusType - 1. It is cleared when
     * bonusTimer, counted down every third tick, reaches 0.
     */
    public static int bonusType = 0;
    /**
     * Active effect; the code tests 1, 5, 6 and 8. 6 raises the horizon and everything drawn on it
     * by 10 px, 1 adds the second whale, 5 hides the indicator and 8 shows the bag.
     */
    public static int powerUp = 0;
    public static int bonusTimer = 0;
    /**
     * Screen fade. Once set to 1, the timer task raises it to 9 and then back to 0, and paint lays
     * fadeDark layers over the screen meanwhile.
     */
    public static int transitionTimer = 0;
    /**
     * Added to colorTheme in the spawn gap and in the particle thread delay.
     */
    public static int difficultyBonus = 0;
    /**
     * Loading progress from 0 to 10, set between image loads in loadScreen and drawn as the bar on
     * screen 31.
     */
    public static int loadStep = 0;
    /**
     * Tip box shown in the game, 1 to 10. While it is non-zero the game tick and the particle
     * updates stop, and the next game key clears it.
     */
    public static int messageType = 0;
    public static int levelIndex = 0;
    /**
     * Help text from textTable[87], wrapped once in loadScreen(11). lineCount is its size, and
     * screen 60 scrolls through it 7 lines at a time.
     */
    public Vector textLines;
    public int lineCount;
    public static int gameStep = 0;
    /**
     * Starts true and is cleared once frameCounter passes 12, about one second after the timer
     * starts, so early key presses are ignored.
     */
    public static boolean inputBlocked = true;
    /**
     * Width of the loading bar image, cached for the fill rectangle in paint.
     */
    public int loadingBarWidth;
    public String loadingText;
    /**
     * Raised once per pass of the particle thread.
     */
    public static int tickCount = 0;

    /**
     * The menu label arrays copy entries 5 to 20 of textTable (index 10 is skipped), so textTable
     * must be loaded before the canvas is built.
     */
    public GameCanvas(MainMidlet owner) {
        super();
        this.hasError = false;
        this.errorMessage = "";
        this.idleTicks = 0;
        this.blinkCounter = 0;
        this.animSpeed = 0;
        this.progress = 0;
        this.stateTimer = 0;
        this.bobOffset = 1;
        this.slideStep = 7;
        this.panelRise = 0;
        this.titleRise = 0;
        this.bottomRise = 0;
        this.hitTimer = 4;
        this.spawnTimer = 0;
        this.storyStep = 0;
        this.wobble = 0;
        this.gustTimer = 0;
        this.gustType = 0;
        this.panelForward = true;
        this.bottomForward = true;
        this.lineCount = 0;
        this.loadingBarWidth = 0;
        this.loadingText = "";
        midlet = owner;
        setFullScreenMode(true);
        mainMenu = new String[]{textTable[5], textTable[6], textTable[7], textTable[8], textTable[9], textTable[11]};
        dialogButtons = new String[]{textTable[12], textTable[13], textTable[14]};
        optionLabels = new String[]{textTable[15], textTable[16], textTable[17]};
        pauseMenu = new String[]{textTable[18], textTable[19], textTable[20], textTable[12], textTable[13]};

        hidden = false;
        // fadeDark, loadingBar and the two fonts are not among the fields releaseImages clears.
        // The two images loaded below therefore stay available to the loading screen and fades
        // through every later screen change.
        releaseImages();
        // Each advanceProgress call moves the intro canvas's progress indicator on by one step
        // while this canvas is set up.
        owner.introCanvas.advanceProgress();
        try {
            // Any failure while loading the penguin images is swallowed, and construction
            // continues.
            Penguin.loadImages();
        } catch (Exception ex) {
        }

        fadeDark = loadImage("/fadedark.i");
        loadingBar = loadImage("/loadingbar.i");

        // Cached for the fill rectangle painted on screen 31.
        this.loadingBarWidth = loadingBar.getWidth();
        owner.introCanvas.advanceProgress();
        owner.introCanvas.advanceProgress();
        owner.introCanvas.advanceProgress();
        // Used only by the background thread in changeScreen, for requests 43 and 44.
        this.network = new NetworkClient(owner);
        // Sets the blink cycle for the loading text: blinkCounter wraps after 10 + 2 * 10 = 30.
        this.animSpeed = 10;
        try {
            // The property value is read and then discarded.
            owner.getAppProperty("email");
        } catch (Exception ignored) {
        }
        owner.introCanvas.advanceProgress();
    }

    public final void paint(Graphics g) {
        graphics = g;
        // Drawing methods narrow the clip for each sprite and glyph, so each paint starts from the
        // full screen.
        graphics.setClip(0, 0, 176, 208);
        // Loading screen. The label is textTable[21] followed by loadStep * 10 and the '&' glyph,
        // drawn with one glyph lifted as a cursor.
        if (screen == 31) {
            graphics.setColor(112, 188, 246);
            graphics.fillRect(0, 0, 176, 208);
            this.loadingText = textTable[21] + loadStep * 10 + "&";
            this.drawTextWithCursor(this.loadingText, 30, 82, 3, 0);
            graphics.drawImage(loadingBar, 88, 100, 17);
            graphics.setColor(95, 176, 222);
            // Covers the part of the bar not yet reached. At loadStep 4 the cover starts 9 + 46 px
            // into the bar (4 * 116 / 10 = 46) and is 70 px wide. At loadStep 10 its width is 0.
            graphics.fillRect(88 - this.loadingBarWidth / 2 + 9 + loadStep * 116 / 10, 111, 116 - loadStep * 116 / 10, 16);
        } else {
            // Every screen other than 22 and 90 falls to drawMainMenu, including the pending
            // screen 30 and the waiting and reply screens. The reply and waiting screens are then
            // painted over below.
            switch (screen) {
                case 22:
                    this.drawIntro();
                    break;
                case 90:
                    this.drawGame();
                    break;
                default:
                    this.drawMainMenu();
            }

            graphics.setClip(0, 0, 176, 208);
            // Fade overlay. Values 1 to 5 lay one fadeDark layer, and values 6 to 9 lay 10 -
            // transitionTimer layers, so value 6 gives 4 layers and value 9 gives 1.
            if (transitionTimer != 0) {
                if (transitionTimer <= 5) {
                    drawBackground(graphics);
                } else {
                    for (int i = 0; i < 10 - transitionTimer; ++i) {
                        drawBackground(graphics);
                    }
                }
            }
        }

        // The full-screen fill covers the menu just drawn, so screens 44 and 46 show only their
        // text.
        if (screen == 44) {
            graphics.setColor(226, 244, 251);
            graphics.fillRect(0, 0, 176, 208);
            // The reply text, a confirmation or an error, is wrapped to the big block's width less
            // 20 px, so bigBlock must be loaded.
            Vector lines = wrapText(this.errorMessage, bigBlock.getWidth() - 20, 2);
            for (int i = 0; i < lines.size(); ++i) {
                drawText(graphics, lines.elementAt(i).toString(), 88, 30 + i * 15, 2, 1);
            }
        } else if (screen == 46) {
            graphics.setColor(226, 244, 251);
            graphics.fillRect(0, 0, 176, 208);
            // Dots are frameCounter % 12 / 3 long, 0 to 3: at frameCounter 20 the text ends in two
            // dots.
            drawText(graphics, "Connecting" + "...".substring(0, frameCounter % 12 / 3), 88, 50, 2, 1);
        }
    }

    /**
     * Draws the intro story for the current stateTimer: the scene, the penguins, black bars above
     * and below, and for each tick range an emoticon with typed text. The timer task raises
     * stateTimer once per tick only while storyStep is 0, so the dialog drawn at the end holds the
     * story until a key clears it.
     */
    private void drawIntro() {
        // Reset the clipping area to the full screen.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(226, 244, 251);
        graphics.fillRect(0, 20, 176, 120);

        // After stateTimer 620, scroll the scene left until the offset reaches -192.
        int scrollX = 0;
        // Worked values: stateTimer 650 gives -30 * 4 = -120, and 670 gives -200, which the clamp
        // turns into -192.
        if (stateTimer > 620 && (scrollX = -(stateTimer - 620) * 4) < -192) {
            scrollX = -192; // Clamp the scroll offset.
        }

        // Scroll the scene up between 710 and 760 and keep it up during two later story parts.
        int scrollY = 0;
        // The clamp sits inside this condition, so it only applies between ticks 710 and 760. For
        // example, tick 742 gives -128, which becomes -125.
        if (stateTimer > 710 && stateTimer < 760 && (scrollY = -(stateTimer - 710) * 4) < -125) {
            scrollY = -125;
        }
        if (stateTimer > 920 && stateTimer < 970 || stateTimer > 1040 && stateTimer < 1110) {
            scrollY = -125;
        } else if (stateTimer > 760) {
            scrollY = 0;
        }
        // Loop to draw snow tiles across the screen.
        for (int tileX = 0; tileX < 176; tileX += snowTile.getWidth()) {
            graphics.drawImage(snowTile, scrollX + tileX, 89, 20);
        }
        // Draw the igloo with horizontal scroll and a slight shake effect.
        if ((stateTimer > 26) && (stateTimer < 32)) {
            if ((stateTimer % 2) == 1) {
                graphics.drawImage(igloo, 2 + scrollX + 2, 40, 20);
            } else {
                graphics.drawImage(igloo, 2 + scrollX, 40, 20);
            }

        } else {
            graphics.drawImage(igloo, 2 + scrollX, 40, 20);
        }
        // The scene starts at x 192, just off the right edge, and slides in with scrollX. At full
        // scroll (-192) it sits at x 0, where drawScene shows both icebergs.
        this.drawScene(graphics, 192 + scrollX, 48 + scrollY, scrollX);

        if (stateTimer > 26) {
            // Clip to one frame of the water animation.
            graphics.setClip(-3 + scrollX, 88, 86, 18);
            int waterOffsetX = 0;
            // Shake the water together with the igloo.
            if ((stateTimer > 26) && (stateTimer < 32) && ((stateTimer % 2) == 1)) {
                waterOffsetX = 2;
            }
            // Water frames are stacked in 18-px rows, and frame (stateTimer / 3) % 3 is shown.
            // Tick 30 gives frame 1, so the image is drawn at y 70.
            graphics.drawImage(water, -3 + scrollX + waterOffsetX, 88 - (18 * ((stateTimer / 3) % 3)), 20);

        }
        // Absolute bob offset for the whale.
        int whaleBob = bobOffset;
        if (bobOffset < 0) {
            whaleBob = -bobOffset;
        }
        // Adjust clipping and offsets for power-up 6.
        graphics.setClip(50, 48 + scrollY + 137 + (bobOffset - 3), 62, 100);
        // Whale frames are 62 px wide. Every 10 ticks the image x switches between 50 and -12, so
        // the clip shows the first or the second frame.
        graphics.drawImage(whale, 50 - ((frameCounter / 10 % 2) == 0 ? 0 : 62), 48 + scrollY + 137 + (whaleBob - 3) + ((powerUp == 6) ? -10 : 0), 20);
        // Draw the whale's tail.
        graphics.setClip(0, 46 + scrollY + 140, 51, 70);
        // Anchor 24 is TOP|RIGHT, and the right edge at 254 matches the drawGame tail with
        // swipeStep 0.
        graphics.drawImage(whaleTail, 50 + 51 * 4, 46 + scrollY + 140, 24);

        // The first penguin walks in between ticks 105 and 119 at 4 px per tick, switching between
        // 25-px frames on odd and even ticks.
        if (stateTimer > 104) {
            if (stateTimer < 120) {
                graphics.setClip(60 + (stateTimer - 105) * 4,
                        58, 25, 42);
                graphics.drawImage(penguin, (60 - (25 * (stateTimer % 2))) + (stateTimer - 105) * 4,
                        58, 20);
            } else if (stateTimer > 620) {
                // After tick 620 the penguins follow the scroll at different rates: this one at
                // scrollX/2 + scrollX/8, the other two at scrollX/3. Their walk frames stop
                // alternating once scrollX reaches -192. Between ticks 1110 and 1120 they hop 4 px
                // on odd ticks.
                graphics.setClip(60 + 60 + ((scrollX / 2) + (scrollX / 8)),
                        58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0), 25, 42);
                graphics.drawImage(penguin,
                        ((60 - (25 * ((scrollX == -192) ? 0 : (stateTimer % 2)))) + 60 + ((scrollX / 2) + (scrollX / 8))),
                        58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0), 20);
            } else {
                // Between ticks 120 and 620 this penguin stands at x 120. The image drawn at x -80
                // shows the frame 200 px into the sheet, and it hops 4 px on odd ticks between 530
                // and 540.
                graphics.setClip(60 + 60, 58 - (stateTimer > 530 && stateTimer < 540 ? (stateTimer % 2) * 4 : 0), 25, 42);
                graphics.drawImage(penguin, -20 + (-60), 58 - (stateTimer > 530 && stateTimer < 540 ? (stateTimer % 2) * 4 : 0), 20);
            }
            // The second penguin uses penguinImages[0] in 34×37 frames and steps in between ticks
            // 116 and 119.
            if ((stateTimer > 115) && (stateTimer < 120)) {
                graphics.setClip(10 + 50 + (stateTimer - 115) * 4,
                        63, 34, 37);
                graphics.drawImage(Penguin.penguinImages[0], (10 + 50 - (34 * (stateTimer % 2))) + (stateTimer - 115) * 4,
                        63, 20);
            } else if (stateTimer > 620) {
                graphics.setClip(10 + 70 + (scrollX / 3),
                        58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0) + 5, 34, 37);
                graphics.drawImage(Penguin.penguinImages[0],
                        ((10 + 70 - (34 * ((scrollX == -192) ? 0 : (stateTimer % 2)))) + (scrollX / 3)),
                        58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0) + 5, 20);
            } else if (stateTimer > 115) {
                graphics.setClip(70, 58 - (stateTimer > 530 && stateTimer < 540 ? (stateTimer % 2) * 4 : 0) + 5, 34, 37);
                graphics.drawImage(Penguin.penguinImages[0], 70, 58 - (stateTimer > 530 && stateTimer < 540 ? (stateTimer % 2) * 4 : 0) + 5, 20);
            }
        }

        // The third penguin, from penguinImages[2] in 37×40 frames, shows only after tick 625.
        if (stateTimer > 625) {
            graphics.setClip(10 + 30 + (scrollX / 3),
                    58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0) + 2, 37, 40);
            graphics.drawImage(Penguin.penguinImages[2],
                    ((10 + 30 - (37 * ((scrollX == -192) ? 0 : (stateTimer % 2)))) + (scrollX / 3)),
                    58 + scrollY - (stateTimer > 1110 && stateTimer < 1120 ? (stateTimer % 2) * 4 : 0) + 2, 20);
        }

        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 20);
        // The bottom black bar starts just below the snow strip, and the two corner labels are
        // drawn on it.
        graphics.fillRect(0, 89 + snowTile.getHeight(), 176, 150);
        drawText(graphics, textTable[22], 2, 192, 2, 0);
        drawText(graphics, textTable[23], 174, 192, 2, 2);

        if (stateTimer < 14) {
            // The zzz reveal widens its clip in 14-px steps: 14 px to tick 5, 28 px to tick 10,
            // then 42 px. The next range repeats this with thresholds 17 and 20.
            graphics.setClip(79, 50, 14 + ((stateTimer > 5) ? 14 : 0) + ((stateTimer > 10) ? 14 : 0), 16);
            graphics.drawImage(zzz, 79, 50, 20);
        } else if (stateTimer < 26) {
            graphics.setClip(79, 50, 14 + ((stateTimer > 17) ? 14 : 0) + ((stateTimer > 20) ? 14 : 0), 16);
            graphics.drawImage(zzz, 79, 50, 20);
        } else if (stateTimer < 65) {
            if (stateTimer > 35) {
                graphics.setClip(5 + ((stateTimer % 2 == 1 && stateTimer < 41) ? 1 : 0), 30, 27, 26);
                graphics.drawImage(emoticons, 5 + ((stateTimer % 2 == 1 && stateTimer < 41) ? 1 : 0), 30, 20);
            }
            String story = textTable[24];
            // Text types in one character per tick after its start tick. If textTable[24] has 20
            // characters, tick 45 shows 5 of them and tick 60 or later shows all of it. Later
            // ranges repeat this with their own start ticks on rows 150, 160, 170 and 180.
            if (stateTimer > 40 && stateTimer < 40 + story.length()) {
                drawText(graphics, story.substring(0, stateTimer - 40), 5, 150, 2, 0);
            } else if (stateTimer > 40) {
                drawText(graphics, story, 5, 150, 2, 0);
            }
        } else if (stateTimer < 120) {
            if (stateTimer < 85) {
                // The emoticon sheet holds 27×26 faces, and the clip x minus the image x picks
                // one: here 35 - 8 = 27, the second cell. Where the image y is 9 against a clip y
                // of 35, the second row is shown.
                graphics.setClip(35 + ((stateTimer % 2 == 1 && stateTimer < 70) ? 1 : 0), 30, 27, 26);
                graphics.drawImage(emoticons, 8 + ((stateTimer % 2 == 1 && stateTimer < 70) ? 1 : 0), 30, 20);
            }
            String story = textTable[25];
            if (stateTimer > 70 && stateTimer < 70 + story.length()) {
                drawText(graphics, story.substring(0, stateTimer - 70), 5, 150, 2, 0);
            } else if (stateTimer > 70) {
                drawText(graphics, story, 5, 150, 2, 0);
            }
        } else if (stateTimer < 155) {
            graphics.setClip(110 + ((stateTimer % 2 == 1 && stateTimer < 130) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 29 + ((stateTimer % 2 == 1 && stateTimer < 130) ? 1 : 0), 35, 20);
            String story = textTable[26];
            if (stateTimer > 130 && stateTimer < 130 + story.length()) {
                drawText(graphics, story.substring(0, stateTimer - 130), 5, 150, 2, 0);
            } else if (stateTimer > 130) {
                drawText(graphics, story, 5, 150, 2, 0);
            }
        } else if (stateTimer < 190) {
            graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 165) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 26 + ((stateTimer % 2 == 1 && stateTimer < 165) ? 1 : 0), 35, 20);
            String text = textTable[27];
            if (stateTimer > 165 && stateTimer < 165 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 165), 5, 150, 2, 0);
            } else if (stateTimer > 165) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        } else if (stateTimer < 260) {
            graphics.setClip(110 + ((stateTimer % 2 == 1 && stateTimer < 200) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 56 + ((stateTimer % 2 == 1 && stateTimer < 200) ? 1 : 0), 9, 20);
            String text = textTable[28];
            if (stateTimer > 200 && stateTimer < 200 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 200), 5, 150, 2, 0);
            } else if (stateTimer > 200) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[29];
            if (stateTimer > 220 && stateTimer < 220 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 220), 5, 160, 2, 0);
            } else if (stateTimer > 220) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[30];
            if (stateTimer > 240 && stateTimer < 240 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 240), 5, 170, 2, 0);
            } else if (stateTimer > 240) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
        } else if (stateTimer < 300) {
            graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 270) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 53 + ((stateTimer % 2 == 1 && stateTimer < 270) ? 1 : 0), 35, 20);
            String text = textTable[31];
            if (stateTimer > 270 && stateTimer < 270 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 270), 5, 150, 2, 0);
            } else if (stateTimer > 270) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        } else if (stateTimer < 380) {
            graphics.setClip(110 + ((stateTimer % 2 == 1 && stateTimer < 310) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 83 + ((stateTimer % 2 == 1 && stateTimer < 310) ? 1 : 0), 9, 20);
            String text = textTable[32];
            if (stateTimer > 310 && stateTimer < 310 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 310), 5, 150, 2, 0);
            } else if (stateTimer > 310) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[33];
            if (stateTimer > 330 && stateTimer < 330 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 330), 5, 160, 2, 0);
            } else if (stateTimer > 330) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[34];
            if (stateTimer > 340 && stateTimer < 340 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 340), 5, 170, 2, 0);
            } else if (stateTimer > 340) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
        } else if (stateTimer < 420) {
            graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 390) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 26 + ((stateTimer % 2 == 1 && stateTimer < 390) ? 1 : 0), 35, 20);
            String text = textTable[35];
            if (stateTimer > 390 && stateTimer < 390 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 390), 5, 150, 2, 0);
            } else if (stateTimer > 390) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        }
        else if (stateTimer < 520) {
            graphics.setClip(110 + ((stateTimer % 2 == 1 && stateTimer < 430) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 110 + ((stateTimer % 2 == 1 && stateTimer < 430) ? 1 : 0), 35, 20);
            String text = textTable[36];
            if (stateTimer > 430 && stateTimer < 430 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 430), 5, 150, 2, 0);
            } else if (stateTimer > 430) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[37];
            if (stateTimer > 450 && stateTimer < 450 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 450), 5, 160, 2, 0);
            } else if (stateTimer > 450) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[38];
            if (stateTimer > 470 && stateTimer < 470 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 470), 5, 170, 2, 0);
            } else if (stateTimer > 470) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
            String text4 = textTable[39];
            if (stateTimer > 490 && stateTimer < 490 + text4.length()) {
                drawText(graphics, text4.substring(0, stateTimer - 490), 5, 180, 2, 0);
            } else if (stateTimer > 490) {
                drawText(graphics, text4, 5, 180, 2, 0);
            }
        } else if (stateTimer < 620) {
            if (stateTimer < 550) {
                // The pang image is drawn through a 60×36 clip. For the first 5 ticks after a
                // range opens, odd ticks shift the picture 1 px as a jolt.
                graphics.setClip(85 + ((stateTimer % 2 == 1 && stateTimer < 530) ? 1 : 0), 30, 60, 36);
                graphics.drawImage(pang, 85 + ((stateTimer % 2 == 1 && stateTimer < 530) ? 1 : 0), 30, 20);
            }
            String text = textTable[40];
            if (stateTimer > 530 && stateTimer < 530 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 530), 5, 150, 2, 0);
            } else if (stateTimer > 530) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            // From tick 551 to 579 two faces show at once, one cut at x 110 and one at x 80.
            if (stateTimer > 550 && stateTimer < 580) {
                graphics.setClip(110 + ((stateTimer % 2 == 1 && stateTimer < 560) ? 1 : 0), 35, 27, 26);
                graphics.drawImage(emoticons, 110 + ((stateTimer % 2 == 1 && stateTimer < 560) ? 1 : 0), 9, 20);
                graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 560) ? 1 : 0), 35, 27, 26);
                graphics.drawImage(emoticons, -1 + ((stateTimer % 2 == 1 && stateTimer < 560) ? 1 : 0), 9, 20);
            }
            String text2 = textTable[41];
            if (stateTimer > 560 && stateTimer < 560 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 560), 5, 160, 2, 0);
            } else if (stateTimer > 560) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            if (stateTimer > 580 && stateTimer < 610) {
                graphics.setClip(85 + ((stateTimer % 2 == 1 && stateTimer < 590) ? 1 : 0), 30, 60, 36);
                graphics.drawImage(pang, 25 + ((stateTimer % 2 == 1 && stateTimer < 590) ? 1 : 0), 30, 20);
            }
            String text3 = textTable[42];
            if (stateTimer > 590 && stateTimer < 590 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 590), 5, 170, 2, 0);
            } else if (stateTimer > 590) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
        } else if (stateTimer > 670 && stateTimer < 710) {
            graphics.setClip(20 + ((stateTimer % 2 == 1 && stateTimer < 680) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 20 + ((stateTimer % 2 == 1 && stateTimer < 680) ? 1 : 0), 35, 20);
            String text = textTable[43];
            if (stateTimer > 680 && stateTimer < 680 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 680), 5, 150, 2, 0);
            } else if (stateTimer > 680) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        }else if (stateTimer > 760 && stateTimer < 830) {
            graphics.setClip(15 + ((stateTimer % 2 == 1 && stateTimer < 770) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, -12 + ((stateTimer % 2 == 1 && stateTimer < 770) ? 1 : 0), 9, 20);
            String text = textTable[44];
            if (stateTimer > 770 && stateTimer < 770 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 770), 5, 150, 2, 0);
            } else if (stateTimer > 770) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[45];
            if (stateTimer > 790 && stateTimer < 790 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 790), 5, 160, 2, 0);
            } else if (stateTimer > 790) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
        } else if (stateTimer > 830 && stateTimer < 920) {
            graphics.setClip(20 + ((stateTimer % 2 == 1 && stateTimer < 840) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 20 + ((stateTimer % 2 == 1 && stateTimer < 840) ? 1 : 0), 9, 20);
            String text = textTable[46];
            if (stateTimer > 840 && stateTimer < 840 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 840), 5, 150, 2, 0);
            } else if (stateTimer > 840) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[47];
            if (stateTimer > 860 && stateTimer < 860 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 860), 5, 160, 2, 0);
            } else if (stateTimer > 860) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[48];
            if (stateTimer > 880 && stateTimer < 880 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 880), 5, 170, 2, 0);
            } else if (stateTimer > 880) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
        } else if (stateTimer > 920 && stateTimer < 970) {
            graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 930) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 53 + ((stateTimer % 2 == 1 && stateTimer < 930) ? 1 : 0), 35, 20);
            String text = textTable[49];
            if (stateTimer > 930 && stateTimer < 930 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 930), 5, 150, 2, 0);
            } else if (stateTimer > 930) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        } else if (stateTimer > 970 && stateTimer < 1040) {
            graphics.setClip(20 + ((stateTimer % 2 == 1 && stateTimer < 980) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 20 + ((stateTimer % 2 == 1 && stateTimer < 980) ? 1 : 0), 9, 20);
            String text = textTable[50];
            if (stateTimer > 980 && stateTimer < 980 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 980), 5, 150, 2, 0);
            } else if (stateTimer > 980) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[51];
            if (stateTimer > 1000 && stateTimer < 1000 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 1000), 5, 160, 2, 0);
            } else if (stateTimer > 1000) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[52];
            if (stateTimer > 1020 && stateTimer < 1020 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 1020), 5, 170, 2, 0);
            } else if (stateTimer > 1020) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
        } else if (stateTimer > 1040 && stateTimer < 1110) {
            graphics.setClip(80 + ((stateTimer % 2 == 1 && stateTimer < 1030) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, 80 + ((stateTimer % 2 == 1 && stateTimer < 1030) ? 1 : 0), 9, 20);
            String text = textTable[53];
            if (stateTimer > 1030 && stateTimer < 1030 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 1030), 5, 150, 2, 0);
            } else if (stateTimer > 1030) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
            String text2 = textTable[54];
            if (stateTimer > 1050 && stateTimer < 1050 + text2.length()) {
                drawText(graphics, text2.substring(0, stateTimer - 1050), 5, 160, 2, 0);
            } else if (stateTimer > 1050) {
                drawText(graphics, text2, 5, 160, 2, 0);
            }
            String text3 = textTable[55];
            if (stateTimer > 1070 && stateTimer < 1070 + text3.length()) {
                drawText(graphics, text3.substring(0, stateTimer - 1070), 5, 170, 2, 0);
            } else if (stateTimer > 1070) {
                drawText(graphics, text3, 5, 170, 2, 0);
            }
            String text4 = textTable[56];
            if (stateTimer > 1090 && stateTimer < 1090 + text4.length()) {
                drawText(graphics, text4.substring(0, stateTimer - 1090), 5, 180, 2, 0);
            } else if (stateTimer > 1090) {
                drawText(graphics, text4, 5, 180, 2, 0);
            }
        } else if (stateTimer > 1110 && stateTimer < 1170) {
            // The last range draws two faces from the same sheet at clips 20 and 10. After tick
            // 1170 the timer task starts the game.
            graphics.setClip(20 + ((stateTimer % 2 == 1 && stateTimer < 1120) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, -61 + ((stateTimer % 2 == 1 && stateTimer < 1120) ? 1 : 0), 9, 20);
            graphics.setClip(10 + ((stateTimer % 2 == 1 && stateTimer < 1120) ? 1 : 0), 35, 27, 26);
            graphics.drawImage(emoticons, -71 + ((stateTimer % 2 == 1 && stateTimer < 1120) ? 1 : 0), 9, 20);
            String text = textTable[57];
            if (stateTimer > 1120 && stateTimer < 1120 + text.length()) {
                drawText(graphics, text.substring(0, stateTimer - 1120), 5, 150, 2, 0);
            } else if (stateTimer > 1120) {
                drawText(graphics, text, 5, 150, 2, 0);
            }
        }
        // Optionally show a dialog box overlay based on storyStep.
        if (storyStep != 0) {
            drawDialogFrame(graphics);
            // Reset clipping and draw a speech indicator.
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(speak, 60, 30, 20);
            // storyStep 1 is set at tick 340 and 2 at tick 381. Each shows its own four textTable
            // lines inside the dialog frame.
            if (storyStep == 1) {
                drawText(graphics, textTable[58], 22, 30, 2, 0);
                drawText(graphics, textTable[59], 22, 40, 2, 0);
                drawText(graphics, textTable[60], 22, 50, 2, 0);
                drawText(graphics, textTable[61], 22, 60, 2, 0);
            } else {
                drawText(graphics, textTable[62], 22, 30, 2, 0);
                drawText(graphics, textTable[63], 22, 40, 2, 0);
                drawText(graphics, textTable[64], 22, 50, 2, 0);
                drawText(graphics, textTable[65], 22, 60, 2, 0);
            }
        }
    }

    /**
     * Draws the dialog box frame on the given Graphics context.
     * This method draws nested rectangles, images, and clipped shapes to form
     * a dialog box that displays a message to the user.
     *
     * @param g The Graphics object used for drawing.
     */
    private static void drawDialogFrame(Graphics g) {
        // Reset the clipping area to the full screen.
        g.setClip(0, 0, 176, 208);
        // Each colour pass fills a wide short rectangle and a narrow tall one, inset 1 px per
        // pass, which gives the box stepped corners and a four-tone border.
        g.setColor(48, 64, 96);
        g.fillRect(20, 20, 135, 60);
        g.fillRect(12, 28, 151, 44);
        g.setColor(152, 168, 224);
        g.fillRect(21, 21, 133, 58);
        g.fillRect(13, 29, 149, 42);
        g.setColor(222, 227, 239);
        g.fillRect(22, 22, 131, 56);
        g.fillRect(14, 30, 147, 40);
        g.setColor(250, 250, 250);
        g.fillRect(23, 23, 129, 54);
        g.fillRect(15, 31, 145, 38);
        // Draw a large penguin graphic.
        g.drawImage(bigPenguin, 100, 95, 20);
        // Draw bubble decorations at various corners.
        g.setClip(12, 20, 11, 11);
        // The four corners take 11×11 quarters of the bubble image. For example, the lower-left
        // clip at y 69 with the image at y 58 shows image rows 11 to 21.
        g.drawImage(bubble, 12, 20, 20);
        g.setClip(12, 69, 11, 11);
        g.drawImage(bubble, 12, 58, 20);
        g.setClip(152, 20, 11, 11);
        g.drawImage(bubble, 141, 20, 20);
        g.setClip(152, 69, 11, 11);
        g.drawImage(bubble, 141, 58, 20);
        g.setClip(105, 75, 22, 22);
        // This 22×22 clip with the image at y 53 shows the image from row 22 down.
        g.drawImage(bubble, 105, 53, 20);
        // Draw an animated button element based on frameCounter.
        g.setClip(145, 65, 12, 11);
        // On two of every four ticks the image moves up 11 px, so the clip shows its second frame
        // and the button blinks.
        g.drawImage(button, 145, 65 - ((frameCounter % 4) > 1 ? 11 : 0), 20);
    }

    // Draws sky, sea, icebergs and the animals passing by; scrollX decides which icebergs show in the intro.
    private void drawScene(Graphics g, int offsetX, int offsetY, int scrollX) {
        // All parts of the scene are offset by offsetX and offsetY. drawGame passes 0,0, and the
        // intro passes the scroll position.
        g.setClip(offsetX, offsetY, 176, 208);
        int skyR = 0;
        int skyG = 0;
        int skyB = 0;
        // Sky colour by colorTheme: themes 2 to 6 each have their own colour, and any other value,
        // 7 included, gets the last, darkest blue.
        if (colorTheme == 2) {
            skyR = 226;
            skyG = 244;
            skyB = 251;
        } else if (colorTheme == 3) {
            skyR = 163;
            skyG = 224;
            skyB = 255;
        } else if (colorTheme == 4) {
            skyR = 255;
            skyG = 233;
            skyB = 102;
        } else if (colorTheme == 5) {
            skyR = 54;
            skyG = 125;
            skyB = 234;
        } else if (colorTheme == 6) {
            skyR = 51;
            skyG = 102;
            skyB = 208;
        } else {
            skyR = 0;
            skyG = 51;
            skyB = 153;
        }

        int waterR;
        int waterG;
        int waterB;
        // Water colour: themes below 4 share one colour, theme 4 has its own, and themes above 4
        // share a third.
        if (colorTheme < 4) {
            waterR = 114;
            waterG = 214;
            waterB = 242;
        } else if (colorTheme < 5) {
            waterR = 255;
            waterG = 218;
            waterB = 0;
        } else {
            waterR = 87;
            waterG = 153;
            waterB = 217;
        }
        g.setColor(skyR, skyG, skyB);
        // powerUp 6 raises the horizon by 10 px. The same -10 is added to the whale, the tail, the
        // indicator and the lower icebergs so they move with it.
        g.fillRect(offsetX, offsetY, 176, 158 + ((powerUp == 6) ? -10 : 0));
        g.setColor(waterR, waterG, waterB);
        g.fillRect(offsetX, offsetY + 158 + ((powerUp == 6) ? -10 : 0), 176, 100);
        // The sea strip shifts 1 px every 3 ticks. Theme 4 shows the sea image's second 18-px row.
        g.setClip(offsetX + (frameCounter / 3) % 2, offsetY + 158 + ((powerUp == 6) ? -10 : 0), 176, 18);
        g.drawImage(sea, offsetX + (frameCounter / 3) % 2, offsetY + 158 + ((powerUp == 6) ? -10 : 0) - (colorTheme == 4 ? 18 : 0), 20);

        // Sun and cloud appear only in the game. Themes 2 to 4 use the sun's first 64-px frame and
        // the cloud moving at wobble/5, with theme 4 taking the cloud's second 45-px row. Other
        // themes take the next sun frame and a cloud moving at wobble/7.
        if (screen == 90 && (colorTheme == 2 || colorTheme == 3 || colorTheme == 4)) {
            g.setClip(offsetX + 20 + wobble / 10, offsetY + 30 + wobble / 20, 64, 48);
            g.drawImage(sun, offsetX + 20 + wobble / 10, offsetY + 30 + wobble / 20, 20);
            g.setClip(offsetX + 88 - wobble / 5, offsetY + 30, 176, 45);
            g.drawImage(cloud, offsetX + 88 - wobble / 5, offsetY + 30 - (colorTheme == 4 ? 45 : 0), 20);
        } else if (screen == 90) {
            g.setClip(offsetX + 20 + wobble / 10 , offsetY + 30 + wobble / 20, 64, 48);
            g.drawImage(sun, offsetX + 20 + wobble / 10  - 64, offsetY + 30 + wobble / 20, 20);
            g.setClip(offsetX + 88 - wobble / 7, offsetY + 30, 176, 45);
            g.drawImage(cloud, offsetX + 88 - wobble / 7, offsetY + 30, 20);
        }

        // Passers-by use the static graphics and fixed screen coordinates. Type 1 drops for 30
        // ticks cycling 3 frames. Types 2 and 3 cross from the right at 2 px per tick, rising 1 px
        // every 3 ticks. Type 4, the balloon, rises 1 px and moves 3 px right per tick. Type 2 at
        // gustTimer 50 clips at x 76, y 24.
        if (screen == 90) {
            if (gustType == 1) {
                if (gustTimer < 30) {
                    graphics.setClip(120, 155 + gustTimer, 28, 27);
                    graphics.drawImage(animal, 120 - 28 * (frameCounter / 3 % 3), 155 + gustTimer, 20);
                }
            } else if (gustType == 2) {
                if (176 - gustTimer * 2 < 176) {
                    graphics.setClip(176 - gustTimer * 2, 40 - gustTimer / 3, 28, 27);
                    graphics.drawImage(animal, 92 - gustTimer * 2, 40 - gustTimer / 3, 20);
                }
            } else if (gustType == 3) {
                if (176 - gustTimer * 2 < 176) {
                    graphics.setClip(176 - gustTimer * 2, 40 - gustTimer / 3, 28, 27);
                    graphics.drawImage(animal, 176 - 28 * (frameCounter / 3 % 2) - 112 - gustTimer * 2, 40 - gustTimer / 3, 20);
                }
            } else if (gustType == 4) {
                graphics.setClip(gustTimer * 3, 80 - gustTimer, 31, 53);
                graphics.drawImage(balloon, gustTimer * 3, 80 - gustTimer, 20);
            }
        }

        // In the game both icebergs show. In the intro the left one appears once scrollX passes
        // -16 and the right one once it passes -146. The left clip shows the image's second 46-px
        // column and the right clip its first.
        if (scrollX < -16 || offsetX == 0 && offsetY == 0) {
            g.setClip(offsetX, offsetY + 40, 46, 208);
            g.drawImage(iceberg, offsetX - 46, offsetY + 40, 20);
        }

        if (scrollX < -146 || offsetX == 0 && offsetY == 0) {
            g.setClip(offsetX + 176 - 46, offsetY + 38, 46, 208);
            g.drawImage(iceberg, offsetX + 176 - 46, offsetY + 38, 20);
        }

        g.setClip(offsetX - 28, offsetY + iceberg.getHeight() - 2 + 40 + ((powerUp == 6) ? -10 : 0), 176, 33);
        // The lower ice takes its 33-px row from the theme: row 0 up to theme 3, row 1 at theme 4,
        // row 2 above theme 4.
        g.drawImage(icebergLower, offsetX - 28, offsetY + iceberg.getHeight() - 2 + 40 + ((powerUp == 6) ? -10 : 0) - (colorTheme == 4 ? 33 : 0) - (colorTheme > 4 ? 66 : 0), 20);
        g.setClip(offsetX + 176 - 28, offsetY + iceberg.getHeight() + 38 + ((powerUp == 6) ? -10 : 0), 176, 33);
        g.drawImage(icebergLower, offsetX + 176 - 28, offsetY + iceberg.getHeight() + 38 + ((powerUp == 6) ? -10 : 0) - (colorTheme == 4 ? 33 : 0) - (colorTheme > 4 ? 66 : 0), 20);
        // The bar top rides with the scene offset here. drawGame draws it again at the same fixed
        // spot, 154,89, for offset 0,0.
        g.drawImage(barTop, offsetX + 159 - 5, offsetY + 93 - 4, 20);
    }

    /**
     * Draws the game screen back to front: scene, ropes, score block, lives, whale, indicator,
     * tail, particles, bag, the indicator's lower part over the particles, pickup, hit banner,
     * score, then the game-over layer, the tip box and the pause menu on top.
     */
    private void drawGame() {
        this.drawScene(graphics, 0, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(rope, 55, 0, 17);
        graphics.drawImage(rope, 118 + rope.getWidth() / 2, 0, 17);
        graphics.drawImage(smallBlock, 88, 5, 17);

        if (powerUp == 1) {
            graphics.drawImage(femaleWhale, 116, 145, 20);
            if (frameCounter % 8 > 3) {
                graphics.drawImage(heart, 106, 128, 20);
            }
        }

        graphics.setClip(0, 0, 176, 208);

        // Draws one mark for each slot from 15 down to energy + 1, 3 px apart. Energy 12 gives
        // three marks at y 93, 96 and 99. Energy 15 draws none, and energy 0 draws 15.
        for (int slot = 15; energy < slot; --slot) {
            graphics.drawImage(life, 159, 93 + 3 * (15 - slot), 20);
        }

        if (barTop != null) {
            graphics.drawImage(barTop, 154, 89, 20);
        }
        // Determine absolute whale bob for effects.
        int whaleBob = bobOffset;
        if (bobOffset < 0) {
            whaleBob = -bobOffset;
        }
        // Draw whale image based on hit type.
        if (hitType != 0) {
            if (hitType == 4) {
                graphics.setClip(50, 137 + (bobOffset - 3) + ((powerUp == 6) ? -10 : 0), 62, 100);
                graphics.drawImage(whale, -198, 137 + (whaleBob - 3) + ((powerUp == 6) ? -10 : 0), 20);
            } else if (hitType == 1) {
                graphics.setClip(50, 137 + (bobOffset - 3) + ((powerUp == 6) ? -10 : 0), 62, 100);
                graphics.drawImage(whale, -136, 137 + (whaleBob - 3) + ((powerUp == 6) ? -10 : 0), 20);
            } else if (hitType == 2) {
                graphics.setClip(50, 137 + (bobOffset - 3) + 0 + ((powerUp == 6) ? -10 : 0), 62, 100);
                graphics.drawImage(whale, -74, 137 + (whaleBob - 3) + 0 + ((powerUp == 6) ? -10 : 0), 20);
            }
        } else {
            graphics.setClip(50, 137 + (bobOffset - 3) + ((powerUp == 6) ? -10 : 0), 62, 100);
            // With no hit, the whale switches between its first two frames every 10 ticks, as in
            // the intro.
            graphics.drawImage(whale, 50 - ((frameCounter / 10 % 2) == 0 ? 0 : 62), 137 + (whaleBob - 3) + ((powerUp == 6) ? -10 : 0), 20);
        }
        // Draw indicator based on power-up state.
        if (powerUp != 5) {
            graphics.setClip(5, 150 + ((powerUp == 6) ? -10 : 0), 33, 10);
            // indicatorLit selects the indicator's second 33-px frame.
            graphics.drawImage(indicator, 5 + (indicatorLit ? -33 : 0), 150 + ((powerUp == 6) ? -10 : 0), 20);
        }
        // Draw whale tail at an offset based on swipe state.
        graphics.setClip(-1, 137 + 3 + ((powerUp == 6) ? -10 : 0), 51, 70);
        // The tail's right edge is at 50 + (4 - swipeStep) * 51, so each swipe step moves a
        // different 51-px frame under the clip. swipeStep 4 shows the image's last frame, and 0
        // shows the frame 204 px before its end.
        graphics.drawImage(whaleTail, 50 + ((4 - swipeStep) * 51), 140 + (whaleBob - 3) + ((powerUp == 6) ? -10 : 0), 24);
        // Draw game particles while playing.
        if (!finished && !menuOpen) {
            // Particles are not drawn under the game-over layer or the pause menu. The particle
            // thread also stops updating them at those times.
            particles.draw(graphics);
        }
        // If special power-up is active, draw a bag image.
        if (powerUp == 8) {
            graphics.setClip(5, 115, 34, 40);
            // The bag cycles three 34-px frames, one per tick.
            graphics.drawImage(bag, 5 - frameCounter % 3 * 34, 115, 20);
        }
        // Redraw the lower part of the indicator over the particles.
        if (powerUp != 5) {
            graphics.setClip(5, 155 + ((powerUp == 6) ? -10 : 0), 33, 6);
            graphics.drawImage(indicator, 5 + (indicatorLit ? -33 : 0), 150 + ((powerUp == 6) ? -10 : 0), 20);
        }
        // If a bonus is active, draw a blinking pickup icon.
        graphics.setClip(12, 170, 23, 22);
        if (bonusType > 0 && (frameCounter % 2) == 0) {
            graphics.drawImage(pickups, 12 + (-23 * (bonusType - 1)), 170, 20);
        }
        graphics.setClip(0, 0, 176, 208); // Reset clipping
        // Draw the hit or combo banner.
        if (hitType != 0) {
            // The banner moves up 10 px per hitTimer count: y 80 at hitTimer 4, 60 at hitTimer 2.
            // Combos above 5 use the banner's third 24-px row.
            if (comboCount > 5) {
                graphics.setClip(0, 80 - (4 - hitTimer) * 10, 176, 24);
                graphics.drawImage(combo, 88, 80 - (4 - hitTimer) * 10 - 48, 17);

                String comboStr = comboCount + "";
                // Digits are 34 px wide, centred on 88, and digit d sits at d * 34 in the numbers
                // sheet. A combo of 12 starts at x 54 and draws '1' from sheet x 34 and '2' from x
                // 68.
                for (int digit = 0, digitX = 0; digit < comboStr.length(); digitX += 34) {
                    graphics.setClip(88 - 17 * comboStr.length() + digitX,
                            110 - (4 - hitTimer) * 10, 34, 34);
                    graphics.drawImage(numbers, 88 - 17 * comboStr.length() + digitX - Integer.parseInt(comboStr.charAt(digit) + "") * 34, 110 - (4 - hitTimer) * 10, 20);
                    ++digit;
                }
            } else {
                graphics.setClip(0, 80 - (4 - hitTimer) * 10, 176, 24);
                // Other hits use banner row hitType - 1: hitType 1 is row 0, 2 is row 24, 4 is row
                // 72.
                graphics.drawImage(combo, 88, 80 - (4 - hitTimer) * 10 - (hitType - 1) * 24, 17);
            }
        }

        drawText(graphics, score + "", 88, 11, 2, 1);
        graphics.setClip(0, 0, 176, 208);
        // If the game is over, animate souls rising.
        if (finished) {
            drawBackground(graphics);
            graphics.drawImage(soul, 58 + frameCounter % 2, 204 - frameCounter * 3 % 250, 17);
            graphics.drawImage(soul, 38 + frameCounter % 2, 264 - frameCounter * 3 % 330, 17);
            graphics.drawImage(soul, 118 + frameCounter % 2, 234 - frameCounter * 3 % 300, 17);
            graphics.drawImage(soul, 148 + frameCounter % 2, 304 - frameCounter * 3 % 400, 17);
            graphics.drawImage(soul, 88 + frameCounter % 2, 274 - frameCounter * 3 % 400, 17);
            // Animate result display based on slideY.
            if (slideY <= 80) {
                graphics.drawImage(loseImage, 88, -40 + slideY, 17);
            } else if (slideY <= 84) {
                graphics.drawImage(loseImage, 88, 40 - (slideY - 80), 17);
            } else if (slideY <= 88) {
                graphics.drawImage(loseImage, 88, 40 + (slideY - 84), 17);
            } else if (slideY <= 90) {
                graphics.drawImage(loseImage, 88, 40 - (slideY - 88), 17);
            } else if (slideY <= 92) {
                graphics.drawImage(loseImage, 88, 40 + (slideY - 90), 17);
            } else {
                graphics.drawImage(loseImage, 88, 40 + (slideY - 92), 17);
            }
        }
        // The banner is cleared on the paint after hitTimer reaches 0, and the counter is set back
        // to 4 for the next hit.
        if (hitType != 0 && hitTimer == 0) {
            hitTimer = 4;
            hitType = 0;
        }

        // messageType 1 is set by resetGame, and 2 to 10 come from triggerMessage(index) as index
        // + 1. Each value draws its own three or four textTable lines.
        if (messageType != 0) {
            drawDialogFrame(graphics);
            if (messageType == 1) {
                drawText(graphics, textTable[88], 20, 30, 2, 0);
                drawText(graphics, textTable[89], 20, 40, 2, 0);
                drawText(graphics, textTable[90], 20, 50, 2, 0);
                drawText(graphics, textTable[91], 20, 60, 2, 0);
            } else if (messageType == 2) {
                drawText(graphics, textTable[92], 20, 30, 2, 0);
                drawText(graphics, textTable[93], 20, 40, 2, 0);
                drawText(graphics, textTable[94], 20, 50, 2, 0);
                drawText(graphics, textTable[95], 20, 60, 2, 0);
            } else if (messageType == 3) {
                drawText(graphics, textTable[96], 20, 30, 2, 0);
                drawText(graphics, textTable[97], 20, 40, 2, 0);
                drawText(graphics, textTable[98], 20, 50, 2, 0);
                drawText(graphics, textTable[99], 20, 60, 2, 0);
            } else if (messageType == 4) {
                drawText(graphics, textTable[100], 20, 30, 2, 0);
                drawText(graphics, textTable[101], 20, 40, 2, 0);
                drawText(graphics, textTable[102], 20, 50, 2, 0);
            } else if (messageType == 5) {
                drawText(graphics, textTable[103], 20, 30, 2, 0);
                drawText(graphics, textTable[104], 20, 40, 2, 0);
                drawText(graphics, textTable[105], 20, 50, 2, 0);
                drawText(graphics, textTable[106], 20, 60, 2, 0);
            } else if (messageType == 6) {
                drawText(graphics, textTable[107], 20, 30, 2, 0);
                drawText(graphics, textTable[108], 20, 40, 2, 0);
                drawText(graphics, textTable[109], 20, 50, 2, 0);
                drawText(graphics, textTable[110], 20, 60, 2, 0);
            } else if (messageType == 7) {
                drawText(graphics, textTable[111], 20, 30, 2, 0);
                drawText(graphics, textTable[112], 20, 40, 2, 0);
                drawText(graphics, textTable[113], 20, 50, 2, 0);
                drawText(graphics, textTable[114], 20, 60, 2, 0);
            } else if (messageType == 8) {
                drawText(graphics, textTable[115], 20, 30, 2, 0);
                drawText(graphics, textTable[116], 20, 40, 2, 0);
                drawText(graphics, textTable[117], 20, 50, 2, 0);
                drawText(graphics, textTable[118], 20, 60, 2, 0);
            } else if (messageType == 9) {
                drawText(graphics, textTable[119], 20, 30, 2, 0);
                drawText(graphics, textTable[120], 20, 40, 2, 0);
                drawText(graphics, textTable[121], 20, 50, 2, 0);
                drawText(graphics, textTable[122], 20, 60, 2, 0);
            } else if (messageType == 10) {
                drawText(graphics, textTable[123], 20, 30, 2, 0);
                drawText(graphics, textTable[124], 20, 40, 2, 0);
                drawText(graphics, textTable[125], 20, 50, 2, 0);
                drawText(graphics, textTable[126], 20, 60, 2, 0);
            }
        }

        // If menu is open, display menu options.
        if (menuOpen) {
            drawBackground(graphics);
            // For the first three menu entries, draw a button using pauseMenu text.
            if (menuIndex < 3) {
                drawButton(graphics, 88, 80, 0, pauseMenu[menuIndex]);
            } else if (menuIndex == 3) {
                drawButton(graphics, 88, 80, 0, "");
                drawTextLine(graphics, dialogButtons[1], 78, 86, 3, 1, 176);
                graphics.setClip(118, 86, 23, 10);
                // onOff holds two 23-px frames, and vibrateOn moves the image left by 23 px to
                // show the second.
                graphics.drawImage(onOff, 128 - (vibrateOn ? 23 : 0) - 10, 86, 20);
            } else {
                drawButton(graphics, 88, 80, 0, "");
                drawTextLine(graphics, dialogButtons[0], 69, 86, 3, 1, 100);
                graphics.setClip(101, 86, 8, 14);
                // Each of the four volume bars shows its lit frame once volume reaches 25, 50, 75
                // or 100, so volume 50 lights the first two.
                graphics.drawImage(volumeBar, 101 - (volume < 25 ? 8 : 0), 86, 20);
                graphics.setClip(110, 86, 8, 14);
                graphics.drawImage(volumeBar, 110 - (volume < 50 ? 8 : 0), 86, 20);
                graphics.setClip(119, 86, 8, 14);
                graphics.drawImage(volumeBar, 119 - (volume < 75 ? 8 : 0), 86, 20);
                graphics.setClip(128, 86, 8, 14);
                graphics.drawImage(volumeBar, 128 - (volume < 100 ? 8 : 0), 86, 20);
            }
        } else if (!finished) {
            // A "?" is drawn in the lower-left corner whenever the game runs without the pause
            // menu.
            drawText(graphics, "?", 2, 196, 2, 0);
        }
    }

    /**
     * Paints the menu background: eight colour bands getting bluer toward the bottom, the intro
     * backdrop anchored at BOTTOM|LEFT (36) just above the snow, then snow tiles along the bottom
     * edge. snowTile must be loaded.
     */
    private static void drawSky() {
        graphics.setColor(255, 251, 255);
        graphics.fillRect(0, 0, 176, 24);
        graphics.setColor(245, 251, 255);
        graphics.fillRect(0, 24, 176, 12);
        graphics.setColor(228, 244, 251);
        graphics.fillRect(0, 36, 176, 14);
        graphics.setColor(207, 236, 248);
        graphics.fillRect(0, 50, 176, 17);
        graphics.setColor(187, 229, 245);
        graphics.fillRect(0, 67, 176, 20);
        graphics.setColor(166, 220, 243);
        graphics.fillRect(0, 87, 176, 24);
        graphics.setColor(146, 212, 240);
        graphics.fillRect(0, 111, 176, 28);
        graphics.setColor(125, 208, 237);
        graphics.fillRect(0, 139, 176, 69);
        graphics.drawImage(introBack, 0, 208 - snowTile.getHeight() + 4, 36);
        int tileX = 0;

        while (tileX < 176) {
            graphics.drawImage(snowTile, tileX, 208 - snowTile.getHeight(), 20);
            tileX += snowTile.getWidth();
        }

    }

    // Draws every second snowflake starting at firstIndex, respawning flakes that fell below the screen.
    private void drawFlakes(int size, int firstIndex) {
        for (int index = firstIndex; index < this.flakeCount; index += 2) {
            // A flake that reaches y 184 moves back to the top. It shows again only if its index
            // is below flakeLimit, which grows by 2 per step up to 44, so the flakes fill in
            // gradually after initFlakes.
            if (this.flakeY[index] >= 184) {
                if (index < this.flakeLimit) {
                    this.flakeVisible[index] = true;
                } else {
                    this.flakeVisible[index] = false;
                }

                this.flakeY[index] = 0;
            }

            // Visibility is only decided at respawn, and initFlakes starts every flake hidden. A
            // new flake therefore shows only after it has fallen past y 184 once.
            if (this.flakeVisible[index]) {
                graphics.setColor(this.flakeColor[index]);
                graphics.fillRect(this.flakeX[index], this.flakeY[index], size, size);
            }
        }
    }

    /**
     * Draws the loading label one glyph at a time with one glyph lifted. alignment 1 centres the
     * label on x, and 2 moves its start right by the text width.
     */
    private void drawTextWithCursor(String text, int x, int y, int font, int alignment) {
        int width = textWidth(text, font);
        if (alignment == 1) {
            x -= width / 2;
        } else if (alignment == 2) {
            x += width;
        }

        int length = text.length();
        int charX = x;

        for (int index = 0; index < length; ++index) {
            // The lifted glyph is (blinkCounter - animSpeed - 1) % length. With animSpeed 10 and a
            // 12-glyph label, blinkCounter 15 lifts glyph 4. At blinkCounter 10 the remainder is
            // -1, so nothing is lifted. At 30, the only value reaching 10 + 2 * animSpeed, three
            // fadeDark layers darken the lifted glyph.
            if (index == (this.blinkCounter - this.animSpeed - 1) % length && this.blinkCounter >= 10) {
                drawText(graphics, "" + text.charAt(index), charX, y - 4, font, 0);
                if (this.blinkCounter >= 10 + this.animSpeed * 2) {
                    graphics.drawImage(fadeDark, charX, y - 4, 20);
                    graphics.drawImage(fadeDark, charX, y - 4, 20);
                    graphics.drawImage(fadeDark, charX, y - 4, 20);
                }
            } else {
                drawText(graphics, "" + text.charAt(index), charX, y, font, 0);
            }

            charX += textWidth("" + text.charAt(index), font);
        }

        // The colour is set back to the loading screen's background blue.
        graphics.setColor(112, 188, 246);
    }

    /**
     * Covers the screen with fadeDark in a 20-px grid of 9 columns by 11 rows. Each call darkens
     * the screen one more step, which paint uses for fades.
     */
    private static void drawBackground(Graphics g) {
        int x = 0;

        while (x < 176) {
            int y = 0;

            while (y < 208) {
                g.drawImage(fadeDark, x, y, 20);
                y += 20;
            }

            x += 20;
        }

    }

    /**
     * Splits text into lines no wider than maxWidth in the given font. Until the first space or
     * newline, characters go straight into the line. After that they build a word, which is placed
     * at the next space, newline or final character. Newlines count as spaces and do not force a
     * break.
     */
    private Vector wrapText(String text, int maxWidth, int font) {
        Vector lines = new Vector();
        String line = "";
        String word = "";
        String piece = "";
        int state = 0;

        for (int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) != ' ' && text.charAt(index) != '\n' && state == 0) {
                // A line is pushed once it is already wider than maxWidth, before the next
                // character is added.
                if (textWidth(line, font) > maxWidth) {
                    lines.addElement(line);
                    line = text.charAt(index) + "";
                } else {
                    line = line + text.charAt(index);
                }
            } else if (state == 1 && text.charAt(index) != ' ' && text.charAt(index) != '\n') {
                word = word + text.charAt(index);
            }

            if (state == 1 && (text.charAt(index) == ' ' || text.charAt(index) == '\n' || index == text.length() - 1)) {
                // Example in font 2 with maxWidth 40: "ab cd ef". Line "ab" takes word "cd" (36
                // px). Adding "ef" would make 56 px, so "ab cd" is pushed and "ef" starts the next
                // line, giving ["ab cd", "ef"].
                if (textWidth(line + " " + word, font) > maxWidth) {
                    lines.addElement(line);
                    line = word;
                    word = "";

                    // A word wider than maxWidth is cut into pieces. Each pushed piece is the
                    // longest prefix that fits, and the rest is cut again until it fits.
                    while (textWidth(line, font) > maxWidth) {
                        for (int cut = 0; cut < line.length(); ++cut) {
                            piece = piece + line.charAt(cut);
                            if (textWidth(piece, font) > maxWidth) {
                                lines.addElement(piece.substring(0, cut));
                                piece = "";
                                line = line.substring(cut, line.length());
                                break;
                            }
                        }
                    }
                } else {
                    line = line + " " + word;
                    word = "";
                }
            }


            if (state == 0 && (text.charAt(index) == ' ' || text.charAt(index) == '\n')) {
                state = 1;
            }
        }

        // After the loop, any word still pending is placed on the line or on a new one, the last
        // line is cut the same way, and a trailing space in the input is kept on the final line.
        if (textWidth(line + " " + word, font) > maxWidth) {
            lines.addElement(line);
            line = word;
            word = "";
        }

        if (word != "") {
            line = line + " " + word;
        }

        if (line != "") {
            while (textWidth(line, font) > maxWidth) {
                for (int cut = 0; cut < line.length(); ++cut) {
                    piece = piece + line.charAt(cut);
                    if (textWidth(piece, font) > maxWidth) {
                        lines.addElement(piece.substring(0, cut));
                        piece = "";
                        line = line.substring(cut, line.length());
                        break;
                    }
                }
            }

            if (text.charAt(text.length() - 1) == ' ') {
                line = line + " ";
            }

            lines.addElement(line);
        }

        return lines;
    }

    // Draws the big block with the content of the current menu screen.
    private void drawInfoBlock(Graphics g, int x, int y) {
        g.drawImage(bigBlock, x, y, 17);
        // Scores panel: the best score and score values from gameData.scores[1] and scores[0],
        // then the rank, with the textTable[72] label in the lower-right corner.
        if (screen == 50) {
            drawText(g, textTable[130], x, y + 10, 2, 1);
            drawText(g, textTable[131] + gameData.scores[1], x, y + 25, 2, 1);
            drawText(g, textTable[132], x, y + 40, 2, 1);
            drawText(g, "" + gameData.scores[0], x, y + 55, 2, 1);
            drawText(g, textTable[133] + gameData.rank, x, y + 70, 2, 1);
            drawText(g, textTable[72], x + bigBlock.getWidth() / 2 - 5, y + bigBlock.getHeight() - 12, 2, 2);
            return;
        }
        // Screens 20 and 21 share the same three centred lines. Only 21 adds the corner label.
        if (screen != 21 && screen != 20) {
            // Screen 60 shows 7 wrapped lines from scrollIndex, so it needs lineCount above 7. The
            // scroll thumb moves scrollIndex * 54 / (lineCount - 7) px: with 25 lines, scrollIndex
            // 9 puts it 27 px down.
            if (screen == 60) {
                int row = 0;
                int line = scrollIndex;
                while (row < 7) {
                    drawText(g, textLines.elementAt(line).toString(), x - bigBlock.getWidth() / 2 + 10, y + 10 + 10 * row, 2, 0);
                    row++;
                    line++;
                }
                g.drawImage(scroll, x + bigBlock.getWidth() / 2 - 10, y + 20, 17);
                g.drawImage(penguinScroll, x + bigBlock.getWidth() / 2 - 10, y + 20 + scrollIndex * 54 / (lineCount - 7), 17);
                drawText(g, textTable[72], x + bigBlock.getWidth() / 2 - 5, y + bigBlock.getHeight() - 12, 2, 2);
                return;
            }
            // Screen 61 shows the indicator's second frame, the penguin frame 50 px into its
            // sheet, and the indicator's lower 6 px drawn again over the penguin, as in drawGame,
            // beside six text lines.
            if (screen == 61) {
                graphics.setClip(x - bigBlock.getWidth() / 2 + 12, y + 28, 33, 10);
                graphics.drawImage(indicator, x - bigBlock.getWidth() / 2 + 12 - 33, y + 28, 20);
                graphics.setClip(x - bigBlock.getWidth() / 2 + 15, y + 5, 25, 42);
                graphics.drawImage(penguin, x - bigBlock.getWidth() / 2 + 15 - 50, y + 5, 20);
                graphics.setClip(x - bigBlock.getWidth() / 2 + 12, y + 33, 33, 6);
                graphics.drawImage(indicator, x - bigBlock.getWidth() / 2 + 12 - 33, y + 28, 20);
                drawText(g, textTable[135], x - 20, y + 12, 2, 0);
                drawText(g, textTable[136], x - 20, y + 22, 2, 0);
                drawText(g, textTable[137], x - 20, y + 32, 2, 0);
                drawText(g, textTable[138], x - 20, y + 42, 2, 0);
                drawText(g, textTable[139], x - bigBlock.getWidth() / 2 + 10, y + 52, 2, 0);
                drawText(g, textTable[140], x - bigBlock.getWidth() / 2 + 10, y + 62, 2, 0);
                drawText(g, textTable[72], x + bigBlock.getWidth() / 2 - 5, y + bigBlock.getHeight() - 12, 2, 2);
                return;
            }
            // Screen 62 has pages 0 to 2, set by scrollIndex. Page 0 shows pickup frames 0 to 2,
            // page 1 frames 3 to 5, page 2 frames 6 and 7, each frame 23 px wide. The thumb moves
            // 27 px per page.
            if (screen == 62) {
                if (scrollIndex == 0) {
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8, y + 8 + 10, 20);
                    drawText(g, textTable[141], x - 35, y + 10 + 10, 2, 0);
                    drawText(g, textTable[142], x - 35, y + 19 + 10, 2, 0);
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 22 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 23, y + 8 + 22 + 10, 20);
                    drawText(g, textTable[143], x - 35, y + 15 + 22 + 10, 2, 0);
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 44 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 46, y + 8 + 44 + 10, 20);
                    drawText(g, textTable[144], x - 35, y + 10 + 44 + 10, 2, 0);
                    drawText(g, textTable[145], x - 35, y + 19 + 44 + 10, 2, 0);
                } else if (scrollIndex == 1) {
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 69, y + 8 + 10, 20);
                    drawText(g, textTable[146], x - 35, y + 10 + 10, 2, 0);
                    drawText(g, textTable[147], x - 35, y + 19 + 10, 2, 0);
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 22 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 92, y + 8 + 22 + 10, 20);
                    drawText(g, textTable[148], x - 35, y + 10 + 22 + 10, 2, 0);
                    drawText(g, textTable[149], x - 35, y + 19 + 22 + 10, 2, 0);
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 44 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 115, y + 8 + 44 + 10, 20);
                    drawText(g, textTable[150], x - 35, y + 10 + 44 + 10, 2, 0);
                    drawText(g, textTable[151], x - 35, y + 19 + 44 + 10, 2, 0);
                } else if (scrollIndex == 2) {
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 10, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 138, y + 8 + 10, 20);
                    drawText(g, textTable[152], x - 35, y + 10 + 10, 2, 0);
                    drawText(g, textTable[153], x - 35, y + 19 + 10, 2, 0);
                    drawText(g, textTable[154], x - 35, y + 28 + 10, 2, 0);
                    graphics.setClip(x - bigBlock.getWidth() / 2 + 8, y + 8 + 22 + 10 + 9, 23, 22);
                    graphics.drawImage(pickups, x - bigBlock.getWidth() / 2 + 8 - 161, y + 8 + 22 + 10 + 9, 20);
                    drawText(g, textTable[155], x - 35, y + 10 + 10 + 22 + 9, 2, 0);
                    drawText(g, textTable[156], x - 35, y + 19 + 10 + 22 + 9, 2, 0);
                }
                graphics.setClip(0, 0, 176, 208);
                g.drawImage(scroll, x + bigBlock.getWidth() / 2 - 10, y + 20, 17);
                g.drawImage(penguinScroll, x + bigBlock.getWidth() / 2 - 10, y + 20 + scrollIndex * 54 / 2, 17);
                drawText(g, textTable[72], x + bigBlock.getWidth() / 2 - 5, y + bigBlock.getHeight() - 12, 2, 2);
                return;
            }
            // Waiting screen 45 animates the same 0 to 3 dots as screen 46.
            if (screen == 45) {
                drawText(g, textTable[157] + "...".substring(0, frameCounter % 12 / 3), x, y + 20, 2, 1);
            }
        } else {
            drawTextLine(g, textTable[73], x, y + 30, 2, 1, 176);
            drawTextLine(g, textTable[159], x, y + 45, 2, 1, 176);
            drawTextLine(g, textTable[74], x, y + 60, 2, 1, 176);
            if (screen == 21) {
                drawText(g, textTable[72], x + bigBlock.getWidth() / 2 - 5, y + bigBlock.getHeight() - 12, 2, 2);
                return;
            }
        }
    }

    // Draws an ice button; style 2 or 3 lifts it, style 0 or 3 also draws the text.
    private void drawButton(Graphics g, int x, int y, int style, String text) {
        // The clip is 134 px wide, centred on x, so the ice button and the nuts at ±60 stay inside
        // it.
        g.setClip(x - ice.getWidth() / 2, y, 134, 27);
        if (style != 2 && style != 3) {
            g.drawImage(ice, x, y, 17);
        } else {
            g.drawImage(ice, x, y - ice.getHeight() / 2, 17);
        }
        // Anchor 3 centres each nut on its point, a quarter of the ice height below y.
        g.drawImage(nut, x + 60, y + ice.getHeight() / 2 / 2, 3);
        g.drawImage(nut, x - 60, y + ice.getHeight() / 2 / 2, 3);
        if (style == 0 || style == 3) {
            if (slideStep >= 3 && slideStep <= 6 && screen != 90) {
                // The label is shown in stages while slideStep runs from 3 to 6. lineWidth is the
                // main-menu label's width times (slideStep - 3) / 4, so a 60-px label uses 0, 15,
                // 30 and 45. In the game the full text always shows.
                drawTextLine(g, text, x, y + 6, 3, 4, textWidth(mainMenu[menuIndex], 3) * (slideStep - 3) / 4);
            } else if (slideStep > 6 || screen == 90) {
                drawTextLine(g, text, x, y + 6, 3, 1, 176);
            }
            g.setClip(21, 0, 134, 208);
            if (slideStep >= 3 && slideStep <= 6) {
                // The shine moves 40 px per step across the button, clipped to x 21 to 155.
                g.drawImage(shine, -16 + (slideStep - 2) * 40, y + 2, 20);
            }
        }
    }

    /**
     * Draws every screen that paint does not handle itself: sky, back flakes, title, penguin,
     * ropes with the info block, option rows, the main button, shine, the snow overlay, then the
     * front flakes. The timer's menu branch advances slideY, slideStep, introTicks and the three
     * rise counters that place these parts.
     */
    private void drawMainMenu() {
        drawSky();
        this.drawFlakes(2, 0);
        int buttonLift = 0;
        int titleBounce = 0;
        int menuShift = 0;
        int ropeDrop = 0;
        // slideStep 3, 4, 5, 6 lift the button by 1, 2, 2, 1 steps of 8 px, and the title bounces
        // 5 px at steps 4 and 5.
        if (this.slideStep == 3 || this.slideStep == 4) {
            buttonLift = this.slideStep - 2;
            if (this.slideStep == 4) {
                titleBounce = 1;
            }
        } else if (this.slideStep == 5 || this.slideStep == 6) {
            buttonLift = 7 - this.slideStep;
            if (this.slideStep == 5) {
                titleBounce = 1;
            }
        }

        // titleRise or panelRise between 5 and 10 lifts the main button and title by 18 px per
        // step, up to 6 steps (108 px). titleRise is applied after panelRise, so it wins when both
        // are set.
        if (this.panelRise > 4 && this.panelRise < 11) {
            menuShift = this.panelRise - 4;
        } else if (this.panelRise > 10) {
            menuShift = 6;
        }

        if (this.titleRise > 4 && this.titleRise < 11) {
            menuShift = this.titleRise - 4;
        } else if (this.titleRise > 10) {
            menuShift = 6;
        }

        // The info block and its ropes drop 30 px per step as panelRise goes from 11 to 15 or
        // bottomRise from 6 to 10, ending at y -112 + 150 = 38.
        if (this.panelRise > 10 && this.panelRise < 16) {
            ropeDrop = this.panelRise - 10;
        } else if (this.panelRise > 15) {
            ropeDrop = 5;
        }

        if (this.bottomRise > 5 && this.bottomRise < 11) {
            ropeDrop = this.bottomRise - 5;
        } else if (this.bottomRise > 10) {
            ropeDrop = 5;
        }

        // The title follows the same slideY curve as the lose image, ending near y 5 minus the
        // lift values above.
        if (this.slideY <= 80) {
            graphics.drawImage(title, 88, -75 + this.slideY - titleBounce * 5 - menuShift * 18, 17);
        } else if (this.slideY <= 84) {
            graphics.drawImage(title, 88, 5 - (this.slideY - 80) - titleBounce * 5 - menuShift * 18, 17);
        } else if (this.slideY <= 88) {
            graphics.drawImage(title, 88, 5 + (this.slideY - 84) - titleBounce * 5 - menuShift * 18, 17);
        } else if (this.slideY <= 90) {
            graphics.drawImage(title, 88, 5 - (this.slideY - 88) - titleBounce * 5 - menuShift * 18, 17);
        } else if (this.slideY <= 92) {
            graphics.drawImage(title, 88, 5 + (this.slideY - 90) - titleBounce * 5 - menuShift * 18, 17);
        } else {
            graphics.drawImage(title, 88, 5 + (this.slideY - 92) - titleBounce * 5 - menuShift * 18, 17);
        }

        graphics.drawImage(igloo, 2, 120, 20);
        // After 50 idle ticks the penguin sleeps, and the zzz clip widens to 0, 14, 28 or 42 px
        // over each 30-tick cycle.
        if (this.idleTicks > 50) {
            graphics.setClip(100, 138, 25, 42);
            graphics.drawImage(penguin, -125 - (frameCounter / 10 % 2 == 1 ? 25 : 0), 138, 20);
            graphics.setClip(120, 140, (frameCounter % 30 > 8 ? 14 : 0) + (frameCounter % 30 > 16 ? 14 : 0) + (frameCounter % 30 > 24 ? 14 : 0), 16);
            graphics.drawImage(zzz, 120, 140, 20);
        } else if (this.introTicks < 16) {
            graphics.setClip(50 + this.introTicks * 3, 138, 25, 42);
            graphics.drawImage(penguin, 50 + this.introTicks * 3 - this.introTicks / 2 % 2 * 25, 138, 20);
        } else if (this.slideStep > 6) {
            graphics.setClip(100, 138, 25, 42);
            graphics.drawImage(penguin, 50, 138, 20);
        } else if (this.slideStep < 3) {
            graphics.setClip(100, 138 - this.slideStep * 8, 25, 42);
            graphics.drawImage(penguin, 50 - this.slideStep * 25, 138 - this.slideStep * 8, 20);
        } else {
            graphics.setClip(100, 138 - (3 - (this.slideStep - 3)) * 8, 25, 42);
            graphics.drawImage(penguin, 50 - (this.slideStep - 2) * 25, 138 - (3 - (this.slideStep - 3)) * 8, 20);
        }

        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(rope, 31, -115 + ropeDrop * 30 - 9, 17);
        graphics.drawImage(rope, 145 + rope.getWidth() / 2, -115 + ropeDrop * 30 - 9, 17);
        drawInfoBlock(graphics, 88, (this.panelRise == 16 ? 5 : 0) + (this.bottomRise == 12 ? 5 : 0) - 112 + ropeDrop * 30);
        // Option rows come in as titleRise reaches 12, 14 and 16 (rows 1, 2, 3) and leave as
        // bottomRise passes 3, 1 and 0. Row n sits at y 2 + n * (7 + ice height / 2), and the
        // selected row is drawn lifted in style 2.
        if (this.titleRise >= 16 && this.bottomRise == 0) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(rope, 31, 2 + ice.getHeight() / 2 + (ice.getHeight() / 2 + 7) * 2, 17);
            graphics.drawImage(rope, 145 + rope.getWidth() / 2, 2 + ice.getHeight() / 2 + (ice.getHeight() / 2 + 7) * 2, 17);
            drawButton(graphics, 88, 2 + (7 + ice.getHeight() / 2) * 3, selectedOption == 3 ? 2 : 1, "");
            if (screen == 13) {
                // Settings rows: 1 is volume, 2 is vibration, and 3 is tips on or off. On the
                // help menu the rows show optionLabels.
                drawTextLine(graphics, dialogButtons[2], 78, 2 + (7 + ice.getHeight() / 2) * 3 + 7, 3, 1, 176);
                graphics.setClip(96, 2 + (7 + ice.getHeight() / 2) * 3 + 7, 23, 10);
                graphics.drawImage(onOff, 106 - (tipsEnabled ? 23 : 0) - 10, 2 + (7 + ice.getHeight() / 2) * 3 + 7, 20);
            } else if (screen == 14) {
                drawTextLine(graphics, optionLabels[2], 88, 2 + (7 + ice.getHeight() / 2) * 3 + 7, 3, 1, 176);
            }
        }

        if (this.titleRise >= 14 && this.bottomRise < 2) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(rope, 31, 2 + ice.getHeight() / 2 + (ice.getHeight() / 2 + 7) * 1, 17);
            graphics.drawImage(rope, 145 + rope.getWidth() / 2, 2 + ice.getHeight() / 2 + (ice.getHeight() / 2 + 7) * 1, 17);
            drawButton(graphics, 88, 2 + (7 + ice.getHeight() / 2) * 2, selectedOption == 2 ? 2 : 1, "");
            if (screen == 13) {
                drawTextLine(graphics, dialogButtons[1], 78, 2 + (7 + ice.getHeight() / 2) * 2 + 7, 3, 1, 176);
                graphics.setClip(118, 2 + (7 + ice.getHeight() / 2) * 2 + 7, 23, 10);
                graphics.drawImage(onOff, 128 - (vibrateOn ? 23 : 0) - 10, 2 + (7 + ice.getHeight() / 2) * 2 + 7, 20);
            } else if (screen == 14) {
                drawTextLine(graphics, optionLabels[1], 88, 2 + (7 + ice.getHeight() / 2) * 2 + 7, 3, 1, 176);
            }
        }

        if (this.titleRise >= 12 && this.bottomRise < 4) {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(rope, 31, 2 + ice.getHeight() / 2, 17);
            graphics.drawImage(rope, 145 + rope.getWidth() / 2, 2 + ice.getHeight() / 2, 17);
            drawButton(graphics, 88, 2 + (7 + ice.getHeight() / 2) * 1, selectedOption == 1 ? 2 : 1, "");
            if (screen == 13) {
                drawTextLine(graphics, dialogButtons[0], 69, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 3, 1, 100);
                graphics.setClip(101, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 8, 14);
                graphics.drawImage(volumeBar, 101 - (volume < 25 ? 8 : 0), 2 + (7 + ice.getHeight() / 2) * 1 + 7, 20);
                graphics.setClip(110, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 8, 14);
                graphics.drawImage(volumeBar, 110 - (volume < 50 ? 8 : 0), 2 + (7 + ice.getHeight() / 2) * 1 + 7, 20);
                graphics.setClip(119, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 8, 14);
                graphics.drawImage(volumeBar, 119 - (volume < 75 ? 8 : 0), 2 + (7 + ice.getHeight() / 2) * 1 + 7, 20);
                graphics.setClip(128, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 8, 14);
                graphics.drawImage(volumeBar, 128 - (volume < 100 ? 8 : 0), 2 + (7 + ice.getHeight() / 2) * 1 + 7, 20);
            } else if (screen == 14) {
                drawTextLine(graphics, optionLabels[0], 88, 2 + (7 + ice.getHeight() / 2) * 1 + 7, 3, 1, 176);
            }
        }

        if (screen == 20) {
            // The main button's style is 3, lifted with text, when row 0 is selected on screen 13
            // or 14, and 0 otherwise. Its label is "Exit" on 20, optionLabels[selectedOption - 1]
            // on the pages and "Back" on 13 and 14. Any other screen shows mainMenu[menuIndex].
            drawButton(graphics, 88, 110 - buttonLift * 8 - menuShift * 18, (screen != 13 && screen != 14) || selectedOption != 0 ? 0 : 3, "Exit");
        } else if (screen == 61 || screen == 60 || screen == 62) {
            drawButton(graphics, 88, 110 - buttonLift * 8 - menuShift * 18, (screen != 13 && screen != 14) || selectedOption != 0 ? 0 : 3, optionLabels[selectedOption - 1]);
        } else {
            drawButton(graphics, 88, 110 - buttonLift * 8 - menuShift * 18, (screen != 13 && screen != 14) || selectedOption != 0 ? 0 : 3, (screen == 13 || screen == 14) ? "Back" : mainMenu[menuIndex]);
        }

        // Once titleRise reaches 17, a shine sweeps across the selected row in 40-px steps every
        // 10 ticks. At frameCounter % 10 = 3 it is at x 40.
        if (this.titleRise == 17 && this.bottomRise == 0) {
            graphics.setClip(21, 0, 134, 204);
            graphics.drawImage(shine, -120 + (frameCounter % 10 + 1) * 40, 2 + (7 + ice.getHeight() / 2) * selectedOption + 2, 20);
        }

        if (this.slideStep >= 4 || this.slideStep <= 6) {
            graphics.setClip(25, 75, 133, 27);
            graphics.drawImage(snow, 25 - (this.slideStep - 4) * 133, 75, 20);
        }

        graphics.setClip(0, 0, 176, 208);
        // Odd-indexed flakes are drawn 3 px wide after everything else, so they fall in front of
        // the menu, while the even 2-px flakes are behind it.
        this.drawFlakes(3, 1);
    }

    /**
     * Changes screen without blocking the caller. Screen 30 freezes the menu animation straight
     * away, 90 and 22 show the loading screen, and 43 and 44 show their waiting screens. A new
     * thread then sends any request and calls loadScreen.
     */
    public final void changeScreen(int newScreen) {
        if (screen != 11) {
            screen = 30;
        }

        // The loading screen only repaints from the timer's blink branch, so loadStep changes made
        // by loadScreen appear while the images load.
        if (newScreen == 90 || newScreen == 22) {
            transitionTimer = 1;
            screen = 31;
        } else if (newScreen == 43) {
            screen = 45;
        } else if (newScreen == 44) {
            screen = 46;
        }
        new Thread() {
            public int screenId;

            {
                this.screenId = newScreen;
            }

            public final void run() {
                try {
                    // Submits the stored score. On a first cell of "true" the reply rows are saved
                    // with it and row 0, column 1 holds the rank; otherwise it holds the text to
                    // show. Any exception shows textTable[158] instead. Either way the switch
                    // continues to scores screen 50.
                    if (screenId == 43) {
                        try {
                            // Sends gameData.scores[1] with the argument 5 through the network
                            // client.
                            responseData = network.request(gameData.scores[1], 5);
                            if (responseData[0][0].equals("true")) {
                                hasError = false;
                                gameData.save(gameData.scores[1], levelIndex, responseData);
                                gameData.rank = responseData[0][1];
                            } else {
                                hasError = true;
                                errorMessage = responseData[0][1];
                            }
                        } catch (Exception ex) {
                            hasError = true;
                            errorMessage = textTable[158];
                        }

                        // A score submission always ends on scores screen 50. Its image set is
                        // still loaded because screen 50 is reached from the menu.
                        screenId = 50;
                    } else if (screenId == 44) {
                        try {
                            // The request sends the midlet's name and message text. The target
                            // stays 44, so loadScreen falls to its default case, and paint then
                            // shows the reply wrapped on screen 44.
                            String[][] reply = network.request(midlet.nameText, midlet.messageText);
                            hasError = true;
                            if (reply[0][0].equals("true")) {
                                hasError = false;
                            }

                            errorMessage = reply[0][1];
                        } catch (Exception ex) {
                            hasError = true;
                            errorMessage = textTable[158];
                        }
                    }

                    Thread.sleep(50L);
                } catch (Exception e) {
                }

                // Waits another 100 ms after the 50 ms above before loading the target screen.
                GameCanvas.sleep(100);
                loadScreen(this.screenId);
            }
        }.start();
    }

    /**
     * Loads what the target screen needs, then for every value resets stateTimer, clears hidden,
     * starts a fade, sets screen and repaints. Runs on loader threads, and from the timer thread
     * when a game ends.
     */
    public final void loadScreen(int newScreen) {
        switch (newScreen) {
            case 11:
                releaseImages();
                rope = loadImage("/rope.i");
                penguin = loadImage("/penguin.i");
                snowTile = loadImage("/snowland.i");
                zzz = loadImage("/zzz.i");
                igloo = loadImage("/igloo.i");
                pickups = loadImage("/pickups.i");
                shine = loadImage("/shine.i");
                indicator = loadImage("/indicator.i");
                ice = loadImage("/ice.i");
                nut = loadImage("/nut.i");
                introBack = loadImage("/introback.i");
                volumeBar = loadImage("/volumebar.i");
                title = loadImage("/title.i");
                snow = loadImage("/snow.i");
                scroll = loadImage("/scroll.i");
                penguinScroll = loadImage("/penguinscroll.i");
                onOff = loadImage("/onoff.i");
                bigBlock = loadImage("/bigblock.i");
                // Vibration is enabled when microedition.profiles mentions 2.0, the profile that
                // provides Display.vibrate.
                if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
                    vibrateSupported = true;
                    vibrateOn = true;
                } else {
                    vibrateSupported = false;
                    vibrateOn = false;
                }

                midlet.introCanvas.advanceProgress();
                // The timer is created once. It ticks every 83 ms, about 12 times a second, and
                // drives every animation counter.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public final void run() {
                            // frameCounter wraps at 9999. The garbage collector is asked to run
                            // every 50 ticks.
                            if (++frameCounter == 9999) {
                                frameCounter = 0;
                            }

                            if (frameCounter % 50 == 0) {
                                System.gc();
                            }

                            if (!hidden) {
                                // Input unlocks about one second after the timer starts. Nothing
                                // in this class sets it back.
                                if (frameCounter > 12) {
                                    inputBlocked = false;
                                }

                                if (transitionTimer != 0) {
                                    ++transitionTimer;
                                    if (transitionTimer == 10) {
                                        transitionTimer = 0;
                                    }
                                }

                                if (screen == 90) {
                                    // Game tick. Nothing moves while the pause menu or a tip box
                                    // is open.
                                    if (!menuOpen && messageType == 0 && !finished) {
                                        if (gustType != 0 && gustTimer < 110) {
                                            ++gustTimer;
                                            if (gustTimer == 110) {
                                                gustTimer = 0;
                                                gustType = 0;
                                            }
                                        } else if (gustType == 0) {
                                            int roll;
                                            // The roll is 0 to 49, and 4 of those values start a
                                            // passer-by, so each idle tick has an 8% chance.
                                            if ((roll = Math.abs(random.nextInt() % 50)) == 0) {
                                                gustType = 1;
                                            } else if (roll == 1) {
                                                gustType = 2;
                                            } else if (roll == 2) {
                                                gustType = 3;
                                            } else if (roll == 3) {
                                                gustType = 4;
                                            }
                                        }

                                        ++wobble;
                                        if (GameCanvas.indicatorTimer > 0) {
                                            --GameCanvas.indicatorTimer;
                                        }

                                        if (GameCanvas.effectTimer > 0) {
                                            --GameCanvas.effectTimer;
                                            if (GameCanvas.effectTimer == 0) {
                                                // An expiring effect always sets powerUp to 0. For
                                                // effects 2 and 3 it also clears difficultyBonus.
                                                switch (GameCanvas.powerUp) {
                                                    case 1:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    case 2:
                                                        GameCanvas.powerUp = 0;
                                                        GameCanvas.difficultyBonus = 0;
                                                        break;
                                                    case 3:
                                                        GameCanvas.powerUp = 0;
                                                        GameCanvas.difficultyBonus = 0;
                                                        break;
                                                    case 4:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    case 5:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    case 6:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    case 7:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    case 8:
                                                        GameCanvas.powerUp = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }

                                        if (hitTimer > 0 && GameCanvas.hitType != 0) {
                                            --hitTimer;
                                        }

                                        // Every 3 ticks the whale bob steps through 1, 2, 3, -3,
                                        // -2, -1. Its absolute value minus 3 gives y shifts of -2,
                                        // -1, 0, 0, -1, -2.
                                        if (frameCounter % 3 == 0) {
                                            if (bobOffset > 0) {
                                                ++bobOffset;
                                                if (bobOffset > 3) {
                                                    bobOffset = -3;
                                                }
                                            } else {
                                                ++bobOffset;
                                                if (bobOffset > -1) {
                                                    bobOffset = 1;
                                                }
                                            }

                                            if (bonusTimer > 0 && bonusType != 0) {
                                                --bonusTimer;
                                                if (bonusTimer == 0) {
                                                    bonusType = 0;
                                                }
                                            }
                                        }

                                        --spawnTimer;
                                        // Each spawn raises progress, updates the theme and adds a
                                        // penguin. The next gap is baseDelay - (colorTheme +
                                        // difficultyBonus) / 2: 17 - 1 = 16 ticks at theme 2, and
                                        // 17 - 3 = 14 at theme 7 with no bonus.
                                        if (spawnTimer <= 0) {
                                            ++progress;
                                            if (progress > 200) {
                                                colorTheme = 7;
                                            } else if (progress > 140) {
                                                colorTheme = 6;
                                            } else if (progress > 90) {
                                                if (progress == 91) {
                                                    wobble = 0;
                                                }

                                                colorTheme = 5;
                                            } else if (progress > 50) {
                                                colorTheme = 4;
                                            } else if (progress > 20) {
                                                colorTheme = 3;
                                            }

                                            if (particles != null) {
                                                particles.add(new Penguin(-35, 10));
                                            }

                                            spawnTimer = baseDelay - (colorTheme + difficultyBonus) / 2;
                                        }

                                        // A swipe steps through 1..4, one step per tick, then
                                        // returns to 0. handleSwipeKey starts a swipe only from 0.
                                        if (swipeStep != 0) {
                                            ++swipeStep;
                                            if (swipeStep > 4) {
                                                swipeStep = 0;
                                            }
                                        }

                                        // The game ends at energy 0 or below: sound stops and the
                                        // score is saved with levelIndex and responseData. The
                                        // slide and the tip box are reset for the lose animation.
                                        if (energy <= 0 && !finished) {
                                            stopSounds();
                                            finished = true;
                                            stateTimer = 0;
                                            gameData.save(score, levelIndex, responseData);
                                            slideY = 0;
                                            messageType = 0;
                                        }
                                    } else if (finished) {
                                        ++stateTimer;
                                        // After 40 ticks, about 3.3 s, this loads the menu images
                                        // on the timer thread. The next tick finds screen 50 and
                                        // stops the game branch.
                                        if (stateTimer > 40) {
                                            // loadScreen sets screen to 12 at its end. The lines
                                            // below then replace that with the scores screen 50,
                                            // with the panel dropping in and the menu music.
                                            loadScreen(12);
                                            slideStep = 0;
                                            panelRise = 1;
                                            panelForward = true;
                                            menuIndex = 2;
                                            screen = 50;
                                            playMusic(0);
                                        }

                                        if (slideY < 80) {
                                            slideY += 20;
                                        } else if (slideY < 84) {
                                            slideY = 84;
                                        } else if (slideY < 88) {
                                            slideY += 2;
                                        } else if (slideY < 90) {
                                            ++slideY;
                                        } else if (slideY < 92) {
                                            ++slideY;
                                        }
                                    }

                                    GameCanvas.this.repaint();
                                } else if (screen != 11 && screen != 12 && screen != 13 && screen != 14 && screen != 50 && screen != 21 && screen != 20 && screen != 60 && screen != 61 && screen != 62) {
                                    if (screen != 60 && screen != 51 && screen != 22) {
                                        if (screen == 31 || screen == 45 || screen == 46) {
                                            ++blinkCounter;
                                            if (blinkCounter > 10 + animSpeed * 2) {
                                                blinkCounter = 0;
                                            }

                                            GameCanvas.this.repaint();
                                            GameCanvas.this.serviceRepaints();
                                        }
                                    } else {
                                        // The intro advances only while no dialog is open. The
                                        // dialogs open at ticks 340 and 381, and after tick 1170
                                        // the game starts.
                                        if (screen == 22 && storyStep == 0) {
                                            ++stateTimer;
                                            if (stateTimer == 340) {
                                                storyStep = 1;
                                            }

                                            if (stateTimer == 381) {
                                                storyStep = 2;
                                            }

                                            if (stateTimer > 1170) {
                                                transitionTimer = 1;
                                                changeScreen(90);
                                                stateTimer = 0;
                                                menuIndex = 0;
                                            }
                                        }

                                        GameCanvas.this.repaint();
                                        GameCanvas.this.serviceRepaints();
                                    }
                                } else {
                                    ++idleTicks;
                                    if (slideY < 80) {
                                        slideY += 20;
                                    } else if (slideY < 84) {
                                        slideY = 84;
                                    } else if (slideY < 88) {
                                        slideY += 2;
                                    } else if (slideY < 90) {
                                        ++slideY;
                                    } else if (slideY < 92) {
                                        ++slideY;
                                    }

                                    if (GameCanvas.this.introTicks < 80) {
                                        ++GameCanvas.this.introTicks;
                                    }

                                    if (slideStep < 7) {
                                        ++slideStep;
                                    }

                                    // titleRise and panelRise both follow panelForward. Each
                                    // counts up to 17 only after something has set it to 1, and
                                    // counts back to 0 once the flag is cleared.
                                    if (titleRise < 17 && titleRise > 0 && panelForward) {
                                        ++titleRise;
                                    } else if (!panelForward && titleRise > 0) {
                                        --titleRise;
                                    }

                                    if (bottomRise < 17 && bottomRise > 0 && bottomForward) {
                                        ++bottomRise;
                                    } else if (!bottomForward && bottomRise > 0) {
                                        --bottomRise;
                                    }

                                    if (panelRise < 17 && panelRise > 0 && panelForward) {
                                        ++panelRise;
                                    } else if (!panelForward && panelRise > 0) {
                                        --panelRise;
                                    } else if (screen == 20) {
                                        GameCanvas.this.repaint();
                                        GameCanvas.this.serviceRepaints();
                                        stopSounds();
                                        GameCanvas.sleep(2000);
                                        midlet.destroyApp(false);
                                        midlet.notifyDestroyed();
                                    }

                                    GameCanvas.this.repaint();
                                    GameCanvas.this.serviceRepaints();
                                }
                            }

                        }
                    }, 0L, 83L);
                }

                midlet.introCanvas.advanceProgress();

                try {
                    initSound();
                } catch (Exception ex) {
                }

                midlet.introCanvas.advanceProgress();
                midlet.introCanvas.advanceProgress();
                try {
                    gameData = new ScoreStore();
                } catch (Exception ex) {
                }

                // The stored leaderboard becomes responseData, so saves made before any submission
                // pass it back unchanged.
                responseData = gameData.leaderboard;
                initFlakes();
                running = true;
                (new Thread() {
                    public final void run() {
                        while (GameCanvas.running) {
                            GameCanvas.this.stepFlakes();
                            GameCanvas.sleep(100);
                        }

                    }
                }).start();
                midlet.introCanvas.advanceProgress();
                sleep(100);
                slideY = 0;
                introTicks = 0;
                stopSounds();
                playMusic(0);

                // Steps the snow 100 times before the menu shows, using the same respawn rule as
                // drawFlakes but without drawing. flakeLimit reaches 44 after 22 steps, so the
                // flakes start out spread over the screen.
                for (int step = 0; step < 100; ++step) {
                    int index;
                    for (index = 0; index < flakeCount; index += 2) {
                        if (flakeY[index] >= 184) {
                            if (index < flakeLimit) {
                                flakeVisible[index] = true;
                            } else {
                                flakeVisible[index] = false;
                            }

                            flakeY[index] = 0;
                        }
                    }

                    for (index = 1; index < flakeCount; index += 2) {
                        if (flakeY[index] >= 184) {
                            if (index < flakeLimit) {
                                flakeVisible[index] = true;
                            } else {
                                flakeVisible[index] = false;
                            }

                            flakeY[index] = 0;
                        }
                    }

                    this.stepFlakes();
                }

                // The help text is wrapped 30 px narrower than the big block, and lineCount fixes
                // how far screen 60 can scroll.
                textLines = wrapText(textTable[87], bigBlock.getWidth() - 30, 2);
                lineCount = textLines.size();
                System.gc();
                idleTicks = 0;
                break;
            case 12:
                // Returning to the menu reloads the menu images and rebuilds and pre-falls the
                // snow. It does not restart the timer, the sound or the flake thread.
                releaseImages();
                rope = loadImage("/rope.i");
                penguin = loadImage("/penguin.i");
                snowTile = loadImage("/snowland.i");
                zzz = loadImage("/zzz.i");
                igloo = loadImage("/igloo.i");
                pickups = loadImage("/pickups.i");
                shine = loadImage("/shine.i");
                indicator = loadImage("/indicator.i");
                ice = loadImage("/ice.i");
                nut = loadImage("/nut.i");
                introBack = loadImage("/introback.i");
                volumeBar = loadImage("/volumebar.i");
                title = loadImage("/title.i");
                snow = loadImage("/snow.i");
                scroll = loadImage("/scroll.i");
                penguinScroll = loadImage("/penguinscroll.i");
                onOff = loadImage("/onoff.i");
                bigBlock = loadImage("/bigblock.i");
                menuIndex = 0;
                initFlakes();

                for (int step = 0; step < 100; ++step) {
                    int index;
                    for (index = 0; index < flakeCount; index += 2) {
                        if (flakeY[index] >= 184) {
                            if (index < flakeLimit) {
                                flakeVisible[index] = true;
                            } else {
                                flakeVisible[index] = false;
                            }

                            flakeY[index] = 0;
                        }
                    }

                    for (index = 1; index < flakeCount; index += 2) {
                        if (flakeY[index] >= 184) {
                            if (index < flakeLimit) {
                                flakeVisible[index] = true;
                            } else {
                                flakeVisible[index] = false;
                            }

                            flakeY[index] = 0;
                        }
                    }

                    this.stepFlakes();
                }

                idleTicks = 0;
                break;
            case 13:
                // Only the menu index changes here; the shared tail sets screen 13.
                menuIndex = 5;
                break;
            case 20:
            case 21:
            case 30:
            case 31:
            case 50:
            case 51:
            case 60:
            case 61:
            case 62:
                // Of these screens only 20 reloads the menu images and restarts the panel
                // animation. The others just take the shared tail.
                if (newScreen == 20) {
                    releaseImages();
                    rope = loadImage("/rope.i");
                    penguin = loadImage("/penguin.i");
                    snowTile = loadImage("/snowland.i");
                    zzz = loadImage("/zzz.i");
                    igloo = loadImage("/igloo.i");
                    pickups = loadImage("/pickups.i");
                    shine = loadImage("/shine.i");
                    indicator = loadImage("/indicator.i");
                    ice = loadImage("/ice.i");
                    nut = loadImage("/nut.i");
                    introBack = loadImage("/introback.i");
                    volumeBar = loadImage("/volumebar.i");
                    title = loadImage("/title.i");
                    snow = loadImage("/snow.i");
                    scroll = loadImage("/scroll.i");
                    penguinScroll = loadImage("/penguinscroll.i");
                    onOff = loadImage("/onoff.i");
                    bigBlock = loadImage("/bigblock.i");
                    this.slideStep = 0;
                    this.panelRise = 1;
                    this.panelForward = true;
                    screen = 20;
                }
                break;
            case 22:
                // The intro always starts on theme 2. loadStep rises between loads so the loading
                // bar fills as images arrive.
                colorTheme = 2;
                releaseImages();
                loadStep = 1;
                loadStep = 2;
                igloo = loadImage("/igloo.i");
                title = loadImage("/title.i");
                bigPenguin = loadImage("/bigpenguin.i");
                loadStep = 3;
                button = loadImage("/button.i");
                speak = loadImage("/speak.i");
                loadStep = 4;
                pang = loadImage("/pang.i");
                water = loadImage("/water.i");
                loadStep = 5;
                emoticons = loadImage("/emoticon.i");
                barTop = loadImage("/bartop.i");
                loadStep = 6;
                bubble = loadImage("/buble.i");
                loadStep = 7;
                sea = loadImage("/sea.i");
                iceberg = loadImage("/iceberd.i");
                loadStep = 8;
                icebergLower = loadImage("/iceberd2.i");
                whale = loadImage("/whale.i");
                whaleTail = loadImage("/whaletail.i");
                loadStep = 9;
                penguin = loadImage("/penguin.i");
                snowTile = loadImage("/snowland.i");
                zzz = loadImage("/zzz.i");
                loadStep = 10;
                break;
            case 90:
                // The game images load in steps that drive the loading bar. resetGame then clears
                // the game state and starts the music and the particle thread.
                releaseImages();
                loadStep = 1;
                loadStep = 2;
                smallBlock = loadImage("/smallblock.i");
                bigPenguin = loadImage("/bigpenguin.i");
                femaleWhale = loadImage("/femalewhale.i");
                loseImage = loadImage("/lose.i");
                loadStep = 3;
                button = loadImage("/button.i");
                onOff = loadImage("/onoff.i");
                animal = loadImage("/animal.i");
                cloud = loadImage("/cloud.i");
                grow = loadImage("/grow.i");
                loadStep = 4;
                sun = loadImage("/sun.i");
                soul = loadImage("/soul.i");
                bag = loadImage("/bag.i");
                balloon = loadImage("/balloon.i");
                volumeBar = loadImage("/volumebar.i");
                loadStep = 5;
                barTop = loadImage("/bartop.i");
                life = loadImage("/life.i");
                bubble = loadImage("/buble.i");
                combo = loadImage("/combo.i");
                loadStep = 6;
                heart = loadImage("/heart.i");
                sea = loadImage("/sea.i");
                iceberg = loadImage("/iceberd.i");
                icebergLower = loadImage("/iceberd2.i");
                loadStep = 7;
                whale = loadImage("/whale.i");
                whaleTail = loadImage("/whaletail.i");
                loadStep = 8;
                ice = loadImage("/ice.i");
                nut = loadImage("/nut.i");
                rope = loadImage("/rope.i");
                pickups = loadImage("/pickups.i");
                loadStep = 9;
                indicator = loadImage("/indicator.i");
                numbers = loadImage("/number.i");
                loadStep = 10;
                resetGame();
                screen = 90;
                break;
            default:
                break;
        }

        this.stateTimer = 0;
        hidden = false;
        // Every screen load starts a fade, which the timer runs from 1 to 9.
        transitionTimer = 1;
        screen = newScreen;
        repaint();
        serviceRepaints();
        System.gc();
    }

    /**
     * Routes a key by screen; nothing happens until inputBlocked clears.
     */
    public final void keyPressed(int keyCode) {
        int action;
        if (!GameCanvas.inputBlocked) {
            switch (screen) {
                case 11:
                case 12:
                case 13:
                case 14:
                    this.handleMenuKey(keyCode);
                    return;
                case 21:
                case 50:
                    // On scores screen 50 the key code 22 or -22 sets panelForward to false and
                    // goes back to the main menu. Screen 21 does the same below and returns.
                    if (screen == 50 && (keyCode == 22 || keyCode == -22)) {
                        this.panelForward = false;
                        screen = 12;
                    }

                    if (keyCode == 22 || keyCode == -22) {
                        if (screen == 21) {
                            this.panelForward = false;
                            screen = 12;
                            return;
                        }
                    }

                    action = 0;
                    try {
                        action = getGameAction(keyCode);
                    } catch (Exception ex) {
                    }

                    // LS or FIRE sends the last score from the scores screen, and shows the
                    // invitation form from screen 21.
                    if (keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21 || action == FIRE) {
                        if (screen == 50) {
                            changeScreen(43);
                        } else {
                            midlet.display.setCurrent(midlet.inviteForm);
                        }
                    }
                    break;
                case 22:
                    action = 0;
                    try {
                        action = getGameAction(keyCode);
                    } catch (Exception ex) {
                    }

                    // While a story dialog is open, the first key only closes it.
                    if (this.storyStep != 0) {
                        this.storyStep = 0;
                        return;
                    }

                    // Key code 22 or -22 skips the rest of the intro and starts the game.
                    if (keyCode == 22 || keyCode == -22) {
                        changeScreen(90);
                        this.stateTimer = 0;
                        menuIndex = 0;
                        return;
                    }

                    // Skip to the end of the current story line.
                    if (keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21 || action == FIRE || keyCode == KEY_NUM5) {
                        // Each press moves stateTimer to the next value in this list, one past the
                        // start tick of a story line in drawIntro, so the wait before that line is
                        // skipped.
                        if (this.stateTimer < 41) {
                            this.stateTimer = 41;
                            return;
                        }

                        if (this.stateTimer < 71) {
                            this.stateTimer = 71;
                            return;
                        }

                        if (this.stateTimer < 131) {
                            this.stateTimer = 131;
                            return;
                        }

                        if (this.stateTimer < 161) {
                            this.stateTimer = 161;
                            return;
                        }

                        if (this.stateTimer < 241) {
                            this.stateTimer = 241;
                            return;
                        }

                        if (this.stateTimer < 271) {
                            this.stateTimer = 271;
                            return;
                        }

                        if (this.stateTimer < 341) {
                            this.stateTimer = 341;
                            return;
                        }

                        if (this.stateTimer < 391) {
                            this.stateTimer = 391;
                            return;
                        }

                        if (this.stateTimer < 491) {
                            this.stateTimer = 491;
                            return;
                        }

                        if (this.stateTimer < 591) {
                            this.stateTimer = 591;
                            return;
                        }

                        if (this.stateTimer < 681) {
                            this.stateTimer = 681;
                            return;
                        }

                        if (this.stateTimer < 791) {
                            this.stateTimer = 791;
                            return;
                        }

                        if (this.stateTimer < 881) {
                            this.stateTimer = 881;
                            return;
                        }

                        if (this.stateTimer < 931) {
                            this.stateTimer = 931;
                            return;
                        }

                        if (this.stateTimer < 1021) {
                            this.stateTimer = 1021;
                            return;
                        }

                        if (this.stateTimer < 1091) {
                            this.stateTimer = 1091;
                            return;
                        }

                        if (this.stateTimer < 1121) {
                            this.stateTimer = 1121;
                            return;
                        }
                    }
                    break;
                case 44:
                    // Any key raises the panel and returns to the main menu.
                    this.panelForward = false;
                    screen = 12;
                    return;
                case 60:
                case 61:
                case 62:
                    this.handleScrollKey(keyCode);
                    return;
                case 90:
                    // In the game, keys other than 21, 22 and 23 (and their negatives) go to the
                    // swipe handler while the pause menu is closed. Those three keys, or any key
                    // while the menu is open, go to the pause menu unless the game has ended.
                    if (keyCode != 23 && keyCode != -23 && keyCode != 21 && keyCode != -21 && keyCode != 22 && keyCode != -22 && !menuOpen) {
                        this.handleSwipeKey(keyCode);
                        return;
                    }

                    if (!finished) {
                        this.handlePauseMenuKey(keyCode);
                        return;
                    }
            }
        }
    }

    /**
     * Opens the pause menu with keys 21 or 23 when no tip is shown. Then it moves through the five
     * entries, runs the selected one, or closes the menu on key 22.
     */
    private void handlePauseMenuKey(int keyCode) {
        int action = 0;

        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
        }

        if (!menuOpen && (keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21) && messageType == 0) {
            menuOpen = true;
            return;
        }

        if (keyCode == KEY_NUM2 || keyCode == KEY_NUM4 || action == LEFT || action == UP) {
            --menuIndex;
            if (menuIndex < 0) {
                // From entry 0, moving up wraps to entry 4.
                menuIndex = pauseMenu.length - 1;
                return;
            }

            return;
        }

        if (keyCode == KEY_NUM8 || keyCode == KEY_NUM6 || action == RIGHT || action == DOWN) {
            ++menuIndex;
            if (menuIndex > pauseMenu.length - 1) {
                menuIndex = 0;
                return;
            }

            return;
        }

        if (keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21 || action == FIRE) {
            if (menuIndex == 0) {
                // Entries 0 to 2 each save gameData.scores[1] first, then resume the game, go to
                // the main menu with the menu music, or start the exit panel on screen 20.
                gameData.save(gameData.scores[1], levelIndex, responseData);
                menuOpen = false;
                return;
            }

            if (menuIndex == 1) {
                gameData.save(gameData.scores[1], levelIndex, responseData);
                changeScreen(12);
                stopSounds();
                playMusic(0);
                return;
            }

            if (menuIndex == 2) {
                gameData.save(gameData.scores[1], levelIndex, responseData);
                loadScreen(20);
                this.slideStep = 0;
                this.panelRise = 1;
                this.panelForward = true;
                menuIndex = 2;
                screen = 20;
                return;
            }

            if (menuIndex == 3) {
                if (vibrateOn && vibrateSupported) {
                    vibrateOn = false;
                    return;
                }

                if (vibrateSupported) {
                    vibrateOn = true;
                    midlet.display.vibrate(1000);
                    return;
                }
            } else if (menuIndex == 4) {
                // Volume cycles 0, 25, 50, 75, 100 and back to 0, and the game track restarts at
                // the new volume.
                volume += 25;
                if (volume == 125) {
                    volume = 0;
                }

                playMusic(1);
                return;
            }
        } else if (keyCode == 22 || keyCode == -22) {
            menuOpen = false;
        }

    }

    /**
     * While a tip box is shown, any key only closes it. Otherwise FIRE or 5 starts a swipe when
     * none is running and the game has not ended.
     */
    private void handleSwipeKey(int keyCode) {
        if (messageType == 0) {
            int action = 0;

            try {
                action = getGameAction(keyCode);
            } catch (Exception ex) {
            }

            if (!finished) {
                if (frameCounter >= 0 && (action == FIRE || keyCode == KEY_NUM5) && swipeStep == 0) {
                    swipeStep = 1;
                    return;
                }
            }
        } else {
            messageType = 0;
        }

    }

    /**
     * On page screen 62 up and down step between pages 0 and 2. On screens 60 and 61 they move
     * scrollIndex 3 lines, within 0 to lineCount - 7. With 20 lines the limit is 13, so 12 + 3
     * becomes 13. Key 22 lowers the page panel and returns to screen 14.
     */
    private void handleScrollKey(int keyCode) {
        int action = 0;

        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
        }

        if (action == UP || keyCode == KEY_NUM2) {
            if (screen == 62) {
                --scrollIndex;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
            } else {
                scrollIndex -= 3;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                    return;
                }
            }
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            if (screen == 62) {
                ++scrollIndex;
                if (scrollIndex > 2) {
                    scrollIndex = 2;
                    return;
                }
            } else {
                scrollIndex += 3;
                if (scrollIndex > this.lineCount - 7) {
                    scrollIndex = this.lineCount - 7;
                    return;
                }
            }
        } else if (keyCode == 22 || keyCode == -22) {
            this.bottomForward = false;
            screen = 14;
            return;
        }

    }

    /**
     * Screens 11 and 12 cycle the six main-menu entries and restart the button animation on each
     * move. Screens 13 and 14 cycle rows 0 to 3, where row 0 is back, so up from 0 wraps to 3.
     */
    private void handleMenuKey(int keyCode) {
        int action = 0;

        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
        }

        if (screen != 11 && screen != 12) {
            if (action == UP || keyCode == KEY_NUM2) {
                --selectedOption;
                if (selectedOption < 0) {
                    selectedOption = dialogButtons.length;
                }
            } else if (action == DOWN || keyCode == KEY_NUM8) {
                ++selectedOption;
                if (selectedOption > dialogButtons.length) {
                    selectedOption = 0;
                }
            } else if (action == LEFT || keyCode == KEY_NUM4 || action == RIGHT || keyCode == KEY_NUM6) {
                // On settings, left and right change volume by 25 within 0..100 and play a
                // preview. On rows 2 and 3 they toggle vibration and tips.
                if (selectedOption == 1) {
                    if (screen == 13 && (action == LEFT || keyCode == KEY_NUM4)) {
                        volume -= 25;
                        if (volume < 0) {
                            volume = 0;
                        }

                        playMusic(0);
                    } else if (screen == 13 && (action == RIGHT || keyCode == KEY_NUM6)) {
                        volume += 25;
                        if (volume > 100) {
                            volume = 100;
                        }

                        playMusic(0);
                    }
                } else if (selectedOption == 2) {
                    if (screen == 13) {
                        if (vibrateOn && vibrateSupported) {
                            vibrateOn = false;
                        } else if (vibrateSupported) {
                            vibrateOn = true;
                            midlet.display.vibrate(1000);
                        }
                    }
                } else if (selectedOption == 3 && screen == 13) {
                    if (tipsEnabled) {
                        tipsEnabled = false;
                    } else {
                        tipsEnabled = true;
                    }
                }
            } else if (action == FIRE || keyCode == KEY_NUM5 || keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21) {
                // Row 0 or key 22 sets panelForward to false and returns to the main menu. On
                // screen 14, rows 1 to 3 open pages 60, 61 and 62 by starting the bottom panel
                // from 1.
                if (selectedOption == 0) {
                    this.panelForward = false;
                    screen = 12;
                } else if (selectedOption == 1) {
                    if (screen == 13) {
                        // Pressing the volume row cycles 0 to 100 and back to 0, as in the pause
                        // menu, and plays the menu track as a preview.
                        volume += 25;
                        if (volume == 125) {
                            volume = 0;
                        }

                        playMusic(0);
                    } else {
                        this.bottomRise = 1;
                        this.bottomForward = true;
                        scrollIndex = 0;
                        screen = 60;
                    }
                } else if (selectedOption == 2) {
                    if (screen == 13) {
                        if (vibrateOn && vibrateSupported) {
                            vibrateOn = false;
                        } else if (vibrateSupported) {
                            vibrateOn = true;
                            midlet.display.vibrate(1000);
                        }
                    } else {
                        this.bottomRise = 1;
                        this.bottomForward = true;
                        scrollIndex = 0;
                        screen = 61;
                    }
                } else if (selectedOption == 3) {
                    if (screen == 13) {
                        if (tipsEnabled) {
                            tipsEnabled = false;
                        } else {
                            tipsEnabled = true;
                        }
                    } else {
                        this.bottomRise = 1;
                        this.bottomForward = true;
                        scrollIndex = 0;
                        screen = 62;
                    }
                }
            } else if (keyCode == 22 || keyCode == -22) {
                this.panelForward = false;
                screen = 12;
            }
        } else {
            if (action == LEFT || keyCode == KEY_NUM4 || action == UP || keyCode == KEY_NUM2) {
                this.slideStep = 0;
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = mainMenu.length - 1;
                }
            } else if (action == RIGHT || keyCode == KEY_NUM6 || action == DOWN || keyCode == KEY_NUM8) {
                this.slideStep = 0;
                ++menuIndex;
                if (menuIndex > mainMenu.length - 1) {
                    menuIndex = 0;
                }
            } else if (action == FIRE || keyCode == KEY_NUM5 || keyCode == 23 || keyCode == -23 || keyCode == 21 || keyCode == -21) {
                if (menuIndex == 0) {
                    menuIndex = 0;
                    // Starting the game first plays the intro: changeScreen(22) runs from a new
                    // thread.
                    this.stateTimer = 0;
                    this.slideStep = 0;
                    (new Thread() {
                        public final void run() {
                            changeScreen(22);
                        }
                    }).start();
                } else if (menuIndex == 1) {
                    // Settings and screen 14 start titleRise at 1 so their option rows rise in.
                    // Scores, screen 21 and exit start panelRise at 1 so the info block drops in.
                    this.titleRise = 1;
                    this.panelRise = 0;
                    this.panelForward = true;
                    this.slideStep = 0;
                    selectedOption = 0;
                    screen = 13;
                } else if (menuIndex == 2) {
                    this.hasError = false;
                    this.slideStep = 0;
                    this.titleRise = 0;
                    this.panelRise = 1;
                    this.panelForward = true;
                    screen = 50;
                } else if (menuIndex == 3) {
                    this.titleRise = 1;
                    this.panelRise = 0;
                    selectedOption = 0;
                    this.panelForward = true;
                    this.slideStep = 0;
                    screen = 14;
                } else if (menuIndex == 4) {
                    this.slideStep = 0;
                    this.titleRise = 0;
                    this.panelRise = 1;
                    this.panelForward = true;
                    screen = 21;
                } else if (menuIndex == 5) {
                    this.slideStep = 0;
                    this.titleRise = 0;
                    this.panelRise = 1;
                    this.panelForward = true;
                    screen = 20;
                }
            }
        }

        // Any menu key resets the idle count, which wakes the sleeping penguin.
        this.idleTicks = 0;
    }

    public static String[] loadTextLines(String path) {
        // path.getClass() is String.class, so an absolute path is looked up from the root of the
        // application's resources.
        InputStream stream = path.getClass().getResourceAsStream(path);
        int count = 1;
        StringBuffer buffer = new StringBuffer();

        try {
            if (stream != null) {
                int read;

                while ((read = stream.read()) != -1) {
                    if (read != '\r') {
                        buffer.append((char) read);
                    }

                    if (read == '\n') {
                        ++count;
                    }
                }

                stream.close();
            }
        } catch (IOException ex) {
            System.out.println("Error " + ex);
        }

        String[] lines = new String[count];
        int length = buffer.length();
        StringBuffer current = new StringBuffer();
        int lineIndex = 0;

        for (int pos = 0; pos < length; pos++) {
            if (buffer.charAt(pos) == '\n') {
                lines[lineIndex++] = current.toString();
                current = new StringBuffer();
            } else if (pos == length - 1) {
                current.append(buffer.charAt(pos));
                lines[lineIndex++] = current.toString();
                current = new StringBuffer();
            } else if (buffer.charAt(pos) == '\\' && buffer.charAt(pos + 1) == 'u') {
                // Decode a \\uXXXX escape.
                StringBuffer hex = new StringBuffer();
                hex.append(new char[]{buffer.charAt(pos + 2), buffer.charAt(pos + 3), buffer.charAt(pos + 4), buffer.charAt(pos + 5)});
                char decoded = (char) Integer.parseInt(hex.toString(), 16);
                // Together with the loop's own increment this skips the backslash, 'u' and four
                // hex digits.
                pos += 5;
                current.append(decoded);
            } else {
                current.append(buffer.charAt(pos));
            }
        }

        return lines;
    }

    /**
     * Shows message index + 1 at most once per game, and only while tipsEnabled is set. index
     * must be 1 to 9; resetGame makes all nine available again.
     */
    public static void triggerMessage(int index) {
        // triggerMessage(1) shows message 2 and clears unlocked[0]. A repeat call in the same game
        // does nothing until resetGame sets the flags again.
        if (tipsEnabled && unlocked[index - 1]) {
            messageType = index + 1;
            unlocked[index - 1] = false;
        }
    }

    private void resetGame() {
        // Reset various game state variables.
        gameStep = 0;
        menuOpen = false;
        finished = false;
        // Each game gets a new ParticleSystem, which the particle thread below updates and
        // drawGame draws.
        particles = new ParticleSystem();
        messageType = 0;
        progress = 0;
        score = 0;
        effectTimer = 0;
        difficultyBonus = 0;
        hitType = 0;
        bonusType = 0;
        powerUp = 0;
        indicatorTimer = 0;
        wobble = 0;
        gustTimer = 0;
        gustType = 0;
        hitTimer = 4;
        // Reset unlocked array.
        for (int i = 0; i < 9; i++) {
            unlocked[i] = true;
        }
        baseDelay = 17;
        energy = 15;
        levelIndex = 0;
        comboCount = 0;
        // Show the first message when messages are enabled.
        if (tipsEnabled) {
            // The opening tip is shown as messageType 1 whenever tips are on.
            messageType = 1;
            unlocked[messageType - 1] = true;
        }
        // Set the initial color theme.
        colorTheme = 2;
        // The game always starts the game track, track 1.
        playMusic(1);
        // Start a new thread to periodically update particles.
        new Thread() {
            public final void run() {
                // Each pass waits (10 - colorTheme + difficultyBonus) * 5 ms: 40 ms at theme 2
                // with no bonus, 15 ms at theme 7. The particles therefore speed up as progress
                // raises the theme.
                for (; ; ) {
                    try {
                        // Increase a global tick count.
                        tickCount++;
                        // Sleep based on a delay computed from the color theme and difficulty bonus.
                        GameCanvas.sleep((10 - colorTheme + difficultyBonus) * 5);
                        // Update particles if no menu is open, no message is active, and the game screen is shown.
                        if (!menuOpen && messageType == 0 && screen == 90) {
                            particles.update();
                        }
                        // The thread ends once the game is over or the screen leaves 90, so each
                        // game starts its own.
                        if (finished || screen != 90) {
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }.start();
    }

    /**
     * Lets two more flakes show on their next respawn, then moves every flake down 1 or 2 px at
     * random. It is called every 100 ms from the flake thread and 100 times in a row when the menu
     * loads.
     */
    public final void stepFlakes() {
        this.flakeLimit += 2;
        if (this.flakeLimit > this.flakeCount) {
            this.flakeLimit = this.flakeCount;
        }
        // Update Y-coordinates for even-indexed flakes.
        for (int index = 0; index < this.flakeCount; index += 2) {
            this.flakeY[index] += 1 + Math.abs(random.nextInt() % 2);
        }
        // Update Y-coordinates for odd-indexed flakes.
        for (int index = 1; index < this.flakeCount; index += 2) {
            this.flakeY[index] += 1 + Math.abs(random.nextInt() % 2);
        }
    }

    private void initFlakes() {
        flakeLimit = 0;
        // There are 44 flakes, placed at random over the 176×208 screen and all hidden until their
        // first respawn. Each gets an opaque grey from 200 to 254 per channel: shade 220 gives
        // 0xFFDCDCDC.
        flakeCount = 44;
        flakeX = new int[flakeCount];
        flakeY = new int[flakeCount];
        flakeColor = new int[flakeCount];
        flakeVisible = new boolean[flakeCount];
        // Initialize the properties of each flake.
        for (int index = 0; index < flakeCount; ++index) {
            flakeX[index] = Math.abs(random.nextInt() % 176);
            flakeY[index] = Math.abs(random.nextInt() % 208);
            int shade = 200 + Math.abs(random.nextInt() % 55);
            flakeColor[index] = -16777216 | shade << 16 | shade << 8 | shade;
            flakeVisible[index] = false;
        }
    }

    /**
     * Returns null instead of throwing when the image cannot be created.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Waits the given number of milliseconds and ignores an interrupt.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears every screen image except fadeDark, loadingBar and the two fonts, then asks for a
     * collection. Each screen's loader reloads what it draws.
     */
    private static void releaseImages() {
        rope = null;
        penguin = null;
        snowTile = null;
        zzz = null;
        igloo = null;
        pickups = null;
        shine = null;
        indicator = null;
        ice = null;
        nut = null;
        introBack = null;
        volumeBar = null;
        title = null;
        snow = null;
        scroll = null;
        penguinScroll = null;
        onOff = null;
        bigBlock = null;
        smallBlock = null;
        bigPenguin = null;
        femaleWhale = null;
        button = null;
        animal = null;
        cloud = null;
        speak = null;
        numbers = null;
        loseImage = null;
        grow = null;
        pang = null;
        water = null;
        sun = null;
        soul = null;
        bag = null;
        balloon = null;
        emoticons = null;
        barTop = null;
        life = null;
        bubble = null;
        combo = null;
        heart = null;
        sea = null;
        iceberg = null;
        icebergLower = null;
        whale = null;
        whaleTail = null;
        System.gc();
    }

    /**
     * Resumes after the app was hidden: track 1 in the game, track 0 elsewhere. The pause menu
     * that hideNotify opened stays open until the player closes it.
     */
    public final void showNotify() {
        hidden = false;
        repaint();
        if (screen == 90) {
            stopSounds();
            playMusic(1);
        } else {
            stopSounds();
            playMusic(0);
        }
    }

    /**
     * Opens the pause menu and sets hidden so the timer task stops updating, then stops the sound.
     */
    public final void hideNotify() {
        menuOpen = true;
        hidden = true;
        repaint();
        stopSounds();
    }

    public static void stopSounds() {
        soundPlayer.stopTrack(0);
        soundPlayer.stopTrack(1);
    }

    /**
     * Track 0 is played on the menus and track 1 in the game. At volume 0 this only stops the
     * sound.
     */
    private static void playMusic(int track) {
        if (volume != 0) {
            stopSounds();
            if (track == 0) {
                soundPlayer.playTrack(0, volume, 1000);
            } else if (track == 1) {
                soundPlayer.playTrack(1, volume, 1000);
            }
        } else {
            stopSounds();
        }

    }

    private static final void initSound() {
        try {
            soundPlayer = new SoundManager();
        } catch (Exception ex) {
        }
    }

    /**
     * Adds up the charWidth of each character. In font 2, "Hi" is 8 + 6 = 14 px.
     */
    private static int textWidth(String text, int font) {
        int width = 0;
        int length = text.length();

        for (int index = 0; index < length; ++index) {
            width += charWidth(text.charAt(index), font);
        }

        return width;
    }

    // Draws text, showing only the glyphs that fit within lineWidth around x for the given alignment.
    public static void drawTextLine(Graphics g, String text, int x, int y, int font, int alignment, int lineWidth) {
        // The visible window is the absolute lineWidth less 3 px once it exceeds 3.
        int pixelCount = lineWidth;
        if (lineWidth < 0) {
            pixelCount = -pixelCount;
        }

        if (pixelCount > 3) {
            pixelCount -= 3;
        }

        if (alignment == 2) {
            --x;
        }

        int anchorX = x;
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int glyph = 0;
        int advance = 0;
        int length = text.length();
        int endX = x;

        for (int index = 0; index < length; ++index) {
            endX += charWidth(text.charAt(index), font);
        }

        // Alignments 1, 3 and 4 centre the text on x. Any value other than 0 ends it at x.
        if (alignment == 1 || alignment == 3 || alignment == 4) {
            x = x - (endX - x) / 2;
        } else if (alignment != 0) {
            x = x - (endX - x);
        }

        for (int index = 0; index < text.length(); ++index) {
            glyph = charIndex(text.charAt(index));
            advance = charWidth(text.charAt(index), font);
            if (font == 2) {
                g.setClip(x, y, 10, 8);
            } else {
                g.setClip(x, y, 13, 13);
            }

            int row = glyph / 10;
            // A glyph is drawn only inside the window. Alignment 1 uses half the window on each
            // side of the anchor, 0 and 4 extend it right of the anchor, and 2 and 3 left. A
            // centred 60-px text at 88 in alignment 4 with lineWidth 0 draws only glyphs ending
            // before x 88; with lineWidth 33 it draws those ending before 118.
            if (x > anchorX - pixelCount / 2 && x + advance < anchorX + pixelCount / 2 && alignment == 1
                    || x + advance < anchorX + pixelCount && alignment == 0
                    || x > anchorX - pixelCount && alignment == 2
                    || x + advance < anchorX + pixelCount && alignment == 4
                    || x > anchorX - pixelCount && alignment == 3) {
                if (font == 2) {
                    // Glyph g sits at column g % 10 and row g / 10. For font 2, glyph 26 ('1') is
                    // drawn with the image moved 60 px left and 16 px up.
                    g.drawImage(smallFont, x - (glyph - 10 * row) * 10, y - 8 * row, 20);
                } else {
                    g.drawImage(largeFont, x - (glyph - 10 * row) * 13, y - 13 * row, 20);
                }
            }

            x += advance;
        }

        // The clip is restored to the saved width and height from origin 0,0, which is the full
        // screen when called from paint.
        g.setClip(0, 0, clipWidth, clipHeight);
    }

    /**
     * Draws text from the bitmap fonts. font 2 uses smallFont with 10x8 cells, and any other
     * value uses largeFont with 13x13 cells. alignment 0 starts the text at x, 1 centres it on x,
     * and any other value ends it at x.
     */
    private static void drawText(Graphics g, String text, int x, int y, int font, int alignment) {
        if (alignment == 2) {
            --x;
        }
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int startX = x;
        int glyph = 0;
        int advance = 0;
        int length = text.length();

        for (int index = 0; index < length; ++index) {
            x += charWidth(text.charAt(index), font);
        }

        if (alignment == 0) {
            x = startX;
        } else if (alignment == 1) {
            // Example: a 30-px text centred on x 88 starts at 73. Each glyph is clipped to its
            // cell so its neighbours in the sheet do not show.
            x = startX - (x - startX) / 2;
        } else {
            x = startX - (x - startX);
        }

        for (int index = 0; index < text.length(); ++index) {
            glyph = charIndex(text.charAt(index));
            advance = charWidth(text.charAt(index), font);
            if (font == 2) {
                g.setClip(x, y, 10, 8);
            } else {
                g.setClip(x, y, 13, 13);
            }

            int row = glyph / 10;
            if (font == 2) {
                g.drawImage(smallFont, x - (glyph - 10 * row) * 10, y - 8 * row, 20);
            } else {
                g.drawImage(largeFont, x - (glyph - 10 * row) * 13, y - 13 * row, 20);
            }

            x += advance;
        }

        g.setClip(0, 0, clipWidth, clipHeight);
    }

    // Width table: "$n" sets the width for the characters that follow it.
    private static int charWidth(char ch, int font) {
        // Each "$n" sets the width for the characters after it, and a letter after '$' counts from
        // 10 ('a') upward. A character not in the table gets the width in force at the table's
        // end: 8 for font 2, 9 for font 3, and 0 for other fonts, whose table is empty. For
        // example, 'I' in font 3 is 5.
        String table = "";
        if (font == 2) {
            table = "$4! :\'.$5,$6Ii[]$7Ff-$9MmWw4&$a" + "*#" + "$8";
        } else if (font == 3) {
            table = "$5Ii:/!.$61-,\'$7Jj[]?$8CcDdEeFfLlSsTt2357*#$aHhKkMmOoQqXxYy0&$bAa@$9";
        }

        int width = 0;

        for (int index = 0; index < table.length(); ++index) {
            if (table.charAt(index) == '$') {
                ++index;
                if (table.charAt(index) >= '1' && table.charAt(index) <= '9') {
                    width = table.charAt(index) - '1' + 1;
                } else {
                    width = table.charAt(index) - 'a' + 10;
                }
            } else if (ch == table.charAt(index)) {
                return width;
            }
        }

        return width;
    }

    private static int charIndex(char ch) {
        // Letters ignore case and map to 0 to 25, and '1' to '9' map to 26 to 34. Symbols map to
        // 35 plus their position in the list, so '0' is 35 and ':' is 36.
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        } else if (ch >= '1' && ch <= '9') {
            return ch - '1' + 26;
        } else {
            String symbols = "0:-()./&\'@!,?*#";

            int index;
            for (index = 35; index < 50; ++index) {
                if (ch == symbols.charAt(index - 35)) {
                    break;
                }

                // A double quote uses glyph 43, the same as the apostrophe. Any character not
                // listed, a space included, ends the loop at 50.
                if (ch == '\"') {
                    index = 43;
                    break;
                }
            }

            return index;
        }
    }


}
