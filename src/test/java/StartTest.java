import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void newGameOpensTheTownWhereTheArrowsWalkAndDoorsOpenBuildings() throws Exception {
		GameCore game = Emulator.start();
		assertEquals(1, game.scene);
		Emulator.press(-5);
		assertEquals(3, game.scene);
		Emulator.finishTalk();
		Emulator.frames(2);
		assertEquals(5, game.scene);
		assertEquals(0, game.location);
		int row = game.world.mapRow;
		Emulator.hold(-2, 3);
		assertTrue(game.world.mapRow > row);
		// the wall west of the town stops the walk
		Emulator.hold(-3, 40);
		assertEquals(2, game.world.mapCol);

		// the guild's door lies one cell above its exit spot
		Emulator.walkTo(26, 15);
		Emulator.press(-1);
		assertEquals(4, game.location);
		Emulator.finishTalk();
		Emulator.press(-7);
		assertEquals(0, game.location);
		assertEquals(26, game.world.mapCol);
		assertEquals(15, game.world.mapRow);
	}
}
