package rz2.kamesh.raregems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	/** Each MIDlet shows the splash, which ends by itself in the main menu, full screen. */
	@Test
	public void everyMidletReachesTheMenu() {
		for (String midlet : new String[] {"rz2.kamesh.raregems.RareGems320", "RareGems128", "RareGems208"}) {
			Emulator emulator= new Emulator(midlet);
			assertEquals(0, emulator.canvas.getState());
			assertEquals(240, emulator.canvas.getScreenWidth());
			assertEquals(320, emulator.canvas.getScreenHeight());
			emulator.waitForState(1);
			assertEquals("NEW GAME", emulator.canvas.getNames()[0]);
			// reaches the MIDlet's own vibra, which needs the display its startApp set
			emulator.canvas.getDevice().vibra(10);
		}
	}

	/** A paused MIDlet stops drawing, and once resumed the loop goes on from where it was. */
	@Test
	public void pauseAndResumeKeepTheLoopRunning() throws Exception {
		Emulator emulator= new Emulator("rz2.kamesh.raregems.RareGems320");
		MIDletBridge.getMIDletAccess(emulator.midlet).pauseApp();
		Emulator.pause(7000);
		assertEquals("the splash waits while paused", 0, emulator.canvas.getState());
		MIDletBridge.getMIDletAccess(emulator.midlet).startApp();
		emulator.waitForState(1);
	}

	/** A task made to resume on the game over screen has its sprites and goes on to the scores. */
	@Test
	public void aGameOverScreenGoesOnAfterAPause() throws Exception {
		Emulator emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		emulator.startGame();
		emulator.canvas.setDeadline((int) (System.currentTimeMillis() /1000L) -1);
		emulator.waitForState(10);
		MIDletBridge.getMIDletAccess(emulator.midlet).pauseApp();
		Emulator.pause(500);
		MIDletBridge.getMIDletAccess(emulator.midlet).startApp();
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		assertEquals(2, emulator.canvas.getState());
	}

	/** A pause stops the level's clock, and one in the fade of a cleared level goes on to its bonus. */
	@Test
	public void aGamePausedGoesOnWhereItStopped() throws Exception {
		Emulator emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		GemsCanvas canvas= emulator.canvas;
		emulator.startGame();
		int secondsLeft= canvas.getDeadline() -(int) (System.currentTimeMillis() /1000L);
		MIDletBridge.getMIDletAccess(emulator.midlet).pauseApp();
		Emulator.pause(3000);
		MIDletBridge.getMIDletAccess(emulator.midlet).startApp();
		Emulator.waitFor(() -> canvas.isReady(), 5000);
		assertTrue(canvas.getDeadline() -(int) (System.currentTimeMillis() /1000L) >= secondsLeft -1);
		Emulator.setBoard(canvas.getBoard(), "11111.", "312311", "231231", "123123", "312312", "231231");
		emulator.select(5, 1);
		emulator.press(Emulator.FIRE);
		emulator.waitForState(12);
		// into the frames that hide a gem each
		Emulator.pause(1000);
		MIDletBridge.getMIDletAccess(emulator.midlet).pauseApp();
		Emulator.pause(300);
		MIDletBridge.getMIDletAccess(emulator.midlet).startApp();
		emulator.waitForState(8);
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		assertTrue("the bonus is added", canvas.getScore() > 5 *6);
	}
}
