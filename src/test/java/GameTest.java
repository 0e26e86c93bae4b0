/*
 * Plays the game through the Phone helper. Each test starts the program, presses or holds keys,
 * and then polls public static fields of the game classes by reflection until a condition holds or
 * twenty seconds pass. Many tests set fields or move actors directly to reach a situation quickly.
 * For example, they clear the enemies, count the coffins as opened or put the goal under the
 * player. The results depend on real time: holds, sleeps and the 150 ms pause after every key
 * decide how far the player moves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The game itself: its levels, driven as the phone drives them.
 */
public class GameTest {
    @Test
    public void firstEntryLoadsLevelOne() throws Exception {
        Phone p = Phone.atMenu();
        p.key(Phone.FIRE);
        // Just after FIRE the state is -2, before level 1 has loaded. The await waits for state 1
        // and for the wipe to finish.
        assertEquals(-2, p.state());
        p.await("level 1", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.state() == 1 && !(Boolean) p.get("TreasureCanvas", "wipePending");
            }
        });
        assertEquals(0, p.number("TreasureCanvas", "stage"));
        byte[][] map = (byte[][]) p.get("MapRenderer", "mapData");
        // Level one's mapData is 37 arrays of 20 bytes each.
        assertEquals(37, map.length);
        assertEquals(20, map[0].length);
        // 82 is the y of the top floor, where the player starts and lands after each jump.
        assertEquals(82, p.py());
        assertEquals(3, p.number("BoyPlayer", "lives"));
        // The countdown starts at 4, the same value it is reset to after a life is lost.
        assertEquals(4, p.number("TreasureCanvas", "secondsLeft"));
    }

    @Test
    public void playerWalksClimbsJumpsAndAttacks() throws Exception {
        Phone p = Phone.play();
        // Without calm, a bite could cut a walk or climb short and change the positions asserted
        // below.
        p.calm();
        p.hold(Phone.RIGHT, 500);
        // The player starts at world x 64, so any step right passes it.
        assertTrue(p.wx() > 64);
        // Column 7 spans world x 224 to 255, and walkTo stops when the player is 10 to 22 pixels
        // into the column, between 234 and 246, where the ladder is reached.
        p.walkTo(7);
        // Holding down for 1.4 s takes the player from y 82 to 162, an 80-pixel drop.
        p.hold(Phone.DOWN, 1400);
        assertEquals("down the ladder to the middle floor", 162, p.py());
        p.hold('2', 1400);
        assertEquals("up the ladder", 82, p.py());
        // no ladder above: 2 jumps; the first jump shows the treasure over the ladder, the second takes it
        for (int jump = 0; jump < 2; jump++) {
            // With no ladder above, UP starts a jump, which shows as direction 4.
            p.hold(Phone.UP, 100);
            assertEquals(4, ((Number) Phone.field(p.player(), "direction")).intValue());
            // State 0 at y 82 means the jump has ended on the top floor, so the next jump starts
            // from the ground.
            p.await("the landing", new Phone.Check() {
                public boolean ok(Phone p) throws Exception {
                    return p.py() == 82 && ((Number) Phone.field(p.player(), "state")).intValue() == 0;
                }
            });
        }
        // Exactly 1000 also proves that nothing else scored while walking.
        assertEquals(1000, p.number("TreasureCanvas", "score"));
        int x = p.wx();
        p.hold('1', 100);
        // The wait lets the diagonal jump finish before the position is read.
        Thread.sleep(500);
        // The jump moves the player 48 world pixels right and lands on the same floor.
        assertEquals("a diagonal jump", x + 48, p.wx());
        assertEquals(82, p.py());
        p.hold('4', 300);
        // Holding '4' walks left, back from where the jump landed.
        assertTrue(p.wx() < x + 48);
        p.key('3');
        // State 4 is read right after '3', while the attack is still under way.
        assertEquals("attacking", 4, ((Number) Phone.field(p.player(), "state")).intValue());
    }

    /** Puts a walker beside the player, facing it, with a short walk. */
    private static Object besidePlayer(Object w, Phone p, int dx) throws Exception {
        // Walker.move takes offsets, so the walker's current x and y are subtracted. For example,
        // with the player at 100 and the walker at 300, dx 12 moves it by -188 to 112.
        p.type("Walker").getMethod("move", int.class, int.class).invoke(w,
            p.px() + dx - (Integer) Phone.field(w, "x"), p.py() - (Integer) Phone.field(w, "y"));
        // Facing is 0 when the walker is placed to the right of the player, 1 when to the left.
        Phone.setField(w, "facing", dx > 0 ? 0 : 1);
        Phone.setField(w, "range", 8);
        return w;
    }

    @Test
    public void enemiesHurtThePlayerAndAreBeatenForPoints() throws Exception {
        Phone p = Phone.play();
        Object[] snakesAndBats = (Object[]) p.get("TreasureCanvas", "snakesAndBats");
        p.calm();
        p.hold(Phone.RIGHT, 100);
        // the snake of the top floor, coming at the player from the right
        Object snake = besidePlayer(snakesAndBats[0], p, 12);
        // Keeps only the snake, so no bat can bite and blur which enemy hurt the player.
        p.set("TreasureCanvas", "snakesAndBats", java.util.Arrays.copyOf(snakesAndBats, 1));
        p.await("a bite", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // 20 is full energy, the value the tests restore, so any bite shows as less.
                return p.number("BoyPlayer", "energy") < 20;
            }
        });
        // Attacks up to 20 times, 100 ms each, stopping at the first points scored.
        for (int i = 0; i < 20 && p.number("TreasureCanvas", "score") == 0; i++) {
            p.hold('3', 100);
        }
        // A beaten snake is worth 100 points, and state 3 marks it beaten.
        assertEquals(100, p.number("TreasureCanvas", "score"));
        assertEquals(3, ((Number) Phone.field(snake, "state")).intValue());
    }

    /**
     * Sets the public coordinates outright, unlike Walker.move, which takes offsets.
     */
    private static void moveTo(Object actor, int x, int y) throws Exception {
        Phone.setField(actor, "x", x);
        Phone.setField(actor, "y", y);
    }

    @Test
    public void coffinOpensWhenItsMummyIsDownAndItIsStruck() throws Exception {
        Phone p = Phone.play();
        p.calm();
        // beside the first coffin, on the middle floor
        moveTo(p.player(), 60, 162);
        Object coffin = ((Object[]) p.get("TreasureCanvas", "coffins"))[0];
        p.hold('3', 100);
        Thread.sleep(400);
        // While the coffin's mummy is still up, striking the coffin does not trigger it.
        assertEquals("the mummy is up", false, Phone.field(coffin, "triggered"));
        Object mummy = ((Object[]) p.get("TreasureCanvas", "mummies"))[0];
        // Forces the mummy into the beaten state 3, with both stun times set to now and recovered
        // cleared, so the stun has just begun.
        Phone.setField(mummy, "recovered", false);
        Phone.setField(mummy, "stunStart", System.currentTimeMillis());
        Phone.setField(mummy, "stunNow", System.currentTimeMillis());
        Phone.setField(mummy, "state", (byte) 3);
        // Puts the player back on the same spot before the second strike.
        moveTo(p.player(), 60, 162);
        p.hold('3', 100);
        p.await("the coffin to count or give the weapon", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // Either outcome counts: a struck coffin counts toward coffinsOpened or gives the
                // weapon instead.
                return p.number("BoyPlayer", "coffinsOpened") == 1 || p.number("BoyPlayer", "shooting") == 1;
            }
        });
        assertEquals(true, Phone.field(coffin, "triggered"));
    }

    @Test
    public void weaponShootsAndHits() throws Exception {
        Phone p = Phone.play();
        p.calm();
        p.hold(Phone.RIGHT, 100);
        // what a coffin gives when it does not count
        p.type("BoyPlayer").getMethod("initBullets").invoke(null);
        // a shot that meets nothing is spent once it leaves the screen
        p.hold('3', 100);
        // In a bullet's row, index 0 is read as the x and index 2 becomes -1 once the shot is
        // spent.
        final int[] shot = ((int[][]) p.get("BoyPlayer", "bullets"))[0];
        p.await("the shot to leave the screen", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return shot[2] == -1;
            }
        });
        // The shot is spent only at x 240 or beyond, past the screen's right edge.
        assertTrue(shot[0] >= 240);
        Object mummy = besidePlayer(((Object[]) p.get("TreasureCanvas", "mummies"))[3], p, 60);
        // Overrides the facing of 0 that besidePlayer set for a walker to the right.
        Phone.setField(mummy, "facing", 1);
        p.hold('3', 100);
        p.await("a hit", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // Nothing has scored since calm, so 300 is exactly one mummy hit.
                return p.number("TreasureCanvas", "score") == 300;
            }
        });
        assertEquals(3, ((Number) Phone.field(mummy, "state")).intValue());
    }

    /** Opens the coffins the quick way and walks into the goal. */
    private static void throughTheGoal(Phone p) throws Exception {
        // Kept in a final local so the inner Check can compare against the next stage.
        final int stage = p.number("TreasureCanvas", "stage");
        // Three opened coffins are what the goal waits for.
        p.set("BoyPlayer", "coffinsOpened", (byte) 3);
        Object goal = p.get("TreasureCanvas", "goal");
        // where the player stands
        goal.getClass().getMethod("translate", int.class, int.class).invoke(goal,
            p.px() - (Integer) Phone.field(goal, "x"), p.py() - (Integer) Phone.field(goal, "y"));
        p.await("the level change", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // State 6 is the level change that follows reaching the open goal.
                return p.state() == 6;
            }
        });
        p.await("the next level", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // After the last level the state becomes 18 and no new level loads. Otherwise the
                // state must be 1 with the stage one higher and the wipe still pending.
                return p.state() == 18
                    || p.state() == 1 && p.number("TreasureCanvas", "stage") == stage + 1 && (Boolean) p.get("TreasureCanvas", "wipePending");
            }
        });
        // the new level is set up before its wipe opens
        p.await("the wipe", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.state() == 18 || !(Boolean) p.get("TreasureCanvas", "wipePending");
            }
        });
    }

    @Test
    public void goalLeadsThroughFourLevelsToThePassScreen() throws Exception {
        Phone p = Phone.play();
        Object goal = p.get("TreasureCanvas", "goal");
        // Gives the game time to update the goal before its state is read.
        Thread.sleep(300);
        assertEquals("the goal waits for three coffins", 0, ((Number) Phone.field(goal, "state")).intValue());
        for (int level = 1; level <= 3; level++) {
            throughTheGoal(p);
            // stage counts from 0, so after the first goal it is 1.
            assertEquals(level, p.number("TreasureCanvas", "stage"));
            // The coffin count starts again at 0 on each new level.
            assertEquals(0, p.number("BoyPlayer", "coffinsOpened"));
        }
        assertTrue("the time left is paid in points", p.number("TreasureCanvas", "score") > 0);
        // The fourth goal leads to state 18, and FIRE there returns to the main menu, state 0.
        throughTheGoal(p);
        assertEquals(18, p.state());
        p.key(Phone.FIRE);
        assertEquals(0, p.state());
    }

    @Test
    public void platformsCarryPitsKillBlocksAndFireHurt() throws Exception {
        Phone p = Phone.play();
        // Goes through level 1 first, so the rest of the test runs on level 2.
        throughTheGoal(p);
        p.calm();
        // level 2: the platform of the middle floor, brought under the player on the top floor
        Object platform = ((Object[]) p.get("TreasureCanvas", "platforms"))[1];
        // Moves platform 1 so it sits at the player's x, 14 pixels below the player's y.
        platform.getClass().getMethod("translate", int.class, int.class).invoke(platform,
            p.px() - (Integer) Phone.field(platform, "x"), p.py() + 14 - (Integer) Phone.field(platform, "y"));
        p.await("the ride", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // holdIndex 1 is the index of the platform the player now stands on.
                return p.number("BoyPlayer", "holdIndex") == 1;
            }
        });
        final int x = p.wx();
        p.await("the platform to carry the player", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.wx() != x;
            }
        });
        // off the left end of the bottom floor's platform, into the pit below
        Object low = ((Object[]) p.get("TreasureCanvas", "platforms"))[2];
        // Moves platform 2 5000 pixels right, out of the way. holdIndex -1 then makes sure the
        // player rides nothing.
        low.getClass().getMethod("translate", int.class, int.class).invoke(low, 5000, 0);
        p.set("BoyPlayer", "holdIndex", (byte) -1);
        // The shift is taken relative to the current offsetX. With the player then at screen x 80,
        // the world x becomes 25*32+8 = 808.
        p.type("TreasureCanvas").getMethod("scrollWorld", int.class, int.class).invoke(null,
            80 - (25 * 32 + 8) - p.number("MapRenderer", "offsetX"), 0);
        // y 226 is the bottom floor, next to the pit on the left.
        moveTo(p.player(), 80, 226);
        p.hold(Phone.LEFT, 400);
        p.await("a life lost in the pit", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // Falling into the pit costs one of the three lives.
                return p.number("BoyPlayer", "lives") == 2;
            }
        });

        throughTheGoal(p);
        p.calm();
        // level 3: fire under the player, then a falling block over it
        Object fire = ((Object[]) p.get("TreasureCanvas", "fires"))[0];
        // The fire is placed 2 pixels above the player's feet, so the two overlap.
        moveTo(fire, p.px(), p.py() - 2);
        p.await("a burn", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.number("BoyPlayer", "energy") < 20;
            }
        });
        // The fire is moved far away and energy refilled, so the next drop can only come from the
        // block.
        moveTo(fire, -1000, 0);
        p.set("BoyPlayer", "energy", (byte) 20);
        Object block = ((Object[]) p.get("TreasureCanvas", "boulders"))[0];
        // The block's move also takes offsets, measured from prevX and prevY, and places the block
        // 32 pixels above the player.
        block.getClass().getMethod("move", int.class, int.class).invoke(block,
            p.px() - (Integer) Phone.field(block, "prevX"), p.py() - 32 - (Integer) Phone.field(block, "prevY"));
        p.await("a falling block", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.number("BoyPlayer", "energy") < 20;
            }
        });
    }

    @Test
    public void fallsTheCountdownAndTheLastLifeEndTheGame() throws Exception {
        Phone p = Phone.play();
        p.calm();
        // through the hole in the bottom floor, off the screen: back to the start, less energy
        p.type("TreasureCanvas").getMethod("scrollWorld", int.class, int.class).invoke(null, 80 - (19 * 32 + 16), 0);
        moveTo(p.player(), 80, 242);
        p.set("BoyPlayer", "energy", (byte) 20);
        p.hold(Phone.RIGHT, 500);
        p.await("the start", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.wx() == 64 && p.py() == 82;
            }
        });
        // Falling off the screen costs 4 energy, from 20 to 16, but no life.
        assertEquals(16, p.number("BoyPlayer", "energy"));
        assertEquals(3, p.number("BoyPlayer", "lives"));

        // with the sound off too, a life lost takes the world back to the start
        p.set("TreasureCanvas", "sfxEnabled", false);
        // Scrolls the world away from the start, so the last assert below proves a lost life
        // scrolls it back.
        p.type("TreasureCanvas").getMethod("scrollWorld", int.class, int.class).invoke(null, -100, 0);
        // One frame and zero seconds left, so the countdown runs out on the next tick.
        p.set("TreasureCanvas", "framesLeft", (byte) 1);
        p.set("TreasureCanvas", "secondsLeft", (byte) 0);
        p.await("a life lost to the countdown", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.number("BoyPlayer", "lives") == 2;
            }
        });
        // After the life is lost, the countdown is back at 4 and offsetX is back at baseX.
        assertEquals(4, p.number("TreasureCanvas", "secondsLeft"));
        assertEquals(p.number("MapRenderer", "baseX"), p.number("MapRenderer", "offsetX"));

        // With one life left, the next expired countdown ends the game in state 5.
        p.set("BoyPlayer", "lives", (byte) 1);
        p.set("TreasureCanvas", "framesLeft", (byte) 1);
        p.set("TreasureCanvas", "secondsLeft", (byte) 0);
        p.await("game over", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.state() == 5;
            }
        });
        p.key(Phone.FIRE);
        assertEquals(0, p.state());
    }

    @Test
    public void pauseAndTheInGameMenu() throws Exception {
        Phone p = Phone.play();
        // The right soft key pauses the game in state 7 and, pressed again, resumes it.
        p.key(Phone.F2);
        assertEquals(7, p.state());
        p.key(Phone.FIRE);
        assertEquals("only the right soft key resumes", 7, p.state());
        p.key(Phone.F2);
        assertEquals(1, p.state());

        // The left soft key opens the in-game menu, state 2, where FIRE at the first entry
        // continues.
        p.key(Phone.F1);
        assertEquals(2, p.state());
        p.key(Phone.FIRE);
        assertEquals("continue", 1, p.state());
        p.keys(Phone.F1, Phone.DOWN, Phone.FIRE);
        assertEquals("help", 4, p.state());
        p.key(Phone.F2);
        assertEquals("back to the game", 1, p.state());
        p.keys(Phone.F1, Phone.UP, Phone.FIRE);
        assertEquals("asks before the main menu", 12, p.state());
        p.key(Phone.F2);
        assertEquals(1, p.state());
        // '8' moves down twice to the third entry and '5' chooses it. Then F1 answers the question
        // of state 12 and leaves for the main menu.
        p.keys(Phone.F1, '8', '8', '5', Phone.F1);
        assertEquals(0, p.state());
    }
}
