import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator without a window, as the README's game does in one, then stops
 * its frame loop so that a test paints each frame itself.
 */
class Host {

    static GameCanvas canvas;
    static Graphics graphics;

    static GameCanvas start() throws Exception {
        if(GameMIDlet.instance != null) {
            // The state is static: a new canvas starts where the last one stopped.
            GameMIDlet.instance = null;
            GameCanvas.state = GameCanvas.STATE_INTRO_A;
        }
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        for(int i = 0; i < 200 && (GameMIDlet.instance == null || GameMIDlet.instance.loop == null); ++i) {
            Thread.sleep(20);
        }
        Thread loop = GameMIDlet.instance.loop;
        GameMIDlet.instance.pauseApp();
        loop.join();
        canvas = GameMIDlet.instance.canvas;
        idle();
        graphics = Image.createImage(240, 320).getGraphics();
        return canvas;
    }

    // Waits until the host's event thread has painted and shown what was queued.
    static void idle() throws InterruptedException {
        canvas.serviceRepaints();
        final boolean[] idle = new boolean[1];
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                idle[0] = true;
            }
        });
        while(!idle[0]) {
            Thread.sleep(10);
        }
    }

    static void frames(int count) {
        for(int i = 0; i < count; ++i) {
            canvas.paint(graphics);
        }
    }

    static void keys(int[] codes) {
        for(int i = 0; i < codes.length; ++i) {
            canvas.keyPressed(codes[i]);
            canvas.keyReleased(codes[i]);
            frames(1);
        }
    }

    // Starts the game and opens the title menu once the slide-in has ended.
    static GameCanvas titleMenu() throws Exception {
        start();
        for(int i = 0; i < 100 && !(GameCanvas.state == GameCanvas.STATE_MENU && canvas.introDone); ++i) {
            frames(1);
        }
        keys(new int[]{GameCanvas.KEY_FIRE});
        return canvas;
    }

    // From the title menu: moves down to item and chooses it.
    static void choose(int item) {
        for(int i = 0; i < item; ++i) {
            keys(new int[]{GameCanvas.KEY_DOWN});
        }
        keys(new int[]{GameCanvas.KEY_FIRE});
    }

    // From the title menu to play, past the announcement and the opening fade.
    static GameData play(int heroine) throws Exception {
        titleMenu();
        choose(0);
        if(heroine == 1) {
            keys(new int[]{GameCanvas.KEY_LEFT});
        }
        keys(new int[]{GameCanvas.KEY_FIRE});
        frames(31);
        return canvas.gameData;
    }
}
