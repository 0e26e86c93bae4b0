/*
 * Runs one falling rock tied to a map cell as a four-state machine driven by tick. State 0 waits
 * with the rock in the map. State 1 clears the cell and drops 16 pixels per tick, hurting the
 * player on contact. State 2 plays two shatter frames. State 3 waits a random time, then puts the
 * rock back at its home position and restores the map cell. The fall, hit and reset steps read and
 * write static fields of TreasureCanvas, BoyPlayer and MapRenderer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boulder
extends Actor {
    /**
     * Shared by all boulders. Every constructor reloads both images.
     */
    public static Image[] rockImages = new Image[2];
    /**
     * The home position the boulder returns to in state 3. move shifts it together with the
     * current position.
     */
    public int prevX;
    public int prevY;
    public int col;
    public int row;
    public int stopDistance = 0;
    public int waitFrames;
    public int frame = 0;
    public boolean active = false;
    public long activeSince = 0L;
    public long lastTime = 0L;

    public Boulder(TreasureCanvas canvas, int left, int top, byte dir, int stopPx) {
        Boulder.game = canvas;
        this.col = left;
        this.row = top;
        // A cell maps to pixel centres 32 wide and 16 tall, plus 2. Column 2, row 3 gives x 80 and
        // y 66.
        this.x = this.col * 32 + 16;
        this.y = this.row * 16 + 16 + 2;
        this.setPosition(this.x, this.y);
        this.prevX = this.x;
        this.prevY = this.y;
        this.direction = dir;
        // A new boulder starts in state 3, so this random count is its first wait before it can
        // fall.
        this.waitFrames = Math.abs(TreasureCanvas.randomRange(27, 0));
        this.stopDistance = stopPx;
        this.state = 3;
        this.size[0] = 20;
        this.size[1] = 16;
        Boulder.loadImages();
    }

    private static void loadImages() {
        try {
            int i2 = 0;
            while (i2 < rockImages.length) {
                Boulder.rockImages[i2] = Image.createImage(("/images/rock" + (i2 + 1) + ".png"));
                ++i2;
            }
            return;
        }
        catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }

    /**
     * Shifting the home point with the current position keeps a later reset consistent when the
     * whole scene scrolls.
     */
    public final void move(int dx, int dy) {
        this.x = this.x + dx;
        this.y = this.y + dy;
        this.prevX = this.prevX + dx;
        this.prevY = this.prevY + dy;
    }

    /**
     * A hit only registers while the boulder is not already active and the player is not blinking.
     * After a hit, the active flag blocks further hits until more than 1000 ms pass since
     * activeSince.
     */
    private void checkPlayerHit(BoyPlayer player) {
        if (!this.active) {
            if (this.collidesWith(player.x, player.y, player.size) && !BoyPlayer.blinking) {
                this.active = true;
                this.activeSince = System.currentTimeMillis();
                this.lastTime = this.activeSince;
                if (player.state == 1 && player.direction == 5) {
                    player.state = 2;
                    BoyPlayer.frameIndex = 0;
                    if (BoyPlayer.frameSlots != null) {
                        BoyPlayer.frameSlots = null;
                    }
                } else if (player.direction < 2 && player.state == 1 || player.state == 0) {
                    player.state = 2;
                    BoyPlayer.frameIndex = BoyPlayer.offsetX = 0;
                }
                BoyPlayer.currentImage = BoyPlayer.endureImage;
                // Each hit costs 4 energy. Once energy reaches zero or less, a player with more
                // than one life dies, and otherwise the canvas is put into state 3 with subState
                // 0.
                BoyPlayer.energy -= 4;
                if (BoyPlayer.energy <= 0) {
                    if (BoyPlayer.lives > 1) {
                        player.die();
                    } else {
                        TreasureCanvas.state = 3;
                        TreasureCanvas.subState = 0;
                    }
                }
            } else {
                this.active = false;
            }
        } else {
            // hits are ignored for one second after the last one
            this.lastTime = System.currentTimeMillis();
            if (this.lastTime - this.activeSince > 1000L) {
                this.active = false;
            }
        }
    }

    public final void tick() {
        switch (this.state) {
            case 0: {
                this.frame = this.frame + 1;
                // The rock stays put for waitFrames + 10 ticks before falling. Once it falls, its
                // map cell is set to 0, and a player already overlapping it is set to state 1 and
                // knocked back.
                if (this.frame < this.waitFrames + 10) break;
                this.frame = 0;
                this.state = 1;
                MapRenderer.mapData[this.col][this.row] = 0;
                if (this.collidesWith(TreasureCanvas.player.x, TreasureCanvas.player.y, TreasureCanvas.player.size)) {
                    TreasureCanvas.player.state = 1;
                    TreasureCanvas.player.knockBack();
                    break;
                }
                break;
            }
            case 1: {
                this.checkPlayerHit(TreasureCanvas.player);
                // The distance check runs before the step, so one more 16-pixel move happens on
                // the switching tick. With stopDistance 48, the offsets go 16, 32, 48, and then 64
                // when state 2 begins.
                if (Math.abs(this.prevY - this.y) >= this.stopDistance) {
                    this.state = 2;
                }
                this.y = this.y + 16;
                break;
            }
            case 2: {
                this.frame = this.frame + 1;
                // frame is 0 on entering this state, so paint shows rockImages[0] and then
                // rockImages[1] before the switch to state 3.
                if (this.frame != 2) break;
                this.state = 3;
                this.frame = 0;
                this.waitFrames = 8 + Math.abs(TreasureCanvas.randomRange(24, 0));
                break;
            }
            case 3: {
                this.frame = this.frame + 1;
                if (this.frame < this.waitFrames) break;
                this.setPosition(this.prevX, this.prevY);
                // The rock reappears only if the player does not overlap its home spot. Otherwise
                // frame keeps growing and the check repeats on each tick.
                if (!this.collidesWith(TreasureCanvas.player.x, TreasureCanvas.player.y, TreasureCanvas.player.size)) {
                    MapRenderer.mapData[this.col][this.row] = 1;
                    this.frame = 0;
                    this.state = 0;
                    break;
                }
                break;
            }
        }
        return;
    }

    public final void paint(Graphics g2) {
        if (this.state == 1) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. States 0 and 3 draw nothing here.
            g2.drawImage(MapRenderer.tiles[1], this.x - 16, this.y - 18, 20);
        } else if (this.state == 2) {
            g2.drawImage(Boulder.rockImages[this.frame], this.x - 24, this.y - 24 - 2, 20);
        }
    }
}
