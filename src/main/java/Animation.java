/*
 * Plays keyframes in order against the wall clock: start() resets to the first frame, update()
 * moves past each keyframe whose stamp in milliseconds has elapsed, and draw() renders the current
 * keyframe through its handler at its own offset. Finishing the last frame stops playback and
 * calls the owner's enterGame().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关键帧动画：依次播放每个快照，各自持续其时间戳的毫秒数；播完后通知所有者。
 */
public final class Animation {
    public final String name;
    /**
     * 所有者，播完时调用其<code> enterGame() </code>。
     */
    public GameScreen owner;
    private final Snapshot[] keyframes;
    private final int lastFrame;
    private final short firstFrame;
    private final Callback callback;
    private int frame;
    private long frameStart;
    private boolean playing;

    /**
     * @param lastFrame 最后一帧的索引；-1 表示最后一个关键帧。
     * @param firstFrame 开始播放的关键帧。
     */
    public Animation(Snapshot[] keyframes, String name, Object data, int lastFrame, short firstFrame,
                     SpriteModel[] sprites, Callback callback) {
        this.keyframes = keyframes;
        this.name = name;
        // A negative lastFrame selects the final keyframe, so with 5 keyframes it becomes 4.
        this.lastFrame = lastFrame < 0 ? keyframes.length - 1 : lastFrame;
        this.firstFrame = firstFrame;
        this.callback = callback;
        this.frame = firstFrame;
    }

    public final void start() {
        frame = firstFrame;
        frameStart = System.currentTimeMillis();
        playing = true;
    }

    public final void update() {
        if (!playing) {
            return;
        }
        long now = System.currentTimeMillis();
        // Loops so a late update catches up several frames; with stamps 100 and 200 and 250 ms
        // elapsed, frame 0 ends, frameStart moves 100 ms on, and the remaining 150 ms is below
        // 200, so frame 1 stays.
        while (playing && now - frameStart >= keyframes[frame].stamp) {
            // Adding the stamp rather than reading the clock again keeps overshoot from piling up
            // across frames.
            frameStart += keyframes[frame].stamp;
            if (frame < lastFrame) {
                frame++;
            } else {
                playing = false;
                if (owner != null) {
                    owner.enterGame();
                }
            }
        }
    }

    public final void draw(Graphics g, Image[] images, int x, int y, int cx, int cy, int cw, int ch, Object countMode) {
        // Skips drawing when the frame index lies past the keyframe array.
        if (frame >= keyframes.length) {
            return;
        }
        Snapshot s = keyframes[frame];
        s.getHandler().draw(g, images, x + s.posX, y + s.posY, cx, cy, cw, ch, countMode, callback);
    }

    public static boolean areEqual(Animation a, Animation b) {
        if (!a.name.equals(b.name) || a.keyframes.length != b.keyframes.length) {
            return false;
        }
        for (int i = 0; i < a.keyframes.length; i++) {
            if (!a.keyframes[i].equals(b.keyframes[i])) {
                return false;
            }
        }
        return true;
    }
}
