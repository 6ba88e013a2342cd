import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The sound question, the splash, the main menu and its focus. */
public class StartUpTest {

    @Test
    public void soundQuestionSplashThenMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.waitFor("the sound question", () -> GameHarness.bool("confirmDialogOpen"));
        // The focus starts on Yes (action 9).
        assertEquals(9, GameHarness.integer("selectedAction"));
        GameHarness.pressUntil("the splash", GameHarness.FIRE, () -> GameHarness.bool("splashDone"));
        assertFalse(GameHarness.bool("confirmDialogOpen"));
        // Yes turns sound on at full volume, 64.
        assertEquals(1, ((byte[]) GameHarness.get("options"))[0]);
        assertEquals(64, ((byte[]) GameHarness.get("options"))[2]);
        // Set because no data has been stored yet.
        assertTrue(GameHarness.bool("firstRun"));
        GameHarness.pressUntil("the main menu", GameHarness.FIRE, () -> GameHarness.menu() == 0);
        // Adventure, Arcade, Extras, Options, Help, About, Exit: More games is hidden without its property
        assertEquals(7, GameHarness.integer("endRow"));
        assertEquals(0, GameHarness.focusedAction());
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN);
        assertEquals(2, GameHarness.focusedAction());
        // Up from the top wraps around; the value is an action id, not a row number.
        GameHarness.press(GameHarness.UP, GameHarness.UP, GameHarness.UP);
        assertEquals(5, GameHarness.focusedAction());

        // the title music stops while the MIDlet is paused and plays again when it resumes
        GameHarness.waitFor("the title music", () -> GameHarness.integer("currentSoundId") == 4);
        MIDletBridge.getMIDletAccess().pauseApp();
        // Checked without waiting: the music has already stopped by the time pauseApp returns.
        assertEquals(-1, GameHarness.integer("currentSoundId"));
        MIDletBridge.getMIDletAccess().startApp();
        GameHarness.waitFor("the title music again", () -> GameHarness.integer("currentSoundId") == 4);
    }
}
