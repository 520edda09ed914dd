import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    static GameMIDlet instance;
    GameCanvas canvas;
    volatile Thread loop;

    protected void startApp() {
        instance = this;
        if(canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        // Ends the frame loop, waking it if it waits in serviceRepaints.
        if(loop != null) {
            loop.interrupt();
            loop = null;
        }
    }

    protected void destroyApp(boolean unconditional) {
        pauseApp();
    }

    /**
     * The frame loop: one paint a frame, about every 100 ms; every animation and state change
     * happens in paint. It ends when loop no longer names this thread.
     */
    public void run() {
        Thread self = Thread.currentThread();
        while(loop == self) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                return;
            }
        }
    }

    static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
