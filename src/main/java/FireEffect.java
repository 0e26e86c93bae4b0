/*
 * A fire-jet hazard driven by tick(), which cycles through three states: state 0 waits a random
 * pause, state 1 grows the flame one 8-pixel segment per tick, and state 2 holds it for 14 ticks
 * and then resets it. Each state calls collide, which uses hit and hitTime as a 250 ms cooldown
 * and, on contact, takes 4 energy from the shared BoyPlayer statics. The constructor starts the
 * fire in state 2, so a new fire counts 14 ticks before its first pause. paint draws the body
 * segments and a flickering tip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 火焰效果。
 * <p/>
 */
public final class FireEffect extends Actor {

    /**
     * Static and shared by all fires, but reloaded on every construction. Indices 0 and 1 are body
     * images, and 2 and 3 are the alternating tip images.
     */
    public static Image[] fireSegments = new Image[4];
    /**
     * The value 2 marks the flame tip. Entries before it are drawn with the image of their own
     * value: 0 for the base and 1 for segments already grown.
     */
    public byte[] segments = {0, 2, 0, 0, 0, 0, 0};
    public int pauseTicks = 0;
    public int timer = 0;
    public boolean hit = false;
    public long hitTime = 0;
    public long lastHitTime = 0;

    public FireEffect(TreasureCanvas g, int x, int y, byte direction) {
        game = g;
        setPosition(x, y);

        this.direction = direction;
        // Math.abs makes the random part non-negative, so the pause is at least 5 ticks.
        pauseTicks = 5 + Math.abs(TreasureCanvas.randomRange(17, 0));
        timer = 0;
        state = 2;
        size[0] = 12;
        // size[1] is the flame's current height. advanceSegments raises it, state 2 sets it to 48,
        // and a reset drops it to 10.
        size[1] = 8;

        loadImages();
    }

    private static void loadImages() {
        try {
            for (int i = 0; i < fireSegments.length; i++)
                fireSegments[i] = Image.createImage("/images/fire" + i + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Moves the tip marker up one slot and sets the height to match. For example, {0,2,0,...} with
     * i=1 becomes {0,1,2,...} with height 16. It returns false only when the tip is already in the
     * last slot, and true if no marker exists.
     */
    private boolean advanceSegments() {
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] == 2) {
                // 如果喷出不再成功...
                if (i == segments.length - 1) return false;

                segments[i + 1] = 2;
                segments[i] = 1;
                size[1] = (byte) (i * 8 + 8);

                return true;
            }
        }

        return true;
    }

    private void collide(BoyPlayer boy) {
        // While the cooldown runs, no damage is applied. hit is cleared once more than 250 ms have
        // passed since the first contact.
        if (hit) {
            lastHitTime = System.currentTimeMillis();
            if (lastHitTime - hitTime > 250) {
                hit = false;
            }
            return;
        }
        if (collidesWith(boy.x, boy.y, boy.size) && !BoyPlayer.blinking) { // 如果火焰与主角碰撞
            hit = true;

            hitTime = System.currentTimeMillis();
            lastHitTime = hitTime;
            // Either branch knocks the player into state 2 with its animation restarted. Energy is
            // lost below even when neither branch applies.
            if (boy.state == 1 && boy.direction == 5) {
                boy.state = 2; // 标记主角为 受损 状态。
                BoyPlayer.frameIndex = 0;
                if (BoyPlayer.frameSlots != null)
                    BoyPlayer.frameSlots = null;
            } else if ((boy.direction < 2 && boy.state == 1) ||
                    (boy.state == 0)) {
                boy.state = 2; // 标记主角为 受损 状态。
                BoyPlayer.frameIndex = 0;
                BoyPlayer.offsetX = 0;
            }

            BoyPlayer.currentImage = BoyPlayer.endureImage;
            BoyPlayer.energy -= 4;
            // 如果只有一条命，并且力量值是0，游戏结束。
            if (BoyPlayer.energy <= 0) {
                if (BoyPlayer.lives > 1)
                    boy.die();
                else {
                    TreasureCanvas.state = 3;
                    TreasureCanvas.tick = 0;
                }
            }
        } else
            hit = false;
    }

    public void tick() {
        switch (state) {
            case 0:
                collide(TreasureCanvas.player);
                timer++;
                if (timer >= pauseTicks) {
                    timer = 0;
                    state = 1;
                }
                break;

            case 1:
                collide(TreasureCanvas.player);
                if (!advanceSegments()) {
                    state = 2;
                    size[1] = 48;
                    timer = 0;
                }
                break;

            case 2:
                timer++;
                collide(TreasureCanvas.player);
                if (timer >= 14) {
                    // Copying element by element restores the initial pattern inside the same
                    // array object.
                    byte[] fresh = {0, 2, 0, 0, 0, 0, 0};
                    for (int i = 0; i < segments.length; i++)
                        segments[i] = fresh[i];
                    size[1] = 10;
                    timer = 0;
                    state = 0;
                    // Later pauses are at least 7 ticks.
                    pauseTicks = 7 + Math.abs(TreasureCanvas.randomRange(18, 0));
                }
                break;
        }
    }

    public void paint(Graphics g) {
        if (state == 3) return;

        for (int i = 0; i < segments.length; i++) {
            if (segments[i] == 2) break;

            // Each body segment is drawn 8 pixels above the one before it. Anchor 20 is TOP|LEFT.
            g.drawImage(fireSegments[segments[i]], x - 5, y - i * 8, 20);
        }

        // direction is reused here as a 0/1 flicker toggle. For example, 1 becomes 0, and the tip
        // then uses image 2.
        direction++;
        direction %= 2;
        g.drawImage(fireSegments[2 + direction], x - 5, y - 2 - size[1], 20);
    }

}
