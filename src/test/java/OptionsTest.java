import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sound volume and vibration options change, are stored in "ropt" and used after a restart. */
public class OptionsTest {

    /**
     * Index 0 is sound on or off, 1 is vibration, 2 is the volume in steps of 8 from 0 to 64.
     */
    private static byte option(int index) {
        return ((byte[]) GameHarness.get("options"))[index];
    }

    @Test
    public void soundAndVibrationAreKept() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        GameHarness.choose(4);
        GameHarness.waitFor("the options", () -> GameHarness.menu() == 1);
        assertEquals(23, GameHarness.focusedAction());
        // Enter toggles mute and full volume; right and 6 add 8, left and 4 take 8 away, wrapping
        GameHarness.pressUntil("full volume", GameHarness.FIRE, () -> option(2) == 64);
        assertEquals(1, option(0));
        GameHarness.pressUntil("muted", GameHarness.FIRE, () -> option(2) == 0);
        assertEquals(0, option(0));
        GameHarness.pressUntil("one step", GameHarness.RIGHT, () -> option(2) == 8);
        GameHarness.pressUntil("two steps", '6', () -> option(2) == 16);
        GameHarness.pressUntil("one step back", GameHarness.LEFT, () -> option(2) == 8);
        GameHarness.pressUntil("muted", '4', () -> option(2) == 0);
        // Left from 0 wraps around to 64.
        GameHarness.pressUntil("wrapped to full", GameHarness.LEFT, () -> option(2) == 64);
        GameHarness.pressUntil("seven steps", '4', () -> option(2) == 56);
        // Any volume above 0 switches sound back on.
        assertEquals(1, option(0));

        GameHarness.press(GameHarness.DOWN);
        assertEquals(26, GameHarness.focusedAction());
        assertEquals(1, option(1));
        GameHarness.pressUntil("vibration off", GameHarness.FIRE, () -> option(1) == 0);
        // Every change is written at once; the first three bytes mirror the options array.
        byte[] stored = GameHarness.record("ropt");
        assertEquals(5, stored.length);
        assertEquals(1, stored[0]);
        assertEquals(0, stored[1]);
        assertEquals(56, stored[2]);
        // Toggled twice more so that vibration is off going into the restart.
        GameHarness.pressUntil("vibration on", GameHarness.FIRE, () -> option(1) == 1);
        GameHarness.pressUntil("vibration off", GameHarness.FIRE, () -> option(1) == 0);

        // after a restart the sound question comes back; Yes turns sound on at the stored volume
        GameHarness.restart();
        GameHarness.waitFor("the sound question", () -> GameHarness.bool("confirmDialogOpen"));
        // Read before the sound question is answered, so the value comes from storage.
        assertEquals(0, option(1));
        GameHarness.pressUntil("the splash", GameHarness.FIRE, () -> GameHarness.bool("splashDone"));
        assertEquals(1, option(0));
        assertEquals(56, option(2));
    }
}
