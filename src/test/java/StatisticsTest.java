/*
 * Walks the game through GameHarness to check that statistics are counted and kept. The private
 * helper opens the statistics page from the main menu and returns its text. The test first reads
 * an all-zero page and backs out to the main menu. It then wins the first two levels, restarts the
 * game and reads the page again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The statistics page counts the time played, the levels won and the pieces turned, kept after a restart. */
public class StatisticsTest {

    /**
     * Must be called on the main menu: choice 2 opens the extras (menu 18), and choice 22 there
     * opens the statistics (menu 5), whose box text is returned.
     */
    private static String statistics() {
        GameHarness.choose(2);
        GameHarness.waitFor("the extras", () -> GameHarness.menu() == 18);
        GameHarness.choose(22);
        GameHarness.waitFor("the statistics", () -> GameHarness.menu() == 5);
        return (String) GameHarness.get("boxText");
    }

    @Test
    public void playIsCounted() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        assertEquals("Time played: 0 s\nLevels won: 0\nPieces turned: 0\nBonus pieces: 0", statistics());
        GameHarness.pressUntil("the extras", GameHarness.SOFT2, () -> GameHarness.menu() == 18);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);

        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);
        // The two-second wait is what lets the time check after the restart expect at least 2
        // seconds.
        Thread.sleep(2000);
        GameHarness.winLevel();
        GameHarness.closeGame();
        // level 2: its own pieces are counted once, not again with level 1's
        GameHarness.waitFor("the level grid", () -> GameHarness.menu() == 20);
        // Pressing RIGHT moves the selection to level index 1, the second level.
        GameHarness.pressUntil("level 2", GameHarness.RIGHT, () -> GameHarness.integer("selectedLevel") == 1);
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.closeGame();

        // Restarting checks that the counts were saved, not just held in memory.
        GameHarness.restart();
        GameHarness.toMainMenu();
        String[] lines = statistics().split("\n");
        // Keeps only the digits of the first line, so "Time played: 3 s" gives 3, which must be at
        // least 2.
        assertTrue(lines[0], Integer.parseInt(lines[0].replaceAll("[^0-9]", "")) >= 2);
        assertEquals("Levels won: 2", lines[1]);
        assertEquals("Pieces turned: 22", lines[2]);
        // The saved array's slot 1 holds the same 22 shown on the pieces line.
        assertEquals(22, ((int[]) GameHarness.get("savedStats"))[1]);
    }
}
