/*
 * Implements one map hazard or pickup whose kind is the type byte kept in direction. The
 * constructor sets its box size and start state, and for kinds 2–4 a value of 1000 points. Each
 * update runs updateState against the canvas's player only while state is 0 or 1. draw shows the
 * kind's image only in state 1, so states 2 and 3 leave the object idle and hidden.
 */
import javax.microedition.lcdui.Graphics;

public final class Hazard extends Actor {
	public int points = 0;
	public int targetIndex = 0;
	/**
	 * Pixels a kind-0 object has slid right since it was triggered; it grows by 2 per update and
	 * stops at 24.
	 */
	public int slideDistance = 0;
	public boolean triggered = false;
	/**
	 * Millisecond times from System.currentTimeMillis; triggered stays set until lastTime passes
	 * startTime by more than 225.
	 */
	public long startTime = 0L;
	public long lastTime = 0L;

	public Hazard(TreasureCanvas game, int x, int y, byte type, byte index) {
		super.game = game;
		setPosition(x, y);

		this.direction = type;

		// Kinds 0 and 1 link to a mummy through targetIndex; kinds 2–4, 6 and 7 set no state here
		// and keep what Actor starts with.
		if (type == 0 || type == 1)
		{
			this.targetIndex = index;
			this.state = 1;
			this.size[0] = 22;
			this.size[1] = 56;
		}
		else if (this.direction != 2 && this.direction != 3 && this.direction != 4)
        {
            if (type == 5)
            {
                this.state = 0;
                this.size[0] = 32;
                this.size[1] = 61;
            }
            else if (type == 6)
            {
                this.size[0] = 12;
                this.size[1] = 12;
            }
            else if (type == 7)
            {
                this.size[0] = 16;
                this.size[1] = 16;
            }
            else if (type == 8)
            {
                this.state = 1;
                this.size[0] = 32;
                this.size[1] = 16;
            }
        }
        else
        {
            this.points = 1000;
            this.size[0] = 16;
            this.size[1] = 16;
        }
	}

    public final void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Moves the object between states based on contact with the player, the coffin count and
     * timers; a kind with no branch for the current state does nothing.
     */
    private void updateState(BoyPlayer boy) {
        if (state == 0) {
            if (direction == 5) {
                if (BoyPlayer.coffinsOpened == 3) {
                    state = 1;
                }
                return;
            } else if (direction == 2 || direction == 3 || direction == 4) {
                // Touching a kind 2–4 object in state 0 only arms it and starts a 225 ms window;
                // it is collected by a later contact in state 1 once that window has passed.
                if (collidesWith(boy.x, boy.y, boy.size)) {
                    triggered = true;
                    lastTime = System.currentTimeMillis();
                    startTime = lastTime;
                    state = 1;
                }
            }
        } else if (state == 1) {
            if (direction == 6) {
                if (collidesWith(boy.x, boy.y, boy.size)) {
                    if (triggered) {
                        lastTime = System.currentTimeMillis();

                        // Contact during the first 225 ms after triggering only refreshes the
                        // timer; once the window has passed, the next contact sets state 3 and
                        // restores energy.
                        if (lastTime > startTime + 225) {
                            triggered = false;
                        }
                        return;
                    }

                    state = 3;
                    BoyPlayer.recoverEnergy();
                }
	        } else if (direction == 5) {
               if (collidesWith(boy.x, boy.y, boy.size)) {
                    // Touching an opened kind-5 object switches the whole canvas to state 6 and
                    // restarts its tick counter.
                    TreasureCanvas.state = 6;
                    TreasureCanvas.tick = 0;
                }
            } else if (direction == 0) {
                if (!triggered) {
                    // A kind-0 object can be set off only after its linked mummy reaches state 3,
                    // either by the player touching it in state 4 or by a bullet hitting its box.
                    if (game.mummies[targetIndex].state == 3) {
                        if (boy.state == 4 && collidesWith(boy.x, boy.y, boy.size)) {
                            triggered = true;
                        } else if (BoyPlayer.hitBullet(x, y, size)) {
                            triggered = true;
                        }
                    }

                    return;
                }

                // Slides 2 px per update; values 0 to 22 still pass the test, so it stops after
                // twelve steps, 24 px right of where it started.
                if (slideDistance < 23) {
                    slideDistance += 2;

                    // At the fifth step, slideDistance 10, the result is applied once. The coffin
                    // count rises unless bullets are inactive and either the random value is 2 or
                    // three coffins are already open; in that case bullets are set up instead.
                    if (slideDistance == 10) {
                        if (BoyPlayer.bulletsActive || Math.abs(game.randomRange(3, 0)) != 2 && BoyPlayer.coffinsOpened != 3) {
                            BoyPlayer.coffinsOpened++;
                        } else {
                            BoyPlayer.initBullets();
                        }
                    }

                    x += 2;
                }

	        } else if (direction == 2 || direction == 3 || direction == 4) {
                if (triggered) {
                     lastTime = System.currentTimeMillis();

                    if (lastTime > startTime + 225) {
                        triggered = false;
                    }
                    return;
	            }

                // After the window, touching it again collects it: state 2 hides it and its points
                // are added to the score.
                if (collidesWith(boy.x, boy.y, boy.size)) {
                    state = 2;
                    BoyPlayer.addScore(points);
                }
            }
	    }
    }

	public final void update() {
		switch (state) {
            case 0:
                updateState(game.player);
                break;

            case 1:
                updateState(game.player);
                break;
        }
	}

	public final void draw(Graphics g) {
		if (state == 1) {
			// Anchor 20 is Graphics.TOP|LEFT, so x is the image's horizontal centre and its top
			// sits size[1]+2 px above y.
			g.drawImage(TreasureCanvas.propertyImages[direction], x - size[0] / 2, y - size[1] - 2, 20);
        }
    }
}
