/*
 * Checks which SoundManager track plays: track 0 on the menus, with the track 1 player already
 * created, and only track 1 once a game starts.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MusicTest {

    @Test
    public void menuMusicOnTheMenusAndBackgroundMusicInPlay() {
        Phone phone = Phone.toMenu(Phone.LS);
        assertNotNull(((Object[]) phone.field(phone.get("soundPlayer"), "players"))[1]);
        phone.waitFor(() -> phone.playing(0), 3000);
        assertFalse(phone.playing(1));
        phone.play();
        phone.waitFor(() -> phone.playing(1), 3000);
        assertFalse(phone.playing(0));
    }
}
