import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game view canvas. Each draw pass reads state from the sprite pools below and picks pictures from
 * images by fixed slot number, so reordering images shifts every picture drawn here.
 */
public class GameCanvas extends Canvas implements Runnable {
    Image backImage;

    public int level;

    public int actorIndex[];

    /**
     * A shared cursor, not a local. Every draw pass below overwrites it, and setFacing reads
     * enemies[spriteIndex], so no caller can keep a value in it across these calls.
     */
    public int spriteIndex;

    public Sprite player;

    public Sprite enemies[];

    public Sprite bullets[];

    public Sprite effectSprites[];

    public int dirX;

    public int dirY;

    public int attackPattern;

    public int row;

    public boolean barVisible;

    public boolean hudVisible;

    public int attackerIndex;

    private Graphics buffers[];

    protected Image images[];

    int frame;

    protected int cameraX;

    protected int cameraY;

    protected final static String[] stageNames = {"菜单", "第一关", "第二关", "第三关"};


    /**
     * Two passes over the 24 enemy slots, ground units first and flying ones second. Later drawing
     * covers earlier drawing, so flying enemies always appear on top of ground units. The field
     * spriteIndex is the cursor because setFacing reads it.
     */
    private void drawActors(Graphics graphics) {
        // Ground units pass (non-flying)
        for (spriteIndex = 0; spriteIndex < 24; spriteIndex++) {
            if (enemies[spriteIndex].active && !isFlying(enemies[spriteIndex].type)) {
                switch (enemies[spriteIndex].type) {
                    case 0:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyWalk(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(enemies[spriteIndex].flipped ? images[88] : images[89], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 8, 0);
                        }
                        break;

                    case 1:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            // frame / 4 % 2 alternates images 90 and 91 every 4 frames.
                            graphics.drawImage(images[enemies[spriteIndex].frame / 4 % 2 + 90], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 2:
                    case 7:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[92 + enemies[spriteIndex].frame / 4 % 2], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 5:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            // These effects spawn only on the animating frame where tick is 0,
                            // since tick is incremented right after. This relies on tick being 0
                            // when animating begins; otherwise the spawns are skipped entirely.
                            // The other cases use the same pattern.
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(-11, 5, 2, 1);
                                spawnEnemyEffect(11, 1, 3, 2);
                                spawnEnemyEffect(0, -11, 7, 1);
                                spawnEnemyEffect(-6, 4, 8, 2);
                                spawnEnemyEffect(3, 4, 11, 1);
                            }
                            enemies[spriteIndex].tick++;
                            barVisible = false;
                        } else {
                            graphics.drawImage(images[98 + enemies[spriteIndex].frame / 4 % 2], enemies[spriteIndex].x - 24, enemies[spriteIndex].y - 24, 0);
                        }
                        break;

                    case 10:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(0, -8, 1, 1);
                                spawnEnemyEffect(0, 8, 3, 1);
                                spawnEnemyEffect(0, 1, 8, 1);
                            }
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[104], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 24, 0);
                        }
                        break;

                    case 11:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(0, 12, 1, 2);
                                spawnEnemyEffect(0, -13, 2, 2);
                                spawnEnemyEffect(1, 4, 7, 1);
                                spawnEnemyEffect(-1, -2, 9, 1);
                            }
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[105], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 48, 0);
                            graphics.drawImage(images[119], enemies[spriteIndex].x - 8, (enemies[spriteIndex].y - 8) + 17, 0);
                        }
                        break;

                    case 12:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 10);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(3, 8, 1, 1);
                                spawnEnemyEffect(-3, -6, 2, 1);
                                spawnEnemyEffect(0, 22, 5, 2);
                                spawnEnemyEffect(0, -23, 5, 2);
                                spawnEnemyEffect(2, -9, 8, 1);
                                spawnEnemyEffect(-4, 0, 10, 2);
                                spawnEnemyEffect(1, 3, 12, 1);
                            }
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[106], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 48, 0);
                            // Only variants 0 to 2 add an overlay; any other variant draws the
                            // base image alone.
                            if (enemies[spriteIndex].variant == 0) {
                                graphics.drawImage(images[111], enemies[spriteIndex].x - 8, (enemies[spriteIndex].y - 8) - 29, 0);
                                graphics.drawImage(images[111], enemies[spriteIndex].x - 8, (enemies[spriteIndex].y - 8) - 16, 0);
                            } else if (enemies[spriteIndex].variant == 1) {
                                graphics.drawImage(images[111], enemies[spriteIndex].x - 8, (enemies[spriteIndex].y - 8) - 29, 0);
                                graphics.drawImage(images[110], enemies[spriteIndex].x - 12, (enemies[spriteIndex].y - 12) - 16, 0);
                            } else if (enemies[spriteIndex].variant == 2) {
                                graphics.drawImage(images[110], enemies[spriteIndex].x - 12, (enemies[spriteIndex].y - 12) - 29, 0);
                            }
                        }
                        break;

                    case 15:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(3, 38, 1, 2);
                                spawnEnemyEffect(-3, -36, 1, 2);
                                spawnEnemyEffect(1, 2, 3, 1);
                                spawnEnemyEffect(0, 12, 5, 2);
                                spawnEnemyEffect(0, -13, 5, 2);
                                spawnEnemyEffect(2, -5, 8, 1);
                                spawnEnemyEffect(-4, 4, 10, 1);
                                spawnEnemyEffect(-1, -31, 14, 2);
                                spawnEnemyEffect(2, 30, 15, 2);
                                spawnEnemyEffect(-2, -14, 17, 1);
                                spawnEnemyEffect(1, 17, 18, 1);
                            }
                            enemies[spriteIndex].tick++;
                            barVisible = false;
                        } else {
                            graphics.drawImage(images[112], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 76, 0);
                        }
                        break;

                    case 16:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            drawSwitchFrame(114, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 17:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            // Level 2 uses image 119 at y - 8. Every other level uses 121 at y -
                            // 10.
                            graphics.drawImage(images[level == 2 ? 119 : 121], enemies[spriteIndex].x - 8, (level == 2 ? (enemies[spriteIndex].y - 8) : (enemies[spriteIndex].y - 10)), 0);
                        }
                        break;

                    case 18:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(8, 58, 1, 1);
                                spawnEnemyEffect(-3, -16, 1, 2);
                                spawnEnemyEffect(7, 112, 3, 2);
                                spawnEnemyEffect(-1, 70, 4, 1);
                                spawnEnemyEffect(0, 51, 5, 2);
                                spawnEnemyEffect(9, -1, 5, 2);
                                spawnEnemyEffect(2, 80, 8, 1);
                                spawnEnemyEffect(-2, 41, 9, 2);
                                spawnEnemyEffect(2, 63, 9, 2);
                                spawnEnemyEffect(-4, 100, 10, 1);
                                spawnEnemyEffect(0, 30, 12, 2);
                                spawnEnemyEffect(-9, 70, 14, 1);
                            }
                            hudVisible = false;
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[113], enemies[spriteIndex].x - 24, (enemies[spriteIndex].y - 26) - 48, 0);
                        }
                        break;

                    case 19:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            drawTypedImage(116, 12, enemies[spriteIndex].arg, enemies[spriteIndex].x, enemies[spriteIndex].y, graphics);
                        }
                        break;

                    case 20:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyWalk(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[121], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 8, 0);
                        }
                        break;

                    case 21:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            graphics.drawImage(images[122], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                            drawSwitchFrame(134, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 22:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            graphics.drawImage(images[123], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                            drawSwitchFrame(136, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 27:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(14, 28, 1, 1);
                                spawnEnemyEffect(-23, -16, 1, 2);
                                spawnEnemyEffect(7, -12, 3, 2);
                                spawnEnemyEffect(-1, 20, 4, 1);
                                spawnEnemyEffect(20, 0, 5, 2);
                                spawnEnemyEffect(9, -13, 5, 2);
                                spawnEnemyEffect(-22, 8, 8, 1);
                                spawnEnemyEffect(-12, -24, 9, 2);
                                spawnEnemyEffect(2, 5, 9, 2);
                                spawnEnemyEffect(-4, 11, 10, 1);
                                spawnEnemyEffect(0, 30, 12, 2);
                                spawnEnemyEffect(-9, -17, 14, 1);
                            }
                            enemies[spriteIndex].tick++;
                            hudVisible = false;
                        } else {
                            graphics.drawImage(images[131], enemies[spriteIndex].x - 48, enemies[spriteIndex].y - 36, 0);
                        }
                        break;

                    case 28:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            drawSwitchFrame(132, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;
                }

                // Overlay animation, cleared after its last frame
                if (enemies[spriteIndex].showFx) {
                    // fxFrame runs 0 to 7 and picks images 61 to 64, each held for two draws
                    // (fxFrame 5 gives 63). After the eighth draw the overlay is cleared and
                    // fxTimer is reset. The animation advances per draw call, not per game update.
                    graphics.drawImage(images[61 + enemies[spriteIndex].fxFrame / 2], (enemies[spriteIndex].x + enemies[spriteIndex].fxOffsetX) - 8, (enemies[spriteIndex].y + enemies[spriteIndex].fxOffsetY) - 12, 0);
                    enemies[spriteIndex].fxFrame++;
                    if (enemies[spriteIndex].fxFrame > 7) {
                        enemies[spriteIndex].showFx = false;
                        enemies[spriteIndex].fxTimer = 0;
                        enemies[spriteIndex].fxFrame = 0;
                    }
                }
            }
        }

        // Flying enemies pass
        for (spriteIndex = 0; spriteIndex < 24; spriteIndex++) {
            if (enemies[spriteIndex].active && isFlying(enemies[spriteIndex].type)) {
                switch (enemies[spriteIndex].type) {
                    case 3:
                    case 8:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else if (enemies[spriteIndex].frame < 4) {
                            graphics.drawImage(images[94], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        } else if (enemies[spriteIndex].frame < 8) {
                            graphics.drawImage(images[95], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        } else if (enemies[spriteIndex].frame < 12) {
                            graphics.drawImage(images[94], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        } else {
                            graphics.drawImage(images[95], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 4:
                        if (enemies[spriteIndex].animating) {
                            enemies[spriteIndex].tick++;
                            drawEnemyWalk(graphics, 0, 0);
                        } else {
                            if (enemies[spriteIndex].frame < 7) {
                                graphics.drawImage(images[96], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 8, 0);
                            } else {
                                graphics.drawImage(images[97], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 8, 0);
                            }
                            if (enemies[spriteIndex].flipped) {
                                // frame % 4 < 2 alternates the plain and the mirrored picture
                                // every two frames.
                                if (enemies[spriteIndex].frame % 4 < 2) {
                                    graphics.drawImage(images[77], (enemies[spriteIndex].x + 10) - 8, ((enemies[spriteIndex].y + 5) - 8), 0);
                                    graphics.drawImage(images[77], (enemies[spriteIndex].x - 10) - 8, ((enemies[spriteIndex].y + 5) - 8), 0);
                                } else {
                                    drawFlippedImageAt(77, (enemies[spriteIndex].x + 10) - 8, ((enemies[spriteIndex].y + 5) - 8), graphics);
                                    drawFlippedImageAt(77, (enemies[spriteIndex].x - 10) - 8, ((enemies[spriteIndex].y + 5) - 8), graphics);
                                }
                            }
                        }
                        break;

                    case 6:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(-11, 3, 1, 1);
                                spawnEnemyEffect(11, -1, 2, 2);
                                spawnEnemyEffect(0, 7, 7, 1);
                                spawnEnemyEffect(-6, -4, 8, 2);
                                spawnEnemyEffect(3, -4, 11, 1);
                            }
                            enemies[spriteIndex].tick++;
                            hudVisible = false;
                        } else {
                            // Frame is advanced here, during drawing, and wraps at 16. frame / 8 %
                            // 2 switches between 100 and 101 every 8 draws.
                            enemies[spriteIndex].frame = (enemies[spriteIndex].frame + 1) % 16;
                            drawShadowedImage(100 + enemies[spriteIndex].frame / 8 % 2, enemies[spriteIndex].x - 48, enemies[spriteIndex].y - 24, 48, graphics);
                        }
                        break;

                    case 13:
                    case 14:
                    case 25:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[107], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 23:
                    case 51:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            graphics.drawImage(images[124 + enemies[spriteIndex].variant], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 24:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            enemies[spriteIndex].tick++;
                        } else {
                            drawSwitchFrame(127, enemies[spriteIndex].variant, enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 16, graphics);
                        }
                        break;

                    case 26:
                        if (enemies[spriteIndex].animating) {
                            drawEnemyFrames(graphics, 0, 0);
                            if (enemies[spriteIndex].tick == 0) {
                                spawnEnemyEffect(8, 58, 1, 1);
                                spawnEnemyEffect(-3, -16, 1, 2);
                                spawnEnemyEffect(27, 12, 3, 2);
                                spawnEnemyEffect(-21, 15, 4, 1);
                                spawnEnemyEffect(0, 23, 5, 2);
                                spawnEnemyEffect(5, -15, 5, 2);
                                spawnEnemyEffect(2, 0, 8, 1);
                                spawnEnemyEffect(-2, 41, 9, 2);
                                spawnEnemyEffect(14, 15, 9, 2);
                                spawnEnemyEffect(-14, 12, 10, 1);
                                spawnEnemyEffect(1, 7, 12, 2);
                                spawnEnemyEffect(-9, 18, 14, 1);
                                spawnEnemyEffect(9, 18, 15, 1);
                            }
                            enemies[spriteIndex].tick++;
                            barVisible = false;
                        } else {
                            drawShadowedImage(129 + enemies[spriteIndex].frame % 2, enemies[spriteIndex].x - 40, enemies[spriteIndex].y - 32, 40, graphics);
                        }
                        break;
                }

                // Overlay animation; type 46 shows it only for variant 0
                if (enemies[spriteIndex].showFx) {
                    // A type 46 enemy with a nonzero variant still advances and clears the overlay
                    // on the same schedule; only the picture is withheld.
                    if (enemies[spriteIndex].type != 46 || enemies[spriteIndex].variant == 0) {
                        graphics.drawImage(images[61 + enemies[spriteIndex].fxFrame / 2], (enemies[spriteIndex].x + enemies[spriteIndex].fxOffsetX) - 8, (enemies[spriteIndex].y + enemies[spriteIndex].fxOffsetY) - 12, 0);
                    }
                    enemies[spriteIndex].fxFrame++;
                    if (enemies[spriteIndex].fxFrame > 7) {
                        enemies[spriteIndex].showFx = false;
                        enemies[spriteIndex].fxTimer = 0;
                        enemies[spriteIndex].fxFrame = 0;
                    }
                }
            }
        }
    }

    /**
     * Sorts the offset from an enemy to a target into one of eight facing values using integer
     * ratio tests instead of trigonometry. It writes dirX, dirY and enemies[spriteIndex].facing,
     * so spriteIndex must already point at the enemy. A zero offset (dx = dy = 0) gives facing 0
     * with dirX and dirY both 1.
     */
    private void setFacing(int dx, int dy) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }

        // The two tests compare dy/dx against 2.5 (about 68 degrees) and 0.4 (about 22 degrees)
        // without dividing, so dx = 0 is fine. A steep offset gives 0, a middle one 7 and a
        // shallow one 6. Example dx = 10, dy = 3: 6 < 50 and 15 < 20, so facing is 6.
        if (2 * dy >= 5 * dx) {
            enemies[spriteIndex].facing = 0;
        } else if (5 * dy >= 2 * dx) {
            enemies[spriteIndex].facing = 7;
        } else {
            enemies[spriteIndex].facing = 6;
        }

        // Mirrors across the y axis for a negative dx: 0 stays 0, 7 becomes 1, 6 becomes 2.
        if (dirX == -1) {
            enemies[spriteIndex].facing = (8 - enemies[spriteIndex].facing) % 8;
        }

        // (12 - f) % 8 mirrors across the x axis for a negative dy: 0 becomes 4, 7 becomes 5, 1
        // becomes 3, and 6 and 2 stay put. Example dx = -10, dy = -3: 6, then 2, then still 2.
        if (dirY == -1) {
            enemies[spriteIndex].facing = (8 - enemies[spriteIndex].facing + 4) % 8;
        }
    }

    private void drawEffects(Graphics graphics) {
        // The loop bound assumes the bullet pool holds at least 40 entries, and the enemy passes
        // assume at least 24.
        for (spriteIndex = 0; spriteIndex < 40; spriteIndex++) {
            if (bullets[spriteIndex].active) {
                switch (bullets[spriteIndex].shotType) {
                    case 0:
                        graphics.drawImage(images[75], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                        break;

                    case 1:
                        graphics.drawImage(images[102], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                        break;

                    case 2:
                        graphics.drawImage(images[76], bullets[spriteIndex].x - 4, bullets[spriteIndex].y - 4, 0);
                        break;

                    case 3:
                        // Frame is advanced here, so the shot flips between plain and mirrored
                        // every two draws.
                        if (bullets[spriteIndex].frame % 4 < 2) {
                            graphics.drawImage(images[77], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                        } else {
                            drawFlippedImageAt(77, bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, graphics);
                        }
                        bullets[spriteIndex].frame++;
                        break;

                    case 4:
                    case 10:
                        if (bullets[spriteIndex].animating) {
                            bullets[spriteIndex].tick++;
                            // Tick is incremented before it is tested, so the first tick drawn is
                            // 1. The bullet is deactivated on the draw where tick reaches 12,
                            // after that draw's image is shown.
                            if (0 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 4) {
                                graphics.drawImage(images[38], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (4 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 8) {
                                graphics.drawImage(images[39], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (8 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 12) {
                                graphics.drawImage(images[40], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (bullets[spriteIndex].tick >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else {
                            drawAnimatedFrame(84, 8, bullets[spriteIndex].facing, graphics);
                        }
                        break;

                    case 5:
                        if (bullets[spriteIndex].animating) {
                            bullets[spriteIndex].tick++;
                            if (0 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 4) {
                                graphics.drawImage(images[41], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 6) {
                                graphics.drawImage(images[42], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 9) {
                                graphics.drawImage(images[43], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 12) {
                                graphics.drawImage(images[44], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (bullets[spriteIndex].tick >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else if (bullets[spriteIndex].facing < 9) {
                            drawSwitchFrame(108, bullets[spriteIndex].facing, bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, graphics);
                        } else {
                            graphics.drawImage(images[bullets[spriteIndex].facing == 9 ? 110 : 111], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        }
                        break;

                    case 6:
                        // && binds tighter than ||, so variant 0 always draws image 78 and variant
                        // 1 draws it only on even frames. Odd frames of variant 1 match no branch
                        // and draw nothing. Variants outside 0 to 7 also draw nothing.
                        if (bullets[spriteIndex].variant == 0 || bullets[spriteIndex].variant == 1 && bullets[spriteIndex].frame % 2 == 0) {
                            graphics.drawImage(images[78], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        } else if (bullets[spriteIndex].variant == 2) {
                            graphics.drawImage(images[79], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        } else if (bullets[spriteIndex].variant == 3 || bullets[spriteIndex].variant == 6) {
                            graphics.drawImage(images[80], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        } else if (bullets[spriteIndex].variant == 4) {
                            graphics.drawImage(images[82], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        } else if (bullets[spriteIndex].variant == 5) {
                            graphics.drawImage(images[83], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        } else if (bullets[spriteIndex].variant == 7) {
                            graphics.drawImage(images[81], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        }
                        break;

                    case 7:
                        if (bullets[spriteIndex].animating) {
                            bullets[spriteIndex].tick++;
                            if (0 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 4) {
                                graphics.drawImage(images[41], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 6) {
                                graphics.drawImage(images[42], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 9) {
                                graphics.drawImage(images[43], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bullets[spriteIndex].tick && bullets[spriteIndex].tick <= 12) {
                                graphics.drawImage(images[44], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (bullets[spriteIndex].tick >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else {
                            drawSwitchFrame(127, bullets[spriteIndex].facing, bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, graphics);
                        }
                        break;
                }
            }
        }
    }

    private void drawPowerBar2(Graphics graphics) {
        // Stacks one image for every third row, stepping down to 0, with each row unit moving 6 px
        // lower, anchored on enemies[attackerIndex]. A negative attackPattern draws nothing. This
        // method writes the row field as its loop counter.
        row = attackPattern;
        // The clamp keeps row % 3, because 18, 16 and 17 are the largest values up to 18 with
        // remainder 0, 1 and 2. Example 22: 22 % 3 = 1, so row becomes 16 and rows 16, 13, 10, 7,
        // 4 and 1 are drawn.
        if (row > 18 && row % 3 == 0) row = 18;
        if (row > 18 && row % 3 == 1) row = 16;
        if (row > 18 && row % 3 == 2) row = 17;
        while (row >= 0) {
            graphics.drawImage(images[getFrameIndex(row)], enemies[attackerIndex].x - 16, enemies[attackerIndex].y + 12 - 16 + row * 6, 0);
            row -= 3;
        }
    }

    private void drawParticles(Graphics graphics) {
        // The loop bound assumes at least 5 effect sprites.
        for (spriteIndex = 0; spriteIndex < 5; spriteIndex++) {
            if (effectSprites[spriteIndex].active) {
                // Kind is 1-based: kind 1 maps to images[45]. Subtracting half centres the picture
                // on x, y, and the +2 shifts it 2 px right and down.
                graphics.drawImage(images[45 + effectSprites[spriteIndex].kind - 1], effectSprites[spriteIndex].x - effectSprites[spriteIndex].half + 2, effectSprites[spriteIndex].y - effectSprites[spriteIndex].half + 2, 0);
            }
        }
    }

    private void drawScore(Graphics graphics) {
        int score;

        // The clamp writes back into player.score, so a score above seven digits stays capped
        // after this call, not only on screen.
        if (player.score > 9999999) {
            player.score = 9999999;
        }
        // Draws digits right to left from x = 152 in 8 px steps, at most seven of them. This
        // reuses spriteIndex as the digit counter.
        for (score = player.score, spriteIndex = 0; spriteIndex < 7; spriteIndex++) {
            // Stops as soon as the remaining value is 0, so no leading zeros are drawn. Only a
            // score of exactly 0 draws a single 0, at x = 152.
            if (score == 0) {
                if (spriteIndex == 0) {
                    drawClippedImage(graphics, 152 - spriteIndex * 8, 3, images[60], 72, 0, 8, 10);
                }
                return;
            }
            int h = 152 - spriteIndex * 8;
            if (score % 10 != 0) {
                // The digit strip holds 1 to 9 followed by 0: digit d starts at (d - 1) * 8 and
                // zero at 72. Example 305: 5 at x 152 from source 32, 0 at x 144 from source 72, 3
                // at x 136 from source 16.
                drawClippedImage(graphics, h, 3, images[60], (score % 10) * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(graphics, h, 3, images[60], 72, 0, 8, 10);
            }
            score /= 10;
        }
    }
}
