import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Classic starts at level 1, a won level moves on; Continue resumes the saved level, New game asks first. */
public class ClassicTest {

    /**
     * Pause menu, quit action, then FIRE answers Yes; repeated until the arcade list shows.
     */
    private static void quitGame() {
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
        GameHarness.choose(12);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.pressUntil("the arcade list", GameHarness.FIRE, () -> !GameHarness.bool("inGame") && GameHarness.menu() == 17);
    }

    @Test
    public void levelsContinueAndNewGame() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        // the first time, level 1 starts at once, with its goal
        GameHarness.startArcade(1);
        assertEquals(1, GameHarness.integer("gameLevel"));
        // Level 1 shows message 48 first; it is closed with the rest before play starts.
        GameHarness.closeMessagesUntilItem(48);
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.closeMessagesUntil(4);
        assertEquals(2, GameHarness.integer("gameLevel"));
        assertEquals(1, GameHarness.record("savegame")[9]);
        int score = GameHarness.integer("runningScore");
        // Winning level 1 gives at least 10000 points; Continue later resumes without them.
        assertTrue(score >= 10000);
        quitGame();

        // with a saved level the mode asks: Continue resumes level 2, without the score of the game left
        GameHarness.choose(31);
        GameHarness.waitFor("the Classic menu", () -> GameHarness.menu() == 13);
        // Continue is the row focused when the Classic menu opens.
        assertEquals(25, GameHarness.focusedAction());
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        assertEquals(2, GameHarness.integer("gameLevel"));
        assertEquals(0, GameHarness.integer("runningScore"));
        GameHarness.closeMessagesUntil(5);
        quitGame();

        // also after a restart; New game asks first, then starts level 1 again
        GameHarness.restart();
        GameHarness.toMainMenu();
        GameHarness.choose(1);
        GameHarness.waitFor("the arcade list", () -> GameHarness.menu() == 17);
        GameHarness.choose(31);
        GameHarness.waitFor("the Classic menu", () -> GameHarness.menu() == 13);
        GameHarness.choose(24);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        // SOFT2 answers No: no game starts and the Classic menu stays.
        GameHarness.press(GameHarness.SOFT2);
        assertFalse(GameHarness.bool("inGame"));
        assertEquals(13, GameHarness.menu());
        // A second FIRE on New game asks again; FIRE then answers Yes.
        GameHarness.pressUntil("the question", GameHarness.FIRE, () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        assertEquals(1, GameHarness.integer("gameLevel"));
        assertEquals(0, GameHarness.integer("runningScore"));

        // level 12 won (planted: stands in for levels 1..11) finishes the mode, with its message, then the trophies
        GameHarness.set("gameLevel", 12);
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.closeMessagesUntilItem(26);
        assertEquals(GameHarness.string(138), GameHarness.get("boxText"));
        GameHarness.closeGame();
        // Finishing the mode opens the trophies with trophy 3 selected.
        GameHarness.waitFor("the trophies", () -> GameHarness.menu() == 21 && GameHarness.integer("selectedTrophy") == 3);
    }
}
