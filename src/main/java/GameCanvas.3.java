import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen with fixed pools: 24 enemies, 40 enemy bullets and 5 items. Loops walk these pools
 * through shared index fields, so a helper called inside a loop must not reuse that loop's index.
 */
public class GameCanvas extends Canvas implements Runnable {

    // ===== 道具与状态 =====
    public int[] itemSlots;           // 已拾取道具栏
    public int itemCount;
    public boolean beamActive;
    public int gameLevel;
    public int[] bulletSlots;         // 本次发射所占用的子弹槽位
    public int shooterIndex;          // 当前开火的敌人
    public int bulletIndex;
    public int enemyIndex;
    public int itemIndex;
    public int slotIndex;
    public boolean powerUpPicked;
    public boolean healthPicked;
    public boolean shieldActive;

    // ===== 对象 =====
    public GameObject player;
    public GameObject[] enemies;
    public GameObject[] enemyBullets;
    public GameObject[] items;

    public int invincibleTimer;
    public boolean invincible;
    public int spawnCount;
    public int spawnIndex;
    public int signX;
    public int signY;
    public int beamTimer;
    public int lastDamage;
    public byte[] settings;
    public int scatterIndex;
    /**
     * Horizontal spawn offsets for the scatter pattern, cycled by scatterIndex.
     */
    public final short[] scatterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    InputStream inputStream;
    private Graphics[] graphicsLayers;
    int auxCounter;
    protected int stateValue;
    protected int modeValue;
    protected int timerValue;
    protected int phaseValue;
    protected static final String[] MENU_LABELS = {"\u83dc\u5355", "\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173",
            "\u7b2c\u4e09\u5173"};
    private int pendingState;

    // ===== 道具移动 =====
    private void updateItems() {
        // Bouncing runs before the expiry test, so the bounce that brings the count to 7 removes
        // the item without a final move.
        itemIndex = 0;
        while (itemIndex < 5) {
            if (items[itemIndex].active) {
                bounceItem();
                if (items[itemIndex].counter >= 7) {
                    items[itemIndex].active = false;
                    // Returning here leaves the later items unmoved for this frame.
                    return;
                }
                items[itemIndex].x += items[itemIndex].dx;
                items[itemIndex].y += items[itemIndex].dy;
            }
            itemIndex++;
        }
    }

    // ===== 道具碰到屏幕边缘反弹 =====
    private void bounceItem() {
        // Each counted edge hit moves the item toward expiry. The playfield runs from 0 to 176
        // across and 0 to 220 down.
        if (items[itemIndex].x <= 0) {
            items[itemIndex].dx = 0 - items[itemIndex].dx;
            items[itemIndex].counter++;
        }
        if (items[itemIndex].x >= 176) {
            items[itemIndex].dx = 0 - items[itemIndex].dx;
            items[itemIndex].counter++;
        }
        if (items[itemIndex].y <= 0) {
            // Until two bounces have been counted, the top edge only sets dy to 2 and does not
            // count. After that it reflects and counts like the other edges.
            if (items[itemIndex].counter < 2) {
                items[itemIndex].dy = 2;
            } else {
                items[itemIndex].dy = 0 - items[itemIndex].dy;
                items[itemIndex].counter++;
            }
        }
        if (items[itemIndex].y >= 220) {
            items[itemIndex].dy = 0 - items[itemIndex].dy;
            items[itemIndex].counter++;
        }
    }

    // ===== 碰撞检测: 敌弹与玩家、敌人与玩家 =====
    private void checkCollisions() {
        // Bullets are tested first, then enemy bodies. Both tests compare centre distance with the
        // summed half-sizes on each axis.
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (enemyBullets[bulletIndex].active && player.active) {
                // With the shield up, a fixed 17 replaces the player's half-size on both axes, and
                // the player takes no damage.
                if (shieldActive) {
                    if (absDiff(enemyBullets[bulletIndex].x, player.x) <= enemyBullets[bulletIndex].halfWidth + 17
                            && absDiff(enemyBullets[bulletIndex].y, player.y) <= enemyBullets[bulletIndex].halfHeight + 17) {
                        // Bullet types 4, 5, 7 and 10 are marked dying instead of removed; all
                        // other types vanish on contact.
                        if (enemyBullets[bulletIndex].type != 4 && enemyBullets[bulletIndex].type != 5 && enemyBullets[bulletIndex].type != 7 && enemyBullets[bulletIndex].type != 10) {
                            enemyBullets[bulletIndex].active = false;
                        } else {
                            enemyBullets[bulletIndex].dying = true;
                        }
                    }
                } else if (absDiff(enemyBullets[bulletIndex].x, player.x) <= enemyBullets[bulletIndex].halfWidth + player.halfWidth
                        && absDiff(enemyBullets[bulletIndex].y, player.y) <= enemyBullets[bulletIndex].halfHeight + player.halfHeight) {
                    if (enemyBullets[bulletIndex].type != 4 && enemyBullets[bulletIndex].type != 5 && enemyBullets[bulletIndex].type != 7 && enemyBullets[bulletIndex].type != 10) {
                        enemyBullets[bulletIndex].active = false;
                    } else {
                        enemyBullets[bulletIndex].dying = true;
                    }
                    if (!invincible) {
                        // A nonzero settings[2] adds 1 damage to every bullet hit.
                        if (settings[2] == 0) {
                            player.hp -= enemyBullets[bulletIndex].damage;
                        } else {
                            player.hp -= enemyBullets[bulletIndex].damage + 1;
                        }
                        onPlayerHit();
                        // onPlayerHit may have just set dying, so knockback applies only when the
                        // hit was not fatal.
                        if (!player.dying) {
                            player.knockedBack = true;
                            player.knockbackTimer = 0;
                            // Knockback is half the bullet's offset from the player, truncated
                            // toward zero: a bullet 9 px to the right gives 4.
                            player.knockbackX = (enemyBullets[bulletIndex].x - player.x) / 2;
                            player.knockbackY = (enemyBullets[bulletIndex].y - player.y) / 2;
                        }
                    }
                }
            }
            bulletIndex++;
        }
        enemyIndex = 0;
        while (enemyIndex < 24) {
            // Enemies are skipped during transitions and when their layer is off screen. Dying
            // enemies are skipped by the test below.
            if (enemies[enemyIndex].active && player.active && !isTransitioning() && isOnScreen(enemies[enemyIndex].layer)) {
                // Shield contact damages the enemy but never the player.
                if (shieldActive) {
                    if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + 17
                            && absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + 17 && !enemies[enemyIndex].dying) {
                        lastDamage = player.damage;
                        enemies[enemyIndex].hp -= lastDamage;
                        onEnemyHit();
                    }
                } else if (absDiff(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + player.halfWidth
                        && absDiff(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + player.halfHeight && !enemies[enemyIndex].dying) {
                    // Body contact always damages the enemy. The player is hurt only when not
                    // invincible and gets no knockback.
                    lastDamage = player.damage;
                    enemies[enemyIndex].hp -= lastDamage;
                    onEnemyHit();
                    if (!invincible) {
                        player.hp -= enemies[enemyIndex].damage;
                        onPlayerHit();
                    }
                }
            }
            enemyIndex++;
        }
    }

    // ===== 玩家受伤 =====
    private void onPlayerHit() {
        // Hits during the death sequence are ignored. Every other hit restarts invincibility,
        // including the fatal one.
        if (player.dying) {
            return;
        }
        invincibleTimer = 0;
        invincible = true;
        // hp of exactly 0 survives; death needs a negative value.
        if (player.hp < 0) {
            player.counter = 0;
            player.dying = true;
            onPlayerKilled();
            handleEvent(1);
            // Ten explosions at fixed offsets make up the death effect.
            spawnExplosion(8, 8, 1, 3);
            spawnExplosion(-3, -6, 1, 4);
            spawnExplosion(7, -12, 3, 4);
            spawnExplosion(-9, 5, 4, 3);
            spawnExplosion(5, -13, 5, 4);
            spawnExplosion(-5, -15, 6, 3);
            spawnExplosion(10, 13, 6, 4);
            spawnExplosion(-15, 15, 7, 4);
            spawnExplosion(2, 2, 8, 3);
            spawnExplosion(-2, -1, 9, 4);
            return;
        }
        // A hit the player survives drops the power level by one, never below 0.
        if (player.type > 0) {
            player.type--;
        }
    }

    // ===== 拾取道具 =====
    private void collectItems() {
        if (!player.active) {
            return;
        }
        itemIndex = 0;
        while (itemIndex < 5) {
            // The pickup box is 4 px larger on each axis than the plain overlap.
            if (items[itemIndex].active && absDiff(items[itemIndex].x, player.x) <= items[itemIndex].halfWidth + player.halfWidth + 4
                    && absDiff(items[itemIndex].y, player.y) <= items[itemIndex].halfHeight + player.halfHeight + 4 && player.active) {
                items[itemIndex].active = false;
                // At power level 8, a type 1 item matches no branch: it is still removed but gives
                // no score or effect.
                if (items[itemIndex].itemType == 1 && player.type < 8) {
                    player.score += 100;
                    player.showBonus = true;
                    player.timer = 0;
                    player.type++;
                    powerUpPicked = true;
                } else if (items[itemIndex].itemType == 2) {
                    player.score += 100;
                    player.showBonus = true;
                    player.timer = 0;
                    // Health caps at 19: hp 10 becomes 18, and hp 11 or more becomes 19.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                    healthPicked = true;
                } else if (items[itemIndex].itemType >= 3 && items[itemIndex].itemType <= 5) {
                    player.score += 200;
                    slotIndex = 0;
                    while (slotIndex < 5) {
                        // A slot value of 0 means empty. The item goes into the first empty slot
                        // and the method returns, so later items wait for the next call. With all
                        // five slots full, the item is removed and only scores.
                        if (itemSlots[slotIndex] == 0) {
                            itemCount++;
                            itemSlots[slotIndex] = items[itemIndex].itemType;
                            return;
                        }
                        slotIndex++;
                    }
                }
            }
            itemIndex++;
        }
    }

    // ===== 敌人开火: enemyType 决定子弹属性, pattern 决定弹幕形状 =====
    private void fireEnemyBullets(int enemyType, short pattern) {
        bulletSlots[0] = 0;
        // Only the first free slot found starts a volley. If all 40 enemy bullets are active, the
        // call does nothing.
        while (bulletSlots[0] < 40) {
            if (!enemyBullets[bulletSlots[0]].active) {
                switch (pattern) {
                    case 1:
                        if (enemyType == 1) {
                            enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 15);
                        } else {
                            enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        }
                        enemyBullets[bulletSlots[0]].dx = 0;
                        enemyBullets[bulletSlots[0]].dy = 1;
                        spawnCount = 1;
                        // Enemy type 0 fires a single shot with this pattern and then stops.
                        if (enemyType == 0) {
                            enemies[shooterIndex].canFire = false;
                        }
                        break;
                    case 2:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        enemyBullets[bulletSlots[0]].dx = -1;
                        // On level 1 the split bullets fall faster, with dy 5 instead of 4.
                        enemyBullets[bulletSlots[0]].dy = gameLevel != 1 ? 4 : 5;
                        spawnCount = 1;
                        bulletSlots[spawnCount] = bulletSlots[0] + 1;
                        // Further bullets take free slots above bulletSlots[0]. If the pool runs
                        // out first, fewer bullets are fired, and spawnCount holds the number
                        // actually spawned, which the stats loops below rely on.
                        while (bulletSlots[spawnCount] < 40 && spawnCount < 2) {
                            if (!enemyBullets[bulletSlots[spawnCount]].active) {
                                enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                                enemyBullets[bulletSlots[spawnCount]].dx = 1;
                                enemyBullets[bulletSlots[spawnCount]].dy = gameLevel != 1 ? 4 : 5;
                                // bulletSlots needs at least six entries, since the five-way
                                // pattern writes bulletSlots[5].
                                bulletSlots[spawnCount + 1] = bulletSlots[spawnCount] + 1;
                                spawnCount++;
                            }
                            bulletSlots[spawnCount]++;
                        }
                        break;
                    case 3:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        enemyBullets[bulletSlots[0]].dx = -1;
                        enemyBullets[bulletSlots[0]].dy = 4;
                        spawnCount = 1;
                        bulletSlots[spawnCount] = bulletSlots[0] + 1;
                        while (bulletSlots[spawnCount] < 40 && spawnCount < 3) {
                            if (!enemyBullets[bulletSlots[spawnCount]].active) {
                                enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                                if (spawnCount == 1) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = 0;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 4;
                                } else if (spawnCount == 2) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = 1;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 4;
                                }
                                bulletSlots[spawnCount + 1] = bulletSlots[spawnCount] + 1;
                                spawnCount++;
                            }
                            bulletSlots[spawnCount]++;
                        }
                        break;
                    case 4:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        enemyBullets[bulletSlots[0]].dx = -2;
                        enemyBullets[bulletSlots[0]].dy = 2;
                        spawnCount = 1;
                        bulletSlots[spawnCount] = bulletSlots[0] + 1;
                        while (bulletSlots[spawnCount] < 40 && spawnCount < 5) {
                            if (!enemyBullets[bulletSlots[spawnCount]].active) {
                                enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                                if (spawnCount == 1) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = -1;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 2;
                                } else if (spawnCount == 2) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = 0;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 2;
                                } else if (spawnCount == 3) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = 1;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 2;
                                } else if (spawnCount == 4) {
                                    enemyBullets[bulletSlots[spawnCount]].dx = 2;
                                    enemyBullets[bulletSlots[spawnCount]].dy = 2;
                                }
                                bulletSlots[spawnCount + 1] = bulletSlots[spawnCount] + 1;
                                spawnCount++;
                            }
                            bulletSlots[spawnCount]++;
                        }
                        break;
                    case 5:
                        // spawnCount is 0 here because aimBullet writes to
                        // bulletSlots[spawnCount]. It becomes 1 afterwards for the stats switch.
                        spawnCount = 0;
                        if (gameLevel == 1) {
                            enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        } else if (enemyType == 27) {
                            enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 10);
                        } else {
                            enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y);
                        }
                        aimBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y - 5);
                        spawnCount = 1;
                        break;
                    case 6:
                        enemies[shooterIndex].canFire = false;
                        spawnCount = 0;
                        // The two bullets 10 px either side of the shooter are both aimed from the
                        // shooter's own position, so they fly parallel. canFire is cleared first,
                        // so this pattern fires once.
                        enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x - 10, enemies[shooterIndex].y + 5);
                        aimBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y - 5);
                        spawnCount = 1;
                        bulletSlots[spawnCount] = bulletSlots[0] + 1;
                        while (bulletSlots[spawnCount] < 40 && spawnCount < 2) {
                            if (!enemyBullets[bulletSlots[spawnCount]].active) {
                                enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x + 10, enemies[shooterIndex].y + 5);
                                aimBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y - 5);
                                bulletSlots[spawnCount + 1] = bulletSlots[spawnCount] + 1;
                                spawnCount++;
                            }
                            bulletSlots[spawnCount]++;
                        }
                        break;
                    case 7:
                        // No bullet is spawned here. Only the beam flag and its timer are set.
                        beamActive = true;
                        beamTimer = 0;
                        break;
                    case 10:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 17);
                        enemyBullets[bulletSlots[0]].direction = 0;
                        // The aim offset is taken from the spawn point 17 px below the shooter.
                        // Because direction starts at 0, the first heading is straight down or one
                        // step to either side.
                        steerBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y - 17, bulletSlots[0]);
                        spawnCount = 1;
                        break;
                    case 11:
                        spawnCount = 0;
                        enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].variant != 1 ? enemies[shooterIndex].y - 29 : enemies[shooterIndex].y - 16);
                        enemyBullets[bulletSlots[spawnCount]].direction = 0;
                        // Adding back 29 or 16 measures the offset from the raised spawn point
                        // instead of the shooter's centre.
                        steerBulletTowards(player.x - enemies[shooterIndex].x,
                                enemies[shooterIndex].variant != 1 ? player.y - enemies[shooterIndex].y + 29 : player.y - enemies[shooterIndex].y + 16, bulletSlots[0]);
                        spawnCount = 1;
                        break;
                    case 12:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y);
                        enemyBullets[bulletSlots[0]].direction = 0;
                        steerBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y, bulletSlots[0]);
                        spawnCount = 1;
                        break;
                    case 13:
                        spawnCount = 0;
                        enemyBullets[bulletSlots[spawnCount]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y);
                        // link advances through 0..9 on each shot and wraps with % 10.
                        enemies[shooterIndex].link = (enemies[shooterIndex].link + 1) % 10;
                        setBulletDirection(enemies[shooterIndex].link);
                        spawnCount = 1;
                        break;
                    case 14:
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x, enemies[shooterIndex].y + 5);
                        enemyBullets[bulletSlots[0]].direction = 0;
                        steerBullet(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y - 5, bulletSlots[0]);
                        spawnCount = 1;
                        break;
                    case 15:
                        enemyBullets[bulletSlots[0]].spawn(45, 0);
                        enemyBullets[bulletSlots[0]].direction = 0;
                        steerBulletTowards(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y, bulletSlots[0]);
                        break;
                    case 16:
                        enemyBullets[bulletSlots[0]].spawn(131, 0);
                        enemyBullets[bulletSlots[0]].direction = 0;
                        steerBulletTowards(player.x - enemies[shooterIndex].x, player.y - enemies[shooterIndex].y, bulletSlots[0]);
                        break;
                    case 17:
                        // scatterIndex is shared by every shooter and wraps after the tenth
                        // offset, so the scatter continues from wherever the last shot left it.
                        enemyBullets[bulletSlots[0]].spawn(enemies[shooterIndex].x + scatterOffsets[scatterIndex], enemies[shooterIndex].y + 10);
                        enemyBullets[bulletSlots[0]].dx = 0;
                        enemyBullets[bulletSlots[0]].dy = 1;
                        scatterIndex++;
                        if (scatterIndex > 9) {
                            scatterIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                // 按敌人类型设置子弹属性
                switch (enemyType) {
                    case 0:
                        setBulletStats(3, 6, 6, 6);
                        enemyBullets[bulletSlots[0]].type = 0;
                        break;
                    case 1:
                        setBulletStats(4, 6, 7, 5);
                        enemyBullets[bulletSlots[0]].type = 1;
                        // The type 1 bullet and its shooter store each other's index in link.
                        enemyBullets[bulletSlots[0]].link = shooterIndex;
                        enemies[shooterIndex].link = bulletSlots[0];
                        break;
                    case 2:
                        spawnIndex = 0;
                        while (spawnIndex < spawnCount) {
                            setSpawnedBulletStats(2, 3, 3, 1);
                            enemyBullets[bulletSlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 3:
                        setBulletStats(2, 3, 3, 6);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 4:
                        spawnIndex = 0;
                        while (spawnIndex < spawnCount) {
                            setSpawnedBulletStats(4, 5, 5, 2);
                            enemyBullets[bulletSlots[spawnIndex]].type = 3;
                            enemyBullets[bulletSlots[spawnIndex]].timer = 0;
                            spawnIndex++;
                        }
                        break;
                    case 6:
                        // Enemy type 6 sets stats only for the five-way pattern. With any other
                        // pattern the slot keeps its previous stats.
                        if (pattern != 4) {
                            break;
                        }
                        spawnIndex = 0;
                        while (spawnIndex < spawnCount) {
                            setSpawnedBulletStats(4, 3, 3, 2);
                            enemyBullets[bulletSlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 7:
                    case 8:
                        setBulletStats(2, 3, 3, 2);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 11:
                    case 17:
                        setBulletStats(5, 3, 3, 2);
                        enemyBullets[bulletSlots[0]].type = 4;
                        enemyBullets[bulletSlots[0]].timer = 0;
                        break;
                    case 12:
                        setBulletStats(5, 10, 10, 2);
                        enemyBullets[bulletSlots[0]].type = 5;
                        enemyBullets[bulletSlots[0]].timer = 0;
                        break;
                    case 13:
                        setBulletStats(3, 3, 3, 7);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 14:
                    case 51:
                        spawnIndex = 0;
                        while (spawnIndex < spawnCount) {
                            setSpawnedBulletStats(3, 3, 3, 2);
                            enemyBullets[bulletSlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        setBulletStats(4, 3, 3, 3);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 19:
                        setBulletStats(4, 3, 3, 1);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 20:
                        setBulletStats(3, 3, 3, 2);
                        enemyBullets[bulletSlots[0]].type = 4;
                        enemyBullets[bulletSlots[0]].timer = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        setBulletStats(5, 3, 3, 2);
                        enemyBullets[bulletSlots[0]].type = 2;
                        break;
                    case 22:
                        setBulletStats(5, 6, 6, 2);
                        enemyBullets[bulletSlots[0]].type = 0;
                        break;
                    case 26:
                        setBulletStats(8, 5, 5, 3);
                        enemyBullets[bulletSlots[0]].type = 6;
                        enemyBullets[bulletSlots[0]].variant = 0;
                        enemyBullets[bulletSlots[0]].timer = 0;
                        break;
                    case 27:
                        // Enemy type 27 fires a small type 2 bullet with the aimed pattern and a
                        // large type 7 bullet with any other pattern.
                        if (pattern == 5) {
                            setBulletStats(2, 3, 3, 2);
                            enemyBullets[bulletSlots[0]].type = 2;
                            break;
                        }
                        setBulletStats(6, 8, 8, 2);
                        enemyBullets[bulletSlots[0]].type = 7;
                        enemyBullets[bulletSlots[0]].timer = 0;
                        break;
                    default:
                        break;
                }
                // One volley per call: returning here stops the outer loop from firing into
                // another slot.
                return;
            }
            bulletSlots[0]++;
        }
    }

    /**
     * Writes to bulletSlots[spawnIndex], so the calling loop must set spawnIndex first.
     */
    private void setSpawnedBulletStats(int damage, int halfWidth, int halfHeight, int sprite) {
        enemyBullets[bulletSlots[spawnIndex]].damage = damage;
        enemyBullets[bulletSlots[spawnIndex]].halfWidth = halfWidth;
        enemyBullets[bulletSlots[spawnIndex]].halfHeight = halfHeight;
        enemyBullets[bulletSlots[spawnIndex]].sprite = sprite;
    }

    /**
     * Touches only the first bullet of the volley.
     */
    private void setBulletStats(int damage, int halfWidth, int halfHeight, int sprite) {
        enemyBullets[bulletSlots[0]].damage = damage;
        enemyBullets[bulletSlots[0]].halfWidth = halfWidth;
        enemyBullets[bulletSlots[0]].halfHeight = halfHeight;
        enemyBullets[bulletSlots[0]].sprite = sprite;
    }

    // ===== 按相对位置选择子弹速度(瞄准玩家) =====
    private void aimBullet(int offsetX, int offsetY) {
        // Writes to the bullet at bulletSlots[spawnCount]. Callers set spawnCount to that bullet's
        // index before the call and advance it afterwards.
        if (offsetX < 0) {
            signX = -1;
            offsetX = 0 - offsetX;
        } else {
            signX = 1;
        }
        if (offsetY < 0) {
            signY = -1;
            offsetY = 0 - offsetY;
        } else {
            signY = 1;
        }
        // Picks one of five velocities per quadrant by comparing offsetY with offsetX at slopes 6,
        // 5/3, 3/5 and 1/6. Example: for offset (10, 20), 20 >= 60 fails but 60 >= 50 holds,
        // giving (1, 3) before the signs are applied. A zero offset gives straight down.
        if (offsetY >= 6 * offsetX) {
            enemyBullets[bulletSlots[spawnCount]].dx = 0;
            enemyBullets[bulletSlots[spawnCount]].dy = 3;
        } else if (3 * offsetY >= 5 * offsetX) {
            enemyBullets[bulletSlots[spawnCount]].dx = 1;
            enemyBullets[bulletSlots[spawnCount]].dy = 3;
        } else if (5 * offsetY >= 3 * offsetX) {
            enemyBullets[bulletSlots[spawnCount]].dx = 2;
            enemyBullets[bulletSlots[spawnCount]].dy = 2;
        } else if (6 * offsetY >= offsetX) {
            enemyBullets[bulletSlots[spawnCount]].dx = 3;
            enemyBullets[bulletSlots[spawnCount]].dy = 1;
        } else {
            enemyBullets[bulletSlots[spawnCount]].dx = 3;
            enemyBullets[bulletSlots[spawnCount]].dy = 0;
        }
        enemyBullets[bulletSlots[spawnCount]].dx *= signX;
        enemyBullets[bulletSlots[spawnCount]].dy *= signY;
    }

    // ===== 追踪弹: 12 个方向中每次最多转一格 =====
    private void steerBullet(int offsetX, int offsetY, int slot) {
        // Homing step: at most one of 12 directions per call, starting from the bullet's stored
        // direction. signX and signY are left in the shared fields.
        if (offsetX < 0) {
            signX = -1;
            offsetX = 0 - offsetX;
        } else {
            signX = 1;
        }
        if (offsetY < 0) {
            signY = -1;
            offsetY = 0 - offsetY;
        } else {
            signY = 1;
        }
        // The target is first picked as if the offset pointed down-right. 0 is straight down, 9 is
        // straight right, and 11 and 10 lie between, split at the 5:1 and 1:1 slopes. A zero
        // offset gives 0.
        if (offsetY >= 5 * offsetX) {
            enemyBullets[slot].targetDirection = 0;
        } else if (offsetY >= offsetX) {
            enemyBullets[slot].targetDirection = 11;
        } else if (5 * offsetY >= offsetX) {
            enemyBullets[slot].targetDirection = 10;
        } else {
            enemyBullets[slot].targetDirection = 9;
        }
        if (signX == -1) {
            // Mirroring left maps d to 12-d, so 11 becomes 1, 9 becomes 3 and 0 stays 0.
            enemyBullets[slot].targetDirection = (12 - enemyBullets[slot].targetDirection) % 12;
        }
        if (signY == -1) {
            // Mirroring up maps d to (18-d) mod 12, so 0 becomes 6 and 11 becomes 7, and the x
            // side is kept.
            enemyBullets[slot].targetDirection = (12 - enemyBullets[slot].targetDirection + 6) % 12;
        }
        if (enemyBullets[slot].direction != enemyBullets[slot].targetDirection) {
            if (enemyBullets[slot].direction < 6) {
                // Below direction 6, the bullet turns +1 only when the target lies strictly
                // between the current direction and the opposite heading. Otherwise, including an
                // exact reversal, it turns -1, written as +11 to stay in 0..11. Example: from
                // direction 0, target 9 turns to 11 and target 3 turns to 1.
                if ((enemyBullets[slot].direction + 6) % 12 > enemyBullets[slot].targetDirection && enemyBullets[slot].direction < enemyBullets[slot].targetDirection) {
                    // targetDirection is overwritten with the turned heading, so the velocity
                    // switch below uses the one-step turn. The real target is recomputed on every
                    // call and not kept.
                    enemyBullets[slot].targetDirection = (enemyBullets[slot].direction + 1) % 12;
                    enemyBullets[slot].direction = enemyBullets[slot].targetDirection;
                } else {
                    enemyBullets[slot].targetDirection = (enemyBullets[slot].direction + 11) % 12;
                    enemyBullets[slot].direction = enemyBullets[slot].targetDirection;
                }
            } else if ((enemyBullets[slot].direction + 6) % 12 <= enemyBullets[slot].targetDirection && enemyBullets[slot].direction >= enemyBullets[slot].targetDirection) {
                enemyBullets[slot].targetDirection = (enemyBullets[slot].direction + 11) % 12;
                enemyBullets[slot].direction = enemyBullets[slot].targetDirection;
            } else {
                enemyBullets[slot].targetDirection = (enemyBullets[slot].direction + 1) % 12;
                enemyBullets[slot].direction = enemyBullets[slot].targetDirection;
            }
        }
        // Heading 3 is left, 6 is up and 9 is right. Axis headings move 3 px per step; the
        // in-between ones move 2 on the main axis and 1 on the other.
        switch (enemyBullets[slot].targetDirection) {
            case 0:
                enemyBullets[slot].dx = 0;
                enemyBullets[slot].dy = 3;
                return;
            case 1:
                enemyBullets[slot].dx = -1;
                enemyBullets[slot].dy = 2;
                return;
            case 2:
                enemyBullets[slot].dx = -2;
                enemyBullets[slot].dy = 1;
                return;
            case 3:
                enemyBullets[slot].dx = -3;
                enemyBullets[slot].dy = 0;
                return;
            case 4:
                enemyBullets[slot].dx = -2;
                enemyBullets[slot].dy = -1;
                return;
            case 5:
                enemyBullets[slot].dx = -1;
                enemyBullets[slot].dy = -2;
                return;
            case 6:
                enemyBullets[slot].dx = 0;
                enemyBullets[slot].dy = -3;
                return;
            case 7:
                enemyBullets[slot].dx = 1;
                enemyBullets[slot].dy = -2;
                return;
            case 8:
                enemyBullets[slot].dx = 2;
                enemyBullets[slot].dy = -1;
                return;
            case 9:
                enemyBullets[slot].dx = 3;
                enemyBullets[slot].dy = 0;
                return;
            case 10:
                enemyBullets[slot].dx = 2;
                enemyBullets[slot].dy = 1;
                return;
            case 11:
                enemyBullets[slot].dx = 1;
                enemyBullets[slot].dy = 2;
                return;
            default:
                return;
        }
    }
}
