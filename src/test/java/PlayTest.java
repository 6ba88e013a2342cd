import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Moving the cursor, turning pieces, a matched pair scored, a wrong pair turned back, a new row. */
public class PlayTest {

    @Test
    public void cursorPairsAndRows() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);

        // the cursor starts on a piece of the bottom rows; arrows and 2/4/6/8 move it
        int start = GameHarness.cursor();
        // State 1 is an empty cell.
        assertTrue(GameHarness.cellInt(start, "state") != 1);
        GameHarness.press(GameHarness.RIGHT);
        // Right wraps within the row of 7: column 6 goes to column 0. For example, 52 becomes 53
        // and 55 becomes 49.
        assertEquals(start % 7 == 6 ? start - 6 : start + 1, GameHarness.cursor());
        GameHarness.press('4');
        assertEquals(start, GameHarness.cursor());
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press('2');
        assertEquals(start, GameHarness.cursor());

        // a pair of one kind is matched and scored; the next pair in a row scores double
        int rows = GameHarness.filledCells();
        GameHarness.turnPair();
        GameHarness.waitFor("the first match", () -> GameHarness.integer("pairsLeft") == 3);
        assertEquals(1000, GameHarness.integer("runningScore"));
        GameHarness.turnPair();
        GameHarness.waitFor("the second match", () -> GameHarness.integer("pairsLeft") == 2);
        // The first pair scores 1000 and the second 2000 as a chain, giving 3000 in total.
        assertEquals(3000, GameHarness.integer("runningScore"));
        // The shown score counts up toward the running score, so wait for it.
        GameHarness.waitFor("the score shown", () -> GameHarness.integer("displayedScore") == 3000);

        // two pieces of different kinds turn face down again and the chain ends
        int first = -1;
        int second = -1;
        // Take the first face-down cell (33), then the first later one of another kind.
        for (int index = 0; index < 56 && second == -1; index++) {
            if (GameHarness.cellInt(index, "state") == 33) {
                if (first == -1) {
                    first = index;
                } else if (GameHarness.cellInt(index, "kind") != GameHarness.cellInt(first, "kind")) {
                    second = index;
                }
            }
        }
        // Effectively final copies, because the lambdas below cannot capture first and second.
        int turned = first;
        int other = second;
        GameHarness.moveCursorTo(first);
        // '5' turns a piece the same way FIRE does.
        GameHarness.pressUntil("a piece face up", '5', () -> GameHarness.cellInt(turned, "state") != 33);
        GameHarness.moveCursorTo(second);
        GameHarness.pressUntil("another piece face up", GameHarness.FIRE, () -> GameHarness.cellInt(other, "state") != 33);
        GameHarness.waitFor("both face down again", () -> GameHarness.cellInt(turned, "state") == 33
                && GameHarness.cellInt(other, "state") == 33);
        assertEquals(0, GameHarness.integer("chainCount"));
        // A wrong pair leaves the pair count unchanged.
        assertEquals(2, GameHarness.integer("pairsLeft"));

        // a new row comes in from below after the level's interval
        int before = GameHarness.filledCells();
        assertNotEquals(rows, before);
        // +7 is one full row.
        GameHarness.waitFor("a new row", 20000, () -> GameHarness.filledCells() == before + 7);
    }
}
