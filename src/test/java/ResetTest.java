/*
 * Compares the options menu during a game with the one from the main menu. It then answers Restart
 * adventure and Reset all data, first with SOFT2 and then with FIRE. Checks read the game's live
 * saveData array and its stored records, so each No must leave them as they were and each Yes must
 * clear them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Restart adventure and Reset all data ask first and are hidden during a game. */
public class ResetTest {

    /**
     * Chooses the action, waits for its confirm dialog, then presses the key until the dialog
     * closes, so the asserts that follow see the state after the answer.
     */
    private static void answer(int action, int key) {
        GameHarness.choose(action);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.pressUntil("the answer", key, () -> !GameHarness.bool("confirmDialogOpen"));
    }

    @Test
    public void restartAdventureAndResetAllData() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);
        // during a game the options hold no Restart adventure and Reset all data rows
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
        GameHarness.choose(4);
        GameHarness.waitFor("the options", () -> GameHarness.menu() == 1);
        // endRow is 2 here and 4 from the main menu, which is how the shorter in-game options list
        // shows.
        assertEquals(2, GameHarness.integer("endRow"));
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
        GameHarness.pressUntil("the game", GameHarness.SOFT2, () -> GameHarness.bool("inGame"));
        GameHarness.winLevel();
        GameHarness.closeGame();
        GameHarness.waitFor("the level grid", () -> GameHarness.menu() == 20);
        GameHarness.pressUntil("the chapters", GameHarness.SOFT2, () -> GameHarness.menu() == 19);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);
        // saveData is the game's own array, so writes to it change the progress the game holds;
        // index 1 is 1 once the first level has been won.
        byte[] progress = (byte[]) GameHarness.get("saveData");
        assertEquals(1, progress[1]);
        progress[0] = 1; // stands in for an adventure that reached chapter 2

        GameHarness.choose(4);
        GameHarness.waitFor("the options", () -> GameHarness.menu() == 1);
        assertEquals(4, GameHarness.integer("endRow"));
        answer(30, GameHarness.SOFT2);
        assertEquals(1, progress[0]);
        assertEquals(1, progress[1]);
        answer(30, GameHarness.FIRE);
        assertEquals(0, progress[0]);
        assertEquals(0, progress[1]);
        assertFalse((Boolean) GameHarness.call("isLevelUnlocked", 0, 0));

        // Progress, a 900000 score and a default name are written first so the reset has something
        // to remove; the No answer must keep all three.
        progress[1] = 1;
        GameHarness.call("saveProgress");
        GameHarness.call("addScoreEntry", 0, "ANNA", 900000, 0, 0, null);
        GameHarness.call("writeRecord", "defaultname", new byte[] {0, 4, 'A', 'N', 'N', 'A'});
        answer(7, GameHarness.SOFT2);
        assertEquals(1, GameHarness.record("savegame")[1]);
        assertEquals(4, GameHarness.record("defaultname")[1]);
        GameHarness.call("loadScores", 0);
        assertEquals(900000, ((int[]) GameHarness.get("scoreTableData"))[0]);
        answer(7, GameHarness.FIRE);
        assertEquals(0, GameHarness.record("savegame")[1]);
        assertNull(GameHarness.record("defaultname"));
        GameHarness.call("loadScores", 0);
        assertEquals(500000, ((int[]) GameHarness.get("scoreTableData"))[0]);
    }
}
