/*
 * Moves a platform back and forth along one axis, horizontally for kind 10 and vertically for kind
 * 11, and carries the player standing on it. offsetX and offsetY hold its origin. update applies
 * velocity after updateBehavior, which stops the platform at each end, pauses it and sends it
 * back. Riding works through the shared BoyPlayer.holdIndex: the platform sets it on landing, uses
 * it to pass its speed into the BoyPlayer offsets, and clears it when the player steps off.
 */
import javax.microedition.lcdui.Graphics;

public final class Platform extends Actor {
    public int offsetX;
    public int offsetY;
    public int velocity = 0;
    public byte frame = 0;
    /**
     * Compared with BoyPlayer.holdIndex to tell whether the player rides this platform.
     */
    public byte holdIndex;
    public int range = 0;
    /**
     * Counts updates while the platform is paused at an end.
     */
    public int animationTimer = 0;

	public Platform(TreasureCanvas game, int x, int y, byte type, int range, byte holdIndex) {
		super.game = game;
		setPosition(x, y);

		this.offsetX = x;
		this.offsetY = y;

		this.direction = type;

		this.range = range;
		this.holdIndex = holdIndex;
		this.frame = 0;
		this.state = 1;
		this.size[0] = 20;
		this.size[1] = 16;

		this.velocity = 4;
	}

    public final void translate(int dx, int dy) {
        this.x = dx + this.x;
        this.y = dy + this.y;
        // Moves the origin too, so the travel range shifts with the platform.
        this.offsetX = dx + this.offsetX;
        this.offsetY = dy + this.offsetY;
    }

	private void updateBehavior(BoyPlayer boy) {
		// direction 10 moves horizontally, 11 vertically
		if (direction == 10)
        {
            // Stops once the platform is range or more away from its origin.
            if (Math.abs(offsetX - x) >= range && velocity != 0)
            {
                velocity = 0;

                if (BoyPlayer.holdIndex == holdIndex)
                {
                    BoyPlayer.offsetX = 0;
                    // A carried player is held at y − 14, on top of the platform, with its
                    // horizontal offset cleared while the platform waits.
                    boy.y = -16 + y + 2;
                }
            }

            if (velocity == 0)
            {
                animationTimer++;

                if (animationTimer > 12)
                {
                    animationTimer = 0;
                    frame = (byte)(frame + 1);
                    frame = (byte)(frame % 2);
                    // After 13 paused updates, frame toggles and velocity becomes +4 for frame 0
                    // or −4 for frame 1. The same update moves the platform back inside range, so
                    // it does not stop again at once. Starting at +4 with range 32, it goes to
                    // origin+32, pauses, then runs to origin−32.
                    velocity = -(frame * 2 - 1) * 4;

                    if (BoyPlayer.holdIndex == holdIndex)
                    {
                        BoyPlayer.offsetX = -velocity;
                        boy.y = -16 + y + 2;
                    }
                }
            }
            else if (BoyPlayer.holdIndex == holdIndex)
            {
                if (boy.state == 0)
                {
                    BoyPlayer.offsetX = -velocity;
                    boy.y = -16 + y + 2;
                }
            }
        }
        else if (direction == 11)
        {
            if (Math.abs(offsetY - y) >= range && velocity != 0)
            {
                velocity = 0;

                if (BoyPlayer.holdIndex == holdIndex)
                {
                    BoyPlayer.offsetY = 0;
                    boy.y = -16 + y + 2;
                }
            }

            if (velocity == 0)
            {
                animationTimer++;

                // Vertical platforms pause one update longer, 15 updates.
                if (animationTimer > 14)
                {
                    animationTimer = 0;
                    frame = (byte)(frame + 1);
                    frame = (byte)(frame % 2);
                    velocity = -(frame * 2 - 1) * 4;

                    if (BoyPlayer.holdIndex == holdIndex)
                    {
                        BoyPlayer.offsetY = -velocity;
                        boy.y = -16 + y + 2;
                    }
                }
            }
        }

        // A 19×2 box at the player's position, used to test whether the player is standing on the
        // platform.
        byte[] onFloor = { 19, 2 };

        if (collidesWith(boy.x, boy.y, onFloor))
        {
            // Nothing changes when the player is already carried by this platform, or while the
            // player is in state 1 with direction 4.
            if (this.holdIndex == BoyPlayer.holdIndex || (boy.state == 1 && boy.direction == 4))
            {
                return;
            }

            BoyPlayer.holdIndex = this.holdIndex;

            if (direction == 10)
            {
                BoyPlayer.offsetX = -velocity;
                boy.y = -16 + y + 2;

                // Landing in state 1 with direction 6 puts the player in state 0 with height 30.
                if (boy.state == 1 && boy.direction == 6)
                {
                    boy.state = 0;
                    boy.size[1] = 30;
                    BoyPlayer.offsetY = 0;
                }
            }
            else if (direction == 11)
            {
                BoyPlayer.offsetY = -velocity;
                boy.y = -16 + y + 2;

                if (boy.state == 1 && (boy.direction == 4 || boy.direction == 6))
                {
                    boy.state = 0;
                    boy.size[1] = 30;
                }
            }
        }
        else if (BoyPlayer.holdIndex == holdIndex && boy.state != 4)
        {
            // The carried player, unless in state 4, has left the platform: it is released, set to
            // state 1 and knockBack is applied.
            BoyPlayer.holdIndex = -1;
            boy.state = 1;
            boy.knockBack();
        }
	}

	public final void update() {
		switch (state) {
        case 1:
            updateBehavior(game.player);

            // Moves after the behaviour step, so a velocity set at the end of a pause takes effect
            // in the same update.
            if (direction == 10)
            {
                x += velocity;
            }
            else if (direction == 11)
            {
                y += velocity;
            }
            break;

		}
	}

	public final void draw(Graphics g) {
		// Drawn as map tile 1 with top-left anchor, 16 px up and left of the position.
		g.drawImage(MapRenderer.tiles[1], x - 16, y - 16, 20);
	}
}
