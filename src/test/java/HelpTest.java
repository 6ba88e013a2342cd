/*
 * Opens every help page from the main menu's help list and checks the shown text against a string
 * resource. It then reopens the help list from the pause menu of an arcade game to show that SOFT2
 * steps back to the pause menu it came from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Five help pages, from the main menu and the pause menu; long ones scroll; F2 closes them. */
public class HelpTest {

    @Test
    public void helpPages() {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.choose(6);
        GameHarness.waitFor("the help list", () -> GameHarness.menu() == 7);
        // Each row is {action to choose, menu id the page opens as, string id of its text}; the
        // page whose menu id is 9 also gets the scroll check below.
        int[][] pages = {{8, 4, 50}, {10, 8, 51}, {17, 9, 52}, {18, 10, 66}, {19, 11, 68}};
        for (int[] page : pages) {
            GameHarness.choose(page[0]);
            GameHarness.waitFor("page " + page[1], () -> GameHarness.menu() == page[1]);
            assertEquals(GameHarness.string(page[2]), GameHarness.get("boxText"));
            if (page[1] == 9) {
                // the arcade modes page is longer than its box: down scrolls it, up back
                assertTrue(GameHarness.integer("wrappedLineCount") > 1);
                GameHarness.pressUntil("the page scrolled", GameHarness.DOWN, () -> GameHarness.integer("currentLine") == 1);
                GameHarness.pressUntil("the page back", GameHarness.UP, () -> GameHarness.integer("currentLine") == 0);
            }
            // SOFT2 returns to the help list, menu 7, after every page, so the next choose in the
            // loop always starts from the same list.
            GameHarness.pressUntil("the help list", GameHarness.SOFT2, () -> GameHarness.menu() == 7);
        }
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);

        GameHarness.startArcade(1);
        GameHarness.closeMessagesUntil(5);
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> !GameHarness.bool("inGame") && GameHarness.menu() == 2);
        GameHarness.choose(6);
        GameHarness.waitFor("the help list", () -> GameHarness.menu() == 7);
        GameHarness.choose(19);
        GameHarness.waitFor("the controls page", () -> GameHarness.menu() == 11);
        GameHarness.pressUntil("the help list", GameHarness.SOFT2, () -> GameHarness.menu() == 7);
        GameHarness.pressUntil("the pause menu", GameHarness.SOFT2, () -> GameHarness.menu() == 2);
    }
}
