/*
 * Tests that drive GameCore through the Emulator helper: the day running out on the map, the
 * hourglass slowing the clock, and a tower run ending by death or at floor 100. Each test sets
 * fields inside Emulator.run, then waits for a screen id or finishes a talk and checks the state
 * left behind.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DayTest {
	static void waitForScene(final GameCore game, final int scene) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.scene == scene;
			}
		}, "screen " + scene);
	}

	@Test
	public void whenTheClockRunsOutOnTheMapANewDayStartsInTown() throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.progress = 10;
				game.hp = 7;
				// Two units left, so the map clock runs out within a few seconds.
				game.timeLeft = 2;
			}
		});
		waitForScene(game, 9);
		// changeScreen(9) clears the flag that the empty clock raised.
		assertFalse(game.suspendRequested);
		assertTrue(game.inScript);
		Emulator.finishTalk();
		waitForScene(game, 5);
		assertEquals(0, game.location);
		assertEquals(2, game.day);
		// The new day's clock may already have ticked once on the map.
		assertTrue(game.timeLeft >= GameCore.DAY_TIME - 1);
		assertEquals(11, game.progress);
		assertEquals(game.maxHp, game.hp);
		Emulator.run(new Runnable() {
			public void run() {
				game.day = 5;
				// nextDay saved with day 2, so loading overwrites the 5.
				game.loadRecord();
			}
		});
		assertEquals(2, game.day);
	}

	@Test
	public void theHourglassHalvesThePaceOfTheClockForOneDay() throws Exception {
		final GameCore game = Emulator.start();
		final int[] left = new int[2];
		Emulator.run(new Runnable() {
			public void run() {
				game.timeLeft = 100;
				game.useItem(32);
				// 1500 ms is under the hourglass's 2000 ms step, so no unit passes; once nextDay
				// clears slowDay the 1000 ms step takes 100 to 99.
				game.clockMillis = System.currentTimeMillis() - 1500;
				game.runClock();
				left[0] = game.timeLeft;
				game.nextDay();
				game.timeLeft = 100;
				game.clockMillis = System.currentTimeMillis() - 1500;
				game.runClock();
				left[1] = game.timeLeft;
			}
		});
		assertEquals(100, left[0]);
		assertEquals(99, left[1]);
	}

	@Test
	public void deathOnAFloorEndsTheRunInTownAndTheTopFloorEndsTheGame() throws Exception {
		final GameCore game = Emulator.startFloor(1, null);
		Emulator.run(new Runnable() {
			public void run() {
				game.tower.player.hp = 0;
			}
		});
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.tower.state == 2 && game.tower.confirmStep == 1;
			}
		}, "the failure banner");
		Emulator.press(-5);
		assertEquals(10, game.scene);
		Emulator.finishTalk();
		waitForScene(game, 5);
		assertEquals(0, game.location);
		assertEquals(1, game.hp);

		Emulator.run(new Runnable() {
			public void run() {
				// Floor 100 or above makes screen 10 play the ending talk, which leads to the
				// title instead of town.
				game.towerFloor = 100;
				game.changeScreen(10);
			}
		});
		assertTrue(game.inScript);
		assertEquals("ending", game.imagePainter.music.currentName);
		Emulator.finishTalk();
		waitForScene(game, 1);
	}
}
