import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Puzzle has no row timer; a new row comes after 14 picks; its pairs win the level. */
public class PuzzleTest {

    @Test
    public void rowsComeWithPicks() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.openArcadeModes();
        GameHarness.startArcade(3);
        GameHarness.closeMessagesUntil(5);
        int filled = GameHarness.filledCells();
        // 9 s with no input and no change in the count shows there is no timed row.
        Thread.sleep(9000);
        assertEquals(filled, GameHarness.filledCells());

        // pairs of pieces of two kinds: they turn back, and every pick counts; the 14th brings a row
        int firstKind = 0;
        for (int pick = 1; pick <= 14; pick++) {
            if (pick % 2 == 1) {
                // Wait until the previous wrong pair has turned back.
                GameHarness.waitFor("no piece face up", () -> GameHarness.integer("boxCount") == 0);
                firstKind = GameHarness.turn(0, -1);
            } else {
                int otherKind = 0;
                for (int index = 0; index < 56; index++) {
                    if (GameHarness.cellInt(index, "state") == 33 && GameHarness.cellInt(index, "kind") != firstKind) {
                        otherKind = GameHarness.cellInt(index, "kind");
                    }
                }
                GameHarness.turn(otherKind, -1);
            }
            // The 14th pick resets the counter, so it is checked only before that.
            if (pick < 14) {
                assertEquals(pick, GameHarness.integer("pickCount"));
            }
        }
        GameHarness.waitFor("a new row", () -> GameHarness.filledCells() == filled + 7);
        assertEquals(0, GameHarness.integer("pickCount"));
        GameHarness.waitFor("no piece face up", () -> GameHarness.integer("boxCount") == 0);
        GameHarness.winLevel();
        GameHarness.waitFor("the level's end", () -> GameHarness.integer("gamePhase") == 7);
    }
}
