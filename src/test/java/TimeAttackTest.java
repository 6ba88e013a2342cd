import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Time Attack deals 7 face-down pairs against a 60 s timer; all pairs win, also when the time runs out
 * while the last pieces settle; the timer at 0 loses.
 */
public class TimeAttackTest {

    @Test
    public void pairsAgainstTheClock() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.openArcadeModes();
        GameHarness.startArcade(2);
        GameHarness.closeMessagesUntil(5);
        assertEquals(14, GameHarness.filledCells());
        // The 14 dealt pieces fill cells 42 to 55, all in the same face-down state.
        for (int index = 42; index < 56; index++) {
            assertEquals(33, GameHarness.cellInt(index, "state"));
        }
        assertTrue(GameHarness.integer("lastShown") > 55);
        GameHarness.winLevel();
        // This moves the clock base back 61 s, so the 60 s timer runs out while the last pieces
        // settle; the win must still count.
        GameHarness.set("elapsedBase", GameHarness.integer("playClock") - 61000);
        GameHarness.waitFor("the level's end", () -> GameHarness.integer("gamePhase") == 7);
        int secondsLeft = GameHarness.integer("lastShown");
        // 1000 + 2000 + ... + 7000 for the chain of pairs, and 100 a second left
        assertEquals(28000 + 100 * secondsLeft, GameHarness.integer("runningScore"));

        GameHarness.closeMessagesUntil(5);
        assertEquals(2, GameHarness.integer("gameLevel"));
        // The level is lost by letting the timer reach 0, so this waits 70 s, longer than the 60 s
        // timer.
        GameHarness.waitFor("the timer at 0", 70000, () -> GameHarness.integer("gamePhase") == 9);
        assertEquals(0, GameHarness.integer("lastShown"));
        assertEquals(14, GameHarness.filledCells());
    }
}
