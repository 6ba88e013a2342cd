/*
 * Plays chapter 1's first level to a win through the harness, then checks the unlock both in the
 * game's state and in the saved record, and again after a MIDlet restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Chapter 1, level 1 played to a win opens level 2, also after a restart. */
public class AdventureTest {

    @Test
    public void winningLevelOneOpensLevelTwo() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        assertEquals(0, GameHarness.integer("selectedLevel"));
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.waitFor("the level grid again", 60000, () -> {
            // While the result messages are up, FIRE closes each one once it has finished opening;
            // the wait ends only when the game is left for the level grid (menu 20).
            if (GameHarness.bool("inGame") && GameHarness.bool("showOverlay") && !GameHarness.bool("popupOpening")) {
                GameHarness.press(GameHarness.FIRE);
            }
            return !GameHarness.bool("inGame") && GameHarness.menu() == 20;
        });
        assertTrue((Boolean) GameHarness.call("isLevelUnlocked", 0, 0));
        assertEquals(1, GameHarness.record("savegame")[1]);

        GameHarness.restart();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        assertTrue((Boolean) GameHarness.call("isLevelUnlocked", 0, 0));
        // The selection moving from 0 to 1 shows that level 2 was still selectable after the
        // restart.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, GameHarness.integer("selectedLevel"));
    }
}
