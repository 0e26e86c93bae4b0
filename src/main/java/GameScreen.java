/*
 * A two-phase intro screen that plays a star animation and then a tiger animation. isDone loads
 * both animations from /xjoy.ant and every image in /xjoy.bin; any Throwable, including running
 * out of memory, makes it return false instead of propagating. The animation slots stay null until
 * isDone succeeds, so paint, onResume and onPause must not run before that. enterGame is called
 * twice: the first call switches to the tiger phase and starts it, and the second call shows the
 * game canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Widget {

    /**
     * 布局属性。
     */
    private Layout layout = Layout.create();
    /**
     * 星级动画。
     */
    private Animation starSlot;
    private Animation tigerSlot;

    private int phase = 0;
    /**
     * phase only ever holds these two values, so paint and onResume always have a case to run.
     */
    private static final int StarStage = 0;
    private static final int TigerStage = 2;

    /**
     * 图片资源。
     */
    public static Image[] images;

    /**
     * 得到页面编号。
     */
    public final int getIndex() {
        return 1;
    }

    public final boolean isDone() {
        try {
            AnimationLoader al = AnimationLoader.load("/xjoy.ant");
            starSlot = al.find("星级");
            tigerSlot = al.find("老虎机");
            starSlot.owner = this;
            tigerSlot.owner = this;

            ResourcePack rp = new ResourcePack("/xjoy.bin");
            // The array is sized from the entry count, which the ResourcePack constructor gets by
            // reading the whole pack once.
            GameScreen.images = new Image[rp.getCount()];
            for (int i = 0; i < GameScreen.images.length; i++) {
                // Each readEntry call reopens the resource and skips the entries before index i,
                // so loading n images scans the pack n more times.
                byte[] imgData = ResourcePack.readEntry("/xjoy.bin", i).data;
                GameScreen.images[i] = Image.createImage(imgData, 0, imgData.length);
            }
            return true;
        } catch (Throwable _e) {
            // Reached on any failure part way through. GameScreen.images may then be only partly
            // filled.
            System.gc();
            return false;
        }
    }

    /**
     * <code>paint()</code>事件处理方法。
     */
    public final void paint(Graphics g) {
        // 填充所有区域
        g.setColor(0);
        g.fillRect(0, 0, layout.width, layout.height);

        switch (phase) {
            case StarStage:
                // The animation gets the full screen as its clip area, drawn over the black fill.
                starSlot.draw(g, GameScreen.images, 0, 0, 0, 0, layout.width, layout.height, null);
                break;

            case TigerStage:
                tigerSlot.draw(g, GameScreen.images, 0, 0, 0, 0, layout.width, layout.height, null);
                break;
        }
    }

    public final void onResume() {
        // 重绘动画
        switch (phase) {
            case StarStage:
                starSlot.update();
                break;

            case TigerStage:
                tigerSlot.update();
                break;
        }
        // Forcing an immediate repaint shows the advanced frame at once.
        layout.repaint();
        layout.serviceRepaints();
    }

    public final void paintProgress(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillRect(0, 0, layout.width, layout.height);
    }

    public final void onEnter() {
        layout.enter();
    }

    public final void onExit() {
        layout.exit();
    }

    public final void onPause() {
        // This starts the star animation whatever the current phase is.
        starSlot.start();
    }

    public final void enterGame() {
        if (phase == TigerStage) {
            // Only reached on the second call, once the tiger animation is already playing.
            Display.getDisplay(PharaohTreasure.instance).setCurrent(
                    PharaohTreasure.gameCanvas);
            return;
        }

        phase = TigerStage;
        tigerSlot.start();
    }

    public final void skip() {
        switch (phase) {
            case StarStage:
                phase = TigerStage;
                break;
        }
    }
}
