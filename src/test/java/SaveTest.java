/*
 * Checks what the save record keeps. A state written with saveRecord comes back through the
 * title's continue entry, the title loses that entry once the record is deleted, and leaving a
 * floor part-way restores the bag from the record saved at its start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
	@Test
	public void continueOnTheTitleBringsTheSavedStateBack() throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.money = 12345;
				game.storeState = 100;
				game.progress = 11;
				game.maxFloor = 17;
				game.pendingReward = 900;
				game.day = 3;
				game.timeLeft = 200;
				game.scarecrowBonus = 14;
				game.inventory[0][0] = 23;
				game.itemCounts[23] = 150;
				game.inventory[0][1] = 2;
				game.itemCounts[2] = 1;
				game.familiarIds[0] = 2;
				game.skillLevels[1] = 4;
				game.stageExp[5] = 0;
				// Stats are recomputed with familiar id 2 before saving, so the strength read
				// afterwards is the figure the load must reproduce.
				game.updateStats();
				game.saveRecord(1);
			}
		});
		int strength = game.strength;
		// A second new game resets money to 1000, so every later match must come from the record.
		Emulator.newGame();
		assertEquals(1000, game.money);
		Emulator.run(new Runnable() {
			public void run() {
				game.changeScreen(1);
			}
		});
		assertEquals(3, game.titleEntries().length);
		// With a record the title has three entries; down then confirm picks the second, which
		// loads into the town.
		Emulator.press(-2, -5);
		assertEquals(5, game.scene);
		assertEquals(0, game.location);
		assertEquals(12345, game.money);
		assertEquals(100, game.storeState);
		assertEquals(11, game.progress);
		assertEquals(17, game.maxFloor);
		assertEquals(900, game.pendingReward);
		assertEquals(3, game.day);
		// Frames keep running after the load, so the 200 set before saving may have dropped by a
		// few.
		assertTrue(game.timeLeft <= 200 && game.timeLeft > 190);
		assertEquals(14, game.scarecrowBonus);
		assertEquals(23, game.inventory[0][0]);
		assertEquals(150, game.itemCounts[23]);
		assertEquals(2, game.familiarIds[0]);
		assertEquals(strength, game.strength);
		assertEquals(4, game.skillLevels[1]);
		assertEquals(0, game.stageExp[5]);
		assertEquals(180, game.stageExp[4]);
	}

	@Test
	public void withoutARecordTheTitleOffersNoContinue() throws Exception {
		final GameCore game = Emulator.start();
		Emulator.run(new Runnable() {
			public void run() {
				game.imagePainter.deleteRecord(GameCore.RECORD);
				game.changeScreen(1);
			}
		});
		assertEquals(2, game.titleEntries().length);
		// Without a record the second entry is this fixed label, with no continue before it.
		assertEquals("退出", game.titleEntries()[1]);
	}

	@Test
	public void goingBackToTownMidFloorLosesWhatTheFloorGave() throws Exception {
		final GameCore game = Emulator.startFloor(1, null);
		Emulator.run(new Runnable() {
			public void run() {
				// Saved at the floor's start, before the potions are added, so the record does not
				// hold them.
				game.saveRecord(1);
			}
		});
		Emulator.run(new Runnable() {
			public void run() {
				game.inventory[0][0] = 25;
				game.itemCounts[25] = 2;
			}
		});
		int time = game.timeLeft;
		Emulator.press(57);
		assertTrue(game.popupOpen);
		Emulator.press(-5);
		assertEquals(99, game.inventory[0][0]);
		assertEquals(0, game.itemCounts[25]);
		// Leaving takes 30 off timeLeft, and up to 2 more pass while the keys are handled.
		assertTrue(game.timeLeft <= time - 30 && game.timeLeft >= time - 32);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return game.scene == 5;
			}
		}, "the town");
		assertEquals(0, game.location);
	}
}
