import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts Kako once per test JVM in the headless emulator and drives it the way the device does:
 * keys go through the emulator's event queue, and state changes run on its event thread.
 */
public class Emulator {
	static Kako midlet;
	static GameCore game;
	static Display display;

	interface Condition {
		boolean holds();
	}

	static GameCore start() throws Exception {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "Kako"});
			waitFor(new Condition() {
				public boolean holds() {
					return MIDletBridge.getCurrentMIDlet() instanceof Kako
							&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCore;
				}
			}, "Kako showing GameCore");
			midlet = (Kako) MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(midlet);
			game = (GameCore) display.getCurrent();
		}
		frames(2);
		return game;
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key, then lets two frames pass. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			access().keyPressed(key);
			frames(1);
			access().keyReleased(key);
			frames(2);
		}
	}

	/** Holds a key down for some frames. */
	static void hold(int key, int count) throws Exception {
		access().keyPressed(key);
		frames(count);
		access().keyReleased(key);
		frames(2);
	}

	static void frames(int count) throws Exception {
		final int end = game == null ? 0 : game.tickCount + count;
		poll(new Condition() {
			public boolean holds() {
				return game == null || game.tickCount >= end;
			}
		}, count + " frames");
	}

	/** Waits until the condition holds, then one frame more, so the frame that met it is over. */
	static void waitFor(Condition condition, String what) throws Exception {
		poll(condition, what);
		frames(1);
	}

	static void poll(Condition condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs an action on the emulator's event thread, between two frames, and waits for it. */
	static void run(final Runnable action) throws Exception {
		final boolean[] done = {false};
		display.callSerially(new Runnable() {
			public void run() {
				try {
					action.run();
				} finally {
					synchronized (done) {
						done[0] = true;
					}
				}
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				synchronized (done) {
					return done[0];
				}
			}
		}, "the event thread");
		frames(1);
	}

	/** Taps arrow keys until the player stands on the town map cell (col, row); columns first. */
	static void walkTo(int col, int row) throws Exception {
		for (int i = 0; i < 200; i++) {
			WorldMapScreen world = game.world;
			int key = world.mapCol < col ? -4 : world.mapCol > col ? -3 : world.mapRow < row ? -2 : world.mapRow > row ? -1 : 0;
			if (key == 0) {
				return;
			}
			access().keyPressed(key);
			frames(1);
			access().keyReleased(key);
			frames(1);
		}
		throw new AssertionError("could not walk to " + col + "," + row);
	}

	/** Starts a new game and confirms the intro, which opens the town map. */
	static GameCore newGame() throws Exception {
		start();
		run(new Runnable() {
			public void run() {
				game.inScript = game.menuOpen = game.popupOpen = false;
				game.changeScreen(1);
			}
		});
		press(-5);
		finishTalk();
		frames(2);
		return game;
	}

	/**
	 * A new game past the tower's tutorial: enters the tower with the floor box set to the given
	 * floor, starts it from the tower's menu and confirms its start prompt.
	 */
	static GameCore startFloor(final int floor, final Runnable setup) throws Exception {
		newGame();
		run(new Runnable() {
			public void run() {
				game.progress = 11;
				game.maxFloor = floor;
				game.towerFloor = floor;
				game.location = 2;
				if (setup != null) {
					setup.run();
				}
				game.changeScreen(5);
			}
		});
		int time = game.timeLeft;
		press(-5, -5);
		org.junit.Assert.assertEquals(7, game.scene);
		org.junit.Assert.assertEquals(floor, game.tower.stageNo);
		org.junit.Assert.assertTrue(game.timeLeft <= time);
		waitFor(new Condition() {
			public boolean holds() {
				return game.tower.state == 0 && game.tower.phase == 3;
			}
		}, "the floor's start prompt");
		press(-5);
		org.junit.Assert.assertEquals(1, game.tower.state);
		return game;
	}

	/** Confirms talk lines until the talk is over. */
	static void finishTalk() throws Exception {
		for (int i = 0; i < 200 && game.inScript; i++) {
			press(-5);
		}
	}
}
