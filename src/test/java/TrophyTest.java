/*
 * Checks the trophy page, then unlocks a trophy by winning a level. The first part opens the page
 * and reads the saved progress array and the box text while turning through the trophies. The
 * second part wins the first level and reads the message shown for it. After a restart, it checks
 * the saved progress again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Thirteen trophies, locked until won; winning a first level unlocks one, with its message. */
public class TrophyTest {

    /**
     * Presses the key until the trophy is selected and animPhase and animState are both 2, so the
     * box text read next belongs to the settled trophy.
     */
    private static void turnTo(int key, int trophy) {
        GameHarness.pressUntil("trophy " + trophy, key, () -> GameHarness.integer("selectedTrophy") == trophy
                && GameHarness.integer("animPhase") == 2 && GameHarness.integer("animState") == 2);
    }

    @Test
    public void firstWinUnlocksATrophy() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.openExtra(20, 21);
        int[] progress = (int[]) GameHarness.get("savedStats");
        assertEquals(0, GameHarness.integer("selectedTrophy"));
        assertEquals(0, progress[0]);
        assertEquals(GameHarness.string(107), GameHarness.get("boxText"));
        turnTo(GameHarness.RIGHT, 1);
        assertEquals(GameHarness.string(108) + "\n0 / 5000", GameHarness.get("boxText"));
        turnTo(GameHarness.LEFT, 0);
        // Pressing LEFT from trophy 0 wraps around to trophy 12, the last of the thirteen.
        turnTo(GameHarness.LEFT, 12);
        GameHarness.pressUntil("the extras", GameHarness.SOFT2, () -> GameHarness.menu() == 18);
        GameHarness.pressUntil("the main menu", GameHarness.SOFT2, () -> GameHarness.menu() == 0);

        GameHarness.toLevelGrid();
        GameHarness.pressUntil("the game", GameHarness.FIRE, () -> GameHarness.bool("inGame"));
        GameHarness.closeMessagesUntil(5);
        GameHarness.winLevel();
        // Closes messages until item 13 is showing, the one that announces the unlocked trophy.
        GameHarness.closeMessagesUntilItem(13);
        assertEquals(GameHarness.string(144), GameHarness.get("boxText"));
        GameHarness.closeGame();

        GameHarness.restart();
        GameHarness.toMainMenu();
        GameHarness.openExtra(20, 21);
        progress = (int[]) GameHarness.get("savedStats");
        assertEquals(1, progress[0]);
        // After the restart, slot 0 has gone from 0 to 1, slot 4 is 1 and slot 1 is at least 8.
        assertTrue(progress[4] == 1 && progress[1] >= 8);
    }
}
