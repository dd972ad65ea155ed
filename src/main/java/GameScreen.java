import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas implements Runnable {
    /**
     * These three tables and the three loop tables below are indexed by level - 1, so each needs
     * one entry per level (three). Each triple works together; see updateState.
     */
    public final int[] endFrames = {934, 980, 1050};
    public final int[] restartFrames = {671, 710, 800};
    public final int[] restartIndex = {61, 62, 60};
    /**
     * Used when hudVisible is set. Level 1 rewinds from frame 1901 to 1629, with the spawn index
     * set to 140.
     */
    public final int[] loopEndFrames = {1900, 1870, 2020};
    public final int[] loopRestartFrames = {1629, 1631, 1920};
    public final int[] loopRestartIndex = {140, 140, 145};
    public String leftText;
    public String rightText;
    public boolean levelAdvance;
    public boolean levelRetry;
    public boolean resetPending;
    public boolean fireHeld;
    public int state;
    public int previousScreen;
    /*
     0初始
     9是暂停
     2是主菜单
     1是读取屏幕
      */
    public String[] dialogLines;
    private Graphics[] buffers;
    public int animFrame;
    public int idleTicks;
    private Image[] bgLayers;
    public int eventCode;
    public boolean hitFlag;
    public int actionTicks;
    public int sceneOffset;
    public boolean key2Held;
    public boolean key4Held;
    public boolean chargeHeld;
    public boolean bossActive;
    public boolean key7Held;
    public boolean leftHeld;
    public int bombTimer;
    public boolean bombActive;
    public boolean effectActive;
    public boolean bossActive2;
    public int level;
    /**
     * System face, plain style, medium size. The wrapText widths of 162 and 156 are measured with
     * this font.
     */
    protected final Font font = Font.getFont(0, 0, 0);
    public int bombCooldown;
    public int endTicks;
    public boolean overlayActive;
    public boolean dialogDone;
    public boolean downHeld;
    protected Image[] images;
    public int blinkTicks;
    public int overlayTicks;
    public int menuCursor;
    public int dialogCursor;
    public boolean inMenu;
    public boolean optionsOpen;
    public int chargeCount;
    public boolean fxPending;
    public boolean fxActive;
    public int difficultyLevel;
    public int loadProgress; // 加载进度百分比（0-100）
    public int hitCounter;
    public int enemyIndex2;
    public int debrisIndex;
    public int shotDamage;
    public int playerX;
    public int lifeCount;
    public int queueAdvanceTimer;
    public int actionTimer;
    public int mode;
    public boolean dialogShown;
    public int prevState;
    public boolean bonusMode;
    public Sprite player;
    public int loadState;
    private Thread gameThread;
    public boolean started;
    int frame;
    protected RecordStore recordStore;
    protected int cameraX;
    protected int hudY;
    protected int highScore;
    protected int cursor;
    protected int cameraY2;
    protected int cameraX2;
    protected int cameraY;
    protected int bonusTimer;
    public int[] highScores;
    public boolean endMode;
    /**
     * Index 0 is the menu and indices 1 to 3 match the level numbers.
     */
    protected static final String[] stageNames = {"菜单", "第一关", "第二关", "第三关"};
    private int helpPage;
    private int cellIndex;
    public int attackPattern;
    public int scrollOffset;
    public int collected;
    public int killRate;
    public int bonusA;
    public int bonusB;
    public int prevScore;
    public boolean barVisible;
    public boolean hudVisible;
    public int baseX;
    public int baseY;
    public boolean blastFlash;
    public boolean menuOpen;
    int blinkFrame;
    public int animTick;
    public int flagL;
    public boolean dialogPending;
    InputStream dataStream;
    public boolean flipped;
    public byte[] saveData;
    public int comboCount;
    Player bgmPlayer;
    public int frameCount;


    private void loadImages() {
        try {
            loadProgress = 0;
            // Memory is collected and the thread sleeps before and after the large load, giving
            // the heap and the paint thread a chance to run.
            System.gc();
            delay(50);
            // State -2 makes paint show the loading screen. Each repaint after a loadProgress step
            // lets the bar move while images load on this thread.
            state = -2;
            this.repaint(); // 初始界面
            images[50] = Image.createImage("/image/004001.png");
            images[53] = Image.createImage("/image/004201.png");
            images[56] = Image.createImage("/image/004401.png");
            images[71] = Image.createImage("/image/title.png");
            loadProgress = 8;
            this.repaint();
            images[73] = Image.createImage("/image/800.png");
            images[1] = Image.createImage("/image/000101.png");
            images[2] = Image.createImage("/image/000102.png");
            images[3] = Image.createImage("/image/000103.png");
            images[4] = Image.createImage("/image/000201.png");
            images[5] = Image.createImage("/image/000202.png");
            images[6] = Image.createImage("/image/000203.png");
            images[7] = Image.createImage("/image/000301.png");
            images[8] = Image.createImage("/image/000302.png");
            images[9] = Image.createImage("/image/000303.png");
            images[12] = Image.createImage("/image/001001.png");
            images[11] = Image.createImage("/image/001002.png");
            images[10] = Image.createImage("/image/001003.png");
            images[15] = Image.createImage("/image/001101.png");
            images[14] = Image.createImage("/image/001102.png");
            images[13] = Image.createImage("/image/001103.png");
            loadProgress = 15;
            this.repaint();
            images[18] = Image.createImage("/image/001201.png");
            images[17] = Image.createImage("/image/001202.png");
            images[16] = Image.createImage("/image/001203.png");
            images[19] = Image.createImage("/image/001301.png");
            images[20] = Image.createImage("/image/001302.png");
            images[21] = Image.createImage("/image/001303.png");
            images[22] = Image.createImage("/image/001304.png");
            images[23] = Image.createImage("/image/001601.png");
            images[24] = Image.createImage("/image/001701.png");
            images[25] = Image.createImage("/image/001801.png");
            images[26] = Image.createImage("/image/001802.png");
            images[27] = Image.createImage("/image/001803.png");
            images[28] = Image.createImage("/image/001804.png");
            images[29] = Image.createImage("/image/001805.png");
            images[30] = Image.createImage("/image/001806.png");
            images[31] = Image.createImage("/image/001901.png");
            loadProgress = 22;
            this.repaint();
            images[32] = Image.createImage("/image/002001.png");
            images[33] = Image.createImage("/image/002002.png");
            images[34] = Image.createImage("/image/002003.png");
            images[35] = Image.createImage("/image/002101.png");
            images[36] = Image.createImage("/image/002102.png");
            images[37] = Image.createImage("/image/002103.png");
            images[38] = Image.createImage("/image/002201.png");
            images[39] = Image.createImage("/image/002202.png");
            images[40] = Image.createImage("/image/002203.png");
            images[41] = Image.createImage("/image/002301.png");
            images[42] = Image.createImage("/image/002302.png");
            images[43] = Image.createImage("/image/002303.png");
            images[44] = Image.createImage("/image/002304.png");
            images[45] = Image.createImage("/image/003001.png");
            images[46] = Image.createImage("/image/003101.png");
            images[47] = Image.createImage("/image/003201.png");
            images[48] = Image.createImage("/image/003301.png");
            loadProgress = 30;
            this.repaint();
            images[49] = Image.createImage("/image/003401.png");
            images[51] = Image.createImage("/image/004101.png");
            images[52] = Image.createImage("/image/004102.png");
            images[54] = Image.createImage("/image/004301.png");
            images[55] = Image.createImage("/image/004302.png");
            loadProgress = 35;
            this.repaint();
            images[57] = Image.createImage("/image/004501.png");
            images[58] = Image.createImage("/image/004502.png");
            images[59] = Image.createImage("/image/004601.png");
            images[60] = Image.createImage("/image/005001.png");
            images[61] = Image.createImage("/image/006001.png");
            images[62] = Image.createImage("/image/006002.png");
            images[63] = Image.createImage("/image/006003.png");
            images[64] = Image.createImage("/image/006004.png");
            images[65] = Image.createImage("/image/007001.png");
            images[66] = Image.createImage("/image/007002.png");
            images[67] = Image.createImage("/image/007003.png");
            images[68] = Image.createImage("/image/007004.png");
            loadProgress = 40;
            this.repaint();
            images[75] = Image.createImage("/image/011001.png");
            images[76] = Image.createImage("/image/011201.png");
            images[77] = Image.createImage("/image/011701.png");
            images[78] = Image.createImage("/image/011801.png");
            images[79] = Image.createImage("/image/011802.png");
            images[80] = Image.createImage("/image/011803.png");
            images[81] = Image.createImage("/image/011804.png");
            images[82] = Image.createImage("/image/012101.png");
            images[83] = Image.createImage("/image/012102.png");
            loadProgress = 45;
            this.repaint();
            images[84] = Image.createImage("/image/022201.png");
            images[85] = Image.createImage("/image/022202.png");
            images[86] = Image.createImage("/image/022203.png");
            images[69] = Image.createImage("/image/feanon.png");
            loadProgress = 50;
            this.repaint();
            images[70] = Image.createImage("/image/girl.png");
            images[72] = Image.createImage("/image/window.png");
            images[87] = Image.createImage("/image/010000.png");
            loadProgress = 55;
            this.repaint();
            images[88] = Image.createImage("/image/010101.png");
            images[89] = Image.createImage("/image/010102.png");
            images[90] = Image.createImage("/image/010201.png");
            images[91] = Image.createImage("/image/010203.png");
            images[92] = Image.createImage("/image/010301.png");
            images[93] = Image.createImage("/image/010303.png");
            images[94] = Image.createImage("/image/010401.png");
            images[95] = Image.createImage("/image/010402.png");
            images[96] = Image.createImage("/image/010501.png");
            images[97] = Image.createImage("/image/010502.png");
            loadProgress = 61;
            this.repaint();
            images[98] = Image.createImage("/image/010601.png");
            images[99] = Image.createImage("/image/010603.png");
            images[100] = Image.createImage("/image/010701.png");
            images[101] = Image.createImage("/image/010702.png");
            images[102] = Image.createImage("/image/011101.png");
            loadProgress = 67;
            this.repaint();
            images[103] = Image.createImage("/image/020000.png");
            loadProgress = 73;
            this.repaint();
            images[104] = Image.createImage("/image/020101.png");
            images[105] = Image.createImage("/image/020201.png");
            images[106] = Image.createImage("/image/020301.png");
            images[107] = Image.createImage("/image/020401.png");
            images[108] = Image.createImage("/image/020501.png");
            images[109] = Image.createImage("/image/020502.png");
            images[110] = Image.createImage("/image/020509.png");
            images[111] = Image.createImage("/image/020510.png");
            images[112] = Image.createImage("/image/020601.png");
            images[113] = Image.createImage("/image/020701.png");
            loadProgress = 79;
            this.repaint();
            images[114] = Image.createImage("/image/020801.png");
            images[115] = Image.createImage("/image/020802.png");
            images[116] = Image.createImage("/image/020901.png");
            images[117] = Image.createImage("/image/020902.png");
            images[118] = Image.createImage("/image/020903.png");
            images[119] = Image.createImage("/image/025001.png");
            images[120] = Image.createImage("/image/030000.png");
            loadProgress = 89;
            this.repaint();
            images[121] = Image.createImage("/image/030101.png");
            images[122] = Image.createImage("/image/030201.png");
            images[123] = Image.createImage("/image/030301.png");
            images[124] = Image.createImage("/image/030401.png");
            images[125] = Image.createImage("/image/030402.png");
            images[126] = Image.createImage("/image/030403.png");
            images[127] = Image.createImage("/image/030501.png");
            images[128] = Image.createImage("/image/030502.png");
            loadProgress = 94;
            this.repaint();
            images[129] = Image.createImage("/image/030601.png");
            images[130] = Image.createImage("/image/030602.png");
            images[131] = Image.createImage("/image/030701.png");
            images[132] = Image.createImage("/image/030901.png");
            images[133] = Image.createImage("/image/030902.png");
            images[134] = Image.createImage("/image/031001.png");
            images[135] = Image.createImage("/image/031002.png");
            images[136] = Image.createImage("/image/031101.png");
            images[137] = Image.createImage("/image/031102.png");
            loadProgress = 100;
            this.repaint();
            System.gc();
            delay(10);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (dataStream != null) dataStream.close();
            } catch (Exception e) {
                // 忽略关闭异常
            }
        }
    }

    /**
     * This restores the state saved by pause. The started guard makes it run once per resume.
     * Cases 3 and 4 reopen the in-game menu with cursor 1 in bonus mode, 0 otherwise.
     */
    protected void showNotify() {
        if (started) {
            return;
        }
        state = prevState;
        switch (state) {
            case 2:
                if (!menuOpen) {
                    menuOpen = true;
                    menuCursor = 1;
                }
                break;
            case 3:
            case 4:
                if (inMenu) {
                    break;
                }
                inMenu = true;
                if (bonusMode) {
                    menuCursor = 1;
                } else {
                    menuCursor = 0;
                }
                break;
            case 6:
            case 8:
                if (previousScreen == 2) {
                }
                break;
        }
        started = true;
    }

    protected void hideNotify() {
        pause();
    }

    /**
     * This restores state the same way as showNotify, then creates the game thread only if none
     * exists, so repeated calls never start a second loop.
     */
    protected void start() {
        if (!started) {
            state = prevState;
            switch (state) {
                case 2:
                    if (!menuOpen) {
                        menuOpen = true;
                        menuCursor = 1;
                    }
                    break;
                case 3:
                case 4:
                    if (inMenu) {
                        break;
                    }
                    inMenu = true;
                    if (bonusMode) {
                        menuCursor = 1;
                    } else {
                        menuCursor = 0;
                    }
                    break;
            }
        }
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        started = true;
    }

    /**
     * This saves the current state for showNotify or start to restore, clears held keys and
     * charge, and parks the loop in state 9. In that state the loop only sleeps and never
     * repaints.
     */
    protected void pause() {
        if (started) {
            started = false;
            key2Held = false;
            key4Held = false;
            chargeHeld = false;
            fireHeld = true;
            bossActive = false;
            key7Held = false;
            chargeCount = 0;
            prevState = state;
            state = 9;
            stopMusic();
        }
    }

    /**
     * Loading order matters. Images come first, then save slot 1, then the first level, all before
     * the loop. Until something sets state 1, the default branch keeps repainting the loading
     * screen (state -2).
     */
    public void run() {
        state = 0;
        loadImages();
        loadGame(1);
        loadState = 1;
        nextLevel();
        while (true) {
            // 状态管理
            switch (state) {
                case 1:
                    // Slot 0 is released before the menu shows. loadImages never fills that slot.
                    state = 2;
                    images[0] = null;
                    this.repaint();
                    delay(50);
                    break;
                // Returning from the ending or a reset rebuilds the level behind the menu, with 2
                // lives and cursor 1.
                case 2:
                    if (resetPending) {
                        resetLevelState();
                        nextLevel();
                        menuCursor = 1;
                        inMenu = false;
                        lifeCount = 2;
                        menuOpen = false;
                        overlayActive = false;
                        resetPending = false;
                    }
                    // Keeps the player at y 300 while on the menu.
                    player.y = 300;
                    if (!optionsOpen) {
                    } else {
                        this.repaint();
                        delay(80);
                        break;
                    }
                case 3:
                    // 根据状态判断
                    if (!inMenu) {
                        if (levelAdvance) {
                            resetLevelState();
                            // The slot base must match the one saveGame uses in the results state.
                            if (saveData[2] == 0) {
                                loadGame(dialogCursor + 1);
                            } else {
                                loadGame(dialogCursor + 4);
                            }
                            level = dialogCursor - 1;
                            nextLevel();
                            player.y = 172;
                            dialogShown = true;
                            levelAdvance = false;
                        }
                        // A retry reloads the story text and restarts the level with the mode 0
                        // dialog overlay.
                        if (levelRetry) {
                            loadStoryText();
                            resetLevelState();
                            nextLevel();
                            inMenu = false;
                            player.y = 172;
                            overlayActive = true;
                            mode = 0;
                            levelRetry = false;
                        }
                        // A fire press starts the effect only if one is pending and the player is
                        // not dying. The pending flag is cleared either way.
                        if (fireHeld) {
                            fireHeld = false;
                            if (fxPending && !player.dying) {
                                fxActive = true;
                                difficultyLevel = 0;
                                animFrame = 0;
                            }
                            fxPending = false;
                        }
                        // The level 1 start dialog fires on frame 0 only. The increment moves the
                        // frame past 0 so it fires once.
                        if (level == 1 && lifeCount == 0 && state != 2) {
                            if (dialogLines != null && !dialogShown) {
                                overlayActive = true;
                                mode = 0;
                            }
                            lifeCount++;
                            dialogShown = false;
                        }
                        // These frames open the mode 1 paged overlay once. The increment steps
                        // past the trigger frame, so the test cannot match on the next tick.
                        if (level == 1 && lifeCount == 1629 || level == 2 && lifeCount == 1630 || level == 3 && lifeCount == 1915) {
                            cellIndex = 0;
                            overlayActive = true;
                            mode = 1;
                            blinkTicks = 0;
                            lifeCount++;
                        }
                        if (overlayActive) {
                            if (mode != 1) {
                                if (mode == 0) {
                                    // 剧情框逻辑摆这里
                                    overlayTicks++;
                                    player.y = 172;
                                    if (overlayTicks > 828 || eventCode == -6 || eventCode == 42) {
                                        overlayActive = false;
                                        dialogLines = null;
                                    }
                                } else if (mode == 2) {
                                    // Ending overlay. After 240 ticks, or on code -6 or 42, it
                                    // resets the level and returns to the menu with 2 lives.
                                    overlayTicks++;
                                    if (overlayTicks > 240 || eventCode == -6 || eventCode == 42) {
                                        overlayActive = false;
                                        menuOpen = false;
                                        state = 2;
                                        dialogLines = null;
                                        resetLevelState();
                                        nextLevel();
                                        menuCursor = 1;
                                        inMenu = false;
                                        lifeCount = 2;
                                    }
                                }
                            } else {
                                blinkTicks++;
                                // A page normally advances every 4 ticks. While eventCode is 16 it
                                // waits 31 ticks instead.
                                if ((eventCode != 16 || blinkTicks > 30) && blinkTicks > 3) {
                                    cellIndex++;
                                    blinkTicks = 0;
                                }
                                // Page counts per level are 6, 4 and 4. Either of the codes -6 or
                                // 42 closes the overlay early.
                                if (level == 1 && cellIndex >= 6 || level == 2 && cellIndex >= 4 || level == 3 && cellIndex >= 4 || eventCode == -6 || eventCode == 42) {
                                    dialogLines = null;
                                    dialogDone = false;
                                    overlayActive = false;
                                }
                            }
                        } else {
                            // Every 48 ticks of scrolling, new stage tiles are drawn. For level 2
                            // at bombCooldown 96 the index is 2 + 15 + 2 * 3 = 23. Zero is
                            // excluded so nothing is drawn before the first interval.
                            if (bombCooldown % 48 == 0 && bombCooldown != 0) {
                                idleTicks = 0;
                                drawStageTiles(level + 15 + bombCooldown / 48 * 3);
                            }
                            // These frames start the boss dialog. A dead player gets the in-game
                            // menu instead.
                            if (level == 1 && lifeCount == 1530 || level == 2 && lifeCount == 1485 || level == 3 && lifeCount == 1776) {
                                if (!player.alive) {
                                    inMenu = true;
                                    menuCursor = 1;
                                } else {
                                    switch (level) {
                                        case 1:
                                            dialogLines = wrapText(this.font, "你就是风妖子？这个世界本来就不属于你们，我会使全部的力量把你赶出这个和平的世界口气到是不小，那就放马过来试试好了。我已经养精蓄锐很久了，还会怕你一个小小的魔法师？ &", 162);
                                            break;
                                        case 2:
                                            dialogLines = wrapText(this.font, "好庞大的机械怪。看来我真的要小心了。就我这华丽的外形，还会比你们这些人类差吗？想我要离开这里，就先打败我吧。&", 162);
                                            break;
                                        case 3:
                                            dialogLines = wrapText(this.font, "前面有个东西长得好恶心，什么鬼东西。……你这小丫头片子,竟然这么无理,让你尝尝我的厉害&", 162);
                                            break;
                                    }
                                    dialogDone = true;
                                    fxPending = false;
                                    animFrame = 0;
                                }
                            }
                            // While the boss dialog runs, input and formations are skipped and the
                            // player is moved to (88, 172). leftHeld, set near the end of the exit
                            // sequence in updateState, moves the player up 10 per tick instead.
                            if (dialogDone) {
                                downHeld = false;
                                chargeCount = 0;
                                movePlayerTo(88, 172);
                            } else if (leftHeld) {
                                downHeld = true;
                                chargeCount = 0;
                                player.y -= 10;
                            } else {
                                handleInput();
                                spawnFormations();
                            }
                            moveShots();
                            animateEnemies();
                            // 通过lifeCount控制刷怪
                            if (!endMode) {
                                // Spawning is driven by the frame counter lifeCount. Each row of
                                // levelSpawnTable is read in order, and every entry equal to the
                                // current frame spawns one wave, so equal entries spawn together
                                // in one tick. An entry below the current frame never matches, so
                                // the row has to ascend or spawning for the level stops at that
                                // entry.
                                while (levelSpawnTable[level - 1][hitCounter] == lifeCount) {
                                    scrollOffset++; // 刷怪个数
                                    spawnWave();
                                    hitCounter++;
                                }
                            }
                            updateEnemies();
                            moveItems();
                            if (fxActive) {
                                checkEnemyHits();
                            }
                            // Bomb and blast share bombTimer. The bomb phase runs 51 ticks, then
                            // the blast starts at the player's current position and lasts 25
                            // ticks. The timer is zeroed between phases so each phase counts from
                            // 0.
                            if (bombActive) {
                                checkBombBlast();
                                bombTimer++;
                                if (bombTimer > 50) {
                                    baseX = player.x;
                                    baseY = player.y;
                                    bombActive = false;
                                    blastFlash = true;
                                    bombTimer = 0;
                                    sceneOffset = -4;
                                }
                            }
                            if (blastFlash) {
                                checkLaserHits();
                                bombTimer++;
                                if (bombTimer > 24) {
                                    blastFlash = false;
                                    bombTimer = 0;
                                }
                            }
                            if (effectActive) {
                                checkProximityHits();
                            }
                            checkShotCollisions();
                            // Cleared every tick so that it stays true only on ticks where
                            // updateState takes the plain scrolling branch.
                            flipped = false;
                            updateState();
                            checkCollisions();
                            updateDeadEnemies();
                            collectItems();
                            lifeCount++;
                            if (downHeld) {
                                animTick++;
                            }
                            sceneOffset++;
                            queueAdvanceTimer++;
                            actionTimer++;
                        }
                        if (bonusMode && eventCode == -7) {
                            menuCursor = 1;
                            inMenu = true;
                        }
                        this.repaint();
                        delay(80);
                    } else {
                        this.repaint();
                        delay(100);
                    }
                    break;
                case 4:
                    // Tallies run once. The frame enters at -1, becomes 0 on the first pass, and
                    // is non-zero from then on.
                    if (lifeCount == 0) {
                        // Integer percentage of collected over waves spawned (scrollOffset). For
                        // example, 30 of 40 gives 75. At level 2 that is bonusA = 75 * 100 * 2 =
                        // 15000, and with 2 lives bonusB = 3 * 200 * 2 = 1200.
                        killRate = collected * 100 / scrollOffset;
                        bonusA = killRate * 100 * level;
                        bonusB = (player.lives + 1) * 200 * level;
                        prevScore = player.score;
                        player.score = prevScore + bonusA + bonusB;
                        frameCount = -1;
                        // The score is capped at seven digits.
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        // Starting at 7, the first comboCount step comes on the next tick.
                        actionTicks = 7;
                        if (level != 3) {
                            nextLevel();
                            // The save slot base depends on saveData[2]: slots from 1 when it is
                            // 0, from 4 otherwise. This has to match the loadGame offsets used
                            // when a level is chosen.
                            if (saveData[2] == 0) {
                                saveGame(level + 1);
                            } else {
                                saveGame(level + 4);
                            }
                        } else {
                            // After the last level, level is stepped past 3, the high score is
                            // inserted and slot 1 is saved. dialogPending routes the exit through
                            // the mode 2 ending overlay.
                            dialogLines = wrapText(this.font, "妖妖梦终于消灭的敌人。那么妖妖梦以后还会有什么精彩的历险吗？敬请期待。。。", 156);
                            level++;
                            dialogPending = true;
                            insertHighScore();
                            saveGame(1);
                        }
                    }
                    if (inMenu) {
                        this.repaint();
                        delay(100);
                    } else {
                        // Results end once comboCount passes 10 and eventCode is -7. Code -6 jumps
                        // comboCount straight to 11. Setting eventCode to 100 keeps the same code
                        // from being handled again on the next tick.
                        if (eventCode == -7 && comboCount > 10) {
                            if (dialogPending) {
                                eventCode = 100;
                                state = 3;
                                overlayActive = true;
                                mode = 2;
                            } else {
                                state = 3;
                                lifeCount = -1;
                            }
                        } else if (eventCode == -6) {
                            comboCount = 11;
                            eventCode = 100;
                        }
                        // comboCount advances every 8 ticks, or after 3 ticks when hitFlag is set.
                        if (hitFlag && actionTicks > 2 || actionTicks > 7) {
                            comboCount++;
                            hitFlag = false;
                            actionTicks = 0;
                        }
                        actionTicks++;
                        lifeCount++;
                        this.repaint();
                        delay(100);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    this.repaint();
                    delay(100);
                    break;
                case 9:
                    delay(150);
                    break;
                default:
                    delay(100);
                    this.repaint();
                    break;
            }
        }
    }

    /**
     * An interrupt is swallowed, so the sleep may end early but the loop keeps running.
     */
    public void delay(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Soft key labels are stored only. Drawing them is left to paint.
     */
    public void setLabels(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Three phases, by priority: the boss loop (barVisible), the second loop (hudVisible), then
     * plain scrolling or the exit sequence in endMode.
     */
    private void updateState() {
        if (barVisible) {
            if (level == 1 && bossActive2) {
                checkEnemyAttacks();
                attackPattern++;
                if (attackPattern > 40) {
                    bossActive2 = false;
                    attackPattern = 0;
                }
            }
            // Boss loop. Once the frame passes endFrames, the frame rewinds to restartFrames and
            // the spawn index to restartIndex. For level 1, frame 935 becomes 671 with hitCounter
            // 61, which replays 264 frames of waves. Each restartIndex has to point at the first
            // spawn entry at or after its restart frame, or the equality test in the run loop
            // never matches again.
            if (lifeCount > endFrames[level - 1]) {
                lifeCount = restartFrames[level - 1];
                hitCounter = restartIndex[level - 1];
            }
        } else if (hudVisible) {
            if (lifeCount > loopEndFrames[level - 1]) {
                lifeCount = loopRestartFrames[level - 1];
                hitCounter = loopRestartIndex[level - 1];
            }
        } else {
            if (!endMode) {
                bombCooldown++;
                idleTicks++;
                flipped = true;
            } else {
                // Exit sequence. After 150 ticks the player starts moving up, and after 175 the
                // results state begins. The frame is set to -1 so the results code sees 0 after
                // its first increment.
                endTicks++;
                if (endTicks > 150) {
                    leftHeld = true;
                }
                if (endTicks > 175) {
                    leftHeld = false;
                    lifeCount = -1;
                    comboCount = 0;
                    state = 4;
                }
            }
        }
    }

}
