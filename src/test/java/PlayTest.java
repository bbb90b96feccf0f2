/*
 * Plays real games in the emulator: swiping a penguin in the hit zone, the pause menu rows, hiding
 * and showing the canvas, and power-up expiry with theme changes. The playing helper skips the
 * story, clears the first tip with DOWN and turns tips off. After that the game threads run
 * freely, and the tests poll GameCanvas statics with timeouts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PlayTest {

    private static Phone playing() {
        Phone phone = Phone.toMenu(Phone.LS);
        phone.play();
        // Message type 1 is the first tip of a game, and DOWN must clear it to 0.
        assertEquals(1, phone.get("messageType"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.get("messageType"));
        // No further tips, so a golden penguin's message can't stop the game's clock.
        phone.set("tipsEnabled", false);
        return phone;
    }

    @Test
    public void penguinsSlideDownAndFireSwipesOneInTheZone() {
        Phone phone = playing();
        Object[] target = new Object[1];
        // Waits for a penguin in state 0 with posY from 118 to 127. FIRE must then change its
        // state within 2 s and add at least 5 points, the smallest hit award RulesTest shows.
        phone.waitFor(() -> {
            for (Object penguin : phone.penguins().toArray()) {
                int y = (Integer) phone.field(penguin, "posY");
                if (y >= 118 && y <= 127 && phone.field(penguin, "state").equals(0)) {
                    target[0] = penguin;
                    return true;
                }
            }
            return false;
        }, 15000);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> !phone.field(target[0], "state").equals(0), 2000);
        assertTrue((Integer) phone.get("score") >= 5);
    }

    @Test
    public void pauseMenuRowsAct() {
        Phone phone = playing();
        // LS opens the pause menu and FIRE on row 0 closes it. UP wraps to row 4, where FIRE
        // raises volume from 50 to 75, and track 1 must play.
        phone.press(Phone.LS);
        assertTrue((Boolean) phone.get("menuOpen"));
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("menuOpen"));
        phone.press(Phone.LS);
        phone.press(Phone.UP);
        assertEquals(4, phone.get("menuIndex"));
        phone.press(Phone.FIRE);
        assertEquals(75, phone.get("volume"));
        phone.waitFor(() -> phone.playing(1), 3000);
        // Row 3 turns vibration off and RS closes the menu. The row is kept while the menu is
        // closed, so from row 3 three DOWNs wrap over five rows to row 1, which quits to screen 12
        // with menu music. After a new game, row 2 exits to screen 20.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("vibrateOn"));
        phone.press(Phone.RS);
        assertFalse((Boolean) phone.get("menuOpen"));
        phone.press(Phone.LS);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.get("menuIndex"));
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.get("screen").equals(12), 10000);
        phone.waitFor(() -> phone.playing(0), 3000);
        phone.play();
        phone.press(Phone.LS);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(20, phone.get("screen"));
    }

    @Test
    public void leavingTheCanvasPausesAndComingBackPlaysTheGameMusic() {
        Phone phone = playing();
        phone.waitFor(() -> phone.playing(1), 3000);
        Display display = Display.getDisplay(phone.midlet);
        // Showing another Form must set hidden, open the pause menu and stop track 1. Showing the
        // canvas again must resume track 1 without the menu music.
        display.setCurrent(new Form("other"));
        phone.waitFor(() -> (Boolean) phone.get("hidden"), 3000);
        assertTrue((Boolean) phone.get("menuOpen"));
        phone.waitFor(() -> !phone.playing(1), 3000);
        display.setCurrent((javax.microedition.lcdui.Displayable) phone.field(phone.midlet, "gameScreen"));
        phone.waitFor(() -> phone.playing(1), 3000);
        assertFalse((Boolean) phone.get("hidden"));
        assertFalse(phone.playing(0));
    }

    @Test
    public void powerUpsExpireAndThemesFollowProgress() {
        Phone phone = playing();
        // Sets power-up 2 with difficultyBonus 1 and three timer ticks left; once it runs out,
        // both must return to 0. Progress 50 must then bring colorTheme 4 while penguins keep
        // coming.
        phone.set("difficultyBonus", 1);
        phone.set("powerUp", 2);
        phone.set("effectTimer", 3);
        phone.set(phone.field(phone.midlet, "gameScreen"), "progress", 50);
        phone.waitFor(() -> phone.get("powerUp").equals(0), 2000);
        assertEquals(0, phone.get("difficultyBonus"));
        phone.waitFor(() -> phone.get("colorTheme").equals(4), 3000);
        assertNotEquals(0, phone.penguins().size());
    }
}
