import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: a level interrupted by closing the MIDlet starts again from the main menu after a restart. */
public class ResumeTest {

    @Test
    public void interruptedLevelComesBack() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);

        GameHarness.restart();
        GameHarness.waitFor("the sound question", () -> GameHarness.bool("subMenuState3"));
        GameHarness.pressUntil("the splash", GameHarness.SOFT2, () -> GameHarness.bool("splashDone"));
        GameHarness.pressUntil("the level", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        assertTrue(GameHarness.bool("alternateStyle"));
        assertEquals(0, GameHarness.integer("challengeLevel"));
        assertEquals(0, GameHarness.integer("challengeRow"));
        assertEquals(1, GameHarness.integer("menuMode"));
        assertEquals(1, GameHarness.integer("gameLevel"));
    }
}
