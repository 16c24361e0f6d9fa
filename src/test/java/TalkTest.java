import static org.junit.Assert.*;

import org.junit.Test;

public class TalkTest {
	@Test
	public void aTownspersonSaysOneOfTheirLinesUntilConfirmed() throws Exception {
		GameCore game = Emulator.newGame();
		// the teacher's spot (7) lies at row 10, column 10
		Emulator.walkTo(10, 11);
		Emulator.press(53);
		assertTrue(game.inScript);
		int line = game.imagePainter.flags[2];
		assertTrue(line >= 0 && line <= 5);
		Emulator.finishTalk();
		assertFalse(game.inScript);
		Emulator.press(-4);
		assertFalse(game.inScript);
	}

	@Test
	public void theStoresFirstVisitPlaysItsTalkLineByLineThenSendsThePlayerOut() throws Exception {
		final GameCore game = Emulator.newGame();
		// the store's door lies below this cell and above its exit spot
		Emulator.walkTo(30, 19);
		Emulator.press(-2);
		assertEquals(1, game.location);
		assertTrue(game.inScript);
		assertEquals(0, game.scriptLine);
		// the first confirm shows the whole line while it is still typing, the next one moves on
		Emulator.run(new Runnable() {
			public void run() {
				game.imagePainter.dialogLines[0] = "一二三四五六七八九十一二三四五六七八九十";
				game.imagePainter.textPos = 0;
			}
		});
		assertTrue(game.imagePainter.textPos < 20);
		Emulator.press(-5);
		assertEquals(20, game.imagePainter.textPos);
		assertEquals(0, game.scriptLine);
		Emulator.press(-5);
		assertEquals(1, game.scriptLine);
		// '#' and arrows leave the talk alone
		Emulator.press(35, -2);
		assertEquals(1, game.scriptLine);
		Emulator.finishTalk();
		Emulator.frames(2);
		assertEquals(1, game.storeState);
		assertEquals(0, game.location);
		assertEquals(30, game.world.mapCol);
		assertEquals(21, game.world.mapRow);
	}

	@Test
	public void anOverlongLineIsShownInPages() throws Exception {
		final GameCore game = Emulator.start();
		Emulator.run(new Runnable() {
			public void run() {
				game.changeScreen(3);
				game.imagePainter.dialogLines[0] = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
				game.imagePainter.textPos = 1000;
			}
		});
		String rest = game.imagePainter.remainingText;
		assertNotNull(rest);
		assertEquals(40, game.imagePainter.dialogLines[0].length() + rest.length());
		Emulator.press(-5);
		assertEquals(0, game.scriptLine);
		assertEquals(rest, game.imagePainter.dialogLines[0]);
		Emulator.press(-5, -5);
		assertEquals(1, game.scriptLine);
	}
}
