import static org.junit.Assert.*;

import org.junit.Test;

public class StoreTest {
	static GameCore enter(final int location, final int money) throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.storeState = 100;
				game.stage = 100;
				game.guildState = 100;
				game.money = money;
				game.location = location;
				game.itemSelecting = game.optionOpen = game.confirmShown = game.resultShown = false;
				game.changeScreen(5);
			}
		});
		return game;
	}

	@Test
	public void buyingInQuantityAndTheRefusals() throws Exception {
		GameCore game = enter(1, 1000);
		// the buy list, on to the potions tab, three of the first potion
		Emulator.press(-5, -5, 51, -5, 51, -5);
		assertEquals(2, game.shopTab);
		Emulator.press(-5, -5);
		assertTrue(game.confirmShown);
		Emulator.press(-1, -1);
		assertEquals(3, game.quantity);
		Emulator.press(-5, -5);
		assertEquals(700, game.money);
		assertEquals(23, game.inventory[0][0]);
		assertEquals(3, game.itemCounts[23]);

		// a short sword, then the same again: refused without a charge
		Emulator.press(51, -5, -5, -5, -5, -5);
		assertEquals(200, game.money);
		assertEquals(0, game.inventory[0][1]);
		Emulator.press(-5, -5, -5, -5);
		assertEquals(200, game.money);
		assertEquals(1, game.itemCounts[0]);

		// an iron sword costs more than is left
		Emulator.press(-4, -5, -5, -5, -5);
		assertEquals(200, game.money);
		assertEquals(0, game.itemCounts[1]);
		assertEquals(99, game.inventory[0][2]);
	}

	@Test
	public void sellingPaysHalfAndRefusesWhatIsWornOrSpecial() throws Exception {
		final GameCore game = enter(1, 0);
		Emulator.run(new Runnable() {
			public void run() {
				game.inventory[0][0] = 31;
				game.itemCounts[31] = 1;
				game.inventory[0][1] = 2;
				game.itemCounts[2] = 1;
				game.inventory[0][2] = 6;
				game.itemCounts[6] = 1;
				game.familiarIds[1] = 6;
			}
		});
		Emulator.press(-2, -5, -5);
		assertTrue(game.itemSelecting);
		// the cross cannot be sold: the notice closes on confirm
		Emulator.press(-5, -5);
		assertTrue(game.confirmShown);
		Emulator.press(-5);
		assertFalse(game.confirmShown);
		assertEquals(0, game.money);
		// the armour being worn is refused
		Emulator.press(-4, -4, -5, -5);
		assertFalse(game.confirmShown);
		assertEquals(1, game.itemCounts[6]);
		// the long sword sells for half its price
		Emulator.press(-7, -3, -5, -5, -5, -5);
		assertEquals(2000 / 2, game.money);
		assertEquals(0, game.itemCounts[2]);
		assertEquals(6, game.inventory[0][1]);
	}

	@Test
	public void theSellQuantityOpensOnOne() throws Exception {
		final GameCore game = enter(1, 0);
		Emulator.run(new Runnable() {
			public void run() {
				game.inventory[0][0] = 23;
				game.itemCounts[23] = 3;
			}
		});
		// two of three potions, then the box for the last one opens on 01
		Emulator.press(-2, -5, -5, -5, -5, -1, -5, -5);
		assertEquals(1, game.itemCounts[23]);
		Emulator.press(-5, -5, -5);
		assertEquals(0, game.itemCounts[23]);
		assertEquals(3 * 50 * game.itemPrices[23], game.money);
	}

	@Test
	public void aSkillBoughtAtTheAcademyIsLearned() throws Exception {
		GameCore game = enter(3, 5000);
		Emulator.press(-2, -2, -2, -5, -5);
		assertTrue(game.itemSelecting);
		Emulator.press(-5, -5, -5);
		assertEquals(3, game.skillLevels[0]);
		Emulator.press(-5);
		assertEquals(3000, game.money);
		// bought already: only the notice
		Emulator.press(-5, -5);
		assertEquals(3000, game.money);
	}

	@Test
	public void theGuildPaysTheFloorReward() throws Exception {
		final GameCore game = enter(4, 100);
		Emulator.run(new Runnable() {
			public void run() {
				game.pendingReward = 640;
			}
		});
		Emulator.press(-5, -5);
		assertEquals(740, game.money);
		assertEquals(0, game.pendingReward);
		Emulator.press(-5);
		assertFalse(game.popupOpen);
	}
}
