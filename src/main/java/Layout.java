/*
 * Keeps one full-screen canvas that shows the current Widget and drives it from a background
 * thread. setup() fills the shared instance, setScreen() picks the page, start() shows the canvas
 * and launches run(), and enter() lets run() poll isDone() while painting progress, call onPause()
 * once, then call onResume() every 50 ms until exit(). drawRegion maps transform codes to MIDP
 * sprite transforms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * 布局：显示并运行一个页面(<code> Widget </code>)的全屏画布。
 * <p/>
 * 页面进入时开始运行：先反复调用<code> isDone() </code>加载资源(其间绘制进度)，
 * 加载成功后调用<code> onPause() </code>，此后每帧调用<code> onResume() </code>。
 */
public final class Layout extends Canvas implements Runnable {
    /**
     * 每帧的毫秒数。
     */
    private static final int FRAME_TIME = 50;
    /**
     * Shared instance; the constructor is private, so only setup() creates it.
     */
    private static Layout instance;

    public int width;
    public int height;
    public int centerX;
    public int centerY;
    private MIDlet midlet;
    private Widget screen;
    /**
     * Volatile because run() writes these on its own thread while paint() and callers of enter(),
     * exit() and setScreen() run on others.
     */
    private volatile boolean ready;
    private volatile boolean running;

    private Layout() {
        setFullScreenMode(true);
    }

    /**
     * 设置唯一的布局，必要时创建它。
     */
    public static void setup(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
        if (instance == null) {
            instance = new Layout();
        }
        instance.midlet = midlet;
        instance.width = width;
        instance.height = height;
        // Halving by shift; a width of 240 gives centerX 120.
        instance.centerX = width >> 1;
        instance.centerY = height >> 1;
    }

    public static Layout create(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
        setup(midlet, width, height, leftSoftKey, rightSoftKey);
        return instance;
    }

    public static Layout create() {
        return instance;
    }

    public static Layout getInstance() {
        return instance;
    }

    public final void setScreen(Widget w) {
        screen = w;
        // Clearing ready switches paint() to the progress view.
        ready = false;
    }

    /**
     * 显示布局并启动其线程；线程等页面进入后运行页面。
     */
    public final void start() {
        Display.getDisplay(midlet).setCurrent(this);
        new Thread(this).start();
    }

    public final void enter() {
        running = true;
    }

    public final void exit() {
        running = false;
    }

    /**
     * Requires setScreen() before the canvas is shown, since showing and hiding call the page
     * directly.
     */
    protected final void showNotify() {
        screen.onEnter();
    }

    protected final void hideNotify() {
        screen.onExit();
    }

    public final void run() {
        try {
            // The thread idles until enter() sets running; exit() during loading skips straight to
            // the end.
            while (!running) {
                Thread.sleep(FRAME_TIME);
            }
            while (running && !ready) {
                if (screen.isDone()) {
                    ready = true;
                    screen.onPause();
                } else {
                    // serviceRepaints() blocks until paint() has drawn this progress frame, so
                    // each poll shows fresh progress.
                    repaint();
                    serviceRepaints();
                    Thread.sleep(FRAME_TIME);
                }
            }
            while (running) {
                screen.onResume();
                Thread.sleep(FRAME_TIME);
            }
        } catch (InterruptedException e) {
            running = false;
        }
    }

    protected final void paint(Graphics g) {
        if (ready) {
            screen.paint(g);
        } else {
            // Progress is always reported as 0 of 1.
            screen.paintProgress(g, 0, 1);
        }
    }

    /**
     * 按<code> SpriteModel </code>的变换代码绘制图片的一个区域。
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int transform,
                                  int dx, int dy, int anchor) {
        int t;
        // Codes not listed fall to TRANS_NONE; pairs such as 1 and 10 map to the same transform.
        switch (transform) {
            case 1:
            case 10:
                t = Sprite.TRANS_MIRROR;
                break;
            case 2:
            case 9:
                t = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
            case 8:
                t = Sprite.TRANS_ROT180;
                break;
            case 4:
                t = Sprite.TRANS_ROT90;
                break;
            case 5:
            case 18:
                t = Sprite.TRANS_MIRROR_ROT270;
                break;
            case 6:
            case 17:
                t = Sprite.TRANS_MIRROR_ROT90;
                break;
            case 16:
                t = Sprite.TRANS_ROT270;
                break;
            default:
                t = Sprite.TRANS_NONE;
        }
        g.drawRegion(image, x, y, w, h, t, dx, dy, anchor);
    }
}
