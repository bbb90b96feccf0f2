/*
 * Loses a game on the file record store, then restarts the MIDlet and reads the saved values back
 * from a new store load. The score is 100 plus nanoTime % 900, so it varies between runs. Score,
 * bestLevel and energy are written straight into the statics after tips are turned off, so that
 * the game ends on its own without any message stopping play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoresTest {

    @Test
    public void aLostGameIsSavedShowsTheScoresAndSurvivesARestart() {
        int score = 100 + (int) (System.nanoTime() % 900);
        Phone phone = Phone.toMenu(Phone.LS, "file");
        phone.play();
        phone.press(Phone.DOWN);
        phone.set("tipsEnabled", false);
        phone.set("score", score);
        phone.set(phone.get("gameData"), "bestLevel", 7);
        // With energy at 1, the next miss ends the game, and the saved scores[1] must equal the
        // score that was set.
        phone.set("energy", 1);
        phone.waitFor(() -> (Boolean) phone.get("finished"), 15000);
        int[] saved = (int[]) phone.field(phone.get("gameData"), "scores");
        assertEquals(score, saved[1]);
        phone.waitFor(() -> phone.get("screen").equals(50), 6000);
        phone.waitFor(() -> phone.playing(0), 3000);
        // With no server running, the rank stays "-", and RS goes from the result screen to screen
        // 12.
        assertEquals("-", phone.field(phone.get("gameData"), "rank"));
        phone.press(Phone.RS);
        assertEquals(12, phone.get("screen"));

        Phone restarted = Phone.toMenu(Phone.LS, "file");
        Object profile = restarted.get("gameData");
        int[] scores = (int[]) restarted.field(profile, "scores");
        // After the restart, scores[1] is the last score and scores[0] is at least that. bestLevel
        // is at least 7, and leaderboard[1][0] holds the last score as text.
        assertEquals(score, scores[1]);
        assertTrue(scores[0] >= score);
        assertTrue((Integer) restarted.field(profile, "bestLevel") >= 7);
        assertEquals(String.valueOf(score), ((String[][]) restarted.field(profile, "leaderboard"))[1][0]);
    }
}
