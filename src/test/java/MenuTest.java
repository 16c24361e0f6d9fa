/*
 * Drives the pause menu with emulated keys after a new game: using and equipping bag items,
 * toggling sound and volume, paging help and saving. Each test seeds fields on the event thread
 * through Emulator.run, then presses keys and reads the fields back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void theMenuUsesAPotionAndEquipsAWeapon() throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.inventory[0][0] = 23;
				game.itemCounts[23] = 2;
				game.inventory[0][1] = 1;
				game.itemCounts[1] = 1;
				// HP starts at 50 so each potion's heal shows: the first use gives 70, the second
				// 90.
				game.hp = 50;
			}
		});
		int strength = game.strength;
		Emulator.press(-6);
		assertTrue(game.menuOpen);
		Emulator.press(-5, -5);
		assertEquals(70, game.hp);
		assertEquals(1, game.itemCounts[23]);
		// -4 moves from bag slot 0 to slot 1, the item with id 1, and confirming it fills the
		// first familiar slot and adds 30 strength.
		Emulator.press(-4, -5);
		assertEquals(1, game.familiarIds[0]);
		assertTrue(game.showFamiliar);
		assertEquals(strength + 30, game.strength);
		// the last potion leaves the bag
		Emulator.press(-3, -5);
		assertEquals(50 + 40, game.hp);
		// With the potions gone, the weapon moves up into slot 0.
		assertEquals(1, game.inventory[0][0]);
		Emulator.press(-7, -7);
		assertFalse(game.menuOpen);
		assertEquals(5, game.scene);
	}

	@Test
	public void soundOffSilencesTheMusicAndOnBringsItBack() throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.press(-6, -2, -5);
		assertEquals(2, game.menuPage);
		// Clearing the name shows whether closing the menu starts the music again while sound is
		// off.
		game.imagePainter.music.currentName = null;
		Emulator.press(-5);
		assertEquals(0, game.settings[0]);
		Emulator.press(-7, -7);
		assertNull(game.imagePainter.music.currentName);
		Emulator.press(-6, -2, -5, -5);
		assertEquals(1, game.settings[0]);
		assertEquals("worldmapbg", game.imagePainter.music.currentName);
		Emulator.press(-2, -4);
		assertEquals(3, game.settings[1]);
		assertEquals(3, game.imagePainter.music.volumeScale);
		// From volume 3 the next -4 gives 1.
		Emulator.press(-4);
		assertEquals(1, game.settings[1]);
	}

	@Test
	public void helpPagesWithUpAndDownAndSaveWritesTheRecord() throws Exception {
		final GameCore game = Emulator.newGame();
		Emulator.run(new Runnable() {
			public void run() {
				game.money = 4321;
			}
		});
		Emulator.press(-6, -2, -2, -5);
		assertEquals(3, game.menuPage);
		// the controls page is the longest
		Emulator.press(-4, -4);
		assertEquals(2, game.helpTopic);
		assertTrue(game.imagePainter.pageCount > 1);
		assertEquals(0, game.imagePainter.scrollIndex);
		Emulator.press(-2);
		assertEquals(1, game.imagePainter.scrollIndex);
		Emulator.press(-1);
		assertEquals(0, game.imagePainter.scrollIndex);
		// A second up press at the first page stays at 0.
		Emulator.press(-1);
		assertEquals(0, game.imagePainter.scrollIndex);
		Emulator.press(-4, -4);
		assertEquals(0, game.helpTopic);
		Emulator.press(-7, -2, -5);
		assertEquals(4, game.menuPage);
		Emulator.run(new Runnable() {
			public void run() {
				game.money = 0;
				// Money is zeroed first, so only the record written on reaching page 4 can bring
				// 4321 back.
				game.loadRecord();
			}
		});
		assertEquals(4321, game.money);
	}
}
