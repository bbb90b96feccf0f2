/*
 * Runs score submission and friend invitations against a ScoreServer on port 8765, which is
 * started before each test and stopped after it. Submissions go through main menu entry 2.
 * Invitations go through the invite form, whose commands are fired straight at the display. The
 * results are read back by reflection from the gameData fields, a newly loaded ScoreStore and the
 * canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The online jobs against the score server stand-in, on the port that the JAD names. */
public class OnlineTest {
    private ScoreServer server;

    @Before
    public void startServer() throws IOException {
        server = new ScoreServer(8765);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String[][] board(Phone phone) {
        return (String[][]) phone.field(phone.get("gameData"), "leaderboard");
    }

    private static void submit(Phone phone, int lastScore) {
        ((int[]) phone.field(phone.get("gameData"), "scores"))[1] = lastScore;
        phone.open(2);
        phone.press(Phone.LS);
        assertEquals(45, phone.get("screen"));
        phone.waitFor(() -> phone.get("screen").equals(50), 5000);
    }

    private static void invite(Phone phone, String name, String message) {
        ((TextField) phone.field(phone.midlet, "nameField")).setString(name);
        ((TextField) phone.field(phone.midlet, "messageField")).setString(message);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
            (Command) phone.field(phone.midlet, "inviteCommand"), (Displayable) phone.current());
    }

    @Test
    public void submissionStoresTheServersFiveBestAndShowsItsRank() {
        // Seeds six scores, more than the five rows a reply carries; each entry is a name, a score
        // and a count of 5, in the same order as a score request body.
        for (int score : new int[] {500, 300, 100, 50, 20, 10}) {
            server.score(new String[] {"p" + score, "" + score, "5"});
        }
        Phone phone = Phone.toMenu(Phone.LS);
        submit(phone, 250);
        assertEquals("3", phone.field(phone.get("gameData"), "rank"));
        // With 250 submitted, the rank is 3, between 300 and 100. Row 1 holds the player's score
        // and then the name, which is the JAD email property. Rows 2 to 6 hold the top five as
        // name and score, and they must match in both the in-memory table and a freshly loaded
        // ScoreStore.
        String[][] expected = {{"250", "player@localhost"}, {"p500", "500"}, {"p300", "300"},
            {"player@localhost", "250"}, {"p100", "100"}, {"p50", "50"}};
        String[][] stored = (String[][]) phone.field(phone.newInstance("ScoreStore"), "leaderboard");
        for (int row = 2; row < 7; row++) {
            assertArrayEquals(expected[row - 1], board(phone)[row]);
            assertArrayEquals(expected[row - 1], stored[row]);
        }
        assertEquals("player@localhost", stored[1][1]);
    }

    @Test
    public void anUnreachableServerKeepsTheTableAndRankAndFailsTheInvitation() {
        // With the server stopped before start, a failed submit must leave the very same
        // leaderboard array in place, keep the rank at "-" and set the canvas error flag.
        server.stop();
        Phone phone = Phone.toMenu(Phone.LS);
        String[][] before = board(phone);
        submit(phone, 250);
        assertSame(before, board(phone));
        assertEquals("-", phone.field(phone.get("gameData"), "rank"));
        assertTrue((Boolean) phone.canvas("hasError"));

        // RS leaves the result screen, and entry 4 with FIRE opens the invite form. The failed
        // invitation must reach screen 44 and show textTable entry 158 as its message.
        phone.press(Phone.RS);
        phone.open(4);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.current() == phone.field(phone.midlet, "inviteForm"), 3000);
        invite(phone, "Ann", "Come and play");
        phone.waitFor(() -> phone.get("screen").equals(44), 5000);
        assertEquals(((String[]) phone.get("textTable"))[158], phone.canvas("errorMessage"));
    }

    @Test
    public void anInvitationShowsTheServersReplyABlankNameKeepsTheFormAndCancelLeavesIt() {
        Phone phone = Phone.toMenu(Phone.LS);
        phone.open(4);
        phone.press(Phone.LS);
        Object form = phone.field(phone.midlet, "inviteForm");
        phone.waitFor(() -> phone.current() == form, 3000);
        // A name made only of spaces keeps the form current after 300 ms. cancelCommand then
        // returns to the canvas on screen 21, and LS reopens the same form.
        invite(phone, "  ", "Come and play");
        Phone.sleep(300);
        assertSame(form, phone.current());
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
            (Command) phone.field(phone.midlet, "cancelCommand"), (Displayable) form);
        phone.waitFor(() -> phone.current() == phone.field(phone.midlet, "gameScreen"), 3000);
        assertEquals(21, phone.get("screen"));
        phone.press(Phone.LS);
        phone.waitFor(() -> phone.current() == form, 3000);

        // A valid invitation shows screen 46 right after the command and screen 44 once the reply
        // is in. The reply text shows with no error set, and FIRE then goes to screen 12 with
        // panelForward cleared.
        invite(phone, "Ann", "Come and play");
        assertEquals(46, phone.get("screen"));
        phone.waitFor(() -> phone.get("screen").equals(44), 5000);
        phone.waitFor(() -> phone.current() == phone.field(phone.midlet, "gameScreen"), 3000);
        assertEquals("Invitation sent to Ann.", phone.canvas("errorMessage"));
        assertFalse((Boolean) phone.canvas("hasError"));
        phone.press(Phone.FIRE);
        assertEquals(12, phone.get("screen"));
        assertFalse((Boolean) phone.canvas("panelForward"));

        phone.open(4);
        phone.press(Phone.LS);
        phone.waitFor(() -> phone.current() == form, 3000);
        // A message made only of spaces ends on screen 44 with this error text and hasError set.
        invite(phone, "Ann", " ");
        phone.waitFor(() -> phone.get("screen").equals(44), 5000);
        assertEquals("Write a message for your friend first.", phone.canvas("errorMessage"));
        assertTrue((Boolean) phone.canvas("hasError"));
    }
}
