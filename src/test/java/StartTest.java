import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void newGameOpensTheTownAndTheArrowsWalk() throws Exception {
		GameCore game = Emulator.start();
		assertEquals(1, game.scene);
		Emulator.press(-5);
		assertEquals(3, game.scene);
		Emulator.finishTalk();
		Emulator.frames(2);
		assertEquals(5, game.scene);
		assertEquals(0, game.location);
		int row = game.playerRow;
		Emulator.hold(-2, 3);
		assertTrue(game.playerRow > row);
	}
}
