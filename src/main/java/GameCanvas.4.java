import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {

    protected int cameraX;
    protected int hudY;
    protected int menuIndex;
    protected int highScore;
    protected int cursor;
    protected int cameraY2;
    protected int cameraX2;
    protected int cameraY;
    protected int fillAlpha;
    protected int bonusTimer;
    public int[] highScores;
    protected RecordStore recordStore;
    public String[] dialogLines;
    public int[] actionQueue;
    public int actionQueueSize;
    public boolean effectActive;
    public int level;
    public int[] actorIndex;
    public int bulletIndex;
    public int bonusSlot;
    public Sprite player;
    public Sprite[] enemies;
    public int enemyIndex;
    public Sprite[] bulletSprites;
    public Sprite[] bullets;
    public boolean endMode;
    public int actorSlot;
    public int dirX;
    public int dirY;
    public boolean barVisible;
    public boolean hudVisible;
    public boolean flipped;
    public byte[] saveBytes;
    public short opcode;              // 当前动画帧操作码
    public short opcodeDuration;      // 持续帧数
    public short opcodeArg;           // 操作码参数
    public short actionType;          // 动作类型
    public short lastFrame;           // 动画末尾帧
    InputStream dataStream;
    private Image[] images;
    private Graphics[] imageGraphics;
    // ==================== 游戏存档 ====================

    protected void loadGame(int index) {
        System.gc();                             // 清理内存
        try {
            // Record layout: record 1 holds saveBytes, record 2 holds five 4-byte high scores, and
            // records 3 to 8 hold six 40-byte slots. Slot index n, from 2 to 7, lives in record n
            // + 1.
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] dataSection = new byte[40];
            byte[] scoresSection = new byte[20];

            // Fewer than two records counts as a first run. This branch only creates the store,
            // and nothing is read into the game fields, whatever index is. saveBytes must already
            // hold at least four bytes.
            if (recordStore.getNumRecords() < 2) {
                // 首次运行，初始化存档
                saveBytes[0] = 1;
                saveBytes[1] = 1;
                saveBytes[2] = 0;
                saveBytes[3] = 1;

                for (int i = dataSection.length - 1; i >= 0; i--) {
                    dataSection[i] = 0;
                }

                // 写入初始记录
                recordStore.addRecord(saveBytes, 0, saveBytes.length);
                // Record IDs follow the order of addRecord starting from 1: saveBytes took 1,
                // scores take 2, and the six slots take 3 to 8.
                recordStore.addRecord(scoresSection, 0, scoresSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);
                recordStore.addRecord(dataSection, 0, dataSection.length);

                // 初始化6个存档数据
                writeInt(dataSection, 0, 0);
                writeInt(dataSection, 4, 0);
                writeInt(dataSection, 8, 0);
                writeInt(dataSection, 12, 0);
                writeInt(dataSection, 16, 0);
                writeInt(dataSection, 20, 0);
                writeInt(dataSection, 24, 0);
                writeInt(dataSection, 28, 0);
                writeInt(dataSection, 32, 0);
                // Each fresh slot is ten ints at a 4-byte stride. The last one, which is read into
                // player.lives on load, starts at 19.
                writeInt(dataSection, 36, 19);
                recordStore.setRecord(3, dataSection, 0, dataSection.length);
                recordStore.setRecord(4, dataSection, 0, dataSection.length);
                recordStore.setRecord(5, dataSection, 0, dataSection.length);
                recordStore.setRecord(6, dataSection, 0, dataSection.length);
                recordStore.setRecord(7, dataSection, 0, dataSection.length);
                recordStore.setRecord(8, dataSection, 0, dataSection.length);
            } else {
                // Index 0 and index 1 both load saveBytes and the five scores. Index 2 to 7 loads
                // the slot from record index + 1.
                if (index < 2) {
                    // 读取存档统计或分数
                    saveBytes = recordStore.getRecord(1);
                    byte[] scores = recordStore.getRecord(2);
                    for (int i = 0; i < 5; i++) {
                        highScores[i] = readInt(scores, 4 * i);
                    }
                } else {
                    byte[] saveData = recordStore.getRecord(index + 1);
                    player.type = readInt(saveData, 0);
                    player.score = readInt(saveData, 4);
                    actionQueue[0] = readInt(saveData, 8);
                    actionQueue[1] = readInt(saveData, 12);
                    actionQueue[2] = readInt(saveData, 16);
                    actionQueue[3] = readInt(saveData, 20);
                    actionQueue[4] = readInt(saveData, 24);
                    actionQueueSize = readInt(saveData, 28);
                    bonusSlot = readInt(saveData, 32);
                    player.lives = readInt(saveData, 36);
                    // The score read from offset 4 is discarded, so a loaded slot always starts at
                    // score 0.
                    player.score = 0;
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // 读取失败
        }
    }

    /**
     * Index 0 writes saveBytes to record 1 and index 1 writes the high scores to record 2. Index 2
     * to 4, and index 5 up, write a slot to record index + 1 and may raise progress byte 0 or 3.
     * Store errors are swallowed.
     */
    protected void saveGame(int index) {
        if (index < 2) {     
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                if (index == 0) {
                    recordStore.setRecord(1, saveBytes, 0, saveBytes.length);
                    if (saveBytes[1] != 0) {
                    }
                } else {
                    byte[] scores = new byte[20];
                    for (int i = 0; i < 5; i++) {
                        writeInt(scores, 4 * i, highScores[i]);
                    }
                    recordStore.setRecord(2, scores, 0, scores.length);
                }
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            return;
        }
        if (index < 5) {   
            // This raises saveBytes[0] by one, never above 3, and only while it is below index -
            // 1. Example: a value of 1 with index 3 becomes 2, while index 2 leaves it at 1.
            if (saveBytes[0] < index - 1 && saveBytes[0] < 3) {
                saveBytes[0]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, saveBytes, 0, saveBytes.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
            // These fields double as staging for the slot, so after any save with index 2 or more
            // they hold the values just written.
            cameraX = player.type;
            hudY = player.score;
            menuIndex = actionQueue[0];
            highScore = actionQueue[1];
            cursor = actionQueue[2];
            cameraY2 = actionQueue[3];
            cameraX2 = actionQueue[4];
            cameraY = actionQueueSize;
            fillAlpha = bonusSlot;
            bonusTimer = player.lives;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] dataSection = new byte[40];
                writeInt(dataSection, 0, cameraX);
                writeInt(dataSection, 4, hudY);
                writeInt(dataSection, 8, menuIndex);
                writeInt(dataSection, 12, highScore);
                writeInt(dataSection, 16, cursor);
                writeInt(dataSection, 20, cameraY2);
                writeInt(dataSection, 24, cameraX2);
                writeInt(dataSection, 28, cameraY);
                writeInt(dataSection, 32, fillAlpha);
                writeInt(dataSection, 36, bonusTimer);
                // An index past 7 names a record that loadGame never created, and the resulting
                // RecordStoreException is swallowed.
                recordStore.setRecord(index + 1, dataSection, 0, dataSection.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        } else {    
            // The same rule applies to saveBytes[3] against index - 4. Example: a value of 1 with
            // index 6 becomes 2, while index 5 leaves it.
            if (saveBytes[3] < index - 4 && saveBytes[3] < 3) {
                saveBytes[3]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, saveBytes, 0, saveBytes.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
            cameraX = player.type;
            hudY = player.score;
            menuIndex = actionQueue[0];
            highScore = actionQueue[1];
            cursor = actionQueue[2];
            cameraY2 = actionQueue[3];
            cameraX2 = actionQueue[4];
            cameraY = actionQueueSize;
            fillAlpha = bonusSlot;
            bonusTimer = player.lives;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] dataSection = new byte[40];
                writeInt(dataSection, 0, cameraX);
                writeInt(dataSection, 4, hudY);
                writeInt(dataSection, 8, menuIndex);
                writeInt(dataSection, 12, highScore);
                writeInt(dataSection, 16, cursor);
                writeInt(dataSection, 20, cameraY2);
                writeInt(dataSection, 24, cameraX2);
                writeInt(dataSection, 28, cameraY);
                writeInt(dataSection, 32, fillAlpha);
                writeInt(dataSection, 36, bonusTimer);
                recordStore.setRecord(index + 1, dataSection, 0, dataSection.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * The table is kept in descending order. A new score goes above the first strictly lower
     * entry, ties rank below the existing score, and the bottom entry drops out. Example: [50, 40,
     * 30, 20, 10] with 35 gives [50, 40, 35, 30, 20]. If no entry is lower, nothing changes.
     */
    protected void insertHighScore() {
        for (int i = 0; i < 5; i++) {
            if (highScores[i] < player.score) {
                if (4 != i) {
                    // 腾出空间：所有比当前分数小的向后移
                    int[] backup = new int[4 - i];
                    System.arraycopy(highScores, i, backup, 0, backup.length);
                    System.arraycopy(backup, 0, highScores, i + 1, backup.length);
                }
                highScores[i] = player.score;
                return;
            }
        }
    }

// ==================== 字体 ====================
    protected final Font font = Font.getFont(0, 0, 0);
    // 普通字体

// ==================== 关卡名称 ====================
    protected static final String[] stageNames = new String[]{"菜单", "第一关", "第二关", "第三关"};

    private int helpPage;

    // 将方向转向目标，每次最多转动一格（共8个方向）
    private void steerTowardPlayer(int i, int i2, int i3) {
        if (i < 0) {
            dirX = -1;
            i = 0 - i;
        } else {
            dirX = 1;
        }
        if (i2 < 0) {
            dirY = -1;
            i2 = 0 - i2;
        } else {
            dirY = 1;
        }
        // This picks one of three headings from |dy|/|dx|. A ratio of 2.5 or more gives 0, a ratio
        // from 0.4 up to 2.5 gives 7, and anything flatter gives 6. Example: dx 10, dy 30 gives 60
        // >= 50, so heading 0. When dx and dy are both 0 the heading is also 0.
        if (2 * i2 >= 5 * i) {
            bullets[i3].heading = 0;
        } else if (5 * i2 >= 2 * i) {
            bullets[i3].heading = 7;
        } else {
            bullets[i3].heading = 6;
        }
        bullets[i3].vx *= dirX;
        bullets[i3].vy *= dirY;
        // These lines mirror the heading into the other quadrants. The x mirror maps 7 to 1 and 6
        // to 2, and the y mirror maps 0 to 4, 1 to 3 and 7 to 5, matching the velocity table
        // below.
        if (dirX == -1) {
            bullets[i3].heading = (8 - bullets[i3].heading) % 8;
        }
        if (dirY == -1) {
            bullets[i3].heading = (8 - bullets[i3].heading + 4) % 8;
        }
        if (bullets[i3].prevHeading != bullets[i3].heading) {
            if (bullets[i3].prevHeading < 4) {
                // The heading turns one step the short way round. When prevHeading is below 4, it
                // steps +1 only if the target lies strictly inside the next three headings, and -1
                // otherwise. Example: prevHeading 2 with target 4 gives 3, and target 6, the exact
                // opposite, gives 1.
                if ((bullets[i3].prevHeading + 4) % 8 > bullets[i3].heading && bullets[i3].prevHeading < bullets[i3].heading) {
                    bullets[i3].heading = (bullets[i3].prevHeading + 1) % 8;
                    bullets[i3].prevHeading = bullets[i3].heading;
                } else {
                    bullets[i3].heading = (bullets[i3].prevHeading + 7) % 8;
                    bullets[i3].prevHeading = bullets[i3].heading;
                }
            } else if ((bullets[i3].prevHeading + 4) % 8 > bullets[i3].heading || bullets[i3].prevHeading < bullets[i3].heading) {
                bullets[i3].heading = (bullets[i3].prevHeading + 1) % 8;
                bullets[i3].prevHeading = bullets[i3].heading;
            } else {
                bullets[i3].heading = (bullets[i3].prevHeading + 7) % 8;
                bullets[i3].prevHeading = bullets[i3].heading;
            }
        }
        switch (bullets[i3].heading) {
            case 0:
                bullets[i3].vx = 0;
                bullets[i3].vy = 3;
                return;
            case 1:
                bullets[i3].vx = -2;
                bullets[i3].vy = 2;
                return;
            case 2:
                bullets[i3].vx = -3;
                bullets[i3].vy = 0;
                return;
            case 3:
                bullets[i3].vx = -2;
                bullets[i3].vy = -2;
                return;
            case 4:
                bullets[i3].vx = 0;
                bullets[i3].vy = -3;
                return;
            case 5:
                bullets[i3].vx = 2;
                bullets[i3].vy = -2;
                return;
            case 6:
                bullets[i3].vx = 3;
                bullets[i3].vy = 0;
                return;
            case 7:
                bullets[i3].vx = 2;
                bullets[i3].vy = 2;
                return;
            default:
                return;
        }
    }

    /**
     * This sets a fan of ten downward velocities on bullets[actorIndex[actorSlot]]. For 1 to 9, i
     * and 10 - i share the same vector; 0 and 5 are the two 45-degree ends. Any other value leaves
     * the velocity unchanged.
     */
    private void setVectorByIndex(int i) {
        switch (i) {
            case 0:
                bullets[actorIndex[actorSlot]].vx = -6;
                bullets[actorIndex[actorSlot]].vy = 6;
                return;
            case 1:
            case 9:
                bullets[actorIndex[actorSlot]].vx = -3;
                bullets[actorIndex[actorSlot]].vy = 8;
                return;
            case 2:
            case 8:
                bullets[actorIndex[actorSlot]].vx = -1;
                bullets[actorIndex[actorSlot]].vy = 9;
                return;
            case 3:
            case 7:
                bullets[actorIndex[actorSlot]].vx = 1;
                bullets[actorIndex[actorSlot]].vy = 9;
                return;
            case 4:
            case 6:
                bullets[actorIndex[actorSlot]].vx = 3;
                bullets[actorIndex[actorSlot]].vy = 8;
                return;
            case 5:
                bullets[actorIndex[actorSlot]].vx = 6;
                bullets[actorIndex[actorSlot]].vy = 6;
                return;
            default:
                return;
        }
    }

    private void updateEnemies() {
        // enemyIndex is a field, so it holds 40 once this loop ends.
        for (enemyIndex = 0; enemyIndex < 40; enemyIndex++) {
            if (bullets[enemyIndex].alive) {
                // This y++ comes before the hit checks, so a hit bullet still moves down while
                // flipped, even though the continue below skips bounds culling and movement.
                if (bullets[enemyIndex].hit && flipped) {
                    bullets[enemyIndex].y++;
                }
                if (bullets[enemyIndex].type == 4) {
                    if (bullets[enemyIndex].hit) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        // The test compares the centre distance on each axis with the summed box
                        // sizes. Type 4 adds a 2-pixel margin; types 5 and 7 do not. The check
                        // runs only while the player is alive, and one bullet can clear several of
                        // the 25 entries in a single pass.
                        if (bulletSprites[n].alive && player.alive && absDiff(bullets[enemyIndex].x, bulletSprites[n].x) <= bullets[enemyIndex].boxW + bulletSprites[n].boxW + 2 && absDiff(bullets[enemyIndex].y, bulletSprites[n].y) <= bullets[enemyIndex].boxH + bulletSprites[n].boxH + 2) {
                            bullets[enemyIndex].hit = true;
                            bulletSprites[n].alive = false;
                        }
                    }
                    bullets[enemyIndex].timer++;
                    // Retargeting happens on ticks 5, 10 and so on up to 55, giving 11 calls for
                    // types 4 and 7. Type 5 stops below 12, so it turns at most two steps.
                    if (bullets[enemyIndex].timer % 5 == 0 && bullets[enemyIndex].timer < 60 && player.alive) {
                        setHeading(player.x - bullets[enemyIndex].x, player.y - bullets[enemyIndex].y, enemyIndex);
                    }
                } else if (bullets[enemyIndex].type == 5) {
                    if (bullets[enemyIndex].hit) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        if (bulletSprites[n].alive && player.alive && absDiff(bullets[enemyIndex].x, bulletSprites[n].x) <= bullets[enemyIndex].boxW + bulletSprites[n].boxW && absDiff(bullets[enemyIndex].y, bulletSprites[n].y) <= bullets[enemyIndex].boxH + bulletSprites[n].boxH) {
                            bullets[enemyIndex].hit = true;
                            bulletSprites[n].alive = false;
                        }
                    }
                    bullets[enemyIndex].timer++;
                    if (bullets[enemyIndex].timer % 5 == 0 && bullets[enemyIndex].timer < 12 && player.alive) {
                        steerTowardPlayer(player.x - bullets[enemyIndex].x, player.y - bullets[enemyIndex].y, enemyIndex);
                    }
                } else if (bullets[enemyIndex].type == 6) {
                    // Type 6 runs a timed sequence. Poses 0 to 7 cover timer 0 to 45, and the box
                    // grows 7, 9, 14, then shrinks to 12 and 9. Before timer 22 the box is left as
                    // it was. From 46 on the bullet is removed, but it still moves and is culled
                    // like the others.
                    if (bullets[enemyIndex].timer < 15) {
                        bullets[enemyIndex].pose = 0;
                    } else if (bullets[enemyIndex].timer < 22) {
                        bullets[enemyIndex].pose = 1;
                    } else if (bullets[enemyIndex].timer < 25) {
                        bullets[enemyIndex].boxW = 7;
                        bullets[enemyIndex].boxH = 7;
                        bullets[enemyIndex].pose = 2;
                    } else if (bullets[enemyIndex].timer < 28) {
                        bullets[enemyIndex].boxW = 9;
                        bullets[enemyIndex].boxH = 9;
                        bullets[enemyIndex].pose = 3;
                    } else if (bullets[enemyIndex].timer < 35) {
                        bullets[enemyIndex].boxW = 14;
                        bullets[enemyIndex].boxH = 14;
                        bullets[enemyIndex].pose = 4;
                    } else if (bullets[enemyIndex].timer < 40) {
                        bullets[enemyIndex].boxW = 12;
                        bullets[enemyIndex].boxH = 12;
                        bullets[enemyIndex].pose = 5;
                    } else if (bullets[enemyIndex].timer < 43) {
                        bullets[enemyIndex].boxW = 9;
                        bullets[enemyIndex].boxH = 9;
                        bullets[enemyIndex].pose = 6;
                    } else if (bullets[enemyIndex].timer < 46) {
                        bullets[enemyIndex].pose = 7;
                    } else {
                        bullets[enemyIndex].alive = false;
                    }
                    bullets[enemyIndex].timer++;
                } else if (bullets[enemyIndex].type == 7) {
                    if (bullets[enemyIndex].hit) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        if (bulletSprites[n].alive && player.alive && absDiff(bullets[enemyIndex].x, bulletSprites[n].x) <= bullets[enemyIndex].boxW + bulletSprites[n].boxW && absDiff(bullets[enemyIndex].y, bulletSprites[n].y) <= bullets[enemyIndex].boxH + bulletSprites[n].boxH) {
                            bullets[enemyIndex].hit = true;
                            bulletSprites[n].alive = false;
                        }
                    }
                    bullets[enemyIndex].timer++;
                    if (bullets[enemyIndex].timer % 5 == 0 && bullets[enemyIndex].timer < 60 && player.alive) {
                        steerTowardPlayer(player.x - bullets[enemyIndex].x, player.y - bullets[enemyIndex].y, enemyIndex);
                    }
                }
                // The bounds test uses the 176 by 220 area before moving, so a bullet can sit one
                // step outside for one update. Each step is speed times vx or vy.
                if (bullets[enemyIndex].y > 220 || bullets[enemyIndex].x < 0 || bullets[enemyIndex].x > 176 || bullets[enemyIndex].y < 0) {
                    bullets[enemyIndex].alive = false;
                } else {
                    bullets[enemyIndex].x += bullets[enemyIndex].speed * bullets[enemyIndex].vx;
                    bullets[enemyIndex].y += bullets[enemyIndex].speed * bullets[enemyIndex].vy;
                }
            }
        }
    }

    private void updatePlayer() {
        // While these flags are set, an active actor past a level-specific frame jumps back to
        // frame 2 (frame 3 in the level 1 hudVisible case) with its tick reset. It keeps repeating
        // that stretch instead of reaching lastFrame.
        if (enemies[bulletIndex].active) {
            if (level == 1) {
                if (barVisible && enemies[bulletIndex].animFrame > 9) {
                    enemies[bulletIndex].animFrame = 2;
                    enemies[bulletIndex].frameTick = 0;
                } else {
                    if (hudVisible && enemies[bulletIndex].animFrame > 12) {
                        enemies[bulletIndex].animFrame = 3;
                        enemies[bulletIndex].frameTick = 0;
                    }
                }
            } else if (level == 2) {
                if (enemies[bulletIndex].variant == 16) {
                    if (enemies[bulletIndex].animFrame > 6) {
                        enemies[bulletIndex].animFrame = 2;
                        enemies[bulletIndex].frameTick = 0;
                    }
                } else if (enemies[bulletIndex].variant == 19) {
                    if (enemies[bulletIndex].animFrame > 11) {
                        enemies[bulletIndex].animFrame = 2;
                        enemies[bulletIndex].frameTick = 0;
                    }
                } else if (enemies[bulletIndex].animFrame > 3) {
                    enemies[bulletIndex].animFrame = 2;
                    enemies[bulletIndex].frameTick = 0;
                }
            } else if (level == 3) {
                if (barVisible && enemies[bulletIndex].animFrame > 11) {
                    enemies[bulletIndex].animFrame = 2;
                    enemies[bulletIndex].frameTick = 0;
                } else if (hudVisible && enemies[bulletIndex].animFrame > 5) {
                    enemies[bulletIndex].animFrame = 2;
                    enemies[bulletIndex].frameTick = 0;
                }
            }
        }

        switch (level) {
            case 1:
                // Each row is laid out as follows: entry 2 is the last frame index, entry 3 is the
                // action type, and frame f uses entries 3f+2 (opcode), 3f+3 (duration) and 3f+4
                // (spawn argument). Frame 2, for example, reads entries 8, 9 and 10.
                opcode = (short) StageOneData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 2];
                opcodeDuration = (short) StageOneData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 3];
                opcodeArg = (short) StageOneData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 4];
                actionType = (short) StageOneData.frames[enemies[bulletIndex].type][3];
                lastFrame = (short) StageOneData.frames[enemies[bulletIndex].type][2];
                break;
            case 2:
                opcode = (short) StageTwoData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 2];
                opcodeDuration = (short) StageTwoData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 3];
                opcodeArg = (short) StageTwoData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 4];
                actionType = (short) StageTwoData.frames[enemies[bulletIndex].type][3];
                lastFrame = (short) StageTwoData.frames[enemies[bulletIndex].type][2];
                break;
            case 3:
                opcode = (short) StageThreeData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 2];
                opcodeDuration = (short) StageThreeData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 3];
                opcodeArg = (short) StageThreeData.frames[enemies[bulletIndex].type][enemies[bulletIndex].animFrame * 3 + 4];
                actionType = (short) StageThreeData.frames[enemies[bulletIndex].type][3];
                lastFrame = (short) StageThreeData.frames[enemies[bulletIndex].type][2];
                break;
        }

        // 帧时长到达限制，切换下一帧
        if (enemies[bulletIndex].frameTick == opcodeDuration) {
            if (opcodeArg != 0) {
                spawnBullets(actionType, opcodeArg);
            }
            // Shots for the final frame are spawned before the actor is removed. The return skips
            // the pose and movement steps for that update.
            if (enemies[bulletIndex].animFrame == lastFrame) {
                enemies[bulletIndex].alive = false;
                return;
            }
            enemies[bulletIndex].animFrame++;
            // Setting -1 lets the increment below start the new frame at tick 0. Each frame
            // therefore lasts opcodeDuration + 1 updates; a duration of 3 runs ticks 0 to 3.
            enemies[bulletIndex].frameTick = -1;
        }
        enemies[bulletIndex].frameTick++;

        // 根据动作类型和操作码设置姿态或发射
        switch (actionType) {
            case 0:
                if (opcode == 27) {
                    enemies[bulletIndex].firing = true;
                } else {
                    enemies[bulletIndex].firing = false;
                }
                break;
            case 1:
                // This returns early, skipping both the frame-mode y-- and the opcode movement for
                // this update.
                if (opcode == 26) {
                    enemies[bulletIndex].y += 5;
                    return;
                }
                break;
            case 4:
                // frameTick has already been incremented, so it is 0 only on the first update of a
                // new frame. Opcode 38 therefore fires from the second update on.
                if (opcode == 38 && enemies[bulletIndex].frameTick != 0) {
                    enemies[bulletIndex].firing = true;
                } else {
                    enemies[bulletIndex].firing = false;
                }
                break;
            case 12:
                if (opcode == 30) {
                    enemies[bulletIndex].pose = 1;
                } else if (opcode == 31) {
                    enemies[bulletIndex].pose = 2;
                } else if (opcode == 32) {
                    enemies[bulletIndex].pose = 3;
                }
                break;
            case 23:
            case 51:
                if (opcode == 11) {
                    enemies[bulletIndex].pose = 0;
                } else if (opcode == 33) {
                    enemies[bulletIndex].pose = 1;
                } else {
                    enemies[bulletIndex].pose = 2;
                }
                break;
            case 24:
                switch (opcode) {
                    case 9:
                        enemies[bulletIndex].pose = 6;
                        break;
                    case 10:
                        enemies[bulletIndex].pose = 2;
                        break;
                    case 11:
                        enemies[bulletIndex].pose = 0;
                        break;
                    case 12:
                        enemies[bulletIndex].pose = 4;
                        break;
                    case 13:
                        enemies[bulletIndex].pose = 7;
                        break;
                    case 14:
                        enemies[bulletIndex].pose = 1;
                        break;
                    case 15:
                        enemies[bulletIndex].pose = 5;
                        break;
                    case 16:
                        enemies[bulletIndex].pose = 3;
                }
                break;
        }

        // In these modes, opcodes 0 to 8 and opcode 27 each add y++ in the movement switch below,
        // so this y-- cancels that drift and the actor keeps its height. Opcodes 30 to 32 and 34
        // also add y++ but are not covered here, so they still drift down.
        if ((barVisible || hudVisible || endMode) && (opcode <= 8 || opcode == 27)) {
            enemies[bulletIndex].y--;
        }

        // 根据操作码移动
        switch (opcode) {
            case 0:
                enemies[bulletIndex].x += enemies[bulletIndex].speed;
                enemies[bulletIndex].y++;
                return;
            case 1:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed;
                enemies[bulletIndex].y++;
                return;
            case 2:
            case 30:
            case 31:
            case 32:
                enemies[bulletIndex].y += enemies[bulletIndex].speed;
                enemies[bulletIndex].y++;
                return;
            case 3:
                enemies[bulletIndex].y -= enemies[bulletIndex].speed;
                enemies[bulletIndex].y++;
                return;
            case 4:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y++;
                return;
            case 5:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y++;
                return;
            case 6:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y++;
                return;
            case 7:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y++;
                return;
            case 8:
            case 34:
                enemies[bulletIndex].y++;
                return;
            case 9:
                enemies[bulletIndex].x += enemies[bulletIndex].speed;
                return;
            case 10:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed;
                return;
            case 11:
                enemies[bulletIndex].y += enemies[bulletIndex].speed;
                return;
            case 12:
                enemies[bulletIndex].y -= enemies[bulletIndex].speed;
                return;
            // Diagonals move speed-1 on each axis. Opcodes 18 to 25 use speed-3 on one axis for a
            // shallower angle. With speed 4, opcode 13 moves (3, 3) and opcode 18 moves (1, 3).
            case 13:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                return;
            case 14:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                return;
            case 15:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                return;
            case 16:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                return;
            case 17:
                if (actionType == 4) {
                    // Opcodes 17 (only with action type 4) and 38 advance timer by 4 mod 16,
                    // cycling 0, 4, 8, 12 when starting from 0. Opcode 27 under action type 1
                    // advances it by 1.
                    enemies[bulletIndex].timer = (enemies[bulletIndex].timer + 4) % 16;
                    return;
                }
                return;
            case 18:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 3;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                return;
            case 19:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 3;
                return;
            case 20:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 3;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 1;
                return;
            case 21:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y += enemies[bulletIndex].speed - 3;
                return;
            case 22:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 3;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                return;
            case 23:
                enemies[bulletIndex].x += enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 3;
                return;
            case 24:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 3;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 1;
                return;
            case 25:
                enemies[bulletIndex].x -= enemies[bulletIndex].speed - 1;
                enemies[bulletIndex].y -= enemies[bulletIndex].speed - 3;
                return;
            // default sits mid-switch, but the cases after it still match by value.
            default:
                return;
            case 27:
                if (actionType == 1) {
                    enemies[bulletIndex].timer = (enemies[bulletIndex].timer + 1) % 16;
                }
                enemies[bulletIndex].y++;
                return;
            case 33:
                return;
            case 35:
                enemies[bulletIndex].y--;
                return;
            case 38:
                enemies[bulletIndex].timer = (enemies[bulletIndex].timer + 4) % 16;
                return;
        }
    }

    /**
     * The text is wrapped to a width of 156 pixels using the font above.
     */
    private void loadStoryText() {
        dialogLines = wrapText(font, "&&&&&&&&  在遥远东方的尽头，有一个被黑暗邪恶力量所控制的空间之门，因为守护之精灵的渐渐衰弱，他们越来越猖狂地进出空间之门，给人们带来了各种疾病，灾难。妖妖梦和所有魔法师一样，参加了这场持久战。", 156);
    }
}
