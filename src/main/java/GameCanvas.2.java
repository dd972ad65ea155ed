import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas holding all play state. Loop counters such as enemyIndex2 are fields, not locals.
 * isImmune, onEnemyKilled and spawnEnemyBullets read enemies[enemyIndex2] as "the current enemy",
 * so every loop must set that field before calling them.
 */
public class GameCanvas extends Canvas implements Runnable {
	public int state;
	public int frameCount;

	// ========== 动作队列系统变量 ==========
	public int[] actionQueue;
	public int sceneOffset;
	public boolean autoExecute;

	// 按键状态
	public boolean key2Held;
	public boolean actionHeld;
	public boolean key4Held;
	public boolean chargeHeld;
	public boolean bossActive;
	public boolean key7Held;
	public int actionQueueSize;
	public boolean leftHeld;
	public int flashTimer;
	public int bombTimer;
	public boolean bombActive;
	public int laserTimer;
	public boolean effectActive;
	public boolean bossActive2;
	public int chargeCount;
	public boolean chargeReady;
	public boolean cellsFilled;
	public boolean fxActive;
	public int difficultyLevel;
	public int loadProgress;
	public int[] bonusFrames;
	public int[] actorIndex;
	public int bulletIndex;
	public int hitCounter;
	public int bulletIndex2;
	public int enemyIndex2;
	public int debrisIndex;
	public int extraEnemyIndex;
	public int queueShiftIndex;
	public int slotIndex;
	public int bonusSlot;
	public int lifeCount;
	public int queueAdvanceTimer;
	public int actionTimer;
	public boolean bossFight;

	// 玩家/敌人/子弹/特效
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] bulletSprites;
	public Sprite[] bullets;
	public Sprite[] effectSprites;
	public int shapeIndex;
	public boolean endMode;
	public boolean dirty;
	public int attackPattern;
	public int collected;
	public boolean barVisible;
	public boolean hudVisible;
	public int attackerIndex;
	public int playerX;
	public int baseY;
	public boolean specialActive;
	public int damage;
	public int formationStep;
	public byte[] saveBytes;
	Player musicPlayer;
	public int tickCount;
	public int loopCount;
	private Graphics[] graphicsBuffers;
	int frame;
	protected RecordStore recordStore;
	protected int recordId;
	protected int menuIndex;
	protected int bonusLevel;
	private int cellIndex;
	private int animStep;
	int animFrame;
	int cellTick;

	/** 玩家输入：切换/使用队列中的动作、移动、攻击 */
	private void handleInput() {
		if (player.active && !player.dying) {
			leftHeld = false;

			// ========== 自动换技能 ==========
			if (autoExecute && actionQueueSize != 0) {
				// Moves to the next slot only if it holds an action, wrapping by modulo. For
				// example, with size 3, slot 2 goes to 0.
				if (queueAdvanceTimer > 4 && actionQueue[
						(bonusSlot + 1) % actionQueueSize] != 0) {
					bonusSlot = (bonusSlot + 1) % actionQueueSize;
					queueAdvanceTimer = 0;
				}
			}

			if (actionHeld) {
				executeQueuedAction();
			}
			if (key2Held) {
				leftHeld = true;
				// The limit is tested before the 6-pixel step, so y can end up to 5 past it. For
				// example, 29 becomes 23. The same holds for the other three directions.
				if (player.y > 28) {
					player.y -= 6;
				}
			}
			if (key7Held) {
				leftHeld = true;
				if (player.y < 180) {
					player.y += 6;
				}
			}
			// bossActive moves the player right here.
			if (bossActive) {
				leftHeld = true;
				if (player.x < 168) {
					player.x += 6;
				}
			}
			if (key4Held) {
				leftHeld = true;
				if (player.x > 8) {
					player.x -= 6;
				}
			}
			// ========== 攻击（按住计数）==========
			if (chargeHeld) {
				// Holding during any running effect keeps the count at 0. The first held frame
				// only arms chargeReady. cellsFilled is set after 17 counted frames and is not
				// cleared in this method.
				if (fxActive || bombActive || specialActive || effectActive) {
					chargeCount = 0;
				} else {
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
		// actionTimer is reset to 0 below, so uses are spaced by at least 5 ticks of that timer.
		if (actionTimer <= 4) return;

		// Values 3 and 4 are refused while any effect runs, and 5 is refused while bossFight is
		// set; a refused item stays in the queue. Any other non-zero value is removed without
		// starting anything.
		if (actionQueue[bonusSlot] == 3) {
			if (fxActive || bombActive || specialActive || effectActive) {
				return;
			}
			bombTimer = 0;
			bombActive = true;
		} else if (actionQueue[bonusSlot] == 4) {
			if (fxActive || bombActive || specialActive || effectActive) {
				return;
			}
			laserTimer = 0;
			effectActive = true;
		} else if (actionQueue[bonusSlot] == 5) {
			if (bossFight) return;
			bossFight = true;
			flashTimer = 0;
		}

		// 从队列中移除已使用的动作
		if (actionQueueSize == bonusSlot + 1) {
			actionQueue[bonusSlot] = 0;
			actionQueueSize--;
		} else {
			queueShiftIndex = bonusSlot;
			while (queueShiftIndex < actionQueueSize - 1) {
				actionQueue[queueShiftIndex] = actionQueue[queueShiftIndex + 1];
				queueShiftIndex++;
			}
			actionQueue[queueShiftIndex] = 0;
			actionQueueSize--;
		}
		// Pulls the selection back when the last entry was removed, so bonusSlot stays below the
		// size. It stays at 0 when the queue empties.
		if (bonusSlot == actionQueueSize && bonusSlot != 0) {
			bonusSlot--;
		}
		actionTimer = 0;
	}

	/** 按玩家火力等级发射一组子弹（1、3 或 5 发） */
	private void spawnFormations() {
		// sceneOffset works as a refire delay: firing sets it to 0, and nothing fires until it
		// exceeds 4.
		if (bombActive || chargeHeld || fxActive ||
				effectActive || player.dying || sceneOffset <= 4) {
			return;
		}
		bonusFrames[0] = 0;
		while (bonusFrames[0] < 25) {
			if (bulletSprites[bonusFrames[0]].active) {
				bonusFrames[0]++;
				continue;
			}
			if (state == 2) return;
			formationStep = 0;
			sceneOffset = 0;
			// type % 3 picks the shot size and damage; type / 3 picks the count. 0 gives 1 shot, 1
			// gives 3, and 2 gives 5. For example, type 4 fires three shots: a 4x5 centre shot,
			// then two 4x4 side shots, each with damage 4.
			if (player.type % 3 == 0) {
				spawnFormationEnemy(2, 3, 3);
			} else if (player.type % 3 == 1) {
				spawnFormationEnemy(4, 5, 4);
			} else if (player.type % 3 == 2) {
				spawnFormationEnemy(6, 7, 5);
			}
			formationStep = 1;
			if (player.type / 3 == 0) return;
			// Side shots take free slots after the centre shot's slot. bonusFrames[k] holds the
			// slot of the k-th shot.
			bonusFrames[formationStep] = bonusFrames[0] + 1;
			while (actorIndex[formationStep] < 25) {
				if (!bulletSprites[bonusFrames[formationStep]].active) {
					if (player.type % 3 == 0) {
						spawnFormationEnemy(2, 2, 3);
					} else if (player.type % 3 == 1) {
						spawnFormationEnemy(4, 4, 4);
					} else if (player.type % 3 == 2) {
						spawnFormationEnemy(6, 6, 5);
					}
					bonusFrames[formationStep + 1] = bonusFrames[formationStep] + 1;
					formationStep++;
					if (player.type / 3 == 1 && formationStep == 3) return;
					if (player.type / 3 == 2 && formationStep == 5) return;
				}
				bonusFrames[formationStep]++;
			}
			bonusFrames[0]++;
		}
	}

	/**
	 * Fills the shot in slot bonusFrames[formationStep]. Step 0 flies straight up at 14 per frame,
	 * steps 1 and 2 angle out by ±2, and steps 3 and 4 angle out by ±4.
	 */
	private void spawnFormationEnemy(int width, int height, int shotDamage) {
		bulletSprites[bonusFrames[formationStep]].type = player.type % 3;
		bulletSprites[bonusFrames[formationStep]].index = formationStep;
		bulletSprites[bonusFrames[formationStep]].hitW = width;
		bulletSprites[bonusFrames[formationStep]].hitH = height;
		bulletSprites[bonusFrames[formationStep]].damage = shotDamage;

		switch (formationStep) {
			case 0:
				bulletSprites[bonusFrames[formationStep]].setPosition(player.x, player.y - 13);
				bulletSprites[bonusFrames[formationStep]].dx = 0;
				bulletSprites[bonusFrames[formationStep]].dy = -14;
				break;
			case 1:
				bulletSprites[bonusFrames[formationStep]].setPosition(player.x - 1, player.y - 13 + 1);
				bulletSprites[bonusFrames[formationStep]].dx = -2;
				bulletSprites[bonusFrames[formationStep]].dy = -12;
				break;
			case 2:
				bulletSprites[bonusFrames[formationStep]].setPosition(player.x + 1, player.y - 13 + 1);
				bulletSprites[bonusFrames[formationStep]].dx = 2;
				bulletSprites[bonusFrames[formationStep]].dy = -12;
				break;
			case 3:
				bulletSprites[bonusFrames[formationStep]].setPosition(player.x - 2, player.y - 13 + 2);
				bulletSprites[bonusFrames[formationStep]].dx = -4;
				bulletSprites[bonusFrames[formationStep]].dy = -10;
				break;
			case 4:
				bulletSprites[bonusFrames[formationStep]].setPosition(player.x + 2, player.y - 13 + 2);
				bulletSprites[bonusFrames[formationStep]].dx = 4;
				bulletSprites[bonusFrames[formationStep]].dy = -10;
				break;
		}
	}

	private void moveShots() {
		loadProgress = 0;
		// The bounds test uses the position before moving, so a shot is cleared one frame after
		// leaving the area from 2 to 178 in x and 2 to 228 in y.
		while (loadProgress < 25) {
			if (bulletSprites[loadProgress].active) {
				if (bulletSprites[loadProgress].y < 2
						|| bulletSprites[loadProgress].x < 2
						|| bulletSprites[loadProgress].x > 178
						|| bulletSprites[loadProgress].y > 228) {
					bulletSprites[loadProgress].active = false;
				} else {
					bulletSprites[loadProgress].x += bulletSprites[loadProgress].dx;
					bulletSprites[loadProgress].y += bulletSprites[loadProgress].dy;
				}
			}
			loadProgress++;
		}
	}

	private void animateEnemies() {
		bulletIndex = 0;
		while (bulletIndex < 24) {
			if (enemies[bulletIndex].active && !enemies[bulletIndex].dying) {
				// Animation frame cycles from 0 to 15.
				enemies[bulletIndex].frame = (enemies[bulletIndex].frame + 1) % 16;
				updatePlayer();
			}
			bulletIndex++;
		}
	}

	/** 玩家攻击范围（随 difficultyLevel 变大）对敌人和敌方子弹的判定 */
	private void checkEnemyHits() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {

				// Levels above 15 fold back onto the widest range. For example, 18 becomes 15 and
				// 17 becomes 13.
				shapeIndex = difficultyLevel;
				if (shapeIndex > 15 && shapeIndex % 3 == 0) shapeIndex = 15;
				if (shapeIndex > 15 && shapeIndex % 2 == 1) shapeIndex = 13;
				if (shapeIndex > 15 && shapeIndex % 2 == 2) shapeIndex = 14;

				damage = 2;

				// If the larger box misses, control falls through to the next smaller box, so a
				// high level still hits close targets. The break is taken only on a hit, so an
				// enemy takes damage at most once per frame. Box centres sit at player.y-99, -75,
				// -45 and -21.
				switch (shapeIndex) {
					case 13: case 14: case 15:
						if (absDiff(player.x, enemies[enemyIndex2].x) <=
								30 + enemies[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 84, enemies[enemyIndex2].y) <=
										9 + enemies[enemyIndex2].hitH) {
							enemies[enemyIndex2].hp -= damage;
							// Must run with enemyIndex2 still on this enemy, because onEnemyKilled
							// reads that field.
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
		while (enemyIndex2 < 40) {
			if (bullets[enemyIndex2].active && player.active) {
				// type=6 的子弹不参与碰撞
				if (bullets[enemyIndex2].type == 6) {
					// Must advance the index itself, because continue skips the increment at the
					// bottom of the loop.
					enemyIndex2++;
					continue;
				}

				shapeIndex = difficultyLevel;
				if (shapeIndex > 15 && shapeIndex % 3 == 0) shapeIndex = 15;
				if (shapeIndex > 15 && shapeIndex % 2 == 1) shapeIndex = 13;
				if (shapeIndex > 15 && shapeIndex % 2 == 2) shapeIndex = 14;

				switch (shapeIndex) {
					case 13: case 14: case 15:
						if (absDiff(player.x, bullets[enemyIndex2].x) <=
								30 + bullets[enemyIndex2].hitW &&
								absDiff(player.y - 15 - 84, bullets[enemyIndex2].y) <=
										9 + bullets[enemyIndex2].hitH) {
							// Bullet types 4, 5, 7 and 10 are marked dying instead of being
							// removed at once.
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

	/** 敌人攻击：判定 attackerIndex 号敌人的攻击范围是否碰到玩家 */
	private void checkEnemyAttacks() {
		if (bossFight || dirty) return;

		// Patterns above 18 fold back: multiples of 3 become 18, and odd values become 16.
		shapeIndex = attackPattern;
		if (shapeIndex > 18 && shapeIndex % 3 == 0) shapeIndex = 18;
		if (shapeIndex > 18 && shapeIndex % 2 == 1) shapeIndex = 16;
		if (shapeIndex > 18 && shapeIndex % 2 == 2) shapeIndex = 17;

		switch (shapeIndex) {
			case 14: case 15: case 16: case 17: case 18:
				// The attack box sits 15 + shapeIndex*6 below the enemy; pattern 4 gives 39. Its
				// margin grows with the pattern. A miss falls through to the next smaller margin.
				// Each hit costs 4 hp.
				if (absDiff(player.x, enemies[attackerIndex].x) <=
						player.hitW + 12 &&
						absDiff(player.y, enemies[attackerIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 12) {
					player.hp -= 4;
					handleDeath();
					break;
				}
			case 9: case 10: case 11: case 12: case 13:
				if (absDiff(player.x, enemies[attackerIndex].x) <=
						player.hitW + 10 &&
						absDiff(player.y, enemies[attackerIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 11) {
					player.hp -= 4;
					handleDeath();
					break;
				}
			case 4: case 5: case 6: case 7: case 8:
				if (absDiff(player.x, enemies[attackerIndex].x) <=
						player.hitW + 8 &&
						absDiff(player.y, enemies[attackerIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 8) {
					player.hp -= 4;
					handleDeath();
					break;
				}
			case 0: case 1: case 2: case 3:
				if (absDiff(player.x, enemies[attackerIndex].x) <=
						player.hitW + 6 &&
						absDiff(player.y, enemies[attackerIndex].y +
								15 + shapeIndex * 6) <= player.hitH + 6) {
					player.hp -= 4;
					handleDeath();
				}
				break;
		}
	}

	/** 炸弹：以玩家为起点、随 bombTimer 扩大的范围判定 */
	private void checkBombBlast() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				// The box starts 8 above the player and reaches 8*bombTimer further up. For
				// example, bombTimer 5 centres it at player.y-28 with a half-height of 20 plus the
				// target's hitH.
				if (absDiff(player.x, enemies[enemyIndex2].x) <=
						14 + enemies[enemyIndex2].hitW &&
						absDiff(player.y - 8 - bombTimer * 4, enemies[enemyIndex2].y) <=
								bombTimer * 4 + enemies[enemyIndex2].hitH) {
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

	/** 竖直光束：横向距 playerX 足够近且位于 baseY 上方的目标受击 */
	private void checkLaserHits() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				// Uses the stored playerX and baseY, not the player's current position. A target
				// counts when its y is above baseY + hitH - 8*bombTimer; bombTimer 3 lowers that
				// line by 24.
				if (absDiff(playerX, enemies[enemyIndex2].x) <=
						14 + enemies[enemyIndex2].hitW &&
						enemies[enemyIndex2].y <
								baseY + enemies[enemyIndex2].hitH - 8 * bombTimer) {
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
				if (absDiff(playerX, bullets[enemyIndex2].x) <=
						14 + bullets[enemyIndex2].hitW &&
						bullets[enemyIndex2].y <
								baseY + bullets[enemyIndex2].hitH - 8 * bombTimer) {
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

	private void checkProximityHits() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active
					&& !enemies[enemyIndex2].dying
					&& player.active
					&& !isImmune()) {
				// The three tests are joined by OR. A target is hit when it is close in x alone,
				// close in y alone, or near a diagonal where |dx| and |dy| are close. For example,
				// with hitW 4, any enemy with |dx| < 11 is hit whatever its y.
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

	private void updateDeadEnemies() {
		enemyIndex2 = 0;
		while (enemyIndex2 < 24) {
			if (enemies[enemyIndex2].active && enemies[enemyIndex2].dying) {
				// timer is not advanced here; this only resets enemies already dying for more than
				// 12 ticks.
				if (enemies[enemyIndex2].timer > 12) {
					enemies[enemyIndex2].reset();
				}
			}
			enemyIndex2++;
		}
	}

	/** 玩家子弹与敌人的碰撞，未击杀时记录受击反馈 */
	private void checkShotCollisions() {
		bulletIndex2 = 0;
		while (bulletIndex2 < 25) {
			if (bulletSprites[bulletIndex2].active) {
				enemyIndex2 = 0;
				while (enemyIndex2 < 24) {
					if (enemies[enemyIndex2].active
							&& !enemies[enemyIndex2].dying
							&& player.active
							&& !isImmune() &&
							absDiff(bulletSprites[bulletIndex2].x, enemies[enemyIndex2].x) <=
									bulletSprites[bulletIndex2].hitW + enemies[enemyIndex2].hitW &&
							absDiff(bulletSprites[bulletIndex2].y, enemies[enemyIndex2].y) <=
									bulletSprites[bulletIndex2].hitH + enemies[enemyIndex2].hitH) {

						// The shot is spent on its first enemy; the break below stops it from
						// hitting a second.
						bulletSprites[bulletIndex2].active = false;
						damage = bulletSprites[bulletIndex2].damage;
						enemies[enemyIndex2].hp -= damage;
						onEnemyKilled();

						// Hit feedback is only given to enemies that survived. The knock offset is
						// the shot minus the enemy position, with y halved except for kinds 15 and
						// 18.
						if (!enemies[enemyIndex2].dying) {
							enemies[enemyIndex2].hit = true;
							enemies[enemyIndex2].hitState = 1;
							enemies[enemyIndex2].hitTimer = 0;
							enemies[enemyIndex2].knockX =
									bulletSprites[bulletIndex2].x - enemies[enemyIndex2].x;
							enemies[enemyIndex2].knockY =
									(bulletSprites[bulletIndex2].y - enemies[enemyIndex2].y) / 2;

							if (enemies[enemyIndex2].kind == 15 || enemies[enemyIndex2].kind == 18) {
								enemies[enemyIndex2].knockY =
										bulletSprites[bulletIndex2].y - enemies[enemyIndex2].y;
							}
						}
						break;
					}
					enemyIndex2++;
				}
			}
			bulletIndex2++;
		}
	}

	/** 当前敌人是否属于不受攻击的种类 */
	private boolean isImmune() {
		// Reads enemyIndex2, so it only answers for the enemy the calling loop is on.
		return enemies[enemyIndex2].kind == 16 ||
				enemies[enemyIndex2].kind == 17 ||
				enemies[enemyIndex2].kind == 19;
	}

	/** 当前敌人血量耗尽时：计分、BOSS 清场、掉落 */
	private void onEnemyKilled() {
		// Nothing counts while the player is dying.
		if (player.dying) return;

		if (enemies[enemyIndex2].hp <= 0) {
			collected++;
			if (player.active) {
				if (saveBytes[2] == 0) {
					player.score += enemies[enemyIndex2].score;
				} else {
					// Multiplies before dividing, so odd scores keep the extra half point, rounded
					// down. For example, 3 gives 7.
					player.score += enemies[enemyIndex2].score * 5 / 2;
				}
			}
			// Setting dying makes later checks in the same frame skip this enemy, so it is not
			// counted twice.
			enemies[enemyIndex2].dying = true;

			// Every boss except kind 28 kills all remaining enemies, counting each one, and clears
			// every enemy bullet. Bosses of kinds 5, 15, 6, 18, 27 and 26 also set the flags and
			// values that follow.
			if (enemies[enemyIndex2].boss && enemies[enemyIndex2].kind != 28) {
				// BOSS死亡，杀光所有敌人和子弹
				int i;
				// Uses a local counter, not enemyIndex2, so the kind checks below still see the
				// boss.
				for (i = 0; i < 24; i++ ) {
					if (enemies[i].active && !enemies[i].dying) {
						collected++;
						enemies[i].dying = true;
					}
				}
				for (i = 0; i < 40; i++ ) {
					if (bullets[i].active) {
						bullets[i].active = false;
					}
				}

				if (enemies[enemyIndex2].kind == 5) {
					barVisible = false;
					bossActive2 = false;
					hitCounter = 80;
					lifeCount = 875;
				} else if (enemies[enemyIndex2].kind == 15) {
					barVisible = false;
					hitCounter = 79;
					lifeCount = 1001;
				} else if (enemies[enemyIndex2].kind == 6 ||
						enemies[enemyIndex2].kind == 18 ||
						enemies[enemyIndex2].kind == 27) {
					hudVisible = false;
					endMode = true;
				} else if (enemies[enemyIndex2].kind == 26) {
					barVisible = false;
					hitCounter = 78;
					lifeCount = 1100;
				}
			}

			if (enemies[enemyIndex2].power > 0) {
				spawnEnemyBullets();
			}

			if (enemies[enemyIndex2].kind == 1) {
				// The bullet is cleared only if its own targetIndex points back to this enemy. A
				// slot reused by another owner is left alone.
				if (bullets[enemies[enemyIndex2].targetIndex].targetIndex == enemyIndex2) {
					bullets[enemies[enemyIndex2].targetIndex].active = false;
				}
			}
		}
	}

	/**
	 * Power below 6 drops 1 item, 6 to 11 drops 2, and 12 or more drops 3. Items take the first
	 * free of 5 effect slots, so fewer appear when slots are busy. Items of power 2 or less get
	 * hitW 12, and others get 14.
	 */
	private void spawnEnemyBullets() {
		if (enemies[enemyIndex2].power < 6) {
			// 生成1个
			debrisIndex = 0;
			while (debrisIndex < 5) {
				if (!effectSprites[debrisIndex].active) {
					effectSprites[debrisIndex].setPosition(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					effectSprites[debrisIndex].power = enemies[enemyIndex2].power;
					// Odd frameCount sends the item left, and frameCount divisible by 3 sends it
					// up. An item starting above y 5 is always sent down.
					effectSprites[debrisIndex].dx = (frameCount % 2 != 0) ? -3 : 3;
					effectSprites[debrisIndex].dy = (frameCount % 3 == 0) ? -2 : 2;

					if (effectSprites[debrisIndex].y < 5) {
						effectSprites[debrisIndex].dy = 2;
					}

					if (effectSprites[debrisIndex].power <= 2) {
						effectSprites[debrisIndex].hitW = 12;
					} else {
						effectSprites[debrisIndex].hitW = 14;
					}
					break;
				}
				debrisIndex++;
			}
		} else if (enemies[enemyIndex2].power < 12) {
			// 生成2个，左右分开
			frame = 0;
			debrisIndex = 0;
			while (debrisIndex < 5) {
				if (!effectSprites[debrisIndex].active) {
					effectSprites[debrisIndex].setPosition(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					effectSprites[debrisIndex].dx = (frame != 0) ? -3 : 3;
					effectSprites[debrisIndex].dy = 2;

					if (frame == 0) {
						switch (enemies[enemyIndex2].power) {
							case 6: effectSprites[debrisIndex].power = 2; break;
							case 7: effectSprites[debrisIndex].power = 1; break;
							case 8: effectSprites[debrisIndex].power = 1; break;
							case 9: effectSprites[debrisIndex].power = 1; break;
							case 10: effectSprites[debrisIndex].power = 2; break;
							case 11: effectSprites[debrisIndex].power = 5; break;
						}
					} else {
						switch (enemies[enemyIndex2].power) {
							case 6: effectSprites[debrisIndex].power = 1; break;
							case 7: effectSprites[debrisIndex].power = 3; break;
							case 8: effectSprites[debrisIndex].power = 4; break;
							case 9: effectSprites[debrisIndex].power = 5; break;
							case 10: effectSprites[debrisIndex].power = 4; break;
							case 11: effectSprites[debrisIndex].power = 3; break;
						}
					}

					if (effectSprites[debrisIndex].power <= 2) {
						effectSprites[debrisIndex].hitW = 12;
					} else {
						effectSprites[debrisIndex].hitW = 14;
					}

					if (++frame == 2) break;
				}
				debrisIndex++;
			}
		} else {
			// 生成3个，分向不同方向
			frame = 0;
			debrisIndex = 0;
			while (debrisIndex < 5) {
				if (!effectSprites[debrisIndex].active) {
					effectSprites[debrisIndex].setPosition(
							enemies[enemyIndex2].x, enemies[enemyIndex2].y);
					// The first item goes left and down, the second right and up, and the third
					// right and down.
					effectSprites[debrisIndex].dx = (frame != 0) ? 3 : -3;
					effectSprites[debrisIndex].dy = (frame != 1) ? 2 : -2;

					if (frame == 0) {
						switch (enemies[enemyIndex2].power) {
							case 12: effectSprites[debrisIndex].power = 4; break;
							case 13: effectSprites[debrisIndex].power = 1; break;
							case 14: effectSprites[debrisIndex].power = 4; break;
						}
					} else if (frame == 1) {
						switch (enemies[enemyIndex2].power) {
							case 12: effectSprites[debrisIndex].power = 5; break;
							case 13: effectSprites[debrisIndex].power = 2; break;
							case 14: effectSprites[debrisIndex].power = 1; break;
						}
					} else {
						switch (enemies[enemyIndex2].power) {
							case 12: effectSprites[debrisIndex].power = 2; break;
							case 13: effectSprites[debrisIndex].power = 3; break;
							case 14: effectSprites[debrisIndex].power = 2; break;
						}
					}

					if (effectSprites[debrisIndex].power <= 2) {
						effectSprites[debrisIndex].hitW = 12;
					} else {
						effectSprites[debrisIndex].hitW = 14;
					}

					if (++frame == 3) break;
				}
				debrisIndex++;
			}
		}
	}
}
