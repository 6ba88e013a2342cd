import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game over with a score above the table's tenth line asks for a name, typed with digits. */
public class HighScoreTest {

    /**
     * The text of the box currently shown, which is the open table page.
     */
    private static String page() {
        return (String) GameHarness.get("boxText");
    }

    @Test
    public void nameEntryAndTables() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        // the five tables with their defaults, opening on the adventure
        GameHarness.openExtra(21, 12);
        assertTrue(page().startsWith(GameHarness.string(88)));
        // The defaults fill every line; the tenth line is the lowest score still in the table.
        assertTrue(page().contains("10. Twihard  100000"));
        // The carousel animates between pages, so read a page only once carouselShown names it and
        // both animation fields reach 2.
        GameHarness.pressUntil("the Classic page", GameHarness.RIGHT, () -> GameHarness.integer("carouselShown") == 0
                && GameHarness.integer("animPhase") == 2 && GameHarness.integer("animState") == 2);
        assertTrue(page().contains("10. Twihard  60000"));
        GameHarness.pressUntil("the extras", GameHarness.SOFT2, () -> GameHarness.menu() == 18);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);

        // Time Attack: two levels won make more than 60000 points; the third is lost on time
        GameHarness.openArcadeModes();
        GameHarness.startArcade(2);
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        // After each won level, two message stages are closed before the next level plays.
        GameHarness.closeMessagesUntil(4);
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        GameHarness.closeMessagesUntil(4);
        GameHarness.closeMessagesUntil(5);
        // Kept because, after the restart, the table entry is matched against this exact score.
        int score = GameHarness.integer("runningScore");
        assertTrue(score > 60000);
        // 70 s lets the third level run out of time with no input.
        GameHarness.waitFor("the game-over question", 70000, () -> GameHarness.integer("shownMessageId") == 55
                && GameHarness.bool("showOverlay") && !GameHarness.bool("popupOpening"));
        // With a qualifying score, F2 on the question opens the name entry instead of ending at
        // once.
        GameHarness.pressUntil("the name entry", GameHarness.SOFT2, () -> GameHarness.bool("textInputMode"));
        assertEquals(GameHarness.string(131), GameHarness.get("inputTitle"));
        // The field starts filled with the default name, "Twihard".
        assertEquals("Twihard", GameHarness.get("inputText"));

        // left deletes; 2 2 types B, right accepts it; 6 6 6 types O; 9 9 then F2 types and deletes an X
        for (int letter = 0; letter < 7; letter++) {
            GameHarness.press(GameHarness.LEFT);
        }
        assertEquals("", GameHarness.get("inputText"));
        GameHarness.press('2', '2', GameHarness.RIGHT, '6', '6', '6', GameHarness.RIGHT, '9', '9');
        // The X is still pending and not accepted, yet it already counts in the text.
        assertEquals("BOX", GameHarness.get("inputText"));
        GameHarness.press(GameHarness.SOFT2);
        assertEquals("BO", GameHarness.get("inputText"));
        GameHarness.pressUntil("the name entered", GameHarness.SOFT1, () -> !GameHarness.bool("textInputMode"));
        GameHarness.waitFor("the arcade list", () -> !GameHarness.bool("inGame") && GameHarness.menu() == 17);

        // the entry shows in the Time Attack table, also after a restart; the name is offered next time
        GameHarness.restart();
        GameHarness.toMainMenu();
        GameHarness.openExtra(21, 12);
        GameHarness.pressUntil("the Classic page", GameHarness.RIGHT, () -> GameHarness.integer("carouselShown") == 0
                && GameHarness.integer("animPhase") == 2 && GameHarness.integer("animState") == 2);
        GameHarness.pressUntil("the Time Attack page", GameHarness.RIGHT, () -> GameHarness.integer("carouselShown") == 1
                && GameHarness.integer("animPhase") == 2 && GameHarness.integer("animState") == 2);
        assertTrue(page().startsWith(GameHarness.string(82) + " " + GameHarness.string(85)));
        // The rank depends on the score, so only ". BO  score" is matched; the page text is the
        // failure message.
        assertTrue(page(), page().contains(". BO  " + score));
        assertEquals("BO", GameHarness.call("readPlayerName"));
    }
}
