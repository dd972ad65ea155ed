/*
 * Runs a scrolling shooter on a 176 by 220 screen. run() loads images and saved data, then loops
 * forever on state, doing one game tick, calling repaint and sleeping 50 to 150 ms. paint() draws
 * whatever screen state selects, and keyPressed and keyReleased turn keys into held-key flags and
 * menu moves. A play tick reads input, fires player shots, runs enemy scripts, spawns waves when
 * levelFrame matches levelSpawnTable, then moves bullets and items and resolves hits. Actors live
 * in fixed Sprite pools that are walked through shared index fields, which helpers read to find
 * their target. Settings, high scores and progress slots persist through loadGame and saveGame.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas holding all play state. Loop counters such as enemyIndex2 are fields, not locals.
 * isImmune, onEnemyKilled and spawnItemDrops read enemies[enemyIndex2] as "the current enemy",
 * so every loop must set that field before calling them.
 * Game screen with fixed pools: 24 enemies, 40 enemy bullets and 5 items. Loops walk these pools
 * through shared index fields, so a helper called inside a loop must not reuse that loop's index.
 * Game view canvas. Each draw pass reads state from the sprite pools below and picks pictures from
 * images by fixed slot number, so reordering images shifts every picture drawn here.
 */
public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * paint times each splash screen with these fields. lastTime is the current clock and
	 * elapsedMillis is its distance from startMillis. Once that passes 1000 ms the splash moves on
	 * and both are zeroed. keyPressed also zeroes them when a key skips a splash early.
	 */
	long lastTime, elapsedMillis, pauseTime;//elapsedMillis: 持续时间
	long startTime;
	long startMillis, pauseMillis;//startMillis: 开始时间
	
	/**
	 * This goes back to true whenever a splash ends, whether by timeout or by key, so the next
	 * splash screen records its own start time on its first paint instead of reusing the old one.
	 */
	boolean firstFrame = true;//标志是否是第一次画Logo画面
	boolean running = true;
	
	/**
	 * The constructor loads both splash images, and each is set to null once its splash ends,
	 * after which System.gc is requested. A failed load is only printed to the console.
	 */
	Image logoImage;//图标
	Image backImage;
	
	// 敌机等级表
	public final int[][] levelSpawnTable = {
		{
		  15,30,45,60,80,100,120,130,170,170,180,210,220,230,250,
		  260,260,280,290,292,294,320,322,324,340,340,340,340,350,
		  352,354,380,382,384,400,400,400,400,410,412,414,440,442,
		  444,470,472,474,500,502,504,530,540,550,560,570,580,585,
		  610,615,620,670,710,712,714,740,742,744,744,790,800,805,
		  806,840,850,855,865,870,885,900,915,950,950,950,950,950,
		  985,985,985,985,985,1030,1032,1034,1060,1062,1064,1090,1092,1094,
		  1120,1122,1124,1130,1130,1130,1130,1130,1170,1170,1170,1170,1170,1170,
		  1210,1210,1210,1210,1210,1290,1293,1293,1296,1296,1299,1299,1350,1353,
		  1353,1356,1356,1359,1359,1410,1413,1413,1416,1416,1419,1419,1600,1630,
		  1632,1634,1670,1672,1674,1680,1680,1680,1680,1680,1730,1730,1730,1730,
		  1730,1760,1763,1763,1766,1766,1769,1769,1810,1812,1814,1840,1842,1844,
		  1860,1863,1863,1866,1866,1869,1869,3000
		},
		{
		  40,65,65,120,140,160,220,220,250,260,
		  280,280,300,300,330,330,330,330,380,384,
		  394,404,414,430,435,440,440,440,445,450,
		  455,460,460,460,480,480,510,515,520,525,
		  530,535,540,540,540,545,550,555,560,565,
		  570,575,580,585,590,595,600,605,670,670,
		  670,670,760,790,800,800,820,820,860,863,
		  863,866,866,940,940,970,970,990,990,1080,
		  1085,1090,1095,1100,1105,1110,1115,1120,1125,1130,
		  1135,1155,1155,1185,1185,1200,1200,1200,1220,1223,
		  1223,1226,1226,1240,1243,1243,1246,1246,1270,1275,
		  1280,1285,1290,1295,1300,1300,1305,1310,1315,1320,
		  1325,1330,1335,1340,1345,1350,1355,1360,1365,1370,
		  1370,1370,1390,1390,1400,1400,1550,1550,1550,1550,
		  1680,1690,1730,1730,1800,1805,1810,1815,1820,1825,
		  1850,1853,1853,1856,1856,3000},
		{
		  40,40,40,40,60,65,65,70,90,90,
		  90,140,145,170,170,175,175,180,180,180,
		  185,185,189,220,230,240,250,290,300,310,
		  330,350,350,350,350,400,400,420,420,440,
		  440,475,475,475,475,475,495,495,495,495,
		  515,515,515,515,515,600,600,620,620,780,
		  810,810,850,850,850,850,880,880,900,900,
		  920,940,960,1000,1003,1003,1006,1006,1140,1143,
		  1143,1146,1146,1150,1159,1170,1188,1200,1225,1240,
		  1242,1259,1266,1278,1280,1280,1285,1285,1290,1290,
		  1350,1350,1370,1370,1390,1390,1400,1400,1400,1410,
		  1410,1420,1420,1420,1430,1430,1450,1450,1450,1480,
		  1480,1480,1530,1530,1530,1550,1550,1570,1570,1590,
		  1590,1600,1600,1600,1630,1630,1650,1650,1776,1776,
		  1801,1801,1818,1818,1890,1930,1930,1960,1960,1960,
		  1990,1990,2000,2005,2005,2010,2010,3000
		}
	};
	/**
	 * This and the following int arrays each hold three entries, one per row of levelSpawnTable.
	 * In each pair the restart value is below its end value.
	 * These three tables and the three loop tables below are indexed by level - 1, so each needs
	 * one entry per level (three). Each triple works together; see updateState.
	 */
	public final int[] endFrames = {
		  934, 980, 1050
	};
	/**
	 * These are the rewind targets for the boss loop in updateState. For level 2, once levelFrame
	 * passes 980 with midBossActive set, the frame returns to 710 and spawnTableIndex to 62. Entry
	 * 62 of row 1 in levelSpawnTable is 760, the first entry at or after 710, so the waves from
	 * 760 on play again.
	 */
	public final int[] restartFrames = {
		  671, 710, 800
	};
	/**
	 * Each value is an index into that level's row of levelSpawnTable. For level 3 the index is
	 * 60, whose entry 810 is the first one not below the restart frame 800. Entry 59 holds 780,
	 * which the rewound frame is already past.
	 */
	public final int[] restartIndex = {
		  61, 62, 60
	};
	/**
	 * Row is level - 1 and column is overlayPage. Row 0 has six cells and the other rows have four,
	 * so overlayPage must stay below the length of its row. A cell value of 2 keeps actors drawn
	 * during the overlay. Values 0 and 1 pick the image in drawSkipHint.
	 */
	protected static final byte[][] levelTable = {
		{1,1,0,0,0,2},
		{1,0,0,2},
		{1,0,0,2}
	};
	/**
	 * Used when finalBossActive is set. Level 1 rewinds from frame 1901 to 1629, with the spawn index
	 * set to 140.
	 */
	public final int[] loopEndFrames = {
		1900, 1870, 2020
	};
	/**
	 * These are the rewind frames for the second loop. For level 2, a frame past 1870 returns to
	 * 1631 with index 140. Entry 140 of row 1 holds 1680, while entry 139 holds 1550, which is
	 * below the rewind frame.
	 */
	public final int[] loopRestartFrames = {
		1629, 1631, 1920
	};
	/**
	 * For level 3 the index is 145, whose entry 1930 is the first one not below the rewind frame
	 * 1920. The entry before it holds 1890. Because run() matches frames to table entries by
	 * equality, these indices must stay in step with the table rows whenever either one is edited.
	 */
	public final int[] loopRestartIndex = {
		140, 140, 145
	};
	
	public String leftText = null;//左侧软键标签文本
	public String rightText = null;//右侧软键标签文本

	/* Gameplay state. */

	public boolean levelAdvance;
	/**
	 * The new-game menu sets this when a difficulty is confirmed. run() then wraps the story text,
	 * resets the player, builds level 1 and opens the story overlay in mode 0, clearing the flag
	 * in the same tick.
	 */
	public boolean levelRetry;
	/**
	 * showMainMenu sets this. The next state-2 tick in run() resets the player and rebuilds level
	 * 1 behind the front menu, with levelFrame at 2 and the menu closed, and then clears the flag.
	 */
	public boolean resetPending;
	/**
	 * A release of the charge key sets this, and so does pause. The next play tick clears it and
	 * starts the charged fx effect only if cellsFilled is set and the player is not dying.
	 * cellsFilled is cleared in either case.
	 */
	public boolean fireHeld;
	/**
	 * The values used here are: -2 and -1 for the two splash screens, 0 while loading starts, 1
	 * for the loading screen, 2 for the front screen with the level running behind its menu, 3 for
	 * play, 4 for the results tally, 6 for help, 7 for about, 8 for ranking and 9 for paused.
	 * paint, keyPressed and run each switch on this value.
	 */
	public int state;//描述当前游戏所处的状态
	/**
	 * This is the screen to return to from help, ranking and about. activateMenuItem stores the
	 * current state here before switching, and the key handlers for states 6 to 8 restore it on -7
	 * or -5.
	 */
	public int previousScreen;
	public String[] optionLabels;
	/**
	 * wrapText fills this, and drawInfoScreen, drawEnding and drawDialogText read it. Each overlay
	 * sets it to null when it closes. Level 1 opens the story overlay at frame 0 only when this is
	 * not null.
	 */
	public String[] dialogLines;//下面绘制的显示，游戏流程中的显示文字
	/**
	 * This is the player aura frame. drawPlayerEffects steps it once per paint and wraps it at 12.
	 * It is set to 0 when a charged fx starts and when the boss dialog begins, so the aura
	 * restarts from its first image.
	 */
	public int animFrame;
	public int scrollSpeed;
	/**
	 * drawBackground adds this to the y of every background strip. It grows by 1 on each scrolling
	 * tick and goes back to 0 each time a new strip is painted, every 48 ticks. At the same moment
	 * layerIndex moves on, so each older strip lands 48 px lower than before.
	 */
	public int bgScrollY;
	// ========== 动作队列系统变量 ==========
	public int[] actionQueue;	// 已拾取道具栏
	/**
	 * This holds the last key code seen during play or results. keyReleased and nextLevel store
	 * 16, which run() treats as no key down. Results store 100 after acting on a code so it is not
	 * acted on twice. Overlays close early on -6 or the star key.
	 */
	public int eventCode;
	public boolean tallyKeyPressed;
	public int tallyTicks;
	/**
	 * This counts play ticks since the last volley. firePlayerShots fires only when it is above 4,
	 * so normal fire gives one volley every 5 ticks. When the bomb ends, the blast sets it to -4,
	 * which stretches that gap to 9 ticks.
	 */
	public int refireTimer;
	public boolean key1Held;
	// 按键状态
	public boolean key2Held;
	/**
	 * This is set while key 3 is held. handleInput then tries the selected queue item on every
	 * tick, and executeQueuedAction returns early until actionTimer passes 4, so uses are at least
	 * 5 ticks apart.
	 */
	public boolean actionHeld;
	public boolean key4Held;
	/**
	 * This is set while the charge key (5 or -5) is held. handleInput counts charge ticks from it,
	 * and firePlayerShots does not fire while it is set, so charging and normal fire do not happen
	 * in the same tick.
	 */
	public boolean chargeHeld;
	public boolean key6Held;
	public boolean key8Held;
	/**
	 * This is the number of occupied entries at the front of actionQueue, from 0 to 5. loadGame
	 * restores it from the save slot and resetGame zeroes it. drawSlotCursor hides the cursor when
	 * it is 0.
	 */
	public int actionQueueSize;
	public boolean flyingOut;
	public int shieldTimer;
	/**
	 * Two effects share this timer in turn. The bomb counts it from 0 to 50, growing its hit
	 * column by 8 px per tick. The blast that follows restarts it at 0 and counts to 24, which
	 * moves the blast's hit line by 8 px per tick. drawStack and drawStackBase read the same
	 * value.
	 */
	public int bombTimer;
	public boolean bombActive;
	public int ringTimer;
	public boolean ringActive;
	/**
	 * This is set when an enemy fires pattern 7, with beamStep at 0. On level 1 with midBossActive
	 * set, updateState then runs checkEnemyAttacks and steps the beam once per tick, and clears
	 * this flag after beamStep passes 40. A kill of kind 5 clears it at once.
	 */
	public boolean beamActive;
	/**
	 * This is 1 to 3 during play. resetGame sets it to 0 so the next nextLevel starts level 1, and
	 * after the level 3 results it becomes 4 while the ending runs. Many tables here are indexed
	 * by level - 1.
	 */
	public int level;//描述了当前的关卡
	/**
	 * This counts scrolling ticks since nextLevel. The start text shows while it is below 25, and
	 * every non-zero multiple of 48 paints a new background strip in run().
	 */
	public int scrollDistance;
	/**
	 * This counts ticks since endMode began. updateState starts the fly-out after 150 and hands
	 * over to the results after 175, so the fly-out lasts 25 ticks.
	 */
	public int endTicks;
	/**
	 * While this is set, run() skips the play tick body and only advances the overlay. paint uses
	 * overlayMode to choose between the framed story screen, the boss dialog drawn over the level,
	 * and the ending.
	 */
	public boolean overlayActive;
	/**
	 * This is set when the per-level boss text is prepared and cleared when the dialog pages
	 * close. While it is set, run() skips input and firing and walks the player toward (88, 172)
	 * at 3 px per tick.
	 */
	public boolean bossDialogActive;
	/**
	 * This is true while the player flies out at the end of a level, and run() adds 1 to animTick
	 * on each such tick. It is cleared while the boss dialog runs and by nextLevel.
	 */
	public boolean exitBoost;
	/**
	 * This counts ticks on the current boss dialog page. It decides when the page turns, and it
	 * blinks the skip hint, which shows while blinkTicks / 4 is even.
	 */
	public int blinkTicks;
	/**
	 * This counts ticks since the story or ending overlay opened. Story text is drawn at 20 -
	 * overlayTicks, so it scrolls up 1 px per tick. The story closes after 828 ticks and the
	 * ending after 240.
	 */
	public int overlayTicks;
	public int menuCursor;//游戏内菜单
	public int stageCursor;
	public int soundCursor;
	/**
	 * This is the pause menu flag for states 3 and 4. While it is set, run() only repaints and
	 * sleeps, and keyPressed sends keys to the menu handlers instead of the game.
	 */
	public boolean inMenu;
	public boolean stageListOpen;
	public boolean soundMenuOpen;
	/**
	 * handleInput counts charge ticks here, from 0 to 17, and each tick fills one progress cell.
	 * It is zeroed on key release, on pause, whenever an effect blocks charging, and during the
	 * boss dialog or the fly-out.
	 */
	public int chargeCount;
	/**
	 * Only nextLevel clears this. The first charge tick after that only sets it and zeroes
	 * chargeCount, so the first held tick of each level adds no cell.
	 */
	public boolean chargeReady;
	/**
	 * This is set once chargeCount has reached 17 and the key is still held. It stays set until
	 * run() handles the release. While it is set, drawProgressCells flashes all 17 cells.
	 */
	public boolean cellsFilled;
	/**
	 * This marks the charged effect. While it is set, checkEnemyHits runs on every tick and
	 * drawFxEffect draws the effect and advances fxTick, ending it after 51 paints.
	 */
	public boolean fxActive;
	public int fxTick;
	public int fxIndex;
	/**
	 * This is the loading percentage for the bar in drawLoadingScreen, from 0 to 100. It is also
	 * the shared loop counter for spawnWave, spawnEnemy, moveShots, initArrays, resetGame and
	 * nextLevel. spawnEnemy relies on spawnWave leaving it on the slot being filled.
	 */
	public int loadProgress; // 加载进度百分比（0-100）
	/**
	 * These are the slots of the current player volley, where shotSlots[k] is the slot of shot k.
	 * firePlayerShots writes as far as index 5, so the array needs at least six entries.
	 */
	public int[] shotSlots;
	public int[] volleySlots;	// 本次发射所占用的子弹槽位
	public int enemyBulletIndex;
	public int spriteIndex;// shared loop index, also read by the per-sprite drawing helpers
	/**
	 * Besides naming the shooting enemy in animateEnemies, runEnemyScript and fireEnemyBullets,
	 * this field is used by checkCollisions to walk the 40 bullets. The two uses follow each other
	 * within a tick, because animateEnemies finishes before checkCollisions starts.
	 */
	public int bulletIndex;	// 当前开火的敌人
	/**
	 * This is the next unread entry in the level's row of levelSpawnTable. It is also the row of
	 * the SpawnTable data that spawnWave and spawnEnemy read for that wave. Boss kills and the
	 * boss loops move it so it lines up with levelFrame again.
	 */
	public int spawnTableIndex;
	public int playerShotIndex;
	public int enemyIndex2;
	public int dropIndex;
	public int slotCursor;
	public int itemSlotIndex;
	public int queueShiftIndex;
	public int playerX;
	/**
	 * This is the index of the selected queue item. executeQueuedAction keeps it below
	 * actionQueueSize, except that it stays at 0 when the queue is empty.
	 */
	public int selectedSlot;
	/**
	 * This is the frame counter that drives spawns, overlays, boss loops and the results tally. A
	 * handover sets it to -1 so that the increment after it gives 0. In state 4, frame 0 computes
	 * the bonuses once.
	 */
	public int levelFrame;
	/**
	 * This counts ticks since the selection last moved. Key 1 moves the selection only while this
	 * is above 4, so one move happens at most every 5 ticks. actionTimer does the same job for
	 * item uses.
	 */
	public int queueAdvanceTimer;
	public int actionTimer;
	public int stackIndex;
	/**
	 * Overlay content: 0 is the scrolling story in a frame, 1 is the boss dialog pages over the
	 * running level, and 2 is the ending text with its fading colour.
	 */
	public int overlayMode;
	/**
	 * This is set when a stage is picked from the list, so level 1 does not open the story overlay
	 * at frame 0 after a stage jump. run() clears it once that frame has passed.
	 */
	public boolean dialogShown;
	/**
	 * pause saves the state here, and showNotify and start copy it back into state.
	 */
	public int prevState;
	public boolean gotPowerUp;
	/**
	 * This is set together with showBonus when a heal item is taken. drawPlayerEffects then shows
	 * images 32 to 34 instead of the 35 to 37 used for a power-up. It clears when that display
	 * ends.
	 */
	public boolean gotHeal;
	/**
	 * Using item code 5 sets this. While it is set, checkCollisions uses a 17 px box that removes
	 * bullets and hurts touching enemies without hurting the player, and checkEnemyAttacks is
	 * skipped. drawPlayerEffects ends it after about 100 paints.
	 */
	public boolean shieldActive;
	/**
	 * drawPlayerEffects sets this when the death sequence ends. It hides the player effects,
	 * changes the soft key labels, and makes -7 or the menu start from entry 1.
	 */
	public boolean gameOver;
	// 玩家/敌人/子弹/特效
	public Sprite player;
	/**
	 * This is the enemy pool, with 24 usable slots out of the 25 created. A slot is free when its
	 * enemy is not active. Dying enemies stay active until updateDeadEnemies resets them.
	 */
	public Sprite[] enemies;
	public Sprite[] playerShots;
	public Sprite[] bullets;
	public Sprite[] itemSprites;
	/**
	 * This is 0 during loading, so drawLoadingScreen shows the progress bar, and run() sets it to
	 * 1 once the images are loaded.
	 */
	public int loadState;///< Loading step
	/**
	 * This is set when a final boss of kind 6, 18 or 27 dies. It stops wave spawning, makes
	 * updateState run the exit sequence instead of scrolling, and shows the level-clear text.
	 */
	public boolean endMode;
	public boolean deathFlag;
	/**
	 * This counts paints while the player is invincible and restarts at 0 on each hit.
	 * isPlayerVisible blinks the player from its remainder mod 8.
	 */
	public int invincibleTimer;
	public boolean invincible;
	/**
	 * This is the number of bullets the current volley placed, used by the stats loops in
	 * fireEnemyBullets. It also says which volleySlots entry aimBullet and setVectorByIndex write
	 * to.
	 */
	public int actorSlot;
	/**
	 * This is the reveal step of the results screen. drawResults shows more lines as it grows to
	 * 11, the right soft key changes once it passes 10, and -6 jumps it straight to 11.
	 */
	public int tallyStep;
	/**
	 * Sign scratch values for steerTowardPlayer and setFacing, each -1 or 1, taken from the x and
	 * y offsets before they are made positive.
	 */
	public int dirX;
	public int dirY;
	/**
	 * This is the beam length in steps, and each step moves the tested point and the drawn tip 6
	 * px lower. drawBossBeam and checkEnemyAttacks both fold values above 18 back into 16 to 18.
	 */
	public int beamStep;
	public int row;
	public int pendingKills;
	/**
	 * run() counts waves here before each spawnWave call, whether or not a slot was free. It
	 * divides killCount to give killRate on the results screen.
	 */
	public int spawnedCount;
	/**
	 * This rises by one for each enemy killed, and by one more for each enemy that a boss death
	 * clears from the field.
	 */
	public int killCount;
	public int killRate;//杀伤率
	/**
	 * These are the results bonuses. killBonus is killRate * 100 * level and hpBonus is (hp + 1) *
	 * 200 * level. Both are added to the score when the tally starts.
	 */
	public int killBonus;
	public int hpBonus;
	/**
	 * This is the score before the bonuses, which the results screen shows as the subtotal.
	 */
	public int prevScore;
	/**
	 * This is set when kind 5, 15 or 26 spawns and cleared when it dies. While it is set,
	 * updateState loops the frame between restartFrames and endFrames instead of scrolling, and
	 * runEnemyScript makes scripted enemies repeat part of their script.
	 */
	public boolean midBossActive;
	/**
	 * This is set when kind 6, 18 or 27 spawns. While it is set, the frame loops between
	 * loopRestartFrames and loopEndFrames. The death that clears it also sets endMode.
	 */
	public boolean finalBossActive;
	/**
	 * This is the slot of the latest boss of kind 5, 6, 15, 18, 26 or 27. The beam check, the boss
	 * bar and drawBossBeam all read enemies[bossIndex].
	 */
	public int bossIndex;
	/**
	 * This stores the player position when the bomb turns into the blast, so the blast stays where
	 * it started even while the player moves.
	 */
	public int blastX;
	public int blastY;
	public boolean blastFlash;
	public boolean menuOpen;//描述了游戏内菜单是否出现
	/**
	 * This is the damage of the current hit, set just before an enemy's hp is lowered. It is 2 for
	 * the fx, the bomb and the blast, 1 for the ring, and the shot's own damage for player shots.
	 */
	public int damage;
	public int blinkFrame;
	/**
	 * This is set after the level 3 results. Leaving the results then opens the ending overlay
	 * instead of going on to a level, and the right soft label changes while it is set.
	 */
	public boolean dialogPending;
	/**
	 * This is the index of the shot being placed in the current volley. 0 is the centre shot and 1
	 * to 4 are the side shots. spawnPlayerShot picks the spawn offset and velocity from it.
	 */
	public int formationStep;
	/**
	 * This is true only on ticks where updateState scrolled. Bursts, dying bullets and low-type
	 * effects read it during drawing and updates to drift down 1 px with the background.
	 */
	public boolean scrolling;
	/**
	 * This is the explosion effect pool, with 30 usable slots out of the 31 created.
	 * spawnEnemyEffect and spawnPlayerEffect fill it, and updateEffects draws and ages the
	 * effects.
	 */
	public Sprite[] particles;
	public int effectCount;
	public boolean newGameMenuOpen;
	public int loadMenuChoice;
	public boolean loadMenuOpen;
	/**
	 * settings[0] and settings[3] are the highest unlocked stage for difficulty 0 and for the
	 * other difficulty. settings[1] is 1 when sound is on, and settings[2] is the chosen
	 * difficulty. saveGame(0) stores the array in record 1.
	 */
	public byte[] settings; // 设置
	public int chargeTimer;

	public short scrollX, scrollY;
	public short playerStepX, playerStepY;
	public short flashColor;
	
	/**
	 * This is the next index into scatterOffsets for pattern 17. All shooters share it, and it is
	 * reset to 0 when kind 26 spawns.
	 */
	public int spawnCycle;

	/**
	 * Horizontal spawn offsets for the scatter pattern, cycled by spawnCycle.
	 */
	public final short[] scatterOffsets ={-27,12,35,-35,19,27,-12,-4,4,-19};
	
	Player bgmPlayer;	// 游戏内的音乐播放器(BGM)
	/**
	 * spawnItemDrops reads the parity of this value to vary drop directions. The results screen
	 * and the sound toggle also assign it.
	 */
	public int frameCount;
	public int flagL;
	InputStream dataStream;
	private String status;
	/**
	 * These are six offscreen strips, 176 by 48 px each. drawStageTiles paints tiles into them
	 * through buffers, and drawBackground stacks them into a column 288 px tall.
	 */
	private Image[] bgLayers;
	private Graphics[] buffers;
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);//小字体
// ==================== 字体 ====================
	protected final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);//普通字体
	protected final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);//大字体
	protected final Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);//大粗字体
	/**
	 * This is the top of the soft key bar: 220 minus the medium font height minus 1. Menus are
	 * drawn upward from it. For example, a 16 px font gives 203.
	 */
	int panelTop;
	/**
	 * This holds 140 pictures by fixed slot. loadImages fills most of them, and slots such as 0
	 * and 74 are never loaded.
	 */
	protected Image[] images;
	private Dragon gameMidlet;
	private Thread gameThread;
	/**
	 * This is true while the canvas is running. pause clears it, and showNotify and start restore
	 * the saved state only when they find it false.
	 */
	public boolean started;
	int dropCount;          
	protected RecordStore recordStore;
	protected int savedType, savedScore, savedItem1;
	protected int savedItem0;
	protected int savedItem2;
	protected int savedItem3, savedItem4, savedItemCount;
	protected int savedSlot;
	protected int savedHp;
	/**
	 * These are five scores in descending order. insertHighScore keeps that order, loadGame(1)
	 * reads them, and saveGame(1) writes them.
	 */
	public int[] highScores;

	/**
	 * The front menu draws entries 1 to 7 of this list, and handleMenuKey keeps menuCursor in 1 to
	 * 7, so entry 0 is not shown there. The pause menu list uses all eight entries.
	 */
	protected static final String[] menuNamesInGame = {
		"\u7ee7\u7eed\u6e38\u620f", 
		"\u5f00\u59cb\u6e38\u620f",
		"\u8bfb\u53d6\u8fdb\u5ea6",
		"\u6e38\u620f\u8bf4\u660e", 
		"\u6e38\u620f\u6392\u884c",
		"\u6e38\u620f\u8bbe\u7f6e",
		"\u6e38\u620f\u5173\u4e8e",
		"\u9000\u51fa\u6e38\u620f"
		};
	// 游戏暂停后的菜单
	protected static final String[] menuNamesPaused = {
		"\u7ee7\u7eed\u6e38\u620f",
		"\u91cd\u65b0\u6e38\u620f",
		"\u8bfb\u53d6\u8fdb\u5ea6",
		"\u6e38\u620f\u8bf4\u660e",
		"\u6e38\u620f\u6392\u884c",
		"\u6e38\u620f\u8bbe\u7f6e",
		"\u6e38\u620f\u5173\u4e8e",
		"\u8fd4\u56de\u83dc\u5355"
		};
	//游戏难度选择
	protected static final String[] difficultyNames = {
		"\u83dc\u9e1f", "\u9aa8\u7070"
	};
// ==================== 关卡名称 ====================
	//关卡选择
	protected static final String[] stageNames = {
		"\u83dc\u5355", "\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173"
	};
	protected static final String[] soundOnLabels = {
		"\u83dc\u5355", "\u58f0\u97f3\u5f00"
		};
	protected static final String[] soundOffLabels = {
		"\u83dc\u5355", "\u58f0\u97f3\u5173"
		};
	/**
	 * This is the first help line shown, from 0 to 7. handleHelpKey keeps it in that range so the
	 * eight lines drawn stay inside the 15-line text.
	 */
	private int helpPage;
	/**
	 * This is the current boss dialog page, counting from 0. It picks the levelTable cell and
	 * scrolls drawDialogText by two lines per page.
	 */
	private int overlayPage;
	/**
	 * This is the strip drawStageTiles painted most recently. drawBackground puts that strip at
	 * the top of the column, with older strips below it.
	 */
	private byte layerIndex;
	private int animStep;
	/**
	 * Two things use this counter. drawBossHealthBar wraps it mod 8 on each draw to blink the boss
	 * bar, and run() bumps it on each fly-out tick.
	 */
	int animTick;
	int barWidth;
	/**
	 * This is the blink counter for the player health bar, wrapped mod 8 on each draw.
	 */
	int hpBlinkTick;
    /**
     * The constructor sets everything up before the game thread starts. It loads the two splash
     * images, creates the music player, resets the flags, makes six 176 by 48 background strips
     * with their Graphics, and fills the sprite pools through initArrays. Only the splash image
     * loads report errors, by printing them.
     */
    public GameCanvas(Dragon parent)
    {
    	setFullScreenMode(true);
	
		try
		{
		    logoImage = Image.createImage("/image/move.png");
		    backImage = Image.createImage("/image/bbox.png");
		    
		}catch(Exception e){
		    System.out.println("initial exception"+"：" + e.toString());
		}

		initSound();

		levelAdvance = false;
		levelRetry = false;
		resetPending = false;
		fireHeld = false;
		state = 0;
		previousScreen = 0;
		optionLabels = null;
		dialogLines = null;
		animFrame = 0;
		tallyKeyPressed = false;
		tallyTicks = 0;
		refireTimer = 0;
		key1Held = false;
		key2Held = false;
		actionHeld = false;
		key4Held = false;
		chargeHeld = false;
		key6Held = false;
		key8Held = false;
		actionQueueSize = 0;
		flyingOut = false;
		bombTimer = 0;
		bombActive = false;
		ringTimer = 0;
		ringActive = false;
		beamActive = false;
		scrollDistance = 0;
		overlayActive = false;
		bossDialogActive = false;
		exitBoost = false;
		blinkTicks = 0;
		overlayTicks = 0;
		menuCursor = 1;
		stageCursor = 1;
		soundCursor = 0;
		stageListOpen = false;
		soundMenuOpen = false;
		chargeCount = 0;
		chargeReady = false;
		cellsFilled = false;
		fxActive = false;
		spawnTableIndex = 0;
		selectedSlot = 0;
		levelFrame = 0;
		overlayMode = 0;
		dialogShown = false;
		prevState = 0;
		gotPowerUp = false;
		gotHeal = false;
		shieldActive = false;
		gameOver = false;
		player = null;
		enemies = null;
		playerShots = null;
		bullets = null;
		itemSprites = null;
		loadState = 0;
		deathFlag = false;
		invincibleTimer = 0;
		invincible = false;
		midBossActive = false;
		finalBossActive = false;
		blastFlash = false;
		menuOpen = false;
		dialogPending = false;
		particles = null;
		newGameMenuOpen = false;
		loadMenuOpen = false;
		// These four bytes follow the layout described at the settings field. On first run
		// loadGame fills this array in place, and later it replaces it with the stored record.
		settings = new byte[4];
		frameCount = 0;
		flagL = 0;
		dataStream = null;
		status = "now ok";
		bgLayers = new Image[6];
		buffers = new Graphics[6];
		panelTop = 220 - font.getHeight() - 1;
		// There are 140 slots. loadImages fills most of them by fixed number, and slots such as 0
		// and 74 are never loaded.
		images = new Image[140];
		gameMidlet = null;
		// started begins as true, so showNotify changes nothing until pause has run once.
		started = true;
		highScores = new int[5];
		overlayPage = 0;
		layerIndex = 0;
		animStep = 0;
		animTick = 0;
		barWidth = 0;
		hpBlinkTick = 0;
		
	    gameMidlet = parent;
		// Six blank strips, each 48 px tall. nextLevel paints their tiles before the first play
		// tick.
		for (int k = 0; k < 6; k++) {
			bgLayers[k] = Image.createImage(176, 48);
			buffers[k] = bgLayers[k].getGraphics();
		}
		initArrays();
    }

	/**
	 * 设置默认音乐
	 *
	 */
    
    public void initSound()
    {
    	// If the resource is missing or the format is unsupported, bgmPlayer stays null.
    	// startMusic and stopMusic call it inside try blocks that catch any Exception.
    	try{
    		bgmPlayer = Manager.createPlayer(
    				getClass().getResourceAsStream("/sound/0.mid"), 
    				"audio/midi");
    	}catch (Exception e){
    	}
    }
    
    /**
     * This acts only when settings[1] is 1. A loop count of -1 repeats the music until it is
     * stopped.
     */
    public void startMusic()
    {
    	if (settings[1] == 1) {
	    	try{
	    		bgmPlayer.setLoopCount(-1);
	    		bgmPlayer.start();
	    	}catch (Exception e){
	    	}
    	}
    }
    
    public void stopMusic(){
    	// This is skipped when settings[1] is not 1. Pause, the in-game menu and exiting all call
    	// it.
    	if (settings[1] == 1) {
	    	try{
	    	    bgmPlayer.stop();
	    	}catch (Exception e){
	    	}    	
    	}
    }
    
    /**
     * 在第一个空闲槽位生成下一个敌人
	 *
     */

	
	public void spawnWave()
	{
		// This scans the 24 enemy slots with the shared loadProgress field, fills only the first
		// inactive one, and returns. spawnEnemy reads the same field to find that slot. If all 24
		// are active nothing spawns, but the caller still advances spawnTableIndex, so that table
		// entry is passed over.
		for(loadProgress = 0;loadProgress < 24;loadProgress++)
		{
			if(enemies[loadProgress].active)
				continue;
			// spawnTableIndex picks the row of the level's spawn table and is not advanced here.
			// For a level other than 1 to 3, kind keeps the value the slot already had.
			switch(level)
			{
			case 1:
				// Column 3 of the table row holds the kind. It is stored on the slot first,
				// because the switch below and the health rule in spawnEnemy read the kind from
				// there.
				enemies[loadProgress].kind = SpawnTableA.table[spawnTableIndex][3];
				break;

			case 2:
				enemies[loadProgress].kind = SpawnTableB.table[spawnTableIndex][3];
				break;

			case 3:
				enemies[loadProgress].kind = SpawnTableC.table[spawnTableIndex][3];
				break;
			}
			// Each kind picks its hit box, drop power, base health, speed and points. A kind not
			// listed here returns without calling spawnEnemy, so the slot stays inactive and
			// unplaced.
			switch(enemies[loadProgress].kind)
			{
			case 0: // '\0'
        		spawnEnemy(6,7,1,3,0,1500);	
				return;
			case 1:
        		spawnEnemy(8,10,1,3,0,1850);	
				return;
			case 2:
			case 7:
        		spawnEnemy(8,9,1,3,0,2200);	
				return;
			case 3:
			case 8: // '\b'
	        	spawnEnemy(12,6,5,3,2,2430);
				return;
			case 4:
	        	spawnEnemy(10,5,6,3,3,2740);
				return;

			case 10: // '\n'
	        	spawnEnemy(5,17,6,3,0,2000);
				return;
			case 11:
	        	spawnEnemy(7,27,2,5,0,2350);
				return;

			case 13: // '\r'
			case 14:
			case 25:
	        	spawnEnemy(11,8,5,3,4,1930);
				return;
			// Kinds 16, 17 and 19 get 10000 health, but isImmune keeps them out of every hit
			// check, so they leave only when their script ends or a boss death clears the field.
			case 16:
	        	spawnEnemy(7,7,2,10000,0,5000);
	        	enemies[loadProgress].boss = true;
				return;
			case 17:
	        	spawnEnemy(6,6,2,10000,0,7000);
	        	enemies[loadProgress].boss = true;
				return;
			case 19:
	        	spawnEnemy(8,8,2,10000,0,20000);
	        	enemies[loadProgress].boss = true;
	        	// For this kind, link picks the drawn frame through drawTypedImage, starting at
	        	// the base image. Pattern 13 shots advance it through 0 to 9.
	        	enemies[loadProgress].link = 0;
				return;
			case 20:
	        	spawnEnemy(5,5,0,4,0,3000);
				return;
			case 21:
	        	spawnEnemy(8,9,2,8,0,3350);
				return;
			case 22:
	        	spawnEnemy(8,9,2,10,0,3700);
				return;
			case 23:
			case 51:
	        	spawnEnemy(10,5,5,4,6,3930);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			case 24:
	        	spawnEnemy(8,8,5,5,6,3240);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			// Kind 28 is flagged boss, but onEnemyKilled skips the field clear for it, so its
			// death works like an ordinary kill apart from the boss health rules.
			case 28:
	        	spawnEnemy(6,6,0,110,0,10000);
	        	enemies[loadProgress].boss = true;
				return;
			case 12: // '\f'
	        	spawnEnemy(12,27,2,7,0,2700);
	        	enemies[loadProgress].shotTimer = 0;
				return;
			// Kind 5 is the boss whose beam checkEnemyAttacks tests on level 1. Its death also
			// sends the spawn schedule to index 80 and frame 875.
			case 5:
	        	spawnEnemy(16,15,2,120,0,24000);
	        	enemies[loadProgress].boss = true;
				midBossActive = true;
				// Kinds that set bossIndex record the slot they took, so other code can find
				// this enemy by index.
				bossIndex = loadProgress;
				if(state == 3 && !gameOver) {}
				return;
			case 15:
	        	spawnEnemy(7,45,2,240,0,29000);
	        	enemies[loadProgress].boss = true;
				bossIndex = loadProgress;
				midBossActive = true;
				if(!gameOver) {}
				return;
			case 18:
	        	spawnEnemy(8,75,2,240,0,60000);
	        	enemies[loadProgress].boss = true;
				bossIndex = loadProgress;
				finalBossActive = true;
				return;
			case 6:
	        	spawnEnemy(15,20,3,180,5,50000);
	        	enemies[loadProgress].boss = true;
	        	finalBossActive = true;
	        	bossIndex = loadProgress;
				return;
			case 26:

	        	// spawnCycle is reset here, so this boss's scatter shots start from the first
	        	// offset in scatterOffsets.
	        	spawnEnemy(23,31,3,300,6,34000);
	        	enemies[loadProgress].boss = true;
				bossIndex = loadProgress;
				spawnCycle = 0;
				midBossActive = true;
				if(!gameOver) {}
				return;
			case 27:
	        	spawnEnemy(30,30,3,720,0,75000);
	        	enemies[loadProgress].boss = true;
				bossIndex = loadProgress;
				finalBossActive = true;
				return;
			default:
				return;
			}
		}

	}
    
	/**
	 * 敌人类型分组
     * @param kind 敌人类型
     */

	public int getSpawnGroup(int kind)
	{
		// Group 0 holds kinds 1 to 4, 7 and 8, and group 1 holds the other small kinds, including
		// the immune 16, 17 and 19. Group 2 is kinds 5 and 6 and group 3 is kinds 15, 18, 26 and
		// 27, all spawned as bosses. spawnEnemy scales health only for groups 0 and 1 from level 3
		// on. Unlisted kinds fall through to 0.
		switch(kind)
		{

		default:
		    return 0;

		case 24:
		case 23:
		case 25:
		case 13: // '\r'
		case 14:
		case 0: // '\0'
		case 21:
		case 22:
		case 20:
		case 16:
		case 17:
		case 19:
		case 28:
		case 10: // '\n'
		case 51:
		case 12: // '\f'
		case 11: 
			return 1;
	
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
		case 8: // '\b'
			return 0;

	
		case 5:
		case 6:
			return 2;
	
		case 15:
		case 18:
		case 26:
		case 27:
			return 3;
		}
	}
    
	/**
     * @param kind 敌人类型
     */

	public boolean isFlying(int kind)
	{
		// The answer chooses the draw pass and whether body contact counts. drawActors draws
		// flying kinds after the others, so they appear on top, and checkCollisions tests body
		// contact only for flying kinds. Unlisted kinds count as not flying.
		switch(kind)
		{
	
		case 23:
		case 24:
		case 25:
		case 26:
		case 51:
			return true;
	
		case 3:
		case 4:
		case 8: // '\b'
		case 6:
		case 13: // '\r'
		case 14:
			return true;
	
		case 0: // '\0'
		case 1:
		case 2:
		case 5:
		case 7:
		case 10: // '\n'
		case 11:
		case 12: // '\f'
	
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 27:
		case 28:
		    return false;
		}
		return false;
	}

	/**
	 * Parameter order is hitW, hitH, power, base health, speed, then points times 100. The
	 * table row and slot come from spawnTableIndex and loadProgress, not from the arguments.
	 */
	public void spawnEnemy(int hitW, int hitH, int power, int baseHp, int speed, int points)
	{
		// The table row gives the x offset in column 0, y in column 1 and the script row in column
		// 4. Adding 88, the centre of the 176 px screen, makes table x values offsets from the
		// middle. For a level outside 1 to 3 the slot is not repositioned.
		switch(level)
		{
		case 1:
				enemies[loadProgress].spawn(SpawnTableA.table[spawnTableIndex][0] + 88, SpawnTableA.table[spawnTableIndex][1]);
				enemies[loadProgress].scriptRow = SpawnTableA.table[spawnTableIndex][4];
			break;
	
		case 2:
				enemies[loadProgress].spawn(SpawnTableB.table[spawnTableIndex][0] + 88, SpawnTableB.table[spawnTableIndex][1]);
				enemies[loadProgress].scriptRow = SpawnTableB.table[spawnTableIndex][4];
			break;
	
		case 3:
				enemies[loadProgress].spawn(SpawnTableC.table[spawnTableIndex][0] + 88, SpawnTableC.table[spawnTableIndex][1]);
				enemies[loadProgress].scriptRow = SpawnTableC.table[spawnTableIndex][4];
			break;
		}
		enemies[loadProgress].spawnRow = spawnTableIndex;
		enemies[loadProgress].hitW = hitW;
		enemies[loadProgress].hitH = hitH;
		enemies[loadProgress].power = power;
		enemies[loadProgress].speed = speed;
		// Points are given in hundredths, so a value of 1500 gives 15 points per kill before any
		// difficulty multiplier.
		enemies[loadProgress].score = points / 100;
		// Difficulty 0 keeps the base health. Any other difficulty multiplies it by 3/2, and from
		// level 3 on, groups 0 and 1 get 3/2, 9/4 or 3 times by player.type. For example, base 8
		// at type 4 on the higher difficulty gives 8 * 9 / 4 = 18.
		if(settings[2] == 0)
		{
			// From level 3 on, enemies whose spawn group is 0 or 1 get more health as player.type
			// rises. The steps are below 3, below 6, and 6 or more.
			if(level >= 3 && getSpawnGroup(enemies[loadProgress].kind) <= 1)
			{
				if(player.type < 3)
					enemies[loadProgress].hp = baseHp;
				else
				if(player.type < 6)
					enemies[loadProgress].hp = (baseHp * 3) / 2;
				else
					enemies[loadProgress].hp = baseHp * 2;
			} else
			{
				enemies[loadProgress].hp = baseHp;
			}
		} else
		if(level >= 3 && getSpawnGroup(enemies[loadProgress].kind) <= 1)
		{
			if(player.type < 3)
				enemies[loadProgress].hp = (baseHp * 3) / 2;
			else
			if(player.type < 6)
				enemies[loadProgress].hp = (baseHp * 9) / 4;
			else
				enemies[loadProgress].hp = baseHp * 3;
		} else
		{
			enemies[loadProgress].hp = (baseHp * 3) / 2;
		}
	}

	public void moveTowardTarget(int targetX, int targetY)
	{
		// This moves 3 px per call along one axis only, settling y before x. Each axis stops
		// within 2 px of the target, so run() reaches (88, 172) only approximately while the boss
		// dialog plays.
		if(player.y >= targetY + 3)
			player.y -= 3;
		else
		if(player.y <= targetY - 3)
			player.y += 3;
		else
		if(player.x >= targetX + 3)
			player.x -= 3;
		else
		if(player.x <= targetX - 3)
			player.x += 3;
	}

	public boolean isPlayerVisible()
	{
		// A dying player whose counter is above 13 is never shown, whatever the invincible state.
		if(player.dying && player.counter > 13)
			return false;
		// While invincible, invincibleTimer % 8 >= 2 shows the player on 6 of every 8 ticks
		// (remainders 2 to 7). A negative invincibleTimer gives a remainder of 0 or less, so the
		// player is never shown.
		if(!invincible)
			return true;
		return invincibleTimer % 8 >= 2;
	}


	public int absDiff(int a, int b)
	{
		// This is the absolute difference of a and b. Every box test in this class compares such
		// distances against summed half-sizes.
		if(a >= b)
			return a - b;
		else
			return b - a;
	}

	public boolean moveHeld;
	public int extraEnemyIndex;
	public int slotIndex;
	/**
	 * This is the folded effect step, shared by checkEnemyHits and checkEnemyAttacks. Each sets it
	 * from its own timer before choosing a band.
	 */
	public int shapeIndex;
	public int tickCount;
	public int loopCount;
	private Graphics[] graphicsBuffers;
	protected int recordId;
	protected int bonusLevel;

	/** 玩家输入：切换/使用队列中的动作、移动、攻击 */
	private void handleInput() {
		// This runs only while the player is active and not dying. Each held direction moves the
		// player 6 px per tick, and a move is refused once the player is already past its limit: y
		// at or below 28 or at or above 180, and x at or below 8 or at or above 168.
		if (player.active && !player.dying) {
			moveHeld = false;

			// ========== 自动换技能 ==========
			if (key1Held && actionQueueSize != 0) {
				// Key 1 moves the selection to the next queue entry, wrapping at actionQueueSize.
				// With one item, (0 + 1) % 1 keeps it on 0. queueAdvanceTimer limits this to one
				// move per 5 ticks.
				if (queueAdvanceTimer > 4 && actionQueue[
						(selectedSlot + 1) % actionQueueSize] != 0) {
					selectedSlot = (selectedSlot + 1) % actionQueueSize;
					queueAdvanceTimer = 0;
				}
			}

			if (actionHeld) {
				executeQueuedAction();
			}
			if (key2Held) {
				moveHeld = true;
				if (player.y > 28) {
					player.y -= 6;
				}
			}
			if (key8Held) {
				moveHeld = true;
				if (player.y < 180) {
					player.y += 6;
				}
			}
			// key6Held moves the player right here.
			if (key6Held) {
				moveHeld = true;
				if (player.x < 168) {
					player.x += 6;
				}
			}
			if (key4Held) {
				moveHeld = true;
				if (player.x > 8) {
					player.x -= 6;
				}
			}
			// ========== 攻击（按住计数）==========
			if (chargeHeld) {
				// Charging is refused, and the count reset, while the fx, bomb, blast or ring
				// runs, so the next charge cannot build during another effect.
				if (fxActive || bombActive || blastFlash || ringActive) {
					chargeCount = 0;
				} else {
					// After nextLevel, the first charge tick only arms chargeReady and zeroes the
					// count. Later ticks add one cell each up to 17, and after that cellsFilled is
					// set and stays set until run() handles the release.
					if (!chargeReady) {
						chargeCount = 0;
						chargeReady = true;
					} else if (chargeCount < 17) {
						chargeCount++;
					} else {
						// 按满17帧后置位
						cellsFilled = true;
					}
				}
			}
		}
	}

	/** 使用队列中当前选中的动作并将其移出队列 */
	private void executeQueuedAction() {
		if (actionQueueSize == 0) return;
		if (actionTimer <= 4) return;

		// Values 3 and 4 are refused while any effect runs, and 5 is refused while shieldActive is
		// set; a refused item stays in the queue. Any other non-zero value is removed without
		// starting anything.
		if (actionQueue[selectedSlot] == 3) {
			if (fxActive || bombActive || blastFlash || ringActive) {
				return;
			}
			bombTimer = 0;
			bombActive = true;
		} else if (actionQueue[selectedSlot] == 4) {
			if (fxActive || bombActive || blastFlash || ringActive) {
				return;
			}
			ringTimer = 0;
			ringActive = true;
		} else if (actionQueue[selectedSlot] == 5) {
			if (shieldActive) return;
			shieldActive = true;
			shieldTimer = 0;
		}

		// 从队列中移除已使用的动作
		if (actionQueueSize == selectedSlot + 1) {
			actionQueue[selectedSlot] = 0;
			actionQueueSize--;
		} else {
			queueShiftIndex = selectedSlot;
			while (queueShiftIndex < actionQueueSize - 1) {
				actionQueue[queueShiftIndex] = actionQueue[queueShiftIndex + 1];
				queueShiftIndex++;
			}
			actionQueue[queueShiftIndex] = 0;
			actionQueueSize--;
		}
		// Pulls the selection back when the last entry was removed, so selectedSlot stays below the
		// size. It stays at 0 when the queue empties.
		if (selectedSlot == actionQueueSize && selectedSlot != 0) {
			selectedSlot--;
		}
		actionTimer = 0;
	}

	/** 按玩家火力等级发射一组子弹（1、3 或 5 发） */
	private void firePlayerShots() {
		// refireTimer works as a refire delay: firing sets it to 0, and nothing fires until it
		// exceeds 4.
		if (bombActive || chargeHeld || fxActive ||
				ringActive || player.dying || refireTimer <= 4) {
			return;
		}
		// The centre shot takes the first free slot of the 25. Side shots then search from the
		// next slot. The method returns once the volley is placed, unless the pool runs out of
		// room for the side shots.
		shotSlots[0] = 0;
		while (shotSlots[0] < 25) {
			if (playerShots[shotSlots[0]].active) {
				shotSlots[0]++;
				continue;
			}
			// State 2 is the front screen, where the level runs behind the menu. No shot is fired
			// there.
			if (state == 2) return;
			formationStep = 0;
			refireTimer = 0;
			// type % 3 picks the shot sprite size and damage (3, 4 or 5), and type / 3 picks the
			// count (1, 3 or 5). For example, type 7 fires five shots with half-size 4 by 5 and
			// damage 4.
			if (player.type % 3 == 0) {
				spawnPlayerShot(2, 3, 3);
			} else if (player.type % 3 == 1) {
				spawnPlayerShot(4, 5, 4);
			} else if (player.type % 3 == 2) {
				spawnPlayerShot(6, 7, 5);
			}
			formationStep = 1;
			// Types 0 to 2 fire only the centre shot.
			if (player.type / 3 == 0) return;
			// Side shots take free slots after the centre shot's slot. shotSlots[k] holds the
			// slot of the k-th shot.
			shotSlots[formationStep] = shotSlots[0] + 1;
			while (shotSlots[formationStep] < 25) {
				if (!playerShots[shotSlots[formationStep]].active) {
					if (player.type % 3 == 0) {
						spawnPlayerShot(2, 2, 3);
					} else if (player.type % 3 == 1) {
						spawnPlayerShot(4, 4, 4);
					} else if (player.type % 3 == 2) {
						spawnPlayerShot(6, 6, 5);
					}
					shotSlots[formationStep + 1] = shotSlots[formationStep] + 1;
					formationStep++;
					// Side shots come in mirrored pairs, steps 1 and 2 and then steps 3 and 4. For
					// three shots formationStep stops at 3, and for five shots at 5.
					if (player.type / 3 == 1 && formationStep == 3) return;
					if (player.type / 3 == 2 && formationStep == 5) return;
				}
				shotSlots[formationStep]++;
			}
			shotSlots[0]++;
		}
	}

	/**
	 * Fills the shot in slot shotSlots[formationStep]. Step 0 flies straight up at 14 per frame,
	 * steps 1 and 2 angle out by ±2, and steps 3 and 4 angle out by ±4.
	 */
	private void spawnPlayerShot(int width, int height, int shotDamage) {
		// drawPlayerShots reads type and index to pick the sprite set and the centre or side
		// image.
		playerShots[shotSlots[formationStep]].type = player.type % 3;
		playerShots[shotSlots[formationStep]].index = formationStep;
		playerShots[shotSlots[formationStep]].hitW = width;
		playerShots[shotSlots[formationStep]].hitH = height;
		playerShots[shotSlots[formationStep]].damage = shotDamage;

		switch (formationStep) {
			case 0:
				playerShots[shotSlots[formationStep]].spawn(player.x, player.y - 13);
				playerShots[shotSlots[formationStep]].dx = 0;
				playerShots[shotSlots[formationStep]].dy = -14;
				break;
			case 1:
				playerShots[shotSlots[formationStep]].spawn(player.x - 1, player.y - 13 + 1);
				playerShots[shotSlots[formationStep]].dx = -2;
				playerShots[shotSlots[formationStep]].dy = -12;
				break;
			case 2:
				playerShots[shotSlots[formationStep]].spawn(player.x + 1, player.y - 13 + 1);
				playerShots[shotSlots[formationStep]].dx = 2;
				playerShots[shotSlots[formationStep]].dy = -12;
				break;
			case 3:
				playerShots[shotSlots[formationStep]].spawn(player.x - 2, player.y - 13 + 2);
				playerShots[shotSlots[formationStep]].dx = -4;
				playerShots[shotSlots[formationStep]].dy = -10;
				break;
			case 4:
				playerShots[shotSlots[formationStep]].spawn(player.x + 2, player.y - 13 + 2);
				playerShots[shotSlots[formationStep]].dx = 4;
				playerShots[shotSlots[formationStep]].dy = -10;
				break;
		}
	}

	private void moveShots() {
		// A shot outside the area 2..178 by 2..228 is culled before it moves. A shot that has just
		// moved off screen is therefore drawn once more before its slot frees.
		loadProgress = 0;
		while (loadProgress < 25) {
			if (playerShots[loadProgress].active) {
				if (playerShots[loadProgress].y < 2
						|| playerShots[loadProgress].x < 2
						|| playerShots[loadProgress].x > 178
						|| playerShots[loadProgress].y > 228) {
					playerShots[loadProgress].active = false;
				} else {
					playerShots[loadProgress].x += playerShots[loadProgress].dx;
					playerShots[loadProgress].y += playerShots[loadProgress].dy;
				}
			}
			loadProgress++;
		}
	}

	private void animateEnemies() {
		// bulletIndex is the enemy index here, because runEnemyScript and fireEnemyBullets read
		// enemies[bulletIndex]. Dying enemies are not scripted, so they stop where they died. The
		// frame counter wraps at 16.
		bulletIndex = 0;
		while (bulletIndex < 24) {
			if (enemies[bulletIndex].active && !enemies[bulletIndex].dying) {
				enemies[bulletIndex].frame = (enemies[bulletIndex].frame + 1) % 16;
				runEnemyScript();
			}
			bulletIndex++;
		}
	}

	/** 玩家攻击范围（随 fxTick 变大）对敌人和敌方子弹的判定 */
	private void checkEnemyHits() {
		// This runs on every tick while the charged fx effect is active. The hit area is a column
		// of boxes centred on player.x. Bands sit 6, 30, 60 and 84 px above the player's y - 15
		// line, with half-widths 13, 19, 25 and 30 plus the enemy's hitW, and fxTick decides how
		// far up the bands reach.
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {

				// Levels above 15 fold back onto the widest range. For example, 18 becomes 15, 17
				// becomes 13 and 16 becomes 14.
				shapeIndex = fxTick;
				if (shapeIndex > 15 && shapeIndex % 3 == 0) shapeIndex = 15;
				if (shapeIndex > 15 && shapeIndex % 2 == 1) shapeIndex = 13;
				if (shapeIndex > 15 && shapeIndex % 2 == 0) shapeIndex = 14;

				damage = 2;

				switch (shapeIndex) {
					case 13: case 14: case 15:
						// A miss here falls through to the next nearer band, so bands are tried
						// from the farthest one reached down to the nearest. A hit breaks out, so
						// an enemy loses at most 2 hp per tick. For example, fxTick 10 tries the
						// 60 px band, then 30, then 6.
						if (absDiff(player.x, enemies[enemyIndex2].x) <=
								30 + enemies[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 84, enemies[enemyIndex2].y) <=
										9 + enemies[enemyIndex2].hitH) {
							enemies[enemyIndex2].hp -= damage;
							onEnemyKilled();
							break;
						}
					case 8: case 9: case 10: case 11: case 12:
						if (absDiff(player.x, enemies[enemyIndex2].x) <=
								25 + enemies[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 60, enemies[enemyIndex2].y) <=
										8 + enemies[enemyIndex2].hitH) {
							enemies[enemyIndex2].hp -= damage;
							onEnemyKilled();
							break;
						}
					case 3: case 4: case 5: case 6: case 7:
						if (absDiff(player.x, enemies[enemyIndex2].x) <=
								19 + enemies[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 30, enemies[enemyIndex2].y) <=
										7 + enemies[enemyIndex2].hitH) {
							enemies[enemyIndex2].hp -= damage;
							onEnemyKilled();
							break;
						}
					case 0: case 1: case 2:
						if (absDiff(player.x, enemies[enemyIndex2].x) <=
								13 + enemies[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 6, enemies[enemyIndex2].y) <=
										5 + enemies[enemyIndex2].hitH) {
							enemies[enemyIndex2].hp -= damage;
							onEnemyKilled();
						}
						break;
				}
			}
			enemyIndex2++;
		}

		enemyIndex2 = 0;
		// Enemy bullets are tested against the same bands but take no damage. Types 4, 5, 7 and 10
		// are set dying so drawEnemyBullets can play their burst before freeing them. Any other
		// type is freed at once.
		while (enemyIndex2 < 40) {
			if (bullets[enemyIndex2].active && player.active) {
				// type=6 的子弹不参与碰撞
				if (bullets[enemyIndex2].type == 6) {
					enemyIndex2++;
					continue;
				}

				shapeIndex = fxTick;
				if (shapeIndex > 15 && shapeIndex % 3 == 0) shapeIndex = 15;
				if (shapeIndex > 15 && shapeIndex % 2 == 1) shapeIndex = 13;
				if (shapeIndex > 15 && shapeIndex % 2 == 0) shapeIndex = 14;

				switch (shapeIndex) {
					case 13: case 14: case 15:
						if (absDiff(player.x, bullets[enemyIndex2].x) <=
								30 + bullets[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 84, bullets[enemyIndex2].y) <=
										9 + bullets[enemyIndex2].hitH) {
							if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
									|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
								bullets[enemyIndex2].dying = true;
							} else {
								bullets[enemyIndex2].active = false;
							}
							break;  // 必须break，否则落入case 8继续检测
						}
					case 8: case 9: case 10: case 11: case 12:
						if (absDiff(player.x, bullets[enemyIndex2].x) <=
								25 + bullets[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 60, bullets[enemyIndex2].y) <=
										8 + bullets[enemyIndex2].hitH) {
							if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
									|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
								bullets[enemyIndex2].dying = true;
							} else {
								bullets[enemyIndex2].active = false;
							}
							break;  // 必须break
						}
					case 3: case 4: case 5: case 6: case 7:
						if (absDiff(player.x, bullets[enemyIndex2].x) <=
								19 + bullets[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 30, bullets[enemyIndex2].y) <=
										7 + bullets[enemyIndex2].hitH) {
							if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
									|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
								bullets[enemyIndex2].dying = true;
							} else {
								bullets[enemyIndex2].active = false;
							}
							break;  // 必须break
						}
					case 0: case 1: case 2:
						if (absDiff(player.x, bullets[enemyIndex2].x) <=
								13 + bullets[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 6, bullets[enemyIndex2].y) <=
										5 + bullets[enemyIndex2].hitH) {
							if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
									|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
								bullets[enemyIndex2].dying = true;
							} else {
								bullets[enemyIndex2].active = false;
							}
						}
						break;
				}
			}
			enemyIndex2++;
		}
	}

	/** 敌人攻击：判定 bossIndex 号敌人的攻击范围是否碰到玩家 */
	private void checkEnemyAttacks() {
		// This tests the beam of enemies[bossIndex] against the player. The tested point is 15 + 6
		// * shapeIndex px below the boss, following the beam tip, and the box half-sizes grow from
		// 6 to 12 px as the beam lengthens. A hit costs 4 hp, and the invincibility set by
		// onPlayerHit then skips this check until it ends.
		if (shieldActive || invincible) return;

		// Patterns above 18 fold back: multiples of 3 become 18, odd values 16 and even values 17.
		shapeIndex = beamStep;
		if (shapeIndex > 18 && shapeIndex % 3 == 0) shapeIndex = 18;
		if (shapeIndex > 18 && shapeIndex % 2 == 1) shapeIndex = 16;
		if (shapeIndex > 18 && shapeIndex % 2 == 0) shapeIndex = 17;

		switch (shapeIndex) {
			case 14: case 15: case 16: case 17: case 18:
				// For example, beamStep 10 tests a point 75 px below the boss with half-sizes hitW
				// + 10 and hitH + 11. On a miss it falls through to the smaller box at the same
				// point.
				if (absDiff(player.x, enemies[bossIndex].x) <=
						player.hitW + 12 &&
						absDiff(player.y, enemies[bossIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 12) {
					player.hp -= 4;
					onPlayerHit();
					break;
				}
			case 9: case 10: case 11: case 12: case 13:
				if (absDiff(player.x, enemies[bossIndex].x) <=
						player.hitW + 10 &&
						absDiff(player.y, enemies[bossIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 11) {
					player.hp -= 4;
					onPlayerHit();
					break;
				}
			case 4: case 5: case 6: case 7: case 8:
				if (absDiff(player.x, enemies[bossIndex].x) <=
						player.hitW + 8 &&
						absDiff(player.y, enemies[bossIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 8) {
					player.hp -= 4;
					onPlayerHit();
					break;
				}
			case 0: case 1: case 2: case 3:
				if (absDiff(player.x, enemies[bossIndex].x) <=
						player.hitW + 6 &&
						absDiff(player.y, enemies[bossIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 6) {
					player.hp -= 4;
					onPlayerHit();
				}
				break;
		}
	}

	/** 炸弹：以玩家为起点、随 bombTimer 扩大的范围判定 */
	private void checkBombBlast() {
		// This runs on each tick of the bomb. The box is 14 + hitW wide around player.x and runs
		// from the player's y - 8 line up to 8 * bombTimer px above it, plus the target's hitH.
		// That is the same column drawStack draws. For example, bombTimer 10 covers about 80 px
		// upward.
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				if (absDiff(player.x, enemies[enemyIndex2].x) <=
						14 + enemies[enemyIndex2].hitW &&
						absDiff(player.y - 8 - bombTimer * 4, enemies[enemyIndex2].y) <=
								bombTimer * 4 + enemies[enemyIndex2].hitH) {
					// Every overlapping enemy loses 2 hp on every tick it stays inside the column,
					// so slow or large enemies take more.
					damage = 2;
					enemies[enemyIndex2].hp -= damage;
					onEnemyKilled();
				}
			}
			enemyIndex2++;
		}

		enemyIndex2 = 0;
		while (enemyIndex2 < 40) {
			if (bullets[enemyIndex2].active && player.active) {
				if (absDiff(player.x, bullets[enemyIndex2].x) <=
						14 + bullets[enemyIndex2].hitW &&
						absDiff(player.y - 8 - bombTimer * 4, bullets[enemyIndex2].y) <=
								bombTimer * 4 + bullets[enemyIndex2].hitH) {
					if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
							|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
						bullets[enemyIndex2].dying = true;
					} else {
						bullets[enemyIndex2].active = false;
					}
				}
			}
			enemyIndex2++;
		}
	}

	/** 竖直光束：横向距 blastX 足够近且位于 blastY 上方的目标受击 */
	private void checkLaserHits() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				// Uses the stored blastX and blastY, not the player's current position. A target
				// counts when its y is above blastY + hitH - 8*bombTimer; bombTimer 3 lowers that
				// line by 24.
				if (absDiff(blastX, enemies[enemyIndex2].x) <=
						14 + enemies[enemyIndex2].hitW &&
						enemies[enemyIndex2].y <
								blastY + enemies[enemyIndex2].hitH - 8 * bombTimer) {
					damage = 2;
					enemies[enemyIndex2].hp -= damage;
					onEnemyKilled();
				}
			}
			enemyIndex2++;
		}

		enemyIndex2 = 0;
		while (enemyIndex2 < 40) {
			if (bullets[enemyIndex2].active && player.active) {
				if (absDiff(blastX, bullets[enemyIndex2].x) <=
						14 + bullets[enemyIndex2].hitW &&
						bullets[enemyIndex2].y <
								blastY + bullets[enemyIndex2].hitH - 8 * bombTimer) {
					if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
							|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
						bullets[enemyIndex2].dying = true;
					} else {
						bullets[enemyIndex2].active = false;
					}
				}
			}
			enemyIndex2++;
		}
	}

	/**
	 * This runs on each tick of the ring effect. A target is hit when it is close to the player's
	 * column, to the player's row, or to either diagonal, where |dx| and |dy| nearly match. That
	 * matches the ring's eight arms, and distance along the lines does not matter. Enemies lose 1
	 * hp per tick while lined up.
	 */
	private void checkProximityHits() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				if (absDiff(player.x, enemies[enemyIndex2].x) <
						7 + enemies[enemyIndex2].hitW ||
						absDiff(player.y, enemies[enemyIndex2].y) <
								7 + enemies[enemyIndex2].hitH ||
						absDiff(absDiff(player.x, enemies[enemyIndex2].x),
								absDiff(player.y, enemies[enemyIndex2].y)) <
								5 + (enemies[enemyIndex2].hitW + enemies[enemyIndex2].hitH) / 2) {
					damage = 1;
					enemies[enemyIndex2].hp -= damage;
					onEnemyKilled();
				}
			}
			enemyIndex2++;
		}

		enemyIndex2 = 0;
		while (enemyIndex2 < 40) {
			if (bullets[enemyIndex2].active && player.active) {
				if (absDiff(player.x, bullets[enemyIndex2].x) <
						7 + bullets[enemyIndex2].hitW ||
						absDiff(player.y, bullets[enemyIndex2].y) <
								7 + bullets[enemyIndex2].hitH ||
						absDiff(absDiff(player.x, bullets[enemyIndex2].x),
								absDiff(player.y, bullets[enemyIndex2].y)) <
								5 + (bullets[enemyIndex2].hitW + bullets[enemyIndex2].hitH) / 2) {
					if (bullets[enemyIndex2].type == 4 || bullets[enemyIndex2].type == 5
							|| bullets[enemyIndex2].type == 7 || bullets[enemyIndex2].type == 10) {
						bullets[enemyIndex2].dying = true;
					} else {
						bullets[enemyIndex2].active = false;
					}
				}
			}
			enemyIndex2++;
		}
	}

	/**
	 * drawActors counts explosion frames by adding 1 to counter on each paint of a dying enemy.
	 * This reset therefore depends on the enemy being drawn, and with one paint per tick the slot
	 * frees about 13 ticks after death.
	 */
	private void updateDeadEnemies() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active && enemies[enemyIndex2].dying) {
				// counter is not advanced here; this only resets enemies already dying for more than
				// 12 ticks.
				if (enemies[enemyIndex2].counter > 12) {
					enemies[enemyIndex2].reset();
				}
			}
			enemyIndex2++;
		}
	}

	/** 玩家子弹与敌人的碰撞，未击杀时记录受击反馈 */
	private void checkShotCollisions() {
		// Each active shot is tested against enemies in slot order. The first overlap consumes the
		// shot and deals its damage, and the break stops the same shot from hitting a second enemy
		// in that tick. The boxes add the shot's and the enemy's half-sizes.
		playerShotIndex = 0;
		while (playerShotIndex < 25) {
			if (playerShots[playerShotIndex].active) {
				enemyIndex2 = 0;
				while (enemyIndex2 < 24) {
					if (enemies[enemyIndex2].active
							&& !enemies[enemyIndex2].dying
							&& player.active
							&& !isImmune() &&
							absDiff(playerShots[playerShotIndex].x, enemies[enemyIndex2].x) <=
									playerShots[playerShotIndex].hitW + enemies[enemyIndex2].hitW &&
							absDiff(playerShots[playerShotIndex].y, enemies[enemyIndex2].y) <=
									playerShots[playerShotIndex].hitH + enemies[enemyIndex2].hitH) {

						playerShots[playerShotIndex].active = false;
						damage = playerShots[playerShotIndex].damage;
						enemies[enemyIndex2].hp -= damage;
						onEnemyKilled();

						// onEnemyKilled may already have set dying, and only a survivor shows the
						// hit flash. The flash offset is the shot's position relative to the
						// enemy, with the vertical part halved except for kinds 15 and 18, whose
						// images are drawn well above their position.
						if (!enemies[enemyIndex2].dying) {
							enemies[enemyIndex2].showFx = true;
							enemies[enemyIndex2].fxTimer = 1;
							enemies[enemyIndex2].fxFrame = 0;
							enemies[enemyIndex2].fxOffsetX =
									playerShots[playerShotIndex].x - enemies[enemyIndex2].x;
							enemies[enemyIndex2].fxOffsetY =
									(playerShots[playerShotIndex].y - enemies[enemyIndex2].y) / 2;

							if (enemies[enemyIndex2].kind == 15 || enemies[enemyIndex2].kind == 18) {
								enemies[enemyIndex2].fxOffsetY =
										playerShots[playerShotIndex].y - enemies[enemyIndex2].y;
							}
						}
						break;
					}
					enemyIndex2++;
				}
			}
			playerShotIndex++;
		}
	}

	/** 当前敌人是否属于不受攻击的种类 */
	private boolean isImmune() {
		return enemies[enemyIndex2].kind == 16 ||
				enemies[enemyIndex2].kind == 17 ||
				enemies[enemyIndex2].kind == 19;
	}

	/** 当前敌人血量耗尽时：计分、BOSS 清场、掉落 */
	private void onEnemyKilled() {
		// Every caller lowers hp first and then calls this with enemyIndex2 on that enemy. It does
		// nothing while the player is dying, so kills during the death sequence give no score, and
		// nothing happens until hp is 0 or below.
		if (player.dying) return;

		if (enemies[enemyIndex2].hp <= 0) {
			killCount++;
			if (player.active) {
				if (settings[2] == 0) {
					player.score += enemies[enemyIndex2].score;
				} else {
					// The higher difficulty pays 5/2 points per kill, truncated, so a 15-point
					// enemy gives 37. Points are added only while the player is active.
					player.score += enemies[enemyIndex2].score * 5 / 2;
				}
			}
			enemies[enemyIndex2].dying = true;

			// Killing any boss except kind 28 clears the field. Every other live enemy, including
			// the immune kinds 16, 17 and 19, starts dying and counts as a kill with no score or
			// drop, and every enemy bullet disappears.
			if (enemies[enemyIndex2].boss && enemies[enemyIndex2].kind != 28) {
				// BOSS死亡，杀光所有敌人和子弹
				int i;
				for (i = 0; i < 24; i++ ) {
					if (enemies[i].active && !enemies[i].dying) {
						killCount++;
						enemies[i].dying = true;
					}
				}
				for (i = 0; i < 40; i++ ) {
					if (bullets[i].active) {
						bullets[i].active = false;
					}
				}

				// Each boss kind moves the spawn schedule past its own fight. The index and frame
				// pairs match the rows of levelSpawnTable. Row 0 entry 80 is 950, the first after
				// 875. Row 1 entry 79 is 1080, after 1001. Row 2 entry 78 is 1140, after 1100.
				if (enemies[enemyIndex2].kind == 5) {
					midBossActive = false;
					beamActive = false;
					spawnTableIndex = 80;
					levelFrame = 875;
				} else if (enemies[enemyIndex2].kind == 15) {
					midBossActive = false;
					spawnTableIndex = 79;
					levelFrame = 1001;
				} else if (enemies[enemyIndex2].kind == 6 ||
						enemies[enemyIndex2].kind == 18 ||
						enemies[enemyIndex2].kind == 27) {
					finalBossActive = false;
					endMode = true;
				} else if (enemies[enemyIndex2].kind == 26) {
					midBossActive = false;
					spawnTableIndex = 78;
					levelFrame = 1100;
				}
			}

			// power also serves as the drop code, and 0 means the enemy drops nothing.
			if (enemies[enemyIndex2].power > 0) {
				spawnItemDrops();
			}

			if (enemies[enemyIndex2].kind == 1) {
				// The bullet is cleared only if its own link points back to this enemy. A
				// slot reused by another owner is left alone.
				if (bullets[enemies[enemyIndex2].link].link == enemyIndex2) {
					bullets[enemies[enemyIndex2].link].active = false;
				}
			}
		}
	}

	private void spawnItemDrops() {
		// Drops depend on the dead enemy's power. Below 6 there is one item carrying that same
		// power. From 6 to 11 there are two items, and from 12 up there are three, each with fixed
		// powers. Items take free slots of the 5-item pool in order, so a full pool gives fewer
		// items or none.
		if (enemies[enemyIndex2].power < 6) {
			// 生成1个
			dropIndex = 0;
			while (dropIndex < 5) {
				if (!itemSprites[dropIndex].active) {
					itemSprites[dropIndex].spawn(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					itemSprites[dropIndex].power = enemies[enemyIndex2].power;
					// The direction comes from frameCount. An odd value goes left and an even one
					// right, and a multiple of 3 goes up. An item spawned near the top is turned
					// downward just below.
					itemSprites[dropIndex].dx = (frameCount % 2 != 0) ? -3 : 3;
					itemSprites[dropIndex].dy = (frameCount % 3 == 0) ? -2 : 2;

					if (itemSprites[dropIndex].y < 5) {
						itemSprites[dropIndex].dy = 2;
					}

					// hitW is 12 for powers 1 and 2 and 14 for the queue items 3 to 5.
					// drawItemDrops also uses hitW to centre the image.
					if (itemSprites[dropIndex].power <= 2) {
						itemSprites[dropIndex].hitW = 12;
					} else {
						itemSprites[dropIndex].hitW = 14;
					}
					break;
				}
				dropIndex++;
			}
		} else if (enemies[enemyIndex2].power < 12) {
			// 生成2个，左右分开
			dropCount = 0;
			dropIndex = 0;
			while (dropIndex < 5) {
				if (!itemSprites[dropIndex].active) {
					itemSprites[dropIndex].spawn(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					// The first item goes right and the second left, both moving down. For
					// example, power 7 drops a 1 to the right and a 3 to the left.
					itemSprites[dropIndex].dx = (dropCount != 0) ? -3 : 3;
					itemSprites[dropIndex].dy = 2;

					if (dropCount == 0) {
						switch (enemies[enemyIndex2].power) {
							case 6: itemSprites[dropIndex].power = 2; break;
							case 7: itemSprites[dropIndex].power = 1; break;
							case 8: itemSprites[dropIndex].power = 1; break;
							case 9: itemSprites[dropIndex].power = 1; break;
							case 10: itemSprites[dropIndex].power = 2; break;
							case 11: itemSprites[dropIndex].power = 5; break;
						}
					} else {
						switch (enemies[enemyIndex2].power) {
							case 6: itemSprites[dropIndex].power = 1; break;
							case 7: itemSprites[dropIndex].power = 3; break;
							case 8: itemSprites[dropIndex].power = 4; break;
							case 9: itemSprites[dropIndex].power = 5; break;
							case 10: itemSprites[dropIndex].power = 4; break;
							case 11: itemSprites[dropIndex].power = 3; break;
						}
					}

					if (itemSprites[dropIndex].power <= 2) {
						itemSprites[dropIndex].hitW = 12;
					} else {
						itemSprites[dropIndex].hitW = 14;
					}

					if (++dropCount == 2) break;
				}
				dropIndex++;
			}
		} else {
			// 生成3个，分向不同方向
			dropCount = 0;
			dropIndex = 0;
			while (dropIndex < 5) {
				if (!itemSprites[dropIndex].active) {
					itemSprites[dropIndex].spawn(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					// The first item goes left and down, the second right and up, and the third
					// right and down. For example, power 13 drops a 1, then a 2, then a 3.
					itemSprites[dropIndex].dx = (dropCount != 0) ? 3 : -3;
					itemSprites[dropIndex].dy = (dropCount != 1) ? 2 : -2;

					if (dropCount == 0) {
						switch (enemies[enemyIndex2].power) {
							case 12: itemSprites[dropIndex].power = 4; break;
							case 13: itemSprites[dropIndex].power = 1; break;
							case 14: itemSprites[dropIndex].power = 4; break;
						}
					} else if (dropCount == 1) {
						switch (enemies[enemyIndex2].power) {
							case 12: itemSprites[dropIndex].power = 5; break;
							case 13: itemSprites[dropIndex].power = 2; break;
							case 14: itemSprites[dropIndex].power = 1; break;
						}
					} else {
						switch (enemies[enemyIndex2].power) {
							case 12: itemSprites[dropIndex].power = 2; break;
							case 13: itemSprites[dropIndex].power = 3; break;
							case 14: itemSprites[dropIndex].power = 2; break;
						}
					}

					if (itemSprites[dropIndex].power <= 2) {
						itemSprites[dropIndex].hitW = 12;
					} else {
						itemSprites[dropIndex].hitW = 14;
					}

					if (++dropCount == 3) break;
				}
				dropIndex++;
			}
		}
	}

    public int itemIndex;
    public int spawnIndex;
    public int signX;
    public int signY;
    public int lastDamage;
    private Graphics[] graphicsLayers;
    int auxCounter;
    protected int stateValue;
    protected int modeValue;
    protected int timerValue;
    protected int phaseValue;
    private int pendingState;

    // ===== 道具移动 =====
    private void updateItems() {
        // Items bounce off the edges, and bounceItem counts each bounce in counter. The seventh
        // bounce frees the item. Returning at that point ends the pass, so items in later slots do
        // not move on that tick.
        itemIndex = 0;
        while (itemIndex < 5) {
            if (itemSprites[itemIndex].active) {
                bounceItem();
                if (itemSprites[itemIndex].counter >= 7) {
                    itemSprites[itemIndex].active = false;
                    return;
                }
                itemSprites[itemIndex].x += itemSprites[itemIndex].dx;
                itemSprites[itemIndex].y += itemSprites[itemIndex].dy;
            }
            itemIndex++;
        }
    }

    // ===== 道具碰到屏幕边缘反弹 =====
    private void bounceItem() {
        // Edges are tested before the item moves, so it can pass an edge by one step before
        // turning back. The box is the full 176 by 220 screen.
        if (itemSprites[itemIndex].x <= 0) {
            itemSprites[itemIndex].dx = 0 - itemSprites[itemIndex].dx;
            itemSprites[itemIndex].counter++;
        }
        if (itemSprites[itemIndex].x >= 176) {
            itemSprites[itemIndex].dx = 0 - itemSprites[itemIndex].dx;
            itemSprites[itemIndex].counter++;
        }
        // At the top edge, an item with fewer than two bounces is only sent downward, without
        // counting a bounce. After that, the top edge reflects it like the other edges do.
        if (itemSprites[itemIndex].y <= 0) {
            if (itemSprites[itemIndex].counter < 2) {
                itemSprites[itemIndex].dy = 2;
            } else {
                itemSprites[itemIndex].dy = 0 - itemSprites[itemIndex].dy;
                itemSprites[itemIndex].counter++;
            }
        }
        if (itemSprites[itemIndex].y >= 220) {
            itemSprites[itemIndex].dy = 0 - itemSprites[itemIndex].dy;
            itemSprites[itemIndex].counter++;
        }
    }

    // ===== 碰撞检测: 敌弹与玩家、敌人与玩家 =====
    private void checkCollisions() {
        // Enemy bullets are checked first. With the shield up, a bullet within its own size plus
        // 17 px is removed or set bursting and the player is not hurt. Without the shield, contact
        // within the summed half-sizes removes the bullet and, unless the player is invincible,
        // costs its damage.
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active) {
                if (shieldActive) {
                    if (absDiff(bullets[bulletIndex].x, player.x) <= bullets[bulletIndex].hitW + 17
                            && absDiff(bullets[bulletIndex].y, player.y) <= bullets[bulletIndex].hitH + 17) {
                        if (bullets[bulletIndex].type != 4 && bullets[bulletIndex].type != 5 && bullets[bulletIndex].type != 7 && bullets[bulletIndex].type != 10) {
                            bullets[bulletIndex].active = false;
                        } else {
                            bullets[bulletIndex].dying = true;
                        }
                    }
                } else if (absDiff(bullets[bulletIndex].x, player.x) <= bullets[bulletIndex].hitW + player.hitW
                        && absDiff(bullets[bulletIndex].y, player.y) <= bullets[bulletIndex].hitH + player.hitH) {
                    if (bullets[bulletIndex].type != 4 && bullets[bulletIndex].type != 5 && bullets[bulletIndex].type != 7 && bullets[bulletIndex].type != 10) {
                        bullets[bulletIndex].active = false;
                    } else {
                        bullets[bulletIndex].dying = true;
                    }
                    if (!invincible) {
                        // The higher difficulty adds 1 to every bullet's damage.
                        if (settings[2] == 0) {
                            player.hp -= bullets[bulletIndex].damage;
                        } else {
                            player.hp -= bullets[bulletIndex].damage + 1;
                        }
                        onPlayerHit();
                        // onPlayerHit may have just set dying, so the hit spark shows only when the
                        // hit was not fatal.
                        if (!player.dying) {
                            player.showHitSpark = true;
                            player.hitSparkTimer = 0;
                            // The spark sits at half the bullet's offset from the player, truncated
                            // toward zero: a bullet 9 px to the right gives 4.
                            player.hitSparkX = (bullets[bulletIndex].x - player.x) / 2;
                            player.hitSparkY = (bullets[bulletIndex].y - player.y) / 2;
                        }
                    }
                }
            }
            bulletIndex++;
        }
        enemyIndex2 = 0;
        while (enemyIndex2 < 24) {
            // Enemies are skipped when isImmune() holds and when isFlying(kind) is false. Dying
            // enemies are skipped by the test below.
            if (enemies[enemyIndex2].active && player.active && !isImmune() && isFlying(enemies[enemyIndex2].kind)) {
                if (shieldActive) {
                    // With the shield up, a flying enemy within 17 px loses the player's damage
                    // value on every tick, and the player takes nothing.
                    if (absDiff(enemies[enemyIndex2].x, player.x) <= enemies[enemyIndex2].hitW + 17
                            && absDiff(enemies[enemyIndex2].y, player.y) <= enemies[enemyIndex2].hitH + 17 && !enemies[enemyIndex2].dying) {
                        lastDamage = player.damage;
                        enemies[enemyIndex2].hp -= lastDamage;
                        onEnemyKilled();
                    }
                } else if (absDiff(enemies[enemyIndex2].x, player.x) <= enemies[enemyIndex2].hitW + player.hitW
                        && absDiff(enemies[enemyIndex2].y, player.y) <= enemies[enemyIndex2].hitH + player.hitH && !enemies[enemyIndex2].dying) {
                    // Body contact always damages the enemy. The player is hurt only when not
                    // invincible and gets no hit spark.
                    lastDamage = player.damage;
                    enemies[enemyIndex2].hp -= lastDamage;
                    onEnemyKilled();
                    if (!invincible) {
                        player.hp -= enemies[enemyIndex2].damage;
                        onPlayerHit();
                    }
                }
            }
            enemyIndex2++;
        }
    }

    // ===== 玩家受伤 =====
    private void onPlayerHit() {
        // Every hit restarts invincibility, including a fatal one, and drawPlayerEffects ends it
        // after about 24 paints. Death needs hp below 0, so a player at exactly 0 hp survives.
        if (player.dying) {
            return;
        }
        invincibleTimer = 0;
        invincible = true;
        if (player.hp < 0) {
            player.counter = 0;
            player.dying = true;
            // On death the score goes into the high score table and saveGame(1) writes the table
            // to the store. Then ten bursts of types 3 and 4 appear around the player, staggered
            // by delays of 1 to 9 ticks.
            insertHighScore();
            saveGame(1);
            spawnPlayerEffect(8, 8, 1, 3);
            spawnPlayerEffect(-3, -6, 1, 4);
            spawnPlayerEffect(7, -12, 3, 4);
            spawnPlayerEffect(-9, 5, 4, 3);
            spawnPlayerEffect(5, -13, 5, 4);
            spawnPlayerEffect(-5, -15, 6, 3);
            spawnPlayerEffect(10, 13, 6, 4);
            spawnPlayerEffect(-15, 15, 7, 4);
            spawnPlayerEffect(2, 2, 8, 3);
            spawnPlayerEffect(-2, -1, 9, 4);
            return;
        }
        // A hit the player survives lowers the weapon type by one, down to 0. firePlayerShots
        // derives the shot count and damage from the type, so type 3 drops to 2 and the volley
        // goes from three shots to one.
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
            // Pickup uses a box 4 px larger each way than the summed half-sizes. The item is
            // removed before its effect is tested, so an item that has no effect still disappears.
            if (itemSprites[itemIndex].active && absDiff(itemSprites[itemIndex].x, player.x) <= itemSprites[itemIndex].hitW + player.hitW + 4
                    && absDiff(itemSprites[itemIndex].y, player.y) <= itemSprites[itemIndex].hitH + player.hitH + 4 && player.active) {
                itemSprites[itemIndex].active = false;
                // Power 1 raises the weapon type up to 8 and shows the bonus images. At type 8 it
                // gives neither points nor any effect.
                if (itemSprites[itemIndex].power == 1 && player.type < 8) {
                    player.score += 100;
                    player.showBonus = true;
                    player.timer = 0;
                    player.type++;
                    gotPowerUp = true;
                } else if (itemSprites[itemIndex].power == 2) {
                    player.score += 100;
                    player.showBonus = true;
                    player.timer = 0;
                    // A heal adds 8 hp up to the cap of 19, so hp 11 or more goes straight to 19.
                    // For example, hp 6 becomes 14.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                    gotHeal = true;
                } else if (itemSprites[itemIndex].power >= 3 && itemSprites[itemIndex].power <= 5) {
                    // Codes 3 to 5 go into the first empty queue slot and the method returns, so
                    // at most one queue item is taken per tick. With all five slots full the item
                    // is lost, though its 200 points still count.
                    player.score += 200;
                    slotIndex = 0;
                    while (slotIndex < 5) {
                        if (actionQueue[slotIndex] == 0) {
                            actionQueueSize++;
                            actionQueue[slotIndex] = itemSprites[itemIndex].power;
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
        // This fires from enemies[bulletIndex]. It finds the first free bullet slot, lets the
        // pattern place that bullet and any others, then the enemyType switch sets damage, size,
        // speed and type, and the method returns. With all 40 slots busy nothing fires. The
        // pattern comes from the script's opcodeArg and enemyType from its actionType.
        volleySlots[0] = 0;
        while (volleySlots[0] < 40) {
            if (!bullets[volleySlots[0]].active) {
                switch (pattern) {
                    // Pattern 1 is one straight-down bullet with dy 1, so its speed alone sets how
                    // fast it falls. Kind 1 fires it from 15 px below centre, and kind 0 clears
                    // canFire after this shot.
                    case 1:
                        if (enemyType == 1) {
                            bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 15);
                        } else {
                            bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        }
                        bullets[volleySlots[0]].dx = 0;
                        bullets[volleySlots[0]].dy = 1;
                        actorSlot = 1;
                        if (enemyType == 0) {
                            enemies[bulletIndex].canFire = false;
                        }
                        break;
                    case 2:
                        // Pattern 2 is two bullets that spread 1 px left and right per step and
                        // fall 5 per step on level 1 and 4 elsewhere, before speed is applied.
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        bullets[volleySlots[0]].dx = -1;
                        bullets[volleySlots[0]].dy = level != 1 ? 4 : 5;
                        actorSlot = 1;
                        volleySlots[actorSlot] = volleySlots[0] + 1;
                        // Further bullets take free slots above volleySlots[0]. If the pool runs
                        // out first, fewer bullets are fired, and actorSlot holds the number
                        // actually spawned, which the stats loops below rely on.
                        while (volleySlots[actorSlot] < 40 && actorSlot < 2) {
                            if (!bullets[volleySlots[actorSlot]].active) {
                                bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                                bullets[volleySlots[actorSlot]].dx = 1;
                                bullets[volleySlots[actorSlot]].dy = level != 1 ? 4 : 5;
                                // volleySlots needs at least six entries, since the five-way
                                // pattern writes volleySlots[5].
                                volleySlots[actorSlot + 1] = volleySlots[actorSlot] + 1;
                                actorSlot++;
                            }
                            volleySlots[actorSlot]++;
                        }
                        break;
                    case 3:
                        // Pattern 3 is three bullets with dx -1, 0 and 1, all falling 4 per step.
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        bullets[volleySlots[0]].dx = -1;
                        bullets[volleySlots[0]].dy = 4;
                        actorSlot = 1;
                        volleySlots[actorSlot] = volleySlots[0] + 1;
                        while (volleySlots[actorSlot] < 40 && actorSlot < 3) {
                            if (!bullets[volleySlots[actorSlot]].active) {
                                bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                                if (actorSlot == 1) {
                                    bullets[volleySlots[actorSlot]].dx = 0;
                                    bullets[volleySlots[actorSlot]].dy = 4;
                                } else if (actorSlot == 2) {
                                    bullets[volleySlots[actorSlot]].dx = 1;
                                    bullets[volleySlots[actorSlot]].dy = 4;
                                }
                                volleySlots[actorSlot + 1] = volleySlots[actorSlot] + 1;
                                actorSlot++;
                            }
                            volleySlots[actorSlot]++;
                        }
                        break;
                    case 4:
                        // Pattern 4 is five bullets fanning from dx -2 to 2, all with dy 2.
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        bullets[volleySlots[0]].dx = -2;
                        bullets[volleySlots[0]].dy = 2;
                        actorSlot = 1;
                        volleySlots[actorSlot] = volleySlots[0] + 1;
                        while (volleySlots[actorSlot] < 40 && actorSlot < 5) {
                            if (!bullets[volleySlots[actorSlot]].active) {
                                bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                                if (actorSlot == 1) {
                                    bullets[volleySlots[actorSlot]].dx = -1;
                                    bullets[volleySlots[actorSlot]].dy = 2;
                                } else if (actorSlot == 2) {
                                    bullets[volleySlots[actorSlot]].dx = 0;
                                    bullets[volleySlots[actorSlot]].dy = 2;
                                } else if (actorSlot == 3) {
                                    bullets[volleySlots[actorSlot]].dx = 1;
                                    bullets[volleySlots[actorSlot]].dy = 2;
                                } else if (actorSlot == 4) {
                                    bullets[volleySlots[actorSlot]].dx = 2;
                                    bullets[volleySlots[actorSlot]].dy = 2;
                                }
                                volleySlots[actorSlot + 1] = volleySlots[actorSlot] + 1;
                                actorSlot++;
                            }
                            volleySlots[actorSlot]++;
                        }
                        break;
                    case 5:
                        // actorSlot is 0 here because aimBullet writes to
                        // volleySlots[actorSlot]. It becomes 1 afterwards for the stats switch.
                        actorSlot = 0;
                        // Pattern 5 is one bullet that aimBullet aims at the player from the
                        // shooter's centre. Its spawn point is 5 px lower on level 1, 10 px lower
                        // for kind 27, and at the centre otherwise.
                        if (level == 1) {
                            bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        } else if (enemyType == 27) {
                            bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 10);
                        } else {
                            bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y);
                        }
                        aimBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y - 5);
                        actorSlot = 1;
                        break;
                    case 6:
                        // Pattern 6 is two aimed bullets 10 px either side of the shooter. Both
                        // are aimed from its centre and get the same velocity, so they fly
                        // parallel.
                        enemies[bulletIndex].canFire = false;
                        actorSlot = 0;
                        bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x - 10, enemies[bulletIndex].y + 5);
                        aimBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y - 5);
                        actorSlot = 1;
                        volleySlots[actorSlot] = volleySlots[0] + 1;
                        while (volleySlots[actorSlot] < 40 && actorSlot < 2) {
                            if (!bullets[volleySlots[actorSlot]].active) {
                                bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x + 10, enemies[bulletIndex].y + 5);
                                aimBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y - 5);
                                volleySlots[actorSlot + 1] = volleySlots[actorSlot] + 1;
                                actorSlot++;
                            }
                            volleySlots[actorSlot]++;
                        }
                        break;
                    case 7:
                        // Pattern 7 starts the boss beam instead of spawning a bullet. The free
                        // slot found above is not spawned.
                        beamActive = true;
                        beamStep = 0;
                        break;
                    case 10:
                        // Patterns 10, 12 and 14 spawn one bullet facing straight down (direction
                        // 0), and steerBullet at once turns it one twelfth of a turn toward the
                        // player.
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 17);
                        bullets[volleySlots[0]].direction = 0;
                        steerBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y - 17, volleySlots[0]);
                        actorSlot = 1;
                        break;
                    case 11:
                        actorSlot = 0;
                        // Pattern 11 fires from 29 or 16 px above the shooter depending on
                        // variant, and steers on eight headings. The target offset uses the same
                        // raised start.
                        bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].variant != 1 ? enemies[bulletIndex].y - 29 : enemies[bulletIndex].y - 16);
                        bullets[volleySlots[actorSlot]].direction = 0;
                        steerTowardPlayer(player.x - enemies[bulletIndex].x,
                                enemies[bulletIndex].variant != 1 ? player.y - enemies[bulletIndex].y + 29 : player.y - enemies[bulletIndex].y + 16, volleySlots[0]);
                        actorSlot = 1;
                        break;
                    case 12:
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y);
                        bullets[volleySlots[0]].direction = 0;
                        steerBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y, volleySlots[0]);
                        actorSlot = 1;
                        break;
                    case 13:
                        actorSlot = 0;
                        bullets[volleySlots[actorSlot]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y);
                        // Each shot advances the enemy's link through 0 to 9, so successive shots
                        // sweep the fan set by setVectorByIndex. Kind 19 also draws its frame from
                        // this link.
                        enemies[bulletIndex].link = (enemies[bulletIndex].link + 1) % 10;
                        setVectorByIndex(enemies[bulletIndex].link);
                        actorSlot = 1;
                        break;
                    case 14:
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x, enemies[bulletIndex].y + 5);
                        bullets[volleySlots[0]].direction = 0;
                        steerBullet(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y - 5, volleySlots[0]);
                        actorSlot = 1;
                        break;
                    case 15:
                        // Patterns 15 and 16 spawn at fixed x 45 or 131 on the top edge. They
                        // steer using the offset from the shooter to the player, not from the
                        // bullet.
                        bullets[volleySlots[0]].spawn(45, 0);
                        bullets[volleySlots[0]].direction = 0;
                        steerTowardPlayer(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y, volleySlots[0]);
                        break;
                    case 16:
                        bullets[volleySlots[0]].spawn(131, 0);
                        bullets[volleySlots[0]].direction = 0;
                        steerTowardPlayer(player.x - enemies[bulletIndex].x, player.y - enemies[bulletIndex].y, volleySlots[0]);
                        break;
                    case 17:
                        // spawnCycle is shared by every shooter and wraps after the tenth
                        // offset, so the scatter continues from wherever the last shot left it.
                        bullets[volleySlots[0]].spawn(enemies[bulletIndex].x + scatterOffsets[spawnCycle], enemies[bulletIndex].y + 10);
                        bullets[volleySlots[0]].dx = 0;
                        bullets[volleySlots[0]].dy = 1;
                        spawnCycle++;
                        if (spawnCycle > 9) {
                            spawnCycle = 0;
                        }
                        break;
                    default:
                        break;
                }
                // 按敌人类型设置子弹属性
                switch (enemyType) {
                    case 0:
                        setBulletStats(3, 6, 6, 6);
                        bullets[volleySlots[0]].type = 0;
                        break;
                    case 1:
                        setBulletStats(4, 6, 7, 5);
                        bullets[volleySlots[0]].type = 1;
                        // The bullet and the enemy link to each other, so onEnemyKilled can find
                        // and remove this bullet when kind 1 dies.
                        bullets[volleySlots[0]].link = bulletIndex;
                        enemies[bulletIndex].link = volleySlots[0];
                        break;
                    case 2:
                        spawnIndex = 0;
                        // For a single-bullet pattern actorSlot is 1, so this loop handles only
                        // the first bullet. Multi-bullet patterns give a larger count.
                        while (spawnIndex < actorSlot) {
                            setSpawnedBulletStats(2, 3, 3, 1);
                            bullets[volleySlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 3:
                        setBulletStats(2, 3, 3, 6);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 4:
                        spawnIndex = 0;
                        while (spawnIndex < actorSlot) {
                            setSpawnedBulletStats(4, 5, 5, 2);
                            bullets[volleySlots[spawnIndex]].type = 3;
                            bullets[volleySlots[spawnIndex]].timer = 0;
                            spawnIndex++;
                        }
                        break;
                    case 6:
                        // Kind 6 sets stats only for pattern 4. With other patterns its bullets
                        // keep whatever stats their slots already held.
                        if (pattern != 4) {
                            break;
                        }
                        spawnIndex = 0;
                        while (spawnIndex < actorSlot) {
                            setSpawnedBulletStats(4, 3, 3, 2);
                            bullets[volleySlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 7:
                    case 8:
                        setBulletStats(2, 3, 3, 2);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 11:
                    case 17:
                        setBulletStats(5, 3, 3, 2);
                        bullets[volleySlots[0]].type = 4;
                        bullets[volleySlots[0]].timer = 0;
                        break;
                    case 12:
                        setBulletStats(5, 10, 10, 2);
                        bullets[volleySlots[0]].type = 5;
                        bullets[volleySlots[0]].timer = 0;
                        break;
                    case 13:
                        setBulletStats(3, 3, 3, 7);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 14:
                    case 51:
                        spawnIndex = 0;
                        while (spawnIndex < actorSlot) {
                            setSpawnedBulletStats(3, 3, 3, 2);
                            bullets[volleySlots[spawnIndex]].type = 2;
                            spawnIndex++;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        setBulletStats(4, 3, 3, 3);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 19:
                        setBulletStats(4, 3, 3, 1);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 20:
                        setBulletStats(3, 3, 3, 2);
                        bullets[volleySlots[0]].type = 4;
                        bullets[volleySlots[0]].timer = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        setBulletStats(5, 3, 3, 2);
                        bullets[volleySlots[0]].type = 2;
                        break;
                    case 22:
                        setBulletStats(5, 6, 6, 2);
                        bullets[volleySlots[0]].type = 0;
                        break;
                    case 26:
                        setBulletStats(8, 5, 5, 3);
                        bullets[volleySlots[0]].type = 6;
                        bullets[volleySlots[0]].variant = 0;
                        bullets[volleySlots[0]].timer = 0;
                        break;
                    case 27:
                        // Kind 27 fires small type 2 bullets with pattern 5 and type 7 homing
                        // bullets otherwise.
                        if (pattern == 5) {
                            setBulletStats(2, 3, 3, 2);
                            bullets[volleySlots[0]].type = 2;
                            break;
                        }
                        setBulletStats(6, 8, 8, 2);
                        bullets[volleySlots[0]].type = 7;
                        bullets[volleySlots[0]].timer = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            volleySlots[0]++;
        }
    }

    /**
     * Writes to volleySlots[spawnIndex], so the calling loop must set spawnIndex first.
     */
    private void setSpawnedBulletStats(int damage, int halfWidth, int halfHeight, int speed) {
        bullets[volleySlots[spawnIndex]].damage = damage;
        bullets[volleySlots[spawnIndex]].hitW = halfWidth;
        bullets[volleySlots[spawnIndex]].hitH = halfHeight;
        bullets[volleySlots[spawnIndex]].speed = speed;
    }

    /**
     * This applies to the first bullet of the volley only, at volleySlots[0].
     */
    private void setBulletStats(int damage, int halfWidth, int halfHeight, int speed) {
        bullets[volleySlots[0]].damage = damage;
        bullets[volleySlots[0]].hitW = halfWidth;
        bullets[volleySlots[0]].hitH = halfHeight;
        bullets[volleySlots[0]].speed = speed;
    }

    // ===== 按相对位置选择子弹速度(瞄准玩家) =====
    private void aimBullet(int offsetX, int offsetY) {
        // Writes to the bullet at volleySlots[actorSlot]. Callers set actorSlot to that bullet's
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
        // This picks one of five fixed velocities from the slope of |dy| against |dx|, then
        // restores the signs. For example, offset (-20, 50): 50 >= 120 fails, 150 >= 100 holds, so
        // dx 1 and dy 3 become (-1, 3).
        if (offsetY >= 6 * offsetX) {
            bullets[volleySlots[actorSlot]].dx = 0;
            bullets[volleySlots[actorSlot]].dy = 3;
        } else if (3 * offsetY >= 5 * offsetX) {
            bullets[volleySlots[actorSlot]].dx = 1;
            bullets[volleySlots[actorSlot]].dy = 3;
        } else if (5 * offsetY >= 3 * offsetX) {
            bullets[volleySlots[actorSlot]].dx = 2;
            bullets[volleySlots[actorSlot]].dy = 2;
        } else if (6 * offsetY >= offsetX) {
            bullets[volleySlots[actorSlot]].dx = 3;
            bullets[volleySlots[actorSlot]].dy = 1;
        } else {
            bullets[volleySlots[actorSlot]].dx = 3;
            bullets[volleySlots[actorSlot]].dy = 0;
        }
        bullets[volleySlots[actorSlot]].dx *= signX;
        bullets[volleySlots[actorSlot]].dy *= signY;
    }

    // ===== 追踪弹: 12 个方向中每次最多转一格 =====
    private void steerBullet(int offsetX, int offsetY, int slot) {
        // This maps the offset to one of 12 headings, where 0 is straight down, 3 left, 6 up and 9
        // right. It then turns the bullet's direction one heading toward that target and sets dx
        // and dy from the turned heading.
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
        // The down-right quadrant uses 0, 11, 10 or 9 by slope. Mirroring in x maps heading h to
        // (12 - h) mod 12, and mirroring in y maps it to (18 - h) mod 12. For example, straight up
        // gives (18 - 0) mod 12 = 6.
        if (offsetY >= 5 * offsetX) {
            bullets[slot].targetDirection = 0;
        } else if (offsetY >= offsetX) {
            bullets[slot].targetDirection = 11;
        } else if (5 * offsetY >= offsetX) {
            bullets[slot].targetDirection = 10;
        } else {
            bullets[slot].targetDirection = 9;
        }
        if (signX == -1) {
            bullets[slot].targetDirection = (12 - bullets[slot].targetDirection) % 12;
        }
        if (signY == -1) {
            bullets[slot].targetDirection = (12 - bullets[slot].targetDirection + 6) % 12;
        }
        // The turn goes the short way round. Writing the stepped heading back into targetDirection
        // makes the switch below use the turned heading, not the aim. For example, a bullet facing
        // 0 with the player up and to the left (target 5) turns to 1.
        if (bullets[slot].direction != bullets[slot].targetDirection) {
            if (bullets[slot].direction < 6) {
                if ((bullets[slot].direction + 6) % 12 > bullets[slot].targetDirection && bullets[slot].direction < bullets[slot].targetDirection) {
                    bullets[slot].targetDirection = (bullets[slot].direction + 1) % 12;
                    bullets[slot].direction = bullets[slot].targetDirection;
                } else {
                    bullets[slot].targetDirection = (bullets[slot].direction + 11) % 12;
                    bullets[slot].direction = bullets[slot].targetDirection;
                }
            } else if ((bullets[slot].direction + 6) % 12 <= bullets[slot].targetDirection && bullets[slot].direction >= bullets[slot].targetDirection) {
                bullets[slot].targetDirection = (bullets[slot].direction + 11) % 12;
                bullets[slot].direction = bullets[slot].targetDirection;
            } else {
                bullets[slot].targetDirection = (bullets[slot].direction + 1) % 12;
                bullets[slot].direction = bullets[slot].targetDirection;
            }
        }
        switch (bullets[slot].targetDirection) {
            case 0:
                bullets[slot].dx = 0;
                bullets[slot].dy = 3;
                return;
            case 1:
                bullets[slot].dx = -1;
                bullets[slot].dy = 2;
                return;
            case 2:
                bullets[slot].dx = -2;
                bullets[slot].dy = 1;
                return;
            case 3:
                bullets[slot].dx = -3;
                bullets[slot].dy = 0;
                return;
            case 4:
                bullets[slot].dx = -2;
                bullets[slot].dy = -1;
                return;
            case 5:
                bullets[slot].dx = -1;
                bullets[slot].dy = -2;
                return;
            case 6:
                bullets[slot].dx = 0;
                bullets[slot].dy = -3;
                return;
            case 7:
                bullets[slot].dx = 1;
                bullets[slot].dy = -2;
                return;
            case 8:
                bullets[slot].dx = 2;
                bullets[slot].dy = -1;
                return;
            case 9:
                bullets[slot].dx = 3;
                bullets[slot].dy = 0;
                return;
            case 10:
                bullets[slot].dx = 2;
                bullets[slot].dy = 1;
                return;
            case 11:
                bullets[slot].dx = 1;
                bullets[slot].dy = 2;
                return;
            default:
                return;
        }
    }

    public short opcode;              // 当前动画帧操作码
    public short opcodeDuration;      // 持续帧数
    public short opcodeArg;           // 操作码参数
    public short actionType;          // 动作类型
    public short lastFrame;           // 动画末尾帧
    private Graphics[] imageGraphics;
    // ==================== 游戏存档 ====================

    protected void loadGame(int index) {
        System.gc();                             // 清理内存
        try {
            // Record layout: record 1 holds settings, record 2 holds five 4-byte high scores, and
            // records 3 to 8 hold six 40-byte slots. Slot index n, from 2 to 7, lives in record n
            // + 1.
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] dataSection = new byte[40];
            byte[] scoresSection = new byte[20];

            // Fewer than two records counts as a first run. This branch only creates the store,
            // and nothing is read into the game fields, whatever index is. settings must already
            // hold at least four bytes.
            if (recordStore.getNumRecords() < 2) {
                // 首次运行，初始化存档
                settings[0] = 1;
                settings[1] = 1;
                settings[2] = 0;
                settings[3] = 1;

                for (int i = dataSection.length - 1; i >= 0; i--) {
                    dataSection[i] = 0;
                }

                // 写入初始记录
                recordStore.addRecord(settings, 0, settings.length);
                // Record IDs follow the order of addRecord starting from 1: settings took 1,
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
                // player.hp on load, starts at 19.
                writeInt(dataSection, 36, 19);
                recordStore.setRecord(3, dataSection, 0, dataSection.length);
                recordStore.setRecord(4, dataSection, 0, dataSection.length);
                recordStore.setRecord(5, dataSection, 0, dataSection.length);
                recordStore.setRecord(6, dataSection, 0, dataSection.length);
                recordStore.setRecord(7, dataSection, 0, dataSection.length);
                recordStore.setRecord(8, dataSection, 0, dataSection.length);
            } else {
                // Index 0 and index 1 both load settings and the five scores. Index 2 to 7 loads
                // the slot from record index + 1.
                if (index < 2) {
                    // 读取存档统计或分数
                    settings = recordStore.getRecord(1);
                    byte[] scores = recordStore.getRecord(2);
                    for (int i = 0; i < 5; i++) {
                        highScores[i] = readInt(scores, 4 * i);
                    }
                } else {
                    // The ten ints are read in the same order saveGame writes them: type, score,
                    // five queue entries, queue size, selection, hp.
                    byte[] saveData = recordStore.getRecord(index + 1);
                    player.type = readInt(saveData, 0);
                    player.score = readInt(saveData, 4);
                    actionQueue[0] = readInt(saveData, 8);
                    actionQueue[1] = readInt(saveData, 12);
                    actionQueue[2] = readInt(saveData, 16);
                    actionQueue[3] = readInt(saveData, 20);
                    actionQueue[4] = readInt(saveData, 24);
                    actionQueueSize = readInt(saveData, 28);
                    selectedSlot = readInt(saveData, 32);
                    player.hp = readInt(saveData, 36);
                    // The stored score is read and then discarded, so play from a loaded slot
                    // always starts at 0 points.
                    player.score = 0;
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // 读取失败
        }
    }

    /**
     * Index 0 writes settings to record 1 and index 1 writes the high scores to record 2. Index 2
     * to 4, and index 5 up, write a slot to record index + 1 and may raise progress byte 0 or 3.
     * Store errors are swallowed.
     */
    protected void saveGame(int index) {
        if (index < 2) {     
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                if (index == 0) {
                    // This stores the sound and difficulty choice. handleSettingsKey,
                    // handleNewGameKey and handleLoadMenuKey all call with index 0.
                    recordStore.setRecord(1, settings, 0, settings.length);
                    if (settings[1] != 0) {
                    }
                } else {
                    // The five high scores are written as big-endian ints, 20 bytes in all.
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
        // Indices 2 to 4 are the difficulty 0 slots. run() saves level + 1 after nextLevel has
        // raised the level, so finishing level 1 saves index 3 to record 4, and the rule below
        // unlocks stage 2.
        if (index < 5) {   
            // This raises settings[0] by one, never above 3, and only while it is below index -
            // 1. Example: a value of 1 with index 3 becomes 2, while index 2 leaves it at 1.
            if (settings[0] < index - 1 && settings[0] < 3) {
                settings[0]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, settings, 0, settings.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
            // The snapshot fields are copied and then encoded in the order loadGame reads them.
            savedType = player.type;
            savedScore = player.score;
            savedItem0 = actionQueue[0];
            savedItem1 = actionQueue[1];
            savedItem2 = actionQueue[2];
            savedItem3 = actionQueue[3];
            savedItem4 = actionQueue[4];
            savedItemCount = actionQueueSize;
            savedSlot = selectedSlot;
            savedHp = player.hp;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] dataSection = new byte[40];
                writeInt(dataSection, 0, savedType);
                writeInt(dataSection, 4, savedScore);
                writeInt(dataSection, 8, savedItem0);
                writeInt(dataSection, 12, savedItem1);
                writeInt(dataSection, 16, savedItem2);
                writeInt(dataSection, 20, savedItem3);
                writeInt(dataSection, 24, savedItem4);
                writeInt(dataSection, 28, savedItemCount);
                writeInt(dataSection, 32, savedSlot);
                writeInt(dataSection, 36, savedHp);
                recordStore.setRecord(index + 1, dataSection, 0, dataSection.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        } else {    
            // The same rule applies to settings[3] against index - 4. Example: a value of 1 with
            // index 6 becomes 2, while index 5 leaves it.
            if (settings[3] < index - 4 && settings[3] < 3) {
                settings[3]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, settings, 0, settings.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
            savedType = player.type;
            savedScore = player.score;
            savedItem0 = actionQueue[0];
            savedItem1 = actionQueue[1];
            savedItem2 = actionQueue[2];
            savedItem3 = actionQueue[3];
            savedItem4 = actionQueue[4];
            savedItemCount = actionQueueSize;
            savedSlot = selectedSlot;
            savedHp = player.hp;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] dataSection = new byte[40];
                writeInt(dataSection, 0, savedType);
                writeInt(dataSection, 4, savedScore);
                writeInt(dataSection, 8, savedItem0);
                writeInt(dataSection, 12, savedItem1);
                writeInt(dataSection, 16, savedItem2);
                writeInt(dataSection, 20, savedItem3);
                writeInt(dataSection, 24, savedItem4);
                writeInt(dataSection, 28, savedItemCount);
                writeInt(dataSection, 32, savedSlot);
                writeInt(dataSection, 36, savedHp);
                recordStore.setRecord(index + 1, dataSection, 0, dataSection.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    protected void insertHighScore() {
        // This finds the first score strictly below the new one, shifts that entry and those after
        // it down one place (dropping the last), and writes the new score there. For example,
        // [900,500,300,100,0] with 400 gives [900,500,400,300,100]. A score not above any of the
        // five is not entered.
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

    // 将方向转向目标，每次最多转动一格（共8个方向）
    private void steerTowardPlayer(int offsetX, int offsetY, int slot) {
        // This is the eight-heading version of steerBullet, where 0 is down, 2 left, 4 up and 6
        // right, with odd headings on the diagonals. Like steerBullet, it turns one heading per
        // call and writes the turned heading back before setting the velocity.
        if (offsetX < 0) {
            dirX = -1;
            offsetX = 0 - offsetX;
        } else {
            dirX = 1;
        }
        if (offsetY < 0) {
            dirY = -1;
            offsetY = 0 - offsetY;
        } else {
            dirY = 1;
        }
        // For slope bands, |dy| at least 2.5 times |dx| is straight down (0), at least 0.4 times
        // is the down-right diagonal (7), and anything flatter is right (6). Mirroring in x maps h
        // to 8 - h, and mirroring in y maps it to 12 - h, both mod 8.
        if (2 * offsetY >= 5 * offsetX) {
            bullets[slot].targetDirection = 0;
        } else if (5 * offsetY >= 2 * offsetX) {
            bullets[slot].targetDirection = 7;
        } else {
            bullets[slot].targetDirection = 6;
        }
        bullets[slot].dx *= dirX;
        bullets[slot].dy *= dirY;
        if (dirX == -1) {
            bullets[slot].targetDirection = (8 - bullets[slot].targetDirection) % 8;
        }
        if (dirY == -1) {
            bullets[slot].targetDirection = (8 - bullets[slot].targetDirection + 4) % 8;
        }
        if (bullets[slot].direction != bullets[slot].targetDirection) {
            if (bullets[slot].direction < 4) {
                // The heading turns one step the short way round. When direction is below 4, it
                // steps +1 only if the target lies strictly inside the next three headings, and -1
                // otherwise. Example: direction 2 with target 4 gives 3, and target 6, the exact
                // opposite, gives 1.
                if ((bullets[slot].direction + 4) % 8 > bullets[slot].targetDirection && bullets[slot].direction < bullets[slot].targetDirection) {
                    bullets[slot].targetDirection = (bullets[slot].direction + 1) % 8;
                    bullets[slot].direction = bullets[slot].targetDirection;
                } else {
                    bullets[slot].targetDirection = (bullets[slot].direction + 7) % 8;
                    bullets[slot].direction = bullets[slot].targetDirection;
                }
            } else if ((bullets[slot].direction + 4) % 8 > bullets[slot].targetDirection || bullets[slot].direction < bullets[slot].targetDirection) {
                bullets[slot].targetDirection = (bullets[slot].direction + 1) % 8;
                bullets[slot].direction = bullets[slot].targetDirection;
            } else {
                bullets[slot].targetDirection = (bullets[slot].direction + 7) % 8;
                bullets[slot].direction = bullets[slot].targetDirection;
            }
        }
        switch (bullets[slot].targetDirection) {
            case 0:
                bullets[slot].dx = 0;
                bullets[slot].dy = 3;
                return;
            case 1:
                bullets[slot].dx = -2;
                bullets[slot].dy = 2;
                return;
            case 2:
                bullets[slot].dx = -3;
                bullets[slot].dy = 0;
                return;
            case 3:
                bullets[slot].dx = -2;
                bullets[slot].dy = -2;
                return;
            case 4:
                bullets[slot].dx = 0;
                bullets[slot].dy = -3;
                return;
            case 5:
                bullets[slot].dx = 2;
                bullets[slot].dy = -2;
                return;
            case 6:
                bullets[slot].dx = 3;
                bullets[slot].dy = 0;
                return;
            case 7:
                bullets[slot].dx = 2;
                bullets[slot].dy = 2;
                return;
            default:
                return;
        }
    }

    /**
     * This sets a fan of ten downward velocities on bullets[volleySlots[actorSlot]]. For fanIndex 1
     * to 9, fanIndex and 10 - fanIndex share the same vector; 0 and 5 are the two 45-degree
     * ends. Any other value leaves the velocity unchanged.
     */
    private void setVectorByIndex(int fanIndex) {
        switch (fanIndex) {
            case 0:
                bullets[volleySlots[actorSlot]].dx = -6;
                bullets[volleySlots[actorSlot]].dy = 6;
                return;
            case 1:
            case 9:
                bullets[volleySlots[actorSlot]].dx = -3;
                bullets[volleySlots[actorSlot]].dy = 8;
                return;
            case 2:
            case 8:
                bullets[volleySlots[actorSlot]].dx = -1;
                bullets[volleySlots[actorSlot]].dy = 9;
                return;
            case 3:
            case 7:
                bullets[volleySlots[actorSlot]].dx = 1;
                bullets[volleySlots[actorSlot]].dy = 9;
                return;
            case 4:
            case 6:
                bullets[volleySlots[actorSlot]].dx = 3;
                bullets[volleySlots[actorSlot]].dy = 8;
                return;
            case 5:
                bullets[volleySlots[actorSlot]].dx = 6;
                bullets[volleySlots[actorSlot]].dy = 6;
                return;
            default:
                return;
        }
    }

    private void updateEnemyBullets() {
        // enemyBulletIndex is a field, so it holds 40 once this loop ends.
        for (enemyBulletIndex = 0; enemyBulletIndex < 40; enemyBulletIndex++) {
            if (bullets[enemyBulletIndex].active) {
                // This y++ comes before the hit checks, so a hit bullet still moves down while
                // scrolling, even though the continue below skips bounds culling and movement.
                if (bullets[enemyBulletIndex].dying && scrolling) {
                    bullets[enemyBulletIndex].y++;
                }
                // Player shots can destroy type 4 bullets. Any overlapping shot, with 2 px of
                // slack, is consumed and the bullet starts its burst. While alive, a type 4 bullet
                // re-aims on 12 headings every 5 ticks during its first 60 ticks.
                if (bullets[enemyBulletIndex].type == 4) {
                    if (bullets[enemyBulletIndex].dying) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        if (playerShots[n].active && player.active && absDiff(bullets[enemyBulletIndex].x, playerShots[n].x) <= bullets[enemyBulletIndex].hitW + playerShots[n].hitW + 2 && absDiff(bullets[enemyBulletIndex].y, playerShots[n].y) <= bullets[enemyBulletIndex].hitH + playerShots[n].hitH + 2) {
                            bullets[enemyBulletIndex].dying = true;
                            playerShots[n].active = false;
                        }
                    }
                    bullets[enemyBulletIndex].timer++;
                    if (bullets[enemyBulletIndex].timer % 5 == 0 && bullets[enemyBulletIndex].timer < 60 && player.active) {
                        steerBullet(player.x - bullets[enemyBulletIndex].x, player.y - bullets[enemyBulletIndex].y, enemyBulletIndex);
                    }
                } else if (bullets[enemyBulletIndex].type == 5) {
                    if (bullets[enemyBulletIndex].dying) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        if (playerShots[n].active && player.active && absDiff(bullets[enemyBulletIndex].x, playerShots[n].x) <= bullets[enemyBulletIndex].hitW + playerShots[n].hitW && absDiff(bullets[enemyBulletIndex].y, playerShots[n].y) <= bullets[enemyBulletIndex].hitH + playerShots[n].hitH) {
                            bullets[enemyBulletIndex].dying = true;
                            playerShots[n].active = false;
                        }
                    }
                    bullets[enemyBulletIndex].timer++;
                    if (bullets[enemyBulletIndex].timer % 5 == 0 && bullets[enemyBulletIndex].timer < 12 && player.active) {
                        steerTowardPlayer(player.x - bullets[enemyBulletIndex].x, player.y - bullets[enemyBulletIndex].y, enemyBulletIndex);
                    }
                } else if (bullets[enemyBulletIndex].type == 6) {
                    if (bullets[enemyBulletIndex].timer < 15) {
                        bullets[enemyBulletIndex].variant = 0;
                    } else if (bullets[enemyBulletIndex].timer < 22) {
                        bullets[enemyBulletIndex].variant = 1;
                    } else if (bullets[enemyBulletIndex].timer < 25) {
                        bullets[enemyBulletIndex].hitW = 7;
                        bullets[enemyBulletIndex].hitH = 7;
                        bullets[enemyBulletIndex].variant = 2;
                    } else if (bullets[enemyBulletIndex].timer < 28) {
                        bullets[enemyBulletIndex].hitW = 9;
                        bullets[enemyBulletIndex].hitH = 9;
                        bullets[enemyBulletIndex].variant = 3;
                    } else if (bullets[enemyBulletIndex].timer < 35) {
                        bullets[enemyBulletIndex].hitW = 14;
                        bullets[enemyBulletIndex].hitH = 14;
                        bullets[enemyBulletIndex].variant = 4;
                    } else if (bullets[enemyBulletIndex].timer < 40) {
                        bullets[enemyBulletIndex].hitW = 12;
                        bullets[enemyBulletIndex].hitH = 12;
                        bullets[enemyBulletIndex].variant = 5;
                    } else if (bullets[enemyBulletIndex].timer < 43) {
                        bullets[enemyBulletIndex].hitW = 9;
                        bullets[enemyBulletIndex].hitH = 9;
                        bullets[enemyBulletIndex].variant = 6;
                    } else if (bullets[enemyBulletIndex].timer < 46) {
                        bullets[enemyBulletIndex].variant = 7;
                    } else {
                        bullets[enemyBulletIndex].active = false;
                    }
                    bullets[enemyBulletIndex].timer++;
                } else if (bullets[enemyBulletIndex].type == 7) {
                    if (bullets[enemyBulletIndex].dying) {
                        continue;
                    }
                    for (int n = 0; n < 25; n++) {
                        if (playerShots[n].active && player.active && absDiff(bullets[enemyBulletIndex].x, playerShots[n].x) <= bullets[enemyBulletIndex].hitW + playerShots[n].hitW && absDiff(bullets[enemyBulletIndex].y, playerShots[n].y) <= bullets[enemyBulletIndex].hitH + playerShots[n].hitH) {
                            bullets[enemyBulletIndex].dying = true;
                            playerShots[n].active = false;
                        }
                    }
                    bullets[enemyBulletIndex].timer++;
                    if (bullets[enemyBulletIndex].timer % 5 == 0 && bullets[enemyBulletIndex].timer < 60 && player.active) {
                        steerTowardPlayer(player.x - bullets[enemyBulletIndex].x, player.y - bullets[enemyBulletIndex].y, enemyBulletIndex);
                    }
                }
                // The bounds test uses the 176 by 220 area before moving, so a bullet can sit one
                // step outside for one update. Each step is speed times dx or dy.
                if (bullets[enemyBulletIndex].y > 220 || bullets[enemyBulletIndex].x < 0 || bullets[enemyBulletIndex].x > 176 || bullets[enemyBulletIndex].y < 0) {
                    bullets[enemyBulletIndex].active = false;
                } else {
                    bullets[enemyBulletIndex].x += bullets[enemyBulletIndex].speed * bullets[enemyBulletIndex].dx;
                    bullets[enemyBulletIndex].y += bullets[enemyBulletIndex].speed * bullets[enemyBulletIndex].dy;
                }
            }
        }
    }

    private void runEnemyScript() {
        // While these flags are set, an active actor past a level-specific frame jumps back to
        // frame 2 (frame 3 in the level 1 finalBossActive case) with its tick reset. It keeps repeating
        // that stretch instead of reaching lastFrame.
        if (enemies[bulletIndex].active) {
            if (level == 1) {
                if (midBossActive && enemies[bulletIndex].scriptStep > 9) {
                    enemies[bulletIndex].scriptStep = 2;
                    enemies[bulletIndex].stepTick = 0;
                } else {
                    if (finalBossActive && enemies[bulletIndex].scriptStep > 12) {
                        enemies[bulletIndex].scriptStep = 3;
                        enemies[bulletIndex].stepTick = 0;
                    }
                }
            } else if (level == 2) {
                if (enemies[bulletIndex].kind == 16) {
                    if (enemies[bulletIndex].scriptStep > 6) {
                        enemies[bulletIndex].scriptStep = 2;
                        enemies[bulletIndex].stepTick = 0;
                    }
                } else if (enemies[bulletIndex].kind == 19) {
                    if (enemies[bulletIndex].scriptStep > 11) {
                        enemies[bulletIndex].scriptStep = 2;
                        enemies[bulletIndex].stepTick = 0;
                    }
                } else if (enemies[bulletIndex].scriptStep > 3) {
                    enemies[bulletIndex].scriptStep = 2;
                    enemies[bulletIndex].stepTick = 0;
                }
            } else if (level == 3) {
                if (midBossActive && enemies[bulletIndex].scriptStep > 11) {
                    enemies[bulletIndex].scriptStep = 2;
                    enemies[bulletIndex].stepTick = 0;
                } else if (finalBossActive && enemies[bulletIndex].scriptStep > 5) {
                    enemies[bulletIndex].scriptStep = 2;
                    enemies[bulletIndex].stepTick = 0;
                }
            }
        }

        // Step n reads its opcode, duration and argument from columns 3n + 2, 3n + 3 and 3n + 4 of
        // the script row. Columns 2 and 3 also serve as lastFrame and actionType, so step 0 shares
        // those two cells.
        switch (level) {
            case 1:
                opcode = (short) StageOneData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 2];
                opcodeDuration = (short) StageOneData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 3];
                opcodeArg = (short) StageOneData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 4];
                actionType = (short) StageOneData.scripts[enemies[bulletIndex].scriptRow][3];
                lastFrame = (short) StageOneData.scripts[enemies[bulletIndex].scriptRow][2];
                break;
            case 2:
                opcode = (short) StageTwoData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 2];
                opcodeDuration = (short) StageTwoData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 3];
                opcodeArg = (short) StageTwoData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 4];
                actionType = (short) StageTwoData.scripts[enemies[bulletIndex].scriptRow][3];
                lastFrame = (short) StageTwoData.scripts[enemies[bulletIndex].scriptRow][2];
                break;
            case 3:
                opcode = (short) StageThreeData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 2];
                opcodeDuration = (short) StageThreeData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 3];
                opcodeArg = (short) StageThreeData.scripts[enemies[bulletIndex].scriptRow][enemies[bulletIndex].scriptStep * 3 + 4];
                actionType = (short) StageThreeData.scripts[enemies[bulletIndex].scriptRow][3];
                lastFrame = (short) StageThreeData.scripts[enemies[bulletIndex].scriptRow][2];
                break;
        }

        // 帧时长到达限制，切换下一帧
        if (enemies[bulletIndex].stepTick == opcodeDuration) {
            if (opcodeArg != 0) {
                fireEnemyBullets(actionType, opcodeArg);
            }
            if (enemies[bulletIndex].scriptStep == lastFrame) {
                enemies[bulletIndex].active = false;
                return;
            }
            enemies[bulletIndex].scriptStep++;
            enemies[bulletIndex].stepTick = -1;
        }
        enemies[bulletIndex].stepTick++;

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
                // Opcode 26 under action type 1 moves the enemy down 5 px and returns before the
                // movement switch and the boss-phase correction below.
                if (opcode == 26) {
                    enemies[bulletIndex].y += 5;
                    return;
                }
                break;
            case 4:
                if (opcode == 38 && enemies[bulletIndex].stepTick != 0) {
                    enemies[bulletIndex].firing = true;
                } else {
                    enemies[bulletIndex].firing = false;
                }
                break;
            case 12:
                if (opcode == 30) {
                    enemies[bulletIndex].variant = 1;
                } else if (opcode == 31) {
                    enemies[bulletIndex].variant = 2;
                } else if (opcode == 32) {
                    enemies[bulletIndex].variant = 3;
                }
                break;
            case 23:
            case 51:
                if (opcode == 11) {
                    enemies[bulletIndex].variant = 0;
                } else if (opcode == 33) {
                    enemies[bulletIndex].variant = 1;
                } else {
                    enemies[bulletIndex].variant = 2;
                }
                break;
            case 24:
                switch (opcode) {
                    case 9:
                        enemies[bulletIndex].variant = 6;
                        break;
                    case 10:
                        enemies[bulletIndex].variant = 2;
                        break;
                    case 11:
                        enemies[bulletIndex].variant = 0;
                        break;
                    case 12:
                        enemies[bulletIndex].variant = 4;
                        break;
                    case 13:
                        enemies[bulletIndex].variant = 7;
                        break;
                    case 14:
                        enemies[bulletIndex].variant = 1;
                        break;
                    case 15:
                        enemies[bulletIndex].variant = 5;
                        break;
                    case 16:
                        enemies[bulletIndex].variant = 3;
                }
                break;
        }

        // Opcodes 0 to 8 and 27 each add 1 to y, the same 1 px per tick that updateState scrolls
        // the background. While a boss flag or endMode is set the background does not scroll, and
        // this y-- cancels that extra pixel.
        if ((midBossActive || finalBossActive || endMode) && (opcode <= 8 || opcode == 27)) {
            enemies[bulletIndex].y--;
        }

        // 根据操作码移动
        switch (opcode) {
            // Opcodes 0 to 7 move by speed, or speed - 1 on diagonals, plus the 1 px drift.
            // Opcodes 9 to 16 repeat those moves without drift, and 18 to 25 are shallow diagonals
            // with speed - 3 on one axis. Opcodes 2 and 30 to 32 fall by speed + 1.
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
                    // Opcodes 17 (only with action type 4) and 38 advance frame by 4 mod 16,
                    // cycling 0, 4, 8, 12 when starting from 0. Opcode 27 under action type 1
                    // advances it by 1.
                    enemies[bulletIndex].frame = (enemies[bulletIndex].frame + 4) % 16;
                    return;
                }
                return;
            // For example, speed 5 with opcode 18 moves x by 2 and y by 4. With speed below 3 the
            // short axis reverses direction.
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
            default:
                return;
            case 27:
                // Opcode 27 drifts down with the scroll, and under action type 1 it also advances
                // the animation frame.
                if (actionType == 1) {
                    enemies[bulletIndex].frame = (enemies[bulletIndex].frame + 1) % 16;
                }
                enemies[bulletIndex].y++;
                return;
            case 33:
                return;
            case 35:
                enemies[bulletIndex].y--;
                return;
            case 38:
                enemies[bulletIndex].frame = (enemies[bulletIndex].frame + 4) % 16;
                return;
        }
    }

    private void loadStoryText() {
        // wrapText makes each leading '&' an empty line, so the story starts eight lines down and
        // scrolls up into view as drawInfoScreen subtracts overlayTicks. The wrap width is 156 px.
        dialogLines = wrapText(font, "&&&&&&&&  在遥远东方的尽头，有一个被黑暗邪恶力量所控制的空间之门，因为守护之精灵的渐渐衰弱，他们越来越猖狂地进出空间之门，给人们带来了各种疾病，灾难。妖妖梦和所有魔法师一样，参加了这场持久战。", 156);
    }

    public int dialogChoice;
    
    private int readInt(byte[] data, int offset) {
        // This reads big-endian, so the byte at offset is the high byte. Masking each byte with
        // 0xFF stops sign extension, so the bytes 0x00 0x00 0x01 0x2C read back as 300.
        return ((data[0 + offset] & 0xFF) << 24) | ((data[1 + offset] & 0xFF) << 16) | ((data[2 + offset] & 0xFF) << 8) | ((data[3 + offset] & 0xFF) << 0);
    }
    
    private void writeInt(byte[] data, int offset, int value) {
        // This is the inverse of readInt: 300 becomes 0x00 0x00 0x01 0x2C, and a negative value
        // keeps its sign in the top byte.
        data[0 + offset] = (byte) ((value >> 24) & 0xFF);
        data[1 + offset] = (byte) ((value >> 16) & 0xFF);
        data[2 + offset] = (byte) ((value >> 8) & 0xFF);
        data[3 + offset] = (byte) ((value >> 0) & 0xFF);
    }
    
    
    protected void paint(Graphics graphics) {
        // The soft key labels are refreshed first, so drawStatusBar shows the labels for the
        // current state. State 0 and state 9 have no case here, so nothing is drawn while loading
        // starts or while paused.
        setSoftKeyLabels();
        graphics.setClip(0, 0, 176, 220);
        switch (this.state) {
        // Each splash fills the screen white, centres its image, and moves on after one second.
        case -2:
        	graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(logoImage, this.getWidth()/2, 110, (Graphics.HCENTER|Graphics.VCENTER));
            
            if ( firstFrame ) {
            	firstFrame = false;
            	startMillis = System.currentTimeMillis();
            }
            lastTime = 0;
            lastTime =  System.currentTimeMillis();//得到当前的系统时间
            elapsedMillis = lastTime - startMillis;//算出间隔时间
            if (elapsedMillis > 1000) {//如果间隔时间大于1秒 
                this.state = -1;
                elapsedMillis = 0;
                lastTime = 0;
                logoImage = null;
                firstFrame = true;
                System.gc(); 
            }
            break;
        case -1:
        	graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(backImage, this.getWidth()/2, 110, (Graphics.HCENTER|Graphics.VCENTER));
            
            if ( firstFrame ) {
            	firstFrame = false;
            	startMillis = System.currentTimeMillis();
            }
            lastTime = 0;
            lastTime =  System.currentTimeMillis();//得到当前的系统时间
            elapsedMillis = lastTime - startMillis;//算出间隔时间
            if (elapsedMillis > 1000) {//如果间隔时间大于1秒 
                this.state = 1;
                elapsedMillis = 0;
                lastTime = 0;
                backImage = null;
                firstFrame = true;
                System.gc(); 
            }
            break;
        case 1:
            drawLoadingScreen(graphics);
            break;
        // On the front screen the level is drawn behind the logo. With the menu open it shows
        // entries 1 to 7, and any open submenu is drawn over them.
        case 2:
            drawBackground(graphics);
            if (this.beamActive) {
                drawBossBeam(graphics);
            }
            drawActors(graphics);
            drawEnemyBullets(graphics);
            drawLogo(graphics);
            if (this.menuOpen) {
            	drawMenuList(graphics, menuNamesInGame, menuCursor, 1, menuNamesInGame.length - 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
            }
            drawStatusBar(graphics);
            break;
        case 3:
            if (this.inMenu) {
                // After game over, the menu list starts from the second entry.
                drawMenuList(graphics, menuNamesPaused, menuCursor, gameOver ? 1 : 0, gameOver ? menuNamesPaused.length - 1 : menuNamesPaused.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
                drawStatusBar(graphics);
            } else if (this.overlayActive && this.overlayMode != 1) {
                drawSkipFrame(graphics);
                drawInfoScreen(graphics);
            } else {
                // On level 1 at level frame 0, only a black screen is drawn.
                if (this.level == 1 && this.levelFrame == 0) {
                    fillBlack(graphics);
                } else {
                    drawBackground(graphics);
                    // Actors stay visible under the boss dialog only where the page's levelTable
                    // cell is 2, and on level 3 they are always drawn.
                    if (!this.overlayActive || levelTable[this.level - 1][this.overlayPage] == 2 || this.level == 3) {
                        drawActors(graphics);
                        updateEffects(graphics);
                    }
                    if (this.level == 1 && this.beamActive) {
                        drawBossBeam(graphics);
                    }
                    // Player effects are hidden during the death sequence.
                    if (!this.player.dying) {
                        if (this.fxActive) {
                            drawFxEffect(graphics);
                        }
                        if (this.bombActive) {
                            drawStack(graphics);
                        }
                        if (this.blastFlash) {
                            drawStackBase(graphics);
                        }
                        if (this.ringActive) {
                            drawRingEffect(graphics);
                        }
                    }
                    drawPlayerShots(graphics);
                    drawEnemyBullets(graphics);
                    // During an overlay, items, player effects, the queue slots and the charge
                    // cells are hidden, while the score and bars stay.
                    if (!this.overlayActive) {
                        drawItemDrops(graphics);
                    }
                    if (!this.gameOver) {
                        if (!this.overlayActive) {
                            drawPlayerEffects(graphics);
                        }
                        if (this.endMode) {
                            drawLevelClear(graphics);
                        }
                        // The start text shows while fewer than 25 scrolling ticks have passed
                        // since nextLevel.
                        if (this.scrollDistance < 25) {
                            drawStartText(graphics);
                        }
                    }
                    drawScore(graphics);
                    if (!this.overlayActive) {
                        drawSlotCursor(graphics);
                        drawItemSlots(graphics);
                    }
                    drawHud(graphics);
                    drawHealthBar(graphics);
                    if (!this.overlayActive) {
                        drawProgressCells(graphics);
                    }
                    if (this.gameOver) {
                        drawGameOver(graphics);
                    }
                    // The boss dialog draws its picture and two lines of text over the level until
                    // the overlay closes.
                    if (!this.gameOver && this.overlayMode == 1 && this.overlayActive) {
                        drawSkipHint(graphics);
                        drawDialogText(graphics);
                    }
                }
            }
            break;
        case 4:
            // Results draw the frame and the reveal step, with the pause menu over them while it
            // is open.
            drawFrame(graphics);
            drawResults(graphics, this.tallyStep);
            if (this.inMenu) {
            	drawMenuList(graphics, menuNamesPaused, menuCursor, 0, menuNamesPaused.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
            }
            drawStatusBar(graphics);
            break;
        case 6:
            drawHelp(graphics);
            drawStatusBar(graphics);
            break;
        case 7:
            drawAbout(graphics);
            drawStatusBar(graphics);
            break;
        case 8:
        	drawRanking(graphics);
            drawStatusBar(graphics);
            break;
        }
    }

    private void fillBlack(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
    }
      
    /**
     * The five high scores are drawn 28 px apart, numbered from 1.
     */
    private void drawRanking(Graphics graphics) {
    	graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.boldLargeFont);
        graphics.setColor(0xFF0000);
        graphics.drawString("得分排行", 88, 20, Graphics.HCENTER | Graphics.TOP);
		graphics.setFont(this.font);
        graphics.setColor(0xffffff);
        for (int i = 0; i < 5; i++) {
            graphics.drawString(String.valueOf(i + 1) + ".",16, 50 + i * 28, 0);
            graphics.drawString(highScores[i] + " " + "分", 32, 50 + i * 28, 0);
        }
	}
    
    private void drawAbout(Graphics graphics) {
    	graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.boldLargeFont);
        graphics.setColor(0xff0000);
        graphics.drawString("游戏关于", 88, 10, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("示例发行商中国地区", 88,40, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("独家发行", 88,58, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("www.publisher.example", 88,76, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("客服电话及邮箱：",88,94,Graphics.HCENTER| Graphics.TOP);
        graphics.drawString("000-00000000", 88, 112, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("service@", 88,130, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("publisher.example", 88, 148, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("游戏提供：示例工作室", 88,166, Graphics.HCENTER | Graphics.TOP);
	}
     
    /**
     * This fills from panelTop to the bottom edge and draws the labels set by setSoftKeyLabels. A
     * null label leaves that side blank.
     */
    private void drawStatusBar(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x499090);
        graphics.fillRect(0, this.panelTop, 176, 220 - this.panelTop);
        graphics.setColor(0x0);
        graphics.setFont(this.font);
        if (this.leftText != null) {
            graphics.drawString(this.leftText, 2, 220, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (this.rightText != null) {
            graphics.drawString(this.rightText, 174, 220, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
     
    /**
     * This shows eight of the 15 lines starting at helpPage. The title moves up by one font line
     * height per page, while the body lines use a fixed 18 px step relative to helpPage.
     */
    private void drawHelp(Graphics graphics) {
        final int lineHeight = font.getHeight() + 1;
        graphics.setClip(0, 0, 176, 220);
        final int yOffset = (lineHeight * this.helpPage);
        graphics.setColor(0x00);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.font);
        graphics.setColor(0xFF0000);
        graphics.drawString("游戏说明", 88, 4 - yOffset, Graphics.HCENTER | Graphics.TOP);       
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, 166, this.panelTop);
        String[] help = {
                "在遥远东方的尽头，有",
                "一个被黑暗邪恶力量所",
                "控制的空间之门，因为",
                "守护之精灵的渐渐衰弱",
                "，他们越来越猖狂地进",
                "出空间之门，给人们带",
                "来了各种疾病，灾难。",
                "妖妖梦和所有魔法师一",
                "样，参加了这场持久战",
                "斗。",
                "按五号键蓄力，当力量",
                "槽满了后松开能发出魔",
                "法，游戏中吃到十字架",
                "后，按三号键发出终极",
                "魔法。" };
        for (int j = this.helpPage; j < 8 + this.helpPage; ++j) {           
            graphics.drawString(help[j], 88, 30 + 18 * j - 18 * this.helpPage, Graphics.HCENTER | Graphics.TOP);
        }
    }
   
    public static int drawTextLines(final Graphics graphics, final int top, final int bottom, final Font font, final String[] lines, final int x, int y, final int anchor) {
        // Only lines whose top y lies in [top, bottom) are drawn, but y still advances past the
        // skipped lines. The return value is the y below the last line.
        final int lineHeight = font.getHeight() + 1;
        for (int i = 0; i < lines.length; ++i) {
            if (top <= y && y < bottom) {
                graphics.drawString(lines[i], x, y, anchor);
            }
            y += lineHeight;
        }
        return y;
    }
     
    public void drawScrollBar(final Graphics graphics, final int height, final int width, final int first, final int last, final int total, final int borderColor, final int backColor, final int thumbColor) {
        // The thumb spans first to min(last, total), scaled to height and inset by 1 px. For
        // example, height 100, first 10, last 20 and total 40 give a thumb from 25 to 50.
        final int thumbTop = height * first / total;
        int thumbEnd;
        if (last > total) {
            thumbEnd = total;
        }
        else {
            thumbEnd = last;
        }
        graphics.setColor(borderColor);
        graphics.fillRect(176 - width, 0, width, height);
        graphics.setColor(backColor);
        graphics.fillRect(176 - width + 1, 1, width - 2, height - 2);
        graphics.setColor(thumbColor);
        graphics.fillRect(176 - width + 1, thumbTop + 1, width - 2, height * thumbEnd / total - thumbTop - 2);
    }
    
    private void drawOptionMenus(final Graphics graphics) {
        // Each submenu is drawn over the main list in the same panel position. The two difficulty
        // menus share the same two labels.
        if (this.newGameMenuOpen) {
        	drawMenuList(graphics, difficultyNames, this.dialogChoice, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.loadMenuOpen) {
        	drawMenuList(graphics, difficultyNames, this.loadMenuChoice, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.stageListOpen) {
        	// The stage list shows the first entry plus one entry per unlocked stage for the
        	// chosen difficulty.
        	drawMenuList(graphics, stageNames, this.stageCursor, 0, (this.settings[2] != 0) ? (this.settings[3] + 1) : (this.settings[0] + 1), 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.soundMenuOpen) {
            final String[] labels = (this.settings[1] == 1) ? soundOnLabels : soundOffLabels;
            drawMenuList(graphics, labels, this.soundCursor, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
    }
    
    /**
     * Panel rows run from items[first] up to items[first + count - 1], and selected must stay
     * below first + count, since only values below first are clamped. The colour arguments reach
     * drawPanel in order, so selectedColor fills the outer rectangle and fillColor fills the
     * inner one.
     */
    protected void drawMenuList(final Graphics graphics, final String[] items, int selected, final int first, final int count, final int selectedColor, final int shadowColor, final int frameColor, final int fillColor, final int textColor, final int barColor, final int highlight) {
        final int fullHeight = 3 + (this.font.getHeight() * count) + 4;
        if (selected < first) {
            selected = first;
        }
        int startIndex = first;
        int visibleCount = count;
        int panelHeight = fullHeight;
        // 菜单高于面板时只显示能放下的行数，并滚动到选中项
        if (panelHeight > this.panelTop) {
            visibleCount = (this.panelTop - 7) / this.font.getHeight();
            panelHeight = 3 + (this.font.getHeight() * visibleCount) + 4;
            if (selected - startIndex >= visibleCount) {
                startIndex = selected - visibleCount + 1;
            }
        }
        this.drawPanel(graphics, this.panelTop, panelHeight, selectedColor, shadowColor, frameColor, fillColor);
        graphics.setColor(barColor);
        // The bar sits on the selected row, counted from the first visible row. For example, with
        // a 16 px font, a 119 px panel under panelTop 203, and selected 3 with first 1, it lands
        // at y 119.
        graphics.fillRect(3, this.panelTop - panelHeight + 3 + this.font.getHeight() * (selected - startIndex), 169, this.font.getHeight());
        graphics.setFont(this.font);
        graphics.setColor(textColor);
        int lineY = this.panelTop - panelHeight + 3;
        for (int i = startIndex; i < startIndex + visibleCount; ++i) {
            graphics.drawString(items[i], 10, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += this.font.getHeight();
        }
        if (highlight != -1) {
            graphics.setColor(selectedColor);
            graphics.drawString(items[selected], 10, this.panelTop - panelHeight + 3 + this.font.getHeight() * (selected - startIndex), Graphics.LEFT | Graphics.TOP);
        }
    }
   
    public void drawPanel(final Graphics graphics, final int bottom, final int height, final int outerColor, final int shadowColor, final int frameColor, final int fillColor) {
        // The panel grows upward from bottom. It draws an outer block, a shadow offset 2 px right
        // and down, the frame, and an inset fill 3 px in.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(outerColor);
        graphics.fillRect(0, bottom - height, 176, height);
        graphics.setColor(shadowColor);
        graphics.fillRect(4, bottom - height + 4, 171, height - 5);
        graphics.setColor(frameColor);
        graphics.fillRect(2, bottom - height + 2, 171, height - 5);
        graphics.setColor(fillColor);
        graphics.fillRect(3, bottom - height + 3, 169, height - 7);
    }
  
    private void drawInfoScreen(final Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.font);
        // The clip keeps the text inside the frame drawn by drawSkipFrame. The story scrolls up 1
        // px per overlay tick.
        graphics.setClip(10, 18, 166, 166);
        if (this.overlayMode == 0) {
            drawTextLines(graphics, 20, 190, this.font, this.dialogLines, 11, 20 - this.overlayTicks, Graphics.LEFT | Graphics.TOP);
        }
        else {
            drawEnding(graphics);
        }
    }
    
    private void drawEnding(final Graphics graphics) {
        graphics.setFont(this.font);
        // The text colour fades on a 120-tick cycle: black, then 0x444444, 0x888888 and 0xCCCCCC,
        // white during ticks 30 to 69, and back down.
        final int phase = this.overlayTicks % 120;
        if (phase < 5) {
            graphics.setColor(0);
        }
        else if (phase < 10) {
            graphics.setColor(4473924);
        }
        else if (phase < 20) {
            graphics.setColor(8947848);
        }
        else if (phase < 30) {
            graphics.setColor(13421772);
        }
        else if (phase < 70) {
            graphics.setColor(16777215);
        }
        else if (phase < 80) {
            graphics.setColor(13421772);
        }
        else if (phase < 90) {
            graphics.setColor(8947848);
        }
        else if (phase < 100) {
            graphics.setColor(4473924);
        }
        else {
            graphics.setColor(0);
        }
        // The ending text shows during the first 100 ticks. From tick 121 a fixed closing line is
        // shown instead, and ticks 100 to 120 show nothing.
        if (this.overlayTicks < 100) {
            drawTextLines(graphics, 40, 180, this.font, this.dialogLines, 88, 60, Graphics.TOP | Graphics.HCENTER);
        }
        else if (this.overlayTicks > 120) {
            graphics.drawString("待续......", 88, 170, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    private void drawDialogText(final Graphics graphics) {
        drawBottomBorder(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.smallFont);
        // Each overlayPage step scrolls the list up by two small-font lines. Only lines starting in
        // [170, 196) are drawn. Example: with a 12 px small font (13 px step) and overlayPage 2, the
        // start is 118, so lines 4 and 5 land at 170 and 183.
        drawTextLines(graphics, 170, 170 + 26, this.smallFont, this.dialogLines, 8, 170 - (this.smallFont.getHeight() + 1) * this.overlayPage * 2, Graphics.LEFT | Graphics.TOP);
    }
     
    private void drawBottomBorder(final Graphics graphics) {
        // This builds a 176 px wide, 48 px tall strip at y 160 from pieces of image 72: a left
        // end, middle pieces cut from x 15, and a right end.
        drawClippedImage(graphics, 0, 160, this.images[72], 0, 0, 33, 48);
        drawClippedImage(graphics, 33, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 51, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 69, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 87, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 105, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 123, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 141, 160, this.images[72], 15, 0, 2, 48);
        drawClippedImage(graphics, 143, 160, this.images[72], 15, 0, 33, 48);
    }
     
    private void drawFrame(final Graphics graphics) {
        // This draws a black screen framed by pieces of image 72, with 32 px corners and edges
        // tiled at 16 px steps.
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
        drawClippedImage(graphics, 8, 8, this.images[72], 0, 0, 32, 32);
        drawClippedImage(graphics, 40, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 56, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 72, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 88, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 104, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 120, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 136, 8, this.images[72], 16, 0, 32, 32);
        drawClippedImage(graphics, 8, 40, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 56, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 72, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 88, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 104, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 120, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 136, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 152, this.images[72], 0, 16, 32, 32);
        drawClippedImage(graphics, 164, 40, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 56, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 72, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 88, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 104, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 120, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 136, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 40, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 56, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 72, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 88, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 104, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 120, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 136, 152, this.images[72], 16, 16, 32, 32);
    }
     
    private void drawSkipFrame(final Graphics graphics) {
        // This draws a double white border around the story and ending. The skip hint below it is
        // shown for 4 of every 8 overlay ticks.
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(3, 3, 172, 204);
        graphics.drawLine(3, 3, 3 + 169, 3);
        graphics.drawLine(3, 3, 3, 3 + 201);
        graphics.drawLine(3, 3 + 201, 172, 3 + 201);
        graphics.drawLine(3 + 169, 3, 172, 3 + 201);
        graphics.drawLine(5, 5, 5 + 165, 5);
        graphics.drawLine(5, 5, 5, 5 + 197);
        graphics.drawLine(5, 5 + 197, 170, 5 + 197);
        graphics.drawLine(5 + 165, 5, 170, 5 + 197);
        if (this.overlayTicks / 4 % 2 == 0) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawString("跳过: *", 14, 185, 0);
        }
    }
     
    private void drawSkipHint(final Graphics graphics) {
        // Cell 0 draws image 70 at the centre and cell 1 draws image 69 at the left. Cell 2 draws
        // no picture and leaves the actors visible instead.
        if (levelTable[this.level - 1][this.overlayPage] == 0) {
            graphics.drawImage(this.images[70], 88, 64, 0);
        }
        else if (levelTable[this.level - 1][this.overlayPage] == 1) {
            graphics.drawImage(this.images[69], 0, 48, 0);
        }
        if (this.blinkTicks / 4 % 2 == 0) {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, 176, 220);
            graphics.drawString("跳过: *", 6, 145, 0);
        }
    }
     
    private void drawResults(final Graphics graphics, int step) {
        if (step > 11) {
            step = 11;
        }
        if (step < 1) {
            return;
        }
        graphics.setFont(this.smallFont);
        // 各分支依次贯穿，步数越大显示的结算项越多
        switch (step) {
        case 11:
            drawNumber(graphics, 129, 161, this.player.score);
        case 10:
            drawOutlinedString(graphics, 30, 160, "合计 : ", 0xff2000, 0x793311);
        case 9:
            drawNumber(graphics, 129, 141, this.prevScore);
        case 8:
            drawOutlinedString(graphics, 32, 140, "得分 : ", 0x6FFF6C, 0x038300);
        case 7:
            drawOutlinedString(graphics, 75, 118, "=", 0x6FFF6C, 0x038300);
            drawNumber(graphics, 129, 120, this.hpBonus);
        case 6:
            drawResultLifeBar(graphics);
        case 5:
            drawOutlinedString(graphics, 32, 105, "生命", 0x6FFF6C, 0x038300);
        case 4:
            drawOutlinedString(graphics, 75, 83, "=", 0x6FFF6C, 0x038300);
            drawNumber(graphics, 129, 85, this.killBonus);
        case 3:
            drawNumber(graphics, 115, 71, this.killRate);
            graphics.drawImage(this.images[73], 129, 72, 0);
        case 2:
            drawOutlinedString(graphics, 32, 70, "杀伤率", 0x6FFF6C, 0x038300);
        case 1:
            graphics.setFont(this.fontLarge);
            // This shows level - 1, because nextLevel, or the level++ after level 3, has already
            // raised the level when the tally runs.
            drawOutlinedString(graphics, 30, 30, "关卡 " + (this.level - 1), 0xfcfcfc, 0xfe);
            drawOutlinedString(graphics, 100, 30, "结果", 0xfcfcfc, 0xfe);
      
        }
    }
     
    private void drawResultLifeBar(final Graphics graphics) {
        // This clamps hp at 0 in place. The bar uses 3 px per hp, so a full bar is 57 px at hp 19.
        if (this.player.hp < 0) {
            this.player.hp = 0;
        }
        graphics.drawImage(this.images[51], 77, 107, 0);
        graphics.setColor(0x06FF00);
        graphics.fillRect(80, 110, this.player.hp * 3, 2);
        graphics.setColor(0x804834);
        graphics.fillRect(80 + this.player.hp * 3, 110, 19 * 3 - this.player.hp * 3, 2);
    }

  public int fxStep;
  public int[] _baseWX;
  public int[] _baseWY;
  public int stackCounter;
  public int n;
  protected int param;
  protected int value;
  protected int result;
  public int[] score_sum;
  private int ringFrame;

  private void drawOutlinedString(Graphics g, int x, int y, String text, int bodyColor, int borderColor) {
    // The text is drawn four times, shifted 1 px in each direction in the border colour, then once
    // on top in the body colour.
    g.setColor(borderColor);// set border color
    g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
    g.setColor(bodyColor);// set font color
    g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);

  }

  /**
   * Draws up to 7 digits right to left, with x as the position of the last digit and each earlier
   * digit 8 px further left. For example, 305 puts 5 at x, 0 at x-8 and 3 at x-16. There are no
   * leading zeros, and only the lowest 7 digits show. This overwrites the shared spriteIndex.
   */
  private void drawNumber(Graphics g, int x, int y, int number) {
    int remaining;
    remaining = number;
    for( spriteIndex = 0; spriteIndex < 7; spriteIndex++ ) {
      if( remaining == 0 ) {
        if( spriteIndex == 0 ) {
          drawClippedImage(g, x,
              y, images[ 60 ],
              72, 0, 8,
              10);
        }

        return;
      }
      if( remaining % 10 == 0 ) {
        drawClippedImage(g, x - 8 * spriteIndex,
            y, images[ 60 ],
            72, 0, 8,
            10);
      }
      else {
        drawClippedImage(g, x - 8 * spriteIndex,
            y, images[ 60 ],
            remaining % 10 * 8 - 8, 0,
            8, 10);
      }
      remaining /= 10;
    }


  }

  private void drawLoadingScreen(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, 176, 220);

    g.setColor(255, 0, 0);
    g.drawString("示例工作室", 88, 40, Graphics.HCENTER | Graphics.TOP);

    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("加载中...", 15, 180, Graphics.LEFT | Graphics.TOP);

    // The bar inside the 101 px frame grows 1 px per loadProgress percent.
    if( loadState == 0 ) {
      g.setColor(0x000000);
      g.drawRect(38, 134, 101, 10);
      g.setColor(0xff0000);
      g.fillRect(39, 135, loadProgress, 9);

    }
  }

  private void drawLogo(Graphics g) {
    g.drawImage(images[ 71 ], 4, 37, Graphics.LEFT | Graphics.TOP);
  }

  private void drawStageTiles(int tileType) {
    try {

      // tileType % 3 picks the tile sheet, and since callers pass level + 3k, that means one sheet
      // per level. (tileType - 1) / 3 mod 6 picks the strip. Each strip is 11 by 3 tiles of 16 px
      // taken from the map data. Any exception is swallowed, leaving that strip partly painted or
      // unchanged.
      if( (tileType) % 3 == 1 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int tileRow = 2;
        while( tileRow >= 0 ) {
          int tileCol = 10;
          while( tileCol >= 0 ) {
            // Map rows count back from the end. tileType 1 reads rows 98 to 100 and tileType 4
            // reads rows 95 to 97. For example, scrollDistance 48 on level 1 gives tileType 19,
            // which is strip 0 with rows 80 to 82. This sheet is 12 tiles wide.
            byte tile = MapData.tilesA[ (tileRow + (98 - 3 * (((tileType) - 1) / 3))) * 11 + tileCol ];
            drawClippedImage(buffers[ layerIndex ],
                16 * tileCol,
                16 * tileRow,
                images[ 87 ],

                16 * (tile % 12), 16 * (tile / 12),
                16, 16);
            tileCol--;
          }
          tileRow--;
        }
      }

      else if( (tileType) % 3 == 2 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int tileRow = 2;
        while( tileRow >= 0 ) {
          for( int tileCol = 10; tileCol >= 0; tileCol-- ) {
            // For level 2 the rows start at 105 and the sheet is 8 tiles wide.
            byte tile = MapData.tilesB[ (tileRow + ((3 * 35) - 3 * (((tileType) - 2) / 3))) * 11 + tileCol ];

            drawClippedImage(buffers[ layerIndex ],
                16 * tileCol,
                16 * tileRow,
                images[ 103 ],


                16 * (tile % 8), 16 * (tile / 8),
                16, 16);
          }
          tileRow--;
        }

      }

      else if( (tileType) % 3 == 0 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int tileRow = 2;
        while( tileRow >= 0 ) {
          int tileCol = 10;
          while( tileCol >= 0 ) {
            // For level 3 the rows start at 108 and the sheet is 18 tiles wide.
            byte tile = MapData.tilesC[ (tileRow + ((3 * 36) - 3 * (((tileType) - 3) / 3))) * 11 + tileCol ];
            drawClippedImage(buffers[ layerIndex ],
                16 * tileCol,
                16 * tileRow,
                images[ 120 ],


                16 * (tile % 18), 16 * (tile / 18),
                16, 16);
            tileCol--;
          }
          tileRow--;
        }


      }
    }
    catch( Exception e ) {
    }
  }

  private void drawBackground(Graphics g) {
    g.setColor(0x000000);
    g.setClip(0, 0, 176, 220);
    g.fillRect(0, 0, 176, 220);


    // The ring's background flash is cancelled once the player is no longer active.
    if( player.active == false ) {
      ringActive = false;
    }
    if( ringActive ) {

      // While the ring runs, 8 of every 16 ringTimer values leave only the black fill, which
      // makes the background flash.
      if( (ringTimer % 16 == 0 ||
          ringTimer % 16 == 1 ||
          ringTimer % 16 == 4 ||
          ringTimer % 16 == 5 ||
          ringTimer % 16 == 6 ||
          ringTimer % 16 == 7 ||
          ringTimer % 16 == 10 ||
          ringTimer % 16 == 11) )
        return;
    }

    // The layer last filled (layerIndex) lands in slot 0 at the top, and older layers follow
    // downward. For example, with layerIndex 2, layer 2 sits at bgScrollY-80, layer 1 at +48 and
    // layer 0 at +96. Raising bgScrollY scrolls all six down together.
    spriteIndex = 5;
    while( spriteIndex >= 0 ) {
      g.drawImage(bgLayers[ spriteIndex ],
          0,
          (6 - spriteIndex + layerIndex) % 6 * 48 + bgScrollY - 80,
          Graphics.LEFT | Graphics.TOP);
      spriteIndex--;
    }

  }

  /**
   * Besides drawing, this advances several timers once per paint: the aura frame, invincibility,
   * the bonus display, the death counter, the shield and the hit spark. paint skips it during
   * overlays and after game over, so those timers pause then.
   */
  private void drawPlayerEffects(Graphics g) {
    animFrame++;
    // Because the reset happens before the checks, animFrame stays in 0..11. The aura shows
    // image 1+3k for frames 0-3, 2+3k for 4-5, 3+3k for 6-10 and 2+3k for 11, where k =
    // player.type/3.
    if( animFrame >= 12 ) {
      animFrame = 0;
    }
    if( animFrame < 4 && isPlayerVisible() ) {
      g.drawImage(images[ 1 + 3 * (player.type / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( animFrame < 6 && isPlayerVisible() ) {
      g.drawImage(images[ 2 + 3 * (player.type / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( animFrame < 11 && isPlayerVisible() ) {
      g.drawImage(images[ 3 + 3 * (player.type / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( animFrame <= 12 && isPlayerVisible() ) {
      g.drawImage(images[ 2 + 3 * (player.type / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }

    if( invincible ) {
      // invincibleTimer goes from -1 back to 0 after the increment, so the next run starts counting from
      // zero.
      if( invincibleTimer > 22 ) {
        invincible = false;
        invincibleTimer = -1;
      }
      invincibleTimer++;
    }


    if( gotHeal && player.showBonus ) {
      // player.timer runs 0..14, showing three images for 5 frames each (for example, timer 7
      // shows image 33).
      if( player.timer < 15 ) {
        g.drawImage(images[ 32 + (player.timer / 5) ],
            player.x - 20,
            player.y - 20,
            Graphics.LEFT | Graphics.TOP);
      }
      else {
        player.showBonus = false;
        gotHeal = false;
      }
      player.timer++;
    }
    else if( player.showBonus ) {
      // A power-up shows images 35 to 37 for five paints each, and the display then clears
      // showBonus.
      if( player.timer < 15 ) {
        g.drawImage(images[ 35 + (player.timer / 5) ],
            player.x - 20,
            player.y - 20,
            Graphics.LEFT | Graphics.TOP);
      }
      else {
        player.showBonus = false;
      }
      player.timer++;
    }

    if( player.dying ) {
      player.counter++;
      // The death sequence lasts 35 frames before the player goes inactive and gameOver is
      // set.
      if( player.counter >= 35 ) {
        player.active = false;
        gameOver = true;
      }
    }


    // The effect shows steadily up to 81, then blinks with 3-frame gaps at 82-84, 88-90 and 94-96,
    // and ends after 100. shieldTimer is never reset here, so it must be zeroed before shieldActive is
    // set.
    if( shieldActive ) {
      if( shieldTimer < 82 ) {
        g.drawImage(images[ 31 ],
            player.x - 24,
            player.y - 24,
            Graphics.LEFT | Graphics.TOP);

      }
      else if( shieldTimer >= 85 ) {
        if( shieldTimer < 88 ) {
          g.drawImage(images[ 31 ],
              player.x - 24,
              player.y - 24,
              Graphics.LEFT | Graphics.TOP);

        }
        else if( shieldTimer >= 91 ) {
          if( shieldTimer < 94 ) {
            g.drawImage(images[ 31 ],
                player.x - 24,
                player.y - 24,
                Graphics.LEFT | Graphics.TOP);

          }
          else if( shieldTimer >= 97 ) {
            g.drawImage(images[ 31 ],
                player.x - 24,
                player.y - 24,
                Graphics.LEFT | Graphics.TOP);
          }
        }
      }
      if( shieldTimer >= 100 ) {
        shieldActive = false;
      }
      shieldTimer++;
    }

    if( player.showHitSpark ) {


      g.drawImage(images[ 65 + player.hitSparkTimer / 2 ],
          player.x + player.hitSparkX - 8,
          player.y + player.hitSparkY - 8,
          Graphics.LEFT | Graphics.TOP);


      player.hitSparkTimer++;
      // hitSparkTimer 0..7 shows images 65 to 68 for two frames each, then the flag clears and the
      // counter resets for the next use.
      if( player.hitSparkTimer > 7 ) {
        player.showHitSpark = false;
        player.hitSparkTimer = 0;
      }
    }
  }

  private void drawFxEffect(Graphics g) {

    // Above 15, fxStep is clamped to 13, 14 or 15 with the same remainder mod 3, so the rung
    // pattern keeps its phase. The loop draws pairs at fxStep, fxStep-3 and so on down to 0. For
    // example, fxTick 7 draws rungs 7, 4 and 1, each pair mirrored and 6 px higher per step.
    fxStep = fxTick;
    if( fxStep > 15 && (fxStep % 3 == 0) ) {
      fxStep = 15;
    }
    if( fxStep > 15 && (fxStep % 3 == 1) ) {
      fxStep = 13;
    }
    if( fxStep > 15 && (fxStep % 3 == 2) ) {
      fxStep = 14;
    }
    while( fxStep >= 0 ) {
      g.drawImage(images[ getCharImageIndex(fxStep) ],
          player.x - 7 - fxStep - 16,
          player.y - 31 - fxStep * 6,
          Graphics.LEFT | Graphics.TOP);
      g.drawImage(images[ getCharImageIndex(fxStep) ],
          player.x + 7 + fxStep - 16,
          player.y - 31 - fxStep * 6,
          Graphics.LEFT | Graphics.TOP);
      fxStep -= 3;
    }

    fxTick++;
    // The effect lasts 51 frames and then resets fxTick for the next trigger.
    if( fxTick > 50 ) {
      fxActive = false;
      fxTick = 0;
    }
  }

  /**
   * Rungs 0 to 2 use image 19, 3 to 7 image 20, 8 to 12 image 21, and 13 to 15 image 22. These are
   * the same bands checkEnemyHits uses for its reach.
   */
  private int getCharImageIndex(int rung) {
    if( rung <= 2 ) {
      return 19;
    }
    else if( rung <= 7 ) {
      return 20;
    }
    else if( rung <= 12 ) {
      return 21;
    }
    return rung > 15 ? 0 : 22;
  }

  /**
   * Beam rows 0 to 3 use image 78, 4 to 8 image 79, 9 to 13 image 80, and 14 to 18 image 81. These
   * are the same bands checkEnemyAttacks uses for its box size.
   */
  private int getFrameIndex(int beamRow) {
    if( beamRow <= 3 ) {
      return 78;
    }
    else if( beamRow <= 8 ) {
      return 79;
    }
    else if( beamRow <= 13 ) {
      return 80;
    }
    return beamRow > 18 ? 0 : 81;
  }

  /**
   * There are 25 shot slots. type % 3 selects an 8, 16 or 32 px sprite set, centered on the shot
   * position. This overwrites spriteIndex.
   */
  private void drawPlayerShots(Graphics g) {
    spriteIndex = 0;
    while( spriteIndex < 25 ) {
      if( playerShots[ spriteIndex ].active ) {
        switch( playerShots[ spriteIndex ].type % 3 ) {
          case 0:
            drawShotImage(10, playerShots[ spriteIndex ].index,
                playerShots[ spriteIndex ].x - 4,
                playerShots[ spriteIndex ].y - 4, g);

            break;
          case 1:
            drawShotImage(13, playerShots[ spriteIndex ].index,
                playerShots[ spriteIndex ].x - 8,
                playerShots[ spriteIndex ].y - 8, g);

            break;
          case 2:
            drawShotImage(16, playerShots[ spriteIndex ].index,
                playerShots[ spriteIndex ].x - 16,
                playerShots[ spriteIndex ].y - 16, g);

            break;
        }

      }
      spriteIndex++;
    }

  }

  /**
   * bombTimer is counted in 8 px units above the player. For example, with bombTimer 10, image
   * 23 is clipped to 80 px at y-88, then a full image 24 goes at y-56, then image 24 is clipped to
   * 16 px at y-24.
   */
  private void drawStack(Graphics g) {
    stackCounter = bombTimer;
    drawClippedImage(g,
        player.x - 16,
        player.y - stackCounter * 8 - 8,
        images[ 23 ],

        0, 0,
        32, stackCounter * 8);
    if( stackCounter <= 4 ) {
      return;
    }
    stackCounter -= 4;
    while( stackCounter > 4 ) {
      g.drawImage(images[ 24 ],
          player.x - 16,
          player.y - stackCounter * 8 - 8,
          Graphics.LEFT | Graphics.TOP);
      stackCounter -= 4;
    }
    drawClippedImage(g,
        player.x - 16,
        player.y - stackCounter * 8 - 8,
        images[ 24 ],


        0, 0,
        32, stackCounter * 8);
  }

  /**
   * Draws six 32 px copies of image 24 upward from blastY, raised by bombTimer*8. This overwrites
   * stackCounter.
   */
  private void drawStackBase(Graphics g) {

    stackCounter = 0;
    while( stackCounter < 6 ) {
      g.drawImage(images[ 24 ],
          blastX - 16,
          blastY - stackCounter * 32 - 32 - bombTimer * 8,

          Graphics.LEFT | Graphics.TOP);

      stackCounter++;
    }
  }

  /**
   * The ring lasts 36 ringTimer frames, and ringFrame = ringTimer % 3 cycles through images
   * 25-27 for the straight arms and 28-30 for the diagonals. ringTimer is not reset here, so it
   * must be zeroed before ringActive is set or the ring ends at once. The armStep - armStep terms
   * cancel, and each ring sits 2*armStep or 2*diagonalStep further out than the previous one.
   */
  private void drawRingEffect(Graphics g) {
    int armStep = 36;
    final int diagonalStep = 28;

    if( ringTimer >= 36 ) {
      ringActive = false;
      return;
    }

    // This must be set before the drawRotatedRingFrame calls below, which add ringFrame to their
    // index.
    ringFrame = ringTimer % 3;
    drawRotatedRingFrame(25, player.x - 12,
        player.y + 20 + armStep - armStep,
        g);

    drawRotatedRingFrame(25, player.x - 12,
        player.y - 20 - armStep - armStep,
        g);

    g.drawImage(images[ 25 + ringFrame ],
        player.x + 24 + armStep - armStep,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 25 + ringFrame ],
        player.x - 24 - armStep - armStep,
        player.y - 12,

        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + diagonalStep - diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    drawRotatedRingFrame(28, player.x - 16 - diagonalStep - diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep,
        g);

    drawRotatedRingFrame(28, player.x + 16 + diagonalStep - diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - diagonalStep - diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    drawRotatedRingFrame(25, player.x - 12,
        player.y + 20 + armStep - armStep + 2 * armStep,
        g);

    drawRotatedRingFrame(25, player.x - 12,
        player.y - 20 - armStep - armStep - 2 * armStep,
        g);

    g.drawImage(images[ 25 + ringFrame ],
        player.x + 24 + armStep - armStep + 2 * armStep,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 25 + ringFrame ],
        player.x - 24 - armStep - armStep - 2 * armStep,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + diagonalStep - diagonalStep + 2 * diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep + 2 * diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    drawRotatedRingFrame(28, player.x - 16 - diagonalStep - diagonalStep - 2 * diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep + 2 * diagonalStep,
        g);

    drawRotatedRingFrame(28, player.x + 16 + diagonalStep - diagonalStep + 2 * diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep - 2 * diagonalStep,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - diagonalStep - diagonalStep - 2 * diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep - 2 * diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    drawRotatedRingFrame(25, player.x - 12,
        player.y + 20 + armStep - armStep + 2 * armStep + 2 * armStep,
        g);

    drawRotatedRingFrame(25, player.x - 12,
        player.y - 20 - armStep - armStep - 2 * armStep - 2 * armStep,
        g);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + diagonalStep - diagonalStep + 2 * diagonalStep + 2 * diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep + 2 * diagonalStep + 2 * diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    drawRotatedRingFrame(28, player.x - 16 - diagonalStep - diagonalStep - 2 * diagonalStep - 2 * diagonalStep,
        player.y + 12 + diagonalStep - diagonalStep + 2 * diagonalStep + 2 * diagonalStep,
        g);

    drawRotatedRingFrame(28, player.x + 16 + diagonalStep - diagonalStep + 2 * diagonalStep + 2 * diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep - 2 * diagonalStep - 2 * diagonalStep,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - diagonalStep - diagonalStep - 2 * diagonalStep - 2 * diagonalStep,
        player.y - 12 - diagonalStep - diagonalStep - 2 * diagonalStep - 2 * diagonalStep,
        Graphics.LEFT | Graphics.TOP);

    ringTimer++;
  }

  /**
   * Draws enemies[spriteIndex] with counter 0..12 across images 38-40. At 4 and 8 both adjacent
   * ranges match, so two frames are drawn. While scrolling, the sprite moves down 1 px per count.
   */
  private void drawSmallExplosion(Graphics g, int xOffset, int yOffset) {

    if( 0 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 4 ) {
      g.drawImage(images[ 38 ],

          enemies[ spriteIndex ].x - 8 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 8 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 8 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 4 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 8 ) {
      g.drawImage(images[ 39 ],

          enemies[ spriteIndex ].x - 8 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 8 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 8 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 8 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 12 ) {
      g.drawImage(images[ 40 ],
          enemies[ spriteIndex ].x - 8 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 8 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 8 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
  }

  /**
   * Same as drawSmallExplosion for the 32 px set 41-44, with shared boundaries at 4, 6 and 9.
   */
  private void drawLargeExplosion(Graphics g, int xOffset, int yOffset) {

    if( 0 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 4 ) {
      g.drawImage(images[ 41 ],
          enemies[ spriteIndex ].x - 16 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 16 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 16 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 4 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 6 ) {
      g.drawImage(images[ 42 ],
          enemies[ spriteIndex ].x - 16 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 16 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 16 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 6 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 9 ) {
      g.drawImage(images[ 43 ],
          enemies[ spriteIndex ].x - 16 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 16 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 16 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 9 <= enemies[ spriteIndex ].counter && enemies[ spriteIndex ].counter <= 12 ) {
      g.drawImage(images[ 44 ],
          enemies[ spriteIndex ].x - 16 + xOffset,
          scrolling ? enemies[ spriteIndex ].y - 16 + yOffset + enemies[ spriteIndex ].counter : enemies[ spriteIndex ].y - 16 + yOffset,
          Graphics.LEFT | Graphics.TOP);

    }
  }

  /**
   * Takes the first inactive slot of 30, and when all are active, nothing is spawned. A negative
   * start count delays the effect by timerOffset frames. The position comes from
   * enemies[spriteIndex].
   */
  private void spawnEnemyEffect(int xOffset, int yOffset, int timerOffset, int type) {
    int i = 0;
    while( i < 30 ) {
      if( particles[ i ].active ) {
        i++;
        continue;
      }

      particles[ i ].x = enemies[ spriteIndex ].x + xOffset;
      particles[ i ].y = enemies[ spriteIndex ].y + yOffset;
      particles[ i ].active = true;
      particles[ i ].counter = 0 - timerOffset;
      particles[ i ].type = type;
      break;
    }

  }

  /**
   * This is the same as spawnEnemyEffect but placed around the player. onPlayerHit uses it for the
   * ten death bursts. Types 3 and 4 do not drift with the scroll.
   */
  private void spawnPlayerEffect(int xOffset, int yOffset, int timerOffset, int type) {
    int i = 0;
    while( i < 30 ) {
      if( particles[ i ].active ) {
        i++;
        continue;
      }

      particles[ i ].x = player.x + xOffset;
      particles[ i ].y = player.y + yOffset;
      particles[ i ].active = true;
      particles[ i ].counter = 0 - timerOffset;
      particles[ i ].type = type;
      break;
    }

  }

  /**
   * Each effect lives 13 visible frames (0..12) after any delay, then frees its slot. Types 1 and
   * 3 use the 16 px set, and all others use the 32 px set. This overwrites spriteIndex.
   */
  private void updateEffects(Graphics g) {
    spriteIndex = 0;
    while( spriteIndex < 30 ) {
      if( particles[ spriteIndex ].active ) {
        // Types below 3 drift down 1 px per frame while scrolling, even during their delay.
        if( scrolling ) {
          if( particles[ spriteIndex ].type < 3 ) {
            particles[ spriteIndex ].y++;
          }
        }
        if( particles[ spriteIndex ].counter < 0 ) {
          particles[ spriteIndex ].counter++;
        }
        else {

          if( particles[ spriteIndex ].type == 1 ||
              particles[ spriteIndex ].type == 3 ) {
            if( 0 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 4 ) {
              g.drawImage(images[ 38 ],
                  particles[ spriteIndex ].x - 8,
                  particles[ spriteIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 4 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 8 ) {
              g.drawImage(images[ 39 ],
                  particles[ spriteIndex ].x - 8,
                  particles[ spriteIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 8 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 12 ) {
              g.drawImage(images[ 40 ],
                  particles[ spriteIndex ].x - 8,
                  particles[ spriteIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
          }
          else {
            if( 0 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 4 ) {
              g.drawImage(images[ 41 ],
                  particles[ spriteIndex ].x - 16,
                  particles[ spriteIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 4 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 6 ) {
              g.drawImage(images[ 42 ],
                  particles[ spriteIndex ].x - 16,
                  particles[ spriteIndex ].y - 16,

                  Graphics.LEFT | Graphics.TOP);
            }
            if( 6 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 9 ) {
              g.drawImage(images[ 43 ],
                  particles[ spriteIndex ].x - 16,
                  particles[ spriteIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 9 <= particles[ spriteIndex ].counter && particles[ spriteIndex ].counter <= 12 ) {
              g.drawImage(images[ 44 ],
                  particles[ spriteIndex ].x - 16,
                  particles[ spriteIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
          }
          particles[ spriteIndex ].counter++;

          if( particles[ spriteIndex ].counter > 12 ) {
            particles[ spriteIndex ].active = false;
          }

        }
      }
      spriteIndex++;
    }

  }

  /**
   * Draws the image, then a mirrored copy mirrorOffset px to the right. A new Image is created on
   * every call.
   */
  private void drawMirroredPair(int imageIndex, int x, int y, int mirrorOffset, Graphics g) {

    g.drawImage(images[ imageIndex ],
        x,
        y,

        Graphics.LEFT | Graphics.TOP);


    Image mirroredImage = Image.createImage(images[ imageIndex ],
        0, 0,
        images[ imageIndex ].getWidth(), images[ imageIndex ].getHeight(),
        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
    g.drawImage(mirroredImage,
        x + mirrorOffset,
        y,
        Graphics.LEFT | Graphics.TOP);

    mirroredImage = null;

  }

  /**
   * This rotates images[imageIndex + ringFrame] by 90 degrees into a new image on every call, so
   * ringFrame must be set first.
   */
  private void drawRotatedRingFrame(int imageIndex, int x, int y, Graphics g) {

    Image image = Image.createImage(images[ imageIndex + ringFrame ],
        0, 0,
        images[ imageIndex + ringFrame ].getWidth(), images[ imageIndex + ringFrame ].getHeight(),
        javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
    g.drawImage(image,
        x, y,
        Graphics.LEFT | Graphics.TOP);

    image = null;
  }

  /**
   * This rotates the image by 90 degrees into a new image on every call. The type 3 bullet and the
   * kind 4 muzzle flash use it to spin.
   */
  private void drawRotatedImage(int imageIndex, int x, int y, Graphics g) {

    Image image = Image.createImage(images[ imageIndex ],
        0, 0,
        images[ imageIndex ].getWidth(), images[ imageIndex ].getHeight(),
        javax.microedition.lcdui.game.Sprite.TRANS_ROT90);
    g.drawImage(image,
        x, y,
        Graphics.LEFT | Graphics.TOP);

    image = null;
  }

  /**
   * Even frameNo values from 0 to 6 draw imgId and odd values from 1 to 7 draw imgId + 1, while
   * any other value draws nothing. Because setFacing gives even values along the axes and odd ones
   * on diagonals, one image shows for each.
   */
  private void drawSwitchFrame(int imgId, int frameNo, int xPos, int yPos, Graphics g) {

    switch( frameNo ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,
            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 3:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 5:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 6:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 7:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * frameNo 0..11 cycles imgId, +1, +2 at bullets[spriteIndex], and any other value draws nothing.
   */
  private void drawAnimatedFrame(int imgId, int offset, int frameNo, Graphics g) {
    switch( frameNo ) {
      case 0:
        g.drawImage(images[ imgId ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 2:
        g.drawImage(images[ imgId + 2 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 3:
        g.drawImage(images[ imgId ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 4:
        g.drawImage(images[ imgId + 1 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 5:
        g.drawImage(images[ imgId + 2 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 6:
        g.drawImage(images[ imgId ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 7:
        g.drawImage(images[ imgId + 1 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 8:
        g.drawImage(images[ imgId + 2 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 9:
        g.drawImage(images[ imgId ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 10:
        g.drawImage(images[ imgId + 1 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 11:
        g.drawImage(images[ imgId + 2 ],
            bullets[ spriteIndex ].x - offset,
            bullets[ spriteIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * Shot index 0 shows +0, indices 1 and 2 show +1, and indices 3 and 4 show +2. Any other index
   * draws nothing.
   */
  private void drawShotImage(int imgId, int shotIndex, int xPos, int yPos, Graphics g) {

    switch( shotIndex ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 3:
        g.drawImage(images[ imgId + 2 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
        g.drawImage(images[ imgId + 2 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * This maps kind 19's link 0 to 9 onto three images that follow the steepness of the last fan
   * shot from setVectorByIndex. 0 and 5 are the 45-degree ends, 1, 4, 6 and 9 the middle, and 2,
   * 3, 7 and 8 the near-vertical ones.
   */
  private void drawTypedImage(int imgId, int offset, int type, int xPos, int yPos, Graphics g) {

    switch( type ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
      case 9:
        g.drawImage(images[ imgId + 1 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
      case 3:
      case 7:
      case 8:
        g.drawImage(images[ imgId + 2 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
      case 6:
        g.drawImage(images[ imgId + 1 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 5:
        g.drawImage(images[ imgId ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

    /**
     * This draws enemies in two passes with spriteIndex, which the explosion and effect helpers
     * read. It also advances dying counters and hit-flash frames, so those timings depend on
     * paints.
     */
    private void drawActors(Graphics graphics) {
        // Ground units pass (non-flying)
        for (spriteIndex = 0; spriteIndex < 24; spriteIndex++) {
            // This pass covers the kinds that are not flying. Kinds missing from the switch draw
            // no body but can still show the hit flash.
            if (enemies[spriteIndex].active && !isFlying(enemies[spriteIndex].kind)) {
                switch (enemies[spriteIndex].kind) {
                    case 0:
                        // A dying enemy advances counter here once per paint, and
                        // updateDeadEnemies frees the slot after it passes 12.
                        if (enemies[spriteIndex].dying) {
                            drawSmallExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(enemies[spriteIndex].firing ? images[88] : images[89], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 8, 0);
                        }
                        break;

                    case 1:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            // frame / 4 % 2 switches between two images every 4 animation ticks.
                            graphics.drawImage(images[enemies[spriteIndex].frame / 4 % 2 + 90], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 2:
                    case 7:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[92 + enemies[spriteIndex].frame / 4 % 2], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 5:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            // These effects spawn only on the dying frame where counter is 0,
                            // since counter is incremented right after. This relies on counter being 0
                            // when dying begins; otherwise the spawns are skipped entirely.
                            // The other cases use the same pattern.
                            if (enemies[spriteIndex].counter == 0) {
                                spawnEnemyEffect(-11, 5, 2, 1);
                                spawnEnemyEffect(11, 1, 3, 2);
                                spawnEnemyEffect(0, -11, 7, 1);
                                spawnEnemyEffect(-6, 4, 8, 2);
                                spawnEnemyEffect(3, 4, 11, 1);
                            }
                            enemies[spriteIndex].counter++;
                            midBossActive = false;
                        } else {
                            graphics.drawImage(images[98 + enemies[spriteIndex].frame / 4 % 2], enemies[spriteIndex].x - 24, enemies[spriteIndex].y - 24, 0);
                        }
                        break;

                    case 10:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
                                spawnEnemyEffect(0, -8, 1, 1);
                                spawnEnemyEffect(0, 8, 3, 1);
                                spawnEnemyEffect(0, 1, 8, 1);
                            }
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[104], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 24, 0);
                        }
                        break;

                    case 11:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
                                spawnEnemyEffect(0, 12, 1, 2);
                                spawnEnemyEffect(0, -13, 2, 2);
                                spawnEnemyEffect(1, 4, 7, 1);
                                spawnEnemyEffect(-1, -2, 9, 1);
                            }
                            enemies[spriteIndex].counter++;
                        } else {
                            // Kind 11 is drawn as two parts, a tall body and a smaller piece 17 px
                            // below its centre line.
                            graphics.drawImage(images[105], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 48, 0);
                            graphics.drawImage(images[119], enemies[spriteIndex].x - 8, (enemies[spriteIndex].y - 8) + 17, 0);
                        }
                        break;

                    case 12:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 10);
                            if (enemies[spriteIndex].counter == 0) {
                                spawnEnemyEffect(3, 8, 1, 1);
                                spawnEnemyEffect(-3, -6, 2, 1);
                                spawnEnemyEffect(0, 22, 5, 2);
                                spawnEnemyEffect(0, -23, 5, 2);
                                spawnEnemyEffect(2, -9, 8, 1);
                                spawnEnemyEffect(-4, 0, 10, 2);
                                spawnEnemyEffect(1, 3, 12, 1);
                            }
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[106], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 48, 0);
                            // Kind 12's variant, set by its script, decides which of its two upper
                            // parts are drawn, and pattern 11 fires from the matching height.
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
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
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
                            enemies[spriteIndex].counter++;
                            midBossActive = false;
                        } else {
                            graphics.drawImage(images[112], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 76, 0);
                        }
                        break;

                    case 16:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            // The enemy faces the player, and setFacing writes the facing into the
                            // enemy for drawSwitchFrame.
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            drawSwitchFrame(114, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 17:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            // Kind 17 uses image 119 on level 2 and image 121 elsewhere, with a 2
                            // px higher offset for the latter.
                            graphics.drawImage(images[level == 2 ? 119 : 121], enemies[spriteIndex].x - 8, (level == 2 ? (enemies[spriteIndex].y - 8) : (enemies[spriteIndex].y - 10)), 0);
                        }
                        break;

                    case 18:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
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
                            finalBossActive = false;
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[113], enemies[spriteIndex].x - 24, (enemies[spriteIndex].y - 26) - 48, 0);
                        }
                        break;

                    case 19:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            // Kind 19 draws the frame selected by its link.
                            drawTypedImage(116, 12, enemies[spriteIndex].link, enemies[spriteIndex].x, enemies[spriteIndex].y, graphics);
                        }
                        break;

                    case 20:
                        if (enemies[spriteIndex].dying) {
                            drawSmallExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[121], enemies[spriteIndex].x - 8, enemies[spriteIndex].y - 8, 0);
                        }
                        break;

                    case 21:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            graphics.drawImage(images[122], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                            drawSwitchFrame(134, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 22:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            graphics.drawImage(images[123], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, 0);
                            drawSwitchFrame(136, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;

                    case 27:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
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
                            enemies[spriteIndex].counter++;
                            finalBossActive = false;
                        } else {
                            graphics.drawImage(images[131], enemies[spriteIndex].x - 48, enemies[spriteIndex].y - 36, 0);
                        }
                        break;

                    case 28:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            setFacing(player.x - enemies[spriteIndex].x, player.y - enemies[spriteIndex].y);
                            drawSwitchFrame(132, enemies[spriteIndex].facing, enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 12, graphics);
                        }
                        break;
                }

                // Overlay animation, cleared after its last frame
                if (enemies[spriteIndex].showFx) {
                    // The hit flash shows images 61 to 64 for two paints each and then clears.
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
            // This pass draws the flying kinds over the others.
            if (enemies[spriteIndex].active && isFlying(enemies[spriteIndex].kind)) {
                switch (enemies[spriteIndex].kind) {
                    case 3:
                    case 8:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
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
                        if (enemies[spriteIndex].dying) {
                            enemies[spriteIndex].counter++;
                            drawSmallExplosion(graphics, 0, 0);
                        } else {
                            if (enemies[spriteIndex].frame < 7) {
                                graphics.drawImage(images[96], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 8, 0);
                            } else {
                                graphics.drawImage(images[97], enemies[spriteIndex].x - 12, enemies[spriteIndex].y - 8, 0);
                            }
                            if (enemies[spriteIndex].firing) {
                                if (enemies[spriteIndex].frame % 4 < 2) {
                                    graphics.drawImage(images[77], (enemies[spriteIndex].x + 10) - 8, ((enemies[spriteIndex].y + 5) - 8), 0);
                                    graphics.drawImage(images[77], (enemies[spriteIndex].x - 10) - 8, ((enemies[spriteIndex].y + 5) - 8), 0);
                                } else {
                                    drawRotatedImage(77, (enemies[spriteIndex].x + 10) - 8, ((enemies[spriteIndex].y + 5) - 8), graphics);
                                    drawRotatedImage(77, (enemies[spriteIndex].x - 10) - 8, ((enemies[spriteIndex].y + 5) - 8), graphics);
                                }
                            }
                        }
                        break;

                    case 6:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
                                spawnEnemyEffect(-11, 3, 1, 1);
                                spawnEnemyEffect(11, -1, 2, 2);
                                spawnEnemyEffect(0, 7, 7, 1);
                                spawnEnemyEffect(-6, -4, 8, 2);
                                spawnEnemyEffect(3, -4, 11, 1);
                            }
                            enemies[spriteIndex].counter++;
                            finalBossActive = false;
                        } else {
                            enemies[spriteIndex].frame = (enemies[spriteIndex].frame + 1) % 16;
                            drawMirroredPair(100 + enemies[spriteIndex].frame / 8 % 2, enemies[spriteIndex].x - 48, enemies[spriteIndex].y - 24, 48, graphics);
                        }
                        break;

                    case 13:
                    case 14:
                    case 25:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[107], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 23:
                    case 51:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            graphics.drawImage(images[124 + enemies[spriteIndex].variant], enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 12, 0);
                        }
                        break;

                    case 24:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            enemies[spriteIndex].counter++;
                        } else {
                            drawSwitchFrame(127, enemies[spriteIndex].variant, enemies[spriteIndex].x - 16, enemies[spriteIndex].y - 16, graphics);
                        }
                        break;

                    case 26:
                        if (enemies[spriteIndex].dying) {
                            drawLargeExplosion(graphics, 0, 0);
                            if (enemies[spriteIndex].counter == 0) {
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
                            enemies[spriteIndex].counter++;
                            midBossActive = false;
                        } else {
                            drawMirroredPair(129 + enemies[spriteIndex].frame % 2, enemies[spriteIndex].x - 40, enemies[spriteIndex].y - 32, 40, graphics);
                        }
                        break;
                }

                // Overlay animation; kind 46 shows it only for variant 0
                if (enemies[spriteIndex].showFx) {
                    // A kind 46 enemy with a nonzero variant still advances and clears the overlay
                    // on the same schedule; only the picture is withheld.
                    if (enemies[spriteIndex].kind != 46 || enemies[spriteIndex].variant == 0) {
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

        if (2 * dy >= 5 * dx) {
            enemies[spriteIndex].facing = 0;
        } else if (5 * dy >= 2 * dx) {
            enemies[spriteIndex].facing = 7;
        } else {
            enemies[spriteIndex].facing = 6;
        }

        if (dirX == -1) {
            enemies[spriteIndex].facing = (8 - enemies[spriteIndex].facing) % 8;
        }

        if (dirY == -1) {
            enemies[spriteIndex].facing = (8 - enemies[spriteIndex].facing + 4) % 8;
        }
    }

    private void drawEnemyBullets(Graphics graphics) {
        for (spriteIndex = 0; spriteIndex < 40; spriteIndex++) {
            if (bullets[spriteIndex].active) {
                switch (bullets[spriteIndex].type) {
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
                        if (bullets[spriteIndex].frame % 4 < 2) {
                            graphics.drawImage(images[77], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                        } else {
                            drawRotatedImage(77, bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, graphics);
                        }
                        bullets[spriteIndex].frame++;
                        break;

                    case 4:
                    case 10:
                        if (bullets[spriteIndex].dying) {
                            bullets[spriteIndex].counter++;
                            // Counter is incremented before it is tested, so the first counter drawn is
                            // 1. The bullet is deactivated on the draw where counter reaches 12,
                            // after that draw's image is shown.
                            if (0 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 4) {
                                graphics.drawImage(images[38], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (4 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 8) {
                                graphics.drawImage(images[39], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (8 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 12) {
                                graphics.drawImage(images[40], bullets[spriteIndex].x - 8, bullets[spriteIndex].y - 8, 0);
                            }
                            if (bullets[spriteIndex].counter >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else {
                            drawAnimatedFrame(84, 8, bullets[spriteIndex].targetDirection, graphics);
                        }
                        break;

                    case 5:
                        if (bullets[spriteIndex].dying) {
                            bullets[spriteIndex].counter++;
                            if (0 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 4) {
                                graphics.drawImage(images[41], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 6) {
                                graphics.drawImage(images[42], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 9) {
                                graphics.drawImage(images[43], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 12) {
                                graphics.drawImage(images[44], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (bullets[spriteIndex].counter >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else if (bullets[spriteIndex].targetDirection < 9) {
                            drawSwitchFrame(108, bullets[spriteIndex].targetDirection, bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, graphics);
                        } else {
                            graphics.drawImage(images[bullets[spriteIndex].targetDirection == 9 ? 110 : 111], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                        }
                        break;

                    case 6:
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
                        if (bullets[spriteIndex].dying) {
                            bullets[spriteIndex].counter++;
                            if (0 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 4) {
                                graphics.drawImage(images[41], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 6) {
                                graphics.drawImage(images[42], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 9) {
                                graphics.drawImage(images[43], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bullets[spriteIndex].counter && bullets[spriteIndex].counter <= 12) {
                                graphics.drawImage(images[44], bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, 0);
                            }
                            if (bullets[spriteIndex].counter >= 12) {
                                bullets[spriteIndex].active = false;
                            }
                        } else {
                            drawSwitchFrame(127, bullets[spriteIndex].targetDirection, bullets[spriteIndex].x - 16, bullets[spriteIndex].y - 16, graphics);
                        }
                        break;
                }
            }
        }
    }

    private void drawBossBeam(Graphics graphics) {
        // Stacks one image for every third row, stepping down to 0, with each row unit moving 6 px
        // lower, anchored on enemies[bossIndex]. A negative beamStep draws nothing. This
        // method writes the row field as its loop counter.
        row = beamStep;
        if (row > 18 && row % 3 == 0) row = 18;
        if (row > 18 && row % 3 == 1) row = 16;
        if (row > 18 && row % 3 == 2) row = 17;
        while (row >= 0) {
            graphics.drawImage(images[getFrameIndex(row)], enemies[bossIndex].x - 16, enemies[bossIndex].y + 12 - 16 + row * 6, 0);
            row -= 3;
        }
    }

    private void drawItemDrops(Graphics graphics) {
        for (spriteIndex = 0; spriteIndex < 5; spriteIndex++) {
            if (itemSprites[spriteIndex].active) {
                // Power is 1-based: power 1 maps to images[45]. Subtracting hitW centres the picture
                // on x, y, and the +2 shifts it 2 px right and down.
                graphics.drawImage(images[45 + itemSprites[spriteIndex].power - 1], itemSprites[spriteIndex].x - itemSprites[spriteIndex].hitW + 2, itemSprites[spriteIndex].y - itemSprites[spriteIndex].hitW + 2, 0);
            }
        }
    }

    private void drawScore(Graphics graphics) {
        int score;

        if (player.score > 9999999) {
            player.score = 9999999;
        }
        for (score = player.score, spriteIndex = 0; spriteIndex < 7; spriteIndex++) {
            if (score == 0) {
                if (spriteIndex == 0) {
                    drawClippedImage(graphics, 152 - spriteIndex * 8, 3, images[60], 72, 0, 8, 10);
                }
                return;
            }
            int digitX = 152 - spriteIndex * 8;
            if (score % 10 != 0) {
                drawClippedImage(graphics, digitX, 3, images[60], (score % 10) * 8 - 8, 0, 8, 10);
            } else {
                drawClippedImage(graphics, digitX, 3, images[60], 72, 0, 8, 10);
            }
            score /= 10;
        }
    }

	public boolean fireHoldActive;

	private void drawSlotCursor(Graphics g) {
		if (actionQueueSize == 0) {
			return;
		}
		// Uses the same right-to-left slot spacing as the item slots, placed by selectedSlot.
		g.drawImage(images[59], 176 - 17 * (selectedSlot + 1), 191, Graphics.LEFT | Graphics.TOP);
	}

	private void drawItemSlots(Graphics g) {
		// The field itemSlotIndex is the loop counter here, so it holds 5 after every call.
		for (itemSlotIndex = 0; itemSlotIndex < 5; itemSlotIndex++) {
			if (actionQueue[itemSlotIndex] != 0) {
				g.drawImage(images[47 + (actionQueue[itemSlotIndex] - 3)], 176 - 17 * (itemSlotIndex + 1), 191, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void drawHud(Graphics g) {
		if (!overlayActive) {
			g.drawImage(images[53], 2, 196, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(images[50], 2, 3, Graphics.LEFT | Graphics.TOP);
		if (!midBossActive && !finalBossActive || gameOver) {
			return;
		}
		g.drawImage(images[56], 1, 14, Graphics.LEFT | Graphics.TOP);

		drawBossHealthBar(g);
	}

	private void drawBossHealthBar(Graphics g) {
		switch (level) {
			case 1:
				if (midBossActive) {
					barWidth = enemies[bossIndex].hp;
				} else {
					barWidth = enemies[bossIndex].hp * 2 / 3;
				}
				break;
			case 2:
				barWidth = enemies[bossIndex].hp / 2;
				break;
			case 3:
				if (midBossActive) {
					barWidth = enemies[bossIndex].hp * 2 / 5;
				} else {
					barWidth = enemies[bossIndex].hp / 6;
				}
				break;
		}
		if (settings[2] != 0) {
			barWidth *= 2;
			barWidth /= 3;
		}
		animTick = (animTick + 1) % 8;

		if (barWidth <= 20 && animTick >= 5) {
			g.drawImage(images[58], 28, 16, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFF6E70);
			g.fillRect(31 + barWidth, 19, 120 - barWidth, 2);
		} else {
			g.drawImage(images[57], 28, 16, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x535970);
			g.fillRect(31 + barWidth, 19, 120 - barWidth, 2);
		}
		g.setColor(0xFFF000);
		g.fillRect(31, 19, barWidth, 2);
	}

	private void drawHealthBar(Graphics g) {
		if (player.hp > 19) {
			player.hp = 19;
		}
		if (player.hp < 0) {
			player.hp = 0;
		}

		hpBlinkTick = (hpBlinkTick + 1) % 8;
		if (player.hp <= 4 && hpBlinkTick >= 5 && player.active) {
			g.drawImage(images[52], 28, 4, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFF6034);
			g.fillRect(31 + player.hp * 3, 7, 57 - player.hp * 3, 2);
		} else {
			g.drawImage(images[51], 28, 4, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x804834);
			g.fillRect(31 + player.hp * 3, 7, 57 - player.hp * 3, 2);
		}
		g.setColor(0x06FF00);
		g.fillRect(31, 7, player.hp * 3, 2);
	}

	private void drawProgressCells(Graphics g) {
		if (!cellsFilled) {
			for (int i = 0; i < 17; i++) {
				if (i < chargeCount) {
					drawClippedImage(g, 28 + i * 3, 197, images[54], 0, 0, 3, 8);
				} else {
					drawClippedImage(g, 28 + i * 3, 197, images[54], 30, 0, 3, 8);
				}
			}
		} else {
			blinkFrame = (blinkFrame + 1) % 8;

			if (blinkFrame < 4) {
				for (int i = 0; i < 17; i++) {
					drawClippedImage(g, 28 + i * 3, 197, images[55], 0, 0, 3, 8);
				}
			} else {
				for (int i = 0; i < 17; i++) {
					drawClippedImage(g, 28 + i * 3, 197, images[54], 0, 0, 3, 8);
				}
			}
		}
	}

	private void drawOutlinedText(Graphics g, String text, int fillColor, int outlineColor) {
		g.setFont(boldLargeFont);
		g.setColor(outlineColor);
		g.drawString(text, 87, 104, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 89, 104, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 88, 105, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 88, 103, Graphics.HCENTER | Graphics.TOP);
		g.setColor(fillColor);
		g.drawString(text, 88, 104, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawStartText(Graphics g) {
		drawOutlinedText(g, "\u6e38\u620f\u5f00\u59cb", 0xFCFCFC, 0xFE);
	}

	private void drawGameOver(Graphics g) {
		drawOutlinedText(g, "\u6e38\u620f\u7ed3\u675f", 0xFF2000, 0x793311);
		drawStatusBar(g);
	}

	private void drawLevelClear(Graphics g) {
		drawOutlinedText(g, "\u8fc7\u5173", 0xFCFCFC, 0xFE);
	}

	private void drawClippedImage(Graphics g, int x, int y, Image img, int srcX, int srcY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 220);
	}

	private void initArrays() {
		player = new Sprite();
		playerShots = new Sprite[26];
		enemies = new Sprite[25];
		bullets = new Sprite[41];
		itemSprites = new Sprite[6];
		particles = new Sprite[31];
		actionQueue = new int[5];
		shotSlots = new int[26];
		volleySlots = new int[41];
		player.speedX = 3;
		player.speedY = 3;
		player.direction = 2;
		player.dying = false;

		for (loadProgress = 0; loadProgress < 26; loadProgress++) {
			playerShots[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 25; loadProgress++) {
			enemies[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 41; loadProgress++) {
			bullets[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 6; loadProgress++) {
			itemSprites[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 31; loadProgress++) {
			particles[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 5; loadProgress++) {
			actionQueue[loadProgress] = 0;
		}

		level = 0;
	}

	private void resetGame() {
		player.active = true;
		player.score = 0;
		player.hp = 19;
		player.dying = false;
		player.type = 0;

		for (loadProgress = 0; loadProgress < 5; loadProgress++) {
			actionQueue[loadProgress] = 0;
		}
		level = 0;
		selectedSlot = 0;
		actionQueueSize = 0;
		dialogPending = false;
	}

	private void nextLevel() {
		level++;
		System.gc();
		for (int i = 0; i < 6; i++) {
			drawStageTiles(level + (3 * i));
		}
		scrollDistance = 0;
		player.x = 88;
		player.y = 172;
		spawnTableIndex = 0;
		levelFrame = 0;

		loadProgress=0;
		while(loadProgress<25){
			playerShots[loadProgress].active=false;
			loadProgress++;
		}
		loadProgress=0;
		while(loadProgress<24){
			enemies[loadProgress].active=false;
			loadProgress++;
		}
		loadProgress=0;
		while(loadProgress<40){
			bullets[loadProgress].active=false;
			loadProgress++;
		}
		loadProgress=0;
		while(loadProgress<5){
			itemSprites[loadProgress].active=false;
			loadProgress++;
		}
		loadProgress=0;
		while(loadProgress<30){
			particles[loadProgress].active=false;
			loadProgress++;
		}
		beamActive = false;
		beamStep = 0;
		bombActive = false;
		blastFlash = false;
		ringActive = false;
		midBossActive = false;
		finalBossActive = false;
		chargeReady = false;
		fxActive = false;
		gotPowerUp = false;
		gotHeal = false;
		shieldActive = false;
		gameOver = false;
		endMode = false;
		invincible = false;
		cellsFilled = false;
		blinkFrame = 0;
		fireHeld = false;
		chargeCount = 0;
		overlayActive = false;
		bossDialogActive = false;
		exitBoost = false;
		blinkTicks = 0;
		overlayTicks = 0;
		inMenu = false;
		stageListOpen = false;
		spawnedCount = 0;
		killCount = 0;
		eventCode = 16;
		endTicks = 0;
		bgScrollY = 0;
		player.attacking = false;
	}

	// Splits s into lines no wider than maxWidth; '&' forces a line break and '~' is an extra
	// break point that is removed from the output.
	public static String[] wrapText(Font font, String s, int maxWidth) {
		int stringLength = s.length();
		int size = (font.stringWidth(s) / maxWidth) * 3;
		if (size < 10) size = 10;
		String[] result = new String[size];

		boolean forceBreak = false;
		int startIndex = 0;
		int breakIndex = 0;
		int lineTildeIndex = 0;
		int nextBreakIndex = 0;

		int ampIndex = s.indexOf('&');
		if (ampIndex == -1) {
			ampIndex = stringLength;
		}

		int lineCount = 0;

		do {
			int tildeIndex = s.indexOf("~", breakIndex + 1);
			breakIndex = s.indexOf(' ', breakIndex + 1);
			if (breakIndex == -1) {
				breakIndex = stringLength;
			}
			if (tildeIndex != -1 && tildeIndex < breakIndex) {
				breakIndex = tildeIndex;
			}

			if (breakIndex != -1) {
				tildeIndex = s.indexOf("~", breakIndex + 1);
				nextBreakIndex = s.indexOf(' ', breakIndex + 1);
				if (nextBreakIndex == -1) {
					nextBreakIndex = stringLength;
				}
				if (tildeIndex != -1 && tildeIndex < nextBreakIndex) {
					nextBreakIndex = tildeIndex;
				}
				if (ampIndex != stringLength) {
					int nextAmpIndex = s.indexOf('&', breakIndex + 1);
					if (nextAmpIndex < nextBreakIndex) {
						nextBreakIndex = nextAmpIndex;
					}
				}
			}

			if (ampIndex <= breakIndex) {
				forceBreak = true;
				breakIndex = ampIndex;
				ampIndex = s.indexOf('&', ampIndex + 1);
				if (ampIndex == -1) {
					ampIndex = stringLength;
				}
			}

			if (forceBreak || maxWidth < font.substringWidth(s, startIndex, nextBreakIndex - startIndex)) {

				forceBreak = false;

				// A word that alone is wider than maxWidth is cut character by character until it
				// fits maxWidth - 10. The extra decrement cancels the increment below, so the next line starts
				// exactly at the cut and no character is dropped.
				if (maxWidth < font.substringWidth(s, startIndex, breakIndex - startIndex)) {
					do {
						breakIndex--;
					} while (maxWidth - 10 < font.substringWidth(s, startIndex, breakIndex - startIndex));
					result[lineCount] = s.substring(startIndex, breakIndex);
					breakIndex--;
				} else {
					result[lineCount] = s.substring(startIndex, breakIndex);
					lineTildeIndex = result[lineCount].indexOf('~');
					if (lineTildeIndex != -1) {
						result[lineCount] = result[lineCount].substring(0, lineTildeIndex) + result[lineCount].substring(lineTildeIndex + 1);
					}
				}

				lineCount++;
				if (lineCount >= size) {
					String[] r = new String[size];
					System.arraycopy(result, 0, r, 0, size);
					size *= 2;
					result = new String[size];
					System.arraycopy(r, 0, result, 0, r.length);
					r = null;
				}

				// In the normal case breakIndex sits on the space, '~' or '&' that ended the line,
				// so stepping past it keeps that separator out of both lines.
				breakIndex++;
				startIndex = breakIndex;
			}

			if (breakIndex >= stringLength) {
				break;
			}

		} while (true);
		// The result is trimmed to the lineCount lines actually produced, so it has no null tail.
		String[] trimmed = new String[lineCount];
		System.arraycopy(result, 0, trimmed, 0, lineCount);

		return trimmed;
	}

	protected void keyPressed(int keyCode) {
		switch (state) {
			case -2:
				state = -1;
				elapsedMillis = 0;
				lastTime = 0;
				logoImage = null;
				firstFrame = true;
				System.gc();
				break;

			case -1:
				state = 1;
				elapsedMillis = 0;
				lastTime = 0;
				backImage = null;
				firstFrame = true;
				System.gc();
				break;

			case 1:
				repaint();
				break;

			case 2:
				if (!loadMenuOpen && !soundMenuOpen && !newGameMenuOpen && !stageListOpen) {
					if (!menuOpen) {
						if (-6 == keyCode) {
							menuOpen = true;
						}
					} else {
						handleMenuKey(keyCode);
					}
				} else if (newGameMenuOpen) {
					handleNewGameKey(keyCode);
				} else if (loadMenuOpen) {
					handleLoadMenuKey(keyCode);
				} else if (stageListOpen) {
					handleStageSelectKey(keyCode);
				} else {
					handleSettingsKey(keyCode);
				}
				break;

			case 3: {
				if (inMenu) {
					if (!loadMenuOpen && !soundMenuOpen && !newGameMenuOpen && !stageListOpen) {
						if (gameOver) {
							handleMenuKey(keyCode);
						} else {
							handlePauseMenuKey(keyCode);
						}
					} else if (newGameMenuOpen) {
						handleNewGameKey(keyCode);
					} else if (loadMenuOpen) {
						handleLoadMenuKey(keyCode);
					} else if (stageListOpen) {
						handleStageSelectKey(keyCode);
					} else {
						handleSettingsKey(keyCode);
					}
					break;
				}
				eventCode = keyCode;
				switch (keyCode) {
					case -6:
						stopMusic();
						inMenu = true;
						// After game over the cursor starts at 1, because handleMenuKey never lands
						// on entry 0.
						if (gameOver) {
							menuCursor = 1;
						} else {
							menuCursor = 0;
						}
						break;
					case -5:
					case KEY_NUM5:
						chargeHeld = true;
						break;
					case -4:
					case KEY_NUM6:
						key6Held = true;
						break;
					case -3:
					case KEY_NUM4:
						key4Held = true;
						break;
					case -2:
					case KEY_NUM8:
						key8Held = true;
						break;
					case -1:
					case KEY_NUM2:
						key2Held = true;
						break;
					case KEY_NUM1:
						key1Held = true;
						break;
					case KEY_NUM3:
						actionHeld = true;
						break;

					default:
						break;
				}
				break;
			}
			case 4: {
				if (inMenu) {
					if (!loadMenuOpen && !soundMenuOpen && !newGameMenuOpen && !stageListOpen) {
						handlePauseMenuKey(keyCode);
					} else if (newGameMenuOpen) {
						handleNewGameKey(keyCode);
					} else if (loadMenuOpen) {
						handleLoadMenuKey(keyCode);
					} else if (stageListOpen) {
						handleStageSelectKey(keyCode);
					} else {
						handleSettingsKey(keyCode);
					}
				} else {
					// The soft key opens the menu only while levelFrame is non-zero, but it is
					// still recorded as an event in every case.
					if (keyCode == -6 && levelFrame != 0) {
						stopMusic();
						inMenu = true;
						menuCursor = 0;
					}
					eventCode = keyCode;
					tallyKeyPressed = true;
				}
				break;
			}
			case 6: {
				handleHelpKey(keyCode);
				break;
			}
			case 7:
			case 8: {
				if (-7 == keyCode || -5 == keyCode) {
					state = previousScreen;
				}
				break;
			}

		}

	}

	private void setSoftKeyLabels() {

		switch (state) {
			case 1:
				setLabels(null, null);
				break;
			case 2:
				if (menuOpen) {
					if (soundMenuOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					}
				} else {
					setLabels("\u83dc\u5355", "  ");
				}
				break;
			case 3:
				if (inMenu) {
					if (soundMenuOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else if (newGameMenuOpen || loadMenuOpen || stageListOpen) {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", gameOver ? null : "\u8fd4\u56de");
					}
				} else {
					if (gameOver) {
						setLabels("\u83dc\u5355", null);
					} else {
						setLabels(null, null);
					}
				}

				break;
			case 4: {
				if (inMenu) {
					if (soundMenuOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					}
				} else {
					// Once tallyStep passes 10, the right soft key shows either end or next-stage
					// text, depending on dialogPending.
					if (tallyStep > 10) {
						if (dialogPending) {
							setLabels("\u83dc\u5355", "\u7ed3\u675f");
						} else {
							setLabels("\u83dc\u5355", "\u4e0b\u4e00\u5173");
						}
					} else {
						setLabels("\u83dc\u5355", "  ");
					}
				}
				break;
			}
			case 6:
			case 7:
			case 8: {
				setLabels(null, "\u8fd4\u56de");
				break;
			}
		}
	}

	private void handleNewGameKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case -2:
			case KEY_NUM2:
			case KEY_NUM8: {
				if (dialogChoice == 0) {
					dialogChoice = 1;
				} else {
					dialogChoice = 0;
				}
				break;
			}

			case KEY_NUM5:
			case -6:
			case -5: {
				settings[2] = (byte) dialogChoice;
				saveGame(0);
				state = 3;
				startMusic();
				inMenu = false;
				newGameMenuOpen = false;
				levelRetry = true;
				break;
			}

			case -7: {
				newGameMenuOpen = false;
				break;

			}

		}
	}

	private void handleHelpKey(int keyCode) {
		if ((-1 == keyCode || KEY_NUM2 == keyCode) && helpPage > 0) {
			--helpPage;
			repaint();
		} else if ((-2 == keyCode || KEY_NUM8 == keyCode) && helpPage < 7) {
			++helpPage;
			repaint();
		} else if (-7 == keyCode || -5 == keyCode) {
			state = previousScreen;
		}
	}

	private void handleMenuKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				--menuCursor;
				if (menuCursor == 0) {
					menuCursor = 7;
				}
				break;
			case -2:
			case KEY_NUM8:
				++menuCursor;
				if (menuCursor == 8) {
					menuCursor = 1;
				}
				break;
			case KEY_NUM5:
			case -6:
			case -5:
				activateMenuItem();
				break;

			case -7:
				if (state == 2) {
					menuOpen = false;
				}
				break;

		}

	}

	private void handlePauseMenuKey( int keyCode) {
		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				--menuCursor;
				if (menuCursor == -1) {
					menuCursor = 7;
				}
				break;
			case -2:
			case KEY_NUM8:
				++menuCursor;
				if (menuCursor == 8) {
					menuCursor = 0;
				}
				break;
			case KEY_NUM5:
			case -6:
			case -5:
				activateMenuItem();
				break;
			case -7:
				startMusic();
				inMenu = false;
				break;
		}
	}

	private void activateMenuItem() {
		if (menuCursor == 0) {
			startMusic();
			inMenu = false;
		} else if (menuCursor == 1) {
			openNewGameMenu();
		} else if (menuCursor == 2) {
			loadMenuChoice = 0;
			loadMenuOpen = true;
		} else if (menuCursor == 3) {
			helpPage = 0;
			previousScreen = state;
			state = 6;
		} else if (menuCursor == 4) {
			previousScreen = state;
			state = 8;
		} else if (menuCursor == 5) {
			soundCursor = 0;
			soundMenuOpen = true;
		} else if (menuCursor == 6) {
			previousScreen = state;
			state = 7;
		} else if (menuCursor == 7) {
			if (state == 2) {
				stopMusic();
				gameMidlet.destroyApp(false);
				gameMidlet.notifyDestroyed();
			} else {
				showMainMenu();
			}
		}
	}

	private void openNewGameMenu() {
		dialogChoice = 0;
		newGameMenuOpen = true;
	}

	private void handleLoadMenuKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case -2:
			case KEY_NUM2:
			case KEY_NUM8: {
				if (loadMenuChoice == 0) {
					loadMenuChoice = 1;
				} else {
					loadMenuChoice = 0;
				}
				break;
			}

			case KEY_NUM5:
			case -6:
			case -5: {
				settings[2] = (byte) loadMenuChoice;
				saveGame(0);
				startMusic();
				loadMenuOpen = false;
				stageListOpen = true;
				stageCursor = 0;

				break;
			}

			case -7: {
				loadMenuOpen = false;
				break;

			}

		}
	}

	private void handleStageSelectKey(int keyCode) {

		byte choiceLimit;

		if (settings[2] == 0) {
			choiceLimit = settings[0];

		} else {

			choiceLimit = settings[3];
		}

		switch (keyCode) {
			case -1:
			case KEY_NUM2:
				--stageCursor;
				if (stageCursor == -1) {
					stageCursor = choiceLimit;
				}
				break;
			case -2:
			case KEY_NUM8:
				++stageCursor;
				if (stageCursor == choiceLimit + 1) {
					stageCursor = 0;
				}
				break;
			case KEY_NUM5:
			case -6:
			case -5: {
				if (stageCursor > 0) {
					state = 3;
					levelAdvance = true;
					inMenu = false;
				}
				stageListOpen = false;
				break;
			}

			case -7: {
				stageListOpen = false;
				break;
			}
		}
	}

	private void handleSettingsKey( int keyCode) {
		switch (keyCode) {
			case -1:
			case KEY_NUM2:
			case -2:
			case KEY_NUM8: {
				if (soundCursor == 1) {
					soundCursor = 0;
				} else {
					soundCursor = 1;
				}
				break;
			}
			case KEY_NUM5:
			case -6:
			case -5: {
				switch (soundCursor) {
					case 0: {
						soundMenuOpen = false;
						saveGame(0);
						break;
					}
					case 1: {
						settings[1] = (byte) (1 - settings[1]);
						if (state != 2) {
							if (settings[1] == 1) {
								frameCount = flagL;
							} else {
								frameCount = -1;
							}
						}
						break;
					}

				}

				break;
			}
			case -7: {
				soundMenuOpen = false;
				saveGame(0);
				break;
			}
		}
	}

	private void showMainMenu() {
		state = 2;
		resetPending = true;
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
		switch (keyCode) {
			case -5:
			case KEY_NUM5: {
				chargeHeld = false;
				fireHoldActive = false;
				fireHeld = true;
				chargeCount = 0;
				break;
			}
			case -4:
			case KEY_NUM6:
				key6Held = false;
				break;
			case -3:
			case KEY_NUM4:
				key4Held = false;
				break;
			case -2:
			case KEY_NUM8:
				key8Held = false;
				break;
			case -1:
			case KEY_NUM2:
				key2Held = false;
				break;
			case KEY_NUM1:
				key1Held = false;
				break;
			case KEY_NUM3:
				actionHeld = false;
				break;

			default:
				break;
		}
		eventCode = 16;
	}

    private void loadImages() {
        try {
            loadProgress = 0;
            System.gc();
            delay(50);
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
     * Cases 3 and 4 reopen the in-game menu with cursor 1 after game over, 0 otherwise.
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
                // As with the soft key, the menu waits until the results tally has run.
                if (inMenu || state == 4 && levelFrame == 0) {
                    break;
                }
                inMenu = true;
                if (gameOver) {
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
                    if (inMenu || state == 4 && levelFrame == 0) {
                        break;
                    }
                    inMenu = true;
                    if (gameOver) {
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

    protected void pause() {
        if (started) {
            started = false;
            key2Held = false;
            key4Held = false;
            chargeHeld = false;
            fireHeld = true;
            key6Held = false;
            key8Held = false;
            chargeCount = 0;
            prevState = state;
            state = 9;
            stopMusic();
        }
    }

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
                    state = 2;
                    images[0] = null;
                    this.repaint();
                    delay(50);
                    break;
                // Returning from the ending or a reset rebuilds the level behind the menu, with the
                // level frame at 2 and cursor 1.
                case 2:
                    if (resetPending) {
                        resetGame();
                        nextLevel();
                        menuCursor = 1;
                        inMenu = false;
                        levelFrame = 2;
                        menuOpen = false;
                        overlayActive = false;
                        resetPending = false;
                    }
                    player.y = 300;
                    if (!stageListOpen) {
                    } else {
                        this.repaint();
                        delay(80);
                        break;
                    }
                case 3:
                    // 根据状态判断
                    if (!inMenu) {
                        if (levelAdvance) {
                            resetGame();
                            if (settings[2] == 0) {
                                loadGame(stageCursor + 1);
                            } else {
                                loadGame(stageCursor + 4);
                            }
                            level = stageCursor - 1;
                            nextLevel();
                            player.y = 172;
                            dialogShown = true;
                            levelAdvance = false;
                        }
                        if (levelRetry) {
                            loadStoryText();
                            resetGame();
                            nextLevel();
                            inMenu = false;
                            player.y = 172;
                            overlayActive = true;
                            overlayMode = 0;
                            levelRetry = false;
                        }
                        if (fireHeld) {
                            fireHeld = false;
                            if (cellsFilled && !player.dying) {
                                fxActive = true;
                                fxTick = 0;
                                animFrame = 0;
                            }
                            cellsFilled = false;
                        }
                        if (level == 1 && levelFrame == 0 && state != 2) {
                            if (dialogLines != null && !dialogShown) {
                                overlayActive = true;
                                overlayMode = 0;
                            }
                            levelFrame++;
                            dialogShown = false;
                        }
                        if (level == 1 && levelFrame == 1629 || level == 2 && levelFrame == 1630 || level == 3 && levelFrame == 1915) {
                            overlayPage = 0;
                            overlayActive = true;
                            overlayMode = 1;
                            blinkTicks = 0;
                            levelFrame++;
                        }
                        if (overlayActive) {
                            if (overlayMode != 1) {
                                if (overlayMode == 0) {
                                    // 剧情框逻辑摆这里
                                    overlayTicks++;
                                    player.y = 172;
                                    if (overlayTicks > 828 || eventCode == -6 || eventCode == KEY_STAR) {
                                        overlayActive = false;
                                        dialogLines = null;
                                    }
                                } else if (overlayMode == 2) {
                                    // Ending overlay. After 240 ticks, or on code -6 or KEY_STAR, it
                                    // resets the level and returns to the menu with the level frame at 2.
                                    overlayTicks++;
                                    if (overlayTicks > 240 || eventCode == -6 || eventCode == KEY_STAR) {
                                        overlayActive = false;
                                        menuOpen = false;
                                        state = 2;
                                        dialogLines = null;
                                        resetGame();
                                        nextLevel();
                                        menuCursor = 1;
                                        inMenu = false;
                                        levelFrame = 2;
                                    }
                                }
                            } else {
                                blinkTicks++;
                                if ((eventCode != 16 || blinkTicks > 30) && blinkTicks > 3) {
                                    overlayPage++;
                                    blinkTicks = 0;
                                }
                                // Page counts per level are 6, 4 and 4. Either of the codes -6 or
                                // KEY_STAR closes the overlay early.
                                if (level == 1 && overlayPage >= 6 || level == 2 && overlayPage >= 4 || level == 3 && overlayPage >= 4 || eventCode == -6 || eventCode == KEY_STAR) {
                                    dialogLines = null;
                                    bossDialogActive = false;
                                    overlayActive = false;
                                }
                            }
                        } else {
                            // Every 48 ticks of scrolling, new stage tiles are drawn. For level 2
                            // at scrollDistance 96 the index is 2 + 15 + 2 * 3 = 23. Zero is
                            // excluded so nothing is drawn before the first interval.
                            if (scrollDistance % 48 == 0 && scrollDistance != 0) {
                                bgScrollY = 0;
                                drawStageTiles(level + 15 + scrollDistance / 48 * 3);
                            }
                            if (level == 1 && levelFrame == 1530 || level == 2 && levelFrame == 1485 || level == 3 && levelFrame == 1776) {
                                if (!player.active) {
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
                                    bossDialogActive = true;
                                    cellsFilled = false;
                                    animFrame = 0;
                                }
                            }
                            // While the boss dialog runs, input and formations are skipped and the
                            // player is moved to (88, 172). flyingOut, set near the end of the exit
                            // sequence in updateState, moves the player up 10 per tick instead.
                            if (bossDialogActive) {
                                exitBoost = false;
                                chargeCount = 0;
                                moveTowardTarget(88, 172);
                            } else if (flyingOut) {
                                exitBoost = true;
                                chargeCount = 0;
                                player.y -= 10;
                            } else {
                                handleInput();
                                firePlayerShots();
                            }
                            moveShots();
                            animateEnemies();
                            // 通过lifeCount控制刷怪
                            if (!endMode) {
                                // Spawning is driven by the frame counter levelFrame. Each row of
                                // levelSpawnTable is read in order, and every entry equal to the
                                // current frame spawns one wave, so equal entries spawn together
                                // in one tick. An entry below the current frame never matches, so
                                // the row has to ascend or spawning for the level stops at that
                                // entry.
                                while (levelSpawnTable[level - 1][spawnTableIndex] == levelFrame) {
                                    spawnedCount++; // 刷怪个数
                                    spawnWave();
                                    spawnTableIndex++;
                                }
                            }
                            updateEnemyBullets();
                            updateItems();
                            if (fxActive) {
                                checkEnemyHits();
                            }
                            if (bombActive) {
                                checkBombBlast();
                                bombTimer++;
                                if (bombTimer > 50) {
                                    blastX = player.x;
                                    blastY = player.y;
                                    bombActive = false;
                                    blastFlash = true;
                                    bombTimer = 0;
                                    refireTimer = -4;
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
                            if (ringActive) {
                                checkProximityHits();
                            }
                            checkShotCollisions();
                            scrolling = false;
                            updateState();
                            checkCollisions();
                            updateDeadEnemies();
                            collectItems();
                            levelFrame++;
                            if (exitBoost) {
                                animTick++;
                            }
                            refireTimer++;
                            queueAdvanceTimer++;
                            actionTimer++;
                        }
                        if (gameOver && eventCode == -7) {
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
                    if (levelFrame == 0) {
                        // Integer percentage of killCount over waves spawned (spawnedCount). For
                        // example, 30 of 40 gives 75. At level 2 that is killBonus = 75 * 100 * 2 =
                        // 15000, and with hp 2 hpBonus = 3 * 200 * 2 = 1200.
                        killRate = killCount * 100 / spawnedCount;
                        killBonus = killRate * 100 * level;
                        hpBonus = (player.hp + 1) * 200 * level;
                        prevScore = player.score;
                        player.score = prevScore + killBonus + hpBonus;
                        frameCount = -1;
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        // Starting at 7, the first tallyStep step comes on the next tick.
                        tallyTicks = 7;
                        if (level != 3) {
                            nextLevel();
                            // The save slot base depends on settings[2]: slots from 1 when it is
                            // 0, from 4 otherwise. This has to match the loadGame offsets used
                            // when a level is chosen.
                            if (settings[2] == 0) {
                                saveGame(level + 1);
                            } else {
                                saveGame(level + 4);
                            }
                        } else {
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
                        // Results end once tallyStep passes 10 and eventCode is -7. Code -6 jumps
                        // tallyStep straight to 11. Setting eventCode to 100 keeps the same code
                        // from being handled again on the next tick.
                        if (eventCode == -7 && tallyStep > 10) {
                            if (dialogPending) {
                                eventCode = 100;
                                state = 3;
                                overlayActive = true;
                                overlayMode = 2;
                            } else {
                                state = 3;
                                levelFrame = -1;
                            }
                        } else if (eventCode == -6) {
                            tallyStep = 11;
                            eventCode = 100;
                        }
                        // tallyStep advances every 8 ticks, or after 3 ticks when tallyKeyPressed is set.
                        if (tallyKeyPressed && tallyTicks > 2 || tallyTicks > 7) {
                            tallyStep++;
                            tallyKeyPressed = false;
                            tallyTicks = 0;
                        }
                        tallyTicks++;
                        levelFrame++;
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

    public void delay(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public void setLabels(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Three phases, by priority: the boss loop (midBossActive), the second loop (finalBossActive), then
     * plain scrolling or the exit sequence in endMode.
     */
    private void updateState() {
        if (midBossActive) {
            if (level == 1 && beamActive) {
                checkEnemyAttacks();
                beamStep++;
                if (beamStep > 40) {
                    beamActive = false;
                    beamStep = 0;
                }
            }
            // Boss loop. Once the frame passes endFrames, the frame rewinds to restartFrames and
            // the spawn index to restartIndex. For level 1, frame 935 becomes 671 with spawnTableIndex
            // 61, which replays 264 frames of waves. Each restartIndex has to point at the first
            // spawn entry at or after its restart frame, or the equality test in the run loop
            // never matches again.
            if (levelFrame > endFrames[level - 1]) {
                levelFrame = restartFrames[level - 1];
                spawnTableIndex = restartIndex[level - 1];
            }
        } else if (finalBossActive) {
            if (levelFrame > loopEndFrames[level - 1]) {
                levelFrame = loopRestartFrames[level - 1];
                spawnTableIndex = loopRestartIndex[level - 1];
            }
        } else {
            if (!endMode) {
                scrollDistance++;
                bgScrollY++;
                scrolling = true;
            } else {
                endTicks++;
                if (endTicks > 150) {
                    flyingOut = true;
                }
                if (endTicks > 175) {
                    flyingOut = false;
                    levelFrame = -1;
                    tallyStep = 0;
                    state = 4;
                }
            }
        }
    }
}
