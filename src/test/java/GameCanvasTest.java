/*
 * Walks the title flow in a headless emulator through Host, which paints frames and sends keys
 * itself. It covers the intro into the title menu with its music, menu wrapping, help pages,
 * about, the music setting, exit and heroine select. The canvas state is static, so each test
 * starts by having Host restart the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest {

    @Test
    public void startRunsTheIntroThenTheTitleWithMusic() throws Exception {
        GameCanvas canvas = Host.start();
        // A call may hide the canvas before any music has started.
        canvas.hideNotify();
        canvas.showNotify();
        // Allows up to 12 frames for the first intro stage to give way to the second, with no
        // music yet.
        for(int i = 0; i < 12 && GameCanvas.state == GameCanvas.STATE_INTRO_A; ++i) {
            Host.frames(1);
        }
        assertEquals(GameCanvas.STATE_INTRO_B, GameCanvas.state);
        assertNull(canvas.sound);
        // Twelve more frames reach the title, where the music starts.
        Host.frames(12);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        // Keys are ignored during the slide-in; the next key after it opens the menu.
        Host.keys(new int[]{GameCanvas.KEY_FIRE});
        assertFalse(canvas.menuOpened);
        Host.frames(32);
        assertTrue(canvas.introDone);
        Host.keys(new int[]{GameCanvas.KEY_FIRE});
        assertTrue(canvas.menuOpened);
    }

    @Test
    public void titleMenuMovesAndWrapsBothWays() throws Exception {
        GameCanvas canvas = Host.titleMenu();
        // UP from the first item wraps to 4, the last of five items; NUM6 and RIGHT then step
        // forward twice, from 4 to 0 to 1.
        Host.keys(new int[]{GameCanvas.KEY_UP});
        assertEquals(4, canvas.menuIndex);
        Host.keys(new int[]{GameCanvas.KEY_NUM6, GameCanvas.KEY_RIGHT});
        assertEquals(1, canvas.menuIndex);
        // NUM4 and NUM2 step back from 1 to 0 to 4; NUM8 wraps forward to 0, and NUM5 chooses that
        // item, which opens the heroine select.
        Host.keys(new int[]{GameCanvas.KEY_NUM4, GameCanvas.KEY_NUM2});
        assertEquals(4, canvas.menuIndex);
        Host.keys(new int[]{GameCanvas.KEY_NUM8, GameCanvas.KEY_NUM5});
        assertEquals(0, canvas.menuIndex);
        assertEquals(GameCanvas.STATE_SELECT, GameCanvas.state);
    }

    @Test
    public void helpTurnsFivePagesAndStopsAtTheEnds() throws Exception {
        GameCanvas canvas = Host.titleMenu();
        Host.choose(1);
        assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
        assertEquals(5, canvas.helpPageCount);
        // Seven turns each way over five pages show the page stops at 4 and at 0 instead of
        // wrapping.
        for(int i = 0; i < 7; ++i) {
            Host.keys(new int[]{GameCanvas.KEY_RIGHT});
        }
        assertEquals(4, canvas.helpPage);
        for(int i = 0; i < 7; ++i) {
            Host.keys(new int[]{GameCanvas.KEY_LEFT});
        }
        assertEquals(0, canvas.helpPage);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT});
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
    }

    @Test
    public void aboutGoesBackWithASoftKey() throws Exception {
        Host.titleMenu();
        Host.choose(2);
        assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.state);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_LEFT});
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
    }

    @Test
    public void settingsSwitchTheMusicOffAndOn() throws Exception {
        GameCanvas canvas = Host.titleMenu();
        Host.choose(3);
        assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
        // RIGHT passes through STATE_SOUND_CHANGE, which returns to the settings after 4 frames;
        // soundOn then reads 1 and the player is closed.
        Host.keys(new int[]{GameCanvas.KEY_RIGHT});
        assertEquals(GameCanvas.STATE_SOUND_CHANGE, GameCanvas.state);
        Host.frames(4);
        assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
        assertEquals(1, canvas.soundOn);
        assertNull(canvas.sound.player);
        // NUM4 switches it back: soundOn reads 0 and the music is playing again.
        Host.keys(new int[]{GameCanvas.KEY_NUM4});
        Host.frames(4);
        assertEquals(0, canvas.soundOn);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT});
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
    }

    @Test
    public void exitStopsTheMusicAndEndsTheMidlet() throws Exception {
        GameCanvas canvas = Host.titleMenu();
        GameMIDlet midlet = GameMIDlet.instance;
        // The frame loop runs again and paints; the keys come as the host sends them.
        midlet.startApp();
        Host.idle();
        Thread loop = midlet.loop;
        // Four DOWNs reach item 4, the last one, and FIRE chooses it.
        for(int i = 0; i < 4; ++i) {
            canvas.keyPressed(GameCanvas.KEY_DOWN);
        }
        canvas.keyPressed(GameCanvas.KEY_FIRE);
        // The loop thread has to end within 5 seconds once exit has stopped the MIDlet.
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(canvas.sound.player);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
        // The host may hide the canvas after; stopping twice is harmless.
        canvas.hideNotify();
    }

    @Test
    public void characterSelectSwitchesBindsAndGoesBack() throws Exception {
        GameCanvas canvas = Host.titleMenu();
        // Within 10 frames the select screen has queued effects, and switching heroine clears
        // them.
        Host.choose(0);
        Host.frames(10);
        assertFalse(GameCanvas.effects.isEmpty());
        Host.keys(new int[]{GameCanvas.KEY_LEFT});
        assertEquals(1, canvas.optionIndex);
        assertTrue(GameCanvas.effects.isEmpty());
        // Every queued effect ages and goes, the first one too.
        GameCanvas.addEffect(0, 0, 0, 0);
        // Seventeen frames are more than the 8 an effect lasts.
        Host.frames(17);
        assertTrue(GameCanvas.effects.isEmpty());
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT});
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        Host.keys(new int[]{GameCanvas.KEY_FIRE, GameCanvas.KEY_RIGHT});
        assertEquals(0, canvas.optionIndex);
        // SOFT_LEFT confirms the heroine at index 1, so the level announcement follows with
        // character 1 on the craft.
        Host.keys(new int[]{GameCanvas.KEY_RIGHT, GameCanvas.KEY_SOFT_LEFT});
        assertEquals(GameCanvas.STATE_LEVEL_ANNOUNCE, GameCanvas.state);
        assertEquals(1, canvas.gameData.craft.character);
    }
}
