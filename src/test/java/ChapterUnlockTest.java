/*
 * Checks that clearing chapter 1's eight levels unlocks chapter 2 and an arcade mode. Three
 * entries of the game's short table are read on the arcade list, each level is then played and
 * left through the harness, the carousel is waited on until it settles on chapter 2, and the same
 * entries are read again: the first turns from 1 to 0, and Time Attack can then be started.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The 8 levels of chapter 1 open chapter 2, and with it the arcade mode Time Attack. */
public class ChapterUnlockTest {

    @Test
    public void chapterOneOpensChapterTwoAndTimeAttack() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.choose(1);
        GameHarness.waitFor("the arcade list", () -> GameHarness.menu() == 17);
        // The game's own array is kept, not copied, so the reads at the end see its changes
        // without fetching it again.
        short[] table = (short[]) GameHarness.get("shortTable");
        assertEquals(1, table[1886]);
        assertEquals(1, table[1890]);
        assertEquals(1, table[1894]);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);

        GameHarness.toLevelGrid();
        for (int level = 0; level < 8; level++) {
            // An effectively final copy for the lambda; after each win the grid is expected to
            // have moved its selection to the next level.
            int button = level;
            GameHarness.waitFor("the level grid", () -> GameHarness.menu() == 20 && GameHarness.integer("selectedLevel") == button);
            GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
            // Levels cycle through the game modes 1..4: level 0 gives mode 1, level 5 gives 5 % 4
            // + 1 = 2.
            assertEquals(1 + level % 4, GameHarness.integer("gameMode"));
            GameHarness.closeMessagesUntil(5);
            GameHarness.winLevel();
            GameHarness.closeGame();
        }
        // the grid goes back to the chapters, which turn to chapter 2 and unlock it
        GameHarness.waitFor("chapter 2", 60000, () -> GameHarness.menu() == 20 && GameHarness.integer("selectedChapter") == 1
                && !GameHarness.bool("chapterUnlockPending"));
        assertEquals(1, GameHarness.record("savegame")[0]);
        // Every message the unlock queued is closed before the grid is left.
        while ((Integer) GameHarness.call("findPendingMessage") != -1) {
            GameHarness.press(GameHarness.FIRE);
        }
        GameHarness.pressUntil("the chapters", GameHarness.SOFT2, () -> GameHarness.menu() == 19);

        // select pressed with the arrow, while the carousel still turns: chapter 2's grid keeps its own locks
        GameHarness.waitFor("the carousel at rest", () -> GameHarness.integer("animPhase") == 2
                && GameHarness.integer("animState") == 2);
        // Raw display events instead of press(), which releases each key before sending the next:
        // here LEFT is still held when FIRE arrives, and both are released only once the grid is
        // open.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(GameHarness.LEFT);
        display.keyPressed(GameHarness.FIRE);
        GameHarness.waitFor("the level grid", () -> GameHarness.menu() == 20);
        display.keyReleased(GameHarness.LEFT);
        display.keyReleased(GameHarness.FIRE);
        assertEquals(1, GameHarness.integer("selectedChapter"));
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(0, GameHarness.integer("selectedLevel"));
        GameHarness.pressUntil("the chapters", GameHarness.SOFT2, () -> GameHarness.menu() == 19);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);
        GameHarness.choose(1);
        GameHarness.waitFor("the arcade list", () -> GameHarness.menu() == 17);
        assertEquals(0, table[1886]);
        assertEquals(1, table[1890]);
        assertEquals(1, table[1894]);
        // Action 32 is arcade mode 2, as startArcade maps it (30 + mode), which the wait checks
        // through gameMode.
        GameHarness.choose(32);
        GameHarness.waitFor("Time Attack", () -> GameHarness.bool("inGame") && GameHarness.integer("gameMode") == 2);
    }
}
