/*
 * Plays tower floors and training rounds end to end in the emulator, sharing one static GameCore
 * that each test sets first. Floor tests move with go, which waits after each key until the player
 * stands still, so no key lands in the middle of a move. Round tests seed fields on the event
 * thread and call playRound, which waits for the countdown, forces the end, waits for the finish
 * and asserts a win.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TowerTest {
	/**
	 * Static so the anonymous Condition and Runnable classes can read it; Emulator.start returns
	 * the same instance for the whole JVM.
	 */
	static GameCore game;

	static void startFloor(int floor, Runnable setup) throws Exception {
		game = Emulator.start();
		Emulator.startFloor(floor, setup);
	}

	/** Waits for the round's countdown, lets the action end it, and waits for the result. */
	static void playRound(Runnable end) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.mini.started;
			}
		}, "the round's countdown");
		Emulator.run(end);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.mini.finished;
			}
		}, "the round's end");
		assertTrue(game.mini.won);
	}

	/** Presses each key and waits until the player stands still again. */
	static void go(int... keys) throws Exception {
		for (int key : keys) {
			Emulator.press(key);
			Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					// The wait also ends once the tower is in neither state 1 nor 3, so a key that
					// ends the floor or raises a prompt does not run into Emulator.poll's 20
					// second limit.
					return game.tower.actionState == 0 && game.tower.moveOffset == 0 || game.tower.state != 1 && game.tower.state != 3;
				}
			}, "the player to stop");
		}
	}

	@Test
	public void floorTenIsClearedRowByRowGivesItsItemsAndTheFirstTitle() throws Exception {
		startFloor(10, null);
		// along the walkway to the right, slide left on the board's top row up to its corner block
		go(-4, -4, -4, -4, -4, -4, -2, -2, -3);
		assertEquals(4, game.tower.player.tileX);
		go(-1, -3, -3, -2, -2, -4);
		// the chest on that row, then the potion on the next one
		assertTrue(game.tower.message.startsWith("获得"));
		int potions = game.itemCounts[25];
		go(-2, -3);
		assertEquals(potions + 1, game.itemCounts[25]);
		go(-2, -4, -2, -3);
		// The last pickup puts the tower in state 3, whose talk must be confirmed before walking
		// on.
		assertEquals(3, game.tower.state);
		Emulator.finishTalk();
		go(-4, -4, -4, -4, -4, -4, -1, -1, -1, -1, -1, -1, -1);
		assertEquals(0, game.tower.player.tileY);
		Emulator.frames(10);
		Emulator.press(-5);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.tower.attackPhase == 3;
			}
		}, "the new title");
		assertEquals(1, game.level);
		assertEquals(11, game.maxFloor);
		assertEquals(11, game.towerFloor);
		// Clearing floor 10 raises both floor counters to 11, leaves 300 for the guild to pay and
		// counts one floor cleared.
		assertEquals(300, game.pendingReward);
		assertEquals(1, game.floorsCleared);
		Emulator.press(-5);
		assertEquals(0, game.tower.state);
		assertEquals(11, game.tower.stageNo);
	}

	@Test
	public void aMonsterIsFoughtWithTheSwordAndASkillAndAQuickPotionHeals() throws Exception {
		startFloor(5, new Runnable() {
			public void run() {
				game.inventory[0][0] = 23;
				game.itemCounts[23] = 2;
				game.skillLevels[0] = 3;
			}
		});
		assertEquals(1, game.quickItemCount);
		final Sprite monster = (Sprite) game.tower.monsterList.elementAt(0);
		Emulator.run(new Runnable() {
			public void run() {
				monster.tileX = game.tower.player.tileX;
				// The monster is put one row below the player, so -5 reaches it without walking.
				monster.tileY = game.tower.player.tileY + 1;
			}
		});
		int hp = monster.hp;
		go(-5);
		assertTrue(monster.hp < hp);
		int mp = game.mp;
		go(49);
		// Key 49 uses the skill seeded at level 3, which costs 30 MP.
		assertEquals(mp - 30, game.mp);
		Emulator.run(new Runnable() {
			public void run() {
				game.hp = game.tower.player.hp = 30;
			}
		});
		Emulator.press(48);
		// Key 48 drinks a quick potion: 30 plus 20 gives 50, and one of the two potions is left.
		assertEquals(50, game.hp);
		assertEquals(1, game.itemCounts[23]);
	}

	@Test
	public void theCrossRevivesAFallenPlayer() throws Exception {
		startFloor(1, new Runnable() {
			public void run() {
				game.inventory[0][0] = 31;
				game.itemCounts[31] = 1;
			}
		});
		Emulator.run(new Runnable() {
			public void run() {
				game.tower.player.hp = 0;
			}
		});
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.popupOpen;
			}
		}, "the revive question");
		Emulator.press(-5);
		assertEquals(1, game.tower.state);
		assertEquals(game.maxHp, game.hp);
		assertEquals(0, game.itemCounts[31]);
		// The cross is used up, and slot 0 reads 99, the value these tests read for an empty slot.
		assertEquals(99, game.inventory[0][0]);
	}

	@Test
	public void theTurretsArrowsLeaveOnceTheyMiss() throws Exception {
		startFloor(11, null);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !game.tower.projectileList.isEmpty();
			}
		}, "a volley");
		// A copy is taken because the event thread keeps changing the live list; the wait then
		// passes only when none of those arrows is left in it.
		final Vector volley = (Vector) game.tower.projectileList.clone();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				for (int i = 0; i < volley.size(); i++) {
					if (game.tower.projectileList.contains(volley.elementAt(i))) {
						return false;
					}
				}
				return true;
			}
		}, "the volley to leave");
	}

	@Test
	public void theLoadingTipsWrapInsideTheirWidth() throws Exception {
		game = Emulator.start();
		// Leftmost and rightmost inked columns, starting past both ends so the first inked pixel
		// sets them; with no ink the first assertion fails.
		final int[] inked = {game.screenWidth, -1};
		Emulator.run(new Runnable() {
			public void run() {
				game.imagePainter.loadHelpText("tip");
				Image screen = Image.createImage(game.screenWidth, game.screenHeight);
				int[] row = new int[game.screenWidth];
				for (int tip = 0; tip < game.imagePainter.helpTexts.length; tip++) {
					game.drawTip(screen.getGraphics(), tip);
					for (int y = game.centerY - 20; y < game.screenHeight; y++) {
						// Reads one row at a time from 20 px above centre down; a pixel counts as
						// ink when its RGB, alpha masked off, is not zero.
						screen.getRGB(row, 0, game.screenWidth, 0, y, game.screenWidth, 1);
						for (int x = 0; x < game.screenWidth; x++) {
							if ((row[x] & 0xffffff) != 0) {
								inked[0] = Math.min(inked[0], x);
								inked[1] = Math.max(inked[1], x);
							}
						}
					}
				}
			}
		});
		// drawTip wraps at 180, centred
		assertTrue(inked[1] > game.centerX);
		assertTrue(inked[0] >= game.centerX - 90);
		assertTrue(inked[1] < game.centerX + 92);
	}

	@Test
	public void eachTrainingRoundStartsEndsAndAWinRaisesItsStat() throws Exception {
		game = Emulator.newGame();
		for (int course = 0; course < 3; course++) {
			// Courses 0 to 2 are rounds 1 to 3, picked by pressing -2 that many times.
			final int round = course + 1;
			Emulator.run(new Runnable() {
				public void run() {
					game.stage = 100;
					game.money = 1000;
					game.timeLeft = 300;
					game.location = 3;
					game.changeScreen(5);
				}
			});
			for (int i = 0; i < course; i++) {
				Emulator.press(-2);
			}
			Emulator.press(-5, -5);
			assertEquals(6, game.scene);
			assertEquals(round, game.sceneId);
			assertEquals(500, game.money);
			// Round 1 trains strength, round 2 agility and round 3 dexterity.
			int before = round == 1 ? game.strength : round == 2 ? game.agility : game.dexterity;
			playRound(new Runnable() {
				public void run() {
					game.mini.scareCount = game.mini.targetScore;
					game.mini.score = game.mini.targetScore;
					// Meeting the target and running the clock down to 0 makes the round end as a
					// win.
					game.mini.timeLeft = 0;
				}
			});
			Emulator.press(-5);
			int after = round == 1 ? game.strength : round == 2 ? game.agility : game.dexterity;
			assertEquals(before + 1, after);
			Emulator.press(-5);
			assertEquals(5, game.scene);
			assertEquals(3, game.location);
		}
		assertEquals(11, game.scarecrowBonus);
		assertEquals(11, game.appleBonus);
		assertEquals(11, game.targetBonus);
	}

	@Test
	public void theBlacksmithsRoundEndsAsAWinAndPays() throws Exception {
		game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.storeState = 101;
				game.money = 0;
				game.location = 1;
				game.changeScreen(5);
			}
		});
		Emulator.press(-2, -2, -5, -5);
		assertEquals(6, game.scene);
		assertEquals(4, game.sceneId);
		// after a long streak the sheep steps 8 px, and each mark it passes unpressed is a miss
		Emulator.run(new Runnable() {
			public void run() {
				game.mini.streak = 11;
				// Run on the event thread, so the round is rebuilt with the new streak between two
				// frames.
				game.mini.setupHammerRound();
			}
		});
		final int last = game.mini.trackLayouts[game.mini.trackIndex].length - 1;
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Passing x 200 also ends the wait, so a sheep that never lands on the last mark
				// cannot hang the test.
				return game.mini.stepIndex == last || game.mini.sheepX > 200;
			}
		}, "the sheep to reach the last mark");
		// No key was pressed, so each mark before the last counts one miss.
		assertEquals(last, game.mini.missHits);
		playRound(new Runnable() {
			public void run() {
				game.mini.score = 420;
				// These two values end the round as a win, and the 420 score is what it pays:
				// money goes from 0 to 420.
				game.mini.progress = 201;
			}
		});
		Emulator.press(-5);
		assertEquals(420, game.money);
		Emulator.press(-5);
		assertEquals(1, game.location);
	}
}
