/*
 * Checks scoring through Penguin.update on penguins built by reflection. The MIDlet is started
 * once for the class, and before each test the statics are reset to score 0, energy 15, swipeStep
 * 2 and all entries unlocked. Each penguin starts at frame 20 and a chosen posY, so its hit is
 * judged at posY + 3. The tests then read back state, score, energy, combo, level, delay and
 * power-up effects, and a stubbed Random chooses the golden penguin's pick-up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's rules, run through Penguin.update and ParticleSystem at the main menu, where no game
 * thread touches the statics.
 */
public class RulesTest {
    private static Phone phone;

    @BeforeClass
    public static void startAtTheMenu() {
        phone = Phone.toMenu(Phone.LS);
    }

    @Before
    public void freshGame() {
        phone.set("score", 0);
        phone.set("energy", 15);
        phone.set("comboCount", 0);
        phone.set("levelIndex", 0);
        phone.set("powerUp", 0);
        phone.set("bonusType", 0);
        phone.set("messageType", 0);
        phone.set("difficultyBonus", 0);
        phone.set("swipeStep", 2);
        phone.set("tipsEnabled", true);
        java.util.Arrays.fill((boolean[]) phone.get("unlocked"), true);
    }

    /** A penguin sliding on the ice that will be at posY + 3 when its next update checks a hit. */
    private Object penguin(int kind, int posY) {
        Object penguin = phone.newInstance("Penguin");
        phone.set(penguin, "kind", kind);
        phone.set(penguin, "frame", 20);
        phone.set(penguin, "posY", posY);
        return penguin;
    }

    private int update(Object penguin) {
        return (Integer) phone.call(penguin, "update");
    }

    private int score() {
        return (Integer) phone.get("score");
    }

    @Test
    public void hitZonesScoreEarlyGoodAndLateSwipes() {
        // A penguin judged at 118 scores nothing even with swipeStep 2. With swipeStep 0, one
        // judged at 133 stays in state 0 and scores nothing.
        update(penguin(1, 115));
        Object missed = penguin(1, 130);
        phone.set("swipeStep", 0);
        update(missed);
        assertEquals(0, score());
        assertEquals(0, phone.field(missed, "state"));

        phone.set("swipeStep", 2);
        // Early hit, judged at 133: state 1, 5 points, energy 15 to 14, and baseDelay becomes 16.
        Object early = penguin(1, 130);
        update(early);
        assertEquals(1, phone.field(early, "state"));
        assertEquals(5, score());
        assertEquals(14, phone.get("energy"));
        assertEquals(16, phone.get("baseDelay"));

        // Good hit, judged at 136: state 2, 10 points for a total of 15, combo 1, level 1, and
        // energy unchanged.
        Object good = penguin(1, 133);
        update(good);
        assertEquals(2, phone.field(good, "state"));
        assertEquals(15, score());
        assertEquals(14, phone.get("energy"));
        assertEquals(1, phone.get("comboCount"));
        assertEquals(1, phone.get("levelIndex"));
        assertEquals(0, phone.get("bonusType"));

        // Late hit, judged at 151 with energy 10: state 3, 5 points for a total of 20, energy 9,
        // baseDelay 13, and the combo resets to 0.
        phone.set("energy", 10);
        Object late = penguin(1, 148);
        update(late);
        assertEquals(3, phone.field(late, "state"));
        assertEquals(20, score());
        assertEquals(9, phone.get("energy"));
        assertEquals(13, phone.get("baseDelay"));
        assertEquals(0, phone.get("comboCount"));
    }

    @Test
    public void powerUpsMoveTheZoneMakeEveryHitGoodAndDoublePoints() {
        // With power-up 6, a penguin judged at 127 counts as good. With power-up 7, one judged at
        // 151, late in the base test, also counts as good, for a total of 20. With power-up 4, a
        // good hit adds 20 instead of 10, for a total of 40.
        phone.set("powerUp", 6);
        Object raised = penguin(1, 124);
        update(raised);
        assertEquals(2, phone.field(raised, "state"));

        phone.set("powerUp", 7);
        Object late = penguin(1, 148);
        update(late);
        assertEquals(2, phone.field(late, "state"));
        assertEquals(20, score());

        phone.set("powerUp", 4);
        update(penguin(1, 133));
        assertEquals(40, score());
    }

    @Test
    public void comboAboveFiveAddsPointsAndRefillsEnergy() {
        // The combo goes from 8 to 9, and the good hit then gives 13 points, 3 more than a plain
        // good hit; energy refills from 14 to 15.
        phone.set("comboCount", 8);
        phone.set("energy", 14);
        update(penguin(1, 133));
        assertEquals(13, score());
        assertEquals(15, phone.get("energy"));
        assertEquals(9, phone.get("comboCount"));
    }

    @Test
    public void particleSystemDropsFallenAndBaggedPenguins() {
        // ParticleSystem.update drops each penguin whose update returns nonzero. With energy 1,
        // swipeStep 0 and power-up 8, only the penguin at 20 stays. Energy falls to 0, and the
        // swipe still scores 10 with hitType 2.
        Object system = phone.newInstance("ParticleSystem");
        Object fallen = penguin(1, 206);
        Object bagged = penguin(1, 110);
        Object sliding = penguin(1, 20);
        phone.call(system, "add", fallen);
        phone.call(system, "add", bagged);
        phone.call(system, "add", sliding);
        phone.set("energy", 1);
        phone.set("swipeStep", 0);
        phone.set("powerUp", 8);
        phone.call(system, "update");
        java.util.Vector<?> left = (java.util.Vector<?>) phone.field(system, "penguins");
        assertEquals(1, left.size());
        assertTrue(left.contains(sliding));
        assertEquals(0, phone.get("energy"));
        assertEquals(2, phone.get("hitType"));
        assertEquals(10, score());
    }

    @Test
    public void theGoldenPenguinGivesEachPickUpWithItsEffectAndTip() {
        // The expected effectTimer for pick-ups 1 to 8. The stub Random returns type - 1 from
        // nextInt, and the test expects pick-up type, so each type is reached in turn.
        int[] timers = {15, 60, 60, 60, 60, 60, 30, 30};
        for (int type = 1; type <= 8; type++) {
            freshGame();
            phone.set("energy", 10);
            final int value = type - 1;
            phone.set("random", new Random() {
                public int nextInt() {
                    return value;
                }
            });
            // A golden penguin, kind 0, hit as good with energy 10. Type 1 refills energy to 15.
            // Types 2 and 3 give energy 11 and 9, with difficultyBonus 1 and -1. Type 4 doubles
            // the 10 points. With tips on, messageType is type + 2.
            update(penguin(0, 133));
            assertEquals(type, phone.get("powerUp"));
            assertEquals(type, phone.get("bonusType"));
            assertEquals(type + 2, phone.get("messageType"));
            assertEquals(timers[type - 1], phone.get("effectTimer"));
            assertEquals(type == 1 ? 15 : type == 2 ? 11 : type == 3 ? 9 : 10, phone.get("energy"));
            assertEquals(type == 2 ? 1 : type == 3 ? -1 : 0, phone.get("difficultyBonus"));
            assertEquals(type == 4 ? 20 : 10, score());
        }
        freshGame();
        // With tips off, the pick-up still applies but no message is shown.
        phone.set("tipsEnabled", false);
        update(penguin(0, 133));
        assertEquals(0, phone.get("messageType"));
        assertFalse(phone.get("powerUp").equals(0));
    }
}
