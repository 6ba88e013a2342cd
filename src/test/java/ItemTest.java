import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The special pieces (planted on a Classic board): a cross piece sets off another one in its lines, a
 * colour piece leaves the level able to end, a bonus piece in the bottom row pays once.
 */
public class ItemTest {

    /**
     * Planted pieces wait in state 101; the press has taken effect once the cell leaves it.
     */
    private static void select(int index) {
        GameHarness.moveCursorTo(index);
        GameHarness.pressUntil("the piece selected", GameHarness.FIRE, () -> GameHarness.cellInt(index, "state") != 101);
    }

    private static void plant(int index, int kind, int state) {
        GameHarness.setCell(index, "kind", kind);
        GameHarness.setCell(index, "state", state);
    }

    /**
     * Cells in states 4, 5 or 103 count as still in motion; all 56 cells (8 rows of 7) are
     * scanned.
     */
    private static boolean settled() {
        for (int index = 0; index < 56; index++) {
            int state = GameHarness.cellInt(index, "state");
            if (state == 4 || state == 5 || state == 103) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void specialPieces() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.startArcade(1);
        GameHarness.closeMessagesUntil(5);

        // a colour piece clears the kind from the board, not from the empty cells, and the level still ends
        int empty = 55;
        // Search back from the last cell for an empty one (state 1).
        while (GameHarness.cellInt(empty, "state") != 1) {
            empty--;
        }
        int piece = GameHarness.faceDown(0, -1);
        int kind = GameHarness.cellInt(piece, "kind");
        // The empty cell is given the same kind as a real piece, so the check covers the rule that
        // empty cells keep their kind.
        GameHarness.setCell(empty, "kind", kind);
        int colour = 55;
        // The colour piece goes on a face-down cell (33) of another kind, so no piece of the
        // target kind is lost.
        while (GameHarness.cellInt(colour, "state") != 33 || GameHarness.cellInt(colour, "kind") == kind) {
            colour--;
        }
        plant(colour, 102, 101);
        select(colour);
        GameHarness.turn(kind, -1);
        GameHarness.winLevel();
        GameHarness.waitFor("the level's end", () -> GameHarness.integer("gamePhase") >= 6);

        // two cross pieces in the bottom row: the first sets off the second, and pairs match afterwards
        GameHarness.closeMessagesUntil(5);
        // A low preview count means no row arrives soon; a new row would shift the bottom-row
        // indexes 49 and 53.
        GameHarness.waitFor("time before the next row", () -> GameHarness.integer("lastShown") < 4);
        plant(49, 103, 101);
        plant(53, 103, 101);
        select(49);
        GameHarness.waitFor("the second cross gone", () -> GameHarness.integer("boxCount") == 0 && settled());
        GameHarness.turnPair();
        GameHarness.waitFor("a match", () -> GameHarness.integer("pairsLeft") == 3);

        // a bonus piece reaches the bottom row beside an empty cell where one was paid: it pays 3000 once
        GameHarness.waitFor("time before the next row", () -> GameHarness.integer("lastShown") < 4);
        GameHarness.setCell(49, "kind", 201);
        // Column 0 is emptied from the top row down to cell 49, which keeps kind 201.
        for (int index = 0; index < 56; index += 7) {
            GameHarness.setCell(index, "state", 1);
        }
        int score = GameHarness.integer("runningScore");
        plant(52, 202, 102);
        // The bonus piece is falling while its state is 102; exactly 3000 more proves it paid only
        // once.
        GameHarness.waitFor("the bonus paid", () -> GameHarness.cellInt(52, "state") != 102);
        assertEquals(score + 3000, GameHarness.integer("runningScore"));
    }
}
