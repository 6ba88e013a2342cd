/*
 * Wins the first level of arcade mode 1, then restarts the MIDlet once the game is waiting at the
 * next stage. After SOFT2 answers the sound question, a single FIRE must re-enter a game in mode
 * 1, level 2, with the earlier score kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level interrupted by closing the MIDlet starts again, with its score, from the main menu after a restart. */
public class ResumeTest {

    @Test
    public void interruptedLevelComesBack() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.startArcade(1);
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.closeMessagesUntil(4);
        int score = GameHarness.integer("runningScore");
        assertTrue(score > 0);

        GameHarness.restart();
        GameHarness.waitFor("the sound question", () -> GameHarness.bool("confirmDialogOpen"));
        // SOFT2 answers the sound question, and the FIRE that follows is expected to go straight
        // into play without choosing a mode or level.
        GameHarness.pressUntil("the splash", GameHarness.SOFT2, () -> GameHarness.bool("splashDone"));
        GameHarness.pressUntil("the level", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        assertFalse(GameHarness.bool("adventureMode"));
        assertEquals(1, GameHarness.integer("gameMode"));
        assertEquals(2, GameHarness.integer("gameLevel"));
        assertEquals(score, GameHarness.integer("runningScore"));
    }
}
