/*
 * Drives the story sequence through the Phone test helper, which opens the menu, starts the story,
 * presses keys and reads or sets fields of the running game, checking progress by the canvas's
 * stateTimer and storyStep and the midlet's screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    /**
     * Reads the canvas stateTimer as a boxed Integer so it can be compared against each key's
     * expected time window.
     */
    private static int tick(Phone phone) {
        return (Integer) phone.canvas("stateTimer");
    }

    @Test
    public void skipKeysStepThroughTheLinesAndTheDialogsWaitForAKey() {
        Phone phone = Phone.toMenu(Phone.LS);
        phone.story();
        phone.press(Phone.LS);
        // Each skip key jumps the timer into the next window, here from below 41 into 41..70.
        assertTrue(tick(phone) >= 41 && tick(phone) < 71);
        phone.press(Phone.FIRE);
        assertTrue(tick(phone) >= 71 && tick(phone) < 131);
        phone.press('5');
        assertTrue(tick(phone) >= 131 && tick(phone) < 161);

        // Setting stateTimer just short of 340 reaches the first dialog without playing the whole
        // story.
        phone.set(phone.field(phone.midlet, "gameScreen"), "stateTimer", 335);
        phone.waitFor(() -> phone.canvas("storyStep").equals(1), 3000);
        Phone.sleep(300);
        // After the sleep the timer is still 340 while storyStep is 1, so the dialog holds until a
        // key is pressed.
        assertEquals(340, tick(phone));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.canvas("storyStep"));
        assertTrue(tick(phone) < 391);
        phone.waitFor(() -> phone.canvas("storyStep").equals(2), 6000);
        phone.press(Phone.RS);
        assertEquals(22, phone.get("screen"));

        // Jumping to 1165 lets the story finish by itself, passing screen 31 before 90.
        phone.set(phone.field(phone.midlet, "gameScreen"), "stateTimer", 1165);
        phone.waitFor(() -> phone.get("screen").equals(31), 3000);
        phone.waitFor(() -> phone.get("screen").equals(90), 10000);
    }

    @Test
    public void rightSoftKeySkipsTheStoryToTheGame() {
        Phone phone = Phone.toMenu(Phone.LS);
        phone.story();
        phone.press(Phone.RS);
        // The right soft key goes straight to screen 31, the same screen the finished story
        // reaches.
        assertEquals(31, phone.get("screen"));
        phone.waitFor(() -> phone.get("screen").equals(90), 10000);
    }
}
