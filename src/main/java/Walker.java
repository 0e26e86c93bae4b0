/*
 * An enemy that walks back and forth around an anchor point. paint calls updateState before
 * drawing, so each painted frame also advances the logic. The type, stored in direction, sets
 * size, score, health and damage: type 1 flies in a zigzag, and type 2 has health 6, moves at
 * speed 4, chases a nearby player and stops after hitting him. States: 0 idle then walk, 1 walk
 * and interact, 2 caught, 3 stunned until recovery, 4 type-2 pause after a hit, 5 brief hurt
 * pause. interact handles bullets, damage in both directions and turning.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * 在锚点附近来回行走的敌人。
 * <p/>
 */
public final class Walker extends Actor {

    /**
     * 锚点X轴坐标。
     */
    public int anchorX;
    /**
     * 锚点Y轴坐标。
     */
    public int anchorY;
    /**
     * X次、Y次轴速度。
     */
    public int velX = 0;
    /**
     * Only type 1 changes velY, so other types never move vertically.
     */
    public byte velY = 0;
    /**
     * 面向。
     */
    public int facing = 0;
    /**
     * 健康。
     */
    public byte health = 2;
    /**
     * 开始眩晕的时间。
     */
    public long stunStart = 0;
    /**
     * 现在的时间。
     */
    public long stunNow = 0;
    /**
     * 健康状态
     */
    public boolean recovered = true;
    /**
     * 得分。
     */
    public int points = 0;
    /**
     * 活动的范围。
     */
    public int range;
    /**
     * 计数器。
     */
    public int counter = 0;
    /**
     * 当前帧
     */
    public int frame = 0;
    /**
     * 力量。
     */
    public byte damage;
    /**
     * 碰撞冷却标记。
     */
    public boolean hurt = false;
    /**
     * 碰撞冷却的开始时间。
     */
    public long hurtStart = 0;
    /**
     * 现在的时间。
     */
    public long hurtNow = 0;

    /**
     * 构造<code> Walker </code>类的新实例。
     *
     * @param g     Walker: 游戏画布。
     * @param x     Walker: X轴坐标。
     * @param y     Walker: Y轴坐标。
     * @param f     Walker: 朝向，为1时不翻转绘制。
     * @param type  Walker: 类型。
     * @param range Walker: 行走范围。
     */
    public Walker(TreasureCanvas g, int x, int y, int f, byte type, int range) {
        game = g;
        // direction holds the enemy type, not a heading. facing is 0 or 1, and facing*2-1 turns it
        // into a -1 or +1 sign.
        direction = type;
        setPosition(x, y);
        anchorX = x;
        anchorY = y;
        facing = f;
        this.range = range;
        health = 2;
        damage = 2;
        if (direction == 1) {
            points = 200;
            damage = 1;
            size[0] = 12;
            size[1] = 10;
        }
        else if (direction == 0) {
            points = 100;
            size[0] = 16;
            size[1] = 16;
        }
        else {
            health = 6;
            points = 300;
            size[0] = 26;
            size[1] = 35;
        }
    }

    /**
     * 移动。
     *
     * @param dx X轴坐标的修改。
     * @param dy Y轴坐标的修改。
     */
    public void move(int dx, int dy) {
        x += dx;
        y += dy;
        // Shifting the anchor along with the body keeps the offset dx unchanged, so a move never
        // triggers a range turn.
        anchorX += dx;
        anchorY += dy;
    }

    /**
     * 改变面向。
     */
    private void turnAround() {
        // For example, facing 1 with velX 2 becomes facing 0 with velX -2.
        facing++;
        facing %= 2;
        velX = -velX;
    }

    /**<br>
     * 确认是否捕捉。
     *
     * @param boy 的<code> BoyPlayer </code>实例。
     * @return 如果被主角子弹击中，返回true；否则，返回false。
     */
    private boolean checkCatch(BoyPlayer boy) {
        // 我们与主角发射的子弹撞击吗？
        if (BoyPlayer.hitBullet(x, y, size)) {
            // Being hit by a bullet sends the enemy into state 2 and restarts its frames, wherever
            // it was.
            counter = 0;
            velX = 0;
            frame = 0;
            state = 2;
            return true;
        }
        return false;
    }

    /**
     * 舞动。
     *
     * @param boy 的<code> BoyPlayer </code>实例。
     */
    private void interact(BoyPlayer boy) {
        // 相对锚点的偏移
        int dx = x - anchorX;
        if (checkCatch(boy))
            return;

        // 测试与主角碰撞
        boolean hit = collidesWith(boy.x, boy.y, boy.size);
        // A positive value means the player is to the right of the enemy.
        int playerDx = boy.x - x;
        if (hit) {

            // 主角处于状态4且面向本敌人时，本敌人受伤
            if (boy.state == 4 && playerDx * (BoyPlayer.facing * 2 - 1) <= 0) {
                hurt = true;
                counter = 0;
                velX = 0;
                frame = 0;
                hurtStart = System.currentTimeMillis();
                hurtNow = hurtStart;

                // A type 0 or 1 enemy (health 2) drops to 0 and is caught. A type 2 enemy (health
                // 6) drops to 4 and only pauses in state 5.
                health -= 2;
                if (health <= 0)
                    state = 2;
                else
                    state = 5;
            } else if (!hurt && !BoyPlayer.blinking &&
                    playerDx * (facing * 2 - 1) > 0) {

                hurt = true;
                hurtStart = System.currentTimeMillis();
                hurtNow = hurtStart;

                // A type 2 enemy stops after a hit. State 4 later resumes its walk at speed 4.
                if (direction == 2) {
                    state = 4;
                    velX = 0;
                }

                if (boy.state == 1 && boy.direction == 5) {
                    boy.state = 2; // 标记主角为 受损 状态。
                    BoyPlayer.frameIndex = 0;
                    if (BoyPlayer.frameSlots != null) {
                        BoyPlayer.frameSlots = null;
                        System.gc();
                    }
                } else if ((boy.direction < 2 && boy.state == 1) ||
                        (boy.state == 0)) {
                    boy.state = 2; // 标记主角为 受损 状态。
                    BoyPlayer.frameIndex = 0;
                    BoyPlayer.offsetX = 0;
                }

                BoyPlayer.currentImage = BoyPlayer.endureImage;

                // damage is 1 for type 1 and 2 for the other types.
                BoyPlayer.energy -= damage;
                // 如果只有一线生命，并且力量值是0，游戏结束。
                if (BoyPlayer.energy <= 0) {
                    if (BoyPlayer.lives > 1)
                        boy.die();
                    else {
                        TreasureCanvas.state = 3;
                        TreasureCanvas.tick = 0;
                        // Returning here skips the turning checks once the game has ended.
                        return;
                    }
                }
            }
        }
        // 检查是否离锚点较近或正在返回
        if (Math.abs(dx) <= range / 2 || dx * velX <= 0) {
        }
        // 离锚点较远且仍在远离
        else {
            // 掷硬币翻转...
            int chance = TreasureCanvas.randomRange(2, 0);

            // The turn happens only when randomRange gives a negative value. It applies only past
            // half the range while still moving outward.
            if (chance < 0) {
                turnAround();
                // Every turn also clears hurt, which ends the contact cooldown early.
                hurt = false;
            }
        }

        // 类型2的敌人转向追赶附近的主角
        if (direction == 2 && Math.abs(playerDx) > 16 && Math.abs(boy.x - anchorX) < range &&
                playerDx * velX < 0 && Math.abs(boy.y - y) < 20) {
            turnAround();
            hurt = false;
        }

        // 超出行走范围时转身
        if (Math.abs(dx) > range && dx * velX > 0) {
            turnAround();
            hurt = false;
        }
    }

    /**
     * 状态更新。
     */
    private void updateState() {
        switch (state) {
            case 0:
                velX = 0;
                velY = 0;
                // frame goes 1, 2, 0, so the enemy stands for three ticks before walking.
                frame++;
                frame %= 3;
                if (frame == 0)
                {
                    // 开始走
                    state = 1;
                    // The speed is 4 for type 2 and 2 for the other types, with the sign taken
                    // from facing.
                    if (direction == 2)
                        velX = (facing * 2 - 1) * 4;
                    else
                        velX = (facing * 2 - 1) * 2;

                    frame = 0;
                    recovered = false;
                    hurt = false;
                }
                break;

            case 1:
                interact(TreasureCanvas.player);
                // 2.3秒后解除碰撞冷却
                if (direction < 2 && hurt) {
                    hurtNow = System.currentTimeMillis();
                    if (hurtNow > hurtStart + 2300)
                        hurt = false;
                }

                // 类型1上下飞行
                if (direction == 1) {
                    // counter cycles from 0 to 15. The first 8 ticks climb at -2 and the next 8
                    // descend at +2, giving a 16-tick zigzag.
                    counter++;
                    counter %= 16;
                    velX = (facing * 2 - 1) * 2;
                    if (counter < 8)
                        velY = -2;
                    else
                        velY = 2;
                }

                // 行走或飞行?
                if (velX != 0) {
                    frame++;
                    frame %= 3;
                    x += velX;
                    y += velY;
                }
                break;

            case 2:
                frame++;
                frame %= 3;

                // After three catch frames the stun timer starts, the score is added exactly once,
                // and every type except 1 spawns an effect.
                if (frame == 0) {
                    stunStart = System.currentTimeMillis();
                    stunNow = stunStart;
                    state = 3;

                    BoyPlayer.addScore(points);

                    if (direction != 1) {
                        game.spawnEffect(direction, x, y);
                    }
                }
                break;

            case 3:
                // 如果是胖子，我们需要有更多时间
                if (direction == 2) {
                    // stunNow is refreshed on every tick while the enemy has not recovered. Type 2
                    // recovers after 4300 ms with health 6, and the other types after 3400 ms with
                    // health 2.
                    if (stunNow - stunStart >= 4300) {
                        health = 6;
                        recovered = true;
                    }
                } else {
                    if (stunNow - stunStart >= 3400) {
                        health = 2;
                        recovered = true;
                    }
                }

                // 恢复?
                if (!recovered) {
                    stunNow = System.currentTimeMillis();
                } else {
                    // 回到起始位置...
                    counter = 0;
                    state = 0;
                    hurt = false;

                    // A recovered enemy reappears at its anchor and starts again from state 0.
                    setPosition(anchorX, anchorY);
                }

                frame = 0;
                break;

            case 4:
                frame++;
                frame %= 3;
                // The pause lasts three frames, then walking resumes at speed 4.
                if (frame == 0) {
                    state = 1;
                    hurt = false;
                    velX = (facing * 2 - 1) * 4;
                }
                break;

            case 5:
                counter++;
                // counter was reset on entry, so this state lasts four ticks (1 to 4). The bullet
                // check still runs on the exit tick.
                if (counter > 3) {
                    counter = 0;
                    frame = 0;
                    state = 1;
                    velX = (facing * 2 - 1) * 4;
                }
                // 检查是否被子弹击中
                if (checkCatch(TreasureCanvas.player))
                    return;
                break;
        }
    }

    /**
     * 更新。
     *
     * @param g 绘制目标。
     */
    public void paint(Graphics g) {
        updateState();

        // 是否活的，并且站立
        if (recovered && state == 0) {
            // The standing pose uses animation row 3, because state 3 itself is never drawn.
            g.drawImage(TreasureCanvas.animations[direction][3][frame],
                    x - (size[0] / 2), y - size[1] - 2, 20);
            return;
        }

        // A stunned enemy is invisible until it recovers.
        if (state == 3)
            return;

        // All other states draw row [state]. The image is centered on x with its bottom 2 px above
        // y, and facing 0 is mirrored through Nokia's DirectGraphics.
        DirectGraphics dg;

        // 水平反射?
        if (facing == 1)
            g.drawImage(TreasureCanvas.animations[direction][state][frame], x - (size[0] / 2),
                    y - size[1] - 2, 20);
        else {
            dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(TreasureCanvas.animations[direction][state][frame], x - (size[0] / 2),
                    y - size[1] - 2, 20, DirectGraphics.FLIP_HORIZONTAL);
        }
    }   //paint
}
