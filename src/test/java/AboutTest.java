/*
 * Drives the MIDlet from the main menu to the About page, checks its box text against two
 * string-table entries joined by a blank line, then backs out.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The About page, a blank line, then the version. */
public class AboutTest {

    @Test
    public void aboutPage() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.choose(28);
        GameHarness.waitFor("the About page", () -> GameHarness.menu() == 3);
        assertEquals(GameHarness.string(49) + "\n\n" + GameHarness.string(70), GameHarness.get("boxText"));
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);
    }
}
