import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {

    Player player;

    public void play(int track) {
        try {
            // Tracks are MIDI resources at /music/<track>.mid and loop until stop.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // Harmless when nothing plays or when called twice.
        if(player == null) {
            return;
        }
        try {
            player.stop();
        } catch(Exception e) {
            e.printStackTrace();
        }
        player.close();
        player = null;
    }
}
