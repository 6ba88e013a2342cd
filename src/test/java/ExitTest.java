import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Exit asks first; No goes back to the main menu, Yes ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitAsksFirst() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.choose(5);
        GameHarness.waitFor("the question", () -> GameHarness.bool("confirmDialogOpen"));
        assertEquals("Exit?", GameHarness.get("confirmText"));
        // SOFT2 answers No; pressing stops as soon as the dialog closes.
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> !GameHarness.bool("confirmDialogOpen"));
        assertFalse(GameHarness.ended());
        assertEquals(0, GameHarness.menu());
        // the right soft key on the main menu asks the same
        GameHarness.pressUntil("the question", GameHarness.SOFT2, () -> GameHarness.bool("confirmDialogOpen"));
        // FIRE answers Yes, which ends the MIDlet.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the MIDlet ended", GameHarness::ended);
    }
}
