/*
 * Runs one floor of a tile-covering puzzle on an 11x11 byte map: paint is called every frame and
 * both draws and advances a state machine (4 tip screen, 0 intro, 1 play, 2 defeat or boxed in, 3
 * floor cleared and exit, 5 confirm popup), while onKey and onKeyRelease only set fields that the
 * next paint acts on. The player steps onto cells marked 1 and slides across cells 0 and 3..11,
 * turning each crossed cell into 2; checkStageClear then reads the map to decide between clear and
 * defeat. Turrets, monsters, shots, waves, effects and damage numbers live in Vectors that paint
 * updates and draws in a fixed order each frame. The constructor enters state 4, and only
 * setState(0) loads the map, targets, background and monsters, so the floor exists only after the
 * tip screen ends.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen implements GameConstants {

	/**
	 * The shared game object; hp, mp, progress, tutorialStep, inScript and the popup and HUD flags
	 * are read and written on it directly, so changes made here are seen by the rest of the
	 * program at once.
	 */
	GameCore game;
	GameRenderer renderer;
	/**
	 * The only Sprite in playerList, rebuilt from game stats by initPlayer; its hp is copied back
	 * to game.hp after hits so the HUD shows the same value.
	 */
	Sprite player;
	/**
	 * Scratch reference that every list loop assigns; hitMonstersAt and damageTargets reassign it
	 * too, so a caller such as drawWaves keeps its own local variable instead of relying on it
	 * after those calls.
	 */
	Sprite tempSprite;

	Vector playerList = new Vector(); //人物列表
	Vector monsterList = new Vector(); //怪物列表
	/**
	 * Hit sparks and skill visuals; drawEffects advances each entry's frame and removes it when
	 * frame reaches its duration.
	 */
	Vector effectList = new Vector(); //特效列表
	/**
	 * Floating damage numbers; drawDamage raises each one 5 px per frame and drops it after its
	 * duration.
	 */
	Vector damageList = new Vector(); //伤害值列表
	/**
	 * Turrets and other fixed attackers, built by createTargets from map cells of 52 and above and
	 * cleared when the floor is cleared.
	 */
	Vector targetList = new Vector(); //目标列表
	/**
	 * Enemy shots created by updateEnemies and moveEnemy, then moved and tested against the player
	 * by updateProjectiles.
	 */
	Vector projectileList = new Vector(); //弹射物列表
	/**
	 * Waves from player skill 3, spawned in drawSkill and moved, tested and drawn by drawWaves.
	 */
	Vector waveList = new Vector(); //击波列表

	/**
	 * Screen-sized picture composed once per floor by buildBackground and copied first each frame
	 * by drawBoard, so the static scenery is not redrawn part by part.
	 */
	Image mapImage; //地面

	/**
	 * Screen mode read by paint and onKey: 0 intro, 1 play, 2 defeat or boxed in, 3 cleared, 4 tip
	 * screen, 5 popup.
	 */
	int state;

	int[] frameCycle = {0, 1, 2, 1}; //通用动画周期
	/**
	 * Indexed by animFrame, which drawPlayer cycles 0..3, so the walk sheet column is 25 *
	 * walkFrames[animFrame], giving the sequence 0, 25, 0, 50.
	 */
	int[] walkFrames = {0, 1, 0, 2};
	int[] attackFrames = {0, 1, 2, 0};

	int animFrame; //通用动画帧
	int facing; //朝向
	/**
	 * Player action that drawPlayer acts on: 0 idle, 1 stepping, 2 sliding, 4 skill, 5 or 9 hurt,
	 * 6 short pause before a broken slide resumes, 10 collapse.
	 */
	int actionState; //行动状态
	int turnCounter;
	/**
	 * Also passed as the image id of the body sheet in drawPlayer, 0 while standing and 1 while
	 * walking.
	 */
	int moveAnim; //移动动作

	/**
	 * The playable square is mapSize cells wide and starts at map[mapOffset][mapOffset]; loadStage
	 * picks 3 with 4, 5 with 3 or 7 with 2, each centring the square in the 11x11 map since 4+3+4,
	 * 3+5+3 and 2+7+2 all equal 11.
	 */
	int mapSize; //地图尺寸
	int mapRows;
	int mapOffset; //地图偏移

	/**
	 * Floor number; 0 is the tutorial floor, floor 99 has its exit in the board centre, and
	 * reaching 100 in runAttackAnim leaves for screen 10.
	 */
	int stageNo; //阶段数
	int zoneIndex = 0; //图组号
	int pendingCount = 0;
	boolean moving;
	int phase = 0;
	/**
	 * 0 or 1; the upward bound when a step completes is tileY > 1 - canRetreat, so after
	 * checkStageClear sets 1 the player may step from row 1 to row 0, where the exit is.
	 */
	int canRetreat; //是否可折返
	/**
	 * Incremented once per paint; drives decoration frames through tick % 2, tick % 3 and tick %
	 * 4.
	 */
	int tick; //计数器
	/**
	 * Advances every second paint, so the low-time frame, shown while it is even, stays on for two
	 * frames and off for two.
	 */
	int blinkTick; //闪动计数器
	/**
	 * Set to 1 when the collapse animation ends or the player is boxed in; onActionKey ignores
	 * keys while it is 0.
	 */
	int stageDone = 0;
	/**
	 * 0 or 1 for every two-button popup, toggled with ++choice % 2 and used to place the
	 * highlighted button at x 72 + 60 * choice.
	 */
	int choice; //选择项
	/**
	 * Frames left for the pickup banner at the top of the screen; drawPlayer sets 25 and paint
	 * counts it down.
	 */
	int messageTimer = 0;
	String message; // 取道具提示文字
	/**
	 * Reused for two checks: in state 2 whether the inventory holds item 31, which enables the
	 * revive question, and during a pickup whether a slot with the picked item already exists.
	 */
	boolean foundItem = false;

	/**
	 * True while the tutorial replay question is up; onKey then sends every key to onTutorialKey.
	 */
	boolean paused = false;

	/**
	 * Item use overlay; drawPlayer runs it for six frames and draws sheet column effectFrame >> 1,
	 * giving columns 0, 0, 1, 1, 2, 2.
	 */
	boolean showingEffect = false;
	int effectFrame = 0;

	/**
	 * True during the intro and exit wipes; onKey refuses to open popups while it is set.
	 */
	boolean drawing = false;

	//装饰动画偏移
	int[][][] tileOffsets = {
	{{1, 0}, {0, 0}, {-1, 0}, {0, 0}},
	{{0, 1}, {0, 0}, {0, -1}, {0, 0}},
	{{-1, -1}, {0, 0}, {-1, 1}, {0, 0}},
	{{1, -1}, {0, 0}, {1, 1}, {0, 0}}
	};

	/**
	 * Board cells indexed map[row][column], matching player.tileY and player.tileX. 0 is open
	 * floor that starts a slide, 1 is floor where steps land and slides stop, 2 a crossed cell,
	 * 3..10 item cells, 11 a chest cell that rolls dropTable, 12..51 blocks, and 52 and above
	 * spawn targets. Replaced by the file read in loadStage.
	 */
	byte[][] map = new byte[11][11]; //地图布局
	/**
	 * Indexed by player.skill: frameWidth and frameHeight give the cell size of that skill's sheet
	 * in drawSkill, and skillDuration the number of updates the skill lasts.
	 */
	byte[] skillDuration = {4, 4, 3, 5};
	byte[] frameWidth = {28, 28, 40, 25};
	byte[] frameHeight = {30, 30, 41, 30};

	//怪物数据
	int[][] stats = {
	{70, 70, 35, 20, 30, 150, 0, 0, 0, 0, 2, 2, 0},
	{50, 50, 10, 5, 10, 50, 0, 0, 0, 0, 2, 2, 0},
	{100, 90, 50, 30, 50, 250, 0, 0, 0, 0, 2, 2, 0},
	{150, 100, 60, 30, 40, 300, 0, 0, 0, 0, 2, 2, 0}
	};

	//经验加成(按等级)
	int[] expTable = {0, 2, 3, 5, 8, 12, 17, 23, 31, 40, 50};
	/**
	 * Index of the tip drawn by game.drawTip, chosen with renderer.randomInt(0, 29) whenever a tip
	 * screen starts.
	 */
	int tipId; //提示文字ID
	//宝箱掉落(物品号或金币, 数量)
	int[][] dropTable = {
		{23, 1},{23, 3},{23, 5},
		{24, 1},{24, 2},{24, 3},
		{26, 1},{26, 2},
		{100, 0}, {500, 0}, {1000, 0},
		{24, 1},{24, 3},{24, 5},
		{25, 1},{25, 2},{25, 3},
		{27, 3},{28, 3},
		{500, 0}, {1000, 0}, {2000, 0}
	};

	/**
	 * Vertical bob for the prompt banner, read as bobOffsets[tick % 4] so it moves 2 px up and
	 * down over four frames.
	 */
	int[] bobOffsets = {2, 0, -2, 0};
	/**
	 * Frame counter for the intro warp, the exit warp and hiding the player in state 3; the warp
	 * reads swingFrames[stepCount] only while stepCount is below 6.
	 */
	int stepCount = 0;
	int[] swingFrames = {0, 1, 2, 2, 1, 0};
	/**
	 * Time when the stage music switch was armed; paint restarts the stage music 3000 ms later.
	 */
	long startTime;
	/**
	 * Intro sub-step: 0 the opening wipe, 1 the warp-in and ready prompt.
	 */
	int subState = 0;
	int fadeStep = 0;
	/**
	 * Popup mode in state 5: 0 return-to-town question, 1 tip screen before leaving, 2 restart
	 * question.
	 */
	int subMode = 0;
	/**
	 * State to go back to when a popup closes; drawBoard also hides the board cells and walls
	 * while it is 3.
	 */
	int prevState;
	/**
	 * Two-press confirm in state 2: at 0 paint shows the revive question or moves on, at 1 it
	 * shows the banner and the next confirm key acts.
	 */
	int confirmStep = 0;
	int waitCount = 0;
	/**
	 * Row count of the intro wipe and frame count of the exit wipe.
	 */
	int fadeCount = 0;
	
	/**
	 * Set once the exit animation starts in state 3 and cleared by setState(0); while set, onKey
	 * only lets the prompt key advance the animation.
	 */
	boolean inBattle;
	/**
	 * Exit sequence step in runAttackAnim: 0 warp, 1 prompt, 2 wipe and reward, 3 title popup.
	 */
	int attackPhase = 0;

	/**
	 * Hit box of the last shot tested by hitsSprite, kept in fields; types 3 and 4 read hitW and
	 * hitH back from here.
	 */
	int hitX;
	int hitY;
	int hitW;
	int hitH;
	/**
	 * Lets a magic shot (types 3 and 4) hurt the player only once until drawSkill clears it at the
	 * end of a skill or of the hurt action.
	 */
	boolean hitThisTurn;
	int shiftY, shiftX;
	/**
	 * game.inScript as it was when a popup opened; restored when the popup is cancelled, since
	 * opening the popup clears it.
	 */
	boolean savedBusy;
	/**
	 * 0, 1 or 2 by board size; the background painters use it to pick the centre picture.
	 */
	int mapType;
	//地图偏移
	int mapPixelOffset = 0;
	/**
	 * Frame counters of the board-clearing animation and of the exit portal that follows it in
	 * drawBoard.
	 */
	int fireStep, fireCount;
	/**
	 * Eight-way direction (0 up, 2 right, 4 down, 6 left) that drawSkill uses to shake the player
	 * when hurt; four-way sources go through dirToFrame.
	 */
	int attackDir;
	/**
	 * True while a skill runs, so onMoveKey does not start another until drawSkill ends it.
	 */
	boolean skillBusy;
	int unusedCounter; //未使用
	/**
	 * Pixel progress within one tile move: drawPlayer adds 10 per frame, and at 20 the tile index
	 * changes and this returns to 0.
	 */
	int moveOffset; //移动偏移
	/**
	 * While true drawPlayer keeps advancing the current step or slide; while false it only
	 * finishes a half-done step.
	 */
	boolean autoMove; //持续移动
	boolean animating; //烟动画
	/**
	 * Frame 0..5 of the dust puff drawn behind the feet when a step starts.
	 */
	int animIndex; //烟动画帧
	/**
	 * drawX and drawY hold where drawPlayer last drew the player body, moveOffset included;
	 * hitsSprite and the skills aim from this point.
	 */
	int drawX;
	int drawY; //主人公坐标
	/**
	 * Extra hurt length: drawSkill ends the hurt action when hurtTimer reaches 2 + targetIndex, so
	 * -1, set by monster and collision hits, gives one update and 0 gives two.
	 */
	int targetIndex;
	/**
	 * Side flags from updateMoveOptions; onMoveKey refuses a step from idle toward a marked side.
	 */
	int[] blockedDirs = new int[4]; //各方向是否受阻
	
	/**
	 * Closed cells counted on each side of the play-area edge by checkStageClear; a full edge
	 * totals 4 * mapSize - 4.
	 */
	int[] closedCounts = new int[4]; //各边封闭格子计数
	int blockedCount; //受阻方向数
	int closedCount; //封闭边格总数
	/**
	 * Besides the per-tile turn rule, collapse and box-in clear it so no further turn is taken.
	 */
	boolean turnAllowed = true; //可接受方向输入

	/**
	 * Pre-computes the HUD time-bar offset from the remaining time (timeLeft 180 gives 60 - 30 =
	 * 30), opens on the tip screen and preloads item pictures; the floor itself loads when paint
	 * moves from state 4 to state 0.
	 */
	public StageScreen(GameCore game, GameRenderer renderer, int stageNo) {
		this.game = game;
		this.renderer = renderer;
		this.stageNo = stageNo;
		game.timeBarOffset = 60 - game.timeLeft / 6;
		setState(4);
		renderer.loadItems("item", 0);
	}

	/**
	 * Every change through here calls the renderer's map, sprite and main image resets before
	 * anything loads; transitions that assign state directly, such as the ready prompt to play or
	 * opening a popup, skip those resets.
	 */
	protected void setState(int state) {
		this.state = state;
		renderer.resetMapImages();
		renderer.resetSprites();
		renderer.resetMainImages();
		// State 0 starts a floor: music, map and entities load, the player is rebuilt from game
		// stats, and every intro and exit counter returns to its first value.
		if (state == 0) {
			renderer.playMusic("stagebg", true);
			loadStage();
			initPlayer();
			subState = 0;
			fadeCount = 28;
			fadeStep = 0;
			fireStep = 0;
			phase = 0;
			canRetreat = 0;
			stageDone = 0;
			stepCount = 0;
			foundItem = false;
			game.stageCleared = false;
			inBattle = false;
			subMode = 0;
			prevState = 0;
		} else if (state == 4) {
			renderer.loadHelpText("tip");
			tipId = renderer.randomInt(0, 29);
			game.textPanel.clearImages();
			game.textPanel.markDirty();
		}
	}

	/**
	 * Each frame both updates and draws; order inside a state matters, because updates run before
	 * the draws that read their results and drawPlayer moves the player while drawing.
	 */
	public void paint(Graphics graphics) {
		// Default HUD visibility for the frame; the states below override it.
		if (game.popupOpen) {
			game.hudVisible = false;
		} else {
			game.hudVisible = true;
		}

		switch (state) {
			case 0:
				game.hudVisible = false;
				drawBoard(graphics);
				drawTargets(graphics);
				drawMonsters(graphics, 0);
				drawMonsters(graphics, 1);
				drawTargetIcons(graphics);
				drawEffects(graphics);
				game.drawHud(graphics);

				if (subState == 0) {
					// The intro wipe uncovers the board diagonally: row i stays covered from x =
					// (fadeStep - i) * 20 rightward, so at fadeStep 5 row 2 is covered from x 60,
					// and after 28 frames every row is clear.
					drawing = true;
					for (int i = 0; i < fadeCount; i++) {
						renderer.fillRect(graphics, 0, (fadeStep - i) * 20, i * 20, (fadeCount - (fadeStep - i)) * 20, 20);
					}
					fadeStep++;
					// When the wipe ends, tutorial text starts for progress 2, tutorial mode ends
					// once progress reaches 10, and tutorial step 20 shows its own text.
					if (fadeStep >= 28) {
						subState = 1;
						fadeCount = 0;
						waitCount = 0;
						if (game.progress == 2) {
							game.showText(0, 14);
							renderer.loadDialog("tuto", 0);
							game.tutorialMode = true;
						} else if (game.progress >= 10) {
							game.tutorialMode = false;
						}
						if (game.tutorialStep == 20) {
							game.showText(22, 22);
							game.tutorialMode = true;
						}
					}
					break;
				}
				// Warp-in: the warp sprite plays swingFrames for six frames, the player appears
				// from stepCount 3, then phases 1..3 walk one tile down and wait at the ready
				// prompt.
				if (subState == 1) {
					drawing = false;
					if (stepCount > 2) {
						drawPlayer(graphics);
					}
					if (phase == 0) {
						renderer.drawImageClipped(graphics, 280, 4 + 20 * player.tileX, 17 + 20 * player.tileY + 5, swingFrames[stepCount] * 34, 0, 34, 25, 3);
						stepCount++;
						if (stepCount == 6) {
							phase = 1;
						}
					} else if (phase == 1) {
						// Phase 1 sets the same fields a down key would, so drawPlayer performs
						// the entry step.
						facing = 0;
						actionState = 1;
						moveAnim = 1;
						animFrame = 0;
						autoMove = true;
						phase = 2;
					} else if (phase == 2) {
						// Phase 2 clears autoMove; drawPlayer's non-auto branch finishes the step,
						// and once moveOffset is 0 the prompt phase starts.
						autoMove = false;
						if (moveOffset == 0) {
							actionState = 0;
							moveAnim = 0;
							phase = 3;
							game.hudVisible = false;
						}
					}
					// On the tutorial floor the prompt appears only in the listed tutorial
					// situations, which also force progress to 3.
					if (stageNo < 1) {
						if (!game.inScript
							&& (game.progress == 2
							|| game.tutorialStep == 15
							|| game.tutorialStep == 20
							|| (game.progress == 3 && game.tutorialStep == 0))) {
							game.progress = 3;
							if (phase == 3) {
								// A suspend request leaves for screen 9 before the prompt is
								// drawn.
								if (game.suspendRequested) {
									game.changeScreen(9);
									break;
								}
								renderer.drawImageClipped(graphics, 295, game.centerX - 77, game.centerY - 28 + bobOffsets[tick % 4], 0, 0, 154, 36, 3);
								renderer.drawImage(graphics, 163, game.centerX - 34, game.screenHeight - 57, 0);
							}
						}
					} else if (phase == 3 && !game.inScript) {
						if (game.suspendRequested) {
							game.changeScreen(9);
							break;
						}
						renderer.drawImageClipped(graphics, 295, game.centerX - 77, game.centerY - 28 + bobOffsets[tick % 4], 0, 0, 154, 36, 3);
						renderer.drawImage(graphics, 163, game.centerX - 34, game.screenHeight - 57, 0);
					}
					// onKey sets phase 4 from the prompt; state is assigned directly so the loaded
					// caches stay, and stepCount is reset for the exit animation in state 3.
					if (phase == 4 || waitCount > 10) {
						state = 1;
						stepCount = 0;
						game.hudVisible = true;
					}
					break;
				}
				break;

			case 1:
				// Play: monsters, targets and shots update before drawing; monsters and shots on
				// rows above the player are drawn before the player and the rest after, so sprites
				// overlap by depth.
				drawBoard(graphics);
				updateMonsters(graphics);
				updateEnemies();
				updateProjectiles();
				drawProjectiles(graphics, 0);
				drawTargets(graphics);
				drawMonsters(graphics, 0);
				drawPlayer(graphics);
				drawMonsters(graphics, 1);
				drawProjectiles(graphics, 1);
				drawWaves(graphics);
				drawTargetIcons(graphics);
				drawDamage(graphics);
				drawEffects(graphics);
				// Death: state 2 with the collapse action 10; drawPlayer plays it and sets
				// stageDone when it ends.
				if (player.hp <= 0) {
					game.hp = player.hp = 0;
					setState(2);
					moveOffset = 0;
					animFrame = 0;
					actionState = 10;
					moveAnim = 0;
					autoMove = false;
					turnAllowed = false;
					renderer.playMusic("collapse", false);
				}
				game.drawHud(graphics);

				// progress 3 is the scripted tutorial, advanced one step per frame by
				// runStoryEvent.
				if (game.progress == 3) {
					runStoryEvent(graphics);
				}
				if (game.menuOpen) {
					game.drawMenu(graphics);
				} else {
					game.hudVisible = true;
				}
				// musicTrack 0 arms a timer and becomes 2; after 3000 ms the stage music loops
				// again and the track becomes 3, so this runs once per arming.
				switch (renderer.musicTrack) {
					case 0:
						renderer.musicTrack = 2;
						startTime = System.currentTimeMillis();
						break;
					case 2:
						if (System.currentTimeMillis() - startTime > 3000L) {
							renderer.playMusic("stagebg", true);
							renderer.musicTrack = 3;
						}
						break;
				}
				// Checked every frame, a suspend request only switches screens when no script is
				// playing.
				if (game.suspendRequested && !game.inScript) {
					game.changeScreen(9);
				}
				break;

			case 2:
				drawBoard(graphics);
				updateMonsters(graphics);
				drawTargets(graphics);
				drawMonsters(graphics, 0);
				drawPlayer(graphics);
				drawMonsters(graphics, 1);
				drawWaves(graphics);
				drawTargetIcons(graphics);
				game.drawHud(graphics);

				// Once collapse or box-in has settled, the inventory (3 rows of 7) is scanned for
				// item 31; having it with hp at 0 shows the revive question.
				if (!game.inScript && stageDone == 1) {
					foundItem = false;
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 7; j++) {
							if (game.inventory[i][j] == 31) {
								foundItem = true;
								break;
							}
						}
						if (foundItem) {
							break;
						}
					}
					if (confirmStep == 0) {
						// Both buttons at x 72 and 132 are drawn plain, the selected one is
						// redrawn highlighted and the cursor goes to x 100 + 60 * choice.
						if (foundItem && player.hp <= 0) {
							game.popupOpen = true;
							game.drawPopupFrame(graphics, 0, 0, 0);
							renderer.drawTitledText(graphics, "\u73b0\u5728\u9700\u8981\u4f7f\u7528\u91cd\u751f\u5341\u5b57\u590d\u6d3b\u5417\uff1f", game.centerX, game.centerY - 30, 110, 0, ANCHOR_HCENTER_TOP);
							for (int i = 0; i < 2; i++) {
								renderer.drawImageClipped(graphics, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
							}
							renderer.drawImageClipped(graphics, 24, 72 + choice * 60, 170, 38, 0, 38, 17, 1);
							renderer.drawImage(graphics, 25, 100 + 60 * choice, 162, 1);
							for (int i = 0; i < 2; i++) {
								renderer.drawImageClipped(graphics, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
							}
						} else if (player.hp <= 0) {
							confirmStep = 1;
						} else {
							confirmStep = 1;
							game.hudVisible = false;
						}
					} else if (confirmStep == 1) {
						game.hudVisible = false;
						renderer.drawImageClipped(graphics, 295, game.centerX - 77, game.centerY - 28 + bobOffsets[tick % 4], 308, 0, 154, 36, 3);
						renderer.drawImage(graphics, 163, game.centerX - 34, game.screenHeight - 57, 0);
					}
				}
				if (game.suspendRequested && !game.inScript) {
					game.changeScreen(9);
				}
				break;

			// Cleared: the player walks to the exit; stepCount counts exit animation frames, so
			// the player disappears from frame 7 of it.
			case 3:
				drawBoard(graphics);
				if (stepCount < 7) {
					drawPlayer(graphics);
				}
				drawWaves(graphics);
				drawEffects(graphics);
				game.drawHud(graphics);

				// The exit is on row 0 at column 7 or 8, except on floor 99 where it is the centre
				// cell (5, 5); standing there stops movement and runs the exit animation once no
				// script plays.
				if (stageNo != 99) {
					if ((player.tileX == 7 || player.tileX == 8) && player.tileY == 0) {
						actionState = 0;
						moveAnim = moveOffset = 0;
						if (!game.inScript) {
							runAttackAnim(graphics);
						}
					}
				} else if (player.tileX == 5 && player.tileY == 5) {
					actionState = 0;
					moveAnim = moveOffset = 0;
					if (!game.inScript) {
						runAttackAnim(graphics);
					}
				}

				if (game.suspendRequested && !game.inScript) {
					game.changeScreen(9);
				}
				if (game.menuOpen) {
					game.drawMenu(graphics);
				}
				break;

			// Tip screen: fadeTimer rises 4 per frame, so starting from 0 setState(0) comes on the
			// 16th frame (64 > 60).
			case 4:
				game.hudVisible = false;
				game.drawTip(graphics, tipId);
				game.fadeTimer += 4;
				if (game.fadeTimer > 60) {
					setState(0);
					game.fadeTimer = 0;
					game.textPanel.clearImages();
					game.textPanel.clearDirty();
				}
				break;

			// Popups draw the frozen board behind their frame; no update method runs here, so
			// enemies and shots stay still.
			case 5:
				if (subMode == 0) {
					int yOffset = 0;
					drawBoard(graphics);
					drawProjectiles(graphics, 0);
					drawTargets(graphics);
					drawMonsters(graphics, 0);
					drawPlayer(graphics);
					drawMonsters(graphics, 1);
					drawProjectiles(graphics, 1);
					drawWaves(graphics);
					drawTargetIcons(graphics);
					game.drawHud(graphics);
					game.drawPopupFrame(graphics, 0, 0, 0);
					// In tutorial mode the question is about ending the tutorial; otherwise the
					// text depends on whether the popup was opened from the cleared state, and
					// yOffset moves the buttons down 4 px for the longer text.
					if (game.tutorialMode) {
						renderer.drawTitledText(graphics, "\u8981\u7ed3\u675f\u6559\u5b66\u6a21\u5f0f\u5417\uff1f", game.centerX - 50, game.centerY - 30, 110, 0, 0);
					} else {
						if (prevState == 3) {
							renderer.drawTitledText(graphics, "\u8981\u8fd4\u56de\u57ce\u9547\u5417\uff1f", game.centerX - 55, game.centerY - 20, 110, 0, 0);
						} else {
							renderer.drawTitledText(graphics, "\u8981\u8fd4\u56de\u57ce\u9547\u5417\uff1f\uff08\u83b7\u5f97\u7684\u7269\u54c1\u4e0d\u4f1a\u88ab\u4fdd\u5b58\uff09", game.centerX - 55, game.centerY - 33, 110, 0, 0);
						}
						yOffset = 4;
					}
					for (int i = 0; i < 2; i++) {
						renderer.drawImageClipped(graphics, 24, 72 + i * 60, 170 + yOffset, 0, 0, 38, 17, 1);
					}
					renderer.drawImageClipped(graphics, 24, 72 + choice * 60, 170 + yOffset, 38, 0, 38, 17, 1);
					renderer.drawImage(graphics, 25, 100 + 60 * choice, 162 + yOffset, 1);
					for (int i = 0; i < 2; i++) {
						renderer.drawImageClipped(graphics, 26, 82 + i * 60, 174 + yOffset - 2, 17 * i, 0, 17, 13, 1);
					}
				} else if (subMode == 1) {
					game.drawTip(graphics, tipId);
					game.fadeTimer += 4;
					if (game.fadeTimer > 60) {
						game.location = 0;
						game.changeScreen(5);
						game.fadeTimer = 0;
						game.textPanel.clearImages();
						game.textPanel.clearDirty();
					}
				} else if (subMode == 2) {
					drawBoard(graphics);
					drawProjectiles(graphics, 0);
					drawTargets(graphics);
					drawMonsters(graphics, 0);
					drawPlayer(graphics);
					drawMonsters(graphics, 1);
					drawProjectiles(graphics, 1);
					drawWaves(graphics);
					drawTargetIcons(graphics);
					game.drawHud(graphics);
					game.drawPopupFrame(graphics, 0, 0, 0);
					renderer.drawTitledText(graphics, "\u9700\u8981\u4e00\u5b9a\u7684\u65f6\u95f4\u3002\u8981\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", game.centerX - 55, game.centerY - 30, 110, 0, 0);

					for (int i = 0; i < 2; i++) {
						renderer.drawImageClipped(graphics, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
					}
					renderer.drawImageClipped(graphics, 24, 72 + choice * 60, 170, 38, 0, 38, 17, 1);
					renderer.drawImage(graphics, 25, 100 + 60 * choice, 162, 1);
					for (int i = 0; i < 2; i++) {
						renderer.drawImageClipped(graphics, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
					}
				}

				if (game.suspendRequested && !game.inScript) {
					game.changeScreen(9);
				}
				break;
		}
		
		// Pickup banner over the top of the screen while messageTimer counts down.
		if (messageTimer > 0) {
			messageTimer--;
			renderer.fillRect(graphics, 0, 0, 10, game.screenWidth, 16);
			graphics.setColor(0xffffff);
			game.textPanel.drawText(graphics, message, game.centerX, 12, ANCHOR_HCENTER_TOP);
		}
		
		// Below 15 time units a double red frame blinks around the bottom HUD area while the HUD
		// shows.
		if (game.timeLeft < 15 && blinkTick % 2 == 0 && game.hudVisible) {
			renderer.drawRect(graphics, 0xff0000, 15, game.screenHeight - 36, game.screenWidth - 31, 36);
			renderer.drawRect(graphics, 0xff0000, 16, game.screenHeight - 35, game.screenWidth - 33, 34);
		}
		tick++;
		if (tick % 2 == 0) {
			blinkTick++;
		}
		
		// A suspend request drops any half-done move so nothing resumes mid step.
		if (game.suspendRequested) {
			actionState = 0;
			moveAnim = 0;
			moveOffset = 0;

		}
	}

	/**
	 * Exit sequence, called each frame in state 3 while the player stands on the exit; attackPhase
	 * steps through warp, prompt, wipe and title popup, and stepCount counts calls.
	 */
	public void runAttackAnim(Graphics graphics) {
		inBattle = true;
		// The sound starts only on the first call, while stepCount is 0.
		if (stepCount == 0) {
			renderer.playMusic("worp", false);
		}
		game.hudVisible = false;
		switch (attackPhase) {
			// The warp sprite plays for six calls, then the prompt shows.
			case 0:
				if (stepCount < 6) {
					renderer.drawImageClipped(graphics, 280, 4 + 20 * player.tileX, 17 + 20 * player.tileY + 5, swingFrames[stepCount] * 34, 0, 34, 25, 3);
					break;
				}
				attackPhase++;
				break;
			// The prompt stays until onKey moves attackPhase to 2 and resets fadeCount.
			case 1:
				renderer.drawImageClipped(graphics, 295, game.centerX - 77, game.centerY - 28 + bobOffsets[tick % 4], 154, 0, 154, 36, 3);
				renderer.drawImage(graphics, 163, game.centerX - 34, game.screenHeight - 57, 0);
				break;
			case 2:
				// Wipe from the right: row i is covered from x = screenWidth - 20 * (fadeCount -
				// i), so the edge moves 20 px left per frame with each lower row one cell behind;
				// it ends after 27 frames.
				drawing = true;
				game.hudVisible = false;
				for (int i = 0; i < fadeCount; i++) {
					for (int j = i; j < fadeCount; j++) {
						renderer.fillRect(graphics, 0, game.screenWidth - 20 * (j + 1) + i * 20, i * 20, (j + 1) * 20, 20);
					}
				}
				fadeCount++;
				if (fadeCount != 27) {
					break;
				}
				fadeCount = 0;
				drawing = false;
				// Floor reward: stageExp plus stageExp * stageNo * expTable[level] / 100 in
				// integer math; 50 exp on floor 12 at level 3 (bonus 5) gives 50 + 3000 / 100 =
				// 80.
				game.pendingReward += game.stageExp[stageNo] + (game.stageExp[stageNo] * stageNo * expTable[game.level]) / 100;
				// && binds before ||, so a title comes on floor 95 always, or on floors 10, 20, 30
				// and so on while their exp is still unclaimed; zeroing stageExp below stops the
				// title repeating there.
				if (game.stageExp[stageNo] != 0
					&& stageNo >= 10
					&& stageNo % 10 == 0
					|| stageNo == 95) {
					attackPhase = 3;
				}
				game.stageExp[stageNo] = 0;
				// stageNo now names the next floor; the record is saved outside the tutorial,
				// floor 100 ends the run, and clearing floor 59 (now 60) shows story text on
				// screen 5.
				stageNo++;
				game.floorsCleared++;
				game.towerFloor = stageNo;
				if (stageNo >= 1 && !game.tutorialMode) {
					game.saveRecord(1);
				}
				if (stageNo == 100) {
					game.towerFloor = stageNo;
					game.changeScreen(10);
					return;
				}
				// With a title pending the floor is not reloaded yet; onKey calls setState(0) when
				// the popup is dismissed.
				if (attackPhase == 3) {
					break;
				}
				if (stageNo == 60) {
					game.changeScreen(5);
					game.showText(35, 44);
					renderer.loadDialog("tower", 1);
					break;
				}
				setState(0);
				break;
			// Title popup over a black screen, shown until a key is pressed.
			case 3:
				renderer.fillRect(graphics, 0, 0, 0, game.screenWidth, game.screenHeight);
				game.drawPopupFrame(graphics, 0, 0, 0);
				game.textPanel.drawTextCentered(graphics, "\u83b7\u5f97\u65b0\u79f0\u53f7\u3002", game.centerX, game.centerY - 20, 100, ANCHOR_HCENTER_TOP);
				renderer.drawImage(graphics, 15, game.centerX - 19, game.centerY + 17, 1);
				break;
		}
		stepCount++;
	}

	/**
	 * Tests whether an enemy shot touches the player: the player point is (drawX + 8, drawY + 15)
	 * and the shot box depends on type. The test is px in (x - 10, x + w) and py in (y - h, y +
	 * 10), all strict; a type 0 shell at (100, 80) gives x 102 and w 10, so px must be 93..111 and
	 * py 71..89.
	 */
	public boolean hitsSprite(Sprite sprite) {

		int x = sprite.posX, y = sprite.posY;
		int w = 0, h = 0;
		int px = drawX + 8;
		int py = drawY + 15;

		switch (sprite.type) {
			// Turret shell: a 10 x 10 box shifted 2 px right.
			case 0:
				x = sprite.posX;
				y = sprite.posY;
				w = 10;
				h = 10;
				x += 2;
				break;
			case 1:
			// Arrow shots: a 5 x 5 box placed at the tip for each of the eight directions.
			case 2:
				hitX = sprite.posX;
				hitY = sprite.posY;
				hitW = 5;
				hitH = 5;

				switch (sprite.dir) {
					case 0:
						hitX += 7;
						hitY -= 14;
						break;
					case 1:
						hitX += 20;
						hitY -= 8;
						break;
					case 2:
						hitX += 27;
						hitY += 0;
						break;
					case 3:
						hitX += 20;
						hitY += 20;
						break;
					case 4:
						hitX += 7;
						hitY += 27;
						break;
					case 5:
						hitX -= 7;
						hitY += 20;
						break;
					case 6:
						hitX -= 15;
						hitY += 7;
						break;
					case 7:
						hitX -= 7;
						hitY -= 7;
						break;
				}

				x = hitX;
				y = hitY;
				w = 5;
				h = 5;
				break;
			case 3:
			// Magic bursts: a bar 8 wide and 15 high for directions 0 and 1, 15 wide and 8 high
			// for 2 and 3.
			case 4:
				hitX = sprite.posX;
				hitY = sprite.posY;
				switch (sprite.dir) {
					case 0:
						hitX = sprite.posX + 15;
						hitY = sprite.posY + 14;
						hitW = 8;
						hitH = 15;
						break;
					case 1:
						hitX = sprite.posX + 15;
						hitY = sprite.posY + 14;
						hitW = 8;
						hitH = 15;
						break;
					case 2:
						hitX = sprite.posX + 15;
						hitY = sprite.posY + 14;
						hitW = 15;
						hitH = 8;
						break;
					case 3:
						hitX = sprite.posX;
						hitY = sprite.posY + 14;
						hitW = 15;
						hitH = 8;
						break;
				}
				x = hitX;
				y = hitY;
				w = hitW;
				h = hitH;
				break;
		}

		if (px > x - 10
			&& px < x + w
			&& py > y - h
			&& py < y + 10) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Turns a four-way facing (0 down, 1 up, 2 right, 3 left) into the eight-way index that
	 * attackDir and drawSkill use (4 down, 0 up, 2 right, 6 left); other values pass through
	 * unchanged.
	 */
	public int dirToFrame(int dir) {
		switch (dir) {
			case 0:
				dir = 4;
				break;
			case 1:
				dir = 0;
				break;
			case 2:
				dir = 2;
				break;
			case 3:
				dir = 6;
				break;
		}
		return dir;
	}

	/**
	 * Moves enemy shots and applies their hits, skipped while a script or menu is up. Damage is
	 * calcDamage(1, 0, shot, player): attack minus defense plus randomInt(0, 10), never below 0. A
	 * hit counts only while the player is not already hurt; it starts the hurt action unless skill
	 * 1, 2 or 3 is running, in which case the damage still applies.
	 */
	public void updateProjectiles() {
		if (game.inScript || game.menuOpen) {
			return;
		}
		for (int i = 0; i < projectileList.size(); i++) {
			tempSprite = (Sprite) projectileList.elementAt(i);
			switch (tempSprite.type) {
				// Shells live three frames and only frame 2 can hit.
				case 0:
					if (hitsSprite(tempSprite)
						&& tempSprite.frame == 2
						&& actionState != 5) {
						if (actionState != 4 || actionState == 4 && player.skill == 0) {
							attackDir = dirToFrame(tempSprite.dir);
							actionState = 5;
							player.frame = 0;
						}
						int damage = calcDamage(1, 0, tempSprite, player);
						player.hp = player.hp - damage;
						effectList.addElement(new Sprite(0, drawX - 12, drawY, 46, 41, 0, 2, 0));
						damageList.addElement(new Sprite(0, damage, drawX, drawY - 4, 0, 3));
						renderer.playMusic("skill_3-1", false);
					}
					tempSprite.frame++;
					if (tempSprite.frame > 2) {
						projectileList.removeElementAt(i);
						i--;
					}
					break;
				// Arrow shots vanish on a hit or once more than 20 px past the left or top edge or
				// 30 px past the right or bottom; otherwise they move 15 px straight or 7 px on
				// each axis diagonally per frame.
				case 1:
				case 2:
					if (hitsSprite(tempSprite) && actionState != 5) {

						if (actionState != 4 || actionState == 4 && player.skill == 0) {
							attackDir = tempSprite.dir;
							actionState = 5;
							player.frame = 0;
							System.out.println("\u5f13\u7bad~\u4ea7\u751f\u6548\u679c");
						}
						projectileList.removeElementAt(i);
						i--;
						int damage = calcDamage(1, 0, tempSprite, player);
						player.hp = player.hp - damage;
						effectList.addElement(new Sprite(0, drawX - 12, drawY, 46, 41, 0, 2, 0));
						damageList.addElement(new Sprite(0, damage, drawX, drawY - 4, 0, 3));
						renderer.playMusic("skill_3-1", false);
					}
					if (tempSprite.posX < -20
						|| tempSprite.posX > game.screenWidth + 30
						|| tempSprite.posY < -20
						|| tempSprite.posY > game.screenHeight + 30) {
						projectileList.removeElementAt(i);
						i--;
					}
					switch (tempSprite.dir) {
						case 0:
							tempSprite.posY -= 15;
							continue;
						case 1:
							tempSprite.posY -= 7;
							tempSprite.posX += 7;
							continue;
						case 2:
							tempSprite.posX += 15;
							continue;
						case 3:
							tempSprite.posY += 7;
							tempSprite.posX += 7;
							continue;
						case 4:
							tempSprite.posY += 15;
							continue;
						case 5:
							tempSprite.posY += 7;
							tempSprite.posX -= 7;
							continue;
						case 6:
							tempSprite.posX -= 15;
							continue;
						case 7:
							tempSprite.posY -= 7;
							tempSprite.posX -= 7;
							continue;
					}
					continue;

				// Magic bursts stay in place; only their first two updates (counter 0 and 1) can
				// hit, once while hitThisTurn is clear, and from counter 0 they are removed after
				// five updates.
				case 3:		//魔法弹
				case 4:
					if (hitsSprite(tempSprite)
						&& tempSprite.counter < 2
						&& actionState != 5
						&& hitThisTurn == false) {
						if (actionState != 4 || actionState == 4 && player.skill == 0) {
							attackDir = dirToFrame(tempSprite.dir);
							actionState = 5;
							player.frame = 0;
							System.out.println("\u88ab\u706b\u5c04\u4e2d\u4e86~\u4ea7\u751f\u6548\u679c");
							System.out.println(actionState);
						}

						hitThisTurn = true;

						int damage = calcDamage(1, 0, tempSprite, player);
						player.hp = player.hp - damage;
						effectList.addElement(new Sprite(0, drawX - 12, drawY, 46, 41, 0, 2, 0));
						damageList.addElement(new Sprite(0, damage, drawX, drawY - 4, 0, 3));
						renderer.playMusic("skill_3-1", false);
					}

					if (tempSprite.counter > 1) {
						tempSprite.frame++;
					}

					if (++tempSprite.counter > 4) {
						projectileList.removeElementAt(i);
						i--;
					}
					break;

			}
		}
		// Keeps the HUD hp in step with the player after all hits this frame.
		game.hp = player.hp;
	}

	/**
	 * When the turret is orthogonally next to the player it turns toward them (dir 3, 2, 1 or 0 by
	 * side) and enters the wind-up state 3 that updateEnemies counts down; otherwise it is
	 * unchanged. Returns the same sprite.
	 */
	public Sprite faceEnemy(Sprite enemy) {
		if (enemy.tileX == player.tileX + 1 && enemy.tileY == player.tileY) {
			enemy.dir = 3;
			enemy.state = 3;
			enemy.frame = 0;
			System.out.println("\u5de6\u9762\u7684\u654c\u4eba");
		} else if (enemy.tileX == player.tileX - 1 && enemy.tileY == player.tileY) {
			enemy.dir = 2;
			enemy.state = 3;
			enemy.frame = 0;
			System.out.println("\u53f3\u9762\u7684\u654c\u4eba");
		} else if (enemy.tileX == player.tileX && enemy.tileY == player.tileY + 1) {
			enemy.dir = 1;
			enemy.state = 3;
			enemy.frame = 0;
			System.out.println("\u4e0a\u9762\u7684\u654c\u4eba");
		} else if (enemy.tileX == player.tileX && enemy.tileY == player.tileY - 1) {
			enemy.dir = 0;
			enemy.state = 3;
			enemy.frame = 0;
			System.out.println("\u654c\u4eba");
		}
		return enemy;
	}

	/**
	 * Advances each wave 10 px in its direction (0 down, 1 up, 2 right, 3 left), alternating two
	 * frames; it damages monsters and targets at its position and is removed on its first hit or
	 * when its counter passes 6. It is still drawn in the frame it is removed.
	 */
	public void drawWaves(Graphics graphics) {
		for (int i = 0; i < waveList.size(); i++) {
			Sprite wave = (Sprite) waveList.elementAt(i);
			wave.frame++;
			if (wave.frame > 1) {
				wave.frame = 0;
			}

			switch (wave.dir) {
				case 0:
					wave.posY += 10;
					break;
				case 1:
					wave.posY -= 10;
					break;
				case 2:
					wave.posX += 10;
					break;
				case 3:
					wave.posX -= 10;
					break;
			}

			boolean hitMonster = hitMonstersAt(3, wave.posX, wave.posY);

			boolean hitTarget = damageTargets(3, wave.posX, wave.posY);

			if (hitMonster || hitTarget) {
				renderer.playMusic("skill_3-1", false);
			}

			if (++wave.counter > 6 || hitMonster || hitTarget) {
				waveList.removeElementAt(i);
				i--;
			}
			renderer.drawImageClipped(graphics, wave.image, wave.posX, wave.posY, wave.width * wave.frame, 0, wave.width, wave.height, 3);

		}
	}

	/**
	 * Draws shots in two passes split by row against the player so they overlap by depth. Arrow
	 * types 1 and 2 add their direction to the frame, so each direction uses its own column; types
	 * 3 and 4 take the sheet row from the direction.
	 */
	public void drawProjectiles(Graphics graphics, int layer) {
		for (int i = 0; i < projectileList.size(); i++) {
			int degree = 0;
			tempSprite = (Sprite) projectileList.elementAt(i);

			if (layer == 0 && tempSprite.tileY > player.tileY
				|| layer == 1 && tempSprite.tileY < player.tileY) {
				continue;
			}

			switch (tempSprite.type) {
				case 1:
				case 2:
					degree = tempSprite.dir;
					break;
			}
			if (tempSprite.type == 3 || tempSprite.type == 4) {
				renderer.drawImageClipped(graphics, tempSprite.image, tempSprite.posX, tempSprite.posY, tempSprite.width * (tempSprite.frame + degree), tempSprite.dir * tempSprite.height, tempSprite.width, tempSprite.height, 3);
			} else {
				renderer.drawImageClipped(graphics, tempSprite.image, tempSprite.posX, tempSprite.posY, tempSprite.width * (tempSprite.frame + degree), 0, tempSprite.width, tempSprite.height, 3);
			}
		}
	}

	/**
	 * Runs each target's state machine (0 idle, 3 wind-up, 4 fire), skipped while a script or menu
	 * is up. Turrets fire one shell at the adjacent player, type 1 one arrow in a rotating
	 * direction, type 2 a four-shot burst, type 3 one magic burst on a rotating side and type 4
	 * bursts on all four sides.
	 */
	public void updateEnemies() {
		if (game.inScript || game.menuOpen) {
			return;
		}

		for (int i = 0; i < targetList.size(); i++) {
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;

			tempSprite = (Sprite) targetList.elementAt(i);

			switch (tempSprite.type) {
				case 0://自走炮
					switch (tempSprite.state) {
						case 0:
							// Idle turrets follow the global frame tick and wake when the player
							// stands next to them.
							tempSprite.frame = game.frameTick;
							tempSprite = faceEnemy(tempSprite);
							break;

						case 3:
							// Wind-up flashes frames 0 and 2 for six updates, until timer passes
							// 5.
							switch (tempSprite.frame) {
								case 0:
									tempSprite.frame = 2;
									break;
								case 2:
									tempSprite.frame = 0;
									break;
							}

							tempSprite.timer++;
							if (tempSprite.timer > 5) {
								tempSprite.state = 4;
								tempSprite.frame = 0;
								tempSprite.timer = 0;
							}
							break;
						case 4:
							switch (tempSprite.dir) {
								case 0:
									y2 = tempSprite.tileX;
									x2 = tempSprite.tileY + 1;
									x1 = tempSprite.posX;
									y1 = tempSprite.posY + 20;
									break;
								case 1:
									y2 = tempSprite.tileX;
									x2 = tempSprite.tileY - 1;
									x1 = tempSprite.posX;
									y1 = tempSprite.posY - 20;
									break;
								case 2:
									y2 = tempSprite.tileX + 1;
									x2 = tempSprite.tileY;
									x1 = tempSprite.posX + 20;
									y1 = tempSprite.posY;
									break;
								case 3:
									y2 = tempSprite.tileX - 1;
									x2 = tempSprite.tileY;
									x1 = tempSprite.posX - 20;
									y1 = tempSprite.posY;
									break;
							}
							// The shell starts 20 px ahead in the turret's direction; it can only
							// hurt through hitsSprite on its frame 2.
							projectileList.addElement(new Sprite(110, 0, y2, x2, x1, y1, 20, 20, -1, tempSprite.attack, tempSprite.dir, 0));
							tempSprite.state = 0;
							break;
					}
					break;
				case 1:		//象
				case 2:
					switch (tempSprite.state) {
						case 0:
							// Type 1 turns one eighth clockwise every 11 updates (direction 0 up,
							// 2 right, 4 down, 6 left), picks the matching pose frame and winds
							// up.
							if (tempSprite.type == 1) { //象
								tempSprite.counter++;
								if (tempSprite.counter > 10) {
									tempSprite.counter = 0;
									tempSprite.dir++;
									if (tempSprite.dir > 7) {
										tempSprite.dir = 0;
									}
								} else {
									continue;
								}
								switch (tempSprite.dir) {
									case 0:
									case 1:
									case 2:
									case 6:
									case 7:
										tempSprite.frame = 1;
										break;
									case 3:
										tempSprite.frame = 2;
										break;
									case 4:
										tempSprite.frame = 0;
										break;
									case 5:
										tempSprite.frame = 3;
										break;
								}
								tempSprite.state = 3;
							} else {
								tempSprite.counter++;
								if (tempSprite.counter > 10 && tempSprite.pattern == 0) {
									tempSprite.pattern++;
									tempSprite.counter = 0;
									tempSprite.state = 3;
								} else {
									tempSprite.counter++;
									if (tempSprite.counter > 10 && tempSprite.pattern == 1) {
										tempSprite.pattern = 0;
										tempSprite.counter = 0;
										tempSprite.state = 3;
									}
								}
							}
							break;
						case 3:
							// Type 1 waits 11 more updates; type 2 waits six updates, then shows
							// frame 1 for one update before firing.
							if (tempSprite.type == 1) {
								tempSprite.counter++;
								if (tempSprite.counter > 10) {
									tempSprite.counter = 0;
									tempSprite.state = 4;
								}
							} else {
								tempSprite.counter++;
								if (tempSprite.counter > 5) {
									tempSprite.frame++;

									if (tempSprite.frame > 1) {
										tempSprite.frame = 0;
										tempSprite.state = 4;
									}
								}
							}
							break;

						case 4:
							if (tempSprite.type == 1) {
								// moveEnemy returns the sprite to idle and spawns its shots.
								tempSprite = moveEnemy(1, tempSprite);
							} else {
								// Type 2 shows two more frames before firing.
								tempSprite.frame++;
								if (tempSprite.frame > 1) {
									tempSprite = moveEnemy(2, tempSprite);
									tempSprite.frame = 0;
								}
							}
							break;
					}
					break;
				case 3:		
				case 4:		
					switch (tempSprite.state) {
						// Types 3 and 4 wait 11 updates; type 3 also turns to its next direction,
						// mapped through {0, 3, 1, 2} into the pattern that picks its firing side.
						case 0:
							
							tempSprite.timer++;
							if (tempSprite.timer > 10) {
								if (tempSprite.type == 3) {
									int[] directions = {0, 3, 1, 2};
									tempSprite.dir++;
									if (tempSprite.dir > 3) {
										tempSprite.dir = 0;
									}
									tempSprite.pattern = directions[tempSprite.dir];
								}
								tempSprite.state = 3;
								tempSprite.timer = 0;
							}
							break;
						case 3:		//蓄力后开始攻击
							// Wind-up shows frames 0..2 and holds frame 2 when it fires.
							tempSprite.frame++;
							if (tempSprite.frame > 2) {
								tempSprite.state = 4;
								tempSprite.frame = 2;
							}
							break;

						case 4:		//攻击
							tempSprite.state = 0;
							tempSprite.frame = 0;

							int px = 0;
							int py = 0;
							int direction = 0;

							//向四个方向发射弹射物，类型3每次只射一个方向
							for (int j = 0; j < 4; j++) {
								px = tempSprite.posX;
								py = tempSprite.posY;
								// For type 3 the loop index is forced to its pattern; after its
								// one shot the return leaves updateEnemies entirely, so targets
								// after it in the list are not updated this frame.
								if (tempSprite.type == 3) {
									j = tempSprite.pattern;
								}
								switch (j) {
									case 0:
										direction = 0;
										if (tempSprite.type == 3) {
											py += 33;
											px += 16;
										} else {
											py += 29;
											px += 16;
										}
										break;
									case 1:
										direction = 1;
										if (tempSprite.type == 3) {
											py += 2;
											px += 16;
										} else {
											py -= 2;
											px += 16;
										}
										break;
									case 2:
										direction = 2;
										if (tempSprite.type == 3) {
											py += 18;
											px += 30;
										} else {
											px += 29;
											py += 8;
										}
										break;
									case 3:
										direction = 3;
										if (tempSprite.type == 3) {
											py += 18;
											px += 2;
										} else {
											px += 3;
											py += 8;
										}
										break;
								}
								// The burst is placed at the side offset moved back by (20, 23) to
								// centre the 28 x 28 sprite; its type is the target type, which
								// picks the burst sheet and hit box.
								projectileList.addElement(new Sprite(111, tempSprite.type, 0, 0, px - 20, py - 23, 28, 28, 0, tempSprite.attack, direction, 0));
								if (tempSprite.type == 3) {
									return;
								}
							}
							break;
					}
					break;
			}
		}
	}

	/**
	 * Spawns shots for types 1 and 2 and returns the shooter to idle. Type 1 fires one shot in its
	 * own dir. Type 2 fires four, visiting every second slot from its pattern: pattern 0 gives
	 * directions 0, 4, 6, 2 (the straight ones) and pattern 1 gives 1, 3, 5, 7 (the diagonals).
	 */
	public Sprite moveEnemy(int enemyType, Sprite enemy) {
		int direction = 0;

		enemy.state = 0;

		for (int j = enemy.pattern; j < 8; j += 2) {
			int i = j;
			int px = enemy.posX;
			int py = enemy.posY;

			// Type 1 ignores the slot and uses its current direction, and the return below stops
			// it after one shot.
			if (enemy.type == 1) {
				i = enemy.dir;
			}
			switch (i) {
				case 0:
					py -= 7;
					direction = 0;
					break;
				case 1:
					px += 5;
					py -= 10;
					direction = 1;
					break;
				// For type 1 the slot equals the direction; type 2 maps slots 2, 4 and 6 to
				// directions 4, 6 and 2.
				case 2:
					py += 0;
					direction = 4;
					if (enemy.type == 1) {
						direction = 2;
					}
					break;
				case 3:
					px += 5;
					py += 0;
					direction = 3;
					break;
				case 4:
					px -= 5;
					py -= 5;
					direction = 6;
					if (enemy.type == 1) {
						direction = 4;
						px += 5;
					}

					break;
				case 5:
					px -= 5;
					py += 0;
					direction = 5;
					break;
				case 6:
					px += 5;
					py -= 5;
					direction = 2;
					if (enemy.type == 1) {
						direction = 6;
					}
					break;
				case 7:
					px -= 5;
					py -= 10;
					direction = 7;
					break;
			}

			projectileList.addElement(new Sprite(112, enemyType, 0, 0, px, py, 18, 17, 0, enemy.attack, direction, 0));
			if (enemy.type == 1) {
				return enemy;
			}
		}
		return enemy;
	}

	/**
	 * Draws each target from its sheet: column frame * width, row pattern * height.
	 */
	public void drawTargets(Graphics graphics) {
		for (int i = 0; i < targetList.size(); i++) {
			tempSprite = (Sprite) targetList.elementAt(i);
			renderer.drawImageClipped(graphics, tempSprite.image, tempSprite.posX, tempSprite.posY, tempSprite.frame * tempSprite.width, tempSprite.pattern * tempSprite.height, tempSprite.width, tempSprite.height, 3);
		}
	}

	/**
	 * Draws the part of each target shown 20 px above its body; type 1 is drawn with frame 0 and
	 * its real frame restored afterwards, type 3 has none, and type 4 uses a sheet chosen by floor
	 * theme.
	 */
	public void drawTargetIcons(Graphics graphics) {
		int imageId = 0;
		for (int i = 0; i < targetList.size(); i++) {
			tempSprite = (Sprite) targetList.elementAt(i);
			int savedFrame = 0;
			switch (tempSprite.type) {
				case 0:
					imageId = 107;
					break;
				case 1:
					imageId = 108;
					savedFrame = tempSprite.frame;
					tempSprite.frame = 0;
					break;
				case 2:
					imageId = 108;
					break;
				case 3:
					continue;
				case 4:
					imageId = 103 + stageNo % 4;
					break;
			}


			renderer.drawImageClipped(graphics, imageId, tempSprite.posX, tempSprite.posY - 20, tempSprite.frame * tempSprite.width, 0, tempSprite.width, tempSprite.height, 3);
			if (tempSprite.type == 1) {
				tempSprite.frame = savedFrame;
			}
		}
	}

	/**
	 * Draws each damage number at its tileX and tileY as screen coordinates, rising 5 px per
	 * frame; the x shift centres it by digit count (one digit +6, two 0, three -6, four -12). A
	 * value of 0 shows a picture instead of digits.
	 */
	public void drawDamage(Graphics graphics) {
		for (int i = 0; i < damageList.size(); i++) {
			int offset = 0;
			tempSprite = (Sprite) damageList.elementAt(i);
			if (tempSprite.value < 10) {
				offset = 6;
			} else if (tempSprite.value > 99 && tempSprite.value < 1000) {
				offset = -6;
			} else if (tempSprite.value >= 1000 && tempSprite.value < 10000) {
				offset = -12;
			}
			if (tempSprite.value == 0) {
				renderer.drawImage(graphics, 24, tempSprite.tileX, tempSprite.tileY - tempSprite.frame * 5, 0);
			} else {
				renderer.drawNumber(graphics, 27, tempSprite.value, tempSprite.tileX + offset, tempSprite.tileY - tempSprite.frame * 5, 1, 0, 11, 14, true);
			}

			tempSprite.frame++;
			if (tempSprite.frame >= tempSprite.duration) {
				damageList.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Draws each effect from sheet 150 + type (column by frame, row by dir) and removes it once
	 * frame reaches its duration.
	 */
	public void drawEffects(Graphics graphics) {
		for (int i = 0; i < effectList.size(); i++) {
			tempSprite = (Sprite) effectList.elementAt(i);
			renderer.drawImageClipped(graphics, 150 + tempSprite.type, tempSprite.tileX, tempSprite.tileY, tempSprite.width * tempSprite.frame, tempSprite.dir * tempSprite.height, tempSprite.width, tempSprite.height, 3);
			tempSprite.frame++;
			if (tempSprite.frame >= tempSprite.duration) {
				effectList.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Runs each monster's state machine (0 idle or patrol, 1 hop, 3 wind-up, 4 attack, 5 hurt),
	 * skipped in scripts, menus and state 2. px and py are the player's reference point and mx and
	 * my the monster's, both from tile indexes, so half-finished moves do not count.
	 */
	public void updateMonsters(Graphics graphics) {
		if (game.inScript || game.menuOpen || state == 2) {
			return;
		}

		int px = 8 + 20 * player.tileX;
		int py = 15 + 20 * player.tileY;

		for (int i = 0; i < monsterList.size(); i++) {
			tempSprite = (Sprite) monsterList.elementAt(i);
			int mx = -1 + 20 * tempSprite.tileX + 19;
			int my = 14 + 20 * tempSprite.tileY + 26;

			// A monster marked attacking that is not winding up is pushed into the attack after 10
			// updates, so a monster hurt during its wind-up still attacks.
			if (tempSprite.attacking && tempSprite.state != 3) {
				tempSprite.timer++;

				if (tempSprite.timer >= 10) {
					tempSprite.frame = 0;
					tempSprite.state = 4;
					tempSprite.timer = 0;
					tempSprite.image = 1;
				}
			}

			switch (tempSprite.state) {

				case 0:
					// alertMode 0 monsters stand still until the player is orthogonally next to
					// them, then choose a patrol axis and the direction leading away from the
					// player, and switch to alertMode 1.
					switch (tempSprite.alertMode) {
						case 0:
							if (tempSprite.tileX == player.tileX
								&& tempSprite.tileY == player.tileY - 1) {
								tempSprite.axis = 0;
								tempSprite.nextDir = 1;
								tempSprite.alertMode = 1;
							}

							if (tempSprite.tileX == player.tileX
								&& tempSprite.tileY == player.tileY + 1) {
								tempSprite.axis = 0;
								tempSprite.nextDir = 0;
								tempSprite.alertMode = 1;
							}

							if (tempSprite.tileX == player.tileX - 1
								&& tempSprite.tileY == player.tileY) {
								tempSprite.axis = 1;
								tempSprite.nextDir = 3;
								tempSprite.alertMode = 1;
							}

							if (tempSprite.tileX == player.tileX + 1
								&& tempSprite.tileY == player.tileY) {
								tempSprite.axis = 1;
								tempSprite.nextDir = 2;
								tempSprite.alertMode = 1;
							}
							break;
						case 1:
							// Patrolling monsters loop idle frames 0..2 and attack at once when
							// the player is next to them and not collapsing; dir then points at
							// the player (0 down, 1 up, 2 right, 3 left).
							tempSprite.idleFrame++;
							if (tempSprite.idleFrame > 2) {
								tempSprite.idleFrame = 0;
							}
							tempSprite.frame = tempSprite.idleFrame;

							if (tempSprite.tileX == player.tileX
								&& tempSprite.tileY == player.tileY - 1
								&& actionState != 10) {
								tempSprite.dir = 0;
								tempSprite.state = 3;
								tempSprite.image = 0;
								tempSprite.frame = 0;
								tempSprite.attacking = true;
								// The return ends updateMonsters for this frame, so monsters later
								// in the list skip this update.
								return;
							}

							if (tempSprite.tileX == player.tileX
								&& tempSprite.tileY == player.tileY + 1
								&& actionState != 10) {
								tempSprite.dir = 1;
								tempSprite.state = 3;
								tempSprite.image = 0;
								tempSprite.frame = 0;
								tempSprite.attacking = true;
								return;
							}

							if (tempSprite.tileX == player.tileX - 1
								&& tempSprite.tileY == player.tileY
								&& actionState != 10) {
								tempSprite.dir = 2;
								tempSprite.state = 3;
								tempSprite.image = 0;
								tempSprite.frame = 0;
								tempSprite.attacking = true;
								return;
							}

							if (tempSprite.tileX == player.tileX + 1
								&& tempSprite.tileY == player.tileY
								&& actionState != 10) {
								tempSprite.dir = 3;
								tempSprite.state = 3;
								tempSprite.image = 0;
								tempSprite.frame = 0;
								tempSprite.attacking = true;
								return;
							}

							// Every 15 idle updates the monster tries a hop toward nextDir: a 1
							// cell there reverses the hop, and a block (12 or more) cancels it.
							tempSprite.moveTimer++;
							if (tempSprite.moveTimer >= 15) {
								tempSprite.moveTimer = 0;
								tempSprite.dir = tempSprite.nextDir;
								tempSprite.state = 1;
								tempSprite.frame = 0;
								switch (tempSprite.dir) {
									case 0:
										if (map[tempSprite.tileY + 1][tempSprite.tileX] == 1) {
											tempSprite.nextDir = 1;
										} else if (map[tempSprite.tileY + 1][tempSprite.tileX] >= 12) {
											tempSprite.state = 0;
										}
										break;
									case 1:
										if (map[tempSprite.tileY - 1][tempSprite.tileX] == 1) {
											tempSprite.nextDir = 0;
										} else if (map[tempSprite.tileY - 1][tempSprite.tileX] >= 12) {
											tempSprite.state = 0;
										}
										break;
									case 2:
										if (map[tempSprite.tileY][tempSprite.tileX + 1] == 1) {
											tempSprite.nextDir = 3;
										} else if (map[tempSprite.tileY][tempSprite.tileX + 1] >= 12) {
											tempSprite.state = 0;
										}
										break;
									case 3:
										if (map[tempSprite.tileY][tempSprite.tileX - 1] == 1) {
											tempSprite.nextDir = 2;
										} else if (map[tempSprite.tileY][tempSprite.tileX - 1] >= 12) {
											tempSprite.state = 0;
										}
										break;
								}
								tempSprite.dir = tempSprite.nextDir;
							}
							break;
					}
					break;
				// Hop: frame 2 moves the tile; after frame 2 the monster is idle again and turns
				// around at the play-area edge (mapOffset or mapOffset + mapSize - 1) or in front
				// of a block.
				case 1:		// ホップ中
					tempSprite.frame++;
					if (tempSprite.frame > 2) {
						tempSprite.frame = 0;
						tempSprite.state = 0;
						switch (tempSprite.axis) {
							case 0:		//上下方向
								if (tempSprite.tileY == mapOffset) {
									tempSprite.nextDir = 0;
									tempSprite.dir = 0;
								} else if (tempSprite.tileY == mapOffset + mapSize - 1) {
									tempSprite.nextDir = 1;
									tempSprite.dir = 1;
								} else {
									switch (tempSprite.dir) {
										case 0:
											if (map[tempSprite.tileY + 1][tempSprite.tileX] >= 12) {
												tempSprite.nextDir = 1;
												tempSprite.dir = 1;
												return;
											}
											break;
										case 1:
											if (map[tempSprite.tileY - 1][tempSprite.tileX] >= 12) {
												tempSprite.nextDir = 0;
												tempSprite.dir = 0;
												return;
											}
											break;
									}
								}
								break;
							case 1:		//左右方向
								if (tempSprite.tileX == mapOffset) {
									tempSprite.nextDir = 2;
									tempSprite.dir = 2;
								} else if (tempSprite.tileX == mapOffset + mapSize - 1) {
									tempSprite.nextDir = 3;
									tempSprite.dir = 3;
								} else {
									switch (tempSprite.dir) {
										case 2:
											if (map[tempSprite.tileY][tempSprite.tileX + 1] >= 12) {
												tempSprite.nextDir = 3;
												tempSprite.dir = 3;
												return;
											}
											break;
										case 3:
											if (map[tempSprite.tileY][tempSprite.tileX - 1] >= 12) {
												tempSprite.nextDir = 2;
												tempSprite.dir = 2;
												return;
											}
											break;
									}
								}
								break;
						}
						return;
					}
					// Frame 1 sets the shift fields by direction, and frame 2 clears them and
					// moves one tile (0 down, 1 up, 2 right, 3 left).
					switch (tempSprite.frame) {		//アニメ指定
						case 1:
							switch (tempSprite.dir) {
								case 0:
									shiftX = 5;
									break;
								case 1:
									shiftX = -5;
									break;
								case 2:
									shiftY = 5;
									break;
								case 3:
									shiftY = -5;
									break;
							}
							break;
						case 2:
							shiftX = 0;
							shiftY = 0;

							switch (tempSprite.dir) {
								case 0:
									tempSprite.tileY++;
									break;
								case 1:
									tempSprite.tileY--;
									break;
								case 2:
									tempSprite.tileX++;
									break;
								case 3:
									tempSprite.tileX--;
									break;
							}

							break;
					}

					break;

				// Wind-up lasts 10 updates and then switches to the attack sheet.
				case 3:		
					tempSprite.timer++;
					if (tempSprite.timer >= 10) {
						tempSprite.state = 4;
						tempSprite.timer = 0;
						tempSprite.image = 1;
					}
					break;

				case 4:
					int damage = -1;

					// A collapsing player cancels the attack.
					if (actionState == 10) {
						tempSprite.state = 0;
						tempSprite.frame = 0;
						tempSprite.image = 0;
						break;
					}

					// Frames 1 and 3 strike the cell one step in dir; the player is hit when px is
					// within mx - 10..mx + 5 and py + 30 within my - 5..my + 15.
					if (tempSprite.frame == 1 || tempSprite.frame == 3) {
						switch (tempSprite.dir) {
							case 0:
								my += 20;
								break;
							case 1:
								my -= 20;
								break;
							case 2:
								mx += 20;
								break;
							case 3:
								mx -= 20;
								break;
						}

						if (px >= mx - 10
							&& px <= mx + 5
							&& py + 30 >= my - 5
							&& py + 30 <= my + 15) {
							if (actionState != 4 || actionState == 4 && player.skill == 0) {
								renderer.playMusic("skill_3-1", false);
								actionState = 5;
								player.frame = 0;
								attackDir = dirToFrame(tempSprite.dir);
								targetIndex = -1;
								System.out.println("\u653b\u51fb\u602a\u7269");
								// Damage is attack minus player defense, floored at 0, plus
								// randomInt(0, 6); attack 70 against defense 30 gives 40 plus
								// that. hp is clamped at 0 and copied to game.hp.
								damage = tempSprite.attack - player.defense;
								if (damage < 0) {
									damage = 0;
								}
								damage += renderer.randomInt(0, 6);
								player.hp -= damage;
								if (player.hp < 0) {
									player.hp = 0;
								}
								game.hp = player.hp;
							}
							// During skills 1..3 the spark still shows but damage stays -1, so no
							// number is added.
							effectList.addElement(new Sprite(0, px - 11, py - 4, 46, 41, 0, 2, 0));
							if (damage != -1) {
								damageList.addElement(new Sprite(0, damage, px, py - 4, 0, 3));
							}
						}
					}
					tempSprite.frame++;
					// The attack ends once frame reaches the monster's counter.
					if (tempSprite.frame >= tempSprite.counter) {
						tempSprite.state = 0;
						tempSprite.image = 0;
						tempSprite.frame = 0;
						tempSprite.attacking = false;
					}
					break;

				// Hurt: shows the hurt sheet, shakes on the first frame toward knockDir, and ends
				// after hurtTimer frames.
				case 5:
					System.out.println("\u602a\u7269\u7684\u653b\u51fb");
					tempSprite.image = 2;

					if (tempSprite.frame == 0) {
						switch (tempSprite.knockDir) {
							case 0:
								tempSprite.shakeY = 2;
								break;
							case 1:
								tempSprite.shakeY = -6;
								break;
							case 2:
								tempSprite.shakeX = 2;
								break;
							case 3:
								tempSprite.shakeX = -2;
								break;
						}
					} else {
						tempSprite.shakeX = 0;
						tempSprite.shakeY = 0;
					}

					tempSprite.frame++;
					if (tempSprite.frame >= tempSprite.hurtTimer) {
						tempSprite.state = 0;
						tempSprite.frame = 0;
						tempSprite.image = 0;
					}
					break;
			}
		}
	}

	/**
	 * Draws monsters in the same row-split passes; a monster on the player's own row passes both
	 * filters and is drawn in both. Sheet 201 + image + type * 3 gives each type three sheets (0
	 * normal, 1 attack, 2 hurt), and (42 - width) >> 1 centres the frame in a 42 px cell, 7 px for
	 * a 28 px frame.
	 */
	public void drawMonsters(Graphics graphics, int layer) {
		int offset;
		offset = 0;
		for (int i = 0; i < monsterList.size(); i++) {
			tempSprite = (Sprite) monsterList.elementAt(i);

			if (layer == 0
				&& tempSprite.tileY > player.tileY
				|| layer == 1 && tempSprite.tileY < player.tileY) {
				continue;
			}

			if (tempSprite.type == 0) {
				offset = 6;
			} else if (tempSprite.type == 1) {
				offset = 4;
			} else {
				offset = 0;
			}

			renderer.drawImageClipped(graphics, 201 + tempSprite.image + tempSprite.type * 3, -1 + 20 * tempSprite.tileX + tempSprite.offsetX + tempSprite.shakeX + (42 - tempSprite.width >> 1), 14 + 20 * tempSprite.tileY + tempSprite.offsetY + tempSprite.shakeY + (42 - tempSprite.height >> 1) + offset, tempSprite.width * tempSprite.frame, tempSprite.height * tempSprite.dir, tempSprite.width, tempSprite.height, 3);
		}
	}

	/**
	 * Entry for key presses: drops keys during fixed sequences, routes the rest to the script, the
	 * tutorial prompt or the current state, then handles popup hotkeys. It only sets fields; paint
	 * acts on them next frame.
	 */
	public void onKey(int key) {
		if ((subMode == 1 && state == 5
			|| state == 4
			|| (game.progress == 3 && game.scriptLine == 21)
			|| (state == 0 && phase < 3))
			&& stageNo > 0) {
			return;
		}
		if (game.inScript) {
			game.scriptKey(key);
		} else if (paused) {
			onTutorialKey(key);
		} else {
			switch (state) {
				case 0:
					// Fire, 5 or the left soft key at the ready prompt lets paint enter play.
					if (phase == 3
						&& (key == KEY_FIRE || key == KEY_5 || key == KEY_SOFT_LEFT)) {
						phase = 4;
						break;
					}
					break;
				case 1:
					// With the menu open, keys go to it and the inventory is compacted after each
					// one.
					if (!game.menuOpen) {
						onMoveKey(key);
						break;
					}
					game.menuKey(key);
					game.compactInventory();
					break;
				case 2:
					onActionKey(key);
					break;
				case 3:
					// In the cleared state the player walks freely until the exit animation
					// starts; then only the prompt key counts.
					if (!inBattle && !game.menuOpen) {
						onMoveKey(key);
					} else if (inBattle) {
						if (attackPhase == 1
							&& (key == KEY_FIRE || key == KEY_5 || key == KEY_SOFT_LEFT)) {
							attackPhase = 2;
							fadeCount = 0;
						}
					} else if (game.menuOpen) {
						game.menuKey(key);
						game.compactInventory();
					}
					// Any key while the title popup shows loads the next floor, which
					// runAttackAnim has already numbered.
					if (attackPhase == 3) {
						setState(0);
						attackPhase = 0;
					}
					break;
				case 5:
					switch (key) {
						// The right soft key cancels the popup and restores the saved state and
						// script flag.
						case KEY_SOFT_RIGHT:
							game.popupOpen = false;
							state = prevState;
							game.inScript = savedBusy;
							break;
						case KEY_RIGHT:
						case KEY_LEFT:
						case KEY_4:
						case KEY_6:
							choice = ++choice % 2;
							break;
						case KEY_SOFT_LEFT:
						case KEY_FIRE:
						case KEY_5:
							if (choice == 0) {
								// In the tutorial, yes ends it only in the listed scenes, sending
								// the player to screen 5 with progress 4.
								if (game.tutorialMode) {
									if (game.progress <= 4
										&& (game.scene == 7
										|| game.scene == 5
										|| game.location == 2)) {
										game.changeScreen(5);
										game.showText(20, 22);
										renderer.loadDialog("tower", 1);
										game.tutorialStep = 0;
										game.fadeTimer = 0;
										game.progress = 4;
									}
								} else if (subMode == 0) {
									// Leaving costs 30 time units; a negative result becomes 2, so
									// 50 leaves 20 and 20 leaves 2.
									int hp = game.timeLeft - 30;
									if (hp < 0) {
										hp = 2;
									}
									game.popupOpen = false;
									game.leaveDungeon(1);
									game.timeLeft = hp;
									game.saveRecord(2);
									subMode = 1;
									renderer.loadHelpText("tip");
									tipId = renderer.randomInt(0, 29);
									renderer.resetMapImages();
									renderer.resetSprites();
									renderer.resetMainImages();
									renderer.resetMiniImages();
									game.textPanel.clearImages();
									game.textPanel.markDirty();
								} else if (subMode == 2) {
									// Restart keeps the floor number across leaveDungeon and
									// saveRecord by restoring towerFloor, then opens screen 7.
									int savedStage = game.towerFloor;
									int hp = game.timeLeft - 30;
									if (hp < 0) {
										hp = 2;
									}
									game.popupOpen = false;
									game.leaveDungeon(1);
									game.timeLeft = hp;
									game.saveRecord(2);
									game.towerFloor = savedStage;
									game.changeScreen(7);
								}
							} else {
								game.popupOpen = false;
								state = prevState;
								game.inScript = savedBusy;
							}
							choice = 0;
							break;
					}
					break;
			}
		}

		// In the tutorial # opens the quit-tutorial popup; outside it 9 opens return-to-town and *
		// the restart popup. Each saves the current state and script flag and stops the player,
		// and none opens during popups, tip screens or wipes, nor outside the tutorial during
		// collapse.
		if (game.tutorialMode
			&& !paused
			&& key == KEY_POUND
			&& game.progress != 4
			&& !drawing
			&& state != 5
			&& state != 4) {
			actionState = 0;
			moveAnim = 0;
			game.popupOpen = true;
			prevState = state;
			state = 5;
			savedBusy = game.inScript;
			game.inScript = false;
			subMode = 0;
		}
		if (!game.tutorialMode
			&& actionState != 10
			&& state != 5
			&& state != 4
			&& !drawing) {
			if (key == KEY_9) {
				actionState = 0;
				moveAnim = 0;
				game.popupOpen = true;
				prevState = state;
				state = 5;
				savedBusy = game.inScript;
				game.inScript = false;
				subMode = 0;
			} else if (key == KEY_STAR) {
				actionState = 0;
				moveAnim = 0;
				game.popupOpen = true;
				prevState = state;
				state = 5;
				savedBusy = game.inScript;
				game.inScript = false;
				subMode = 2;
			}
		}
	}

	/**
	 * Releasing a key stops stepping in play, and in the cleared state unless a popup is up.
	 */
	public void onKeyRelease(int key) {
		if (!game.inScript) {
			switch (state) {
				case 1:
					onMoveKeyRelease(key);
					break;
				case 3:
					if (!game.popupOpen) {
						onMoveKeyRelease(key);
					}
					break;
			}
		}
	}

	/**
	 * Sets up a floor: theme zone by floor bands 0..25, 26..50, 51..75 and 76..99, board size
	 * (tutorial 3x3, floors 1..30 5x5, above 7x7), the 11x11 map, then targets, background and
	 * monsters, which all read these fields, so the order matters.
	 */
	public void loadStage() {
		if (stageNo < 26) {
			zoneIndex = 0;
		} else if (stageNo < 51) {
			zoneIndex = 1;
		} else if (stageNo < 76) {
			zoneIndex = 2;
		} else if (stageNo < 100) {
			zoneIndex = 3;
		}
		if (stageNo < 1) {
			mapSize = 3;
			mapOffset = 4;
			mapType = 0;
			mapPixelOffset = 40;
		} else if (stageNo < 31) {
			mapSize = 5;
			mapOffset = 3;
			mapType = 1;
			mapPixelOffset = 20;
		} else if (stageNo < 100) {
			mapSize = 7;
			mapOffset = 2;
			mapType = 2;
			mapPixelOffset = 0;
		}
		map = null;
		// The tutorial reads tuto<N>.dat chosen by game.tutorialMap; other floors read
		// data<stageNo>.dat.
		if (stageNo < 1) {
			map = renderer.readResourceBytes("tuto" + game.tutorialMap + ".dat", 11, 11);
		} else {
			map = renderer.readResourceBytes("data" + stageNo + ".dat", 11, 11);
		}
		createTargets();
		buildBackground();
		loadMonsters();
		canRetreat = 0;
		// Clears the side flags so nothing from the previous floor blocks a key.
		for (int i = 0; i < 4; i++) {
			blockedDirs[i] = 0;
			closedCounts[i] = 0;
		}
	}

	/**
	 * Builds a target for each play-area cell of 52 or more, all starting with hp 50, attack 10
	 * and defense 10. The outer index runs over the map's second index and gives the x pixel, so a
	 * target sits at x = 50 + 20 * row + mapPixelOffset, where drawBoard draws that cell.
	 */
	public void createTargets() {
		int imageId = 0;
		int w = 20;
		int h = 20;
		int hpValue = 50;
		int attack = 10;
		int defense = 10;
		int range = 0;
		int timer = 0;
		int weight = 0;
		int dir = 0;
		int frame = 0;
		int counter = 0;

		targetList.removeAllElements();
		for (int row = 0; row < mapSize; row++) {
			for (int col = 0; col < mapSize; col++) {
				if (map[col + mapOffset][row + mapOffset] >= 52) {
					int px;
					// Kind is (value - 2) % 5, so cells 52..56 give kinds 0..4 and 57 starts again
					// at 0.
					int kind = (map[col + mapOffset][row + mapOffset] - 2) % 5;
					int tileY = row + mapOffset;
					int tileX = col + mapOffset;
					px = 50 + 20 * row + mapPixelOffset;
					int py = 72 + 20 * col + mapPixelOffset;
					switch (kind) {
						case 0:		//自走炮
							imageId = 92;
							break;
						case 1:		//象
							imageId = 93;
							frame = 1;
							// Type 1 starts facing a random one of its eight directions with a
							// random counter, so rotations are not in step.
							dir = renderer.randomInt(0, 8);
							counter = renderer.randomInt(0, 8);
							break;
						case 2:
							imageId = 94;
							break;
						case 3:
							imageId = 95 + stageNo % 4;
							weight = renderer.randomInt(0, 10);
							break;
						case 4:
							imageId = 99 + stageNo % 4;
							weight = renderer.randomInt(0, 10);
							break;
					}
					System.out.println("\u751f\u6210\u653b\u51fb\u76ee\u6807");
					targetList.addElement(new Sprite(kind, imageId, tileY, tileX, px, py, w, h, hpValue, attack, defense, range, weight, dir, frame, counter, timer));
				}
			}
		}
	}

	/**
	 * Composes the floor's scenery once into mapImage: a blank screen-sized image, the theme
	 * painter for stageNo % 4, then the renderer's main image reset.
	 */
	public void buildBackground() {
		mapImage = null;
		mapImage = renderer.createBlankImage(game.screenWidth, game.screenHeight);
		switch (stageNo % 4) {
			case 0:
				drawBackground0();
				break;
			case 1:
				drawBackground1();
				break;
			case 2:
				drawBackground2();
				break;
			case 3:
				drawBackground3();
				break;
		}
		renderer.resetMainImages();
	}

	/**
	 * Each theme painter draws its parts into mapImage at fixed positions and then clears its
	 * first, large image slot in mainImages.
	 */
	public void drawBackground3() {
		Graphics g = mapImage.getGraphics();
		renderer.drawImage(g, 34, 0, 0, 3);
		renderer.drawImage(g, 35, 52, 76, 3);
		renderer.drawImage(g, 36, 220, 6, 3);

		renderer.drawImage(g, 38, 0, 8, 3);
		renderer.drawImage(g, 37, 7, 218, 3);
		renderer.drawImage(g, 37, 189, 218, 3);
		renderer.drawImage(g, 41, 0, 76, 3);
		renderer.drawImage(g, 41, 0, 175, 3);
		renderer.drawImage(g, 41, 0, 274, 3);
		renderer.drawImage(g, 42, 206, 76, 3);
		renderer.drawImage(g, 42, 206, 175, 3);
		renderer.drawImage(g, 42, 206, 274, 3);
		renderer.drawImage(g, 43, -14, 44, 3);
		renderer.drawImage(g, 43, -14, 143, 3);
		renderer.drawImage(g, 43, -14, 242, 3);
		renderer.drawImage(g, 43, 218, 44, 3);
		renderer.drawImage(g, 43, 218, 143, 3);
		renderer.drawImage(g, 43, 218, 242, 3);
		renderer.drawImage(g, 39, 221, 105, 3);
		renderer.drawImage(g, 40, -7, -5, 3);
		renderer.drawImage(g, 40, 220, 196, 3);

		renderer.drawImage(g, 44, 1, 115, 3);
		renderer.drawImage(g, 45, 221, 219, 3);
		renderer.drawImage(g, 46, 93, -8, 3);

		renderer.mainImages[34] = null;
	}

	public void drawBackground2() {
		Graphics g = mapImage.getGraphics();
		renderer.drawImage(g, 26, 0, 0, 3);
		renderer.drawImage(g, 27, 52, 76, 3);

		renderer.drawImage(g, 28, 11, 46, 3);
		renderer.drawImage(g, 28, -5, 158, 3);
		renderer.drawImage(g, 28, 212, 167, 3);
		renderer.drawImage(g, 29, -25, 57, 3);
		renderer.drawImage(g, 29, -20, 183, 3);
		renderer.drawImage(g, 29, 211, 30, 3);
		renderer.drawImage(g, 29, 191, 217, 3);
		renderer.drawImage(g, 29, 94, -1, 3);
		renderer.drawImage(g, 30, -1, 97, 3);
		renderer.drawImage(g, 30, 218, 123, 3);
		renderer.drawImage(g, 30, 225, 186, 3);
		renderer.drawImage(g, 30, 218, 204, 3);
		renderer.drawImage(g, 30, 152, 259, 3);
		renderer.drawImage(g, 31, 13, 216, 3);
		renderer.drawImage(g, 31, 29, 225, 3);

		renderer.mainImages[26] = null;
	}

	public void drawBackground1() {
		Graphics g = mapImage.getGraphics();
		renderer.drawImage(g, 0, 0, 0, 3);
		// Boards smaller than 7x7 (mapType 0 or 1) get a different centre picture.
		if (mapType < 2) {
			renderer.drawImage(g, 271, 70, 92, 3);
		} else {
			renderer.drawImage(g, 1, 52, 76, 3);
		}
		renderer.drawImage(g, 5, -5, 9, 3);
		renderer.drawImage(g, 3, 0, 36, 3);
		renderer.drawImage(g, 5, -5, 64, 3);

		renderer.drawImage(g, 11, 0, 87, 3);

		renderer.drawImage(g, 8, -13, 134, 3);
		renderer.drawImage(g, 3, 0, 158, 3);
		renderer.drawImage(g, 5, -5, 191, 3);

		renderer.drawImage(g, 8, 2, 226, 3);
		renderer.drawImage(g, 11, 0, 209, 3);
		renderer.drawImage(g, 8, -13, 268, 3);
		renderer.drawImage(g, 13, 20, 4, 3);
		renderer.drawImage(g, 14, 189, 212, 3);

		renderer.drawImage(g, 6, 218, 9, 3);
		renderer.drawImage(g, 4, 223, 36, 3);
		renderer.drawImage(g, 6, 218, 64, 3);
		renderer.drawImage(g, 12, 223, 87, 3);
		renderer.drawImage(g, 7, 223, 134, 3);
		renderer.drawImage(g, 4, 223, 158, 3);
		renderer.drawImage(g, 6, 218, 191, 3);
		renderer.drawImage(g, 7, 208, 226, 3);
		renderer.drawImage(g, 12, 223, 209, 3);
		renderer.drawImage(g, 7, 223, 268, 3);
		renderer.drawImage(g, 9, 98, 6, 3);

		renderer.mainImages[0] = null;
	}

	public void drawBackground0() {
		Graphics g = mapImage.getGraphics();
		renderer.drawImage(g, 16, 0, 0, 3);
		// Boards smaller than 7x7 (mapType 0 or 1) get a different centre picture here too.
		if (mapType < 2) {
			renderer.drawImage(g, 258, 70, 92, 3);
		} else {
			renderer.drawImage(g, 17, 52, 76, 3);
		}
		renderer.drawImage(g, 18, 0, 18, 3);
		renderer.drawImage(g, 18, -6, 204, 3);
		renderer.drawImage(g, 19, 0, 98, 3);
		renderer.drawImage(g, 20, 206, 13, 3);
		renderer.drawImage(g, 21, 199, 211, 3);
		renderer.drawImage(g, 21, 92, -2, 3);
		renderer.drawImage(g, 22, 0, 0, 3);
		renderer.drawImage(g, 23, 209, 0, 3);

		renderer.mainImages[16] = null;
	}

	/**
	 * Rebuilds playerList from the current game stats and resets facing and action, so the player
	 * starts each floor idle with the hp and mp carried in game.
	 */
	public void initPlayer() {
		game.playerType = 2;
		game.playerVariant = 0;
		turnCounter = 0;
		facing = 0;
		actionState = 0;
		game.menuOpen = false;
		playerList.removeAllElements();
		playerList.addElement(new Sprite(game.playerType, game.playerVariant, game.hp, game.mp, game.strength, game.vitality, game.intellect, game.spirit, game.agility, game.dexterity, game.maxHp, game.luck, 0, 0, 0, 0, 0, 0));
		player = (Sprite) playerList.elementAt(0);
	}

	/**
	 * Loads this floor's monsters from /data/mon.dat, except before progress 10, where floors have
	 * none.
	 */
	public void loadMonsters() {
		int alertMode = 1;
		int frameW = 42;
		int frameH = 42;
		byte[] data = null;
		monsterList.removeAllElements();
		if (game.progress < 10) {
			return;
		}
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream("/data/mon.dat");
			data = new byte[resourceAsStream.available()];
			resourceAsStream.read(data, 0, data.length);
			resourceAsStream.close();
			resourceAsStream = null;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int pos = 0;
		// Records start with byte 91 followed by the floor number, then a count and five bytes per
		// monster (kind, col, row, param, flag); bytes 91, 12, 1, 0, 3, 4, 0, 0 place one kind 0
		// monster at col 3, row 4 on floor 12.
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 91 && data[i + 1] == stageNo) {
				pos = i + 2;
				break;
			}
		}
		byte count = data[pos++];
		for (int i = 0; i < count; i++) {
			byte kind = data[pos++];
			byte col = data[pos++];
			byte row = data[pos++];
			byte param = data[pos++];
			byte flag = data[pos++];
			// Kind sets the frame size and whether the monster waits for the player (alertMode 0,
			// kind 0) or patrols at once.
			switch (kind) {
				case 0:
					alertMode = 0;
					frameW = 28;
					frameH = 30;
					break;
				case 1:
					alertMode = 1;
					frameW = 25;
					frameH = 29;
					break;
				case 2:
					alertMode = 1;
					frameW = 34;
					frameH = 35;
					break;
				case 3:
					alertMode = 1;
					frameW = 25;
					frameH = 30;
					break;
			}
			// The remaining values come from the stats row of the kind.
			int hp = stats[kind][0];
			int attack = stats[kind][1];
			int defense = stats[kind][2];
			int ammo = stats[kind][3];
			int radius = stats[kind][4];
			int index = stats[kind][5];
			int weight = stats[kind][6];
			int order = stats[kind][7];
			int flip = stats[kind][8];
			int yOffset = stats[kind][9];
			int counter = stats[kind][10];
			int hurtTimer = stats[kind][11];
			int level = stats[kind][12];
			monsterList.addElement(new Sprite(kind, col, row, frameW, frameH, hp, attack, defense, ammo, radius, 0, index, weight, order, param, flip, flag, param, yOffset, counter, hurtTimer, level, alertMode, 0, 0, 0, false));
		}
		data = null;
	}

	/**
	 * Sets fixed values: hp 1 with attack and defense 100 and the other two 50.
	 */
	public void resetPlayerStats() {
		player.hp = 1;
		player.attack = 100;
		player.defense = 100;
		player.magic = 50;
		player.resist = 50;
	}

	/**
	 * Draws the whole board each frame: scenery, animated pieces, the cells or the clearing
	 * animation, the floor number and the theme's walls and sparkles. Map cell (column c, row r)
	 * lands at (10 + 20 * c, 32 + 20 * r) on every board size, since mapPixelOffset cancels
	 * mapOffset.
	 */
	public void drawBoard(Graphics graphics) {
		graphics.drawImage(mapImage, 0, 0, ANCHOR_LEFT_TOP);
		renderer.drawImageClipped(graphics, 254 + stageNo % 4, 48, 0, (3 - tick % 4) * 54, 0, 54, 34, 3);
		renderer.drawImageClipped(graphics, 267 + stageNo % 4, 68, 35, 0, 0, 14, 15, 3);
		// Cells are hidden once cleared and while a popup opened from the cleared state is up.
		if (state != 3 && !game.stageCleared) {
			if (prevState != 3) {

				for (int i = 0; i < mapSize; i++) {
					for (int j = 0; j < mapSize; j++) {
						// Floor below 12 uses theme column stageNo % 4 * 40 and crossed cells (2)
						// the column 20 px further; 11 adds a 28 x 30 picture, 12 and above the
						// block base, 12..51 block picture 47 + value - 12, and 3..10 an item icon
						// at column 16 * (value - 3).
						if (map[j + mapOffset][i + mapOffset] < 12) {
							renderer.drawImageClipped(graphics, 2, 50 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset, stageNo % 4 * 40, 0, 20, 21, 3);
						}
						if (map[j + mapOffset][i + mapOffset] == 2) {
							renderer.drawImageClipped(graphics, 2, 50 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset, 20 + stageNo % 4 * 40, 0, 20, 21, 3);
						}
						if (map[j + mapOffset][i + mapOffset] == 11) {
							renderer.drawImageClipped(graphics, 201, 46 + 20 * i + mapPixelOffset, 67 + 20 * j + mapPixelOffset, 0, 0, 28, 30, 3);
						}
						if (map[j + mapOffset][i + mapOffset] >= 12) {
							renderer.drawImageClipped(graphics, 109, 50 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset, stageNo % 4 * 20, 0, 20, 21, 3);
						}
						if (map[j + mapOffset][i + mapOffset] >= 12
							&& map[j + mapOffset][i + mapOffset] < 52) {
							renderer.drawImage(graphics, 47 + map[j + mapOffset][i + mapOffset] - 12, 50 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset, 3);
						}
						if (map[j + mapOffset][i + mapOffset] < 11
							&& map[j + mapOffset][i + mapOffset] > 2) {
							renderer.drawImage(graphics, 4, 54 + 20 * i + mapPixelOffset, 83 + 20 * j + mapPixelOffset, 0);
							renderer.drawImageClipped(graphics, 87, 52 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset,
								16 * (map[j + mapOffset][i + mapOffset] - 3), 0, 16, 16, 3);
						}
					}
				}
			}
		} else if (state == 3 || game.stageCleared) {
			// Clearing: eight frames of an overlay on every cell; on frame 7 the inner 9x9
			// (indexes 1..9) becomes 1 so the player can walk anywhere to the exit.
			if (fireStep < 8) {
				for (int i = 0; i < mapSize; i++) {
					for (int j = 0; j < mapSize; j++) {
						renderer.drawImageClipped(graphics, 253, 50 + 20 * i + mapPixelOffset, 72 + 20 * j + mapPixelOffset, fireStep * 20, 0, 20, 21, 3);
					}
				}
				if (fireStep == 7) {
					for (int i = 1; i < 10; i++) {
						for (int j = 1; j < 10; j++) {
							map[i][j] = 1;
						}
					}
					fireCount = 0;
					renderer.playMusic("portal_open", false);
				}
			} else if (stageNo != 99) {
				renderer.drawImageClipped(graphics, 254 + stageNo % 4, 135, 0, tick % 4 * 54, 0, 54, 34, 3);
				renderer.drawImageClipped(graphics, 267 + stageNo % 4, 155, 35, 14 + tick % 2 * 14, 0, 14, 15, 3);
			} else if (fireCount < 4) {
				renderer.drawImageClipped(graphics, 281, game.centerX - 26, game.centerY - 40, fireCount % 4 * 53, 0, 53, 39, 3);
			} else if (fireCount == 4) {
				renderer.drawImageClipped(graphics, 281, game.centerX - 27, game.centerY - 40, 159, 0, 53, 39, 3);
			} else {
				renderer.drawImageClipped(graphics, 281, game.centerX - 26, game.centerY - 40, 159, 0, 53, 39, 3);
				renderer.drawImageClipped(graphics, 282, game.centerX - 13, game.centerY - 20, tick % 3 * 26, 0, 26, 18, 3);
			}
			fireCount++;
			fireStep++;
		}
		renderer.drawImage(graphics, 15, 109, 33, 3);
		// The floor number starts at x 124 for one digit and 128 otherwise.
		if (stageNo < 10) {
			renderer.drawNumber(graphics, 20, stageNo, 124, 38, 1, 0, 6, 8, false);
		} else {
			renderer.drawNumber(graphics, 20, stageNo, 128, 38, 1, 0, 6, 8, false);
		}
		// Theme decorations; walls around the board show only while the floor is unfinished and,
		// for theme 0, before tutorial step 9.
		switch (stageNo % 4) {
			case 0:
				if (state != 3 && game.tutorialStep < 9 && prevState != 3) {
					for (int i = 0; i < mapSize; i++) {
						renderer.drawImage(graphics, 259, 50 + 20 * i + mapPixelOffset, 68 + mapPixelOffset, 3);
						renderer.drawImage(graphics, 260, 50 + 20 * i + mapPixelOffset, 213 - mapPixelOffset, 3);
						renderer.drawImage(graphics, 261, 46 + mapPixelOffset, 72 + 20 * i + mapPixelOffset, 3);
						renderer.drawImage(graphics, 262, 190 - mapPixelOffset, 72 + 20 * i + mapPixelOffset, 3);
					}
					if (stageNo > 0 && game.tutorialStep < 9) {
						renderer.drawImage(graphics, 263, 142 - mapPixelOffset, 68 + mapPixelOffset, 3);
						renderer.drawImage(graphics, 264, 92 + mapPixelOffset, 207 - mapPixelOffset, 3);
						renderer.drawImage(graphics, 265, 46 + mapPixelOffset, 85 + mapPixelOffset, 3);
						renderer.drawImage(graphics, 265, 46 + mapPixelOffset, 169 - mapPixelOffset, 3);
						renderer.drawImage(graphics, 266, 184 - mapPixelOffset, 134 + mapPixelOffset, 3);
					}
				}
				renderer.drawImageClipped(graphics, 24, 6, 97, tick % 2 * 19, 0, 19, 19, 3);
				renderer.drawImageClipped(graphics, 25, 211, 206, tick % 2 * 21, 0, 21, 14, 3);

				// Sparkles wobble through tileOffsets: each uses one of four patterns, stepped by
				// blinkTick % 4.
				renderer.drawImage(graphics, 273, 40 + tileOffsets[0][blinkTick % 4][0], 15 + tileOffsets[0][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 8 + tileOffsets[1][blinkTick % 4][0], 58 + tileOffsets[1][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 7 + tileOffsets[2][blinkTick % 4][0], 140 + tileOffsets[2][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 142 + tileOffsets[3][blinkTick % 4][0], 235 + tileOffsets[3][blinkTick % 4][1], 3);

				renderer.drawImage(graphics, 273, 200 + tileOffsets[0][blinkTick % 4][0], 244 + tileOffsets[0][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 217 + tileOffsets[1][blinkTick % 4][0], 133 + tileOffsets[1][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 192 + tileOffsets[2][blinkTick % 4][0], 57 + tileOffsets[2][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 273, 101 + tileOffsets[3][blinkTick % 4][0], 41 + tileOffsets[3][blinkTick % 4][1], 3);

				renderer.drawImage(graphics, 272, 22 + tileOffsets[0][blinkTick % 4][0], 124 + tileOffsets[0][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 18 + tileOffsets[1][blinkTick % 4][0], 181 + tileOffsets[1][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 41 + tileOffsets[2][blinkTick % 4][0], 243 + tileOffsets[2][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 229 + tileOffsets[3][blinkTick % 4][0], 95 + tileOffsets[3][blinkTick % 4][1], 3);

				renderer.drawImage(graphics, 272, 236 + tileOffsets[0][blinkTick % 4][0], 204 + tileOffsets[0][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 204 + tileOffsets[1][blinkTick % 4][0], 38 + tileOffsets[1][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 193 + tileOffsets[2][blinkTick % 4][0], 22 + tileOffsets[2][blinkTick % 4][1], 3);
				renderer.drawImage(graphics, 272, 92 + tileOffsets[3][blinkTick % 4][0], 248 + tileOffsets[3][blinkTick % 4][1], 3);
				break;

			case 1:
				if (state != 3 && prevState != 3) {
					renderer.drawImage(graphics, 276, 50 + mapPixelOffset, 60 + mapPixelOffset, 3);
					renderer.drawImage(graphics, 277, 50 + mapPixelOffset, 210 - mapPixelOffset, 3);
					renderer.drawImageClipped(graphics, 278, 38 + mapPixelOffset, 72 + mapPixelOffset, 0, 0, 12, 20, 3);
					renderer.drawImageClipped(graphics, 278, 38 + mapPixelOffset, 92 + mapPixelOffset, 12, 0, 12, 20, 3);
					renderer.drawImageClipped(graphics, 278, 38 + mapPixelOffset, 112 + mapPixelOffset, 24, 0, 12, 20, 3);
					renderer.drawImageClipped(graphics, 279, 188 - mapPixelOffset, 72 + mapPixelOffset, 0, 0, 12, 20, 3);
					renderer.drawImageClipped(graphics, 279, 188 - mapPixelOffset, 92 + mapPixelOffset, 12, 0, 12, 20, 3);
					renderer.drawImageClipped(graphics, 279, 188 - mapPixelOffset, 112 + mapPixelOffset, 24, 0, 12, 20, 3);
				}
				renderer.drawImageClipped(graphics, 274, -5, 31, tick % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, -5, 153, (tick + 1) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, 230, 31, (tick + 2) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, 230, 153, tick % 3 * 15, 0, 15, 16, 3);
				break;
			case 2:
				renderer.drawImageClipped(graphics, 275, 17, 37, tick % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 275, 1, 149, (tick + 1) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 275, 218, 158, (tick + 2) % 3 * 15, 0, 15, 16, 3);
				break;
			case 3:
				renderer.drawImageClipped(graphics, 274, -3, 32, tick % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, -3, 132, (tick + 1) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, -3, 229, (tick + 2) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, 228, 32, (tick + 1) % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, 228, 132, tick % 3 * 15, 0, 15, 16, 3);
				renderer.drawImageClipped(graphics, 274, 228, 229, (tick + 2) % 3 * 15, 0, 15, 16, 3);
				break;
		}
	}

	/**
	 * Tests the point one cell ahead of the player (20 px by facing) against a target: the player
	 * point is (px + 8, py + 15), the target point (posX + 5, posY + 5), and it counts within sx -
	 * 10..sx + 5 and sy - 5..sy + 10.
	 */
	public boolean isAtTile(Sprite sprite, int px, int py) {

		int playerPx = px + 8;
		int playerPy = py + 15;
		int sx = sprite.posX + 5;
		int sy = sprite.posY + 5;

		switch (facing) {
			case 0:
				playerPy += 20;
				break;
			case 1:
				playerPy -= 20;
				break;
			case 2:
				playerPx += 20;
				break;
			case 3:
				playerPx -= 20;
				break;
		}

		if (playerPx >= sx - 10
			&& playerPx <= sx + 5
			&& playerPy >= sy - 5
			&& playerPy <= sy + 10) {
			return true;
		}

		return false;
	}

	/**
	 * Damages every target at the point ahead with calcDamage(1, kind, player, target) and removes
	 * those at 0 hp; the effects depend on the player's swing frame (1 small spark, 3 spark plus
	 * large hit). Returns true only when kind is 3 and something was hit, so only waves react to
	 * the result.
	 */
	public boolean damageTargets(int kind, int x, int y) {
		boolean hit = false;
		int hitCount = 0;

		for (int i = 0; i < targetList.size(); i++) {
			tempSprite = (Sprite) targetList.elementAt(i);

			if (isAtTile(tempSprite, x, y)) { //命中目标
				int damage = calcDamage(1, kind, player, tempSprite);
				damageList.addElement(new Sprite(0, damage, tempSprite.posX - 2, tempSprite.posY - 17, 0, 3));
				if (player.frame == 1) {
					effectList.addElement(new Sprite(1, tempSprite.posX - 5 - 11 + 10, tempSprite.posY - 12, 36, 33, 0, 3, 0));
				} else if (player.frame == 3) {
					effectList.addElement(new Sprite(2, tempSprite.posX - 5 - 35 + 10, tempSprite.posY - 36, 85, 85, 0, 3, 0));
					effectList.addElement(new Sprite(1, tempSprite.posX - 5 - 11 + 10, tempSprite.posY - 12, 36, 33, 0, 3, 0));
				}

				tempSprite.hp -= damage;
				if (tempSprite.hp <= 0) {
					targetList.removeElementAt(i);
					i--;
				}
				if (kind == 3) {
					hitCount++;
				}
			}
		}

		if (hitCount > 0) {
			hit = true;
		}

		return hit;
	}

	/**
	 * Hits every monster at the point one cell ahead, or for kind 3 at the wave's own point: each
	 * takes player.attack with no defense, enters hurt state 5 with knockDir = facing, and is
	 * removed at 0 hp. Returns whether any monster was hit.
	 */
	public boolean hitMonstersAt(int kind, int x, int y) {
		int msgX = 0;
		int msgY = 0;
		int px = x + 8;
		int py = y + 15;
		boolean hit = false;
		int hitCount = 0;
		int dmgX = 0;
		int dmgY = 0;
		int i = 0;

		switch (facing) {
			case 0:
				py += 20;
				break;
			case 1:
				py -= 20;
				break;
			case 2:
				px += 20;
				break;
			case 3:
				px -= 20;
				break;
		}

		if (kind == 3) {
			px = x;
			py = y;
		}

		for (i = 0; i < monsterList.size(); i++) {
			tempSprite = (Sprite) monsterList.elementAt(i);
			// Monster point: mx = 20 * tileX + 14 and my = 20 * tileY + 34, since dmgX and dmgY
			// stay 0 here.
			int mx = 20 * tempSprite.tileX + 14 - dmgY;
			int my = 20 * tempSprite.tileY + 34 - dmgX;
			if (px >= mx - 10
				&& px <= mx + 5
				&& py >= my - 5
				&& py <= my + 10) {
				hitCount++;
				tempSprite.state = 5;
				tempSprite.frame = 0;
				switch (facing) {
					case 0:
						tempSprite.knockDir = 0;
						msgY = 2;
						break;
					case 1:
						tempSprite.knockDir = 1;
						msgY = -6;
						break;
					case 2:
						tempSprite.knockDir = 2;
						msgX = 2;
						break;
					case 3:
						tempSprite.knockDir = 3;
						msgX = -2;
						break;
				}
				damageList.addElement(new Sprite(0, player.attack, mx - 5 + msgX, my - 17 + msgY, 0, 3));
				if (player.frame == 1) {
					effectList.addElement(new Sprite(1, mx - 11 + msgX, my - 12 + msgY, 36, 33, 0, 3, 0));
				} else if (player.frame == 3) {
					effectList.addElement(new Sprite(2, mx - 35 + msgX, my - 36 + msgY, 85, 85, 0, 3, 0));
					effectList.addElement(new Sprite(1, mx - 11 + msgX, my - 12 + msgY, 36, 33, 0, 3, 0));
				}

				tempSprite.hp -= player.attack;
				if (tempSprite.hp <= 0) {
					monsterList.removeElementAt(i);
					i--;
				}
			}
		}

		if (hitCount > 0) {
			hit = true;
		}

		return hit;
	}

	/**
	 * Damage rule: type 0 is attack minus defense; type 1 adds randomInt(0, 10) and scales attack
	 * by param (0 normal, 1 and 3 one and a half, 2 three times). The result never goes below 0;
	 * attack 25 with param 1 against defense 10 gives 25 + 12 - 10 = 27 plus the random part.
	 */
	public int calcDamage(int type, int param, Sprite src, Sprite target) {
		int base = src.attack - target.defense;
		int result = base;

		switch (type) {

			case 0:
				switch (param) {

				}
				break;

			case 1:
				switch (param) {
					case 0:
						result = src.attack - target.defense + renderer.randomInt(0, 10);
						break;
					case 1:
						result = src.attack + (src.attack / 2) - target.defense + renderer.randomInt(0, 10);
						break;
					case 2:
						result = src.attack * 3 - target.defense + renderer.randomInt(0, 10);
						break;
					case 3:
						result = src.attack + (src.attack / 2) - target.defense + renderer.randomInt(0, 10);
						break;
				}
				break;
		}
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * Runs and draws the player's skill (action 4) or hurt (action 5 or 9) for one update, with
	 * animState as the facing. It ends the action itself and restores player.lastAction.
	 */
	public void drawSkill(Graphics graphics, int skillType, int animState) {
		int shakeX = 0;
		int shakeY = 0;
		int spellX = 0;
		int spellY = 0;
		int spriteNo = 0;
		int msgX = 0;
		int msgY = 0;
		int py = 0;
		int proYo = 0;

		switch (skillType) {
			case 4:
				spriteNo = 250;
				// The frame advances only after the first update, so frame 0 shows once and plays
				// the sound.
				if (player.counter > 0) {
					player.frame++;
				}
				switch (player.skill) {
					case 0:
						if (player.frame == 0) {
							renderer.playMusic("attack_1", false);
						}
						// Swing: frames 1 and 3 strike ahead; a monster point (20 * tileX + 13, 20
						// * tileY + 34) is tested against the player's (20 * tileX + 18, 20 *
						// tileY + 42) moved 20 px by facing. Player at (5, 5) facing right gives
						// (138, 142); a monster at (6, 5) sits at (133, 134), inside 128..143 by
						// 117..137, and is hit.
						if (player.frame == 1
							|| player.frame == 3) {
							damageTargets(0, drawX, drawY);
							for (int i = 0; i < monsterList.size(); i++) {
								tempSprite = (Sprite) monsterList.elementAt(i);
								int mx = -1 + 20 * tempSprite.tileX + 14;
								int my = 14 + ((20 * tempSprite.tileY) + 20);

								int cx = 8 + ((20 * player.tileX) + 10);
								int cy = 15 + ((20 * player.tileY) + 27);
								switch (animState) {
									case 0:
										cy += 20;
										break;
									case 1:
										cy -= 20;
										break;
									case 2:
										cx += 20;
										break;
									case 3:
										cx -= 20;
										break;
								}
								if (mx >= cx - 10
									&& mx <= cx + 5
									&& my >= cy - 20 - 5
									&& my <= cy - 20 + 15) {
									renderer.playMusic("attack_2", false);
									tempSprite.state = 5;
									tempSprite.frame = 0;
									switch (animState) {
										case 0:
											tempSprite.knockDir = 0;
											msgY = 2;
											break;
										case 1:
											tempSprite.knockDir = 1;
											msgY = -6;
											break;
										case 2:
											tempSprite.knockDir = 2;
											msgX = 2;
											break;
										case 3:
											tempSprite.knockDir = 3;
											msgX = -2;
											break;
									}
									damageList.addElement(new Sprite(0, player.attack, mx - 5 + msgX, my - 17 + msgY, 0, 3));
									if (player.frame == 1) {
										effectList.addElement(new Sprite(1, mx - 11 + msgX, my - 12 + msgY, 36, 33, 0, 3, 0));
									} else if (player.frame == 3) {
										effectList.addElement(new Sprite(2, mx - 35 + msgX, my - 36 + msgY, 85, 85, 0, 3, 0));
										effectList.addElement(new Sprite(1, mx - 11 + msgX, my - 12 + msgY, 36, 33, 0, 3, 0));
									}

									tempSprite.hp -= player.attack;
									if (tempSprite.hp <= 0) {
										monsterList.removeElementAt(i);
										i--;
									}
								}
							}
						}
						break;
					// Skill 1: a spin effect on frames 1 and 3, each also hitting monsters and
					// targets ahead with kind 1.
					case 1:
						if (player.frame == 0) {
							renderer.playMusic("skill_1", false);
						}

						spriteNo = 250;
						switch (animState) {

							case 1:
								spellY = -5;
								break;
							case 2:
								spellX = -3;
								break;
							case 3:
								spellX = 3;
								break;
						}

						if (player.frame == 1) {
							effectList.addElement(new Sprite(3, 8 + 20 * player.tileX + shakeX - 9 + spellX, 17 + 20 * player.tileY + shakeY - 7 + spellY, 42, 41, 0, 2, 0));
						}

						if (player.frame == 3) {
							effectList.addElement(new Sprite(3, 8 + 20 * player.tileX + shakeX - 9 + spellX, 17 + 20 * player.tileY + shakeY - 7 + spellY, 42, 41, 2, 4, 0));
						}

						if (player.frame == 1
							|| player.frame == 3) {
							hitMonstersAt(1, drawX, drawY);
							damageTargets(1, drawX, drawY);
						}
						break;
					// Skill 2: one hit on frame 1 with kind 2 (triple attack) and a ground effect
					// on frame 2 turned by animState; the shadow is not drawn for it.
					case 2:
						if (player.frame == 0) {
							renderer.playMusic("skill_2", false);
						}
						spriteNo = 252;
						spellX = -9;
						if (player.frame == 2) {
							effectList.addElement(new Sprite(4, 8 + 20 * player.tileX + shakeX - 2 + spellX, 17 + 20 * player.tileY + shakeY + 16, 44, 28, 0, 2, animState));
						}
						if (player.frame == 1) {
							hitMonstersAt(2, drawX, drawY);
							damageTargets(2, drawX, drawY);
						}
						break;
					// Skill 3: the pose stays on frame 1, and on the second update a wave starts
					// from the hand, placed by facing; drawWaves then moves and resolves it.
					case 3:
						if (player.frame == 0) {
							renderer.playMusic("skill_3-2", false);
						}

						spriteNo = 250;
						switch (animState) {
							case 0:
								py = 15;
								proYo = 4;
								break;
							case 1:
								py = 5;
								proYo = 4;
								break;
							case 2:
								py = 13;
								proYo = 12;
								break;
							case 3:
								py = 13;
								proYo = -6;
								break;
						}
						if (player.frame > 1) {
							player.frame = 1;
						}
						if (player.counter == 1) {
							waveList.addElement(new Sprite(113, 0, 0, 0, 8 + 20 * player.tileX + shakeX + proYo, 17 + 20 * player.tileY + shakeY + py, 20, 20, 0, player.attack, animState, 0));
						}
						break;
				}

				player.counter++;
				// A skill ends once counter passes skillDuration[skill], so skill 0 runs 5 updates.
				// The saved lastAction is then restored.
				if (player.counter > skillDuration[player.skill]) {
					skillBusy = false;
					player.counter = 0;
					player.frame = 0;
					actionState = player.lastAction;
					turnAllowed = true;
					hitThisTurn = false;
				}
				break;
			// Hurt: resets the skill index (so sheet sizes use index 0), stops the slide offset
			// and, for action 5 only, shakes the player by attackDir.
			case 5:
			case 9:
				spriteNo = 251;
				player.skill = 0;
				moveOffset = 0;

				if (player.frame <= 2 && skillType == 5) {
					switch (attackDir) {
						case 0:
							shakeY = -5;
							break; //上
						case 1:
							shakeX = 2;
							shakeY = -2;
							break; //上右
						case 2:
							shakeX = 5;
							break; //右
						case 3:
							shakeX = 2;
							shakeY = 2;
							break; //下右
						case 4:
							shakeY = 5;
							break; //下
						case 5:
							shakeX = -2;
							shakeY = 2;
							break; //下左
						case 6:
							shakeX = -5;
							break; //左
						case 7:
							shakeX = -2;
							shakeY = -2;
							break; //上左
					}
				}

				// The hurt action ends when hurtTimer reaches 2 + targetIndex, and the saved
				// action resumes.
				player.hurtTimer++;
				if (player.hurtTimer >= 2 + targetIndex) {
					player.hurtTimer = 0;
					actionState = player.lastAction;
					player.frame = 0;
					targetIndex = 0;
					hitThisTurn = false;
				}
				break;
		}

		// Shadow under the player, except for skill 2.
		if (player.skill != 2) {
			renderer.drawImage(graphics, 4, 14 + 20 * player.tileX + shakeX, 43 + 20 * player.tileY + shakeY, 0);
		}
		// The frame cell comes from the skill's size tables: column frameWidth * frame, row
		// frameHeight * facing.
		renderer.drawImageClipped(graphics, spriteNo, 8 + 20 * player.tileX + shakeX + spellX, 17 + 20 * player.tileY + shakeY, frameWidth[player.skill] * player.frame, frameHeight[player.skill] * animState, frameWidth[player.skill], frameHeight[player.skill], 3);
	}

	/**
	 * Draws the player and advances movement for one frame; key handlers and runStoryEvent only
	 * set actionState, facing and autoMove, and every tile change happens here. Skills, hurt and
	 * collapse draw and return without moving.
	 */
	public void drawPlayer(Graphics graphics) {
		switch (actionState) {
			case 0:
				moveOffset = 0;
				moveAnim = 0;
				// A slide broken by a skill or hit (lastAction 6) goes to action 6, which resumes
				// it after a short wait.
				if (player.lastAction == 6) {
					actionState = 6;
				}
				break;
			case 1:
			case 2:
				moveAnim = 1;
				break;
			case 4:
			case 5:
			case 9:
				drawSkill(graphics, actionState, facing);
				return;
			// Collapse plays game.deathFrames for animFrame 0..10, then holds frame 10 and sets
			// stageDone so state 2 can show its choices.
			case 10:
				renderer.drawImageClipped(graphics, 283, 8 + 20 * player.tileX, 17 + 20 * player.tileY, 25 * game.deathFrames[animFrame], 0, 25, 30, 3);
				animFrame++;
				if (animFrame >= 11) {
					animFrame = 10;
					stageDone = 1;
				}
				return;
		}

		if (moveAnim > 2) {
			animFrame = 0;
		}

		if (actionState != 4) {
			skillBusy = false;
		}

		// Each facing draws the dust puff, shadow, body, item overlay and, for right and left, the
		// pet, shifted by moveOffset along the move; drawX and drawY store the body position.
		switch (facing) {

			case 0:
				if (moveAnim == 1) {
					animating = true;
				}

				// The dust puff runs six frames from the start of each step.
				if (animating) {
					int px = 8 + 20 * player.tileX;
					int py = 17 + 20 * player.tileY + 10;

					switch (animIndex) {
						case 0:
							renderer.drawImageClipped(graphics, 138, px + 3, py - 3, 0, 0, 13, 13, 0);
							renderer.drawImageClipped(graphics, 138, px + 11, py - 16, 24, 7, 5, 5, 0);
							break;
						case 1:
							renderer.drawImageClipped(graphics, 136, px, py, 0, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 0, 0, 15, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 4, py - 8, 13, 0, 11, 11, 0);
							renderer.drawImageClipped(graphics, 138, px + 12, py - 20, 29, 7, 3, 3, 0);
							break;
						case 2:
							renderer.drawImageClipped(graphics, 136, px, py, 11, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 15, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 6, py - 13, 24, 0, 7, 7, 0);
							break;
						case 3:
							renderer.drawImageClipped(graphics, 136, px, py, 22, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 27, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 7, py - 16, 24, 7, 5, 5, 0);
							renderer.drawImageClipped(graphics, 138, px + 7, py - 3, 0, 0, 13, 13, 0);
							break;
						case 4:
							renderer.drawImageClipped(graphics, 136, px, py, 33, 0, 8, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 39, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 8, py - 20, 29, 7, 3, 3, 0);
							renderer.drawImageClipped(graphics, 138, px + 8, py - 8, 13, 0, 11, 11, 0);
							break;
						case 5:
							renderer.drawImageClipped(graphics, 138, px + 10, py - 13, 24, 0, 7, 7, 0);
							break;
					}

					// Restores a full-screen clip before the body is drawn.
					graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
					animIndex++;
					if (animIndex > 5) {
						animIndex = 0;
						animating = false;
					}
				}

				renderer.drawImage(graphics, 4, 14 + 20 * player.tileX, 43 + 20 * player.tileY + moveOffset, 0);
				renderer.drawImageClipped(graphics, moveAnim, 8 + 20 * player.tileX, 17 + 20 * player.tileY + moveOffset, 25 * walkFrames[animFrame], 30 * facing, 25, 30, 0);
				if (showingEffect) {
					renderer.drawImageClipped(graphics, 287 + (game.quickItems[game.quickIndex] - 23), 8 + 20 * player.tileX, 17 + 20 * player.tileY + moveOffset, 25 * (effectFrame >> 1), 0, 25, 30, 3);
				}

				drawX = 8 + 20 * player.tileX;
				drawY = 17 + 20 * player.tileY + moveOffset;
				break;

			case 1:
				if (moveAnim == 1) {
					animating = true;
				}

				if (animating) {
					int px = 8 + 20 * player.tileX;
					int py = 17 + 20 * player.tileY + 25;

					switch (animIndex) {
						case 0:
							renderer.drawImageClipped(graphics, 138, px + 3, py + 3, 0, 0, 13, 13, 0);
							renderer.drawImageClipped(graphics, 138, px + 11, py + 16, 24, 7, 5, 5, 0);
							break;
						case 1:
							renderer.drawImageClipped(graphics, 136, px, py, 0, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 0, 0, 15, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 4, py + 8, 13, 0, 11, 11, 0);
							renderer.drawImageClipped(graphics, 138, px + 12, py + 20, 29, 7, 3, 3, 0);
							break;
						case 2:
							renderer.drawImageClipped(graphics, 136, px, py, 11, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 15, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 6, py + 13, 24, 0, 7, 7, 0);
							break;
						case 3:
							renderer.drawImageClipped(graphics, 136, px, py, 22, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 27, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 7, py + 16, 24, 7, 5, 5, 0);
							renderer.drawImageClipped(graphics, 138, px + 7, py + 3, 0, 0, 13, 13, 0);
							break;
						case 4:
							renderer.drawImageClipped(graphics, 136, px, py, 33, 0, 8, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 39, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 8, py + 20, 29, 7, 3, 3, 0);
							renderer.drawImageClipped(graphics, 138, px + 8, py + 8, 13, 0, 11, 11, 0);
							break;
						case 5:
							renderer.drawImageClipped(graphics, 138, px + 10, py + 13, 24, 0, 7, 7, 0);
							break;
					}

					graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
					animIndex++;
					if (animIndex > 5) {
						animIndex = 0;
						animating = false;
					}
				}

				renderer.drawImage(graphics, 4, 14 + 20 * player.tileX, 43 + 20 * player.tileY - moveOffset, 0);
				renderer.drawImageClipped(graphics, moveAnim, 8 + 20 * player.tileX, 17 + 20 * player.tileY - moveOffset, 25 * walkFrames[animFrame], 30 * facing, 25, 30, 0);
				if (showingEffect) {
					renderer.drawImageClipped(graphics, 287 + (game.quickItems[game.quickIndex] - 23), 8 + 20 * player.tileX, 17 + 20 * player.tileY - moveOffset, 25 * (effectFrame >> 1), 0, 25, 30, 3);
				}

				drawX = 8 + 20 * player.tileX;
				drawY = 17 + 20 * player.tileY - moveOffset;
				break;
			case 2:
				if (moveAnim == 1) {
					animating = true;
				}

				if (animating) {
					int px = 8 + 20 * player.tileX - 4;
					int py = 17 + 20 * player.tileY + 17;

					switch (animIndex) {
						case 0:
							renderer.drawImageClipped(graphics, 138, px - 5, py - 1, 0, 0, 13, 13, 0);
							renderer.drawImageClipped(graphics, 138, px - 14, py + 8, 24, 7, 5, 5, 0);
							break;
						case 1:
							renderer.drawImageClipped(graphics, 136, px, py, 0, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 0, 0, 15, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px - 7, py, 13, 0, 11, 11, 0);
							renderer.drawImageClipped(graphics, 138, px - 17, py + 9, 29, 7, 3, 3, 0);
							break;
						case 2:
							renderer.drawImageClipped(graphics, 136, px, py, 11, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 15, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px - 12, py + 2, 24, 0, 7, 7, 0);
							break;
						case 3:
							renderer.drawImageClipped(graphics, 136, px, py, 22, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 27, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px - 14, py + 3, 24, 7, 5, 5, 0);
							renderer.drawImageClipped(graphics, 138, px - 5, py + 4, 0, 0, 13, 13, 0);
							break;
						case 4:
							renderer.drawImageClipped(graphics, 136, px, py, 33, 0, 8, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 39, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px - 17, py + 4, 29, 7, 3, 3, 0);
							renderer.drawImageClipped(graphics, 138, px - 7, py + 5, 13, 0, 11, 11, 0);
							break;
						case 5:
							renderer.drawImageClipped(graphics, 138, px - 12, py + 7, 24, 0, 7, 7, 0);
							break;
					}

					graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
					animIndex++;
					if (animIndex > 5) {
						animIndex = 0;
						animating = false;
					}
				}

				renderer.drawImage(graphics, 4, 14 + 20 * player.tileX + moveOffset, 43 + 20 * player.tileY, 0);
				renderer.drawImageClipped(graphics, moveAnim, 8 + 20 * player.tileX + moveOffset, 17 + 20 * player.tileY, 25 * walkFrames[animFrame], 30 * facing, 25, 30, 0);
				if (showingEffect) {
					renderer.drawImageClipped(graphics, 287 + (game.quickItems[game.quickIndex] - 23), 8 + 20 * player.tileX + moveOffset, 17 + 20 * player.tileY, 25 * (effectFrame >> 1), 0, 25, 30, 3);
				}

				// Pet sheet column: 25 * walk frame, plus 75 when facing left.
				if (game.showFamiliar && game.familiarIds[0] != 99) {
					renderer.drawImageClipped(graphics, 99 + game.familiarIds[0], 8 + 20 * player.tileX + moveOffset, 17 + 20 * player.tileY + 20, 25 * walkFrames[animFrame] + (facing - 2) * 75, 0, 25, 15, 0);
				}

				drawX = 8 + 20 * player.tileX + moveOffset;
				drawY = 17 + 20 * player.tileY;
				break;

			case 3:
				if (moveAnim == 1) {
					animating = true;
				}

				if (animating) {
					int px = 8 + 20 * player.tileX + 8;
					int py = 17 + 20 * player.tileY + 17;

					switch (animIndex) {
						case 0:
							renderer.drawImageClipped(graphics, 138, px + 10, py - 1, 0, 0, 13, 13, 0);
							renderer.drawImageClipped(graphics, 138, px + 23, py + 8, 24, 7, 5, 5, 0);
							break;
						case 1:
							renderer.drawImageClipped(graphics, 136, px, py, 0, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 0, 0, 15, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 14, py, 13, 0, 11, 11, 0);
							renderer.drawImageClipped(graphics, 138, px + 29, py + 9, 29, 7, 3, 3, 0);
							break;
						case 2:
							renderer.drawImageClipped(graphics, 136, px, py, 11, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 15, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 19, py + 2, 24, 0, 7, 7, 0);
							break;
						case 3:
							renderer.drawImageClipped(graphics, 136, px, py, 22, 0, 11, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 27, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 23, py + 3, 24, 7, 5, 5, 0);
							renderer.drawImageClipped(graphics, 138, px + 10, py + 4, 0, 0, 13, 13, 0);
							break;
						case 4:
							renderer.drawImageClipped(graphics, 136, px, py, 33, 0, 8, 15, 0);
							px += 11;
							renderer.drawImageClipped(graphics, 137, px, py, 39, 0, 12, 15, 0);
							px -= 11;
							renderer.drawImageClipped(graphics, 138, px + 29, py + 4, 29, 7, 3, 3, 0);
							renderer.drawImageClipped(graphics, 138, px + 14, py + 5, 13, 0, 11, 11, 0);
							break;
						case 5:
							renderer.drawImageClipped(graphics, 138, px + 19, py + 7, 24, 0, 7, 7, 0);
							break;
					}

					animIndex++;
					if (animIndex > 5) {
						animIndex = 0;
						animating = false;
					}
				}

				renderer.drawImage(graphics, 4, 14 + 20 * player.tileX - moveOffset, 43 + 20 * player.tileY, 0);
				renderer.drawImageClipped(graphics, moveAnim, 8 + 20 * player.tileX - moveOffset, 17 + 20 * player.tileY, 25 * walkFrames[animFrame], 30 * facing, 25, 30, 0);
				if (showingEffect) {
					renderer.drawImageClipped(graphics, 287 + (game.quickItems[game.quickIndex] - 23), 8 + 20 * player.tileX - moveOffset, 17 + 20 * player.tileY, 25 * (effectFrame >> 1), 0, 25, 30, 3);
				}

				if (game.showFamiliar && game.familiarIds[0] != 99) {
					renderer.drawImageClipped(graphics, 99 + game.familiarIds[0], 8 + 20 * player.tileX - moveOffset, 17 + 20 * player.tileY + 20, 25 * walkFrames[animFrame] + (facing - 2) * 75, 0, 25, 15, 0);
				}

				drawX = 8 + 20 * player.tileX - moveOffset;
				drawY = 17 + 20 * player.tileY;
				break;
		}

		// Stepping up on row 0, or an open popup, leaves the frame without any movement update.
		if (actionState == 1 && player.tileY == 0 && facing == 1 || game.popupOpen) {
			return;
		}

		animFrame++;
		if (animFrame > 3) {
			animFrame = 0;
		}

		// Auto movement: a step (action 1) or slide (action 2) advances 10 px per frame and
		// changes the tile at 20, so each tile takes two frames.
		if (autoMove) {
			final int MOVE_STEP = 10;
			final int MOVE_COMPLETE = 20;

			switch (actionState) {
				case 1:
					moving = false;
					moveOffset += MOVE_STEP;

					// The first half step clears turnAllowed, so onMoveKey accepts only one change
					// of direction per tile. It is set again when the tile completes.
					if (moveOffset == MOVE_STEP) {
						turnAllowed = false;
					}

					// Half-step check of the cell ahead: a crossed cell or block (2, or 12 and
					// more) cancels the move, and an open or item cell (0 or 3..11) turns the step
					// into a slide; only a 1 cell is stepped onto.
					switch (facing) {
						case 0:
							if (player.tileY <= mapSize + mapOffset) {
								if (map[player.tileY + 1][player.tileX] != 0
									&& (map[player.tileY + 1][player.tileX] >= 12
									|| map[player.tileY + 1][player.tileX] <= 2)) {
									if (map[player.tileY + 1][player.tileX] == 2
										|| map[player.tileY + 1][player.tileX] >= 12) {
										moveOffset = 0;
									}
								} else {
									actionState = 2;
								}
							} else {
								moveOffset = 0;
							}
							break;
						case 1:
							if (player.tileY > 1) {
								if (map[player.tileY - 1][player.tileX] != 0
									&& (map[player.tileY - 1][player.tileX] >= 12
									|| map[player.tileY - 1][player.tileX] <= 2)) {
									if (map[player.tileY - 1][player.tileX] == 2
										|| map[player.tileY - 1][player.tileX] >= 12) {
										moveOffset = 0;
									}
								} else {
									actionState = 2;
								}
							} else if (canRetreat == 0) {
								moveOffset = 0;
							}
							break;
						case 2:
							if (player.tileX <= mapSize + mapOffset) {
								if (map[player.tileY][player.tileX + 1] != 0
									&& (map[player.tileY][player.tileX + 1] >= 12
									|| map[player.tileY][player.tileX + 1] <= 2)) {
									if (map[player.tileY][player.tileX + 1] == 2
										|| map[player.tileY][player.tileX + 1] >= 12) {
										moveOffset = 0;
									}
								} else {
									actionState = 2;
								}
							} else {
								moveOffset = 0;
							}
							break;
						case 3:
							if (player.tileX > 0) {
								if (map[player.tileY][player.tileX - 1] != 0
									&& (map[player.tileY][player.tileX - 1] >= 12
									|| map[player.tileY][player.tileX - 1] <= 2)) {
									if (map[player.tileY][player.tileX - 1] == 2
										|| map[player.tileY][player.tileX - 1] >= 12) {
										moveOffset = 0;
									}
								} else {
									actionState = 2;
								}
							} else {
								moveOffset = 0;
							}
							break;
					}
					if (moveOffset == 0) {
					}

					// Step complete: the tile index changes only for a 1 cell; then the side flags
					// are recomputed and turning is allowed again.
					if (moveOffset == MOVE_COMPLETE) {
						moveOffset = 0;
						switch (facing) {
							case 0:
								if (player.tileY <= mapSize + mapOffset) {
									if (map[player.tileY + 1][player.tileX] == 1) {
										player.tileY++;
									} else if (map[player.tileY + 1][player.tileX] != 0
										&& map[player.tileY + 1][player.tileX] <= 12) {
										if (map[player.tileY + 1][player.tileX] == 2) {
											moveOffset = 0;
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 1:
								if (player.tileY > 1 - canRetreat) {
									if (map[player.tileY - 1][player.tileX] == 1) {
										player.tileY--;
									} else if (map[player.tileY - 1][player.tileX] != 0
										&& map[player.tileY - 1][player.tileX] <= 12) {
										if (map[player.tileY - 1][player.tileX] == 2) {
											moveOffset = 0;
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 2:
								if (player.tileX <= mapSize + mapOffset) {
									if (map[player.tileY][player.tileX + 1] == 1) {
										player.tileX++;
									} else if (map[player.tileY][player.tileX + 1] != 0
										&& map[player.tileY][player.tileX + 1] <= 12) {
										if (map[player.tileY][player.tileX + 1] == 2) {
											moveOffset = 0;
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 3:
								if (player.tileX > 0) {
									if (map[player.tileY][player.tileX - 1] == 1) {
										player.tileX--;
									} else if (map[player.tileY][player.tileX - 1] != 0
										&& map[player.tileY][player.tileX - 1] <= 12) {
										if (map[player.tileY][player.tileX - 1] == 2) {
											moveOffset = 0;
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
						}
						updateMoveOptions(facing);
						turnAllowed = true;
					}
					break;

				// Slide: inside the play area lastAction is 6 so the slide resumes after
				// interruptions. At the half step a monster in the next cell stops it through
				// checkCollision.
				case 2:
					moving = true;

					if (player.tileX >= mapOffset
						&& player.tileX <= mapOffset + mapSize - 1
						&& player.tileY >= mapOffset
						&& player.tileY <= mapOffset + mapSize - 1) {
						player.lastAction = 6;
					}
					if (moveOffset == MOVE_STEP
						&& checkCollision(actionState, facing, autoMove, 0)) {
						return;
					}

					moveOffset += MOVE_STEP;

					if (moveOffset == MOVE_STEP) {
						turnAllowed = false;
					}

					// A crossed cell or block ahead ends the slide and clears its resume mark.
					switch (facing) {
						case 0:
							if (map[player.tileY + 1][player.tileX] == 2
								|| map[player.tileY + 1][player.tileX] >= 12) {
								moveOffset = 0;
								actionState = 0;
								player.lastAction = 0;
							}
							break;
						case 1:
							if (map[player.tileY - 1][player.tileX] == 2
								|| map[player.tileY - 1][player.tileX] >= 12) {
								moveOffset = 0;
								actionState = 0;
								player.lastAction = 0;
							}
							break;
						case 2:
							if (map[player.tileY][player.tileX + 1] == 2
								|| map[player.tileY][player.tileX + 1] >= 12) {
								moveOffset = 0;
								actionState = 0;
								player.lastAction = 0;
							}
							break;
						case 3:
							if (map[player.tileY][player.tileX - 1] == 2
								|| map[player.tileY][player.tileX - 1] >= 12) {
								moveOffset = 0;
								actionState = 0;
								player.lastAction = 0;
							}
							break;
					}

					// Slide tile complete: checkCollision may push the player back; otherwise the
					// tile changes, an item cell is collected and the landed cell becomes 2.
					if (moveOffset == MOVE_COMPLETE) {
						moveOffset = 0;
						if (checkCollision(actionState, facing, autoMove, 1)) {
							return;
						}
						switch (facing) {
							case 0:
								if (map[player.tileY + 1][player.tileX] == 0
									|| map[player.tileY + 1][player.tileX] == 1
									|| map[player.tileY + 1][player.tileX] < 12) {
									player.tileY++;
								} else if (map[player.tileY + 1][player.tileX] == 2
									|| map[player.tileY + 1][player.tileX] >= 12) {
									moveOffset = 0;
									actionState = 0;
								}
								break;
							case 1:
								if (map[player.tileY - 1][player.tileX] == 0
									|| map[player.tileY - 1][player.tileX] == 1
									|| map[player.tileY - 1][player.tileX] < 12) {
									player.tileY--;
								} else if (map[player.tileY - 1][player.tileX] == 2
									|| map[player.tileY - 1][player.tileX] >= 12) {
									moveOffset = 0;
									actionState = 0;
								}
								break;
							case 2:
								if (map[player.tileY][player.tileX + 1] == 0
									|| map[player.tileY][player.tileX + 1] == 1
									|| map[player.tileY][player.tileX + 1] < 12) {
									player.tileX++;
								} else if (map[player.tileY][player.tileX + 1] == 2
									|| map[player.tileY][player.tileX + 1] >= 12) {
									moveOffset = 0;
									actionState = 0;
								}
								break;
							case 3:
								if (map[player.tileY][player.tileX - 1] == 0
									|| map[player.tileY][player.tileX - 1] == 1
									|| map[player.tileY][player.tileX - 1] < 12) {
									player.tileX--;
								} else if (map[player.tileY][player.tileX - 1] == 2
									|| map[player.tileY][player.tileX - 1] >= 12) {
									moveOffset = 0;
									actionState = 0;
								}
								break;
						}
						if (map[player.tileY][player.tileX] == 0
							|| map[player.tileY][player.tileX] < 12
							&& map[player.tileY][player.tileX] > 2) {
							if (map[player.tileY][player.tileX] < 12
								&& map[player.tileY][player.tileX] > 2) {
								int placed = 0;
								int dropIndex = 0;
								int i = 0;
								foundItem = false;
								// Chests roll a dropTable entry, randomInt(0, 11) below floor 51
								// and randomInt(11, 22) from 51 on; entries of 100 or more are
								// gold added to money.
								if (map[player.tileY][player.tileX] == 11) {
									if (stageNo < 51) {
										dropIndex = renderer.randomInt(0, 11);
									} else {
										dropIndex = renderer.randomInt(11, 22);
									}
									if (dropTable[dropIndex][0] < 100) {
										game.pickedItem = dropTable[dropIndex][0];
									} else {
										game.money += dropTable[dropIndex][0];
										message = "\u83b7\u5f97" + dropTable[dropIndex][0] + "\u91d1";
									}
								} else {
									// Item cells 3..10 give item value + 20 with dropIndex left at
									// 0, so landing on a 5 gives item 25 with count
									// dropTable[0][1], which is 1.
									game.pickedItem = map[player.tileY][player.tileX] + 20;
								}
								messageTimer = 25;
								// An item first joins a slot already holding it in the 3 x 7
								// inventory, else takes the first empty slot (99); with neither
								// the banner reports no room.
								if (dropTable[dropIndex][0] < 100) {
									for (i = 0; i < 3; i++) {
										for (int j = 0; j < 7; j++) {
											if (game.inventory[i][j] == game.pickedItem) {
												game.itemCounts[game.pickedItem] += dropTable[dropIndex][1];
												game.inventory[i][j] = game.pickedItem;
												foundItem = true;
												message = "\u83b7\u5f97" + renderer.itemNames[game.inventory[i][j]] + " " + dropTable[dropIndex][1] + "\u4e2a";
												break;
											}
										}
										if (foundItem) {
											break;
										}
									}
									if (!foundItem) {
										for (i = 0; i < 3; i++) {
											for (int j = 0; j < 7; j++) {
												if (game.inventory[i][j] == 99) {
													game.itemCounts[game.pickedItem] += dropTable[dropIndex][1];
													game.inventory[i][j] = game.pickedItem;
													placed = 1;
													message = "\u83b7\u5f97" + renderer.itemNames[game.inventory[i][j]] + " " + dropTable[dropIndex][1] + "\u4e2a";
													break;
												}
											}
											if (placed != 0) {
												break;
											}
										}
										if (placed == 0) {
											message = "\u56e0\u7a7a\u680f\u4e0d\u8db3\u4e0d\u80fd\u83b7\u5f97";
										}
									}
								}
								renderer.playMusic("item_get", false);
							}
							// Once collected or crossed the cell becomes 2 and counts as closed.
							map[player.tileY][player.tileX] = 2;
						}
						// Landing on a 1 cell ends the slide.
						if (map[player.tileY][player.tileX] == 1) {
							actionState = 0;
							player.lastAction = 0;
						}
						updateMoveOptions(facing);
					}
					break;
				// Action 6 with autoMove switches auto movement off; the non-auto branch then
				// waits.
				case 6:
					autoMove = false;
					moveAnim = 0;
					player.frame = 0;
					break;
			}
		} else {

			switch (actionState) {

				// Without autoMove, a step released at its half point (moveOffset 10) finishes at
				// once: it moves only onto a 1 cell, then returns to idle and allows turning
				// again.
				case 1:
					if (moveOffset == 10) {
						moveOffset = 0;
						switch (facing) {
							case 0:
								if (player.tileY <= mapSize + mapOffset) {
									if (map[player.tileY + 1][player.tileX] == 1) {
										player.tileY++;
									} else if (map[player.tileY + 1][player.tileX] != 0
										&& map[player.tileY + 1][player.tileX] >= 12) {
										if (map[player.tileY + 1][player.tileX] == 2) {
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 1:
								if (player.tileY > 1 - canRetreat) {
									if (map[player.tileY - 1][player.tileX] == 1) {
										player.tileY--;
									} else if (map[player.tileY - 1][player.tileX] != 0
										&& map[player.tileY - 1][player.tileX] >= 12) {
										if (map[player.tileY - 1][player.tileX] == 2) {
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 2:
								if (player.tileX <= mapSize + mapOffset) {
									if (map[player.tileY][player.tileX + 1] == 1) {
										player.tileX++;
									} else if (map[player.tileY][player.tileX + 1] != 0
										&& map[player.tileY][player.tileX + 1] >= 12) {
										if (map[player.tileY][player.tileX + 1] == 2) {
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
							case 3:
								if (player.tileX > 0) {
									if (map[player.tileY][player.tileX - 1] == 1) {
										player.tileX--;
									} else if (map[player.tileY][player.tileX - 1] != 0
										&& map[player.tileY][player.tileX - 1] >= 12) {
										if (map[player.tileY][player.tileX - 1] == 2) {
											actionState = 0;
										}
									} else {
										actionState = 2;
									}
								}
								break;
						}
						actionState = 0;
						moveAnim = 0;
						turnAllowed = true;
					}
					break;
				// After three frames of waiting, a broken slide resumes in its facing.
				case 6:
					moveAnim = 0;
					player.waitTimer++;
					if (player.waitTimer >= 3) {
						actionState = 2;
						autoMove = true;
						player.waitTimer = 0;
						player.frame = 0;
					}
					break;
			}
		}

		// The item overlay runs six frames.
		if (showingEffect) {
			effectFrame++;
			if (effectFrame == 6) {
				effectFrame = 0;
				showingEffect = false;
			}
		}

		// Clear or box-in is checked after every movement frame.
		checkStageClear();
	}

	/**
	 * Checks for a monster in the player's way. Mode 0 (half step) tests one cell ahead and sets
	 * offsets for the hit spark; mode 1 (tile complete) tests the current cell and on a hit moves
	 * the player one tile back, turning a crossed cell under them back to 0. A hit stops the move,
	 * starts the hurt action, deducts calcDamage(1, 0, monster, player) from game.hp and returns
	 * true.
	 */
	public boolean checkCollision(int action, int direction, boolean autoMoving, int mode) {
		int px = 8 + 20 * player.tileX + 10;
		int py = 15 + (20 * player.tileY) + 27;
		int cx2 = 0;
		int cy2 = 0;
		int px2 = 0;
		int py2 = 0;

		if (mode == 0) {
			switch (direction) {
				case 0:
					py += 20;
					attackDir = dirToFrame(direction);
					cx2 = -22;
					cy2 = -30;
					px2 = -10;
					py2 = -45;
					break;
				case 1:
					py -= 20;
					attackDir = dirToFrame(direction);
					cx2 = -22;
					cy2 = -25;
					px2 = -10;
					py2 = -25;
					break;
				case 2:
					px += 20;
					attackDir = dirToFrame(direction);
					cx2 = -29;
					cy2 = -29;
					px2 = -30;
					py2 = -25;
					break;
				case 3:
					px -= 20;
					attackDir = dirToFrame(direction);
					cx2 = -15;
					cy2 = -22;
					px2 = 10;
					py2 = -25;
					break;
			}
		}

		for (int i = 0; i < monsterList.size(); i++) {
			tempSprite = (Sprite) monsterList.elementAt(i);
			int mx = -1 + 20 * tempSprite.tileX + 14;
			int my = 14 + (20 * tempSprite.tileY) + 20;

			// Player at (5, 5) moving down in mode 0 tests (118, 162); a monster at (5, 6) sits at
			// (113, 154), within 108..128 by 142..167, so it collides.
			if (mx >= px - 10
				&& mx <= px + 10
				&& my >= py - 10 - 10
				&& my <= py - 10 + 15) {

				renderer.playMusic("skill_3-1", false);

				moveOffset = 0;
				actionState = 5;
				player.frame = 0;
				System.out.println("\u51b2\u7a81~~~");
				targetIndex = -1;

				if (mode == 1) {
					if (map[player.tileY][player.tileX] == 2) {
						map[player.tileY][player.tileX] = 0;
					}

					switch (direction) {
						case 0:
							player.tileY--;
							break;
						case 1:
							player.tileY++;
							break;
						case 2:
							player.tileX--;
							break;
						case 3:
							player.tileX++;
							break;
					}
				}

				int damage = 0;
				damage = calcDamage(1, 0, tempSprite, player);

				effectList.addElement(new Sprite(0, px + cx2, py + cy2, 46, 41, 0, 2, 0));
				damageList.addElement(new Sprite(0, damage, px + px2, py + py2, 0, 3));

				game.hp -= damage;
				player.hp = game.hp;

				return true;
			}
		}
		return false;
	}

	/**
	 * This only acts during a slide. blockedDirs index 0 is up, 1 down, 2 left, 3 right, and 1 marks
	 * a side that can't be entered (walked 2 or block 12 or more). The side behind the player is
	 * marked without a check. All four marked means the player is boxed in: tutorial step 17 in
	 * the tutorial, otherwise state 2.
	 */
	public void updateMoveOptions(int direction) {
		// Flags and count are cleared on every call, so outside a slide every side reads open.
		blockedCount = 0;

		for (int i = 0; i < 4; i++) {
			blockedDirs[i] = 0;
			closedCounts[i] = 0;
		}

		if (actionState == 2) {
			switch (direction) {
				case 0:
					blockedDirs[0] = 1;

					if ((map[player.tileY + 1][player.tileX] == 2)
						|| (map[player.tileY + 1][player.tileX] >= 12)) {
						blockedDirs[1] = 1;
					}

					if ((map[player.tileY][player.tileX - 1] == 2)
						|| (map[player.tileY][player.tileX - 1] >= 12)) {
						blockedDirs[2] = 1;
					}

					if ((map[player.tileY][player.tileX + 1] == 2)
						|| (map[player.tileY][player.tileX + 1] >= 12)) {
						blockedDirs[3] = 1;
					}
					break;

				case 1:
					blockedDirs[1] = 1;

					if ((map[player.tileY - 1][player.tileX] == 2)
						|| (map[player.tileY - 1][player.tileX] >= 12)) {
						blockedDirs[0] = 1;
					}

					if ((map[player.tileY][player.tileX - 1] == 2)
						|| (map[player.tileY][player.tileX - 1] >= 12)) {
						blockedDirs[2] = 1;
					}

					if ((map[player.tileY][player.tileX + 1] == 2)
						|| (map[player.tileY][player.tileX + 1] >= 12)) {
						blockedDirs[3] = 1;
					}
					break;

				case 2:
					blockedDirs[2] = 1;

					if ((map[player.tileY][player.tileX + 1] == 2)
						|| (map[player.tileY][player.tileX + 1] >= 12)) {
						blockedDirs[3] = 1;
					}

					if ((map[player.tileY - 1][player.tileX] == 2)
						|| (map[player.tileY - 1][player.tileX] >= 12)) {
						blockedDirs[0] = 1;
					}

					if ((map[player.tileY + 1][player.tileX] == 2)
						|| (map[player.tileY + 1][player.tileX] >= 12)) {
						blockedDirs[1] = 1;
					}
					break;

				case 3:
					blockedDirs[3] = 1;

					if ((map[player.tileY][player.tileX - 1] == 2)
						|| (map[player.tileY][player.tileX - 1] >= 12)) {
						blockedDirs[2] = 1;
					}

					if ((map[player.tileY - 1][player.tileX] == 2)
						|| (map[player.tileY - 1][player.tileX] >= 12)) {
						blockedDirs[0] = 1;
					}

					if ((map[player.tileY + 1][player.tileX] == 2)
						|| (map[player.tileY + 1][player.tileX] >= 12)) {
						blockedDirs[1] = 1;
					}
					break;
			}

			for (int j = 0; j < 4; j++) {
				if (blockedDirs[j] == 1) {
					blockedCount++;
				}
			}

			// Before progress 10 a box-in hands over to tutorial step 17; later it ends the floor
			// through state 2 with stageDone set, so onActionKey accepts the leave key at once.
			if (blockedCount == 4) {
				if (game.progress < 10) {
					game.tutorialStep = 17;
				} else {
					setState(2);
					confirmStep = 0;
					autoMove = false;
					turnAllowed = false;
					stageDone = 1;
				}
			}
		}
	}

	/**
	 * Decides clear or defeat during play. It counts closed cells (2, or 12 and more) on the
	 * play-area edge; each side loop counts mapSize - 1 cells from a different corner, so every
	 * edge cell is counted once and a full edge is 4 * mapSize - 4 (16 on a 5x5 board). With the
	 * edge closed and the player on a 1 cell, any open or item cell (0 or 3..11) left means
	 * defeat; none means clear.
	 */
	public void checkStageClear() {
		int flags = 0;
		int j = 0;

		closedCounts[0] = 0;
		closedCounts[1] = 0;
		closedCounts[2] = 0;
		closedCounts[3] = 0;

		if (state != 1) {
			return;
		}

		for (int i = 0; i < mapSize - 1; i++) {

			if (map[i + (mapOffset)][mapOffset] == 2
				|| map[i + (mapOffset)][mapOffset] >= 12) {
				closedCounts[0]++;
			}

			if (map[i + (mapOffset + 1)][mapSize - 1 + (mapOffset)] == 2
				|| map[i + (mapOffset + 1)][mapSize - 1 + (mapOffset)] >= 12) {
				closedCounts[1]++;
			}

			if (map[mapSize - 1 + (mapOffset)][i + (mapOffset)] == 2
				|| map[mapSize - 1 + (mapOffset)][i + (mapOffset)] >= 12) {
				closedCounts[2]++;
			}

			if (map[mapOffset][i + (mapOffset + 1)] == 2
				|| map[mapOffset][i + (mapOffset + 1)] >= 12) {
				closedCounts[3]++;
			}
		}

		closedCount = closedCounts[0] + closedCounts[1] + closedCounts[2] + closedCounts[3];
		if (closedCount == mapSize * 4 - 4) {
			if (map[player.tileY][player.tileX] == 1) {

				for (int k = 0; k < mapSize; k++) {
					for (j = 0; j < mapSize; j++) {
						if (map[j + (mapOffset)][k + (mapOffset)] != 0
							&& (map[j + (mapOffset)][k + (mapOffset)] < 3
							|| map[j + (mapOffset)][k + (mapOffset)] > 11)) {
							continue;
						}
						// Before progress 10 this only moves the tutorial to step 17; flags stays
						// 0 then, so stageCleared is set below as well.
						if (game.progress < 10) {
							game.tutorialStep = 17;
						} else {
							System.out.println("\u6b7b\u4e86");
							autoMove = false;
							turnAllowed = false;
							confirmStep = 0;
							setState(2);
							flags = 1;
							stageDone = 1;
						}
					}
				}

				// Clearing: state 3 with canRetreat 1 opens the way to the exit row, story text
				// plays on floors 10 and 14 and a random line otherwise, and every entity list is
				// emptied.
				if (flags == 0) {
					game.stageCleared = true;
					if (state == 1
						&& game.progress >= 10) {
						attackPhase = 0;
						setState(3);
						animating = false;
						renderer.playMusic("block_delete", false);

						canRetreat = 1;
						actionState = 0;
						moveAnim = 0;

						if (stageNo == 10) {
							game.showText(23, 24);
							renderer.loadDialog("tower", 1);
						} else if (stageNo == 14) {
							game.showText(25, 34);
							renderer.loadDialog("tower", 1);
						} else if (stageNo < 100) {
							int scriptId = renderer.randomInt(4, 8);
							game.showText(scriptId, scriptId);
							renderer.loadDialog("game", 0);
						}
						System.out.println("\u6210\u529f\u4e86");
						monsterList.removeAllElements();
						effectList.removeAllElements();
						damageList.removeAllElements();
						targetList.removeAllElements();
						projectileList.removeAllElements();
						waveList.removeAllElements();
					}
				}
			}
		}
	}

	/**
	 * Facing values are 0 down, 1 up, 2 right, 3 left. Each move key pairs a negative code with a
	 * keypad digit code (8 down, 2 up, 4 left, 6 right). A step only starts if blockedDirs does not
	 * mark that side.
	 */
	public void onMoveKey(int key) {
		// Early tutorial steps ignore movement keys because runStoryEvent drives the player.
		if (game.progress == 3 && game.tutorialStep < 15) {
			return;
		}

		switch (actionState) {
			case 0:
				switch (key) {
					case KEY_DOWN:
					case KEY_8:
						if (blockedDirs[1] == 0) {
							facing = 0;
							actionState = 1;
							moveAnim = 1;
							animFrame = 0;
							autoMove = true;
						}
						break;

					case KEY_UP:
					case KEY_2:
						if (blockedDirs[0] == 0) {
							facing = 1;
							actionState = 1;
							moveAnim = 1;
							animFrame = 0;
							autoMove = true;
						}
						break;

					case KEY_LEFT:
					case KEY_4:
						if (blockedDirs[2] == 0) {
							facing = 3;
							actionState = 1;
							moveAnim = 1;
							animFrame = 0;
							autoMove = true;
						}
						break;

					case KEY_RIGHT:
					case KEY_6:
						if (blockedDirs[3] == 0) {
							facing = 2;
							actionState = 1;
							moveAnim = 1;
							animFrame = 0;
							autoMove = true;
						}
						break;

					// The left soft key opens the menu and stops the music.
					case KEY_SOFT_LEFT:
						game.menuOpen = true;
						game.hudVisible = false;
						game.textPanel.clearImages();
						game.textPanel.markDirty();
						renderer.stopMusic();
						break;
				}
				break;

			case 1:
			case 2:
				// turnAllowed lets one turn per tile through. While sliding (moving), the key is
				// consumed but the facing stays.
				if (turnAllowed) {
					turnAllowed = false;

					if (!moving) {
						switch (key) {
							case KEY_DOWN:
							case KEY_8:
								facing = 0;
								break;

							case KEY_UP:
							case KEY_2:
								facing = 1;
								break;

							case KEY_LEFT:
							case KEY_4:
								facing = 3;
								break;

							case KEY_RIGHT:
							case KEY_6:
								facing = 2;
								break;
						}
					}

					moveAnim = 1;
					animFrame = 0;
					autoMove = true;
				}
				break;
		}

		// Action keys work while no skill runs and the player is not hurt; each saves the current
		// action, unless it was the hurt action, so drawSkill can resume it.
		if (!skillBusy && actionState != 5) {
			switch (key) {
				case KEY_SOFT_LEFT:
				case KEY_FIRE:
				case KEY_5:
					if (player.lastAction != 5) {
						player.lastAction = actionState;
					}

					actionState = 4;
					skillBusy = true;
					player.skill = 0;
					break;

				case KEY_POUND:

					if (!game.tutorialMode && game.quickItemCount > 0) {
						// # steps the quick item slot round modulo the slot count.
						game.quickIndex = ++game.quickIndex % game.quickItemCount;
					}
					break;
				case KEY_0:
					// 0 uses the quick item if any are left, then shows its overlay and copies hp
					// back.
					if (game.itemCounts[game.quickItems[game.quickIndex]] > 0) {
						game.useItem(game.quickItems[game.quickIndex]);
						game.itemCounts[game.quickItems[game.quickIndex]]--;
						renderer.playMusic("item_use", false);
						showingEffect = true;
						player.hp = game.hp;
					}

					break;

				case KEY_1:

					// Keys 1, 3 and 7 start skills 1, 3 and 2 when their skill level is above 2
					// and mp covers 30, 40 or 50.
					if (game.skillLevels[0] > 2
						&& player.mp >= 30) {
						if (player.lastAction != 5) {
							player.lastAction = actionState;
						}

						actionState = 4;
						skillBusy = true;
						player.skill = 1;
						player.mp -= 30;
						game.mp = player.mp;
					}
					break;

				case KEY_3:

					if (game.skillLevels[1] > 2
						&& player.mp >= 40) {
						if (player.lastAction != 5) {
							player.lastAction = actionState;
						}

						actionState = 4;
						skillBusy = true;
						player.skill = 3;
						player.mp -= 40;
						game.mp = player.mp;
					}
					break;

				case KEY_7:

					if (game.skillLevels[2] > 2
						&& player.mp >= 50) {
						if (player.lastAction != 5) {
							player.lastAction = actionState;
						}

						actionState = 4;
						skillBusy = true;
						player.skill = 2;
						player.mp -= 50;
						game.mp = player.mp;
					}
					break;

			}
		}
	}

	/**
	 * Releasing a key during a step switches auto movement off and refreshes the side flags; at
	 * offset 0 the player is idle at once, otherwise drawPlayer finishes the step.
	 */
	public void onMoveKeyRelease(int key) {
		switch (actionState) {
			case 1:
				autoMove = false;
				updateMoveOptions(facing);

				if (moveOffset == 0) {
					actionState = 0;
					moveAnim = 0;
				}

				break;
		}
	}

	/**
	 * Keys in state 2, acted on only once stageDone is set. Dead without item 31: paint has
	 * normally already set confirmStep to 1, so a confirm key ends the run on screen 10 with hp 1.
	 * Alive (boxed in): confirm leaves for town with the time cost. Dead with item 31: choice 0
	 * revives, choice 1 needs a second confirm.
	 */
	public void onActionKey(int key) {
		if (!foundItem && player.hp <= 0 && stageDone == 1) {
			if (key == KEY_FIRE || key == KEY_5 || key == KEY_SOFT_LEFT) {
				if (confirmStep == 0) {
					confirmStep = 1;
				} else {
					renderer.loadHelpText("tip");
					tipId = renderer.randomInt(0, 29);
					game.hp = 1;
					game.saveRecord(1);
					game.changeScreen(10);
				}
			}
			return;
		}

		if (stageDone == 0) {
			return;
		}
		if (player.hp > 0) {
			if (key == KEY_FIRE || key == KEY_5 || key == KEY_SOFT_LEFT) {
				// Same time cost as leaving from the popup: 30 units, or 2 if that would go
				// negative.
				int hp = game.timeLeft - 30;
				if (hp < 0) {
					hp = 2;
				}
				game.popupOpen = false;
				game.leaveDungeon(1);
				game.timeLeft = hp;
				game.saveRecord(2);
				game.hudVisible = true;
				game.popupOpen = false;
				game.location = 0;
				game.changeScreen(5);
			}
		} else {

			switch (key) {
				case KEY_SOFT_RIGHT:
					if (confirmStep == 0) {
						confirmStep = 1;
					} else {
						renderer.loadHelpText("tip");
						tipId = renderer.randomInt(0, 29);
						game.changeScreen(10);
						game.hp = 1;
						game.saveRecord(1);
						game.hudVisible = true;
						game.popupOpen = false;
						choice = 0;
						foundItem = false;
					}
					break;

				case KEY_RIGHT:
				case KEY_LEFT:
				case KEY_DOWN:
				case KEY_UP:
				case KEY_2:
				case KEY_4:
				case KEY_6:
				case KEY_8:
					choice = ++choice % 2;
					break;

				case KEY_SOFT_LEFT:
				case KEY_FIRE:
				case KEY_5:
					if (choice == 0) {
						// Revive: full hp, back to play, one item 31 used and its slot emptied
						// when none remain, then saved.
						game.hp = player.hp = game.maxHp;
						actionState = 0;
						stageDone = 0;
						animFrame = 0;
						setState(1);
						game.hudVisible = true;
						game.popupOpen = false;
						choice = 0;
						effectList.removeAllElements();
						game.itemCounts[31]--;
						if (game.itemCounts[31] <= 0) {
							for (int i = 0; i < 3; i++) {
								for (int j = 0; j < 7; j++) {
									if (game.inventory[i][j] == 31) {
										game.inventory[i][j] = 99;
										break;
									}
								}
							}
						}
						game.saveRecord(1);
					} else if (confirmStep == 0) {
						confirmStep = 1;
					} else {
						renderer.loadHelpText("tip");
						tipId = renderer.randomInt(0, 29);
						game.changeScreen(10);
						game.hp = 1;
						game.saveRecord(1);
						game.hudVisible = true;
						game.popupOpen = false;
						choice = 0;
					}

					foundItem = false;
					break;

			}
		}
	}

	/**
	 * Tutorial script for progress 3, one call per frame: steps 0..8 walk the player along a fixed
	 * route by setting the same fields as move keys and advance when the target row or column is
	 * reached; later steps wait for the clearing, the exit, texts and the replay question, and
	 * switch between the two tutorial maps.
	 */
	public void runStoryEvent(Graphics graphics) {
		switch (game.tutorialStep) {

			case 0:
				game.stageCleared = false;
				facing = 0;
				actionState = 1;
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;

				if (player.tileY == 5) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 1:
				facing = 2;
				// Keeping action 2 lets a slide in progress continue instead of restarting as a
				// step.
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileX == 7) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 2:
				facing = 1;
				actionState = 1;
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileY == 4) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 3:
				facing = 3;
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileX == 5) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 4:
				facing = 1;
				actionState = 1;
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileY == 3) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 5:
				facing = 3;
				actionState = 1;
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileX == 3) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 6:
				facing = 0;
				actionState = 1;
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileY == 6) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 7:
				facing = 2;
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileX == 5) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 8:
				facing = 0;
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileY == 7) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				break;
			case 9:
				// Step 9 waits for drawBoard's clearing animation to finish (fireStep 8).
				if (fireStep >= 8) {
					game.tutorialStep++;
				}
				break;
			case 10:
				facing = 2;
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if (player.tileX == 7) {
					game.tutorialStep++;
					autoMove = false;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				renderer.drawImageClipped(graphics, 254 + stageNo % 4, 135, 0, tick % 4 * 54, 0, 54, 34, 3);
				renderer.drawImageClipped(graphics, 267 + stageNo % 4, 155, 35, 14 + tick % 2 * 14, 0, 14, 15, 3);
				break;
			case 11:
				facing = 1;
				if (actionState != 2) {
					actionState = 1;
				}
				moveAnim = 1;
				animFrame = 0;
				autoMove = true;
				if ((player.tileX == 7 || player.tileX == 8) && player.tileY == 1) {
					game.tutorialStep++;
					autoMove = false;
					game.showText(15, 15);
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
					}
				}
				renderer.drawImageClipped(graphics, 254 + stageNo % 4, 135, 0, tick % 4 * 54, 0, 54, 34, 3);
				renderer.drawImageClipped(graphics, 267 + stageNo % 4, 155, 35, 14 + tick % 2 * 14, 0, 14, 15, 3);
				break;
			// Once the exit text ends, the replay question opens through paused.
			case 12:
				if (!game.inScript) {
					game.tutorialStep++;
					paused = true;
				}
				break;
			case 13:
				game.drawPopupFrame(graphics, 0, 0, 0);
				game.textPanel.drawTextCentered(graphics, "\u518d\u770b\u4e00\u6b21\u5417\uff1f", game.centerX - (BitmapFont.getInstance().stringWidth("\u518d\u770b\u4e00\u6b21\u5417\uff1f") / 2), game.centerY - 20, 100, 0);
				for (int i = 0; i < 2; i++) {
					renderer.drawImageClipped(graphics, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
				}
				renderer.drawImageClipped(graphics, 24, 72 + choice * 60, 170, 38, 0, 38, 17, 1);
				renderer.drawImage(graphics, 25, 100 + 60 * choice, 162, 1);
				for (int i = 0; i < 2; i++) {
					renderer.drawImageClipped(graphics, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
				}
				break;
			// Step 14 restarts the first tutorial map after its script and moves to step 15.
			case 14:
				if (!game.inScript) {
					game.tutorialMap = 0;
					setState(0);
					game.stageCleared = false;
					game.tutorialStep = 15;
				}
				break;
			// Step 15 waits for the player on row 1 of the cleared board.
			case 15:
				if (player.tileY == 1
					&& game.stageCleared
					&& moveOffset == 0) {
					actionState = 0;
					moveAnim = 0;
					game.tutorialStep = 16;
					game.showText(19, 20);
					game.textPanel.clearDirty();
				}
				break;
			// Step 16 moves to the next tutorial map through the tip screen.
			case 16:
				if (!game.inScript) {
					game.tutorialStep = 20;
					game.tutorialMap++;
					setState(4);
					game.stageCleared = false;
				}
				break;
			// Step 17 (box-in) shows the retry text for the current map; step 18 restarts that map
			// once the text ends.
			case 17:
				if (game.tutorialMap == 0) {
					game.showText(21, 21);
					game.tutorialStep++;
				} else if (game.tutorialMap == 1) {
					game.showText(25, 26);
					game.tutorialStep = 18;
				}
				break;
			case 18:
				if (!game.inScript) {
					if (game.tutorialMap == 0) {
						game.tutorialStep = 0;
					} else {
						game.tutorialStep = 20;
					}
					game.progress = 3;
					setState(0);
				}
				break;
			case 20:
				if (player.tileY == 1
					&& game.stageCleared) {
					game.tutorialStep++;
					if (moveOffset == 0) {
						actionState = 0;
						moveAnim = 0;
						game.showText(23, 24);
						game.fadeTimer = 0;
					}
				}
				break;
			// Step 21 shows a tip that ends after 11 frames (fadeTimer rises 6 per frame to 66)
			// and finishes the tutorial with progress 4.
			case 21:
				if (!game.inScript) {
					if (game.fadeTimer == 0) {
						game.textPanel.clearImages();
						game.textPanel.markDirty();
						renderer.loadHelpText("tip");
						tipId = renderer.randomInt(0, 29);
					}
					game.drawTip(graphics, tipId);
					game.fadeTimer += 6;
					if (game.fadeTimer > 60) {
						game.tutorialStep = 0;
						game.fadeTimer = 0;
						game.progress = 4;
						game.changeScreen(5);
					}
				}
				break;
		}
	}

	/**
	 * Replay question: the right soft key or choosing no goes to step 14, arrows toggle the
	 * choice, and yes replays from step 0 through state 0.
	 */
	public void onTutorialKey(int key) {
		switch (key) {
			case KEY_SOFT_RIGHT:
				game.tutorialStep = 14;
				game.showText(16, 18);
				renderer.loadDialog("tuto", 0);
				paused = false;
				break;
			case KEY_DOWN:
			case KEY_8:
			case KEY_UP:
			case KEY_2:
			case KEY_LEFT:
			case KEY_4:
			case KEY_RIGHT:
			case KEY_6:

				choice = ++choice % 2;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_5:
				if (choice == 0) {
					game.tutorialStep = 0;
					game.progress = 3;
					setState(0);
					paused = false;
				} else {
					game.tutorialStep = 14;
					game.showText(16, 18);
					renderer.loadDialog("tuto", 0);
					paused = false;
				}
				choice = 0;
				break;
		}
	}

}
