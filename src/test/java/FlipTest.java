import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** Flip plays like Classic, and the board turns upside down every 17 s; the arrows follow it. */
public class FlipTest {

    private static String shownText() throws Exception {
        // Only the first pop-up is read; the flip message is expected there.
        Object effect = ((Object[]) GameHarness.get("textPopups"))[0];
        Field text = effect.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(effect);
    }

    @Test
    public void boardTurnsUpsideDown() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.openArcadeModes();
        GameHarness.startArcade(4);
        // 17 s spent on the goal message (planted) do not count: the board turns after 17 s of play
        GameHarness.waitFor("the goal", () -> GameHarness.bool("showOverlay"));
        // Backdated by 17 s while the goal shows; if that time counted, the board would flip as
        // soon as play starts.
        GameHarness.set("lastSwapTime", GameHarness.integer("gameTime") - 17000);
        GameHarness.closeMessagesUntil(5);
        // Two frames of play pass and the board must still be the right way up.
        GameHarness.frames();
        assertFalse(GameHarness.bool("flipped"));
        GameHarness.waitFor("the board upside down", 30000, () -> GameHarness.bool("flipped"));
        assertEquals(GameHarness.string(175), shownText());

        // upside down, the down arrow goes towards the top row of the board, which is shown at the bottom
        GameHarness.waitFor("time before the next row", () -> GameHarness.integer("lastShown") < 5);
        int start = GameHarness.cursor();
        // Computed before the press, since the press itself moves the cursor.
        int expected = (Integer) GameHarness.call("findNextCell", start, 3);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(expected, GameHarness.cursor());

        // The board turns back after another 17 s of play, so 20 s is enough.
        GameHarness.waitFor("the board the right way up", 20000, () -> !GameHarness.bool("flipped"));
        assertEquals(GameHarness.string(176), shownText());
        GameHarness.winLevel();
        GameHarness.waitFor("the level's end", () -> GameHarness.integer("gamePhase") == 7);
    }
}
