/*
 * Runs the game with properties read from the built JAD and collects the text of every emulator UI
 * message, so the URL handed to the phone can be read back after More games is chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** With the JAD's X-Mrg-GMG-URL, More games shows; it hands the URL to the phone and the MIDlet ends. */
public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheUrl() {
        List<String> messages = new ArrayList<>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        GameHarness.start("--propertiesjad", "target/puzzle-game.jad");
        GameHarness.toMainMenu();
        // endRow 8 and action 16 at position six show the More games row is in the menu before it
        // is chosen.
        assertEquals(8, GameHarness.integer("endRow"));
        assertEquals(16, ((int[]) GameHarness.get("menuItemIds"))[6]);
        GameHarness.choose(16);
        GameHarness.waitFor("the MIDlet ended", GameHarness::ended);
        GameHarness.waitFor("the URL request", () -> !messages.isEmpty());
        assertTrue(messages.toString(), messages.get(0).endsWith("http://localhost:8000/"));
    }
}
