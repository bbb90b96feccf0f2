/*
 * Passes the title page with either soft key, and both keys reach screen 11. LS gives volume 50,
 * and RS gives volume 0 with the menu music not playing half a second later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void leftSoftKeyStartsWithMusicAndAKeyShowsTheMainMenu() {
        Phone phone = Phone.toMenu(Phone.LS);
        assertEquals(11, phone.get("screen"));
        assertEquals(50, phone.get("volume"));
    }

    @Test
    public void rightSoftKeyStartsSilent() {
        Phone phone = Phone.toMenu(Phone.RS);
        assertEquals(11, phone.get("screen"));
        assertEquals(0, phone.get("volume"));
        Phone.sleep(500);
        assertFalse(phone.playing(0));
    }
}
