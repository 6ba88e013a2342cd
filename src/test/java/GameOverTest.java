/*
 * Drives a Classic level to a loss twice through GameHarness, which reads fields of the running
 * game and sends key presses. The first loss is answered with FIRE and must bring the level back
 * with its first row clear. The second is answered with SOFT2 and must reach menu 20 with no
 * quick-save record left.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A Classic level lost by waiting asks "Game over! Try again?": Yes replays it, No ends the game. */
public class GameOverTest {

    private static void loseByWaiting() {
        GameHarness.closeMessagesUntil(5);
        // Nothing is pressed while waiting, so only incoming rows can fill the board, which is why
        // the wait is allowed 90 seconds.
        GameHarness.waitFor("the board to overflow", 90000, () -> GameHarness.integer("gamePhase") == 9);
        GameHarness.waitFor("the question", () -> GameHarness.integer("shownMessageId") == 55
                && GameHarness.bool("showOverlay") && !GameHarness.bool("popupOpening"));
        assertFalse((Boolean) GameHarness.call("isFirstRowClear"));
    }

    @Test
    public void yesReplaysNoReturnsToTheLevelGrid() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));

        loseByWaiting();
        GameHarness.pressUntil("the level again", GameHarness.FIRE, () -> GameHarness.integer("gamePhase") == 4);
        assertTrue((Boolean) GameHarness.call("isFirstRowClear"));

        loseByWaiting();
        GameHarness.pressUntil("the level grid", GameHarness.SOFT2, () -> !GameHarness.bool("inGame") && GameHarness.menu() == 20);
        assertNull(GameHarness.record("quicksave"));
    }
}
