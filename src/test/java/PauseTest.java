/*
 * Plays an arcade level and pauses it three ways: SOFT2 and SOFT1 from the game, and pauseApp
 * through the emulator's MIDlet access. A snapshot of all 56 cell kinds, taken before the first
 * pause, is compared after each resume. The restart and quit questions are each answered first
 * with SOFT2 and then with FIRE, and the state is checked after every answer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause and resume keep the board and its timers; restart and quit ask first. */
public class PauseTest {

    /**
     * Reads the kind of each of the 56 cells in index order, so two snapshots are equal under
     * assertArrayEquals only if every cell kept its kind.
     */
    private static int[] kinds() {
        int[] kinds = new int[56];
        for (int index = 0; index < 56; index++) {
            kinds[index] = GameHarness.cellInt(index, "kind");
        }
        return kinds;
    }

    /**
     * Sends the answer key once, as soon as the confirm dialog is up; the caller waits for
     * whatever that answer leads to.
     */
    private static void pauseAndAnswer(int action, int answer) {
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
        GameHarness.choose(action);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.press(answer);
    }

    @Test
    public void pauseResumeRestartQuit() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.startArcade(1);
        GameHarness.closeMessagesUntil(5);
        // Waiting until lastShown is 2 gives a fixed point to take the snapshot from; the same
        // value is checked again after resuming.
        GameHarness.waitFor("two preview pieces", () -> GameHarness.integer("lastShown") == 2);
        int[] board = kinds();
        int clock = GameHarness.integer("gameTime");

        // F2 pauses; time stands still under the menu; F2 on it resumes the same board and clock
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
        assertEquals(GameHarness.string(46), GameHarness.string(GameHarness.integer("menuTitleId")));
        // Three seconds under the menu with gameTime gaining less than 500 shows the clock is
        // stopped; the margin covers the time spent reaching and leaving the menu.
        Thread.sleep(3000);
        assertTrue(GameHarness.integer("gameTime") - clock < 500);
        GameHarness.pressUntil("the game again", GameHarness.SOFT2, () -> GameHarness.bool("inGame"));
        assertArrayEquals(board, kinds());
        assertEquals(2, GameHarness.integer("lastShown"));

        // F1 ("Menu") pauses too, and so does hiding the MIDlet; Resume goes back
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT1, () -> GameHarness.menu() == 2);
        GameHarness.choose(11);
        GameHarness.waitFor("the game again", () -> GameHarness.bool("inGame"));
        // pauseApp and startApp are called directly, as the emulator would call them when hiding
        // and showing the MIDlet; the game must come back in the pause menu, not in play.
        MIDletBridge.getMIDletAccess().pauseApp();
        GameHarness.waitFor("the pause menu", () -> GameHarness.menu() == 2 && !GameHarness.bool("inGame"));
        MIDletBridge.getMIDletAccess().startApp();
        GameHarness.choose(11);
        GameHarness.waitFor("the game again", () -> GameHarness.bool("inGame"));
        assertArrayEquals(board, kinds());

        // Restart level: No keeps the game paused; Yes replays the level from its start
        GameHarness.turnPair();
        GameHarness.waitFor("a match", () -> GameHarness.integer("pairsLeft") == 3);
        pauseAndAnswer(37, GameHarness.SOFT2);
        GameHarness.waitFor("the question gone", () -> !GameHarness.bool("confirmDialogOpen"));
        assertFalse(GameHarness.bool("inGame"));
        assertEquals(2, GameHarness.menu());
        GameHarness.choose(37);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.pressUntil("the level again", GameHarness.FIRE, () -> GameHarness.integer("gamePhase") == 4);
        assertEquals(4, GameHarness.integer("pairsLeft"));
        assertEquals(0, GameHarness.integer("runningScore"));
        GameHarness.closeMessagesUntil(5);

        // Quit game: No keeps it; Yes goes back to the arcade list and deletes the quick save
        assertNotNull(GameHarness.record("quicksave"));
        pauseAndAnswer(12, GameHarness.SOFT2);
        GameHarness.waitFor("the question gone", () -> !GameHarness.bool("confirmDialogOpen"));
        assertEquals(2, GameHarness.menu());
        GameHarness.choose(12);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        GameHarness.pressUntil("the arcade list", GameHarness.FIRE, () -> !GameHarness.bool("inGame")
                && GameHarness.menu() == 17);
        assertNull(GameHarness.record("quicksave"));
    }
}
