import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Listener of the sound players: the end of a sound is taken from the clock, so no event is needed.
final class SoundListener implements PlayerListener {
    public void playerUpdate(Player player, String event, Object eventData) {
    }
}
