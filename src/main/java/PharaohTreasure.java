/*
 * Entry point of the MIDlet. The constructor makes the canvas current, starts a 240 by 320 Layout
 * showing a GameScreen, and starts a thread. That thread repaints the canvas every 80 ms until
 * TreasureCanvas.loaded becomes true, and then ends the application through notifyDestroyed. The
 * lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PharaohTreasure
extends MIDlet
implements Runnable {
    public Display display;
    public static TreasureCanvas gameCanvas;
    public static PharaohTreasure instance;
    private static Thread thread;

    public PharaohTreasure() {
        instance = this;
        this.display = Display.getDisplay(this);
        gameCanvas = new TreasureCanvas(this);
        this.display.setCurrent(gameCanvas);
        Layout layout = Layout.create(this, 240, 320, -6, -7);
        layout.setScreen(new GameScreen());
        layout.start();
        thread = new Thread(this);
        thread.start();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void run() {
        try {
            do {
                Thread.sleep(80L);
                gameCanvas.repaint();
            } while (!TreasureCanvas.loaded);
            this.destroyApp(false);
            this.notifyDestroyed();
        }
        catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }
}
