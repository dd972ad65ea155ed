import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
	long lastTime;
	long elapsedMillis;
	boolean firstFrame=true;

	Image logoImage;
	Image backImage;

	public boolean levelAdvance;
	public boolean levelRetry;
	public boolean resetPending;
	public boolean fireHeld;

	public int state;
	public int previousScreen;
	public int idleTicks;
	public int[] actionQueue;
	public int eventCode;
	public boolean keyHit;
	public boolean key1Down;
	public boolean upKeyDown;
	public boolean key3Down;
	public boolean leftKeyDown;
	public boolean fireKeyDown;
	public boolean rightKeyDown;
	public boolean downKeyDown;
	public int actionQueueSize;
	public boolean fireHoldActive;
	public boolean bombActive;
	public boolean effectActive;
	public boolean bossActive2;
	public int level;
	public int bombCooldown;
	public int endTicks;
	public boolean overlayActive;
	public boolean dialogDone;
	public boolean downHeld;
	public int blinkTicks;
	public int overlayTicks;
	public int menuCursor;
	public int dialogCursor;
	public int sideSelect;
	public boolean inMenu;
	public boolean optionsOpen;
	public boolean confirmOpen;
	public int chargeCount;
	public boolean chargeReady;
	public boolean cellsFilled;
	public boolean fxActive;
	public int loadProgress;
	public int[] bonusFrames;
	public int[] actorIndex;
	public int hitCounter;
	public int shotDamage;
	public int bonusSlot;
	public int lifeCount;
	public int tickCount;
	public boolean gotExtraLife;
	public boolean gotBonus;
	public boolean bossFight;
	public boolean bonusMode;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bulletSprites;
	public Sprite[] bullets;
	public Sprite[] effectSprites;
	public boolean endMode;
	public boolean dirty;
	public int attackPattern;
	public int scrollOffset;
	public int collected;
	public boolean barVisible;
	public boolean hudVisible;
	public int attackerIndex;
	public boolean stageFlag;
	public boolean menuOpen;
	public int blinkFrame;
	public boolean dialogPending;
	public Sprite[] items;
	public int dialogChoice;
	public boolean dialogOpen;
	public int rightMenuBottom;
	public boolean showRightMenu;
	public byte[] settings;
	public int comboCount;
	Player musicPlayer;
	public int frameCount;
	public int flagL;
	InputStream resourceStream;

	private Graphics[] buffers;

	protected final Font font = Font.getFont(0, 0, 0);
	protected final Font boldLargeFont = Font.getFont(0, 1/*STYLE_BOLD*/, 16/*SIZE_LARGE*/);


	int panelTop;

	protected Image[] images;

	private Dragon gameMidlet;

	protected RecordStore recordStore;

	protected int highScore;
	protected int cursor;

	protected static final String[] stageNames = {
			"\u83dc\u5355",
			"\u7b2c\u4e00\u5173",
			"\u7b2c\u4e8c\u5173",
			"\u7b2c\u4e09\u5173",
	};

	private int helpPage;

	private int cellIndex;

	private void drawExtraLife(Graphics g) {
		if (actionQueueSize == 0) {
			return;
		}
		// Uses the same right-to-left slot spacing as the item slots, placed by bonusSlot.
		g.drawImage(images[59], 176 - 17 * (bonusSlot + 1), 191, Graphics.LEFT | Graphics.TOP);
	}

	private void drawItemSlots(Graphics g) {
		// The field shotDamage is the loop counter here, so it holds 5 after every call.
		for (shotDamage = 0; shotDamage < 5; shotDamage++) {
			if (actionQueue[shotDamage] != 0) {
				// Queue values start at 3, so value 3 picks images[47]. Slots are laid out right
				// to left: slot 0 at x 159, slot 4 at x 91.
				g.drawImage(images[47 + (actionQueue[shotDamage] - 3)], 176 - 17 * (shotDamage + 1), 191, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void drawHud(Graphics g) {
		if (!overlayActive) {
			g.drawImage(images[53], 2, 196, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(images[50], 2, 3, Graphics.LEFT | Graphics.TOP);
		if (!barVisible && !hudVisible || bonusMode) {
			return;
		}
		g.drawImage(images[56], 1, 14, Graphics.LEFT | Graphics.TOP);

		drawPowerBar(g);
	}

	int animTick;

	private void drawPowerBar(Graphics g) {
		// The divisor depends on the level so the bar fits its 120-pixel track. Any other level
		// leaves barWidth at its value from the previous frame.
		switch (level) {
			case 1:
				if (barVisible) {
					barWidth = enemies[attackerIndex].energy;
				} else {
					barWidth = enemies[attackerIndex].energy * 2 / 3;
				}
				break;
			case 2:
				barWidth = enemies[attackerIndex].energy / 2;
				break;
			case 3:
				if (barVisible) {
					barWidth = enemies[attackerIndex].energy * 2 / 5;
				} else {
					barWidth = enemies[attackerIndex].energy / 6;
				}
				break;
		}
		// When settings[2] is non-zero the bar is scaled again by 2/3. For example, energy 90 on
		// level 2 gives 45, then 30.
		if (settings[2] != 0) {
			barWidth *= 2;
			barWidth /= 3;
		}
		animTick = (animTick + 1) % 8;

		// The bar blinks for 3 of every 8 frames once it is 20 pixels or less.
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
		// Energy is clamped into 0..19 here on every draw, which changes the player's state, not
		// just the picture. At 3 pixels per point, 19 fills the 57-pixel track exactly.
		if (player.energy > 19) {
			player.energy = 19;
		}
		if (player.energy < 0) {
			player.energy = 0;
		}

		cellTick = (cellTick + 1) % 8;
		// The low-energy blink needs energy 4 or less and an active player, and shows on frames
		// 5..7 of each 8.
		if (player.energy <= 4 && cellTick >= 5 && player.active) {
			g.drawImage(images[52], 28, 4, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xFF6034);
			g.fillRect(31 + player.energy * 3, 7, 57 - player.energy * 3, 2);
		} else {
			g.drawImage(images[51], 28, 4, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x804834);
			g.fillRect(31 + player.energy * 3, 7, 57 - player.energy * 3, 2);
		}
		g.setColor(0x06FF00);
		g.fillRect(31, 7, player.energy * 3, 2);
	}

	int barWidth;
	int cellTick;

	private void drawProgressCells(Graphics g) {
		if (!cellsFilled) {
			for (int i = 0; i < 17; i++) {
				// Cells below chargeCount take the frame at source x 0 and the rest take the frame
				// at source x 30. There are 17 cells, 3 pixels each, starting at x 28.
				if (i < chargeCount) {
					drawClippedImage(g, 28 + i * 3, 197, images[54], 0, 0, 3, 8);
				} else {
					drawClippedImage(g, 28 + i * 3, 197, images[54], 30, 0, 3, 8);
				}
			}
		} else {
			// Once full, all cells swap between two images every 4 frames.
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
		// The four one-pixel offsets draw the outline, then the fill is drawn on top. Reversing
		// the order would cover the fill.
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
		// Shifting the image by srcX/srcY puts that region under the clip window. The clip is then
		// reset to the full 176x220 screen, which later drawing relies on.
		g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 220);
	}

	private void initArrays() {
		player = new Sprite();
		bulletSprites = new Sprite[26];
		enemies = new Sprite[25];
		bullets = new Sprite[41];
		effectSprites = new Sprite[6];
		items = new Sprite[31];
		actionQueue = new int[5];
		bonusFrames = new int[26];
		actorIndex = new int[41];
		player.speedX = 3;
		player.speedY = 3;
		player.direction = 2;
		player.invincible = false;

		// loadProgress, a shared field, is the counter in these loops.
		for (loadProgress = 0; loadProgress < 26; loadProgress++) {
			bulletSprites[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 25; loadProgress++) {
			enemies[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 41; loadProgress++) {
			bullets[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 6; loadProgress++) {
			effectSprites[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 31; loadProgress++) {
			items[loadProgress] = new Sprite();
		}
		for (loadProgress = 0; loadProgress < 5; loadProgress++) {
			actionQueue[loadProgress] = 0;
		}

		level = 0;
	}

	private void resetLevelState() {
		player.active = true;
		player.bonus = 0;
		player.energy = 19;
		player.invincible = false;
		player.power = 0;

		for (loadProgress = 0; loadProgress < 5; loadProgress++) {
			actionQueue[loadProgress] = 0;
		}
		// Level goes back to 0 so the next nextLevel call starts at level 1.
		level = 0;
		bonusSlot = 0;
		actionQueueSize = 0;
		dialogPending = false;
	}

	private void nextLevel() {
		// level is raised before the tiles are drawn. Level 2, for example, draws tiles 2, 5, 8,
		// 11, 14 and 17.
		level++;
		System.gc();
		for (int i = 0; i < 6; i++) {
			drawStageTiles(level + (3 * i));
		}
		bombCooldown = 0;
		// 88 is the horizontal centre of the 176-pixel screen.
		player.x = 88;
		player.y = 172;
		hitCounter = 0;
		lifeCount = 0;

		loadProgress=0;
		while(loadProgress<25){
			bulletSprites[loadProgress].active=false;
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
			effectSprites[loadProgress].active=false;
			loadProgress++;
		}
		loadProgress=0;
		while(loadProgress<30){
			items[loadProgress].active=false;
			loadProgress++;
		}
		bossActive2 = false;
		attackPattern = 0;
		bombActive = false;
		stageFlag = false;
		effectActive = false;
		barVisible = false;
		hudVisible = false;
		chargeReady = false;
		fxActive = false;
		gotExtraLife = false;
		gotBonus = false;
		bossFight = false;
		bonusMode = false;
		endMode = false;
		dirty = false;
		cellsFilled = false;
		blinkFrame = 0;
		fireHeld = false;
		chargeCount = 0;
		overlayActive = false;
		dialogDone = false;
		downHeld = false;
		blinkTicks = 0;
		overlayTicks = 0;
		inMenu = false;
		optionsOpen = false;
		scrollOffset = 0;
		collected = 0;
		// 16 is the same value keyReleased stores when no key is held.
		eventCode = 16;
		endTicks = 0;
		idleTicks = 0;
		player.attacking = false;
	}

	// Splits s into lines no wider than w; '&' forces a line break and '~' is an extra
	// break point that is removed from the output.
	public static String[] wrapText(Font font, String s, int w) {
		int stringLength = s.length();
		// This is only a first guess at the line count, with a floor of 10. For example, a text
		// 600 wide wrapped at 160 gives (600 / 160) * 3 = 9, raised to 10.
		int size = (font.stringWidth(s) / w) * 3;
		if (size < 10) size = 10;
		String[] result = new String[size];

		boolean skipBetweenSpaces = false;
		int startIndex = 0;
		int postIndex = 0;
		int spaceIndex = 0;
		int nextSpaceIndex = 0;

		int ampPostIndex = s.indexOf('&');
		if (ampPostIndex == -1) {
			ampPostIndex = stringLength;
		}

		int i = 0;

		do {
			int tmpPostIndex = s.indexOf("~", postIndex + 1);
			postIndex = s.indexOf(' ', postIndex + 1);
			if (postIndex == -1) {
				postIndex = stringLength;
			}
			if (tmpPostIndex != -1 && tmpPostIndex < postIndex) {
				postIndex = tmpPostIndex;
			}

			if (postIndex != -1) {
				tmpPostIndex = s.indexOf("~", postIndex + 1);
				nextSpaceIndex = s.indexOf(' ', postIndex + 1);
				if (nextSpaceIndex == -1) {
					nextSpaceIndex = stringLength;
				}
				if (tmpPostIndex != -1 && tmpPostIndex < nextSpaceIndex) {
					nextSpaceIndex = tmpPostIndex;
				}
				if (ampPostIndex != stringLength) {
					int tmp = s.indexOf('&', postIndex + 1);
					if (tmp < nextSpaceIndex) {
						nextSpaceIndex = tmp;
					}
				}
			}

			// A '&' at or before the current break point forces a line end here, whatever the
			// width.
			if (ampPostIndex <= postIndex) {
				skipBetweenSpaces = true;
				postIndex = ampPostIndex;
				ampPostIndex = s.indexOf('&', ampPostIndex + 1);
				if (ampPostIndex == -1) {
					ampPostIndex = stringLength;
				}
			}

			if (skipBetweenSpaces || w < font.substringWidth(s, startIndex, nextSpaceIndex - startIndex)) {

				skipBetweenSpaces = false;

				// A word that alone is wider than w is cut character by character until it fits w
				// - 10. The extra decrement cancels the increment below, so the next line starts
				// exactly at the cut and no character is dropped.
				if (w < font.substringWidth(s, startIndex, postIndex - startIndex)) {
					do {
						postIndex--;
					} while (w - 10 < font.substringWidth(s, startIndex, postIndex - startIndex));
					result[i] = s.substring(startIndex, postIndex);
					postIndex--;
				} else {
					result[i] = s.substring(startIndex, postIndex);
					// Only the first '~' in a line is removed. Any further ones stay in the
					// output.
					spaceIndex = result[i].indexOf('~');
					if (spaceIndex != -1) {
						result[i] = result[i].substring(0, spaceIndex) + result[i].substring(spaceIndex + 1);
					}
				}

				i++;
				// When the array is full it is doubled and the filled entries are copied over, so
				// any length of text fits.
				if (i >= size) {
					String[] r = new String[size];
					System.arraycopy(result, 0, r, 0, size);
					size *= 2;
					result = new String[size];
					System.arraycopy(r, 0, result, 0, r.length);
					r = null;
				}

				// In the normal case postIndex sits on the space, '~' or '&' that ended the line,
				// so stepping past it keeps that separator out of both lines.
				postIndex++;
				startIndex = postIndex;
			}

			if (postIndex >= stringLength) {
				break;
			}

		} while (true);
		// The result is trimmed to the i lines actually produced, so it has no null tail.
		String[] ts = new String[i];
		System.arraycopy(result, 0, ts, 0, i);

		return ts;
	}

	protected void keyPressed(int keyCode) {
		switch (state) {
			// Each key press advances the splash screens -2, -1, then 1. The image just shown is
			// dropped before collecting, to free its memory.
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
				// Open panels are checked in a fixed order: dialog, then the yes/no menu, then the
				// option list, with the confirm panel last.
				if (!showRightMenu && !confirmOpen && !dialogOpen && !optionsOpen) {
					if (!menuOpen) {
						if (-6 == keyCode) {
							menuOpen = true;
						}
					} else {
						handleMenuKey(keyCode);
					}
				} else if (dialogOpen) {
					handleDialogKey(keyCode);
				} else if (showRightMenu) {
					handleYesNoKey(keyCode);
				} else if (optionsOpen) {
					handleSelectKey(keyCode);
				} else {
					handleSubmenuKey(keyCode);
				}
				break;

			case 3: {
				if (inMenu) {
					if (!showRightMenu && !confirmOpen && !dialogOpen && !optionsOpen) {
						if (bonusMode) {
							handleMenuKey(keyCode);
						} else {
							handleOptionKey(keyCode);
						}
					} else if (dialogOpen) {
						handleDialogKey(keyCode);
					} else if (showRightMenu) {
						handleYesNoKey(keyCode);
					} else if (optionsOpen) {
						handleSelectKey(keyCode);
					} else {
						handleSubmenuKey(keyCode);
					}
					break;
				}
				// The raw key code is kept as the current event even when it is not mapped below.
				eventCode = keyCode;
				switch (keyCode) {
					case -6:
						stopMusic();
						inMenu = true;
						// In bonus mode the cursor starts at 1, because handleMenuKey never lands
						// on entry 0.
						if (bonusMode) {
							menuCursor = 1;
						} else {
							menuCursor = 0;
						}
						break;
					case -5:
					case 53:
						fireKeyDown = true;
						break;
					case -4:
					case 54:
						rightKeyDown = true;
						break;
					case -3:
					case 52:
						leftKeyDown = true;
						break;
					case -2:
					case 56:
						downKeyDown = true;
						break;
					case -1:
					case 50:
						upKeyDown = true;
						break;
					case 49:
						key1Down = true;
						break;
					case 51:
						key3Down = true;
						break;

					default:
						break;
				}
				break;
			}
			case 4: {
				if (inMenu) {
					if (!showRightMenu && !confirmOpen && !dialogOpen && !optionsOpen) {
						handleOptionKey(keyCode);
					} else if (dialogOpen) {
						handleDialogKey(keyCode);
					} else if (showRightMenu) {
						handleYesNoKey(keyCode);
					} else if (optionsOpen) {
						handleSelectKey(keyCode);
					} else {
						handleSubmenuKey(keyCode);
					}
				} else {
					// The soft key opens the menu only while lifeCount is non-zero, but it is
					// still recorded as an event in every case.
					if (keyCode == -6 && lifeCount != 0) {
						stopMusic();
						inMenu = true;
						menuCursor = 0;
					}
					eventCode = keyCode;
					keyHit = true;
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
					if (confirmOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					}
				} else {
					// A null label hides the soft key. Two spaces keep it present but blank.
					setLabels("\u83dc\u5355", "  ");
				}
				break;
			case 3:
				if (inMenu) {
					if (confirmOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else if (dialogOpen || showRightMenu || optionsOpen) {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", bonusMode ? null : "\u8fd4\u56de");
					}
				} else {
					if (bonusMode) {
						setLabels("\u83dc\u5355", null);
					} else {
						setLabels(null, null);
					}
				}

				break;
			case 4: {
				if (inMenu) {
					if (confirmOpen) {
						setLabels("\u6539\u53d8", "\u8fd4\u56de");
					} else {
						setLabels("\u786e\u5b9a", "\u8fd4\u56de");
					}
				} else {
					// Once comboCount passes 10, the right soft key shows either end or next-stage
					// text, depending on dialogPending.
					if (comboCount > 10) {
						if (dialogPending) {
							setLabels("\u7ed3\u675f", "\u83dc\u5355");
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

	private void handleDialogKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case -2:
			case 50:
			case 56: {
				if (dialogChoice == 0) {
					dialogChoice = 1;
				} else {
					dialogChoice = 0;
				}
				break;
			}

			case 53:
			case -6:
			case -5: {
				// The chosen row is stored in settings[2] and saved before play restarts with a
				// retry.
				settings[2] = (byte) dialogChoice;
				saveGame(0);
				state = 3;
				startMusic();
				inMenu = false;
				dialogOpen = false;
				levelRetry = true;
				break;
			}

			case -7: {
				dialogOpen = false;
				break;

			}

		}
	}

	private void handleHelpKey(int keyCode) {
		int lineHeight = font.getHeight() + 1;
		int visibleLines = (panelTop - 20) / lineHeight;

		// Help pages run from 0 to 7.
		if ((-1 == keyCode || 50 == keyCode) && helpPage > 0) {
			--helpPage;
			repaint();
		} else if ((-2 == keyCode || 56 == keyCode) && helpPage < (7)) {
			++helpPage;
			repaint();
		} else if (-7 == keyCode || -5 == keyCode) {
			state = previousScreen;
		}
	}

	private void handleMenuKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
				// This cursor wraps within 1..7, so entry 0 (resume) cannot be reached.
				--menuCursor;
				if (menuCursor == 0) {
					menuCursor = 7;
				}
				break;
			case -2:
			case 56:
				++menuCursor;
				if (menuCursor == 8) {
					menuCursor = 1;
				}
				break;
			case 53:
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

	private void handleOptionKey( int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
				// This cursor wraps within 0..7 and includes resume.
				--menuCursor;
				if (menuCursor == -1) {
					menuCursor = 7;
				}
				break;
			case -2:
			case 56:
				++menuCursor;
				if (menuCursor == 8) {
					menuCursor = 0;
				}
				break;
			case 53:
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
			openDialog();
		} else if (menuCursor == 2) {
			rightMenuBottom = 0;
			showRightMenu = true;
		} else if (menuCursor == 3) {
			helpPage = 0;
			previousScreen = state;
			state = 6;
		} else if (menuCursor == 4) {
			previousScreen = state;
			state = 8;
		} else if (menuCursor == 5) {
			sideSelect = 0;
			confirmOpen = true;
		} else if (menuCursor == 6) {
			previousScreen = state;
			state = 7;
		} else if (menuCursor == 7) {
			// Entry 7 quits the program from the title menu and returns to the title menu from
			// anywhere else.
			if (state == 2) {
				stopMusic();
				gameMidlet.destroyApp(false);
				gameMidlet.notifyDestroyed();
			} else {
				showMainMenu();
			}
		}
	}

	private void openDialog() {
		dialogChoice = 0;
		dialogOpen = true;
	}

	private void handleYesNoKey(int keyCode) {
		switch (keyCode) {
			case -1:
			case -2:
			case 50:
			case 56: {
				if (rightMenuBottom == 0) {
					rightMenuBottom = 1;
				} else {
					rightMenuBottom = 0;
				}
				break;
			}

			case 53:
			case -6:
			case -5: {
				// The chosen row is stored in settings[2], then the stage list opens at its first
				// entry.
				settings[2] = (byte) rightMenuBottom;
				saveGame(0);
				startMusic();
				showRightMenu = false;
				optionsOpen = true;
				dialogCursor = 0;

				break;
			}

			case -7: {
				showRightMenu = false;
				break;

			}

		}
	}

	private void handleSelectKey(int keyCode) {

		byte choiceLimit;

		// settings[2] decides which saved byte bounds the list. The cursor wraps within
		// 0..choiceLimit inclusive.
		if (settings[2] == 0) {
			choiceLimit = settings[0];

		} else {

			choiceLimit = settings[3];
		}

		switch (keyCode) {
			case -1:
			case 50:
				--dialogCursor;
				if (dialogCursor == -1) {
					dialogCursor = choiceLimit;
				}
				break;
			case -2:
			case 56:
				++dialogCursor;
				if (dialogCursor == choiceLimit + 1) {
					dialogCursor = 0;
				}
				break;
			case 53:
			case -6:
			case -5: {
				// Entry 0 only closes the list. Any higher entry starts play with levelAdvance
				// set.
				if (dialogCursor > 0) {
					state = 3;
					levelAdvance = true;
					inMenu = false;
				}
				optionsOpen = false;
				break;
			}

			case -7: {
				optionsOpen = false;
				break;
			}
		}
	}

	private void handleSubmenuKey( int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
			case -2:
			case 56: {
				if (sideSelect == 1) {
					sideSelect = 0;
				} else {
					sideSelect = 1;
				}
				break;
			}
			case 53:
			case -6:
			case -5: {
				switch (sideSelect) {
					case 0: {
						confirmOpen = false;
						saveGame(0);
						break;
					}
					case 1: {
						// Toggles settings[1] between 0 and 1. Outside the title menu this also
						// switches frameCount between flagL and -1.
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
			// Leaving this panel also saves, as the first entry does.
			case -7: {
				confirmOpen = false;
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
			case 53: {
				fireKeyDown = false;
				fireHoldActive = false;
				// Releasing fire sets fireHeld and clears the charge count.
				fireHeld = true;
				chargeCount = 0;
				break;
			}
			case -4:
			case 54:
				rightKeyDown = false;
				break;
			case -3:
			case 52:
				leftKeyDown = false;
				break;
			case -2:
			case 56:
				downKeyDown = false;
				break;
			case -1:
			case 50:
				upKeyDown = false;
				break;
			case 49:
				key1Down = false;
				break;
			case 51:
				key3Down = false;
				break;

			default:
				break;
		}
		// Any release clears the current event, even if other keys are still down.
		eventCode = 16;
	}
}
