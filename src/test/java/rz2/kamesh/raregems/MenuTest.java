package rz2.kamesh.raregems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The main menu, its settings, help and credits, and the in-game menu, in the emulator. */
public class MenuTest {

	private Emulator emulator;

	private GemsCanvas canvas;

	@Before
	public void setUp() {
		emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		canvas= emulator.canvas;
	}

	/** Fire on an entry and wait for the screen it opens, or a while for one that opens none. */
	private void choose(int state) {
		emulator.press(Emulator.FIRE);
		if (state == 1)
			Emulator.pause(300);
		emulator.waitForState(state);
	}

	@Test
	public void eachEntryOpensItsScreenAndStarredOnesDoNothing() {
		assertEquals("*CONTINUE", canvas.getNames()[1]);
		assertEquals("*HIGHSCORES", canvas.getNames()[2]);
		emulator.press(Emulator.DOWN);
		choose(1);
		emulator.press(Emulator.DOWN);
		choose(1);
		emulator.press(Emulator.DOWN);
		choose(7);
		choose(1);
		emulator.press(Emulator.DOWN);
		choose(6);
		choose(1);
		assertEquals(4, canvas.selectedItem);
		emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
		choose(9);
	}

	@Test
	public void aChangedSettingTakesEffectAndIsKeptAcrossARestart() {
		emulator.press(Emulator.UP, Emulator.UP, Emulator.UP);
		assertEquals(5, canvas.selectedItem);
		choose(1);
		assertEquals("MODE HARD", canvas.getNames()[5]);
		assertEquals(4, canvas.getGemKinds());
		emulator.press(Emulator.DOWN);
		choose(1);
		assertEquals("SOUND OFF", canvas.getNames()[6]);
		GemsCanvas restarted= emulator.restart();
		assertEquals(3, restarted.getDifficulty());
		assertEquals("SOUND OFF", restarted.getNames()[6]);
		assertEquals("VIBRATION ON", restarted.getNames()[7]);
		// a new game sets the volume, but the sound stays off: no music on the intro
		emulator.press(Emulator.FIRE);
		emulator.waitForState(9);
		Emulator.pause(500);
		assertEquals(0, restarted.getSoundVolume());
		assertTrue(restarted.getPlayers()[0].getState() != Player.STARTED);
	}

	@Test
	public void helpAndCreditsTurnTheirPagesAndGoBack() {
		emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
		choose(7);
		emulator.press(Emulator.LEFT, Emulator.RIGHT);
		waitForPage(1);
		emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
		waitForPage(4);
		// the tutorial plays its moves to the chain and then turns to the last page itself
		Emulator.waitFor(() -> canvas.getRollerSprite().getRefPixelX() == 120 -5 *240, 40000);
		emulator.press(Emulator.RIGHT);
		waitForPage(5);
		choose(1);
		emulator.press(Emulator.DOWN);
		choose(6);
		emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
		waitForPage(2);
		choose(1);
	}

	/** Pages lie a screen width apart: the roller's x comes to rest on the page shown. */
	private void waitForPage(int page) {
		Emulator.waitFor(() -> canvas.getRollerSprite().getRefPixelX() == 120 -page *240, 5000);
	}

	@Test
	public void theRightSoftKeyPausesAndResumeGoesOnWithTheTimeLeft() {
		emulator.startGame();
		String board= Emulator.showBoard(canvas.getBoard());
		int secondsLeft= canvas.getDeadline() -(int) (System.currentTimeMillis() /1000L);
		emulator.press(Emulator.RIGHT_SOFT);
		emulator.waitForState(1);
		assertEquals(7, canvas.state);
		Emulator.pause(3000);
		choose(16);
		int resumedLeft= canvas.getDeadline() -(int) (System.currentTimeMillis() /1000L);
		assertTrue(resumedLeft >= secondsLeft -1);
		assertEquals(board, Emulator.showBoard(canvas.getBoard()));
		// leaving for the main menu
		emulator.press(Emulator.RIGHT_SOFT);
		emulator.waitForState(1);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> canvas.state == 0, 5000);
		assertEquals("NEW GAME", canvas.getNames()[0]);
	}
}
