/*
 * Drives the game's player character. Key handlers such as moveLeft, climb, descend, jumpAttack
 * and releaseAction set state, direction and per-step pixel offsets. move() applies those offsets,
 * either by scrolling the map or by shifting x and y, and then checks the tile grid through
 * updateState. updateAnimation advances frames once per call and ends timed actions. All player
 * data sits in static fields, so every instance shares it and other classes can read it directly.
 * A thrown weapon uses 14 bullet slots that paint() both draws and advances, and that hitBullet()
 * tests against targets.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoyPlayer extends Actor
{
    /**
     * Frame chosen by updateAnimation and the action methods; paint() draws it.
     */
    public static Image currentImage;
    public static Image endureImage, restImage, jumpImage, fallImage;
    /**
     * frameSlots gets two empty entries and is only read for its length, which bounds the
     * fight-frame loading loops.
     */
    public static Image jumpFrames[], frameSlots[];
    public static Image fightFrames[], crouchFightFrames[];
    public static Image climbFrames[];
    public static Image walkFrames[];
    public static Image attackFrames[];
    public static Image weaponImage;
    /**
     * Pixels applied by each move() call. move() subtracts them from x and y, so a positive
     * offsetX moves left and a positive offsetY moves up.
     */
    public static int offsetX, offsetY;
    /**
     * Respawn point, set by reset and used by die and by leaving the screen vertically.
     */
    public static int startX, startY;
    /**
     * 1 faces right, 0 faces left; the expression facing * 2 - 1 turns it into +1 or -1 for column
     * and direction arithmetic.
     */
    public static int facing;
    /**
     * 0 after climb or jumpAttack, 1 after descend; updateState uses it to pick the ladder-exit
     * rule.
     */
    public static byte keyDown;
    public static boolean blinking;
    public static byte energy, lives;
    public static byte coffinsOpened;
    /**
     * Points not yet turned into an extra life; addScore keeps it below 10000.
     */
    public static int scoreBank = 0;
    /**
     * -1 means unset. While it is set, moveLeft and moveRight change offsetX in steps, descend
     * only takes pose 5, and the walking fall check is skipped.
     */
    public static byte holdIndex;
    /**
     * State to return to after an attack: 0 from rest, 1 from the direction 5 pose. It picks the
     * frame set and lowers thrown bullets by 4 px.
     */
    public static byte stance;
    /**
     * 1 while the weapon still has free slots, 0 once fireBullet finds none; state 4 plays a throw
     * or a melee swing accordingly.
     */
    public static byte shooting;
    public static boolean bulletsActive;
    // each row: x, y, slot state (0 free, 1 flying, -1 spent), facing
    public static int bullets[][];
    public static int blinkCounter;
    /**
     * In jumps actionStep 1 is vertical and 2 is forward; while shooting it is a three-step
     * counter. frameIndex is the frame within the current action.
     */
    public static int actionStep,frameIndex;

    public BoyPlayer(TreasureCanvas game1)
    {
       game = game1;
    }

    /**
     * Places the player at a new start point and clears all action state; lives and the bullet
     * array are left untouched.
     */
    public final void reset(int x1, int y1, int dir)
    {
        setPosition(x1, y1);
        startX = x1;
        startY = y1;
        facing = dir;
        size[0] = 20;
        size[1] = 30;
        blinking = true;
        energy = 20;
        state = 0;
       actionStep = 0;
    frameIndex = 0;
        offsetX = 0;
        offsetY = 0;
        stance = 0;
        shooting = 0;
        coffinsOpened = 0;
        bulletsActive = false;
        holdIndex = -1;
        blinkCounter = 0;
        keyDown = 0;
    }
    /**
     * Loads every sprite from resources. If a load fails, the stack trace is printed and that
     * field and every later one in the block stay unset.
     */
    public static void loadImages()
    {
        try
        {
            restImage = Image.createImage("/images/boyrest.png");
            walkFrames = new Image[4];
            walkFrames[0] = Image.createImage("/images/boyw1.png");
            walkFrames[2] = Image.createImage("/images/boyw3.png");
            // The walk cycle alternates step frames with the rest frame: w1, rest, w3, rest.
            walkFrames[1] = restImage;
            walkFrames[3] = restImage;
            endureImage = Image.createImage("/images/boyendure.png");
            attackFrames = new Image[2];
            attackFrames[0] = Image.createImage("/images/boyf4.png");
            attackFrames[1] = Image.createImage("/images/boysf4.png");
            weaponImage = Image.createImage("/images/boyweapon.png");
            frameSlots = new Image[2];
            fightFrames = new Image[2];
            crouchFightFrames = new Image[2];
            for(int i = 0; i < frameSlots.length; i++)
            {
                // Names come from i + 2, so this loop loads boyf2 and boyf3 as frames 0 and 1 of
                // animateAttack.
                fightFrames[i] = Image.createImage( new StringBuffer("/images/boyf").append(i + 2).append(".png").toString());
            }

            for(int i = 0; i < frameSlots.length; i++)
            {
                crouchFightFrames[i] = Image.createImage(new StringBuffer("/images/boysf").append(i + 2).append(".png").toString());
            }
            attackFrames = new Image[2];
            attackFrames[0] = Image.createImage("/images/boyf4.png");
            attackFrames[1] = Image.createImage("/images/boysf4.png");
            jumpFrames = new Image[3];
            for(int i = 0; i < jumpFrames.length; i++)
            {
                jumpFrames[i] = Image.createImage(new StringBuffer("/images/boyj").append(i + 1).append(".png").toString());
            }

            climbFrames = new Image[2];
            for(int i = 0; i < climbFrames.length; i++)
            {
                climbFrames[i] = Image.createImage(new StringBuffer("/images/boyc").append(i + 1).append(".png").toString());
            }

            // Separate loads of the last and first jump images, used for the direction 5 pose and
            // for falls.
            jumpImage = Image.createImage("/images/boyj3.png");
            fallImage = Image.createImage("/images/boyj1.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }


    /**
     * Ends one life. It undoes the map scroll, returns the player to the start, refills energy,
     * restarts the blink and sets the canvas countdown fields. updateState calls it only when more
     * than one life remains.
     */
    public final void die()
    {
        // Passes the distance from the current map offsets back to the base ones, so startX and
        // startY line up with the map again.
        TreasureCanvas.scrollWorld(MapRenderer.baseX - MapRenderer.offsetX, MapRenderer.baseY - MapRenderer.offsetY);
        setPosition(startX, startY);
        offsetX = 0;
        offsetY = 0;
        lives--;
        state = 0;
        energy = 20;
        blinking = true;
        TreasureCanvas.secondsLeft = 4;
        TreasureCanvas.framesLeft = 60;
    }

    /**
     * Example: with scoreBank at 9500, adding 1200 gives 10700. The loop runs once, grants a life
     * if fewer than 9, and leaves 700. At 9 lives the bank still drains, so those points earn
     * nothing.
     */
    public static void addScore(int points)
    {
        scoreBank += points;
        TreasureCanvas.score += points;
        // Only the shown score is capped at six digits; scoreBank is not, so lives keep being
        // granted.
        if(TreasureCanvas.score > 999999)
        {
            TreasureCanvas.score = 999999;
        }
        // every 10000 points grants an extra life
        for(; scoreBank >= 10000; scoreBank -= 10000)
        {
            if(lives < 9)
            {
                lives++;
            }
        }

    }

    public static void recoverEnergy()
    {
        energy += 10;
        if(energy > 20)
        {
            energy = 20;
        }
    }

    /**
     * Arms the weapon with 14 fresh slots. A new int array already holds zeros, which means free.
     * In this class, calling this again is the only way spent (-1) slots become free.
     */
    public static void initBullets()
    {
        shooting = 1;
        bulletsActive = true;
        bullets = null;
        bullets = new int[14][4];
        for(int i = 0; i < bullets.length; i++)
            bullets[i][2] = 0;
    }

    /**
     * Claims the first free slot. Example: facing 1, px 100, py 120, stance 1 gives x 96 and y
     * (120 - 30) + 12 + 4 = 106; facing 0 would give x 104. Spent slots are skipped, so each
     * initBullets allows at most 14 throws.
     */
    private static boolean fireBullet(int slots[][], int px, int py)
    {
        for(int k = 0; k < slots.length; k++)
        {
            if(slots[k][2] == 0)
            {
                slots[k][0] = px - (facing * 2 - 1) * 4;
                slots[k][1] = ((py - 30) + 12) + stance * 4;
                slots[k][2] = 1;
                slots[k][3] = facing;
                return true;
            }
        }

        // no free slot left: the weapon is used up
        shooting = 0;
        return false;
    }

    /**
     * A flying bullet hits when its x is within bounds[0] + 11 of targetX, it has not passed
     * targetX in its travel direction, and its y lies from targetY - bounds[1] to targetY.
     * Example: bounds {10, 20}, target (100, 80). A right-moving bullet at (85, 70) hits; one at
     * (105, 70) is past the target and misses. Only the first hit is marked spent.
     */
    public static boolean hitBullet(int targetX, int targetY, byte bounds[])
    {
        // Returning here also keeps bullets from being read before initBullets has created them.
        if(shooting == 0)
        {
            return false;
        }
        for(int k = 0; k < bullets.length; k++)
        {
            if(bullets[k][2] != 1 || Math.abs(bullets[k][0] - targetX) > bounds[0] + 11 || (bullets[k][0] - targetX) * (bullets[k][3] * 2 - 1) > 0 || bullets[k][1] < targetY - bounds[1] || targetY < bullets[k][1])
            {
                continue;
            }
            bullets[k][2] = -1;
            return true;
        }

        return false;
    }

    // tile column, tile row and pixel offsets inside that tile
    private int[] locate(int scrollX, int scrollY)
    {
        int cell[];
        (cell = new int[4])[0] = (x - scrollX) / 32;
        cell[1] = (y - scrollY) / 16;
        cell[2] = (x - scrollX) % 32;
        cell[3] = (y - scrollY) % 16;
        return cell;
    }

    /**
     * Two-frame melee swing. Standing, it nudges x forward 4 then 8 px; from pose 5, 0 then 4. The
     * third call pulls back the same 12 or 4, so the player ends where the swing began, then
     * returns to the stance state.
     */
    private void animateAttack()
    {
        if(frameIndex == 2)
        {
            state = stance;
            frameIndex = 0;
            if(stance == 0)
            {
                if(facing == 1)
                {
                    x -= 12;
                } else
                {
                    x += 12;
                }
                currentImage = restImage;
            } else
            {
                if(facing == 1)
                {
                    x -= 4;
                } else
                {
                    x += 4;
                }
                currentImage = jumpImage;
            }
            return;
        }
        if(stance == 0)
        {
            currentImage = fightFrames[frameIndex];
        } else
        {
            currentImage = crouchFightFrames[frameIndex];
        }
        if(stance == 0)
        {
            switch(frameIndex)
            {
                case 0:
                    if(facing == 1)
                    {
                        x += 4;
                    } else
                    {
                        x -= 4;
                    }
                    break;
                case 1:
                    if(facing == 1)
                    {
                        x += 8;
                    } else
                    {
                        x -= 8;
                    }
                    break;
            }
        } else
        if(frameIndex == 1)
        {
            if(facing == 1)
            {
                x += 4;
            } else
            {
                x -= 4;
            }
        }
        frameIndex++;
    }

    /**
     * Three-call throw driven by actionStep. From rest it goes 0 to 1 (nothing), to 2 (throw and
     * show the attack frame), to 0 (leave state 4 for the stance, with direction 5).
     */
    private void animateShoot()
    {
        actionStep++;
        actionStep %= 3;
        if(actionStep == 2)
        {
            if(!fireBullet(bullets, x, y))
            {
                // shooting is now 0, so staying in state 4 with cleared counters makes the next
                // updateAnimation play a melee swing.
                state = 4;
                actionStep = 0;
                frameIndex = 0;
                return;
            }
            currentImage = attackFrames[stance];
        } else
        if(actionStep == 0)
        {
            state = stance;
            direction = 5;
        }
    }

    /**
     * From rest or pose 5, starts state 4 and records which one as stance. While jumping forward
     * or falling with the weapon armed, it throws at once without changing state; the bullet
     * height uses the stance left from the last attack.
     */
    public final void releaseAction()
    {
        if(state == 0 || state == 1 && direction == 5)
        {
            stance = state;
            frameIndex = 0;
            state = 4;
        } else
        if(state == 1 && (direction == 4 || direction == 6) && shooting == 1)
        {
            if(!fireBullet(bullets, x, y))
            {
                return;
            }
            currentImage = attackFrames[0];
        }
    }

    /**
     * Ignored mid-attack. If already facing left in pose 5, the player stands up. Otherwise he
     * turns left, and unless another state 1 action is running, starts walking 8 px per move().
     */
    public final void moveLeft()
    {
        if(state == 4)
        {
            return;
        }
        if(facing == 0 && state == 1 && direction == 5)
        {
            currentImage = restImage;
            state = 0;
            return;
        }
        facing = 0;
        if(state == 1 && direction > 1)
        {
            return;
        }
        if(holdIndex != -1)
        {
            // Picks the first walk frame: an even frameIndex becomes 2 and an odd one 0 (e.g. 3
            // gives 4 % 2 = 0). The cycle therefore always starts on a step image, never the rest
            // image.
            frameIndex++;
            frameIndex %= 2;
            frameIndex *= 2;
            state = 1;
            direction = 0;
            // Already moving left (positive) speeds up by 4, e.g. 8 to 12; moving right stops;
            // standing starts at 8.
            if(offsetX != 0)
            {
                if(offsetX > 0)
                {
                    offsetX = 4 + offsetX;
                } else
                {
                    offsetX = 0;
                }
            } else
            {
                offsetX = 8;
            }
            return;
        }
        if(state == 0)
        {
            int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
            // Walks unless the column ahead is solid (1) one row above the feet row and the player
            // is within 8 px of this column's left edge.
            if(MapRenderer.mapData[cell[0] - 1][cell[1] - 1] != 1 || cell[2] > 8)
            {
                frameIndex++;
                frameIndex %= 2;
                frameIndex *= 2;
                state = 1;
                direction = 0;
                offsetX = 8;
                return;
            }
        }
    }

    /**
     * Mirror of moveLeft with facing 1 and negative offsets. The wall check looks one column right
     * and allows walking while fewer than 24 px into the current column.
     */
    public final void moveRight()
    {
        if(state == 4)
        {
            return;
        }
        if(facing == 1 && state == 1 && direction == 5)
        {
            currentImage = restImage;
            state = 0;
            return;
        }
        facing = 1;
        if(state == 1 && direction > 1)
        {
            return;
        }
        if(holdIndex != -1)
        {
            frameIndex++;
            frameIndex %= 2;
            frameIndex *= 2;
            state = 1;
            direction = 1;
            if(offsetX != 0)
            {
                // Already moving right (negative) grows by 4, e.g. -8 to -12; moving left stops.
                if(offsetX < 0)
                {
                    offsetX = -4 + offsetX;
                } else
                {
                    offsetX = 0;
                }
            } else
            {
                offsetX = -8;
            }
            return;
        }
        if(state == 0)
        {
            int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
            if(MapRenderer.mapData[cell[0] + 1][cell[1] - 1] != 1 || cell[2] < 24)
            {
                frameIndex++;
                frameIndex %= 2;
                frameIndex *= 2;
                state = 1;
                direction = 1;
                offsetX = -8;
                return;
            }
        }
    }

    /**
     * From rest with no vertical motion and no solid tile ahead one row up, starts a forward jump:
     * direction 4, actionStep 2. updateAnimation then supplies the 24 px horizontal step. From
     * pose 5 it only stands up.
     */
    public final void jumpAttack()
    {
        if(state == 1 && direction == 5)
        {
            state = 0;
            return;
        }
        if(state == 0 && offsetY == 0)
        {
            int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
            if(MapRenderer.mapData[cell[0] + facing * 2 - 1][cell[1] - 1] != 1)
            {
                keyDown = 0;
                holdIndex = -1;
                direction = 4;
                state = 1;
                frameIndex = 0;
                actionStep = 2;
            }
        }
    }

    /**
     * Up key. Stands up from pose 5. On a ladder, keeps climbing while the current tile is 2. From
     * rest, climbs onto a tile 2 one row above the feet, or else starts a vertical jump.
     */
    public final void climb()
    {
        keyDown = 0;
        if(state == 1 && direction == 5)
        {
            state = 0;
            return;
        }
        int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
        if(state == 1 && (direction == 3 || direction == 2))
        {
            if(MapRenderer.mapData[cell[0]][cell[1]] == 2)
            {
                offsetY = 4;
            }
            return;
        }
        if(state == 0)
        {
            if(MapRenderer.mapData[cell[0]][cell[1] - 1] == 2)
            {
                direction = 2;
                // Snaps into the ladder column. cell[2] 3 gives offsetX -5, moving x right 5 to
                // offset 8; cell[2] 28 gives 4, moving left to 24. state is still 0, so these
                // move() calls skip updateState.
                if(cell[2] < 8)
                {
                    offsetX = -8 + cell[2];
                    move();
                }
                if(cell[2] > 24)
                {
                    offsetX = 8 - (32 - cell[2]);
                    move();
                }
                offsetX = 0;
                // Lifts the player 8 px onto the ladder, then sets the climbing speed of 4 px per
                // move().
                offsetY = 8;
                move();
                offsetY = 4;
                frameIndex = 0;
                state = 1;
            } else
            if(offsetY == 0)
            {
                direction = 4;
                actionStep = 1;
                frameIndex = 0;
                state = 1;
            }
        }
    }

    /**
     * Down key. Sets keyDown 1 for the ladder-exit rules. With holdIndex set it only takes pose 5.
     * On a ladder it keeps descending while on tile 2. From rest it takes pose 5 unless standing
     * within 4 px of the top of a tile 5, where it steps down onto the ladder.
     */
    public final void descend()
    {
        keyDown = 1;
        if(holdIndex != -1)
        {
            direction = 5;
            state = 1;
            return;
        }
        int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
        if(state == 1 && (direction == 3 || direction == 2))
        {
            if(MapRenderer.mapData[cell[0]][cell[1]] == 2)
            {
                offsetY = -4;
            }
            return;
        }
        if(state == 0)
        {
            if(MapRenderer.mapData[cell[0]][cell[1]] != 5)
            {
                direction = 5;
                state = 1;
                return;
            }
            if(cell[3] < 4)
            {
                direction = 3;
                // Snaps a fixed 8 px in from either edge, then moves 16 px down so the feet are a
                // row lower, and -4 sets the descending speed.
                if(cell[2] <= 8)
                {
                    offsetX = -8;
                    move();
                }
                if(cell[2] >= 24)
                {
                    offsetX = 8;
                    move();
                }
                offsetX = 0;
                offsetY = -16;
                move();
                offsetY = -4;
                frameIndex = 0;
                state = 1;
            }
        }
    }

    /**
     * Applies one step of both offsets. Horizontally, the map scrolls instead of the player while
     * its offset stays within -944..0 and the player is in the middle band. Otherwise x moves if
     * it stays inside 0..240.
     */
    public final void move()
    {
        if(offsetX != 0)
        {
            // Facing right needs x of at least 64 to scroll, and facing left needs at most 80.
            if(MapRenderer.offsetX + offsetX >= -944 && MapRenderer.offsetX + offsetX <= 0 && (x >= 64 || facing == 0) && (x <= 80 || facing == 1))
            {
                TreasureCanvas.scrollWorld(offsetX, 0);
            } else
            if(x + -offsetX < 240 && x + -offsetX > 0)
            {
                x += -offsetX;
            }
        }
        if(offsetY != 0)
        {
            // The range check only admits a resulting map offset of exactly 0; otherwise y moves
            // if it stays inside 0..320.
            if(MapRenderer.offsetY + offsetY >= 0 && MapRenderer.offsetY + offsetY <= 0 && (offsetY > 0 && y <= 88 || offsetY < 0 && y >= 72))
            {
                TreasureCanvas.scrollWorld(0, offsetY);
            } else
            if(y + -offsetY < 320 && y + -offsetY > 0)
            {
                y += -offsetY;
            } else
            {
                // left the screen vertically: respawn at the start point and lose energy
                TreasureCanvas.scrollWorld(MapRenderer.baseX - MapRenderer.offsetX, MapRenderer.baseY - MapRenderer.offsetY);
                setPosition(startX, startY);
                offsetX = 0;
                offsetY = 0;
                state = 0;
                blinking = true;
                energy -= 4;
                // Running out of energy costs a life and refills; on the last life the canvas gets
                // state 3 with its tick cleared.
                if(energy <= 0)
                {
                    if(lives > 1)
                    {
                        lives--;
                        energy = 20;
                    } else
                    {
                        TreasureCanvas.state = 3;
                        TreasureCanvas.tick = 0;
                    }
                }
            }
        }
        // Tile rules run only while an action is in progress.
        if(state == 1 && !updateState())
        {
            offsetX = 0;
            offsetY = 0;
        }
    }

    /**
     * Checks the tile grid after a step and turns it into a fall, a stop or a ladder exit,
     * depending on direction. It applies to moving actions other than pose 5, and to jumps even
     * without offsets.
     */
    private boolean updateState()
    {
        if(direction != 5 && state == 1 && (offsetX != 0 || offsetY != 0 || direction == 4))
        {
            int cell[] = locate(MapRenderer.offsetX, MapRenderer.offsetY);
            if(direction == 0 || direction == 1)
            {
                // Over an empty tile (0), the player falls once past the first few pixels he
                // enters: from 4 px when moving right, from 28 px down when moving left.
                if(holdIndex == -1 && MapRenderer.mapData[cell[0]][cell[1]] == 0 && (cell[2] >= 4 && facing == 1 || cell[2] <= 28 && facing == 0))
                {
                    knockBack();
                    return true;
                }
                // Tile 4 gives way on its left half and tile 3 on its right half.
                if(MapRenderer.mapData[cell[0]][cell[1]] == 4 && cell[2] < 16 || MapRenderer.mapData[cell[0]][cell[1]] == 3 && cell[2] > 16)
                {
                    knockBack();
                    return true;
                }
                // A solid tile ahead one row up stops the walk past the column's middle; the
                // product is positive right of 16 when facing right and left of 16 when facing
                // left.
                if(MapRenderer.mapData[cell[0] + facing * 2 - 1][cell[1] - 1] == 1 && (cell[2] - 16) * (facing * 2 - 1) > 0)
                {
                    state = 0;
                    frameIndex = 0;
                    offsetX = 0;
                }
                return true;
            }
            if(direction == 2 || direction == 3)
            {
                if(offsetY == 0)
                {
                    return true;
                }
                if(keyDown == 0)
                {
                    // Climbing up and meeting a tile 5 one row up within 4 px of the row's top,
                    // the player steps up 16 onto it and stands. Already on a tile 5, he finishes
                    // any remaining 4 px and stands.
                    if(MapRenderer.mapData[cell[0]][cell[1] - 1] == 5 && cell[3] < 4)
                    {
                        offsetY = 16;
                        move();
                        state = 0;
                        frameIndex = 0;
                        offsetY = 0;
                    } else
                    if(MapRenderer.mapData[cell[0]][cell[1]] == 5)
                    {
                        if(cell[3] >= 4)
                        {
                            offsetY = 4;
                            move();
                        }
                        state = 0;
                        frameIndex = 0;
                        offsetY = 0;
                    }
                } else
                if(keyDown == 1)
                {
                    // Climbing down, reaching a tile 1 within 4 px of its top stands the player on
                    // it.
                    if(MapRenderer.mapData[cell[0]][cell[1]] == 1 && cell[3] < 4)
                    {
                        state = 0;
                        frameIndex = 0;
                        offsetY = 0;
                    }
                }
                return true;
            }
            if(direction == 6)
            {
                // Falling into tile 6 ends a life, or sets canvas state 3 on the last one. Landing
                // on 1, 5 or the solid half of 4 or 3 sets frameIndex 3, which updateAnimation
                // turns into rest over two calls.
                if(MapRenderer.mapData[cell[0]][cell[1]] == 6)
                {
                    if(lives > 1)
                    {
                        die();
                    } else
                    {
                        TreasureCanvas.state = 3;
                        TreasureCanvas.tick = 0;
                    }
                } else
                if(frameIndex != 2 && (MapRenderer.mapData[cell[0]][cell[1]] == 1 || MapRenderer.mapData[cell[0]][cell[1]] == 5 || MapRenderer.mapData[cell[0]][cell[1]] == 4 && cell[2] > 16 || MapRenderer.mapData[cell[0]][cell[1]] == 3 && cell[2] < 16))
                {
                    frameIndex = 3;
                    offsetY = 0;
                }
                return true;
            }
            if(direction == 4)
            {
                // At frameIndex 2 the player is 16 px up, so row cell[1] + 1 is the row his feet
                // left; if it is empty he falls.
                if(actionStep == 1)
                {
                    if(frameIndex == 2)
                    {
                        if(MapRenderer.mapData[cell[0]][cell[1] + 1] == 0)
                        {
                            knockBack();
                            return true;
                        }
                    }
                } else
                if(actionStep == 2)
                {
                    if(frameIndex == 2)
                    {
                        // Forward-jump landing, also on row cell[1] + 1. An open half of tile 4 or
                        // 3 drops him. An empty tile drops him unless the next column ahead is
                        // solid and he is near that side (under 8 px facing left, from 25 facing
                        // right). Tile 6 drops him unless a solid tile is ahead and cell[2] is 0
                        // or 31.
                        if(MapRenderer.mapData[cell[0]][cell[1] + 1] == 4 && cell[2] < 16 || MapRenderer.mapData[cell[0]][cell[1] + 1] == 3 && cell[2] > 16)
                        {
                            knockBack();
                            return true;
                        }
                        if(MapRenderer.mapData[cell[0]][cell[1] + 1] == 0)
                        {
                            if((MapRenderer.mapData[cell[0] - 1][cell[1] + 1] != 1 || cell[2] >= 8 || facing != 0) && (MapRenderer.mapData[cell[0] + 1][cell[1] + 1] != 1 || cell[2] < 25 || facing != 1))
                            {
                                knockBack();
                                return true;
                            }
                        } else
                        if(MapRenderer.mapData[cell[0]][cell[1] + 1] == 6 && (MapRenderer.mapData[cell[0] + facing * 2 - 1][cell[1] + 1] != 1 || cell[2] < 31 && cell[2] > 0))
                        {
                            knockBack();
                            return true;
                        }
                    } else
                    if(MapRenderer.mapData[cell[0] + facing * 2 - 1][cell[1] - 1] == 1 && facing == 1 && cell[2] >= 8 || MapRenderer.mapData[cell[0] + facing * 2 - 1][cell[1] - 1] == 1 && facing == 0 && cell[2] <= 24)
                    {
                        knockBack();
                        return true;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Turns the current action into a fall: each move() then lowers y by 16 until updateState
     * finds ground.
     */
    public final void knockBack()
    {
        direction = 6;
        frameIndex = 0;
        offsetX = 0;
        offsetY = -16;
    }

    /**
     * Advances the current state's frame once per call and ends timed actions; it also supplies
     * the forward jump's horizontal offset.
     */
    public final void updateAnimation()
    {
        switch(state)
        {
            case 0:
                currentImage = restImage;
                actionStep = 0;
                return;

            case 1:
                switch(direction)
                {
                    case 2:
                    case 3:
                        if(offsetY != 0)
                        {
                            frameIndex++;
                            frameIndex %= 2;
                        }
                        currentImage = climbFrames[frameIndex];
                        return;

                    case 0:
                    case 1:
                        // The modulo keeps the index from moveLeft or moveRight inside the four
                        // walk frames before use.
                        frameIndex %= 4;
                        currentImage = walkFrames[frameIndex];
                        frameIndex++;
                        return;

                    case 4:
                        // The image is picked before the increment. y rises 16 when frameIndex
                        // becomes 1 and drops back when it wraps to 0, which also ends the jump.
                        currentImage = jumpFrames[frameIndex];
                        if(actionStep == 1)
                        {
                            holdIndex = -1;
                            frameIndex++;
                            frameIndex %= 3;
                            if(frameIndex == 1)
                            {
                                y -= 16;
                            } else
                            if(frameIndex == 0)
                            {
                                y += 16;
                            }
                            if(frameIndex == 0)
                            {
                                state = 0;
                                offsetY = 0;
                                actionStep = 0;
                            }
                        } else
                        if(actionStep == 2)
                        {
                            holdIndex = -1;
                            frameIndex++;
                            frameIndex %= 3;
                            // Re-applied every frame because the jump's end clears it. Facing
                            // right gives -24, so move() adds 24 to x.
                            offsetX = -(facing * 2 - 1) * 24;
                            if(frameIndex == 1)
                            {
                                y -= 16;
                            } else
                            if(frameIndex == 0)
                            {
                                y += 16;
                            }
                            if(frameIndex == 0)
                            {
                                state = 0;
                                offsetX = 0;
                                offsetY = 0;
                                actionStep = 0;
                            }
                        }
                        return;

                    case 5:
                        currentImage = jumpImage;
                        return;

                    case 6:
                        // A fall keeps frameIndex 0 until landing sets 3. 3 steps down to 2, and
                        // the next call returns to rest with direction 5.
                        if(frameIndex == 2)
                        {
                            state = 0;
                            direction = 5;
                            frameIndex = 0;
                            offsetX = 0;
                            currentImage = restImage;
                            return;
                        }
                        if(frameIndex == 3)
                        {
                            frameIndex--;
                        }
                        currentImage = fallImage;
                        return;
                }
                return;

            case 2:
                // Vibrates for 300 ms when sound effects are on; any failure is ignored.
                if(TreasureCanvas.sfxEnabled)
                {
                    try
                    {
                        DeviceControl.startVibra(100, 300L);
                    }
                    catch(Exception exception) { }
                }
                // From frameIndex 0, the hurt frame lasts two calls before returning to rest.
                frameIndex++;
                frameIndex %= 2;
                currentImage = endureImage;
                offsetX = 0;
                if(frameIndex == 0)
                {
                    state = 0;
                    return;
                }
                break;

            case 3:
                return;

            case 4:
                if(shooting == 0)
                {
                    animateAttack();
                    return;
                } else
                {
                    animateShoot();
                    return;
                }
        }
    }

    /**
     * Draws the sprite with its top-left corner 14 px left of and 32 px above (x, y); anchor 20 is
     * TOP | LEFT. Left-facing frames are mirrored through DirectGraphics.
     */
    public final void paint(Graphics g)
    {
        
        if(blinking)
        {
            blinkCounter++;
            if(blinkCounter == 20)
            {
                blinkCounter = 0;
                blinking = false;
            }
            // During the 20-call blink, counters 1, 4, 7 … 19 are not drawn, hiding one frame in
            // three.
            if(blinkCounter % 3 != 1)
                if(facing == 1)
                    g.drawImage(currentImage, x - 14, y - 32, 20);
                else
                {
                    DirectGraphics directGraphics;
                    directGraphics = DirectUtils.getDirectGraphics(g);
                    directGraphics.drawImage(currentImage, x - 14, y - 32, 20, DirectGraphics.FLIP_HORIZONTAL);
                }
        }
        else
            if(facing == 1)
                g.drawImage(currentImage, x - 14, y - 32, 20);
            else
            {
                DirectGraphics directGraphics;
                directGraphics = DirectUtils.getDirectGraphics(g);
                directGraphics.drawImage(currentImage, x - 14, y - 32, 20, DirectGraphics.FLIP_HORIZONTAL);
            }

            // Bullets advance here, 10 px per paint call in their facing, so their speed follows
            // the paint rate.
            if(shooting == 1)
            {
                for(int i = 0; i < bullets.length; i++)
                {

                    if(bullets[i][2] == 1)
                    {
                        if(bullets[i][3] == 1)
                        {
                            g.drawImage(weaponImage, bullets[i][0], bullets[i][1] - 4, 20);
                        } else
                        {
                            DirectGraphics directGraphics;
                            directGraphics = DirectUtils.getDirectGraphics(g);
                            // The mirrored bullet is drawn 11 px further left, matching the 11 px
                            // margin in hitBullet.
                            directGraphics.drawImage(weaponImage, bullets[i][0] - 11, bullets[i][1] - 4, 20, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        // A bullet at 240 or more, or -12 or less, is spent and stays unused until
                        // initBullets.
                        if(bullets[i][0] >= 240 || bullets[i][0] <= -12)
                        {
                            bullets[i][2] = -1;
                        } else
                        {
                            bullets[i][0] += 10 * (bullets[i][3] * 2 - 1);
                        }
                    }
                }

            }
        }
    }
