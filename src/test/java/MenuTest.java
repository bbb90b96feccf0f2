/*
 * Drives the main menu by key presses and reads GameCanvas statics after each one. The tests cover
 * menu wrap-around, the idle penguin counter, the settings rows, help page scrolling and exit.
 * Each test starts a new MIDlet with Phone.toMenu and the left soft key, so volume begins at 50.
 * Phone.press returns only after the display has handled the key, so each read sees that key's
 * effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void arrowsWrapOverTheSixEntriesAndFireOpensEach() {
        Phone phone = Phone.toMenu(Phone.LS);
        // From index 0, UP wraps to 5, the last of six entries, and RIGHT then wraps forward to 0,
        // so RIGHT steps the same way as DOWN.
        phone.press(Phone.UP);
        assertEquals(5, phone.get("menuIndex"));
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.get("menuIndex"));
        // Entries 1 to 4 are expected to open these screen values in order, and RS must bring each
        // one back to screen 12.
        int[] screens = {13, 50, 14, 21};
        for (int entry = 1; entry <= 4; entry++) {
            phone.open(entry);
            assertEquals(screens[entry - 1], phone.get("screen"));
            phone.press(Phone.RS);
            assertEquals(12, phone.get("screen"));
        }
    }

    @Test
    public void thePenguinSleepsAfterFiftyIdleTicksAndAKeyWakesIt() {
        Phone phone = Phone.toMenu(Phone.LS);
        // Polls for up to 8 s for idleTicks to pass 50 while no key is pressed; any key, here
        // DOWN, must bring it back below 50.
        phone.waitFor(() -> (Integer) phone.canvas("idleTicks") > 50, 8000);
        phone.press(Phone.DOWN);
        assertTrue((Integer) phone.canvas("idleTicks") < 50);
    }

    @Test
    public void settingsRowsChangeVolumeVibrationAndTips() {
        Phone phone = Phone.toMenu(Phone.LS);
        // The settings rows start at 0 and UP wraps to 3, so there are four rows; two DOWNs then
        // go 3 to 0 to 1, the volume row.
        phone.open(1);
        phone.press(Phone.UP);
        assertEquals(3, phone.get("selectedOption"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.get("selectedOption"));
        // Volume starts at 50. RIGHT adds 25 to give 75, two more presses stop at 100, FIRE at 100
        // gives 0 and LEFT leaves it at 0, so volume stays within 0..100.
        phone.press(Phone.RIGHT);
        assertEquals(75, phone.get("volume"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        assertEquals(100, phone.get("volume"));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.get("volume"));
        phone.press(Phone.LEFT);
        assertEquals(0, phone.get("volume"));
        // On row 2, FIRE turns vibration off and RIGHT turns it back on; on row 3, FIRE turns tips
        // off.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("vibrateOn"));
        phone.press(Phone.RIGHT);
        assertTrue((Boolean) phone.get("vibrateOn"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("tipsEnabled"));
        phone.press(Phone.DOWN);
        // LS leaves the settings and returns to screen 12.
        phone.press(Phone.LS);
        assertEquals(12, phone.get("screen"));
    }

    @Test
    public void helpPagesScrollWithinTheirBoundsAndRightSoftKeyReturns() {
        Phone phone = Phone.toMenu(Phone.LS);
        // Entry 3 opens a list of help pages; DOWN and FIRE open the second page, screen 60, at
        // scroll index 0, and UP cannot take it below 0.
        phone.open(3);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(60, phone.get("screen"));
        phone.press(Phone.UP);
        assertEquals(0, phone.get("scrollIndex"));
        // The first DOWN jumps to index 3. The loop then presses lineCount - 7 more times, more
        // than are needed, so the index must stop at that bound; with 20 lines it would stop at
        // 13.
        phone.press(Phone.DOWN);
        assertEquals(3, phone.get("scrollIndex"));
        int last = (Integer) phone.canvas("lineCount") - 7;
        for (int i = 0; i < last; i++) {
            phone.press(Phone.DOWN);
        }
        assertEquals(last, phone.get("scrollIndex"));
        phone.press(Phone.RS);
        assertEquals(14, phone.get("screen"));
        // Each further DOWN and FIRE on the list opens the next page, screens 61 and 62, and RS
        // goes back to the list, screen 14.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(61, phone.get("screen"));
        phone.press(Phone.RS);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(62, phone.get("screen"));
        // On screen 62 three DOWNs stop at 2 and one UP gives 1, so this page moves one line per
        // key and its bound is 2.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(2, phone.get("scrollIndex"));
        phone.press(Phone.UP);
        assertEquals(1, phone.get("scrollIndex"));
        phone.press(Phone.RS);
        assertEquals(14, phone.get("screen"));
    }

    @Test
    public void exitStopsTheMusicAndDestroysTheMidletAfterTwoSeconds() {
        Phone phone = Phone.toMenu(Phone.LS);
        // Track 0, the menu music, must be playing before exit so that the moment it stops can be
        // timed. Entry 5 shows screen 20, and the MIDlet must then stay current for at least 1.9 s
        // after the music stops.
        phone.waitFor(() -> phone.playing(0), 3000);
        phone.open(5);
        assertEquals(20, phone.get("screen"));
        phone.waitFor(() -> !phone.playing(0), 5000);
        long stopped = System.currentTimeMillis();
        phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet, 5000);
        assertTrue(System.currentTimeMillis() - stopped >= 1900);
    }
}
